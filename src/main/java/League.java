/**
 * A division of the league season: its name and its teams in table order. leagueData.txt gives
 * each division three numbers after its name: the team count, the level that every team of the
 * division keeps in attributes[7], and one that nothing reads.
 */
public final class League {

    public String name;
    public int teamCount;
    public Team[] teams;
    /**
     * Every team of this division gets this level through createTeam.
     */
    int level;

    public League(String name, int teamCount, int level, int unused) {
        this.name = name;
        this.teamCount = teamCount;
        this.level = level;
        // LeagueSeason.load fills every slot with a fresh Team, createTeam with one from the file.
        this.teams = new Team[teamCount];
    }

    /**
     * slot must be below teamCount, or the array store throws ArrayIndexOutOfBoundsException.
     */
    public final void createTeam(int slot, String teamLine, byte teamId) {
        this.teams[slot] = new Team(teamLine, this.level, teamId);
    }
}

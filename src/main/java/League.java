/**
 * A division of the league season. Its model is later work; until then this holds only the
 * members that LeagueSeason and the setup screen name, so that they compile.
 */
public final class League {

    public String name;
    public int teamCount;
    public Team[] teams = new Team[0];

    public League(String name, int a, int b, int c) {
        this.name = name;
    }

    public final void createTeam(int slot, String teamLine, byte teamId) {
    }
}

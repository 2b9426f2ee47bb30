/**
 * One league or multi-stage competition of the season. A league (teamIds given) plays a double
 * round robin: setup() builds its pairings, round by round. fix.txt then gives one value per
 * round (per stage for a multi-stage group), the calendar day it is played on.
 */
public final class CompetitionGroup {

    // The values read from fix.txt.
    public short[] fixtureData;
    // The pairings of each round: [round][match][0 home id, 1 away id].
    public byte[][][] fixtures;
    public short[] teamOrder;
    short[] teamIds;

    public CompetitionGroup(CompetitionConfig config, CompetitionSetup owner, byte[] alive, byte[] rules, int compType, short[] teamIds) {
        Debug.currentMethod = "cmComp";
        this.teamIds = teamIds;
        // alive[0] is the team count of the first stage, negative for a league.
        this.teamOrder = new short[Math.abs(alive[0])];
        // A league gets one day per round of the double round robin, so 20 teams give 38. A
        // multi-stage group gets one day per entry of alive.
        this.fixtureData = new short[teamIds == null ? alive.length : 2 * (teamIds.length - 1)];
    }

    /**
     * Circle method: team n-1 stays, the others turn one place a round, so in n-1 rounds every
     * pair meets once; the second half repeats them with home and away swapped.
     */
    public final void setup() {
        Debug.currentMethod = "setupComp";
        int n = this.teamIds.length;
        // Rounds 0 to n-2 are the first half and round r+n-1 mirrors round r. There are n/2
        // matches a round, so 20 teams give 10 a round.
        this.fixtures = new byte[2 * (n - 1)][n / 2][2];
        for (int round = 0; round < n - 1; round++) {
            for (int match = 0; match < n / 2; match++) {
                // Team ids are stored as bytes. Match 0 pairs the team at index round with the
                // fixed team n-1.
                byte home = (byte) this.teamIds[(round + match) % (n - 1)];
                // Adding n-1 keeps the index from going negative before the %. For n=20, round 2
                // and match 5 give (2-5+19)%19 = 16.
                byte away = (byte) this.teamIds[match == 0 ? n - 1 : (round - match + n - 1) % (n - 1)];
                this.fixtures[round][match][0] = home;
                this.fixtures[round][match][1] = away;
                this.fixtures[round + n - 1][match][0] = away;
                this.fixtures[round + n - 1][match][1] = home;
            }
        }
    }
}

/**
 * A knockout cup over 5 rounds: 32 teams become 16 matches, then 8, 4, 2 and 1. Each match is
 * stored as {home, away, homeScore, awayScore}.
 */
public final class Cup extends SaveBuffer {

    // The matches of each round.
    public byte rounds[][][];
    int currentRound = 0;
    boolean finished = false;
    // Home team.
    public static byte TEAM_HOME_INDEX = 0;
    public static byte TEAM_AWAY_INDEX = 1;
    public static byte SCORE_HOME_INDEX = 2;
    public static byte SCORE_AWAY_INDEX = 3;
    // Team that gets a bye
    public static int byeTeamId = 0;
    public String winnerName;

    public Cup() {

        Trace.currentMethod = "gameCup";

        // Setup the cup with 32 teams in order; the bye team
        // is put last if it is not among them
        boolean addedBye = false;

        // Teams 0 to 31 in order. byeTeamId replaces the last slot only when it is outside 0 to
        // 31.
        int teams[] = new int[32];
        for (int i = 0; i < teams.length; i++) {
            // Determine a bye
            teams[i] = i;
            if (i == byeTeamId) {
                addedBye = true;
            }
        }

        // Add a bye if required.
        if (!addedBye) {
            teams[teams.length - 1] = byeTeamId;
        }

        // Setup the first round
        setupRound(teams, 0);

    }

    private void setupRound(int[] roundTeams, int id) {

        Trace.currentMethod = "setup";
        currentRound = id;
        // Allocates all 5 rounds but fills only round id. Later rounds are made by nextRound.
        rounds = new byte[5][(roundTeams.length) / 2][4];

        // Setup the round.
        for (int i = 0; i < roundTeams.length; i += 2) {
            rounds[currentRound][i / 2][TEAM_HOME_INDEX] = (byte) roundTeams[i];
            rounds[currentRound][i / 2][TEAM_AWAY_INDEX] = (byte) roundTeams[i + 1];
        }
    }

    public final byte[][] getRound() {

        Trace.currentMethod = "getRound";
        return rounds[currentRound];
    }

    public final byte[][] getCurrentTeams() {
        Trace.currentMethod = "getCurrentTeams";
        // Display method
        return rounds[currentRound];
    }

   

    /**
     * Winners of matches 2k and 2k+1 meet in match k of the next round. A draw sends the away team
     * through. After round 4, this only marks the cup finished.
     */
    public final void nextRound() {

        Trace.currentMethod = "nextRound";

        // 5 is the number of rounds.
        if (5 == (currentRound + 1)) {
            finished = true;
            currentRound++;
            return;
        }

        // Let's move rounds along!
        // Create the next round based on the current one.
        byte winner = 0;

        rounds[currentRound + 1] = new byte[rounds[currentRound].length / 2][4];
        for (int r = 0; r < rounds[currentRound].length; r++) {
            winner = rounds[currentRound][r][TEAM_AWAY_INDEX];
            if (rounds[currentRound][r][SCORE_HOME_INDEX] > rounds[currentRound][r][SCORE_AWAY_INDEX]) {
                winner = rounds[currentRound][r][TEAM_HOME_INDEX];
            }

            // Setup the next round
            if ((r % 2) == 0) {
                rounds[currentRound + 1][r / 2][TEAM_HOME_INDEX] = winner;
            } else {
                rounds[currentRound + 1][r / 2][TEAM_AWAY_INDEX] = winner;
            }
        }

        // Increase the current round
        currentRound++;
    }

    public final void save() {

        Trace.currentMethod = "save";
        beginSave("CUP");

        // When the cup is finished, -1 is saved instead of the round data, followed by the
        // winner's name.
        if (currentRound < 5) {

            // Add the default info
            addInteger(currentRound);
            addInteger(rounds[currentRound].length);


            // Next, save the rounds stored.
            for (int i = 0; i < rounds[currentRound].length; i++) {
                addByteArray(rounds[currentRound][i]);
            }
        } else {
            // Show that we're done
            addInteger(-1);
            addString(winnerName);
        }

        doSave();
    }

    /**
     * With no save slot, the state is left unchanged. Only the current round is restored, so
     * earlier rounds keep their values from construction.
     */
    public final void load() {

        Trace.currentMethod = "load";
        beginLoad("CUP");

        // Nothing saved yet.
        if (saveSlot == -1) {
            return;
        }

        // Current round
        currentRound = getInteger();

        if (currentRound != -1) {
            // Load the data accordingly
            rounds[currentRound] = new byte[getInteger()][4];
            for (int i = 0; i < rounds[currentRound].length; i++) {
                rounds[currentRound][i] = getByteArray(rounds[currentRound][i]);
            }
        }
        else
        {
            // Finished cups get a placeholder final and currentRound of 5, so getRound must not be
            // called afterwards.
            rounds[rounds.length - 1] = new byte[2][4];
            finished = true;
            currentRound = rounds.length;
            winnerName = getString();
        }

        endLoad();
    }

    public final boolean isFinished() {
        
        Trace.currentMethod = "cupFinished";

        if ((currentRound == 5) || finished) {
            return true;
        }

        return false;
    }
}

import java.io.InputStream;
import java.util.Random;

public final class Team {

    public String name;
    public String country;

    // Team colours for individual team representation
    public int primaryColour = 0xAA0000;      // Primary team colour
    public int secondaryColour;               // Secondary team colour

    /**
     * Thirty slots of seven bytes each; a slot whose byte 0 is -1 is empty. Byte 2 is the position
     * (0 gk, 1 df, 2 mf, 3 fw), byte 3 the skill stored times ten, byte 4 the new flag and byte 5
     * the clean sheet and goal count.
     */
    byte[][] players;
    public int value;
    public long tycoonValue;
    public int reputation;
    public String crest;
    public byte[] attributes;
    public byte[] standLevels;
    public int maxScore = 666;
    public int starRating = 0;
    public byte[] matchRecord;
    // The prize money of the club's last league place, as updatePrize works it out.
    public int prize;
    int total;

    // Position expected in each of the first eleven slots (0 gk, 1 df, 2 mf, 3 fw)
    public byte[] positionOrder = {0, 1, 1, 1, 1, 2, 2, 2, 2, 3, 3};
    // Minimum player layout (1gk, 4df, 4mf, 2fw)
    public byte[] minimumPerPosition = {1, 4, 4, 2};

    static {
        byte[] levelLoad = {80, 40, 40, 20, 20};
    }

    public Team(String teamRecord, int attribute7, byte index) {
        Trace.lastMethod = "gameTeam";
        loadTeam(teamRecord, attribute7, index);
    }

    public Team() {
        Trace.lastMethod = "gameTeam";
        initArrays();
    }

    private void initArrays() {
        Trace.lastMethod = "initArrays";
        this.attributes = new byte[13];
        // Every slot starts as empty (all bytes -1), so the checks on byte 0 treat a fresh team as
        // having no players.
        this.players = new byte[30][7];
        for (int i = 0; i < players.length; i++) {
            for (int j = 0; j < players[0].length; j++) {
                players[i][j] = -1;
            }
        }
        this.standLevels = new byte[4];
        this.matchRecord = new byte[10];
    }

    /*
     * total PlayerWorth of squad (used to define base value of team)
     */
    public final int calcTotalWorth() {
        Trace.lastMethod = "averagePlayerWorth";
        total = 0;
        for (int i = 0; i < players.length; i++) {
            if (players[i][0] != -1) {
                total += getPlayerWorth(i);
            }
        }
        return total;
    }

    /*
     * gameTeam PlayerWorth for specific player
     */
    public final int findPlayerWorth(byte[] which_player) {
        Trace.lastMethod = "getPlayerWorth";
        for (int i = 0; i < players.length; i++) {
            if (which_player == players[i]) {
                return getPlayerWorth(i);
            }
        }
        return -1;
    }

    /*
     * Worth of the player in this slot, reduced for teams with a low star rating
     */
    public final int getPlayerWorth(int slot) {
        Trace.lastMethod = "getPlayerWorth";
        if (players[slot][0] == -1) {
            return -1;
        }

        int value = 0;
        value += players[slot][3] * 70000;
        value += players[slot][5] * 1000;

        // Adds 840 times the clamped star rating squared; a rating of 50 adds 2,100,000 before the
        // division below.
        value += 70 * getClampedStarRating() * 6 * getClampedStarRating() * 2;
        // Ratings up to 20 keep a third of the worth and ratings up to 30 keep half; for example
        // 1,000,000 becomes 333,333 at rating 20.
        if (getClampedStarRating() <= 20) {
            value /= 3;
        } else if (getClampedStarRating() <= 30) {
            value /= 2;
        }

        return value;
    }

    /*
     * value of the team plus a sixth of it
     */
    public final long calcTycoonValue() {
        Trace.lastMethod = "calcTycoonValue";
        tycoonValue = this.value;
        // The sixth is taken with integer division, so a value of 100 gives 116.
        tycoonValue += (long) (value / 6);
        return tycoonValue;
    }

    /*
     * return the crest filename
     */
    public final String getCrest() {
        if (this.crest == null) {
            this.crest = readLeagueField(3);
        }
        return this.crest;
    }

    /*
     * return the team country
     */
    public final String getCountry() {
        if (this.country == null) {
            this.country = readLeagueField(9);
        }
        return this.country;
    }

    /*
     * Read one field of this team's entry in leagueData.txt (entries are
     * separated by the byte 1); returns an empty string on failure
     */
    private String readLeagueField(int fieldIndex) {
        String fieldVal = "";
        InputStream assistFile = UiUtils.getInputStream("/commonFiles/leagueData.txt", this);
        try {
            int line = 0;
            // Field 13 plus the team number is the count of separator bytes to skip before this
            // team's entry starts.
            int teamIdx = 5 + 7 + 1;
            int readByte;
            int teamNumber = attributes[10];

            // The end of the stream (-1) before the entry means there is no such team.
            while (line != teamNumber + teamIdx) {
                readByte = assistFile.read();
                if (readByte == 1) {
                    line++;
                } else if (readByte == -1) {
                    return fieldVal;
                }
            }
            StringBuffer lineBuf = new StringBuffer();
            int ortn;
            // A final entry may end at the end of the stream instead of a separator byte.
            while ((ortn = assistFile.read()) != 1 && ortn != -1) {
                lineBuf.append((char) ortn);
            }
            String teamDetails = lineBuf.toString();

            String[] requestedData = UiUtils.split(teamDetails, ',', true);
            fieldVal = requestedData[fieldIndex];
        } catch (Exception e) {
        } finally {
            try {
                assistFile.close();
            } catch (Exception e) {
            }
        }
        return fieldVal;
    }

    /*
     * convert a comma separated team record to a team
     */
    private void loadTeam(String teamRecord, int attribute7, byte index) {
        Trace.lastMethod = "makeTeam";
        initArrays();

        String[] teamInfo = UiUtils.split(teamRecord, ',', true);

        this.name = teamInfo[0];
        byte league = Byte.parseByte(teamInfo[1]);
        // The star rating is five times the league number from field 1; league 4 gives 20.
        this.starRating = (byte) (league * 5);

        this.attributes[7] = (byte) attribute7;

        this.attributes[9] = Byte.parseByte(teamInfo[4]);
        this.attributes[6] = Byte.parseByte(teamInfo[5]);
        this.attributes[10] = Byte.parseByte(teamInfo[6]);

        // set starting stand levels
        for (int i = 0; i < standLevels.length; i++) {
            // Leagues 0 to 10 start every stand at level 0, and 11 to 21 at level 1.
            standLevels[i] = (byte) (league / 11);
        }
        if (attributes[10] < 5) // raise some stands for low values of attributes[10]
        {
            // With attributes[10] of 1, the first three stands go up one level; no stand is raised
            // past level 2.
            for (int i = 0; i < 4 - attributes[10]; i++)
            {
                if (standLevels[i] != 2) {
                    standLevels[i] += 1;
                }
            }
        }

        if (attributes[10] == 0) {
            System.out.println("A");
        }

        this.crest = teamInfo[3];
        this.country = teamInfo[9];

        // The colour fields are hex text; subtracting 0x02000000 takes the value 0x02 off the top
        // byte, so "02AA0000" gives 0xAA0000.
        this.primaryColour = Integer.parseInt(teamInfo[7].trim(), 16) - 0x02000000;
        this.secondaryColour = Integer.parseInt(teamInfo[8].trim(), 16) - 0x02000000;

        // Each derived attribute is kept in 0 to 99 for a non-negative index; index 2 gives (35 *
        // 12) % 100 = 20.
        int index1 = ((index + 33) * 12) % 100;
        this.attributes[4] = (byte) index1;
        this.attributes[5] = (byte) ((index + 104) % 100);
        this.attributes[11] = (byte) ((index * 6) % 100);
        this.attributes[12] = (byte) ((index * 22) % 100);
    }

    public static void markOwnership() {
        Trace.lastMethod = "iOwnYou";
    }

    /*
     * Star rating of 0-10
     */
    public final int getStarRating() {
        Trace.lastMethod = "getTeamStarRating";
        // The clamped rating of 1 to 100 becomes 0 to 10 with integer division, so 95 gives 9.
        return (getClampedStarRating() / 10);
    }

    /*
     * Total Game Stadium Capacity
     */
    public final int getStadiumCapacity() {
        Trace.lastMethod = "getStadiumCapacity";
        return sumStandCapacity(standLevels);
    }

    /*
     * Work out current stadium capacity based on what standlevels are set for
     * each stand.
     */
    private int sumStandCapacity(byte[] standLevels) {
        Trace.lastMethod = "getStadiumCapacity";
        int stadCapacity = 0;
        for (int i = 0; i < (standLevels.length); i++) {
            stadCapacity = stadCapacity + getStandCapacity(i, 0);
        }
        return stadCapacity;
    }

    /*
     * Stand Capacity
     */
    public final int getStandCapacity(int standIndex, int extension) {
        Trace.lastMethod = "getStandCapacity";
        if (standLevels[standIndex] >= 0) {
            // Level 0 holds 5000, level 1 10000 and level 2 15000; a negative level counts as a
            // closed stand of 0.
            return ((1 + standLevels[standIndex] + extension) * 5000);
        } else {
            return 0;
        }
    }

    /*
     * Is Stadium at capacity
     */
    public final boolean isStadiumMaxed() {
        for (int i = 0; i < standLevels.length; i++) {
            // Level 2 is the top level that loadTeam gives, so the stadium is full only when all
            // four stands are there.
            if (standLevels[i] != 2) // level 3 stadiums only
            {
                return false;
            }
        }
        return true;
    }

    /*
     * Prize money for a league place (1 the top) in a division (0 the top), and a million for
     * each trophy
     */
    public final void updatePrize(int division, int place, int trophies) {
        Trace.lastMethod = "updatePrize";
        prize = 1000000 / (place * (division + 1)) + trophies * 1000000;
    }

    /*
     * Stadium cost is a tenth of the stadium capacity
     */
    public final int getStadiumCost() {
        Trace.lastMethod = "getStadiumCost";
        return (getStadiumCapacity() / 10);
    }

    /*
     * Stadium capacity times the given multiplier
     */
    public final int getMaximumProfit(int multiplier) {
        Trace.lastMethod = "getMaximumProfit";
        return (getStadiumCapacity() * multiplier);
    }

    /*
     * skill of the first keeper divided by 10, or 0 without a keeper
     */
    public final int getKeeperSkill() {
        Trace.lastMethod = "keeperSkill";
        for (int i = 0; i < players.length; i++) {
            if (players[i][2] == 0) {
                // The skill is stored times ten, so dividing gives back the 1 to 10 scale; only
                // the first keeper slot found is used.
                return players[i][3] / 10;
            }
        }
        return 0;
    }

    /*
     * Calculate Game Team Value from player worth, reputation, the
     * managershort value, star rating and status
     */
    public final int calculateValue(int broke, int managershort, int status) {
        Trace.lastMethod = "calculateValue";
        // This fills the total field, which the next line reads; the return value is not used.
        calcTotalWorth();
        // broke + 1 keeps a broke value of 0 from dividing by zero.
        this.value = total / (broke + 1);
        int val2 = reputation;
        // Each managershort point below 24 adds 100000; a value above 24 lowers the team value.
        int val3 = (24 - managershort) * 100000;
        int val4 = getClampedStarRating() * 100;
        int val5 = status;
        value += val2;
        value += val3;
        value += val4;
        value -= val5;
        value *= 2;
        return value;
    }

    /*
     * raw skill value of a player
     */
    private static int getRawPlayerSkill(byte[] thePlayer) {
        Trace.lastMethod = "getRawPlayerSkill";
        return (thePlayer[3]);
    }

    /*
     * player rating used when sorting the squad
     */
    public final int getPlayerRating(byte[] thePlayer) {
        Trace.lastMethod = "getPlayerRating";
        int val1 = getRawPlayerSkill(thePlayer);
        int val2 = thePlayer[5] / 2;
        int val3 = (thePlayer[4] * 10);
        return val1 + val2 + val3;
    }

    /*
     * get players skill (raw skill divided by 10)
     */
    public static int getPlayerSkill(byte[] aGameplayer) {
        Trace.lastMethod = "getPlayerSkill";
        int inSlot = (aGameplayer[3] / 10);
        return inSlot;
    }

    public final int getPlayerSkillAt(int pSlot) {
        Trace.lastMethod = "getPlayerSkill";
        int inSlot = (players[pSlot][3] / 10);
        return inSlot;
    }

    /*
     * all average skill
     */
    public final int getAverageSkill() {
        Trace.lastMethod = "getAverageSkill";
        int rawval = 0;
        // This call sorts the squad and its count is thrown away; the second call on the division
        // line gives the divisor. With no filled slots the division by zero throws.
        getValidPlayerCount();
        for (int i = 0; i < players.length; i++) {
            if (players[i][0] != -1) {
                rawval += getPlayerSkillAt(i);
            }
        }
        int resultValue = (int) (rawval / getValidPlayerCount());
        return resultValue;
    }

    /*
     * returns one teams overall rating for a particular game
     */
    public final int getTeamMatchRating(int manager) {
        Trace.lastMethod = "getTeamMatchRating";
        int sScore = getClampedStarRating() * 10;
        sScore += (getAverageSkill() * 3);
        // The half average skill bonus applies only when this team's manager rating is above the
        // one passed in.
        if (getManagerRating() > manager) {
            sScore += getAverageSkill() / 2;
        }
        return sScore;
    }

    /*
     * players sorted by rate, best first
     */
    public final byte[][] getBestPlayers() {
        Trace.lastMethod = "getBestPlayer";
        // A new array of the same row references, so sorting it leaves the squad order as it is
        // but players edited through it are still shared.
        byte[][] sortedPlayers = new byte[players.length][];
        for (int i = 0; i < sortedPlayers.length; i++) {
            sortedPlayers[i] = players[i];
        }
        boolean sortiter = true;
        // Bubble sort, best first; empty slots hold -1 bytes and so rate low.
        while (sortiter) {
            sortiter = false;
            for (int i = 0; i < sortedPlayers.length - 1; i++)
            {
                if (getPlayerRate(sortedPlayers[i]) < getPlayerRate(sortedPlayers[i + 1])) {
                    byte[] temp = sortedPlayers[i];
                    sortedPlayers[i] = sortedPlayers[i + 1];
                    sortedPlayers[i + 1] = temp;
                    sortiter = true;
                }
            }
        }
        return sortedPlayers;
    }

    /*
     * return game star rating between 1-100
     */
    public final int getClampedStarRating() {
        Trace.lastMethod = "getRawStarRating1To100";
        if (this.starRating > 100) {
            return 100;
        } else if (this.starRating < 0) {
            // A negative rating gives 1, not 0, so the clamped range is 1 to 100.
            return 1;
        }
        return this.starRating;
    }

    /*
     * star ratings change
     */
    public final void addStarRating(int change) {
        Trace.lastMethod = "changeStarRating";
        this.starRating += change;
    }

    /*
     * change every player's skill (a decrease is always by one), kept between 10 and 100
     */
    public final void adjustPlayerRatings(int change) {
        Trace.lastMethod = "changePlayerRating";
        // Any drop is one point of stored skill; a rise uses the full change.
        if (change < 0) {
            change = -1;
        }
        for (int i = 0; i < players.length; i++) {
            // Empty slots get changed too, so they leave -1 and end up at 10; they stay empty
            // because only byte 3 is touched.
            // Capped before it is narrowed to a byte, so a large rise cannot wrap negative.
            players[i][3] = (byte) Math.min(players[i][3] + change, 100);
            if (players[i][3] < 10) {
                players[i][3] = 10;
            }
        }
    }

    /*
     * what is the overall rating for this player
     */
    private static int getPlayerRate(byte[] thePlayer) {
        Trace.lastMethod = "getRate";
        int getRate = (thePlayer[3] / 10);
        if (thePlayer[2] == 1 || thePlayer[2] == 0) {
            getRate += thePlayer[5];
        } else {
            getRate += (2 * thePlayer[5]);
        }
        return getRate;
    }

    /*
     * athlete who scores
     */
    public final byte[] getAttacker(Random gPRand) {
        Trace.lastMethod = "getAttacker";
        // random pick from the first half of the squad
        int anum;
        while (true) {
            // The pick is from slots 0 to 14. The loop only ends on a forward, or a midfielder
            // when the second roll gives 1, so a first fifteen with neither never returns.
            anum = Math.abs(gPRand.nextInt() % (players.length / 2));
            if (players[anum][2] == 2 && gPRand.nextInt() % 4 == 1) {
                return players[anum];
            }
            if (players[anum][2] == 3) {
                return (players[anum]);
            }
        }
    }

    /*
     * Get player in position (0-gk,1-df,2-mf,3-fw)
     */
    public final byte[] getPlayerInPosition(int pos) {
        Trace.lastMethod = "getPlayerInPosition";
        for (int i = 0; i < this.players.length; i++) {
            if (players[i][2] == pos) {
                return (players[i]);
            }
        }
        return null;
    }

    /*
     * keeper and defenders in the first eleven get a clean sheet
     */
    public final void addCleanSheet() {
        Trace.lastMethod = "addCleanSheet";
        // Only slots 0 to 10, the first eleven after sortPlayers, are counted.
        for (int i = 0; i < 11; i++) {
            if (players[i][2] == 1 || players[i][2] == 0) {
                players[i][5]++;
            }
        }
    }

    /*
     * give goals to midfielders and forwards, stepping through the first eleven
     */
    private void addGoals(int goals, int tns) {
        Trace.lastMethod = "addGoals";
        int idx = 0;
        // The loop only ends once every goal is given out, so a first eleven with no midfielder or
        // forward never returns.
        while (goals != 0) {
            boolean score = false;
            if (players[idx][2] == 3) {
                score = true;
            } else if (players[idx][2] == 2) {
                score = true;
            }
            if (score) {
                goals--;
                players[idx][5]++;
            }
            // The step shrinks by one each pass down to 1, so the walk through the eleven slots
            // jumps first and then goes one by one.
            idx = (idx + tns) % 11;
            if (tns != 1) {
                tns--;
            }
        }
    }

    /*
     * Can Player be deleted? (indicates whether you have enough left in that
     * same position)
     */
    public final boolean canDeletePlayer(byte[] which_player) {
        Trace.lastMethod = "canDelete";
        for (int i = 0; i < players.length; i++) {
            if (players[i] == which_player) {
                return canDeletePlayerAt(i);
            }
        }
        return false;
    }

    /*
     * Can Player be deleted? (indicates whether you have enough left in that
     * same position)
     */
    public final boolean canDeletePlayerAt(int which_slot) {
        Trace.lastMethod = "canDelete";
        byte position = players[which_slot][2];
        int positionPlayers = 0;
        for (int i = 0; i < (players.length); i++) {
            if (i != which_slot && players[i][2] == position) {
                positionPlayers++;
            }
        }
        // Empty slots have position -1, so a call on an empty slot indexes minimumPerPosition with
        // -1 and throws.
        if (positionPlayers >= minimumPerPosition[position]) {
            return true;
        }
        return false;
    }

    /*
     * after addition or removal sort players based on position and gameplayer
     * skill
     */
    public final void sortPlayers() {
        Trace.lastMethod = "reorder";
        boolean perform = true;
        byte[] temp;
        // by position for the first eleven slots
        for (int i = 0; i < positionOrder.length; i++) {
            // Brings the first later player of the expected position into each of the first eleven
            // slots; when none is found the slot keeps whoever is there.
            if (players[i][2] != positionOrder[i]) {
                for (int j = i + 1; j < players.length; j++) {
                    if (players[j][2] == positionOrder[i]) {
                        temp = players[j];
                        players[j] = players[i];
                        players[i] = temp;
                        break;
                    }
                }
            }
        }
        // by skill
        for (int i = 0; i < positionOrder.length; i++)
        {
            // Only the first eleven slots are sorted by rating, each against any later player of
            // the same position.
            for (int j = i + 1; j < players.length; j++) {
                if (players[i][2] == players[j][2]) {
                    if (getPlayerRating(players[i]) < getPlayerRating(players[j])) {
                        temp = players[i];
                        players[i] = players[j];
                        players[j] = temp;
                    }
                }
            }
        }
        // by existence
        while (perform) {
            perform = false;
            for (int i = 0; i < players.length - 1; i++)
            {
                if (players[i][0] == -1 && players[i + 1][0] != -1) {
                    temp = players[i];
                    players[i] = players[i + 1];
                    players[i + 1] = temp;
                    perform = true;
                }
            }
        }
    }

    /*
     * number of filled player slots (sorts the squad first)
     */
    public final int getValidPlayerCount() {
        Trace.lastMethod = "getValidPlayerCount";
        int getrate = 0;
        // Counting sorts the squad as a side effect, so slot indexes held by callers can change.
        sortPlayers();
        for (int i = 0; i < players.length; i++) {
            if (players[i][0] != -1) {
                getrate++;
            }
        }
        return getrate;
    }

    /*
     * add a player at this slot
     */
    public final void addPlayer(int slot, String player) {
        Trace.lastMethod = "addPlayer";
        String[] playerRecord = UiUtils.split(player, '\t', true);
        // A fresh seven-byte row, so bytes 4 to 6 start at 0 and not at -1.
        players[slot] = new byte[7];
        players[slot][0] = Byte.parseByte(playerRecord[0]);
        players[slot][1] = Byte.parseByte(playerRecord[1]);
        players[slot][2] = Byte.parseByte(playerRecord[2]);
        // The skill is stored times ten, so a value above 12 overflows the byte.
        players[slot][3] = (byte) ((Byte.parseByte(playerRecord[3])) * 10);
    }

    /*
     * clear the new flag of every player
     */
    public final void resetNewFlags() {
        Trace.lastMethod = "resetNew";
        for (int i = 0; i < players.length; i++) {
            players[i][4] = 0;
        }
    }

    /*
     * count a win
     */
    public final void recordWin() {
        Trace.lastMethod = "addWin";
        matchRecord[3]++;
        matchRecord[6]++;
    }

    /*
     * count a win, maybe a clean sheet, and two goals
     */
    public final void recordWinWithGoals() {
        Trace.lastMethod = "addWinAndGoals";
        recordWin();
        // The clock time decides about half the wins getting a clean sheet.
        if (((System.currentTimeMillis()) + attributes[10]) % 2 != 0) {
            addCleanSheet();
        }
        // The start step is 3 to 32, from the clock.
        addGoals(2, (int) (System.currentTimeMillis() % 30) + 3);
    }

    /*
     * count a loss
     */
    public final void recordLoss() {
        Trace.lastMethod = "addLost";
        matchRecord[4]++;
        matchRecord[7]++;
    }

    /*
     * count a loss and one goal
     */
    public final void recordLossWithGoals() {
        Trace.lastMethod = "addLostAndGoals";
        recordLoss();
        addGoals(1, (int) (System.currentTimeMillis() % 45) + 3);
    }

    /*
     * count a match, and an away match when not at home
     */
    public final void recordMatch(boolean atHome) {
        Trace.lastMethod = "addMatch";
        if (!atHome) {
            matchRecord[2]++;
        }
        matchRecord[5]++;
    }

    /*
     * manager skill uses win loss ratio, number of match experience and more
     */
    public final int getManagerRating() {
        Trace.lastMethod = "getManagerRating";
        // matchRecord[5] counts matches played, so the win count is scaled by one more than that.
        int totals = matchRecord[5] + 1;
        int bCount = matchRecord[6] * totals;
        int b = matchRecord[0] - matchRecord[7];
        int result = bCount + b;
        result += (getStarRating() * 5);
        return result;
    }

    /*
     * Manager hire cost
     */
    public final int getManagerCost() {
        Trace.lastMethod = "getManagerCost";
        // A star rating under 10 gives 0 for integer division, so the cost is then 0.
        int result = (getManagerRating()) * (getStarRating() * 5000);
        return result;
    }
}

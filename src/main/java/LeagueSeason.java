/**
 * Keeps every league's teams for a season. The constructor builds them from a league text file and
 * a player text file, and save and load pass them through the inherited buffer calls in one fixed
 * order. The match methods simulate rounds and award points. A round begins with startMatches,
 * which stores the settings object that playMatch and runCup draw random numbers from and runs
 * every league but the user's. A runLeague call with getMatch true fills the matches table, which
 * endMatches scores before reorderTeams sorts each league by points; doPromotions and
 * signNewPlayer then move teams and players between arrays.
 */
public final class LeagueSeason extends SaveBuffer
{
    /**
     * One entry per league, sized from the first line of the league file. After reorderTeams each
     * league's teams array is in points order, so an index in it is a table place, and
     * doPromotions treats index x+1 as the division below x.
     */
    public League[] leagues;
    
    /**
     * Set only by startMatches; the constructor's parameter of the same name does not set it.
     * playMatch and runCup read its random source, so startMatches must run before them.
     */
    public GlobalSettings gameState;
    
    /**
     * Scratch copy of the current league's team count, overwritten by reorderTeams for each
     * league.
     */
    int teamCount;
    /**
     * Sum of both sides' match ratings in playMatch; the random roll is taken below it.
     */
    int totalRating;
    
    /**
     * One five-byte row per fixture, laid out by the index constants below. runCup replaces it
     * with a one-row table for the user's tie.
     */
    byte[][] matches;
    
    // indices into a match entry
    public static byte HOME_TEAM = (byte)0;
    public static byte HOME_SCORE = (byte)1;
    public static byte AWAY_TEAM = (byte)2;
    public static byte AWAY_SCORE = (byte)3;
    /**
     * This entry holds 0 when the home side scored last, 1 for the away side, and -1 while the
     * match has no goal.
     */
    public static byte LAST_SCORER = (byte)4;
    
    /**
     * Roll from playMatch, from 0 up to totalRating minus 1.
     */
    int roll;
    /**
     * User's team id, compared with the HOME_TEAM and AWAY_TEAM entries of each row.
     */
    byte userTeamId;
    
    /**
     * Slot the signed player ends up in after the buying squad is sorted.
     */
    public byte signedPlayerSlot;
    
    /**
     * Holds the worth that getPlayerWorth returned for the last player signNewPlayer priced.
     */
    public int playerIndex;
    
    /**
     * Row the user should see, or null. recordScore sets it when the user's match gets a goal, and
     * runLeague may fall back to another row with a goal.
     */
    public byte[] watchedMatch;
    
    /**
     * Sides of the fixture being simulated. Inside playMatch, homeTeam is swapped to be the side
     * that won the roll.
     */
    Team homeTeam;
    Team awayTeam;
    Team buyingTeam;
    
    /**
     * Seller's player array last taken by signNewPlayer.
     */
    byte[] signedPlayer;
    
    /**
     * Attacker picked in playMatch; its element 5 counts its goals.
     */
    byte[] scorer;
    
    /**
     * Four times the defending keeper's skill, weighed against scorerSkill.
     */
    int keeperStrength;
    int scorerSkill;
    
    /**
     * In league play this holds HOME_SCORE (1) or AWAY_SCORE (3), the row index to raise; in cup
     * play playMatch turns it into 0 for home or 1 for away.
     */
    int scoringSide = 0;
    /**
     * Number of teams built or restored, counted across all leagues.
     */
    int teamsLoaded;
    /**
     * Index into each CompetitionGroup's fixtures; runLeague returns null once it reaches their
     * count.
     */
    int round = 0;
    
    public LeagueSeason(boolean loadGame, boolean useFileData, GlobalSettings gameState)
    {
        Debug.currentFunction = "gameLeagueManager";
        
        // frameCount is raised to 1 only while a saved game is being loaded and is put back to 0
        // at the end.
        if(loadGame)
            gameState.frameCount = 1;
        
        StringList matchData = null;
        StringList leagueData = null;
        
        leagueData = UiUtils.loadTextFile("/commonFiles/leagueData.txt", this);
        matchData = UiUtils.loadTextFile("/commonFiles/playerData.txt", this);
        
        // 1st data retrieved is how many leagues there are in total
        int leagueCount = Integer.parseInt(leagueData.getLine(0));
        
        leagues = new League[leagueCount];
        
        gameState.frameA = 1;
        
        // League i, counting frameA from 1, takes its name from line i and three numbers from
        // lines i+3, i+6 and i+9. gameState.frameA is the loop counter, so its earlier value is
        // lost.
        for(;gameState.frameA <= leagues.length; gameState.frameA++)
        {
            leagues[gameState.frameA - 1] = new League(
                leagueData.getLine(gameState.frameA),
                Integer.parseInt(leagueData.getLine(gameState.frameA + 3)),
                Integer.parseInt(leagueData.getLine(gameState.frameA + 6)),
                Integer.parseInt(leagueData.getLine(gameState.frameA + 9))
            );
        }
        
        gameState.frameA = 1 + (leagues.length * 4);
        
        int lineIndex = 0;
        int playerCount = 0;
        
        // Ids are given in file order across all leagues, so the second league's first id follows
        // the first league's last.
        byte teamId = 0;
        
        // When false, no team or player line is read here.
        if(useFileData)
        {
            teamsLoaded = 0;
            
            gameState.frameC = 0;
                        
            // These nested loops share gameState.frameA to frameD as counters; frameA moves on one
            // name line per team.
            for(; gameState.frameC < leagues.length; gameState.frameC++)
            for(gameState.frameB = 0;
                gameState.frameB < leagues[gameState.frameC].teamCount; )
            {
                leagues[gameState.frameC].createTeam(gameState.frameB, leagueData.getLine(gameState.frameA), teamId);
                
                teamsLoaded++;
                
                teamId++;
                
                // Every team takes 22 player lines.
                for(gameState.frameD = 0; gameState.frameD < 22; gameState.frameD++)
                {
                    leagues[gameState.frameC].teams[gameState.frameB].addPlayer(gameState.frameD, matchData.getLine(lineIndex));
                    
                    lineIndex++;
                    
                    playerCount++;
                    
                    // after every second player one line of the file is skipped
                    if(playerCount % 2 == 0)
                        lineIndex++;
                }
            
                gameState.frameA++;
            
                gameState.frameB++;
            }
        }
        
        if(loadGame)
            gameState.frameCount = 0;
        
        System.gc();
    }
    
    public final void save()
    {
        Debug.currentFunction = "save";
        
        // load opens the same tag.
        beginSave("LEAGUE");
        
        // Each team is written as attributes, stand levels, every player array, name, reputation,
        // two colours, crest, country, max score, star rating and match record. load reads the
        // same fields in the same order.
        for(int x = 0; x < this.leagues.length; x++)
        for(int y = 0; y < this.leagues[x].teams.length; y++)
        {
            addByteArray(this.leagues[x].teams[y].attributes);
            addByteArray(this.leagues[x].teams[y].standLevels);
            
            // As many arrays are written as this team holds. load reads as many as a fresh Team
            // holds, so the two counts must agree.
            for(int z = 0; z < this.leagues[x].teams[y].players.length; z++)
                addByteArray(this.leagues[x].teams[y].players[z]);
            
            addString(this.leagues[x].teams[y].name);
            
            addInteger(this.leagues[x].teams[y].reputation);
            addInteger(this.leagues[x].teams[y].primaryColour);
            addInteger(this.leagues[x].teams[y].secondaryColour);
            
            addString(this.leagues[x].teams[y].getCrest());
            addString(this.leagues[x].teams[y].getCountry());
            addInteger(this.leagues[x].teams[y].maxScore);
            addInteger(this.leagues[x].teams[y].starRating);
            
            addByteArray(this.leagues[x].teams[y].matchRecord);
        }
        
        doSave();
    }
    
    public final void resetData()
    {
        Debug.currentFunction = "resetData";
    
        for(int x = 0; x < this.leagues.length; x++)
        for(int y = 0; y < this.leagues[x].teams.length; y++)
        {
            // Clears the whole match record, including the points in element 0 that reorderTeams
            // sorts by.
            for(int z = 0; z < this.leagues[x].teams[y].matchRecord.length; z++)
                this.leagues[x].teams[y].matchRecord[z] = 0;
        
            // Element 5 is the goal count that playMatch raises; other player fields are kept.
            for(int z = 0; z < this.leagues[x].teams[y].players.length; z++)
                this.leagues[x].teams[y].players[z][5] = 0;
        }
    }
    
    public final void load()
    {
        Debug.currentFunction = "load";
        
        teamsLoaded = 0;
        
        beginLoad("LEAGUE");
        
        for(int x = 0; x < this.leagues.length; x++)
        for(int y = 0; y < this.leagues[x].teams.length; y++)
        {
            teamsLoaded++;
            
            // The fresh Team's default arrays are passed to getByteArray, and its players length
            // sets how many player arrays are read.
            this.leagues[x].teams[y] = new Team();
        
            this.leagues[x].teams[y].attributes = getByteArray(this.leagues[x].teams[y].attributes);
            this.leagues[x].teams[y].standLevels = getByteArray(this.leagues[x].teams[y].standLevels);
            
            for(int z = 0; z < this.leagues[x].teams[y].players.length; z++)
                this.leagues[x].teams[y].players[z] = getByteArray(this.leagues[x].teams[y].players[z]);
            
            this.leagues[x].teams[y].name = getString();
            
            this.leagues[x].teams[y].reputation = getInteger();
            this.leagues[x].teams[y].primaryColour = getInteger();
            this.leagues[x].teams[y].secondaryColour = getInteger();
            
            // Crest and country go straight into fields, while save reads them through getCrest
            // and getCountry.
            this.leagues[x].teams[y].crest = getString();
            this.leagues[x].teams[y].country = getString();
            this.leagues[x].teams[y].maxScore = getInteger();
            this.leagues[x].teams[y].starRating = getInteger();
            
            this.leagues[x].teams[y].matchRecord = getByteArray(this.leagues[x].teams[y].matchRecord);
        }
        
        super.buffer = null;
        
        endLoad();
    }

    /**
     * Searches every league for the team whose attributes[10] equals id, and returns null if none
     * matches. Ids in fixtures, cup rows and match rows must therefore belong to a team before
     * their result is used.
     */
    public final Team getTeamById(int id)
    {
        Debug.currentFunction = "getTeamById";
        for(int x = 0; x < this.leagues.length; x++)
        for(int y = 0; y < this.leagues[x].teams.length; y++)
        {
            if(this.leagues[x].teams[y].attributes[10] == id)
                return this.leagues[x].teams[y];
        }
        
        return null;
    }
    
    // returns the position of a team within its league
    public final int getTeamPositionByTeam(Team team)
    {
        Debug.currentFunction = "getTeamPositionByTeam";
        
        return getTeamPositionById(team.attributes[10]);
    }
    /**
     * Returns the index within the league's teams array, which is the table place from 0 once
     * reorderTeams has run; returns -1 for an unknown id.
     */
    public final int getTeamPositionById(int id)
    {
        Debug.currentFunction = "getTeamPositionById";
        
        for(int x = 0; x < this.leagues.length; x++)
        for(int y = 0; y < this.leagues[x].teams.length; y++)
        {
            if(this.leagues[x].teams[y].attributes[10] == id)
                return y;
        }
        
        return -1;
    }
    
    // returns the index of the league in which a team is located
    public final int getTeamLeagueByTeam(Team team)
    {
        Debug.currentFunction = "getTeamLeagueByTeam";
        
        return getTeamLeagueById(team.attributes[10]);
    }
    /**
     * Returns the league index, or -1 for an unknown id.
     */
    public final int getTeamLeagueById(int id)
    {
        Debug.currentFunction = "getTeamLeagueById";
        
        for(int x = 0; x < this.leagues.length; x++)
        for(int y = 0; y < this.leagues[x].teams.length; y++)
        {
            if(this.leagues[x].teams[y].attributes[10] == id)
                return x;
        }
        
        return -1;
    }
    
    /**
     * What the bookies take off a side's strength: one for each place of its first eleven
     * (Team.positionOrder) that no player of that position fills.
     */
    public final int getPenalty(Team team)
    {
        Debug.currentFunction = "getPenalty";
        int penalty = 0;
        team.getValidPlayerCount();
        for(int i = 0; i < team.positionOrder.length; i++)
        {
            // Slot i's element 2 is compared with place i, so the first positionOrder.length
            // player slots stand for the places. If only slot 3 differs, the penalty is 1.
            if(team.players[i][2] != team.positionOrder[i])
                penalty++;
        }
        return penalty;
    }
    
    // Named by ValueBoxRenderer's team view, with the team's attributes[6] (its rival's id);
    // nothing reads a selected division, so there is nothing for it to keep.
    public final void selectDivision(int id)
    {
    }

    // simulate the matches of every league but the user's
    private void runMatches(GlobalSettings gameState, byte userLeague, CompetitionGroup[] competitionGroups)
    {
        Debug.currentFunction = "runMatches";
        
        // run matches for all the leagues except the user's
        for(int x = 0; x < this.leagues.length; x++)
        {
            // competitionGroups is indexed by league, so it needs an entry for each one. getMatch
            // false makes playMatch award points straight away.
            if(x != userLeague)
            {
                runLeague(gameState, competitionGroups[x], false);
            }
        }
        
        // order the teams in the league, so the one who just played has the correct positioning
        reorderTeams();
    }
    
    /**
     * Returns the first row with the user's team on either side, or null. matches must already be
     * filled by runLeague with getMatch true or by runCup.
     */
    public final byte[] getLiveScore()
    {
        Debug.currentFunction = "getLiveScore";
        
        for(int x = 0; x < matches.length; x++)
        {
            if(matches[x][HOME_TEAM] == userTeamId || matches[x][AWAY_TEAM] == userTeamId)
                return matches[x];
        }
        
        return null;
    }
    
    public final byte[] runLeague(GlobalSettings gameState, CompetitionGroup competitionData, boolean getMatch)
    {
        Debug.currentFunction = "runLeague";
        
        // Cleared so that only a goal from this call marks a row to watch.
        watchedMatch = null;
        
        // run all matches of the current round
        if(round >= competitionData.fixtures.length) return null;
        
        for(int x = 0; x < competitionData.fixtures[round].length; x++)
        {
            homeTeam = getTeamById(competitionData.fixtures[round][x][0]);
            awayTeam = getTeamById(competitionData.fixtures[round][x][1]);
            
            // keep the fixtures so one of them can be displayed
            if(getMatch)
            {
                // Allocated only while null, so the table keeps the size of the first round run
                // with getMatch after startMatches.
                if(matches == null)
                    matches = new byte[competitionData.fixtures[round].length][5];
                
                matches[x][HOME_TEAM] = homeTeam.attributes[10];
                matches[x][AWAY_TEAM] = awayTeam.attributes[10];
                // -1 marks no goal yet, which the fallback below relies on.
                matches[x][LAST_SCORER] = (byte)-1;
            }
            
            // In this mode each fixture gets at most one chance at a single goal. Points for these
            // rows come later from endMatches.
            playMatch(x,getMatch,false);
        }
        
        // if the user's match had no goal, try a few times to pick a random match that had one
        if(watchedMatch == null && getMatch)
        {
            // Ten random rows are tried. If none has a goal, watchedMatch stays null and null is
            // returned.
            for(gameState.frameA = 0; gameState.frameA < 10; gameState.frameA++)
            {
                // With 5 rows, the absolute remainder gives 0 to 4.
                gameState.frameB = Math.abs(gameState.random.nextInt()%matches.length);
                
                if(matches[gameState.frameB][LAST_SCORER] != -1)
                {
                    return (watchedMatch = matches[gameState.frameB]);
                }
            }
        }
        
        return watchedMatch;
    }
    /**
     * Each cupData row holds home id, away id, home score and away score, and is updated in place.
     * Returns a copy of the last tie that got a goal, or null.
     */
    public final byte[] runCup(byte[][] cupData)
    {
        Debug.currentFunction = "runCup";
        
        byte[] simmedMatch = null;
        
        for (int x = 0; x < cupData.length; x++)
        {
            homeTeam = getTeamById(cupData[x][0]);
            awayTeam = getTeamById(cupData[x][1]);
            // Cup mode only decides which side won the roll; no points are touched.
            playMatch(-1,false,true);
            
            // Negative scores are raised to 0 before a goal can be added.
            if(cupData[x][2] < 0)
                cupData[x][2] = 0;
            if(cupData[x][3] < 0)
                cupData[x][3] = 0;
            
            // now and then the winning side scores a goal
            if(gameState.random.nextInt() % 3 == 0)
            {
                // nextInt may be negative, but a remainder of 0 still comes about a third of the
                // time. Only the side that won the roll can score.
                if (scoringSide == 0) cupData[x][2]++;
                else if (scoringSide == 1) cupData[x][3]++;
                
                // A new array each time, so only the last tie with a goal is returned.
                simmedMatch = new byte[5];
                simmedMatch[HOME_TEAM] = cupData[x][0];
                simmedMatch[AWAY_TEAM] = cupData[x][1];
                simmedMatch[HOME_SCORE] = cupData[x][2];
                simmedMatch[AWAY_SCORE] = cupData[x][3];
                simmedMatch[LAST_SCORER] = (byte)scoringSide;
            }
            
            // keep the user's match for display
            if((cupData[x][0] == userTeamId) || (cupData[x][1] == userTeamId))
            {
                // The table becomes one row for the user's tie. LAST_SCORER gets the winning side
                // even when no goal was added this time.
                matches = new byte[1][5];
                matches[0][HOME_TEAM] = cupData[x][0];
                matches[0][AWAY_TEAM] = cupData[x][1];
                matches[0][HOME_SCORE] = cupData[x][2];
                matches[0][AWAY_SCORE] = cupData[x][3];
                matches[0][LAST_SCORER] = (byte)scoringSide;
            }
        }
        
        return simmedMatch;
    }
    
    // simulate a match
    private void playMatch(int matchIndex, boolean runMatch, boolean cup)
    {
        Debug.currentFunction = "playMatch";
        // do the match
        totalRating = homeTeam.getTeamMatchRating(awayTeam.getManagerRating()) + awayTeam.getTeamMatchRating(homeTeam.getManagerRating());
        // Example: ratings 60 and 40 make totalRating 100, so rolls 0 to 59 pick home and 60 to 99
        // pick away. totalRating must be positive or the remainder divides by zero.
        roll = Math.abs(gameState.random.nextInt()%totalRating);
        
        if(roll < homeTeam.getTeamMatchRating(awayTeam.getManagerRating()))
            scoringSide = HOME_SCORE;
        else
        {
            // The fields are swapped so the code below can treat homeTeam as attacker and awayTeam
            // as defender.
            scoringSide = AWAY_SCORE;
            Team temp = homeTeam;
            homeTeam = awayTeam;
            awayTeam = temp;
        }
        
        // Returns before the swap back, so the fields stay exchanged when the away side won;
        // runCup looks both teams up again for each row.
        if (cup)
        {
            if (scoringSide == HOME_SCORE) //home team wins, so is 0
            {
                scoringSide = 0;
                return;
            }
            else
            {
                scoringSide = 1;
                return;
            }
        }
        else if (runMatch)
        {
            // the attacker's skill against the keeper's decides whether a goal is scored
            keeperStrength = awayTeam.getKeeperSkill() * 4;
            // With keeper skill 10 (strength 40) and scorer skill 20, a goal comes on rolls 0 to
            // 19 out of 60, one in three.
            scorer = homeTeam.getAttacker(gameState.random);
            scorerSkill = Team.getPlayerSkill(scorer);
            if(Math.abs(gameState.random.nextInt()%(keeperStrength + scorerSkill)) < scorerSkill)
            {
                scorer[5]++;
                
                // scoringSide is 1 or 3 here, the very index recordScore raises.
                recordScore(matchIndex, scoringSide);
            }
        }
        else
        {
            // Without getMatch, the side that won the roll gets 3 points, so these matches never
            // end level.
            homeTeam.matchRecord[0] = (byte)(homeTeam.matchRecord[0] + 3);
            
            homeTeam.recordWinWithGoals();
            awayTeam.recordLossWithGoals();
        }
        
        // put them back to normal so the computer will know the host and away teams
        if(scoringSide == AWAY_SCORE)
        {
            // Swaps back so later code sees the fixture's real home and away sides.
            Team temp = homeTeam;
            homeTeam = awayTeam;
            awayTeam = temp;
        }
    }
    
    // records a goal in a match and lets the user watch it if their team is playing
    private void recordScore(int game, int homeOrAway)
    {
        Debug.currentFunction = "score";
        
        // LAST_SCORER is stored as 0 or 1, not as the score index.
        if(homeOrAway == HOME_SCORE)
            matches[game][LAST_SCORER] = 0;
        else
            matches[game][LAST_SCORER] = 1;
        
        // homeOrAway doubles as the index of the score to raise: 1 for home, 3 for away.
        matches[game][homeOrAway]++;
        
        //if user is playing in this match, let them watch it
        if(userTeamId == matches[game][AWAY_TEAM] || userTeamId == matches[game][HOME_TEAM])
        {
            watchedMatch = matches[game];
        }
    }
    
    /**
     * Clears matches so runLeague sizes a new table; profileHeader[8] is the user's team id and
     * profileHeader[7] their league index.
     */
    public final void startMatches(GlobalSettings gameState, ClubProfile clubEntry, CompetitionGroup[] groups)
    {
        Debug.currentFunction = "startMatches";
        
        // Needed before playMatch or runCup draw random numbers.
        this.gameState = gameState;
        
        matches = (byte[][])null;
        
        userTeamId = clubEntry.profileHeader[8];
        
        // profileHeader[7] goes in as userLeague, so that league is left out.
        runMatches(gameState, clubEntry.profileHeader[7], groups);
    }
    
    /**
     * Calls recordMatch on every team, then scores the matches table and returns the user's
     * result: 0 for a win, 1 for a loss, and 2 for a draw, no user match, a null table or
     * ignoreResults.
     */
    public final byte endMatches(boolean ignoreResults)
    {
        Debug.currentFunction = "endMatches";
        
        // This loop is bounded by the league's teamCount field, not by teams.length.
        for(int x = 0; x < this.leagues.length; x++)
        for(int y = 0; y < this.leagues[x].teamCount; y++)
            this.leagues[x].teams[y].recordMatch(ignoreResults);
        
        int myTeamResult = 2;
        
        // hand out points to the teams that just played
        if(this.matches != null && !ignoreResults)
        {
            for(int x_ = 0; x_ < this.matches.length; x_++)
            {
                if(this.matches[x_][HOME_TEAM] == userTeamId || this.matches[x_][AWAY_TEAM] == userTeamId)
                    watchedMatch = this.matches[x_];
                
                // A draw gives each side one point; a win gives three, kept in a byte.
                if(this.matches[x_][HOME_SCORE] == this.matches[x_][AWAY_SCORE])
                {
                    getTeamById(this.matches[x_][HOME_TEAM]).matchRecord[0]++;
                    getTeamById(this.matches[x_][AWAY_TEAM]).matchRecord[0]++;
                }
                else if(this.matches[x_][HOME_SCORE] > this.matches[x_][AWAY_SCORE])
                {
                    getTeamById(this.matches[x_][HOME_TEAM]).matchRecord[0] = (byte)(getTeamById(this.matches[x_][HOME_TEAM]).matchRecord[0] + 3);
                    getTeamById(this.matches[x_][HOME_TEAM]).recordWin();
                    getTeamById(this.matches[x_][AWAY_TEAM]).recordLoss();
                    
                    if(this.matches[x_][HOME_TEAM] == userTeamId)
                        myTeamResult = 0;
                    else if(this.matches[x_][AWAY_TEAM] == userTeamId)
                        myTeamResult = 1;
                }
                else if(this.matches[x_][HOME_SCORE] < this.matches[x_][AWAY_SCORE])
                {
                    getTeamById(this.matches[x_][AWAY_TEAM]).matchRecord[0] = (byte)(getTeamById(this.matches[x_][AWAY_TEAM]).matchRecord[0] + 3);
                    getTeamById(this.matches[x_][AWAY_TEAM]).recordWin();
                    getTeamById(this.matches[x_][HOME_TEAM]).recordLoss();
                    
                    if(this.matches[x_][AWAY_TEAM] == userTeamId)
                        myTeamResult = 0;
                    else if(this.matches[x_][HOME_TEAM] == userTeamId)
                        myTeamResult = 1;
                }
                
                // A side whose opponent scored 0 gets a clean sheet, so 0-0 gives one to both.
                if(this.matches[x_][HOME_SCORE] == 0)
                    getTeamById(this.matches[x_][AWAY_TEAM]).addCleanSheet();
                if(this.matches[x_][AWAY_SCORE] == 0)
                    getTeamById(this.matches[x_][HOME_TEAM]).addCleanSheet();
            }
        }
        
        reorderTeams();
        
        return (byte)myTeamResult;
    }
    
    /**
     * Bubble sort, highest points first. Strict less-than keeps teams level on points in their
     * order. Points 3, 7, 7 become 7, 3, 7 and then 7, 7, 3, and the next pass makes no swap.
     */
    public final void reorderTeams()
    {
        Debug.currentFunction = "reorder";
        
        for(int x = 0; x < this.leagues.length; x++)
        {
            int swapped = 1;
            
            this.teamCount = this.leagues[x].teams.length;
            
            while(swapped == 1)
            {
                swapped = 0;
                
                for(int y = 0; y < this.teamCount - 1; y++)
                {
                    if(this.leagues[x].teams[y].matchRecord[0] < this.leagues[x].teams[y + 1].matchRecord[0])
                    {
                        Team temp = this.leagues[x].teams[y];
                        this.leagues[x].teams[y] = this.leagues[x].teams[y + 1];
                        this.leagues[x].teams[y + 1] = temp;
                        
                        swapped = 1;
                    }
                }
            }
        }
    }
    
    /**
     * playerData[0] is the selling team's id and playerData[1] the player's slot there. Returns
     * the seller's array on success, or null for null input, a price above money, star ratings too
     * far apart, or no free slot.
     */
    public final byte[] signNewPlayer(byte[] playerData, int myTeamId, int money)
    {
        Debug.currentFunction = "signNewPlayer";
        
        if(playerData == null)
            return null;
        
        Team sellingTeam = getTeamById(playerData[0]);
        playerIndex = sellingTeam.getPlayerWorth(playerData[1]);
        
        if(playerIndex > money)
            return null;
        
        signedPlayer = sellingTeam.players[playerData[1]];
        buyingTeam = getTeamById(myTeamId);
        
        // Ratings 30 and 15 differ by 15, which is refused; a difference of exactly 12 is allowed.
        if(Math.abs(sellingTeam.getClampedStarRating() - buyingTeam.getClampedStarRating()) > 12)
            return null;
        
        for(int x_ = 0; x_ < buyingTeam.players.length; x_++)
        {
            // The first slot whose element 0 is -1 counts as free.
            if(buyingTeam.players[x_][0] == -1)
            {
                // Values are copied byte by byte, so the buyer's slot keeps its own array.
                for(int y_ = 0; y_ < buyingTeam.players[x_].length; y_++)
                    buyingTeam.players[x_][y_] = signedPlayer[y_];
                
                buyingTeam.players[x_][4] = 1;
                
                // The array is found again by identity after sorting, which works only while
                // sortPlayers moves arrays rather than copying contents.
                byte[] playerMoved = buyingTeam.players[x_];
                
                buyingTeam.sortPlayers();
                
                for(int y_ = 0; y_ < buyingTeam.players.length; y_++)
                {
                    if(buyingTeam.players[y_] == playerMoved)
                        signedPlayerSlot = (byte)y_;
                }
                
                return signedPlayer;
            }
        }
        
        return null;
    }
    
    /**
     * Takes bottom and top teams by index, so each league must already be in points order and hold
     * at least 3 teams. The last team of league x goes to slot 0 of x+1, and x+1's top team goes
     * to x's last slot.
     */
    public final void doPromotions()
    {
        Debug.currentFunction = "doPromotions";
        
        Team[] theDeads = new Team[3];
        Team[] thePromotedOnes = new Team[3];
        
        // swap the positions of the bottom 3 teams in that league with the top 3 in the league below
        for(int x = 0; x < this.leagues.length - 1; x++)
        {
            // Leagues are handled from the top down, so with six or more teams a team just
            // relegated into x+1's top slots is not moved again when x+1 loses its bottom three.
            for(int y = 0; y < 3; y++)
            {
                theDeads[y] = this.leagues[x].teams[this.leagues[x].teams.length - y - 1];
                thePromotedOnes[y] = this.leagues[x + 1].teams[y];
            }
            
            // Both arrays are filled before any slot is written, so no team is overwritten.
            for(int y = 0; y < 3; y++)
            {
                this.leagues[x].teams[this.leagues[x].teams.length - y - 1] = thePromotedOnes[y];
                this.leagues[x + 1].teams[y] = theDeads[y];
            }
        }
    }
}

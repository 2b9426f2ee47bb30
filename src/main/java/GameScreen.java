import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Screen 5, the game. It loads the saved career on entry and drives it: the board of the club's
 * buildings, the calendar (the quick key moves it on a day, and the career is saved each day), the
 * league's match days and the cup's rounds on the days that fix.txt gives, the end of the season,
 * the news, the inbox, the tables, the squads and the transfer list, the tutorial, the in-game menu
 * and the end of the career.
 */
public final class GameScreen extends BaseScreen {

    // 1 when a career has just been saved (bought, or chosen by Continue): the screen loads it.
    public static int resumeFlag;
    // The layout unit, a twentieth of the screen width.
    public static int cellSize;

    // The screen's views; 22 is the transfer-funds view, which the tutorial opens by number.
    static final int BOARD = 0, MATCH = 1, INBOX = 2, TABLE = 3, SQUAD = 4, SCENE = 5, STADIUM = 6, FUNDS = 22;
    // Calendar marks: a league match day, a cup day, the day a stand opens (StadiumBuilder).
    static final int LEAGUE_DAY = 1, CUP_DAY = 8, STAND_DAY = 16;
    // A match gives each fixture this many chances, one every CHANCE_FRAMES frames.
    static final int CHANCES = 9, CHANCE_FRAMES = 40;
    // The money that one key press moves between the owner's cash and the club's balance.
    static final int FUNDS_STEP = 100000;

    // The game screen's texts (extGame.txt) and the tutorial's (extTutorial.txt).
    public String[] messages;
    public String[] tutorialLabels;

    public Image footerImage;
    public Image highlightImage;
    public Image animationStrip;
    public Image ownTeamBar;
    Image alertIcon;
    public int animationFrame;

    // The content area lies between topY (below the top HUD) and bottomY (above the footer).
    public int topY;
    public int bottomY;
    public int bottomPadding;
    // The current row: the selector and the labels are drawn at it, drawTitle leaves it below
    // the title.
    public int headerY;

    // A wrapped message that a scene shows.
    public StringList speechBox;
    // A request for the in-game menu and its page: 1 from the board, 2 from a scene.
    public boolean requestMenu;
    public int nextScreen;
    int menuIndex;

    // The news panel's active tab is underlined (0) while the board's News item is selected.
    public int highlightMode = -1;
    public int suppressMessages;
    public ValueBoxRenderer rowPainter;
    public int buildingFound;
    public int activeTab;
    public int screenState = BOARD;
    public int[] rowHeights;
    public long countdownStart;
    // How the career ended (1 scenario won, 2 scenario lost, 4 top division won) and the club.
    public int gameMode;
    public String targetName;

    MatchHud hud;
    NewsTicker news;
    Popup popup;
    // The building entered: an event scene (tiles 6 to 9) or the stadium builder (tile 5).
    EventScreen scene;
    StadiumBuilder builder;
    // The board tile the cursor slides to.
    int targetTile;
    int tableLeague;
    int tableStart;
    // The club selected in the table, and the club whose squad the squad view shows.
    int tableRow;
    Team squadTeam;
    int squadIndex;
    boolean cupMatch;
    int chances;
    int matchFrames;
    // Bets from the bookies: {home id, away id, type, odds numerator, denominator, stake}.
    Vector bets = new Vector();
    int[] rowColours = {0x363e77, 0x2b3260};

    public GameScreen(GlobalSettings gameCanvas) {
        Debug.tag = "gameRunning";
        this.gameCanvas = gameCanvas;
        clipWidth = gameCanvas.screenWidth;
        clipHeight = gameCanvas.screenHeight;
        // A 240-pixel screen gives cells of 12. Panels start one cell in and span 18, which leaves
        // one cell on each side.
        cellSize = clipWidth / 20;
        messages = UiUtils.loadTextFile("/commonFiles/extGame.txt", this).toArray();
        tutorialLabels = UiUtils.loadTextFile("/commonFiles/extTutorial.txt", this).toArray();
        footerImage = ImageLoader.load("/gameRunning/smallHUD.png");
        highlightImage = UiUtils.selectorBarImage;
        animationStrip = ImageLoader.load("/gameRunning/stars.png");
        ownTeamBar = ImageLoader.load("/gameRunning/goldBar.png");
        alertIcon = ImageLoader.load("/gameRunning/msgalert.png");
        BitmapFont font = gameCanvas.textRenderer;
        // The top HUD's box runs from y 2 and is two lines tall, so topY leaves 4 more pixels
        // below it.
        topY = font.lineHeight * 2 + 6;
        bottomPadding = footerImage.getHeight();
        bottomY = clipHeight - bottomPadding;

        if (resumeFlag == 1) {
            // The flag is used once. A later build of the screen takes the career already held by
            // gameCanvas.
            resumeFlag = 0;
            GameContext loaded = new GameContext();
            gameCanvas.career = loaded.loadCareer(gameCanvas) ? loaded : null;
        }
        career = gameCanvas.career;
        // Without a whole saved career the screen goes back to the main menu on its first frame.
        if (career == null) {
            return;
        }
        LeagueSeason season = career.season;
        // The season keeps no round, user or settings of its own in the save.
        season.gameState = gameCanvas;
        // profileHeader[8] holds the user's team id and profileHeader[7] the division, as
        // endSeason and group() use them.
        season.userTeamId = career.clubProfile.profileHeader[8];
        season.round = career.userTeam.matchRecord[5];
        career.inbox = new MessageBox(this, topY, cellSize, clipWidth - cellSize * 2, bottomY - topY);
        rowPainter = new ValueBoxRenderer(gameCanvas, career, rowColours, arrowImages[arrowRight], this);
        hud = new MatchHud(season, gameCanvas, this, footerImage);
        int newsHeight = font.lineHeight * 4 + 5;
        // The ticker is four lines and 5 pixels tall, at the foot of the screen.
        news = new NewsTicker(gameCanvas, this, 0, clipHeight - newsHeight, clipWidth, newsHeight);
        // The tips already shown: the TUT flags.
        new Popup();
        // Match days are marked on a season's first day. endSeason marks them again for each new
        // season.
        if (career.calendar.dayIndex() == 0) {
            markSeason();
            // A career on its first day opens with the tour of the board.
            if (career.calendar.year == 0) {
                popup = new Popup(this);
            }
        }
    }

    public static boolean hasFlag(int value, int flag) {
        return (value & flag) != 0;
    }

    /**
     * A scroll state for UiUtils.smoothScroll: {position, direction, speed, speed cap, braking}.
     */
    public static int[] createSlider(int cap) {
        return new int[]{0, 0, 0, cap, 0};
    }

    public void updateSlider(int[] state, int step) {
        UiUtils.smoothScroll(gameCanvas, state, step);
    }

    // The match days of the season from fix.txt: the day of each league round of the user's
    // division, and of each cup round.
    void markSeason() {
        CompetitionSetup competitions = career.competitionConfig.setup;
        short[] days = competitions.comps[career.clubProfile.profileHeader[7]].fixtureData;
        for (int i = 0; i < days.length; i++) {
            career.calendar.markDay(LEAGUE_DAY, days[i]);
        }
        // multiComps[0] is the cup, and its days get the CUP_DAY mark.
        days = competitions.multiComps[0].fixtureData;
        for (int i = 0; i < days.length; i++) {
            career.calendar.markDay(CUP_DAY, days[i]);
        }
    }

    public void updateGame() {
        if (career == null) {
            // Screen 2 is the main menu, as the comment in the constructor says.
            GameCanvasBase.screenManager.switchScreen((byte) 2);
            return;
        }
        super.updateGame();
        // There are eight animation frames, each held for 4 ticks. A timer of 37 gives frame 1.
        animationFrame = gameCanvas.timer / 4 % 8;
        news.update();
        // At 40 ms a frame, a story moves on about every 2 seconds.
        if (gameCanvas.timer % 50 == 0) {
            news.tick();
        }
        highlightMode = screenState == BOARD && career.selectedTile == 4 ? 0 : -1;
        if (popup != null) {
            popup.resume();
        }
        doScroll();
        if (screenState == FUNDS) {
            updateSlider(rowHeights, clipWidth / 2);
        }
        // A match stands still while the menu or a tip is open.
        if (screenState == MATCH && !requestMenu && popup == null) {
            playMatch();
        }
        if (screenState == SCENE && !requestMenu) {
            scene.processGameLogic();
        }
        if (screenState == STADIUM) {
            builder.scrollPreview();
        }
    }

    // The quick key: the calendar moves on a day, and a new year is a new season. The day's marks
    // open a stand, start a match or play the cup's round; the career is saved unless a match is
    // on, which saves it at full time.
    void nextDay() {
        CalendarTracker days = career.calendar;
        days.advanceDay();
        // endSeason only runs on a season's first day. When the career ends there, nothing else of
        // the day runs.
        if (days.dayIndex() == 0 && endSeason()) {
            return;
        }
        workTransferList();
        int marks = days.today();
        if (hasFlag(marks, STAND_DAY)) {
            openStand();
        }
        // The round check stops matches after the last round: 20 teams play 38 rounds.
        if (hasFlag(marks, LEAGUE_DAY) && career.season.round < group().fixtures.length) {
            startMatch(false);
            // The save is skipped here because playMatch saves at full time.
            return;
        }
        if (hasFlag(marks, CUP_DAY) && !career.cup.isFinished()) {
            // A cup round without the user's club is played out at once. It gets the same nine
            // chances as a watched match.
            if (cupTie() != null) {
                startMatch(true);
                return;
            }
            for (int i = 0; i < CHANCES; i++) {
                career.season.runCup(career.cup.getRound());
            }
            endCupRound();
        }
        saveCareer();
    }

    CompetitionGroup group() {
        return career.competitionConfig.setup.comps[career.clubProfile.profileHeader[7]];
    }

    // The user's tie in the cup's round, or null when the club is out.
    byte[] cupTie() {
        byte[][] round = career.cup.getRound();
        for (int i = 0; i < round.length; i++) {
            // Team ids are compared as bytes, as the cup stores them.
            if (round[i][Cup.TEAM_HOME_INDEX] == career.season.userTeamId || round[i][Cup.TEAM_AWAY_INDEX] == career.season.userTeamId) {
                return round[i];
            }
        }
        return null;
    }

    // The side that goes through, by Cup.nextRound's rule: the home side on more goals, else away.
    static byte winner(byte[] tie) {
        // A draw sends the away side through, so 1-1 gives the away id.
        return tie[Cup.SCORE_HOME_INDEX] > tie[Cup.SCORE_AWAY_INDEX] ? tie[Cup.TEAM_HOME_INDEX] : tie[Cup.TEAM_AWAY_INDEX];
    }

    void startMatch(boolean cup) {
        cupMatch = cup;
        chances = 0;
        matchFrames = 0;
        hud.resetMatch();
        if (cup) {
            hint(Popup.indexM, 116);
        } else {
            // League fixtures are set up before the first chance. Cup ties come ready from
            // career.cup.
            career.season.startMatches(gameCanvas, career.clubProfile, career.competitionConfig.setup.comps);
            hint(Popup.indexI, 98);
        }
        screenState = MATCH;
    }

    // One frame of a match: every CHANCE_FRAMES frames each fixture has a chance, the user's score
    // goes to the HUD and another match's goal to its log; after CHANCES chances it is full time.
    void playMatch() {
        hud.updateGame();
        // Once chances reaches CHANCES, the counters stop but the HUD still updates. Nine chances
        // at 40 frames each take 360 frames, about 14 seconds.
        if (chances == CHANCES || ++matchFrames % CHANCE_FRAMES != 0) {
            return;
        }
        chances++;
        LeagueSeason season = career.season;
        byte[] goal;
        if (cupMatch) {
            goal = season.runCup(career.cup.getRound());
            hud.matchStats = season.matches[0];
        } else {
            goal = season.runLeague(gameCanvas, group(), true);
            hud.matchStats = season.getLiveScore();
        }
        // Goals in the user's match are left out because the HUD already shows that score.
        if (goal != null && goal[LeagueSeason.HOME_TEAM] != season.userTeamId && goal[LeagueSeason.AWAY_TEAM] != season.userTeamId) {
            hud.addScore(goal[LeagueSeason.HOME_TEAM], goal[LeagueSeason.AWAY_TEAM], goal[LeagueSeason.HOME_SCORE], goal[LeagueSeason.AWAY_SCORE], (byte) 0);
        }
        // Full time comes on the ninth chance.
        if (chances < CHANCES) {
            return;
        }
        if (cupMatch) {
            endCupRound();
        } else {
            byte[] score = season.getLiveScore();
            int result = season.endMatches(false);
            // The round moves on before the bets are settled. settleBets reads the finished
            // matches.
            season.round++;
            settleBets();
            Team opponent = season.getTeamById(score[LeagueSeason.HOME_TEAM] == season.userTeamId ? score[LeagueSeason.AWAY_TEAM] : score[LeagueSeason.HOME_TEAM]);
            career.inbox.addMessage(result, opponent.name, messages[18]);
            news.addNews(season.getTeamById(score[LeagueSeason.HOME_TEAM]).name + " " + score[LeagueSeason.HOME_SCORE] + "-"
                    + score[LeagueSeason.AWAY_SCORE] + " " + season.getTeamById(score[LeagueSeason.AWAY_TEAM]).name, 0);
        }
        hud.endRoundUp();
        // This save stands in for the one nextDay skipped.
        saveCareer();
    }

    // The cup's round is over: the user hears whether the club went through, the news has the
    // round, a final has a winner, and the cup moves on (Cup.nextRound).
    void endCupRound() {
        LeagueSeason season = career.season;
        Cup cup = career.cup;
        // The tie is read before nextRound moves the cup on, because the messages and news below
        // need it.
        byte[] tie = cupTie();
        if (tie != null) {
            byte other = tie[Cup.TEAM_HOME_INDEX] == season.userTeamId ? tie[Cup.TEAM_AWAY_INDEX] : tie[Cup.TEAM_HOME_INDEX];
            // Template 5 means the final was won, 3 that the club went through and 4 that it went
            // out.
            int template = winner(tie) == season.userTeamId ? (cup.getRound().length == 1 ? 5 : 3) : 4;
            career.inbox.addMessage(template, season.getTeamById(other).name, messages[19]);
        }
        // A round with a single tie is the final.
        if (cup.getRound().length == 1) {
            cup.winnerName = season.getTeamById(winner(cup.getRound()[0])).name;
            news.addBreakingNews(cup.winnerName + messages[21]);
        } else if (tie != null) {
            // currentRound counts from 0, so it is shown one higher.
            news.addNews(messages[20] + (cup.currentRound + 1) + ": " + season.getTeamById(tie[Cup.TEAM_HOME_INDEX]).name + " "
                    + tie[Cup.SCORE_HOME_INDEX] + "-" + tie[Cup.SCORE_AWAY_INDEX] + " " + season.getTeamById(tie[Cup.TEAM_AWAY_INDEX]).name, 1);
        }
        cup.nextRound();
    }

    // The first stand under construction (StadiumBuilder gives it its level less 50) opens.
    void openStand() {
        Team club = career.userTeam;
        for (int i = 0; i < club.standLevels.length; i++) {
            // A stand being built holds its level less 50, so a level 2 stand sits at -48 and
            // comes back to 2. Each STAND_DAY opens only the first such stand.
            if (club.standLevels[i] < 0) {
                club.standLevels[i] += 50;
                career.inbox.addMessage(7, UiUtils.formatNumber(club.getStadiumCapacity()), messages[19]);
                return;
            }
        }
    }

    // The year is over. A scenario's goals (flag bytes: -33 set, -22 reached) are marked, and its
    // career ends with the season; a grass-roots career ends with the top division won. Else the
    // divisions swap their promoted and relegated sides, the user's division and the competitions
    // are rebuilt and a new cup and calendar start. True when the career has ended.
    boolean endSeason() {
        LeagueSeason season = career.season;
        ClubProfile profile = career.clubProfile;
        Team club = career.userTeam;
        int division = season.getTeamLeagueByTeam(club);
        int place = season.getTeamPositionByTeam(club);
        boolean cupWon = career.cup.isFinished() && club.name.equals(career.cup.winnerName);
        // reached[i] lines up with flagBytes[i]. Index 3 is never reached here.
        boolean[] reached = {place == 0, cupWon, club.isStadiumMaxed(), false, division > 0 && place < 3,
                division == 0 && place == 0, cupWon && division == 2};
        boolean goalsLeft = false;
        for (int i = 0; i < reached.length; i++) {
            if (reached[i] && profile.flagBytes[i] == -33) {
                profile.flagBytes[i] = -22;
            }
            // A goal still at -33 after the marking counts as left, and a scenario then ends lost.
            goalsLeft |= profile.flagBytes[i] == -33;
        }
        // A storyChapter of -1 means the career is not a scenario.
        if (profile.storyChapter != -1) {
            gameMode = goalsLeft ? 2 : 1;
        } else if (division == 0 && place == 0) {
            gameMode = 4;
        }
        if (gameMode != 0) {
            // Screen 7 gets this screen, and gameMode tells it how the career ended.
            GameCanvasBase.screenManager.switchScreenWithData((byte) 7, this);
            return true;
        }
        // Places count from 0, so the message shows them one higher.
        career.inbox.addMessage(6, messages[22] + (place + 1) + ", " + season.leagues[division].name, messages[19]);
        news.addBreakingNews(season.leagues[0].teams[0].name + messages[23]);
        club.resetNewFlags();
        season.doPromotions();
        // The division is read after doPromotions, so it is the club's new one.
        profile.profileHeader[7] = (byte) season.getTeamLeagueByTeam(club);
        season.resetData();
        season.round = 0;
        // The config is rebuilt from the promoted divisions before markSeason reads its
        // fixtureData.
        career.competitionConfig = new CompetitionConfig(season);
        Cup.byeTeamId = profile.profileHeader[8];
        career.cup = new Cup();
        markSeason();
        hint(Popup.indexO, 122);
        return false;
    }

    /**
     * Records a bet from the bookies; the stake is already paid. It is settled with the round.
     */
    public void placeBet(int homeId, int awayId, int betType, int oddsNum, int oddsDen, int stake) {
        // The layout of each entry is the one given by the comment on bets.
        bets.addElement(new int[]{homeId, awayId, betType, oddsNum, oddsDen, stake});
    }

    // A bet on the round's result (0 a home win, 1 an away win, 2 a draw) that comes in pays the
    // stake and the odds' winnings, as at the racetrack.
    void settleBets() {
        byte[][] results = career.season.matches;
        for (int i = 0; i < bets.size(); i++) {
            int[] bet = (int[]) bets.elementAt(i);
            for (int j = 0; j < results.length; j++) {
                byte[] match = results[j];
                // The result uses the same coding as the bet type: 0 home, 1 away, 2 draw.
                int result = match[LeagueSeason.HOME_SCORE] > match[LeagueSeason.AWAY_SCORE] ? 0 : match[LeagueSeason.HOME_SCORE] < match[LeagueSeason.AWAY_SCORE] ? 1 : 2;
                if (match[LeagueSeason.HOME_TEAM] == bet[0] && match[LeagueSeason.AWAY_TEAM] == bet[1] && result == bet[2]) {
                    // The multiplication runs before the division, so fractional odds work. A
                    // stake of 100 at 5/2 pays 100 + 250 = 350, and 3 at 1/2 pays 3 + 1 = 4.
                    int win = bet[5] + bet[5] * bet[3] / bet[4];
                    career.clubProfile.weekNumber += win;
                    career.inbox.addMessage(8, "$" + UiUtils.formatNumber(win), messages[24]);
                }
            }
        }
        // Every bet ends with the round, so a bet on a match outside it is lost.
        bets.removeAllElements();
    }

    // The career is saved as it goes: the season, the profile, the calendar, the cup and the
    // summary that the main menu shows with Continue.
    void saveCareer() {
        career.season.save();
        career.clubProfile.save();
        career.calendar.saveCalendar();
        career.cup.save();
        GameContinueState slot = new GameContinueState();
        // The slot is loaded first, so the fields not set here keep their saved values.
        slot.loadState();
        slot.teamName = career.userTeam.name;
        slot.notes = career.season.leagues[career.clubProfile.profileHeader[7]].name;
        slot.round = career.clubProfile.weekNumber;
        slot.saveState();
    }

    // The oldest entry of the transfer list is worked, one a day: a player who signs is paid for
    // from the club's balance and a contact's pair for him is cleared. The inbox tells either way.
    void workTransferList() {
        byte[] entry = career.clubProfile.popPlayerToTransfer();
        if (entry == null) {
            return;
        }
        LeagueSeason season = career.season;
        Team club = career.userTeam;
        byte[] player = season.getTeamById(entry[0]).players[entry[1]];
        String name = career.firstNames.getLine(player[0]) + " " + career.lastNames.getLine(player[1]);
        if (season.signNewPlayer(entry, season.userTeamId, club.reputation) == null) {
            career.inbox.addMessage(10, name, messages[18]);
            return;
        }
        club.reputation -= season.playerIndex;
        // The entry holds the team id, the player index, the contact row and the pair, as
        // pushPlayerToTransferList was given them. The pair is set to -1.
        career.clubProfile.overWriteTransferList(entry[2], entry[3], (byte) -1, (byte) -1);
        career.inbox.addMessage(9, name, messages[18]);
    }

    // Select on a player: one of the club's own leaves if enough stay in his position (his slot
    // emptied as a new team's are); another club's goes on the transfer list, with the contact
    // and the pair that hold him, if any.
    void selectPlayer() {
        ClubProfile profile = career.clubProfile;
        Team club = career.userTeam;
        if (squadTeam == club) {
            if (!club.canDeletePlayerAt(squadIndex)) {
                say(messages[26]);
                return;
            }
            for (int i = 0; i < club.players[squadIndex].length; i++) {
                club.players[squadIndex][i] = -1;
            }
            club.sortPlayers();
            // Removing the last player moves the cursor back one place: with 16 players, index 15
            // becomes 14.
            squadIndex = Math.min(squadIndex, club.getValidPlayerCount() - 1);
            return;
        }
        int id = squadTeam.attributes[10];
        int row = profile.findContact(id, squadIndex);
        int pair = 0;
        // With a contact row, pair counts up to the pair that holds this team and position. With
        // row -1 it stays 0.
        while (row != -1 && (profile.getAgentPlayerTeam(row, pair) != id || profile.getAgentPlayerPosition(row, pair) != squadIndex)) {
            pair++;
        }
        if (!profile.pushPlayerToTransferList(id, squadIndex, row, pair)) {
            say(messages[25]);
        }
    }

    void say(String text) {
        speechBox = UiUtils.wrapText(gameCanvas.textRenderer, text, cellSize * 16);
    }

    // A one-off tip, shown until its TUT flag is set.
    void hint(byte flag, int state) {
        if (Popup.isDisplayed(flag)) {
            popup = new Popup(this, state, true, 0);
        }
    }

    public void handleInput() {
        Debug.tag = "input";
        int key = gameCanvas.keyAction;
        // An open tip takes every key.
        if (popup != null) {
            // Select turns the tip's page; a last page, or one that stays, closes it.
            if (key == 8) {
                byte page = popup.state;
                if (popup.endFlag == 0) {
                    popup.advance();
                }
                // An advance that leaves the page unchanged means the tip has no further page, so
                // it closes.
                if (popup.endFlag == 1 || popup.state == page) {
                    Popup closing = popup;
                    // The field is cleared before shutdown, so anything shutdown calls sees no
                    // open tip.
                    popup = null;
                    closing.shutdown();
                }
            }
            return;
        }
        if (requestMenu) {
            menuInput(key);
            return;
        }
        // The menu opens from the right soft key only on the board or in a match. Other views use
        // that key to go back.
        if (key == gameCanvas.rightSoftKey && (screenState == BOARD || screenState == MATCH)) {
            pause();
            return;
        }
        switch (screenState) {
            case BOARD:
                // The keys are the Canvas game actions: 1 UP, 6 DOWN, 2 LEFT, 5 RIGHT and 8 FIRE.
                // Adding 9 mod 10 steps back, so UP on tile 0 gives tile 9.
                if (key == 1 || key == 6) {
                    moveToBuilding((career.selectedTile + (key == 6 ? 1 : 9)) % 10, false);
                } else if (key == 8) {
                    openBuilding(career.selectedTile);
                } else if (key == gameCanvas.leftSoftKey) {
                    nextDay();
                }
                return;
            case MATCH:
                // The match view is left only once the round is over.
                if (key == 8 && hud.roundOver) {
                    screenState = BOARD;
                }
                return;
            case SCENE:
                scene.keyPressed(key);
                return;
            case STADIUM:
                builder.keyPress();
                return;
            case INBOX:
                if (key == gameCanvas.rightSoftKey && career.inbox.canReturn()) {
                    screenState = BOARD;
                } else {
                    career.inbox.handleInput();
                }
                return;
            case TABLE:
                Team[] teams = career.season.leagues[tableLeague].teams;
                if (key == 2 || key == 5) {
                    // There are three divisions, and adding 2 mod 3 steps back one.
                    tableLeague = (tableLeague + (key == 5 ? 1 : 2)) % 3;
                } else if (key == 1 && tableRow > 0) {
                    tableRow--;
                } else if (key == 6 && tableRow < teams.length - 1) {
                    tableRow++;
                } else if (key == 8) {
                    openSquad(teams[tableRow]);
                    return;
                }
                // This keeps the selected row on view. With 10 rows shown, row 12 needs a start of
                // at least 3.
                tableStart = Math.max(Math.min(tableStart, tableRow), tableRow - tableRows() + 1);
                break;
            case SQUAD:
                speechBox = null;
                if (key == 1 || key == 6) {
                    int count = squadTeam.getValidPlayerCount();
                    // The cursor wraps at both ends, and adding count-1 steps back one.
                    squadIndex = (squadIndex + (key == 6 ? 1 : count - 1)) % count;
                } else if (key == 8) {
                    selectPlayer();
                } else if (key == gameCanvas.rightSoftKey && squadTeam != career.userTeam) {
                    screenState = TABLE;
                    return;
                }
                break;
            case FUNDS:
                if (key == 1 || key == 6) {
                    activeTab = 1 - activeTab;
                } else if (key == 2 || key == 5) {
                    moveFunds(key == 5 ? FUNDS_STEP : -FUNDS_STEP);
                }
                break;
        }
        // This takes TABLE, SQUAD and FUNDS back to the board.
        if (key == gameCanvas.rightSoftKey) {
            screenState = BOARD;
        }
    }

    // Moves money into the selected account (the owner's cash, or the club's balance) from the
    // other, or back, as far as the giving side has it.
    void moveFunds(int amount) {
        ClubProfile owner = career.clubProfile;
        Team club = career.userTeam;
        if (activeTab == 1) {
            // On tab 1 the same key moves the money the other way.
            amount = -amount;
        }
        // Money moves only when the giving side holds the whole step, never part of it.
        if (amount > 0 ? club.reputation >= amount : owner.weekNumber >= -amount) {
            owner.weekNumber += amount;
            club.reputation -= amount;
        }
    }

    int tableRows() {
        // This is the content height in text lines, less 4 for the title and the spacing. 200 px
        // of 10-px lines gives 16 rows.
        return (bottomY - topY) / gameCanvas.textRenderer.lineHeight - 4;
    }

    // Select on a board tile: 0 the inbox, 1 the squad, 2 the tables, 3 the transfer funds and 5
    // the stadium (each after its tutorial page), 4 the next news story.
    void openBuilding(int tile) {
        switch (tile) {
            case 0:
                screenState = INBOX;
                hint(Popup.indexJ, 104);
                break;
            case 1:
                openSquad(career.userTeam);
                hint(Popup.indexL, 114);
                break;
            case 2:
                screenState = TABLE;
                tableLeague = career.clubProfile.profileHeader[7];
                tableRow = career.season.getTeamPositionByTeam(career.userTeam);
                // This centres the user's row, clamped so that the table neither starts above row
                // 0 nor ends short.
                tableStart = Math.max(0, Math.min(career.season.leagues[tableLeague].teams.length - tableRows(), tableRow - tableRows() / 2));
                hint(Popup.indexK, 112);
                break;
            case 3:
                popup = new Popup(this, 50, false, 0);
                break;
            case 4:
                news.delay = 0;
                news.tick();
                break;
            case 5:
                popup = new Popup(this, 58, false, 0);
                break;
            default:
                // 6 to 9, the bookies, nightclub, casino and racetrack, are the event scenes
                // (EventScreen levels 1 to 4).
                scene = openScene(tile - 5);
                screenState = SCENE;
                break;
        }
    }

    // The squad view, of the user's club (from the board, or the table) or of another (the table).
    void openSquad(Team team) {
        screenState = SQUAD;
        squadTeam = team;
        squadIndex = 0;
        speechBox = null;
    }

    EventScreen openScene(int level) {
        switch (level) {
            case 1:
                return new BettingScreen(career, gameCanvas, this);
            case 2:
                return new NightclubEvent(career, gameCanvas, this);
            case 4:
                return new HorseRaceScene(career, gameCanvas, this);
        }
        // The casino has no scene of its own: its map is walked as it is.
        EventScreen map = new EventScreen();
        map.level = (byte) level;
        map.game = career;
        map.screen = gameCanvas;
        map.display = this;
        map.clubProfile = career.clubProfile;
        map.init();
        map.loadMap();
        map.initPeople();
        return map;
    }

    public void setupTransferFunds() {
        screenState = FUNDS;
        activeTab = 0;
        rowHeights = createSlider(3);
        // The preview starts moving in direction 1.
        rowHeights[1] = 1;
    }

    /**
     * Opens the stadium builder; the busy text shows while it builds the picture.
     */
    public void makeStadiumWithLoading() {
        builder = new StadiumBuilder(gameCanvas, career.userTeam, this, true, false, false);
        screenState = STADIUM;
    }

    public void leaveStadiumBuilder() {
        screenState = BOARD;
    }

    // Leaves the building: back to the board.
    public void openMenu() {
        screenState = BOARD;
        requestMenu = false;
        scene = null;
        speechBox = null;
    }

    public void moveToBuilding(int building, boolean slide) {
        targetTile = building;
        if (!slide) {
            // Without a slide the cursor jumps. With one, doScroll walks it a tile per frame.
            career.selectedTile = building;
        }
    }

    public void startSlideshow(int[] buildings) {
        moveToBuilding(buildings[0], true);
    }

    // One step of the board's cursor towards the building it slides to.
    public void doScroll() {
        if (career.selectedTile != targetTile) {
            // This moves one tile per frame, so going from 2 to 7 takes 5 frames.
            career.selectedTile += career.selectedTile < targetTile ? 1 : -1;
        }
    }

    public int getSelectedTile() {
        return career.selectedTile;
    }

    // The in-game menu; a hidden game waits on it.
    public void pause() {
        requestMenu = true;
        nextScreen = 1;
        menuIndex = 0;
    }

    // The menu's items as texts of extGame.txt: resume, leave (on a scene's page), main menu.
    int[] menuItems() {
        // The scene's page adds the leave item, text 12.
        return nextScreen == 2 ? new int[]{10, 12, 11} : new int[]{10, 11};
    }

    void menuInput(int key) {
        int[] items = menuItems();
        if (key == 1 || key == 6) {
            menuIndex = (menuIndex + (key == 6 ? 1 : items.length - 1)) % items.length;
        } else if (key == gameCanvas.rightSoftKey) {
            requestMenu = false;
        } else if (key == 8) {
            requestMenu = false;
            if (items[menuIndex] == 12) {
                openMenu();
            } else if (items[menuIndex] == 11) {
                // A match saves at full time, so leaving during one does not save it.
                if (screenState != MATCH) {
                    saveCareer();
                }
                GameCanvasBase.screenManager.switchScreen((byte) 2);
            }
        }
        // A scene opens the menu by its request alone; it starts on the first item.
        if (!requestMenu) {
            menuIndex = 0;
        }
    }

    /**
     * The career is over (GameEndScreen calls this): a scenario won unlocks the next one, and the
     * main menu no longer offers the career to Continue.
     */
    public void endGame() {
        ClubProfile profile = career.clubProfile;
        targetName = career.userTeam.name;
        if (gameMode == 1) {
            ScenarioData unlocked = new ScenarioData();
            // The unlock only ever raises the saved scenario.
            if (unlocked.scenarioValue <= profile.storyChapter) {
                unlocked.scenarioValue = profile.storyChapter + 1;
                unlocked.saveScenario();
            }
        }
        GameContinueState slot = new GameContinueState();
        slot.beginLoad("CONT");
        if (slot.saveSlot != -1) {
            // Writing END over the CONT slot ends Continue for this career.
            DynamoRms.getInstance().overwriteRecord("END".getBytes(), slot.saveSlot);
        }
    }

    public int getRating() {
        return career.userTeam.getStarRating();
    }

    public void paint(Graphics g) {
        Debug.tag = "paint";
        if (career == null) {
            return;
        }
        BitmapFont font = gameCanvas.textRenderer;
        drawTopHud(g);
        switch (screenState) {
            case MATCH:
                hud.paint(g);
                if (hud.roundOver) {
                    drawSoftkeys(g, noKey, keySelect, noKey);
                }
                break;
            case INBOX:
                career.inbox.paintMessages(g);
                drawSoftkeys(g, keyBack, keySelect, noKey);
                break;
            case TABLE:
                rowPainter.drawLeague(g, cellSize, topY + font.lineHeight / 2, font, font, tableRows(), tableLeague, tableRow, tableStart, rowColours, true);
                drawSoftkeys(g, keyBack, keySelect, noKey);
                drawArrows(g, arrowLeft, arrowRight);
                break;
            case SQUAD:
                rowPainter.drawTeamData(g, cellSize, topY, font, rowColours, squadTeam, squadIndex,
                        career.clubProfile.findContact(squadTeam.attributes[10], squadIndex));
                drawSoftkeys(g, keyBack, keySelect, noKey);
                drawSpeech(g);
                break;
            case SCENE:
                // A scene draws the whole screen; the plain map of level 3 needs its labels
                // drawn after it. The top HUD and the scene's message go over it.
                scene.paint(g);
                if (scene.level == 3) {
                    scene.postPaint(g);
                }
                scene.drawSoftKeys(g);
                // The top HUD is drawn again because the scene paints over the whole screen.
                drawTopHud(g);
                drawSpeech(g);
                break;
            case STADIUM:
                builder.paint(g);
                builder.drawOverlay(g);
                drawSoftkeys(g, keyBack, keySelect, noKey);
                break;
            case FUNDS:
                drawTitle(g, messages[3]);
                // The two rows slide in as rowHeights[0] moves, the slider's position.
                int x = cellSize + clipWidth / 2 - rowHeights[0];
                for (int i = 0; i < 2; i++) {
                    if (i == activeTab) {
                        drawArrows(g, cellSize, cellSize * 18);
                    }
                    headerY = rowPainter.drawNameLine(g, x, messages[13 + i],
                            "$" + UiUtils.formatNumber(i == 0 ? career.clubProfile.weekNumber : career.userTeam.reputation), headerY);
                }
                drawSoftkeys(g, keyBack, noKey, noKey);
                drawArrows(g, arrowLeft, arrowRight);
                break;
            default:
                headerY = topY;
                // The ten texts are the ten board tiles, and the selector bar marks
                // career.selectedTile.
                ValueBoxRenderer.drawBlueBox(g, cellSize, headerY, cellSize * 18, 10 * font.lineHeight);
                for (int i = 0; i < 10; i++) {
                    if (i == career.selectedTile) {
                        drawArrows(g, cellSize, cellSize * 18);
                    }
                    headerY += font.drawText(g, clipWidth / 2, headerY, messages[i], 1, 0);
                }
                news.paint(g);
                drawSoftkeys(g, keyMenu, keySelect, keyQuick);
        }
        if (requestMenu) {
            int[] items = menuItems();
            headerY = clipHeight / 3;
            ValueBoxRenderer.drawBlueBox(g, cellSize, headerY, cellSize * 18, (items.length + 1) * font.lineHeight);
            headerY += font.drawText(g, clipWidth / 2, headerY, titleText, 1, 0);
            for (int i = 0; i < items.length; i++) {
                if (i == menuIndex) {
                    drawArrows(g, cellSize, cellSize * 18);
                }
                headerY += font.drawText(g, clipWidth / 2, headerY, messages[items[i]], 1, 0);
            }
        }
        if (popup != null) {
            popup.paint(g);
        }
    }

    // The top HUD: the club and the owner's cash, the date and the unread messages.
    public void drawTopHud(Graphics g) {
        BitmapFont font = gameCanvas.textRenderer;
        CalendarTracker days = career.calendar;
        ValueBoxRenderer.drawBlueBox(g, -10, 2, clipWidth + 20, font.lineHeight * 2);
        font.drawText(g, 2, 2, career.userTeam.name, 0, 0);
        font.drawText(g, clipWidth - 2, 2, "$" + UiUtils.formatNumber(career.clubProfile.weekNumber), 2, 0);
        // The calendar counts from 0, so year 0, week 0, day 0 shows as 1, 1, 1.
        font.drawText(g, 2, 2 + font.lineHeight, messages[17] + (days.year + 1) + messages[15] + (days.week + 1) + messages[16] + (days.day + 1), 0, 0);
        if (career.inbox.unreadCount > 0) {
            // The icon sits left of a space as wide as one digit.
            g.drawImage(alertIcon, clipWidth - 2 - font.measureWidth("9"), 2 + font.lineHeight, Graphics.TOP | Graphics.RIGHT);
            font.drawText(g, clipWidth - 2, 2 + font.lineHeight, "" + career.inbox.unreadCount, 2, 0);
        }
    }

    // The message of a scene, or of the squad view, under the top HUD.
    void drawSpeech(Graphics g) {
        BitmapFont font = gameCanvas.textRenderer;
        if (speechBox != null) {
            ValueBoxRenderer.drawBlueBox(g, cellSize * 2, topY, cellSize * 16, speechBox.size() * font.lineHeight);
            for (int i = 0; i < speechBox.size(); i++) {
                font.drawText(g, clipWidth / 2, topY + i * font.lineHeight, speechBox.get(i), 1, 0);
            }
        }
    }

    // A titled panel over the content area; the current row is left below the title.
    public void drawTitle(Graphics g, String title) {
        BitmapFont font = gameCanvas.textRenderer;
        headerY = topY;
        ValueBoxRenderer.drawBlueBox(g, cellSize, headerY, cellSize * 18, bottomY - headerY - font.lineHeight);
        headerY += font.drawText(g, clipWidth / 2, headerY, title, 1, 0) + font.lineHeight / 2;
    }

    // The selector bar across x to x + width at the current row.
    public void drawArrows(Graphics g, int x, int width) {
        int rowHeight = gameCanvas.textRenderer.lineHeight + 3;
        // The clip shows only one row of the bar image and is opened again afterwards.
        g.setClip(x, headerY, width, rowHeight);
        g.drawImage(highlightImage, x, headerY + rowHeight, Graphics.BOTTOM | Graphics.LEFT);
        g.setClip(0, 0, clipWidth, clipHeight);
    }

    // Arrows either side of a label centred in x to x + width at the current row.
    public void drawLabelArrows(Graphics g, String label, int x, int width) {
        Image arrow = arrowImages[arrowRight];
        // This is half the label, plus the arrow's offset and 2, measured from the centre to each
        // arrow.
        int half = gameCanvas.textRenderer.measureWidth(label) / 2 + arrowOffset + 2;
        g.drawImage(arrow, x + width / 2 + half, headerY, Graphics.TOP | Graphics.LEFT);
        // Transform 2 is Sprite's TRANS_MIRROR, so the left arrow is the right one mirrored.
        g.drawRegion(arrow, 0, 0, arrow.getWidth(), arrow.getHeight(), 2, x + width / 2 - half - arrow.getWidth(), headerY, Graphics.TOP | Graphics.LEFT);
    }
}

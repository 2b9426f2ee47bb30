/*
 * Buys a club through the setup screens and drives the resulting GameScreen with key presses and
 * frames, checking the calendar, live matches, tables, cup, news, inbox, transfers, bets, menus
 * and the stored career. The helpers all read and write the field game, so buyClub (or an
 * equivalent key sequence followed by reading settings.gameStatus) must run before them. A
 * Continue from the title screen replaces game, because the screen object is rebuilt. The last
 * tests build LeagueSeason, Cup, CalendarTracker, ClubProfile and Team directly and check each
 * season rule on its own.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

/**
 * Program 1's game screen (screen 5) as a bought club opens it: keys into handleInput, frames
 * through updateGame; then the season's rules that it rests on.
 */
public class GameScreenTest {

    /**
     * program must be declared after career because its initializer reads career.program. JUnit
     * builds a new instance for each test, so every test gets its own harness.
     */
    CareerTest career = new CareerTest();
    Program1Test program = career.program;
    /**
     * Null until buyClub runs or a test reads settings.gameStatus itself. It must be refreshed
     * after each restart, since Continue creates a new screen.
     */
    GameScreen game;

    @Before
    public void emptyStoreAndNoTipShown() throws Exception {
        // Runs before every test, so no saved career or tip state from an earlier test carries
        // over.
        career.emptyStore();
        new Popup().reset();
    }

    // Grass roots and the first club of the league list, Saltburn City (id 40, Second Division).
    GameScreen buyClub() throws Exception {
        career.toLeagueList();
        career.toPurchase();
        // FIRE on the purchase screen confirms the club; the cast below throws ClassCastException
        // if anything other than a GameScreen opened.
        career.key(Canvas.FIRE);
        game = (GameScreen) program.settings.gameStatus;
        return game;
    }

    void closeTips() {
        // Each FIRE closes the open tip. The loop repeats while any popup remains, so a tip opened
        // by closing another one is also dismissed.
        while (game.popup != null) {
            program.press(Canvas.FIRE);
        }
    }

    // The quick key, n times.
    void days(int n) {
        for (int i = 0; i < n; i++) {
            closeTips();
            program.canvas.keyPressed(Program1Test.LEFT_SOFT);
        }
    }

    // The quick key on the day before the given day of the year.
    void dayOf(int dayIndex) {
        CalendarTracker calendar = game.career.calendar;
        // 343 days make a year of 49 weeks of 7 days, and (dayIndex + 342) % 343 is the day before
        // dayIndex, wrapping at 0. For dayIndex 0 it gives 342, which is week 48 day 6, so the one
        // quick-key press below crosses into the next year. For dayIndex 10 it gives 9, which is
        // week 1 day 2.
        calendar.week = (byte) ((dayIndex + 342) % 343 / 7);
        calendar.day = (byte) ((dayIndex + 342) % 343 % 7);
        days(1);
    }

    void toFullTime() {
        closeTips();
        // Only the hud's roundOver flag ends the loop; each nextFrame runs one frame of the live
        // round.
        while (!game.hud.roundOver) {
            program.canvas.nextFrame();
        }
    }

    Team club() {
        return game.career.userTeam;
    }

    @Test
    public void aBoughtClubOpensOnTheBoardWithItsCashDateAndTheTour() throws Exception {
        career.toLeagueList();
        career.toPurchase();
        // Read before the confirming key. After the purchase, the profile's weekNumber must equal
        // the setup's weekNumber less the chosen scenario's value.
        int cash = career.setup.gameData.weekNumber - career.setup.currentScenario.value;
        career.key(Canvas.FIRE);
        game = (GameScreen) program.settings.gameStatus;
        assertEquals("Saltburn City", club().name);
        assertEquals(cash, game.career.clubProfile.weekNumber);
        assertEquals(0, game.career.calendar.dayIndex());
        assertEquals(GameScreen.BOARD, game.screenState);
        assertEquals(0, game.popup.state);
        // Identity rather than equality: the settings and the screen share one GameContext.
        assertTrue(program.settings.career == game.career);
    }

    @Test
    public void theQuickKeyMovesTheCalendarAndContinueResumesTheSavedDay() throws Exception {
        buyClub();
        days(4);
        assertEquals(4, game.career.calendar.dayIndex());
        int cash = game.career.clubProfile.weekNumber;

        // Restarting and choosing Continue rebuilds the screen from the store. The day index and
        // weekNumber come back, and no tip opens on resume.
        program.startProgram();
        program.choose("Continue");
        game = (GameScreen) program.settings.gameStatus;
        assertEquals(4, game.career.calendar.dayIndex());
        assertEquals(cash, game.career.clubProfile.weekNumber);
        assertNull(game.popup);
    }

    @Test
    public void aMatchDayPlaysTheRoundLiveSortsTheTableAndMovesTheRoundOn() throws Exception {
        buyClub();
        // Five quick-key presses reach day 5, which the season marks as a league day (see the
        // markAt(5) assertion below), so the screen switches to MATCH.
        days(5);
        assertEquals(GameScreen.MATCH, game.screenState);
        closeTips();
        program.canvas.nextFrame();
        // On the first frame the hud has no stats yet. Once chances becomes nonzero,
        // hud.matchStats is the very array the season holds as its live score.
        assertNull(game.hud.matchStats);
        while (game.chances == 0) {
            program.canvas.nextFrame();
        }
        assertTrue(game.hud.matchStats == game.career.season.getLiveScore());
        toFullTime();
        assertEquals(1, game.career.season.round);
        // leagues[2] is the bought club's division. After one round every side has matchRecord[5]
        // equal to 1, and the rows are sorted by matchRecord[0], highest first.
        Team[] division = game.career.season.leagues[2].teams;
        for (int i = 0; i < division.length; i++) {
            assertEquals(1, division[i].matchRecord[5]);
            assertTrue(i == 0 || division[i - 1].matchRecord[0] >= division[i].matchRecord[0]);
        }
        // FIRE at full time leaves the match and returns to the board.
        program.press(Canvas.FIRE);
        assertEquals(GameScreen.BOARD, game.screenState);
    }

    @Test
    public void theCupPlaysItsRoundsOnTheirDaysToAWinner() throws Exception {
        buyClub();
        // The first multi-competition's fixtureData lists the cup's days. Each dayOf lands on one
        // of them, and the round is played even when the club is not in it and the screen never
        // reaches MATCH. The round count must still rise by one each time.
        short[] cupDays = game.career.competitionConfig.setup.multiComps[0].fixtureData;
        for (int i = 0; i < cupDays.length; i++) {
            dayOf(cupDays[i]);
            if (game.screenState == GameScreen.MATCH) {
                toFullTime();
                program.press(Canvas.FIRE);
            }
            assertEquals(i + 1, game.career.cup.currentRound);
        }
        Cup cup = game.career.cup;
        assertTrue(cup.isFinished());
        // After the fifth round, the single tie in rounds[4] decides the winner, whose name must
        // match both the cup and the breaking news.
        assertEquals(game.career.season.getTeamById(GameScreen.winner(cup.rounds[4][0])).name, cup.winnerName);
        assertEquals(cup.winnerName + " have won the cup!", game.news.breakingText);
    }

    @Test
    public void theSeasonsEndPromotesTheTopThreeAndStartsANewSeason() throws Exception {
        buyClub();
        // With 90 points and a reorder, the club tops its division. The year change at dayOf(0)
        // then moves it up to league 1, resets the round and points, reopens the cup, gives it a
        // first-round fixture, and keeps day 5 marked as a league day.
        club().matchRecord[0] = 90;
        game.career.season.reorderTeams();
        dayOf(0);
        assertEquals(1, game.career.calendar.year);
        assertEquals(1, game.career.season.getTeamLeagueById(40));
        assertEquals(1, game.career.clubProfile.profileHeader[7]);
        assertEquals(0, game.career.season.round);
        assertEquals(0, club().matchRecord[0]);
        assertFalse(game.career.cup.isFinished());
        byte[][] firstRound = game.group().fixtures[0];
        boolean plays = false;
        for (int i = 0; i < firstRound.length; i++) {
            plays |= firstRound[i][0] == 40 || firstRound[i][1] == 40;
        }
        assertTrue(plays);
        assertEquals(GameScreen.LEAGUE_DAY, game.career.calendar.markAt(5));
    }

    @Test
    public void theNewsAndTheInboxTellOfTheMatchAndAReadMessageIsNoLongerUnread() throws Exception {
        buyClub();
        days(5);
        toFullTime();
        // The live score is read as home id, home goals, away id and away goals. The newest news
        // line sits at index 0.
        byte[] score = game.career.season.getLiveScore();
        String line = game.career.season.getTeamById(score[0]).name + " " + score[1] + "-" + score[3] + " "
                + game.career.season.getTeamById(score[2]).name;
        assertEquals(line, game.news.newsList.get(0));
        MessageBox inbox = game.career.inbox;
        assertEquals(1, inbox.unreadCount);
        program.press(Canvas.FIRE);
        // Building 0 opened with FIRE is the inbox. Reading the one unread message brings the
        // count to 0, and two right-soft presses go back to the board.
        game.moveToBuilding(0, false);
        program.press(Canvas.FIRE);
        closeTips();
        assertEquals(GameScreen.INBOX, game.screenState);
        program.press(Canvas.FIRE);
        assertEquals(0, inbox.unreadCount);
        assertFalse(inbox.canReturn());
        program.canvas.keyPressed(Program1Test.RIGHT_SOFT);
        program.canvas.keyPressed(Program1Test.RIGHT_SOFT);
        assertEquals(GameScreen.BOARD, game.screenState);
    }

    @Test
    public void theStatusLineStillChangesInTheMatchAfterAResultLongLookedAt() throws Exception {
        buyClub();
        days(5);
        toFullTime();
        // Waits tickInterval + 1 frames past full time before leaving. The next match, seven days
        // later, must still see tickCounter reach tickInterval, which shows the status line keeps
        // cycling.
        for (int i = 0; i <= game.hud.tickInterval; i++) {
            program.canvas.nextFrame();
        }
        program.press(Canvas.FIRE);
        days(7);
        assertEquals(GameScreen.MATCH, game.screenState);
        closeTips();
        boolean changed = false;
        while (!game.hud.roundOver) {
            program.canvas.nextFrame();
            changed |= game.hud.tickCounter == game.hud.tickInterval;
        }
        assertTrue(changed);
    }

    @Test
    public void theTablesTheSquadAndTheTransferFundsFollowTheKeys() throws Exception {
        buyClub();
        open(2);
        // The table opens on the club's own league, 2. Pressing RIGHT from there wraps to 0 of the
        // three leagues.
        assertEquals(2, game.tableLeague);
        program.press(Canvas.RIGHT);
        assertEquals(0, game.tableLeague);
        program.canvas.nextFrame();
        program.canvas.keyPressed(Program1Test.RIGHT_SOFT);

        game.moveToBuilding(1, false);
        program.press(Canvas.FIRE);
        closeTips();
        program.press(Canvas.UP);
        // UP from the first squad row wraps to the last valid player.
        assertEquals(club().getValidPlayerCount() - 1, game.squadIndex);
        program.canvas.nextFrame();
        program.canvas.keyPressed(Program1Test.RIGHT_SOFT);

        game.moveToBuilding(3, false);
        program.press(Canvas.FIRE);
        program.press(Canvas.FIRE);
        assertEquals(GameScreen.FUNDS, game.screenState);
        int cash = game.career.clubProfile.weekNumber;
        // In FUNDS, each RIGHT moves 100000 from the profile's weekNumber into the club's
        // reputation. Two LEFT presses from 100000 end at 0, so the value does not go below zero.
        program.press(Canvas.RIGHT);
        assertEquals(100000, club().reputation);
        assertEquals(cash - 100000, game.career.clubProfile.weekNumber);
        program.press(Canvas.LEFT);
        program.press(Canvas.LEFT);
        assertEquals(0, club().reputation);
        program.canvas.nextFrame();
    }

    @Test
    public void theTourEndsOnTheStadiumAndATipShowsOnceAcrossARestart() throws Exception {
        buyClub();
        closeTips();
        // Ten frames let the opening tour finish on tile 5. Building 2 then shows tip 112 once.
        for (int i = 0; i < 10; i++) {
            program.canvas.nextFrame();
        }
        assertEquals(5, game.getSelectedTile());
        game.moveToBuilding(2, false);
        program.press(Canvas.FIRE);
        assertEquals(112, game.popup.state);
        program.press(Canvas.FIRE);
        assertNull(game.popup);

        // The in-memory flags are replaced before the restart, so the tip staying shut after
        // Continue must come from the stored state.
        Popup.flags = new byte[15];
        program.startProgram();
        program.choose("Continue");
        game = (GameScreen) program.settings.gameStatus;
        closeTips();
        game.moveToBuilding(2, false);
        program.press(Canvas.FIRE);
        assertNull(game.popup);
    }

    @Test
    public void theMenuHoldsTheMatchAndItsMainMenuItemLeavesTheGame() throws Exception {
        buyClub();
        days(5);
        closeTips();
        // Right-soft during a match requests the menu. While the menu is open, 2 * CHANCE_FRAMES
        // frames add no chances, so the match is held. FIRE on the first item closes the menu.
        program.canvas.keyPressed(Program1Test.RIGHT_SOFT);
        assertTrue(game.requestMenu);
        for (int i = 0; i < 2 * GameScreen.CHANCE_FRAMES; i++) {
            program.canvas.nextFrame();
        }
        assertEquals(0, game.chances);
        program.press(Canvas.FIRE);
        assertFalse(game.requestMenu);

        // pauseApp also opens the menu. Its second item leaves the game for the HelpScreen main
        // menu.
        program.midlet.pauseApp();
        assertTrue(game.requestMenu);
        program.press(Canvas.DOWN);
        program.press(Canvas.FIRE);
        assertTrue(program.settings.gameStatus instanceof HelpScreen);
    }

    @Test
    public void aScenarioEndsWithItsSeasonUnlocksTheNextAndLeavesNoCareerToContinue() throws Exception {
        // This key sequence through setup starts a scenario club; the gameMode of 1 asserted below
        // confirms it.
        career.openSetup();
        career.key(Canvas.DOWN);
        career.key(Canvas.FIRE);
        career.key(Canvas.FIRE);
        career.key(Canvas.UP);
        career.key(Canvas.FIRE);
        for (int i = 0; i < 5; i++) {
            career.key(Canvas.DOWN);
        }
        career.toPurchase();
        career.key(Canvas.FIRE);
        game = (GameScreen) program.settings.gameStatus;
        byte[] goals = game.career.clubProfile.flagBytes;
        for (int i = 0; i < goals.length; i++) {
            // Each goal byte of -33 becomes -22. With that change, the year end at dayOf(0) opens
            // the GameEndScreen instead of a new season.
            goals[i] = goals[i] == -33 ? -22 : goals[i];
        }
        dayOf(0);
        GameEndScreen end = (GameEndScreen) program.settings.gameStatus;
        assertEquals(1, game.gameMode);
        assertEquals("REPLACE have done all the scenario asked.".replace("REPLACE", club().name), end.levelTextName);
        // A new ScenarioData reads the stored unlock value, which must now be 1. The main menu
        // offers no Continue item after the two FIRE presses.
        assertEquals(1, new ScenarioData().scenarioValue);
        program.press(Canvas.FIRE);
        program.press(Canvas.FIRE);
        assertEquals("New game Options Credits Exit", Program1Test.items((HelpScreen) program.settings.gameStatus));
    }

    @Test
    public void aBetOnTheRoundPaysTheStakeAndItsOddsWhenItComesIn() throws Exception {
        buyClub();
        byte[] first = game.group().fixtures[0][0];
        // Three bets of 10000, with third arguments 0, 1 and 2, are placed on the first fixture of
        // round one. Cash is read after placing them, and the round must add exactly 30000.
        game.placeBet(first[0], first[1], 0, 2, 1, 10000);
        game.placeBet(first[0], first[1], 1, 2, 1, 10000);
        game.placeBet(first[0], first[1], 2, 2, 1, 10000);
        int cash = game.career.clubProfile.weekNumber;
        days(5);
        toFullTime();
        assertEquals(cash + 30000, game.career.clubProfile.weekNumber);
    }

    // Transfers: another club's squad from the table, its transfer list, signing and releasing.

    // A board building, opened with Select, its tips closed: 1 the squad, 2 the table.
    void open(int building) {
        closeTips();
        game.moveToBuilding(building, false);
        program.press(Canvas.FIRE);
        closeTips();
    }

    /**
     * Counts the filled slots (byte 0 not -1) whose byte 4 is 1, which the tests treat as players
     * new to the club.
     */
    static int newPlayers(Team team) {
        int count = 0;
        for (int i = 0; i < team.players.length; i++) {
            count += team.players[i][0] != -1 && team.players[i][4] == 1 ? 1 : 0;
        }
        return count;
    }

    @Test
    public void selectInTheTableOpensTheClubsSquadAndBackReturnsToTheTable() throws Exception {
        buyClub();
        open(2);
        // DOWN moves one row away from the club's row. FIRE opens that club's squad, and back
        // returns to the table. UP then returns to the club's row, whose FIRE opens the club's own
        // squad.
        program.press(Canvas.DOWN);
        Team other = game.career.season.leagues[2].teams[game.tableRow];
        program.press(Canvas.FIRE);
        assertEquals(GameScreen.SQUAD, game.screenState);
        assertTrue(game.squadTeam == other);
        program.press(Canvas.UP);
        assertEquals(other.getValidPlayerCount() - 1, game.squadIndex);
        program.canvas.nextFrame();
        program.canvas.keyPressed(Program1Test.RIGHT_SOFT);
        assertEquals(GameScreen.TABLE, game.screenState);

        program.press(Canvas.UP);
        program.press(Canvas.FIRE);
        assertTrue(game.squadTeam == club());
        program.canvas.keyPressed(Program1Test.RIGHT_SOFT);
        assertEquals(GameScreen.BOARD, game.screenState);
    }

    @Test
    public void selectOnAnotherClubsPlayerListsHimOnceWithTheContactThatHoldsHim() throws Exception {
        buyClub();
        open(2);
        program.press(Canvas.DOWN);
        program.press(Canvas.FIRE);
        byte id = game.squadTeam.attributes[10];
        ClubProfile owner = game.career.clubProfile;
        // The contact holds the selling club's id. After the list entry for player 0 is made, DOWN
        // twice reaches player 2, whose entry takes contact 0 and a last byte of 1.
        owner.contacts[0] = new byte[]{1, 0, 0, 0, 2, 0, 0, 0, 0, id, 5, id, 2, -1, -1, 0};
        program.press(Canvas.FIRE);
        program.press(Canvas.DOWN);
        program.press(Canvas.DOWN);
        program.canvas.nextFrame();
        program.press(Canvas.FIRE);
        assertArrayEquals(new byte[]{id, 0, -1, 0}, owner.transferList[0]);
        assertArrayEquals(new byte[]{id, 2, 0, 1}, owner.transferList[1]);
        assertNull(game.speechBox);

        // A second FIRE on an already listed player only opens a speech box starting "He is" and
        // adds no entry. UP after a frame closes the box.
        program.press(Canvas.FIRE);
        assertTrue(game.speechBox.get(0).startsWith("He is"));
        assertNull(owner.transferList[2]);
        program.canvas.nextFrame();
        program.press(Canvas.UP);
        assertNull(game.speechBox);
    }

    @Test
    public void theListIsWorkedADayAtATimeAndASigningIsPaidFromTheClubBalance() throws Exception {
        buyClub();
        LeagueSeason season = game.career.season;
        ClubProfile owner = game.career.clubProfile;
        Team seller = season.leagues[2].teams[5];
        byte id = seller.attributes[10];
        // Player 3 is listed against contact 0, and player 4 with no contact (-1). Reputation is
        // set to exactly player 3's worth.
        owner.contacts[0] = new byte[]{1, 0, 0, 0, 2, 0, 0, 0, 0, id, 3, -1, -1, -1, -1, 0};
        owner.pushPlayerToTransferList(id, 3, 0, 0);
        owner.pushPlayerToTransferList(id, 4, -1, 0);
        club().reputation = seller.getPlayerWorth(3);
        int squad = club().getValidPlayerCount();
        // The first day signs player 3. This spends the reputation to 0, adds one new player into
        // season.signedPlayerSlot, drops the contact and posts a message.
        days(1);
        assertEquals(0, club().reputation);
        assertEquals(squad + 1, club().getValidPlayerCount());
        assertEquals(1, newPlayers(club()));
        assertEquals(seller.players[3][0], club().players[season.signedPlayerSlot][0]);
        assertEquals(-1, owner.findContact(id, 3));
        MessageBox inbox = game.career.inbox;
        String name = game.career.firstNames.getLine(seller.players[3][0]) + " " + game.career.lastNames.getLine(seller.players[3][1]);
        assertEquals("We have signed " + name + ".", inbox.messageTexts.get(0));

        // The second day cannot afford player 4. It leaves the squad size unchanged, adds a second
        // unread message and empties the list. The stored career keeps the new flag until the year
        // end clears it.
        days(1);
        assertEquals(squad + 1, club().getValidPlayerCount());
        assertEquals(2, inbox.unreadCount);
        assertNull(owner.transferList[0]);
        GameContext loaded = new GameContext();
        assertTrue(loaded.loadCareer(program.settings));
        assertEquals(1, newPlayers(loaded.userTeam));

        dayOf(0);
        assertEquals(0, newPlayers(club()));
    }

    @Test
    public void aFourthMessageStandsFirstInTheInboxAndTheOldestGoes() throws Exception {
        buyClub();
        Team seller = game.career.season.leagues[2].teams[5];
        String[] names = new String[4];
        for (int i = 0; i < 4; i++) {
            // Four players are listed while the reputation is 0, so each of the four days posts a
            // "could not sign" message.
            game.career.clubProfile.pushPlayerToTransferList(seller.attributes[10], i + 1, -1, 0);
            byte[] player = seller.players[i + 1];
            names[i] = game.career.firstNames.getLine(player[0]) + " " + game.career.lastNames.getLine(player[1]);
        }
        club().reputation = 0;
        days(4);
        MessageBox inbox = game.career.inbox;
        // Only three messages stay: the newest, for names[3], at index 0, and names[1] at index 2,
        // so the one for names[0] was dropped.
        assertEquals(3, inbox.messageTexts.size());
        assertEquals("We could not sign " + names[3] + ".", inbox.messageTexts.get(0));
        assertEquals("We could not sign " + names[1] + ".", inbox.messageTexts.get(2));
        assertEquals(3, inbox.unreadCount);
    }

    @Test
    public void aMessageWithNoRoomLeftGoesWithItsSenderAndStateAndTheUnreadCountFollows() throws Exception {
        buyClub();
        open(0);
        MessageBox inbox = game.career.inbox;
        for (int i = 0; i < 3; i++) {
            inbox.addMessage(0, "", "Sender " + i);
        }
        // Halving the area height leaves room for only two messages after one frame. A fourth
        // message must keep senders and the unread count matched to the trimmed list: 3 each.
        inbox.areaHeight /= 2;
        program.canvas.nextFrame();
        assertEquals(2, inbox.messageTexts.size());
        inbox.addMessage(0, "", "Sender 3");
        assertEquals(3, inbox.messageSenders.size());
        assertEquals(3, inbox.unreadCount);
    }

    @Test
    public void selectOnTheClubsOwnPlayerReleasesHimWhileEnoughStayInHisPosition() throws Exception {
        buyClub();
        open(1);
        Team club = club();
        int squad = club.getValidPlayerCount();
        // FIRE on the first squad row releases that player. Releases repeat while
        // canDeletePlayerAt(0) allows them, and the first refusal shows "He cannot".
        program.press(Canvas.FIRE);
        assertEquals(squad - 1, club.getValidPlayerCount());
        assertNull(game.speechBox);
        for (int i = 2; club.canDeletePlayerAt(0); i++) {
            program.press(Canvas.FIRE);
            assertEquals(squad - i, club.getValidPlayerCount());
        }
        program.press(Canvas.FIRE);
        assertTrue(game.speechBox.get(0).startsWith("He cannot"));
        assertEquals(0, club.players[0][2]);
        // The slot just past the valid count is empty, so the remaining players stay packed from
        // slot 0.
        assertEquals(-1, club.players[club.getValidPlayerCount()][0]);
    }

    // The rules the season rests on.

    @Test
    public void aRoundGivesThreePointsForAWinOneForADrawAndKeepsTiedTeamsInOrder() throws Exception {
        LeagueSeason season = new LeagueSeason(false, true, new GlobalSettings());
        Team[] division = season.leagues[2].teams;
        season.userTeamId = 41;
        // Rows are home id, home goals, away id, away goals, -1. Team 41 wins 2-0 for 3 points,
        // two 1-1 and 0-0 draws give 1 each, and team 40 gets 0. The four sides tied on 1 keep
        // their order.
        season.matches = new byte[][]{{40, 0, 41, 2, -1}, {42, 1, 43, 1, -1}, {44, 0, 45, 0, -1}};
        assertEquals(0, season.endMatches(false));
        assertEquals("Tarleton United 3, Ulverston Rovers 1, Wexcombe Athletic 1, Aldbury Town 1, Brockley Albion 1, Saltburn City 0",
                table(division, 6));
        // The winner's matchRecord[3] and a drawing side's matchRecord[2] are each 1 after this
        // round.
        assertEquals(1, division[0].matchRecord[3]);
        assertEquals(1, division[4].matchRecord[2]);
    }

    static String table(Team[] teams, int rows) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < rows; i++) {
            sb.append(i == 0 ? "" : ", ").append(teams[i].name).append(' ').append(teams[i].matchRecord[0]);
        }
        return sb.toString();
    }

    @Test
    public void aCupDrawSendsTheAwaySideThroughAndFiveRoundsFinishIt() throws Exception {
        // The static bye team is placed away in row 15, the last of the 16 first-round ties.
        Cup.byeTeamId = 40;
        Cup cup = new Cup();
        byte[][] round = cup.getRound();
        assertEquals(40, round[15][Cup.TEAM_AWAY_INDEX]);
        round[0][Cup.SCORE_HOME_INDEX] = 1;
        round[0][Cup.SCORE_AWAY_INDEX] = 1;
        round[1][Cup.SCORE_HOME_INDEX] = 2;
        // Tie 0, drawn 1-1, sends its away side through, and tie 1, won 2-0 at home, sends its
        // home side through. The next round's first tie pairs ids 1 and 2 with no goals.
        cup.nextRound();
        assertArrayEquals(new byte[]{1, 2, 0, 0}, cup.getRound()[0]);
        // Rounds shrink 16, 8, 4, 2, 1. After four nextRound calls only the final remains, and the
        // fifth call finishes the cup.
        for (int i = 0; i < 3; i++) {
            cup.nextRound();
            assertFalse(cup.isFinished());
        }
        assertEquals(1, cup.getRound().length);
        cup.nextRound();
        assertTrue(cup.isFinished());
    }

    @Test
    public void promotionsSwapTheBottomThreeWithTheNextDivisionsTopThreeMirrored() throws Exception {
        LeagueSeason season = new LeagueSeason(false, true, new GlobalSettings());
        // Cloned because doPromotions rearranges the league arrays in place.
        Team[] top = (Team[]) season.leagues[0].teams.clone();
        Team[] second = (Team[]) season.leagues[1].teams.clone();
        season.doPromotions();
        for (int i = 0; i < 3; i++) {
            // The swap is mirrored: second[0] goes to top slot 19 and top[19] goes to second slot
            // 0, down to second[2] and top[17]. Slots 16 and 3 stay unchanged.
            assertTrue(season.leagues[0].teams[19 - i] == second[i]);
            assertTrue(season.leagues[1].teams[i] == top[19 - i]);
        }
        assertTrue(season.leagues[0].teams[16] == top[16]);
        assertTrue(season.leagues[1].teams[3] == second[3]);
    }

    @Test
    public void theCalendarTurnsWeeksAfterSevenDaysAndYearsAfterFortyNineWeeksKeepingItsMarks() {
        CalendarTracker calendar = new CalendarTracker();
        calendar.markDay(GameScreen.LEAGUE_DAY, 5);
        // 365 is past the 343 days of a year, so the mark is refused.
        assertFalse(calendar.markDay(GameScreen.CUP_DAY, 365));
        for (int i = 0; i < 7; i++) {
            calendar.advanceDay();
        }
        assertEquals("0d 1w 0y", calendar.day + "d " + calendar.week + "w " + calendar.year + "y");
        for (int i = 7; i < 343; i++) {
            calendar.advanceDay();
        }
        assertEquals(0, calendar.dayIndex());
        assertEquals(1, calendar.year);
        assertEquals(GameScreen.LEAGUE_DAY, calendar.markAt(5));
    }

    @Test
    public void aCareerSavedMidSeasonLoadsBackEqual() throws Exception {
        buyClub();
        // Sixteen days, with any match played through, put the season mid-way before a fresh
        // GameContext reloads it from the store.
        for (int i = 0; i < 16; i++) {
            days(1);
            if (game.screenState == GameScreen.MATCH) {
                toFullTime();
                program.press(Canvas.FIRE);
            }
        }
        GameContext saved = game.career;
        GameContext loaded = new GameContext();
        assertTrue(loaded.loadCareer(program.settings));
        assertEquals(saved.calendar.describe(), loaded.calendar.describe());
        assertEquals(saved.clubProfile.weekNumber, loaded.clubProfile.weekNumber);
        assertEquals(saved.cup.currentRound, loaded.cup.currentRound);
        assertArrayEquals(saved.cup.getRound()[0], loaded.cup.getRound()[0]);
        for (int x = 0; x < 3; x++) {
            assertEquals(table(saved.season.leagues[x].teams, 20), table(loaded.season.leagues[x].teams, 20));
        }
        // The season's round equals the games played in the loaded club's matchRecord[5].
        assertEquals(saved.season.round, loaded.userTeam.matchRecord[5]);
    }

    @Test
    public void aSigningIsRefusedTooDearAcrossAStarGapOrWithNoFreeSlot() throws Exception {
        LeagueSeason season = new LeagueSeason(false, true, new GlobalSettings());
        Team buyer = season.leagues[2].teams[0];
        Team seller = season.leagues[2].teams[1];
        byte[] entry = {seller.attributes[10], 0, -1, 0};
        int price = seller.getPlayerWorth(0);
        // One less than the player's worth is refused. A star gap of 13 is refused at any price,
        // while a gap of 12 is allowed.
        assertNull(season.signNewPlayer(entry, buyer.attributes[10], price - 1));
        seller.starRating = buyer.starRating + 13;
        assertNull(season.signNewPlayer(entry, buyer.attributes[10], Integer.MAX_VALUE));
        seller.starRating = buyer.starRating + 12;
        // Each of the eight signings returns the seller's own row for player 0. The buyer ends
        // with 30 valid players, 8 of them new, so it started with 22. The ninth is refused for
        // want of a slot.
        for (int i = 0; i < 8; i++) {
            assertTrue(season.signNewPlayer(entry, buyer.attributes[10], Integer.MAX_VALUE) == seller.players[0]);
        }
        // After a signing, playerIndex holds the worth paid.
        assertEquals(seller.getPlayerWorth(0), season.playerIndex);
        assertEquals(30, buyer.getValidPlayerCount());
        assertEquals(8, newPlayers(buyer));
        assertNull(season.signNewPlayer(entry, buyer.attributes[10], Integer.MAX_VALUE));
    }

    @Test
    public void theTransferListRefusesAListedPlayerAndAFullListAndGivesTheOldestFirst() throws Exception {
        ClubProfile owner = new ClubProfile(null);
        assertTrue(owner.pushPlayerToTransferList(3, 1, -1, 0));
        // The same team and player pair is refused even with other arguments. Ten entries fill the
        // list, and an eleventh is refused.
        assertFalse(owner.pushPlayerToTransferList(3, 1, 2, 1));
        for (int i = 2; i <= 10; i++) {
            assertTrue(owner.pushPlayerToTransferList(3, i, -1, 0));
        }
        assertFalse(owner.pushPlayerToTransferList(4, 1, -1, 0));
        // Pops give the oldest entries first. After two pops, the eight remaining entries sit in
        // slots 0 to 7, so the new entry lands in slot 8.
        assertArrayEquals(new byte[]{3, 1, -1, 0}, owner.popPlayerToTransfer());
        assertEquals(2, owner.popPlayerToTransfer()[1]);
        assertTrue(owner.pushPlayerToTransferList(4, 1, -1, 0));
        assertArrayEquals(new byte[]{4, 1, -1, 0}, owner.transferList[8]);
    }

    @Test(timeout = 20000)
    public void aTeamNumberPastTheLastEntryOfTheLeagueDataHasNoCountry() throws Exception {
        // The emulator must be running before getCountry reads the league data. Team 60 lies past
        // its last entry and yields the empty string.
        Emulator.start();
        Team team = new Team();
        team.attributes[10] = 60;
        assertEquals("", team.getCountry());
    }

    @Test
    public void aPlayerMayLeaveOnlyWhileHisPositionKeepsItsMinimum() {
        Team team = new Team();
        for (int i = 0; i < 3; i++) {
            // Three players share byte 2 value 3. With all three present, slot 0 may leave. With
            // slot 2 emptied, the two left in value 3 may not. With slot 2 moved to value 2, slot
            // 1 also may not.
            team.players[i] = new byte[]{(byte) i, 0, 3, 50, 0, 0, 0};
        }
        assertTrue(team.canDeletePlayerAt(0));
        team.players[2] = new byte[]{-1, -1, -1, -1, -1, -1, -1};
        assertFalse(team.canDeletePlayerAt(0));
        team.players[2] = new byte[]{2, 0, 2, 50, 0, 0, 0};
        assertFalse(team.canDeletePlayerAt(1));
    }
}

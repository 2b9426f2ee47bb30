/*
 * Drives program 1's career setup screen with the same key presses a player would make, then
 * checks the records it saves and the loaders that read them back. Each test starts from an empty
 * record store and opens screen 6 through the screen manager. After every key, frames run until
 * the screen has no pending state and its cursor has stopped sliding, so each assertion sees a
 * settled screen. The later tests skip the screen: they save and load a season, a club profile, a
 * cup, a calendar and a continue slot directly, and check the league fixtures.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/**
 * Program 1's new career (screen 6): the keys drive the setup screen as in the game, and the saved
 * career loads back.
 */
public class CareerTest {

    /**
     * The shared harness owns the canvas, the key presses and the store reset. Its program is
     * started only on the first openSetup.
     */
    Program1Test program = new Program1Test();
    GameSetupScreen setup;

    @Before
    public void emptyStore() throws Exception {
        // Every test begins with no saved records, so saved() and the unlocked scenario depend
        // only on what that test writes.
        program.emptyStoreAndSuiteDescriptor();
    }

    GameSetupScreen openSetup() throws Exception {
        if (program.canvas == null) {
            program.startProgram();
        }
        // The switch makes a new setup screen the current game status. The cast below fails if
        // screen 6 opens anything else.
        GameCanvasBase.screenManager.switchScreen((byte) 6);
        setup = (GameSetupScreen) program.settings.gameStatus;
        settle();
        return setup;
    }

    // A key, then the frames that slide to the state it chose.
    void key(int gameAction) {
        program.press(gameAction);
        settle();
    }

    void soft(int keyCode) {
        program.canvas.keyPressed(keyCode);
        settle();
    }

    void settle() {
        // Both conditions must clear: a key can queue a state change and also start a cursor
        // slide, and reading fields mid-slide would see the old values. This only ends while setup
        // is the screen being run.
        while (setup.pendingState != -1 || setup.cursorOffsets[1] != 0) {
            program.canvas.nextFrame();
        }
    }

    // Grass roots, no name, the confirm row: the league list.
    void toLeagueList() throws Exception {
        openSetup();
        key(Canvas.FIRE);
        key(Canvas.UP);
        key(Canvas.FIRE);
    }

    // From the league list: the team under the cursor, on the purchase screen with its price.
    void toPurchase() {
        key(Canvas.FIRE);
        // One more frame after settling, before the tests read the price and the purchase flags.
        program.canvas.nextFrame();
    }

    static boolean saved(String key) {
        SaveBuffer record = new SaveBuffer();
        // A fresh buffer tries the record under key. A saveSlot still at -1 means no record by
        // that name was found.
        record.beginLoad(key);
        return record.saveSlot != -1;
    }

    @Test
    public void modeChoiceGivesGrassRootsItsCashOrTheScenariosAndBackLeaves() throws Exception {
        openSetup();
        key(Canvas.FIRE);
        // Select on the first mode row gives grass roots, with 40000000 in weekNumber, the cash
        // the purchase is later paid from.
        assertEquals(1, setup.screenState);
        assertEquals(40000000, setup.gameData.weekNumber);
        // Right soft from the profile (state 1) goes back to the mode choice (state 7). DOWN then
        // select picks the scenarios (state 6).
        soft(Program1Test.RIGHT_SOFT);
        assertEquals(7, setup.screenState);
        key(Canvas.DOWN);
        key(Canvas.FIRE);
        assertEquals(6, setup.screenState);
        // Back twice: the scenarios return to the mode choice, and the mode choice leaves the
        // setup for the help screen.
        soft(Program1Test.RIGHT_SOFT);
        // Sent without settle, because setup is no longer the live screen and its pending state
        // would not clear.
        program.canvas.keyPressed(Program1Test.RIGHT_SOFT);
        assertTrue(program.settings.gameStatus instanceof HelpScreen);
    }

    @Test
    public void scenariosAboveTheUnlockedOneAreLockedAndCannotBeChosen() throws Exception {
        ScenarioData unlocked = new ScenarioData();
        // Saving 1 unlocks scenarios up to index 1. Index 2 is listed with the "Locked: " prefix.
        unlocked.scenarioValue = 1;
        unlocked.saveScenario();
        openSetup();
        key(Canvas.DOWN);
        key(Canvas.FIRE);
        assertEquals("Rescue act", setup.scenarioList.get(1));
        assertTrue(setup.scenarioNames.get(1).startsWith("Second Division Kingsmead"));
        assertEquals("Locked: Rescue act", setup.scenarioNames.get(2));
        // Two DOWNs reach index 2. Select on a locked scenario keeps the list open; UP to index 1
        // and select opens the profile.
        key(Canvas.DOWN);
        key(Canvas.DOWN);
        key(Canvas.FIRE);
        assertEquals(6, setup.screenState);
        key(Canvas.UP);
        key(Canvas.FIRE);
        assertEquals(1, setup.screenState);
    }

    @Test
    public void ownerProfileTakesATypedNameAndItsRowsWrapAround() throws Exception {
        openSetup();
        key(Canvas.FIRE);
        // Grass roots, then select on the name row, opens the text input (state 4).
        key(Canvas.FIRE);
        assertEquals(4, setup.screenState);
        program.canvas.keyPressed('2');
        program.canvas.keyPressed('2');
        program.canvas.keyPressed('3');
        // The typed keys and the LEFT edit leave "B", and left soft accepts it and returns to the
        // profile.
        key(Canvas.LEFT);
        soft(Program1Test.LEFT_SOFT);
        assertEquals(1, setup.screenState);
        assertEquals("B", setup.gameData.clubName);
        // A second edit, typed and then cancelled with right soft, keeps "B".
        key(Canvas.FIRE);
        program.canvas.keyPressed('4');
        soft(Program1Test.RIGHT_SOFT);
        assertEquals("B", setup.gameData.clubName);

        key(Canvas.DOWN);
        // The values on this row wrap: LEFT gives 50, and RIGHT from 50 gives 30.
        key(Canvas.LEFT);
        assertEquals(50, setup.gameData.profileHeader[4]);
        key(Canvas.RIGHT);
        assertEquals(30, setup.gameData.profileHeader[4]);
        key(Canvas.DOWN);
        // The next two rows show their choice as text in summaryValues. On the last row, LEFT then
        // RIGHT move between "Heir" and "Local fan".
        key(Canvas.LEFT);
        assertEquals("Class 10", setup.summaryValues[2]);
        key(Canvas.DOWN);
        key(Canvas.LEFT);
        assertEquals("Heir", setup.summaryValues[3]);
        key(Canvas.RIGHT);
        assertEquals("Local fan", setup.summaryValues[3]);
    }

    @Test
    public void aNameTooLongForOneLineIsDrawnOneLineBelowTheOther() throws Exception {
        openSetup();
        key(Canvas.FIRE);
        key(Canvas.FIRE);
        // Thirty alternating presses make a name too wide for one line, so the input box splits it
        // into two lines.
        for (int i = 0; i < 30; i++) {
            program.canvas.keyPressed(i % 2 == 0 ? '2' : '3');
        }
        DynamoInputBox box = setup.textInputDialog;
        assertEquals(2, box.lines.size());
        // The y of each glyph drawn, the box's own images left out.
        final List<Image> glyphs = Arrays.asList(box.font.glyphs);
        final TreeSet<Integer> glyphYs = new TreeSet<Integer>();
        // A Graphics stub that draws nothing and records only the y of each glyph image. Its clip,
        // colour and fill calls are emptied so paint runs with no real surface.
        box.paint(new Graphics() {
            public void drawImage(Image img, int x, int y, int anchor) {
                if (glyphs.contains(img)) {
                    glyphYs.add(y);
                }
            }
            public void setClip(int x, int y, int width, int height) {}
            public void setColor(int rgb) {}
            public void fillRect(int x, int y, int width, int height) {}
        });
        // The glyphs sit on exactly two rows, one font line height apart.
        assertEquals(2, glyphYs.size());
        assertEquals(box.font.lineHeight, glyphYs.last() - glyphYs.first());
    }

    @Test
    public void leagueListShowsTheFileDivisionsFromTheFirstWithAClubTheCashBuys() throws Exception {
        toLeagueList();
        // State 3 is the league list. Division 2 has 20 clubs, and the first club of division 0
        // has 22 playable players.
        assertEquals(3, setup.screenState);
        LeagueSeason season = setup.career.season;
        assertEquals("Second Division", season.leagues[2].name);
        assertEquals(20, season.leagues[2].teams.length);
        assertEquals("Ashford City", season.leagues[0].teams[0].name);
        assertEquals(22, season.leagues[0].teams[0].getValidPlayerCount());
        // profileHeader[7] is the division under the cursor and starts at 2. RIGHT wraps it to 0,
        // and two LEFTs from 0 wrap through 2 to 1.
        assertEquals(2, setup.gameData.profileHeader[7]);
        key(Canvas.RIGHT);
        assertEquals(0, setup.gameData.profileHeader[7]);
        key(Canvas.LEFT);
        key(Canvas.LEFT);
        assertEquals(1, setup.gameData.profileHeader[7]);
        key(Canvas.DOWN);
        // profileHeader[8] is the club id, division times 20 plus row: division 1, row 1 gives 21.
        // The same numbering puts division 1 at ids 20 to 39.
        assertEquals(21, setup.gameData.profileHeader[8]);
        program.canvas.nextFrame();
        assertTrue(season.leagues[1].teams[19].value > setup.boxRenderer.minRating);
    }

    @Test
    public void buyingAClubPaysItsPriceSavesTheCareerAndOpensTheGame() throws Exception {
        toLeagueList();
        toPurchase();
        // The price and the cash are read from the purchase screen before select leaves it.
        int price = setup.currentScenario.value;
        // resumeFlag is cleared first, so the check after the purchase shows that buying did not
        // set it.
        GameScreen.resumeFlag = 0;
        key(Canvas.FIRE);
        assertTrue(program.settings.gameStatus instanceof GameScreen);
        assertEquals(0, GameScreen.resumeFlag);
        String[] keys = {"PROFILE", "CONT", "LEAGUE", "CAL", "CUP", "TUT"};
        // Buying writes all six career records. The key is passed as the message, so a failure
        // names the missing record.
        for (int i = 0; i < keys.length; i++) {
            assertTrue(keys[i], saved(keys[i]));
        }
        // A profile loaded with no season. It shows cash less the price, club 40 (the first club
        // of division 2), the default name "Owner" and storyChapter -1 for a grass-roots career.
        ClubProfile profile = new ClubProfile(null);
        profile.load();
        assertEquals(40000000 - price, profile.weekNumber);
        assertEquals(40, profile.profileHeader[8]);
        assertEquals("Owner", profile.clubName);
        assertEquals(-1, profile.storyChapter);
    }

    @Test
    public void aBoughtCareerLoadsBackIntoOneGameContext() throws Exception {
        toLeagueList();
        toPurchase();
        String name = setup.currentScenario.name;
        int cash = setup.gameData.weekNumber - setup.currentScenario.value;
        key(Canvas.FIRE);
        GameContext game = new GameContext();
        assertTrue(game.loadCareer(program.settings));
        assertEquals(name, game.userTeam.name);
        assertEquals(cash, game.clubProfile.weekNumber);
        // Club 40 plays in division 2, whose competition has 38 rounds of fixtures. The cup's slot
        // 15 holds it as the away side.
        assertEquals(2, game.season.getTeamLeagueById(40));
        assertEquals(38, game.competitionConfig.setup.comps[2].fixtures.length);
        assertEquals(40, game.cup.getRound()[15][Cup.TEAM_AWAY_INDEX]);
        // The calendar starts at day 0, and the name lists load with the career.
        assertEquals(0, game.calendar.dayIndex());
        assertEquals(100, game.firstNames.size());
        assertEquals("Abbott", game.lastNames.get(0));
    }

    @Test
    public void scenariosSetTheirCashLevelsGoalsAndBansAndTwoPickTheClub() throws Exception {
        ScenarioData unlocked = new ScenarioData();
        // Unlocking to 4 makes all five scenarios choosable.
        unlocked.scenarioValue = 4;
        unlocked.saveScenario();
        // Per scenario i: its cash, its club, youth and scout levels, its goal digits 0 to 6, and
        // the club it fixes (-1 for a free choice).
        int[] cash = {1000000000, 85000000, 180000000, 500000000, 70000000};
        int[][] levels = {{10, 10, 2}, {-5, 1, 2}, {-15, -10, 2}, {10, 10, -5}, {-10, 10, 1}};
        String[] goals = {"0123", "124", "4", "5", "046"};
        int[] club = {-1, 50, -1, -1, 58};
        for (int i = 0; i < 5; i++) {
            // Setup is reopened on each pass, so each scenario starts from a fresh screen.
            openSetup();
            key(Canvas.DOWN);
            key(Canvas.FIRE);
            // i DOWNs pick scenario i and select opens it. Then UP and select confirm the profile.
            for (int j = 0; j < i; j++) {
                key(Canvas.DOWN);
            }
            key(Canvas.FIRE);
            key(Canvas.UP);
            key(Canvas.FIRE);
            assertEquals(cash[i], setup.gameData.weekNumber);
            assertArrayEquals(levels[i], new int[]{setup.gameData.clubLevel, setup.gameData.youthLevel, setup.gameData.scoutLevel});
            for (int g = 0; g < 7; g++) {
                // A listed goal digit sets its flag to -33 and any other digit to -11. For
                // example, scenario 1 with goals "124" gives -33 at flags 1, 2 and 4.
                assertEquals(goals[i].indexOf('0' + g) != -1 ? -33 : -11, setup.gameData.flagBytes[g]);
            }
            assertEquals(i == 0 || i == 2 || i == 3, setup.boxRenderer.highlightFirst);
            // A scenario with a fixed club skips the league list and goes straight to the purchase
            // screen (state 5). Right soft from there goes back to the profile.
            assertEquals(club[i] == -1 ? 3 : 5, setup.screenState);
            if (club[i] != -1) {
                assertEquals(club[i], setup.gameData.profileHeader[8]);
                soft(Program1Test.RIGHT_SOFT);
                assertEquals(1, setup.screenState);
            }
        }
    }

    @Test
    public void priceIsTwiceTheSquadWorthByDivisionWithBalancePlaceAndStars() throws Exception {
        // A one-player team valued with calculateValue(2, 3, 0). The expected figure is 2 *
        // (426222 + 1000 + 2100000 + 2000), which is 5058444.
        Team team = new Team("Test,4,0,Crest,0,1,0,02000000,02000000,Ground", 0, (byte) 0);
        team.addPlayer(0, "1\t2\t3\t5");
        team.reputation = 1000;
        // A player of skill 5 at 20 stars: (5 * 700000 + 840 * 20 * 20) / 3.
        assertEquals(2 * (1278666 / 3 + 1000 + 21 * 100000 + 20 * 100), team.calculateValue(2, 3, 0));
    }

    @Test
    public void aClubDearerThanTheCashOrBannedByTheScenarioCannotBeBought() throws Exception {
        toLeagueList();
        // RIGHT wraps the cursor to division 0, whose first club costs more than the cash.
        key(Canvas.RIGHT);
        toPurchase();
        // Without the complete button, select stays on the purchase screen (state 5) and writes no
        // profile.
        assertFalse(setup.showCompleteBtn);
        key(Canvas.FIRE);
        assertEquals(5, setup.screenState);
        assertFalse(saved("PROFILE"));

        // Scenario 0 with a free club choice. The first club shows the complete button, but the
        // scenario bars it (purchaseBlocked), so select saves nothing.
        openSetup();
        key(Canvas.DOWN);
        key(Canvas.FIRE);
        key(Canvas.FIRE);
        key(Canvas.UP);
        key(Canvas.FIRE);
        toPurchase();
        assertTrue(setup.showCompleteBtn);
        assertTrue(setup.purchaseBlocked);
        key(Canvas.FIRE);
        assertFalse(saved("PROFILE"));
        // Back to the list and five rows down, which reaches a club the scenario allows.
        soft(Program1Test.RIGHT_SOFT);
        for (int i = 0; i < 5; i++) {
            key(Canvas.DOWN);
        }
        toPurchase();
        assertFalse(setup.purchaseBlocked);
    }

    @Test
    public void aNameTooWideForItsRowIsShownCutToSevenLetters() throws Exception {
        openSetup();
        key(Canvas.FIRE);
        key(Canvas.FIRE);
        // Twelve key presses type a twelve-letter name.
        String keys = "234567892345";
        for (int i = 0; i < keys.length(); i++) {
            program.canvas.keyPressed(keys.charAt(i));
        }
        soft(Program1Test.LEFT_SOFT);
        assertEquals("Adgjmptwadgj", setup.gameData.clubName);
        // The summary row keeps only the first seven letters, followed by "...".
        assertEquals("Adgjmpt...", setup.summaryValues[0]);
    }

    @Test
    public void aSavedSeasonAndProfileLoadBackTheSame() throws Exception {
        GlobalSettings settings = new GlobalSettings();
        LeagueSeason season = new LeagueSeason(false, true, settings);
        Team team = season.leagues[1].teams[3];
        // Byte values at both ends of the range and a negative reputation. reorderTeams runs
        // before save, so the saved order is the one compared.
        team.matchRecord[0] = 9;
        team.reputation = -5000;
        team.players[29] = new byte[]{-128, -1, 0, 100, 1, 2, 3};
        season.reorderTeams();
        season.save();
        // Constructed with its second flag false, then filled only by load().
        LeagueSeason loaded = new LeagueSeason(false, false, settings);
        loaded.load();
        for (int x = 0; x < 3; x++) {
            for (int y = 0; y < 20; y++) {
                Team a = season.leagues[x].teams[y];
                Team b = loaded.leagues[x].teams[y];
                assertEquals(a.name, b.name);
                assertArrayEquals(a.attributes, b.attributes);
                assertArrayEquals(a.standLevels, b.standLevels);
                assertArrayEquals(a.matchRecord, b.matchRecord);
                for (int p = 0; p < 30; p++) {
                    assertArrayEquals(a.players[p], b.players[p]);
                }
                // These five fields are compared by their sum, so a mismatch shows only as a
                // changed total.
                assertEquals(a.reputation + a.primaryColour + a.secondaryColour + a.maxScore + a.starRating,
                        b.reputation + b.primaryColour + b.secondaryColour + b.maxScore + b.starRating);
                // The saved team's getters are checked against the loaded team's fields.
                assertEquals(a.getCrest() + a.getCountry(), b.crest + b.country);
            }
        }

        ClubProfile profile = new ClubProfile(season);
        // Each saved part of the profile is given a value away from its default.
        profile.profileHeader = new byte[]{1, 2, 3, 4, 40, 9, 5, 1, 21, 5};
        profile.clubName = "Sam Smith";
        profile.weekNumber = 123456789;
        profile.contacts[19][15] = -3;
        profile.flagBytes[6] = -33;
        profile.storyChapter = 4;
        profile.ratingHistory = new int[]{7, -8, 9};
        profile.save();
        // The profile is loaded against the reloaded season, not the one it was saved with.
        ClubProfile back = new ClubProfile(loaded);
        back.load();
        assertArrayEquals(profile.profileHeader, back.profileHeader);
        assertEquals("Sam Smith", back.clubName);
        assertEquals(123456789, back.weekNumber);
        assertEquals(-3, back.contacts[19][15]);
        assertArrayEquals(profile.flagBytes, back.flagBytes);
        assertEquals(4, back.storyChapter);
        assertArrayEquals(profile.ratingHistory, back.ratingHistory);
        assertEquals("Win the cup with a Second Division side", back.storyLines[6]);
    }

    @Test
    public void aSavedCupCalendarAndContinueSlotLoadBackTheSame() throws Exception {
        // Team 40 is set as the bye before the cup is built.
        Cup.byeTeamId = 40;
        Cup cup = new Cup();
        // A score is entered and a round played. The first eight rows of the current round must
        // survive save and load.
        cup.getRound()[0][Cup.SCORE_HOME_INDEX] = 3;
        cup.nextRound();
        cup.save();
        Cup back = new Cup();
        back.load();
        for (int i = 0; i < 8; i++) {
            assertArrayEquals(cup.getRound()[i], back.getRound()[i]);
        }
        // Four more rounds finish the cup, and the winner's name is saved with it.
        for (int i = 0; i < 4; i++) {
            cup.nextRound();
        }
        cup.winnerName = "Ashford City";
        cup.save();
        back = new Cup();
        back.load();
        assertTrue(back.isFinished());
        assertEquals("Ashford City", back.winnerName);

        CalendarTracker calendar = new CalendarTracker();
        // 400 days are advanced, then 16 is marked at index 3; markDay takes the mark before the
        // index. describe() compares the whole calendar.
        for (int i = 0; i < 400; i++) {
            calendar.advanceDay();
        }
        calendar.markDay(16, 3);
        calendar.lastMark = 77;
        calendar.saveCalendar();
        CalendarTracker days = new CalendarTracker();
        assertTrue(days.loadCalendar());
        assertEquals(calendar.describe(), days.describe());
        assertEquals(16, days.markAt(3));
        assertEquals(77, days.lastMark);

        GameContinueState slot = new GameContinueState();
        slot.playerName = "Sam";
        slot.teamName = "Ashford City";
        slot.notes = "Premier Division";
        slot.round = 1234567;
        slot.goalsA = 3;
        slot.saveState();
        GameContinueState read = new GameContinueState();
        // The continue slot's fields are compared as one joined string.
        read.loadState();
        assertEquals("Sam Ashford City Premier Division 1234567 3",
                read.playerName + " " + read.teamName + " " + read.notes + " " + read.round + " " + read.goalsA);
    }

    @Test
    public void eachDivisionPlaysEveryPairingOnceAtHomeAndOnceAwayOneMatchARound() throws Exception {
        // Division 1 holds clubs 20 to 39. met counts each ordered home-away pair in a 60 by 60
        // table indexed home * 60 + away.
        CompetitionGroup league = new CompetitionConfig(new LeagueSeason(false, true, new GlobalSettings())).setup.comps[1];
        int[] met = new int[60 * 60];
        for (int r = 0; r < 38; r++) {
            int[] played = new int[60];
            for (int m = 0; m < 10; m++) {
                byte[] match = league.fixtures[r][m];
                played[match[0]]++;
                played[match[1]]++;
                met[match[0] * 60 + match[1]]++;
            }
            // In each of the 38 rounds every club of the division plays exactly once.
            // fixtureData[r] must be 5 + 7 * r, for example 12 in round 1.
            for (int t = 20; t < 40; t++) {
                assertEquals(1, played[t]);
            }
            assertEquals(5 + 7 * r, league.fixtureData[r]);
        }
        // Across the season each ordered pair meets exactly once and no club meets itself: 20 * 19
        // = 380 matches, the 38 rounds of 10.
        for (int home = 20; home < 40; home++) {
            for (int away = 20; away < 40; away++) {
                assertEquals(home == away ? 0 : 1, met[home * 60 + away]);
            }
        }
    }
}

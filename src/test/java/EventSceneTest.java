/*
 * Plays the board buildings of a bought club through key presses and frames, checking the cash,
 * contacts, bets and stands that they change. Each test starts from an empty store, with a club
 * bought and its tips closed by the GameScreenTest harness. The helpers enter a building by its
 * board tile, place the player on a map cell by moving the camera, hold a key for a count of
 * frames, and talk to a person. The last tests set states directly to check the rules the
 * buildings use: contact acceptance, agent players, odds, nightclub boasts, stand costs and
 * opening days.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

/**
 * The buildings of the game screen's board: the event maps (walk and talk), the bookies, the
 * nightclub, the racetrack and the stadium builder, entered from a bought club's board; then the
 * rules they rest on.
 */
public class EventSceneTest {

    /**
     * The board harness and its program harness share one canvas.
     */
    GameScreenTest screen = new GameScreenTest();
    Program1Test program = screen.program;
    GameScreen game;
    ClubProfile owner;

    @Before
    public void boughtClubOnTheBoard() throws Exception {
        screen.emptyStoreAndNoTipShown();
        game = screen.buyClub();
        screen.closeTips();
        // owner is the career's club profile, which keeps the cash (weekNumber) and the contacts.
        owner = game.career.clubProfile;
    }

    void frames(int n) {
        for (int i = 0; i < n; i++) {
            program.canvas.nextFrame();
        }
    }

    // Select on a board tile; the scene's first tip is read through.
    EventScreen enter(int tile) {
        game.moveToBuilding(tile, false);
        program.press(Canvas.FIRE);
        frames(1);
        // After select and one frame the scene exists. Its opening dialog is pressed through until
        // it is gone, so callers get a map ready to walk.
        while (game.scene.dialog != null) {
            program.press(Canvas.FIRE);
        }
        return game.scene;
    }

    // The player put on a cell of the map, as walking there would; a frame finds what it touches.
    void standAt(EventScreen map, int row, int column) {
        // The camera is moved so the centre of the cell's column, and 6 pixels into its row, sit
        // at the screen centre. With tileSize 16, column 7 gives 120 minus centerX.
        map.cameraX = map.tileSize * column + map.tileSize / 2 - map.centerX;
        map.cameraY = map.tileSize * row + 6 - map.centerY;
        frames(1);
    }

    void hold(int gameAction, int frames) {
        int key = program.canvas.getKeyCode(gameAction);
        // The key stays down for the given number of frames, so the movement it causes can be
        // measured per frame held.
        program.canvas.keyPressed(key);
        frames(frames);
        program.canvas.keyReleased(key);
    }

    // Select on person k of the map, then through the talk.
    void talkTo(EventScreen map, int k) {
        standAt(map, map.peopleState[k][1], map.peopleState[k][3]);
        // Standing on person k sets contactEvent to k + 1. Select starts the talk, and state 2
        // lasts until the talk ends.
        assertEquals(k + 1, map.contactEvent);
        program.press(Canvas.FIRE);
        while (map.state == 2) {
            program.press(Canvas.FIRE);
        }
    }

    void closeTip(EventScreen map, int state) {
        // The open tip must have the expected dialog state before it is pressed away.
        assertEquals(state, map.dialog.state);
        while (map.dialog != null) {
            program.press(Canvas.FIRE);
        }
    }

    // The bookies' desk, open on the betting slip.
    BettingScreen toBettingSlip() {
        BettingScreen bookies = (BettingScreen) enter(6);
        // Tile 6 is the bookies. Cell (6, 7) touches the desk ('A'), and 110 frames let the desk
        // reach its betting phase.
        standAt(bookies, 6, 7);
        assertEquals('A', bookies.contactEvent);
        program.press(Canvas.FIRE);
        frames(110);
        assertEquals(bookies.phaseBetting, bookies.phase);
        return bookies;
    }

    // The stadium builder from the board's Stadium and its tip.
    StadiumBuilder toStadiumBuilder() {
        // Tile 5 reaches the stadium after two selects. A third select closes its tip, and one
        // frame brings up the builder.
        game.moveToBuilding(5, false);
        program.press(Canvas.FIRE);
        program.press(Canvas.FIRE);
        assertEquals(GameScreen.STADIUM, game.screenState);
        program.press(Canvas.FIRE);
        frames(1);
        return game.builder;
    }

    // From the builder's first page: the stand that the key picks is built up.
    void build(int gameAction) {
        program.press(Canvas.FIRE);
        program.press(gameAction);
        program.press(Canvas.FIRE);
    }

    @Test
    public void theCasinosPlainMapIsWalkedItsPeopleTalkAndItsExitAsksToLeave() {
        EventScreen casino = enter(8);
        assertEquals(EventScreen.class, casino.getClass());
        // Tile 8 opens a plain map at level 3. Holding DOWN for 24 frames moves the camera 24
        // pixels, one per frame.
        assertEquals(3, casino.level);
        int y = casino.cameraY;
        hold(Canvas.DOWN, 24);
        assertEquals(y + 24, casino.cameraY);

        talkTo(casino, 0);
        // Talking to person 0 moves the conversation to index 4 but adds no contact.
        assertEquals(4, casino.convoIndex);
        assertEquals(0, owner.getNumberOfContacts());

        // From cell (1, 4), walking UP reaches the exit, which asks first (state 1). Select then
        // leaves to the board and clears the scene.
        standAt(casino, 1, 4);
        hold(Canvas.UP, 25);
        assertEquals(1, casino.state);
        program.press(Canvas.FIRE);
        assertEquals(GameScreen.BOARD, game.screenState);
        assertNull(game.scene);
    }

    @Test
    public void theBookiesBetOnThisRoundAndPayItsOddsWhenTheRoundIsPlayed() {
        BettingScreen bookies = toBettingSlip();
        byte[][] round = game.group().fixtures[game.career.season.round];
        // Each of the four odds lines must be a pair that plays in this round's fixtures.
        for (int i = 0; i < 4; i++) {
            boolean listed = false;
            for (int j = 0; j < round.length; j++) {
                listed |= round[j][0] == bookies.oddsPairs[i][0] && round[j][1] == bookies.oddsPairs[i][1];
            }
            assertTrue(listed);
        }
        assertTrue(bookies.oddsPairs[0][0] == 40 || bookies.oddsPairs[0][1] == 40);
        program.press(Canvas.DOWN);
        program.press(Canvas.RIGHT);
        program.press(Canvas.DOWN);
        program.press(Canvas.RIGHT);
        int cash = owner.weekNumber;
        int[] pair = bookies.oddsPairs[0];
        program.press(Canvas.FIRE);
        assertEquals(cash - 20000, owner.weekNumber);
        assertArrayEquals(new int[]{pair[0], pair[1], 1, pair[2], pair[3], 20000}, (int[]) game.bets.elementAt(0));
        frames(110);
        assertEquals(0, bookies.talkState);
        // Once the desk is closed, right soft, DOWN and select leave to the board.
        program.canvas.keyPressed(Program1Test.RIGHT_SOFT);
        program.press(Canvas.DOWN);
        program.press(Canvas.FIRE);
        assertEquals(GameScreen.BOARD, game.screenState);

        // Five days on, the round is played. An away win returns the stake plus the stake times
        // the odds: 20000 at 7/3 gives 20000 + 46666.
        screen.days(5);
        screen.toFullTime();
        byte[][] results = game.career.season.matches;
        for (int i = 0; i < results.length; i++) {
            if (results[i][0] == pair[0] && results[i][2] == pair[1]) {
                boolean awayWin = results[i][1] < results[i][3];
                assertEquals(cash - 20000 + (awayWin ? 20000 + 20000 * pair[2] / pair[3] : 0), owner.weekNumber);
            }
        }
    }

    @Test
    public void theNightclubsVipRoomCostsAHundredThousandAndABoastThatWorksAddsAStarSixContact() {
        NightclubEvent club = (NightclubEvent) enter(7);
        // Cash is set exactly 100000 above 100000000, so the entry fee leaves a round figure.
        owner.weekNumber = 100100000;
        // From cell (12, 10), four selects reach stage 3, the VIP offer. The next select pays
        // 100000.
        standAt(club, 12, 10);
        for (int i = 0; i < 4; i++) {
            program.press(Canvas.FIRE);
            frames(1);
        }
        assertEquals(3, club.stage);
        program.press(Canvas.FIRE);
        assertEquals(100000000, owner.weekNumber);
        // 420 frames run the entry to stage 5 with input unlocked. All five people then have 6 in
        // byte 4 and peopleState 2.
        frames(420);
        assertEquals(5, club.stage);
        assertEquals(0, club.inputLocked);
        for (int i = 0; i < 5; i++) {
            assertEquals(6, club.choiceGrid[i][4]);
            assertEquals(2, club.peopleState[i][0]);
        }

        // Talking to person 2 opens the boast choice (stage 7). choices is forced so that DOWN and
        // select pick a boast that works (stage 8).
        standAt(club, club.peopleState[2][1], club.peopleState[2][3]);
        program.press(Canvas.FIRE);
        program.press(Canvas.FIRE);
        assertEquals(7, club.stage);
        club.choices = new int[]{3, 1, 4};
        program.press(Canvas.DOWN);
        program.press(Canvas.FIRE);
        assertEquals(8, club.stage);
        // Once pressed through to stage 13, the person's own grid row becomes contact 0.
        while (club.stage != 13) {
            program.press(Canvas.FIRE);
        }
        assertEquals(1, owner.getNumberOfContacts());
        assertTrue(owner.contacts[0] == club.choiceGrid[2]);
        assertEquals(6, owner.contacts[0][4]);
        program.press(Canvas.FIRE);
        frames(60);
        assertEquals(0, club.talkState);
    }

    @Test
    public void theRacetrackPaysItsOddsOnTheStakeWhenThePickedHorseWinsAndRunsEightRacesAVisit() throws Exception {
        HorseRaceScene track = (HorseRaceScene) enter(9);
        int cash = owner.weekNumber;
        // The stake unit follows the cash: 1000 under 1500000, 5000 under 5000000, otherwise
        // 10000. Three units are staked.
        int unit = cash < 1500000 ? 1000 : cash < 5000000 ? 5000 : 10000;
        int stake = 3 * unit;
        standAt(track, 6, 7);
        int won;
        do {
            // visitCount is reset on each try so that the per-visit race limit does not end the
            // loop.
            track.visitCount = 0;
            cash = owner.weekNumber;
            program.press(Canvas.FIRE);
            frames(1);
            program.press(Canvas.DOWN);
            program.press(Canvas.FIRE);
            program.press(Canvas.RIGHT);
            program.press(Canvas.RIGHT);
            program.press(Canvas.FIRE);
            // Frames run until the race has ended (state2 2). The result is then closed and the
            // desk returns to talkState 0.
            while (track.state2 != 2) {
                frames(1);
            }
            frames(40);
            program.press(Canvas.FIRE);
            frames(110);
            assertEquals(0, track.talkState);
            won = owner.weekNumber - cash;
        } while (won == -stake);
        // Horse 1 won: the stake was never taken, so cash gains only the odds on it.
        byte[][] odds = (byte[][]) field(track, "odds");
        byte entry = ((byte[]) field(track, "horseOrder"))[1];
        assertEquals(stake * odds[entry][0] / odds[entry][1], won);

        // With visitCount at 9, select gets no race; the desk closes and the dialog with state 92
        // opens.
        track.visitCount = 9;
        program.press(Canvas.FIRE);
        assertEquals(0, track.talkState);
        closeTip(track, 92);
    }

    static Object field(HorseRaceScene track, String name) throws Exception {
        // setAccessible lifts the language access check so the test can read a private field of
        // the scene.
        Field field = HorseRaceScene.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(track);
    }

    @Test
    public void theStadiumBuilderBuildsAStandFromClubFundsThatOpensOnItsMarkedDay() {
        StadiumBuilder builder = toStadiumBuilder();
        Team club = game.career.userTeam;
        // Funds are set high so the build cost shows as a plain difference.
        club.reputation = 1000000;
        int capacity = club.getStadiumCapacity();
        int level = club.standLevels[0];
        // Building stand 0 from level L costs 200000 * (L + 1)^2, stores L + 1 - 50 while the
        // stand is built, and removes 5000 * (L + 1) seats. For example, L 1 costs 800000.
        build(Canvas.LEFT);
        assertEquals(1000000 - 200000 * (level + 1) * (level + 1), club.reputation);
        assertEquals(level + 1 - 50, club.standLevels[0]);
        assertEquals(capacity - 5000 * (level + 1), club.getStadiumCapacity());
        // The opening day is the first calendar mark from day 30 onward that equals STAND_DAY.
        int day = 30;
        while (game.career.calendar.markAt(day) != GameScreen.STAND_DAY) {
            day++;
        }
        program.canvas.keyPressed(Program1Test.RIGHT_SOFT);
        assertEquals(GameScreen.BOARD, game.screenState);

        // The day before, the stand is still being built. On the day it reaches L + 1, and the
        // capacity ends 5000 above where it started.
        screen.dayOf(day - 1);
        assertEquals(level + 1 - 50, club.standLevels[0]);
        screen.dayOf(day);
        assertEquals(level + 1, club.standLevels[0]);
        assertEquals(capacity + 5000, club.getStadiumCapacity());
    }

    // The rules the buildings rest on.

    @Test
    public void anAgentBecomesAContactWhenTwiceItsStarsIsWithinOneOfTheClubsRatingWhileTheListHasRoom() {
        EventScreen casino = enter(8);
        // With a club rating of 60, the agents have 2, 4, 3 and 3 stars. lines holds the chat line
        // each talk must end on.
        game.career.userTeam.starRating = 60;
        int[] stars = {2, 4, 3, 3};
        int[] lines = {4, 6, 5, 14};
        for (int k = 0; k < 4; k++) {
            // Before the fourth talk, rows 1 onward are marked as taken, so the contact list is
            // full.
            if (k == 3) {
                for (int i = 1; i < owner.contacts.length; i++) {
                    owner.contacts[i][0] = 1;
                }
            }
            casino.peopleState[k][0] = 2;
            casino.people[k][4] = (byte) stars[k];
            talkTo(casino, k);
            assertEquals(lines[k], casino.chatOptions[5][0]);
            // Only the third agent (index 2) becomes contact 0.
            assertEquals(k < 2 ? 0 : 1, owner.contacts[0] == casino.people[2] ? 1 : 0);
            if (k == 2) {
                closeTip(casino, 82);
            }
        }
        // The new contact got players in bytes 9, 11 and 13. The full list of 20 rows did not take
        // agent 3.
        assertTrue(owner.contacts[0][9] != -1 && owner.contacts[0][11] != -1 && owner.contacts[0][13] != -1);
        assertEquals(20, owner.getNumberOfContacts());
        assertTrue(owner.contacts[1] != casino.people[3]);
    }

    // Every player is of skill 10, which a three-star agent's test (skill 4 to 8) never passes.
    @Test(timeout = 20000)
    public void anAgentWhomNoPlayerMatchesIsStillGivenThreePlayers() {
        LeagueSeason season = game.career.season;
        for (int l = 0; l < season.leagues.length; l++) {
            for (int t = 0; t < season.leagues[l].teams.length; t++) {
                byte[][] players = season.leagues[l].teams[t].players;
                for (int i = 0; i < players.length; i++) {
                    // Byte 3 of every player in the season is set to 100.
                    players[i][3] = 100;
                }
            }
        }
        // A 16-byte agent with 3 stars and -1 everywhere else, added as a contact and given
        // players. The timeout fails the test if the search never finishes.
        byte[] agent = new byte[16];
        Arrays.fill(agent, (byte) -1);
        agent[0] = 1;
        agent[4] = 3;
        int row = owner.addContact(agent);
        owner.assignPlayersToAgent(0, row);
        assertTrue(agent[9] != -1 && agent[11] != -1 && agent[13] != -1);
    }

    @Test
    public void theOddsFollowTheGapInStrengthForAHomeWinAnAwayWinAndADraw() {
        BettingScreen bookies = toBettingSlip();
        Team[] sides = bookies.oddsOptions[0];
        for (int t = 0; t < 2; t++) {
            sides[t].starRating = 50;
            for (int i = 0; i < sides[t].players.length; i++) {
                sides[t].players[i][3] = 50;
            }
        }
        program.press(Canvas.DOWN);
        int[][] odds = new int[6][];
        for (int i = 0; i < 6; i++) {
            if (i == 3) {
                sides[1].starRating = 80;
            }
            program.press(Canvas.RIGHT);
            odds[i] = new int[]{bookies.oddsPairs[0][2], bookies.oddsPairs[0][3]};
        }
        // Away win, draw, home win: level sides, then the away side 6 stronger.
        assertArrayEquals(new int[][]{{14, 4}, {2, 1}, {14, 4}, {3, 1}, {7, 3}, {4, 1}}, odds);
    }

    @Test
    public void theNightclubTurnsAwayAFullListOrShortCashAndABoastWorksByItsRule() {
        NightclubEvent club = (NightclubEvent) enter(7);
        standAt(club, 12, 10);
        // With 99999 in cash the door turns the owner away (stage 14).
        owner.weekNumber = 99999;
        program.press(Canvas.FIRE);
        frames(1);
        assertEquals(14, club.stage);
        program.press(Canvas.FIRE);
        assertEquals(0, club.talkState);
        // With a full contact list and enough cash, the door turns the owner away at stage 15.
        for (int i = 0; i < owner.contacts.length; i++) {
            owner.contacts[i][0] = 1;
        }
        owner.weekNumber = 200000;
        frames(1);
        program.press(Canvas.FIRE);
        frames(1);
        assertEquals(15, club.stage);

        // The boast choice is forced open on person 1.
        club.stage = 7;
        club.talkState = 1;
        club.contactEvent = 1;
        Team team = game.career.userTeam;
        Team[] top = game.career.season.leagues[0].teams;
        // Boast 1 wants $100,000,000; boast 2 the top division's first eleven places; boast 0
        // the top division (and a coin).
        int[][] cases = {{1, 100000000, 40, 8}, {1, 99999999, 40, 9}, {2, 0, top[10].attributes[10], 8},
                {2, 0, top[11].attributes[10], 9}, {0, 0, 40, 9}};
        // Stage 8 means the boast worked and stage 9 that it failed. For example, 99999999 in cash
        // fails boast 1 by one.
        for (int i = 0; i < cases.length; i++) {
            club.choices = new int[]{cases[i][0], 3, 4};
            owner.weekNumber = cases[i][1];
            team.attributes[10] = (byte) cases[i][2];
            program.press(Canvas.FIRE);
            assertEquals(cases[i][3], club.stage);
            club.stage = 7;
        }
        // The club's attribute 10 is put back to 40 after the cases.
        team.attributes[10] = 40;
    }

    @Test
    public void aStandCostsTwoHundredThousandTimesItsNextLevelSquaredAndEachBuildStartsTwentyDaysLater() {
        StadiumBuilder builder = toStadiumBuilder();
        Team club = game.career.userTeam;
        // Stand 0 goes from 1 to 2 for 200000 * 4 = 800000, taking funds from 0 to -800000. The UP
        // build leaves both the funds and stand 1 unchanged at level 2.
        club.standLevels = new byte[]{1, 2, 0, 0};
        club.reputation = 0;
        build(Canvas.LEFT);
        assertEquals(-800000, club.reputation);
        build(Canvas.UP);
        assertEquals(-800000, club.reputation);
        assertEquals(2, club.standLevels[1]);
        // Stand 2 goes from 0 to 1 for 200000, so funds reach -1000000 and the stand is stored as
        // 1 - 50 = -49 until it opens.
        build(Canvas.RIGHT);
        assertEquals(-1000000, club.reputation);
        assertEquals(-49, club.standLevels[2]);
        // The two stand openings are found as the next two STAND_DAY marks from day 30, and they
        // must be at least 20 days apart.
        int first = 30;
        while (game.career.calendar.markAt(first) != GameScreen.STAND_DAY) {
            first++;
        }
        int second = first + 1;
        while (game.career.calendar.markAt(second) != GameScreen.STAND_DAY) {
            second++;
        }
        assertTrue(second >= first + 20);
    }
}

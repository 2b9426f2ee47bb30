/*
 * Tests the career season, Continue, the challenges, the statistics pages and career deletion
 * against the shared static state of MatchCanvas and CareerData. Before each test the save is
 * deleted and random is seeded with 7, so simulated scores repeat from run to run; the game is
 * also put back at state 1, phase 0 and screen 0 with an empty screen stack. Most tests press keys
 * through Started's helpers and read screens and phases. Others call CareerData directly: they
 * record results with recordResult, then hold key 5 through one updateState at phase 7 to rank a
 * round. After each test the menu state, demo mode and the six mastered flags are restored for the
 * next one.
 */
package com.torvato.novusapp;

import static com.torvato.novusapp.Started.frames;
import static com.torvato.novusapp.Started.press;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Random;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The career season (screen 52), Continue after a restart, the challenges (7, 56), the statistics
 * (57) and deleting the career, driven through MatchCanvas's frames and key flags.
 */
public class SeasonTest {

    private CareerData career;

    @Before
    public void mainMenuWithoutASave() throws Exception {
        Started.canvas();
        career = MatchCanvas.career;
        try {
            RecordStore.deleteRecordStore("RBS2009RMS_GameSave");
        } catch (Exception noStoreYet) {
        }
        // A fixed seed makes the simulated matches and the predicted scores the same on every run.
        MatchCanvas.random = new Random(7);
        MatchCanvas.paused = false;
        MatchCanvas.text.setLanguage(0);
        MatchCanvas.state = 1;
        CareerData.phase = 0;
        MatchCanvas.match.setBannersShown(true);
        MatchCanvas.options.clearStack();
        MatchCanvas.options.switchScreen(0);
        // Ten frames run the switch to screen 0 before any key is pressed.
        frames(10);
    }

    @After
    public void backToTheMenus() throws Exception {
        MatchCanvas.state = 1;
        MatchCanvas.options.clearStack();
        MatchCanvas.options.screen = 0;
        CareerData.demoMode = false;
        for (int i = 0; i < 6; i++) {
            career.mastered[i] = false;
        }
    }

    /** Main menu item 19, then the career menu's item at the given row. */
    private void careerMenu(int row) throws Exception {
        // Cursor 1 on the main menu opens the career menu, screen 5; each key 8 press moves one
        // row down before the final confirm.
        MatchCanvas.options.cursor = 1;
        press("key5Held");
        assertEquals(5, MatchCanvas.options.screen);
        for (int i = 0; i < row; i++) {
            press("key8Held");
        }
        press("key5Held");
    }

    private void toTheMatch() {
        // Single frames run until the match state 2 begins, capped at 3000 so a match that never
        // starts ends the loop and the caller's state check fails.
        for (int i = 0; i < 3000 && MatchCanvas.state != 2; i++) {
            frames(1);
        }
        frames(2);
    }

    /** A season of the given team played up to the start of a round, its table re-ranked. */
    private void seasonUpTo(int team, int round) throws Exception {
        // Each round gets three results of 10 + r + m against 12 - m, so round 0 match 0 is 10 v
        // 12 and round 1 match 2 is 13 v 10; phase 7 with key 5 held makes one updateState rank
        // that round, which leaves phase 8, as the Continue test checks.
        career.resetMatch();
        CareerData.selectedPair = team;
        career.selectPairings();
        for (int r = 0; r < round; r++) {
            for (int m = 0; m < 3; m++) {
                career.recordResult(r, m, 10 + r + m, 12 - m);
            }
            CareerData.round = r;
            CareerData.phase = 7;
            MatchCanvas.key5Held = true;
            career.updateState();
        }
    }

    private Object field(String name) throws Exception {
        // setAccessible lets the tests read private CareerData fields such as stage and
        // frameFlags; int values come back boxed as Integer.
        Field f = CareerData.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(career);
    }

    @Test
    public void newCareerPlaysARoundThenTrainsWithTheTableReRanked() throws Exception {
        career.setFavouriteTeam(5);
        careerMenu(0);
        assertEquals(52, MatchCanvas.options.screen);
        assertEquals(1, CareerData.phase);

        // the wheel turns on from the last team to the first, England
        press("key4Held");
        frames(12);
        press("key5Held");
        assertEquals(2, CareerData.phase);
        assertEquals(0, CareerData.selectedPair);
        // Team 0 gets the easy schedule, which agrees with the team order in the round-robin test.
        assertSame(CareerData.pairingsEasy, CareerData.pairings);
        press("key5Held");
        assertEquals(3, CareerData.phase);
        // By this phase a save exists, since loadGame finds one.
        assertTrue(MatchCanvas.loadGame());

        // the studio preview of England v Italy, its prediction, then the bonus pick
        press("key5Held");
        assertEquals(4, CareerData.phase);
        assertEquals(0, CareerData.homeTeam);
        assertEquals(4, CareerData.awayTeam);
        for (int i = 0; i < 6; i++) {
            press("key5Held");
        }
        assertEquals(5, CareerData.phase);
        // The preview fills in a predicted score for each side.
        assertTrue(career.scoreA > 0 && career.scoreB > 0);
        press("key5Held");
        // The bonus adds 50 to team 0's first stat as getStat reports it, while the stored stats
        // array keeps its old value.
        assertEquals(career.stats[0][0] + 50, career.getStat(0, 0));

        toTheMatch();
        assertEquals(2, MatchCanvas.state);
        // The player controls the left side and the CPU the right.
        assertFalse(MatchCanvas.match.leftCpu);
        assertTrue(MatchCanvas.match.rightCpu);
        MatchCanvas.match.scores[0] = 14;
        MatchCanvas.match.scores[1] = 7;
        MatchCanvas.match.endMatch();
        frames(5);
        press("softKeyLeft");
        assertEquals(52, MatchCanvas.options.screen);
        // After the match the career returns to screen 52 at phase 6 with the 14 v 7 stored as
        // round 0, match 0.
        assertEquals(6, CareerData.phase);
        assertArrayEquals(new int[] {14, 7}, CareerData.results[0][0]);

        // the verdict, the round's other two matches simulated, then the table re-ranked
        press("key5Held");
        press("key5Held");
        assertEquals(7, CareerData.phase);
        for (int m = 1; m < 3; m++) {
            // Unplayed results hold -1, as the deletion test shows, so scores of zero or more mean
            // both other matches were simulated.
            assertTrue(CareerData.results[0][m][0] >= 0 && CareerData.results[0][m][1] >= 0);
        }
        press("key5Held");
        assertEquals(8, CareerData.phase);
        assertEquals(1, CareerData.round);
        // Team 0 won, so it scores 2 points and ranks first, while the last-ranked team has 0
        // points.
        assertEquals(2, career.scores[0]);
        assertEquals(0, career.ranking[0]);
        assertEquals(0, career.scores[career.ranking[5]]);
        // The phase is cleared before loading, so reading 8 back shows the save was written when
        // the table was re-ranked.
        CareerData.phase = 0;
        assertTrue(MatchCanvas.loadGame());
        assertEquals(8, CareerData.phase);
    }

    @Test
    public void continueResumesASavedSeasonAfterARestart() throws Exception {
        seasonUpTo(3, 2);
        assertEquals(8, CareerData.phase);
        // Every inner result array is cloned too, so the copies stay apart from whatever
        // resetMatch does to the originals before the reload is compared against them.
        int[][][] results = new int[5][3][];
        for (int r = 0; r < 5; r++) {
            for (int m = 0; m < 3; m++) {
                results[r][m] = (int[]) CareerData.results[r][m].clone();
            }
        }
        int[] scores = (int[]) career.scores.clone();
        int[] wins = (int[]) career.wins.clone();
        int[] ranking = (int[]) career.ranking.clone();

        // a restart: the season is gone from memory until the save is loaded
        career.resetMatch();
        // Pairings are cleared so that seeing pairingsMedium below shows they were chosen again
        // from the saved team.
        CareerData.pairings = null;
        CareerData.phase = 0;
        assertTrue(MatchCanvas.loadGame());
        careerMenu(0);

        assertEquals(52, MatchCanvas.options.screen);
        assertEquals(8, CareerData.phase);
        assertEquals(2, CareerData.round);
        assertEquals(3, CareerData.selectedPair);
        // Team 3 maps to pairingsMedium, the fourth table in the round-robin test's list.
        assertSame(CareerData.pairingsMedium, CareerData.pairings);
        for (int r = 0; r < 5; r++) {
            for (int m = 0; m < 3; m++) {
                assertArrayEquals(results[r][m], CareerData.results[r][m]);
            }
        }
        assertArrayEquals(scores, career.scores);
        assertArrayEquals(wins, career.wins);
        assertArrayEquals(ranking, career.ranking);
    }

    @Test
    public void lockedChallengesAreRefusedAndAnUnlockedOneStartsItsScenario() throws Exception {
        careerMenu(1);
        assertEquals(7, MatchCanvas.options.screen);
        // The third challenge is refused while mastered[2] is false, so the screen stays at 7;
        // setting that flag lets the same confirm open screen 56.
        press("key8Held");
        press("key8Held");
        press("key5Held");
        assertEquals(7, MatchCanvas.options.screen);

        career.mastered[2] = true;
        press("key5Held");
        assertEquals(56, MatchCanvas.options.screen);
        // Confirming the scenario screen starts a match already at 20 all in minute 40 between
        // teams 4 and 1, with the player on the left.
        press("key5Held");
        toTheMatch();
        assertEquals(2, MatchCanvas.state);
        assertEquals(4, CareerData.homeTeam);
        assertEquals(1, CareerData.awayTeam);
        assertEquals(20, MatchCanvas.match.scores[0]);
        assertEquals(20, MatchCanvas.match.scores[1]);
        assertEquals(40, MatchCanvas.match.minute);
        assertFalse(MatchCanvas.match.leftCpu);
    }

    @Test
    public void statisticsCycleTheirFivePages() throws Exception {
        careerMenu(2);
        assertEquals(57, MatchCanvas.options.screen);
        boolean[][] discs = {career.visited, career.midRowDone, career.topRowDone,
                career.bottomRowDone, null};
        // The page is read from the private stage field, so the loop works from whatever page the
        // screen opens on.
        int page = ((Integer) field("stage")).intValue();
        for (int i = 0; i < 5; i++) {
            press("key5Held");
            // Each confirm moves one page and wraps 4 to 0: starting at 0 the pages go 1, 2, 3, 4,
            // 0, with frameFlags pointing at visited, midRowDone, topRowDone, bottomRowDone, then
            // null.
            page = page == 4 ? 0 : page + 1;
            assertEquals(page, ((Integer) field("stage")).intValue());
            assertSame(page == 0 ? null : discs[page - 1], field("frameFlags"));
        }
        press("softKeyRight");
        assertEquals(5, MatchCanvas.options.screen);
    }

    @Test
    public void deletingTheCareerResetsItForGood() throws Exception {
        seasonUpTo(2, 1);
        // Main menu item 2 opens the options, where the fourth row asks about deleting the career
        // on screen 60.
        MatchCanvas.options.cursor = 2;
        press("key5Held");
        press("key8Held");
        press("key8Held");
        press("key8Held");
        press("key5Held");
        assertEquals(60, MatchCanvas.options.screen);
        press("softKeyLeft");

        assertEquals(-1, CareerData.selectedPair);
        assertEquals(-1, CareerData.results[0][0][0]);
        assertEquals(0, career.scores[career.ranking[0]]);
        // The team is set again before loading, so getting -1 and phase 1 back shows the deletion
        // also reached the save.
        CareerData.selectedPair = 2;
        assertTrue(MatchCanvas.loadGame());
        assertEquals(-1, CareerData.selectedPair);
        assertEquals(1, CareerData.phase);
    }

    @Test
    public void everyScheduleIsARoundRobinChosenByTeam() {
        // The tables are listed in team order, so each one's index is the team that selectPairings
        // must map to it.
        int[][][][] tables = {CareerData.pairingsEasy, CareerData.pairingsHard, CareerData.pairingsTeamA,
                CareerData.pairingsMedium, CareerData.pairingsTeamC, CareerData.pairingsTeamB};
        for (int t = 0; t < 6; t++) {
            boolean[][] met = new boolean[6][6];
            for (int r = 0; r < 5; r++) {
                boolean[] played = new boolean[6];
                for (int m = 0; m < 3; m++) {
                    int a = tables[t][r][m][0];
                    int b = tables[t][r][m][1];
                    // No team plays twice in a round and no pair meets twice; with six teams, five
                    // rounds of three matches make fifteen different pairs, which is every pair,
                    // so each team meets every other exactly once.
                    assertFalse(played[a] || played[b] || met[a][b] || a == b);
                    played[a] = played[b] = true;
                    met[a][b] = met[b][a] = true;
                }
            }
            CareerData.selectedPair = t;
            career.selectPairings();
            assertSame(tables[t], CareerData.pairings);
        }
    }

    @Test
    public void winsScoreTwoDrawsOneAndTiesKeepTheLowerTeamFirst() throws Exception {
        career.resetMatch();
        CareerData.selectedPair = 5;
        career.selectPairings();
        // round 1 of France's schedule: 0 v 2, 5 v 4, 3 v 1
        career.recordResult(0, 0, 10, 10);
        career.recordResult(0, 1, 3, 20);
        career.recordResult(0, 2, 7, 5);
        CareerData.phase = 7;
        MatchCanvas.key5Held = true;
        career.updateState();

        // A draw gives 1 point and a win 2: teams 0 and 2 drew, 4 beat 5 by 20 to 3, and 3 beat 1
        // by 7 to 5, giving 1, 0, 1, 2, 2, 0. Tied teams keep the lower index first, so 3 comes
        // before 4, 0 before 2, and 1 before 5.
        assertArrayEquals(new int[] {1, 0, 1, 2, 2, 0}, career.scores);
        assertArrayEquals(new int[] {0, 0, 0, 1, 1, 0}, career.wins);
        assertArrayEquals(new int[] {1, 0, 1, 0, 0, 0}, career.draws);
        assertArrayEquals(new int[] {0, 1, 0, 0, 0, 1}, career.losses);
        assertArrayEquals(new int[] {3, 4, 0, 2, 1, 5}, career.ranking);
    }

    @Test
    public void theSeasonWinnerEarnsItsRewardsAndAPerfectSeasonMore() throws Exception {
        // Wales win all five, Scotland lose only their last match, then Wales top again; the
        // matches without them are drawn
        for (int pass = 0; pass < 3; pass++) {
            int team = pass == 1 ? 1 : 2;
            career.resetMatch();
            CareerData.selectedPair = team;
            career.selectPairings();
            for (int r = 0; r < 5; r++) {
                for (int m = 0; m < 3; m++) {
                    int[] pair = CareerData.pairings[r][m];
                    // The exclusive or reverses only pass 1's last round: with team 1 on the left
                    // there, leftWins is false and team 1 loses 3 to 20.
                    boolean leftWins = pair[0] == team ^ (pass == 1 && r == 4);
                    if (pair[0] != team && pair[1] != team) {
                        career.recordResult(r, m, 9, 9);
                    } else {
                        career.recordResult(r, m, leftWins ? 20 : 3, leftWins ? 3 : 20);
                    }
                }
            }
            CareerData.round = 4;
            CareerData.phase = 7;
            MatchCanvas.key5Held = true;
            career.updateState();
            // After the last round is ranked the phase is 10 with the chosen team on top; team 1's
            // one loss leaves it on 8 points, against at most 6 for the team that beat it.
            assertEquals(10, CareerData.phase);
            assertEquals(team, career.ranking[0]);
            MatchCanvas.key5Held = true;
            career.updateState();
            // The first two passes go through phase 11 before phase 0; the third goes from phase
            // 10 straight to 0.
            if (pass < 2) {
                assertEquals(11, CareerData.phase);
                MatchCanvas.key5Held = true;
                career.updateState();
            }
            assertEquals(0, CareerData.phase);
        }
        // The flags split by team: index 2 and unlocked 4 and 5 are set alongside team 2's
        // unbeaten seasons, and index 1 plus unlocked[2] alongside team 1's season with one loss,
        // while perfect[1], midRowDone[1] and unlocked[3] stay off.
        assertTrue(career.unlocked[4] && career.unlocked[5] && career.mastered[2] && career.perfect[2]);
        assertTrue(career.visited[2] && career.midRowDone[2]);
        assertTrue(career.unlocked[2] && career.mastered[1] && career.visited[1] && career.topRowDone[1]);
        assertFalse(career.unlocked[3] || career.perfect[1] || career.midRowDone[1]);
    }
}

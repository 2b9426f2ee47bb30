/*
 * Plays the four training drills of TrainingDrills end to end by stepping MatchCanvas frames and
 * setting its static key flags. The drill's private fields (phase, elapsed, limit, swing, target,
 * hits) are read and written by reflection. Most tests call start with a stage number, press key 1
 * to leave the waiting phase 0 for play in phase 1, then steer or let the clock run until phase 2
 * (won) or 3 (lost). finish then steps until the canvas is back in state 1 on screen 52. Results
 * are checked on MatchEngine's static won flags.
 */
package com.torvato.novusapp;

import static com.torvato.novusapp.Started.frames;
import static com.torvato.novusapp.Started.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The four TrainingDrills (season phase 8), played through MatchCanvas's frames and
 * key flags: each waits for any key, then is won or lost by its own rule.
 */
public class DrillTest {

    private TrainingDrills drill;
    private PlayerManager players;

    @Before
    public void menus() throws Exception {
        Started.canvas();
        drill = MatchCanvas.drills;
        players = MatchCanvas.animations;
        // Seeded so the drills' random choices repeat on every run.
        MatchCanvas.random = new Random(11);
        MatchCanvas.paused = false;
        MatchCanvas.text.setLanguage(0);
        MatchCanvas.state = 1;
        MatchCanvas.options.clearStack();
        // Screen 52 is where a finished drill returns; ten frames settle it before each test.
        MatchCanvas.options.switchScreen(52);
        frames(10);
    }

    @After
    public void backToTheMenus() throws Exception {
        // State, screen, demoMode and the held flags are static and survive between tests, so they
        // are reset here.
        MatchCanvas.state = 1;
        MatchCanvas.options.screen = 0;
        CareerData.demoMode = false;
        MatchCanvas.key2Held = false;
        MatchCanvas.key5Held = false;
        MatchCanvas.key8Held = false;
    }

    private Field field(String name) throws Exception {
        Field f = TrainingDrills.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private int get(String name) throws Exception {
        return field(name).getInt(drill);
    }

    /** The drill's clock reaches its limit on the next frame. */
    private void timeUp() throws Exception {
        field("elapsed").setInt(drill, get("limit") - 1);
        field("lastTick").setLong(drill, 0L);
    }

    /** The drill as the season starts it after loading, then any key. */
    private void start(int stage) throws Exception {
        // Phase 9 with a selected round, as the season leaves it before a drill. setMode picks the
        // drill, 0 to 3.
        CareerData.phase = 9;
        MatchCanvas.career.selectRound();
        drill.setMode(stage);
        MatchCanvas.startMatch(0, 0, 80);
        frames(2);
        // Two frames in, the drill waits in phase 0; key 1 starts it.
        assertEquals(0, get("phase"));
        press("key1Held");
        assertEquals(1, get("phase"));
    }

    /** Frames until the drill is won (2) or lost (3), then the 50 frames back to the season. */
    private int finish() throws Exception {
        // The result is read before stepping. Frames are capped at 60 while the canvas stays in
        // match state 2, and if the return takes longer the state assert fails.
        int result = get("phase");
        for (int i = 0; i < 60 && MatchCanvas.state == 2; i++) {
            frames(1);
        }
        assertEquals(1, MatchCanvas.state);
        assertEquals(52, MatchCanvas.options.screen);
        return result;
    }

    @Test
    public void aDrillFromTheSeasonIsWonAndSetsItsBonus() throws Exception {
        // Pairing 4, round 1, season phase 8 and tab 4 set up the season screen. Keys 6 then 5
        // choose the drill and move the season to phase 9.
        CareerData.selectedPair = 4;
        MatchCanvas.career.selectPairings();
        CareerData.round = 1;
        CareerData.phase = 8;
        Field tab = CareerData.class.getDeclaredField("tabIndex");
        tab.setAccessible(true);
        tab.setInt(MatchCanvas.career, 4);
        // from "no training" round to the scrum machine
        press("key6Held");
        press("key5Held");
        assertEquals(9, CareerData.phase);
        // Up to 3000 frames for loading to reach state 2. The drill then runs with demoMode on and
        // stage 0.
        for (int i = 0; i < 3000 && MatchCanvas.state != 2; i++) {
            frames(1);
        }
        assertTrue(CareerData.demoMode);
        assertEquals(0, drill.stage);
        frames(5);
        assertEquals(0, get("phase"));
        press("key1Held");
        // the scrum machine's swing kept on its target by tapping 5
        for (int i = 0; i < 600 && get("phase") == 1; i++) {
            // Key 5 is held only on frames where swing lags target.
            MatchCanvas.key5Held = get("swing") < get("target");
            frames(1);
        }
        MatchCanvas.key5Held = false;
        assertEquals(2, finish());
        assertTrue(MatchEngine.scrumDrillWon);
        // Two frames later the season is at phase 3 and was saved: loadGame succeeds and restores
        // phase 3.
        frames(2);
        assertEquals(3, CareerData.phase);
        assertTrue(MatchCanvas.loadGame());
        assertEquals(3, CareerData.phase);
    }

    @Test
    public void theScrumMachineIsLostWhenTheClockRunsOut() throws Exception {
        start(0);
        // Twenty untouched frames, then the clock is forced to its limit, and the drill is lost.
        frames(20);
        timeUp();
        frames(1);
        assertEquals(3, finish());
        assertFalse(MatchEngine.scrumDrillWon);
    }

    @Test
    public void theRunIsWonPastTheDefendersAndLostOnTheClock() throws Exception {
        start(1);
        timeUp();
        frames(1);
        assertEquals(3, finish());
        assertFalse(MatchEngine.runDrillWon);

        // 2 and 8 step round each defender before it is reached
        start(1);
        for (int i = 0; i < 1000 && get("phase") == 1; i++) {
            int near = 0;
            // Of side 0's players 1 to 13, the highest-numbered within -10 to 70 on x of the
            // runner is the one to avoid. Odd numbers are dodged with key 2, even with key 8, and
            // none leaves both off; for example, a near player 4 gives key 8.
            for (int k = 1; k < 14; k++) {
                int dx = players.getX(0, k) - players.getX(0, 0);
                if (dx > -10 && dx < 70) {
                    near = k;
                }
            }
            MatchCanvas.key2Held = near % 2 == 1;
            MatchCanvas.key8Held = near > 0 && near % 2 == 0;
            frames(1);
        }
        MatchCanvas.key2Held = false;
        MatchCanvas.key8Held = false;
        assertEquals(2, finish());
        assertTrue(MatchEngine.runDrillWon);
    }

    @Test
    public void theRhythmIsLostOutOfStepAndWonInStepToTheEnd() throws Exception {
        start(2);
        // Left untouched for up to 400 frames, the rhythm drill ends lost.
        for (int i = 0; i < 400 && get("phase") == 1; i++) {
            frames(1);
        }
        assertEquals(3, finish());
        assertFalse(MatchEngine.rhythmDrillWon);

        start(2);
        for (int i = 0; i < 400; i++) {
            int swing = get("swing");
            boolean up = field("directionUp").getBoolean(drill);
            // Key 5 is held only while the swing is within 10 of targetB going up on the positive
            // side, or within 10 of target going down on the negative side.
            MatchCanvas.key5Held = up && swing > 0 && Math.abs(get("targetB") - swing) <= 10
                    || !up && swing < 0 && Math.abs(get("target") - swing) <= 10;
            frames(1);
        }
        MatchCanvas.key5Held = false;
        // After 400 frames in step the drill is still playing; it is won only when the clock ends.
        assertEquals(1, get("phase"));
        timeUp();
        frames(1);
        assertEquals(2, finish());
        assertTrue(MatchEngine.rhythmDrillWon);
    }

    @Test
    public void placeKickingIsWonWithThreeGoalsAndLostOnTheClock() throws Exception {
        start(3);
        timeUp();
        frames(1);
        assertEquals(3, finish());
        assertFalse(MatchEngine.kickDrillWon);

        start(3);
        // Up to 12 kicks of 60 frames each, stopping as soon as the drill ends; three hits win.
        for (int kick = 0; kick < 12 && get("phase") == 1; kick++) {
            kickAtThePosts();
            frames(60);
        }
        assertEquals(3, get("hits"));
        assertEquals(2, finish());
        assertTrue(MatchEngine.kickDrillWon);
    }

    @Test
    public void aThirdGoalAfterTheClockLeavesPlaceKickingLost() throws Exception {
        start(3);
        for (int kick = 0; kick < 12 && get("hits") < 2; kick++) {
            kickAtThePosts();
            frames(60);
        }
        // A third kick is started and the clock then runs out first. The drill is already lost in
        // phase 3 when the goal, 40 frames later, raises hits to 3, and the result stays lost.
        kickAtThePosts();
        timeUp();
        frames(1);
        assertEquals(3, get("phase"));
        frames(40);
        assertEquals(3, get("hits"));
        assertEquals(3, finish());
        assertFalse(MatchEngine.kickDrillWon);
    }

    /** A kick aimed at the middle of the posts, with full power. */
    private void kickAtThePosts() {
        frames(20);
        // The heading points from the kicker to the right edge at the pitch's middle y. Masking
        // with 0xfff keeps the angle in 0 to 4095.
        MatchCanvas.match.heading = Scene3D.atan2(MatchCanvas.stadium.getRightEdge() - players.getX(0, 0),
                MatchCanvas.stadium.centerY() - players.getY(0, 0)) & 0xfff;
        // Twenty frames of key 2 raise the power. Key 5 is then left held for the caller's frames
        // to take the kick.
        MatchCanvas.key2Held = true;
        frames(20);
        MatchCanvas.key2Held = false;
        MatchCanvas.key5Held = true;
    }
}

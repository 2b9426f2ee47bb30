/*
 * Plays a quick match between a human home side and a computer side by stepping MatchCanvas frames
 * and setting its static key flags, then checks PlayerManager, Ball and MatchEngine. Player data
 * sits in players.states[team][player][field] as 16.16 fixed point: field 0 is x, 1 is y, 2 a
 * state code, and 7 and 8 the target x and y. carrying places everyone far away and gives one
 * player the ball in open play. Random is seeded or replaced so outcomes repeat. @After restores
 * sfxOn, the menu state, and every held-key and soft-key flag.
 */
package com.torvato.novusapp;

import static com.torvato.novusapp.Started.frames;
import static com.torvato.novusapp.Started.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import javax.microedition.lcdui.Image;

/**
 * A quick match, human home side against the computer, played through MatchCanvas's frames and
 * key flags.
 */
public class MatchTest {

    private PlayerManager players;
    private Ball ball;
    private MatchEngine match;
    private boolean sfxOn;

    @Before
    public void quickMatch() throws Exception {
        Started.canvas();
        players = MatchCanvas.animations;
        ball = MatchCanvas.ball;
        match = MatchCanvas.match;
        MatchCanvas.random = new Random(3);
        MatchCanvas.paused = false;
        // The current sfxOn is kept for @After, then switched off for the test.
        sfxOn = MenuScreen.sfxOn;
        MenuScreen.sfxOn = false;
        MatchCanvas.state = 1;
        MatchCanvas.options.switchScreen(0);
        frames(10);
        // Banners count as shown, side 0 is human and side 1 the computer. setupMatch then
        // startMatch begin the match.
        match.setBannersShown(true);
        match.wasDown = false;
        match.setCpuControlled(0, false);
        match.setCpuControlled(1, true);
        MatchCanvas.career.setupMatch(false, 0, 1, 0, 0);
        MatchCanvas.startMatch(0, 0, 80);
    }

    @After
    public void backToTheMenus() throws Exception {
        MenuScreen.sfxOn = sfxOn;
        MatchCanvas.state = 1;
        MatchCanvas.options.screen = 0;
        Field[] fields = MatchCanvas.class.getDeclaredFields();
        for (int i = 0; i < fields.length; i++) {
            // Clears every boolean whose name ends in Held, plus softKeyLeft and softKeyRight.
            // setBoolean with null works only because these fields are static.
            if (fields[i].getName().endsWith("Held") || fields[i].getName().matches("softKey(Left|Right)")) {
                fields[i].setBoolean(null, false);
            }
        }
    }

    /** Open play with the given player carrying at x, y and every other player far away. */
    private void carrying(int team, int player, int x, int y) {
        for (int t = 0; t < 2; t++) {
            for (int i = 0; i < 15; i++) {
                // Side 0 lines up at x -1400 plus 20 per player, side 1 at 1400, each at y 100
                // plus 40 per player. Player 5 of side 0, for instance, sits at -1300, 300. The
                // addition binds before << 16, so whole sums go to fixed point.
                players.states[t][i][0] = (t == 0 ? -1400 + 20 * i : 1400) << 16;
                players.states[t][i][1] = 100 + 40 * i << 16;
                players.states[t][i][2] = 1;
            }
        }
        players.states[team][player][0] = x << 16;
        players.states[team][player][1] = y << 16;
        // Stage 4 and phase 6 are the engine's numbers for open play; attachTo then hands the ball
        // to the chosen player.
        MatchEngine.stage = 4;
        MatchEngine.phase = 6;
        ball.attachTo(team, player);
    }

    @Test
    public void teamSelectLoadsAndKicksOff() throws Exception {
        MatchCanvas.state = 1;
        MatchCanvas.options.screen = 0;
        MatchCanvas.options.cursor = 0;
        // Key 5 on the first menu item opens team select, screen 51.
        press("key5Held");
        assertEquals(51, MatchCanvas.options.screen);
        // Home is set one below away, mod 6; away 2, say, gives home 1. Key 6 steps home up to 2,
        // and the assert shows the other side no longer shares that team.
        CareerData.homeTeam = (CareerData.awayTeam + 5) % 6;
        int away = CareerData.awayTeam;
        press("key6Held");
        assertEquals(away, CareerData.homeTeam);
        assertNotEquals(CareerData.homeTeam, CareerData.awayTeam);

        // Loading runs up to 2000 frames to state 2 on screen 54, then frames run until the
        // kick-off stage.
        press("key5Held");
        for (int i = 0; i < 2000 && MatchCanvas.state != 2; i++) {
            frames(1);
        }
        assertEquals(54, MatchCanvas.options.screen);
        for (int i = 0; i < 1000 && MatchEngine.stage < 4; i++) {
            frames(1);
        }
        // the computer side kicked off, high and live
        assertEquals(6, MatchEngine.stage);
        assertTrue(ball.isInPlay());
        assertTrue(ball.isInFlight());
        assertEquals(1, ball.getOwner());
    }

    @Test
    public void openPlayStepsSprintsPassesAndKicks() throws Exception {
        // From y 464, five frames of key 2 move the carrier more than 30 up and more than 25 to
        // the right.
        carrying(0, 5, -200, 464);
        int x = ball.getX();
        MatchCanvas.key2Held = true;
        frames(5);
        MatchCanvas.key2Held = false;
        assertTrue(ball.getY() < 464 - 30);
        assertTrue(ball.getX() > x + 25);

        // a full stamina meter and the forward key: a boost
        MatchEngine.meterValue = 3276800;
        x = ball.getX();
        frames(1);
        // step is one frame's plain run. After a frame with key 6, the next frame's step must be
        // larger and meterMax set.
        int step = ball.getX() - x;
        MatchCanvas.key6Held = true;
        frames(1);
        MatchCanvas.key6Held = false;
        x = ball.getX();
        frames(1);
        assertTrue(MatchEngine.meterMax > 0);
        assertTrue(ball.getX() - x > step);

        // key 1 passes short to the nearest team mate behind, who runs onto it
        players.states[0][7][0] = (ball.getX() - 60) << 16;
        players.states[0][7][1] = ball.getFixedY() + (40 << 16);
        press("key1Held");
        for (int i = 0; i < 40 && ball.isInFlight(); i++) {
            frames(1);
        }
        assertEquals(0, ball.getOwner());
        assertEquals(7, players.activeIndex);

        // the backward key kicks it long downfield
        MatchCanvas.key4Held = true;
        frames(1);
        assertTrue(ball.isInFlight());
        x = ball.getX();
        frames(5);
        // Five frames after the kick, the ball is over 100 further on and above height 16.
        assertTrue(ball.getX() > x + 100);
        assertTrue(ball.getHeight() > 16);
    }

    @Test
    public void targetsOffThePitchComeBackOnIt() {
        int horizon = MatchCanvas.stadium.getHorizon();
        // a formation spot 4 above the top line is reflected to 4 below it
        PlayerManager.baseY[1] = horizon << 16;
        players.slotOffsets[1][3][1] = -4;
        players.states[1][3][12] = 0;
        players.updateTarget(1, 3);
        assertEquals(horizon + 4, players.states[1][3][8] >> 16);

        // a target past the right edge is set 32 inside it, its y kept
        players.states[1][3][7] = MatchCanvas.stadium.getRightLimit() + 64 << 16;
        players.states[1][3][8] = 400 << 16;
        players.clampX(1, 3);
        assertEquals(MatchCanvas.stadium.getRightLimit() - 32, players.states[1][3][7] >> 16);
        assertEquals(400, players.states[1][3][8] >> 16);
    }

    @Test
    public void scrumIsFedPushedAndWon() throws Exception {
        // The computer carries at midfield. After a side 1 kick, frames run until phaseStep 1,
        // with the scrum in phase 14.
        carrying(1, 5, 0, 464);
        match.onKick(1, 0, ball.getFixedX(), ball.getFixedY());
        for (int i = 0; i < 200 && match.phaseStep != 1; i++) {
            frames(1);
        }
        assertEquals(14, MatchEngine.phase);
        // the human side feeds with 5, then each 5 pushes
        press("key5Held");
        // Key 5 is held every frame until phaseStep 4, then the ball comes out to side 0. Holding
        // key 1 passes it, and play is in phase 5.
        for (int i = 0; i < 200 && match.phaseStep < 4; i++) {
            MatchCanvas.key5Held = true;
            frames(1);
        }
        for (int i = 0; i < 20 && ball.carrier < 0; i++) {
            frames(1);
        }
        assertEquals(0, ball.getOwner());
        for (int i = 0; i < 20 && !ball.isInFlight(); i++) {
            MatchCanvas.key1Held = true;
            frames(1);
        }
        assertEquals(5, MatchEngine.phase);

        // the timeout the won scrum started ends at 0 when the other side has the ball
        assertTrue(match.timeoutLeft > 0);
        carrying(1, 5, 0, 464);
        frames(1);
        assertEquals(0, match.timeoutLeft);
    }

    @Test
    public void tryScoresFiveThenReplayAndConversion() throws Exception {
        // x 1250 is near the right end, so running on scores the try, 5 points, within 20 frames
        // and reaches phase 16.
        carrying(0, 5, 1250, 464);
        for (int i = 0; i < 20 && MatchEngine.phase != 16; i++) {
            frames(1);
        }
        assertEquals(5, match.scores[0]);
        for (int i = 0; i < 100 && !match.inReplay; i++) {
            frames(1);
        }
        assertTrue(match.inReplay);
        // The left soft key skips the replay; 30 frames later the conversion waits in phase 15.
        press("softKeyLeft");
        frames(30);
        assertFalse(match.inReplay);
        assertEquals(15, MatchEngine.phase);

        // 2 raises the power, 5 kicks it over the bar between the posts
        MatchCanvas.key2Held = true;
        frames(20);
        MatchCanvas.key2Held = false;
        press("key5Held");
        // Stage 9 ends the kick. The try and conversion make 7 to 0.
        for (int i = 0; i < 80 && MatchEngine.stage != 9; i++) {
            frames(1);
        }
        assertEquals(7, match.scores[0]);
        assertEquals(0, match.scores[1]);
    }

    @Test
    public void theReplayPlaysTheRunFromItsFirstFrameAndHoldsTheLast() throws Exception {
        carrying(0, 5, 1250, 464);
        List<Integer> run = new ArrayList<Integer>();
        for (int i = 0; i < 20 && MatchEngine.phase != 16; i++) {
            frames(1);
            run.add(players.states[0][5][0]);
        }
        // The frame on which phase 16 was reached is not part of the replay, so it is dropped from
        // the expected run.
        run.remove(run.size() - 1);
        for (int i = 0; i < 100 && !match.inReplay; i++) {
            frames(1);
        }
        List<Integer> replay = new ArrayList<Integer>();
        // Reads one frame more than the run. With six stored frames, for example, the seventh
        // replay frame repeats the sixth.
        for (int i = 0; i <= run.size(); i++) {
            frames(1);
            replay.add(players.states[0][5][0]);
        }
        // each stored frame once, from the first, then the last one held
        run.add(run.get(run.size() - 1));
        assertEquals(run, replay);
    }

    @Test
    public void fullTimeComesAtTheFirstStoppageAfterEighty() throws Exception {
        carrying(0, 5, -600, 464);
        // Minute 80 with startTime 0: in open play the minute stays at 80 and play goes on in
        // stage 4.
        match.minute = 80;
        match.startTime = 0;
        frames(1);
        assertEquals(80, match.minute);
        assertEquals(4, MatchEngine.stage);

        // A side 1 kick is a stoppage, and the next frame goes to full time, stage 20.
        match.onKick(1, 0, ball.getFixedX(), ball.getFixedY());
        match.startTime = 0;
        frames(1);
        assertEquals(20, MatchEngine.stage);
        int played = MatchCanvas.career.matchesPlayed;
        // The left soft key leaves the match for state 1 and counts one more match played; 20
        // frames later the menu is on screen 0.
        press("softKeyLeft");
        assertEquals(1, MatchCanvas.state);
        assertEquals(played + 1, MatchCanvas.career.matchesPlayed);
        frames(20);
        assertEquals(0, MatchCanvas.options.screen);
    }

    @Test
    public void pauseMenuResumesQuitsAndCheats() throws Exception {
        carrying(0, 5, -600, 464);
        // The right soft key pauses to state 1 on screen 3, and key 5 resumes play in state 2.
        press("softKeyRight");
        assertEquals(1, MatchCanvas.state);
        assertEquals(3, MatchCanvas.options.screen);
        press("key5Held");
        assertEquals(2, MatchCanvas.state);

        // Down twice then 5 reaches screen 62; the left soft key there leaves for the menu on
        // screen 0.
        press("softKeyRight");
        press("key8Held");
        press("key8Held");
        press("key5Held");
        assertEquals(62, MatchCanvas.options.screen);
        press("softKeyLeft");
        assertEquals(0, MatchCanvas.options.screen);

        // This key sequence entered on the menus makes the pause menu's item one up from the start
        // open screen 8. Key 5 there ends the match at 14 to 7 in stage 20.
        String[] code = {"hashHeld", "starHeld", "key1Held", "key3Held", "key7Held", "key9Held", "starHeld", "hashHeld"};
        for (int i = 0; i < code.length; i++) {
            press(code[i]);
        }
        MatchCanvas.state = 2;
        press("softKeyRight");
        press("key2Held");
        press("key5Held");
        assertEquals(8, MatchCanvas.options.screen);
        press("key5Held");
        assertEquals(14, match.scores[0]);
        assertEquals(7, match.scores[1]);
        assertEquals(20, MatchEngine.stage);
    }

    @Test
    public void aConversionUnderTheBarScoresNothing() throws Exception {
        carrying(0, 5, 1250, 464);
        for (int i = 0; i < 100 && !match.inReplay; i++) {
            frames(1);
        }
        press("softKeyLeft");
        frames(30);
        press("key5Held");
        for (int i = 0; i < 80 && MatchEngine.stage != 9; i++) {
            frames(1);
        }
        // kicked at the lowest power it passes the goal line under the bar and lands in goal
        assertEquals(9, MatchEngine.stage);
        // Stage 9 is reached with converting false, and the score stays 5.
        assertFalse(match.converting);
        assertEquals(5, match.scores[0]);
    }

    @Test
    public void aTackleMakesARuckThatTappingWins() throws Exception {
        // nextInt always returns 1, fixing the tackle's random choices.
        MatchCanvas.random = new Random() {
            public int nextInt() {
                return 1;
            }
        };
        carrying(1, 5, 0, 464);
        // Two side 0 players are placed 8 and 30 from the carrier. The tackle gives phase 7 with
        // the carrier in state 6, then a ruck in phase 8.
        players.states[0][3][0] = 8 << 16;
        players.states[0][3][1] = 464 << 16;
        players.states[0][4][0] = 30 << 16;
        players.states[0][4][1] = 480 << 16;
        frames(1);
        assertEquals(7, MatchEngine.phase);
        assertEquals(6, players.states[1][5][2]);
        for (int i = 0; i < 100 && MatchEngine.phase != 8; i++) {
            frames(1);
        }
        // Tapping 5 for up to 45 frames of the ruck wins it for side 0, back in open play, phase
        // 6.
        for (int i = 0; i < 45 && MatchEngine.phase == 8; i++) {
            MatchCanvas.key5Held = true;
            frames(1);
        }
        frames(1);
        assertEquals(0, ball.getOwner());
        assertEquals(6, MatchEngine.phase);
    }

    @Test
    public void aKickRisesFallsWhereSimulatedBouncesAndRolls() {
        carrying(0, 5, -600, 464);
        // The carrier is moved far away so nobody catches the ball. launch gets x speed 10 and
        // upward speed 15 in fixed point.
        players.states[0][5][0] = -1400 << 16;
        ball.setPosition(-600 << 16, 464 << 16);
        ball.launch(10 << 16, 0, 15 << 16);
        // launch works out the landing point in advance; update must bring the ball down exactly
        // there.
        int landX = ball.landX;
        int landY = ball.landY;
        int top = 0;
        int frames = 0;
        do {
            ball.update();
            top = Math.max(top, ball.getHeight());
            frames++;
        } while (ball.getHeight() > 0);
        // 15 up, one less each frame: 31 frames and 120 high, landing where simulated
        assertEquals(31, frames);
        assertEquals(120, top);
        assertEquals(landX, ball.getFixedX());
        assertEquals(landY, ball.getFixedY());
        int top2 = 0;
        do {
            ball.update();
            top2 = Math.max(top2, ball.getHeight());
        } while (ball.getHeight() > 0);
        // The bounce rises above 0 but below a quarter of 120, that is, under 30.
        assertTrue(top2 > 0 && top2 < top / 4);
        // then it rolls to a stop, still loose
        for (int i = 0; i < 100; i++) {
            ball.update();
        }
        int x = ball.getX();
        for (int i = 0; i < 10; i++) {
            ball.update();
        }
        // After 100 frames, x no longer changes over 10 more, yet isInFlight stays true.
        assertEquals(x, ball.getX());
        assertTrue(ball.isInFlight());
    }

    @Test
    public void touchGivesTheOtherSideTheThrowAndAKnockOnTheFeed() throws Exception {
        // the computer kicks to touch: the human side throws in, and 5 throws to its jumper
        carrying(1, 5, 600, 300);
        // Side 1's kickBall(2, 1) from y 300 goes into touch: phase 13 with hitResult 4, last
        // touched by side 1. Frames then run until the throw-in, phase 11.
        players.kickBall(2, 1);
        for (int i = 0; i < 60 && MatchEngine.phase != 13; i++) {
            frames(1);
        }
        assertEquals(4, match.hitResult);
        assertEquals(1, ball.getLastTouch());
        for (int i = 0; i < 200 && MatchEngine.phase != 11; i++) {
            frames(1);
        }
        assertEquals(0, match.playerIndex);
        // throwMarker at 50 in fixed point with markerSpeed 0 holds the marker still. Key 5 throws
        // to side 0's jumper, and play is in phase 12.
        match.throwMarker = 3276800;
        match.markerSpeed = 0;
        press("key5Held");
        for (int i = 0; i < 60 && ball.isInFlight(); i++) {
            frames(1);
        }
        assertEquals(12, MatchEngine.phase);
        assertEquals(0, ball.getOwner());

        // a high kick dropped by the catcher: a scrum fed by the other side
        carrying(0, 5, -600, 464);
        // A side 1 player stands 300 ahead to catch, and the kicker is moved away. nextInt
        // returning 0 makes the catch drop, giving hitResult 1 with kickSide 0.
        players.states[1][2][0] = -300 << 16;
        players.states[1][2][1] = 464 << 16;
        players.kickBall(0, 0);
        players.states[0][5][0] = -1400 << 16;
        MatchCanvas.random = new Random() {
            public int nextInt() {
                return 0;
            }
        };
        for (int i = 0; i < 60 && MatchEngine.phase != 13; i++) {
            frames(1);
        }
        assertEquals(1, match.hitResult);
        assertEquals(0, match.kickSide);
        assertEquals(1, ball.getLastTouch());
    }

    @Test
    public void thePlaceKickViewDrawsDiscsAndBarsAtTheirOwnSize() {
        PitchRenderer view = new PitchRenderer();
        view.buildTables();
        Image image = Image.createImage(176, 220);
        view.setGraphics(image.getGraphics());
        view.setMode(1);
        // depth 400 is screen row 91; 80 across becomes 14 pixels there, and 40 high 9
        view.drawDisc(0, 400, 0, 80, 0x00ff00);
        // 88 is the middle of the 176-wide image, where a disc at x 0 is centred.
        assertEquals(0xff00ff00, pixel(image, 88, 91));
        view.drawBar(0, 400, 0, 80, 40, 0xff0000);
        assertEquals(0xffff0000, pixel(image, 100, 98));
    }

    @Test
    public void texturedTrianglesFillTheFlagsLastTilesAndClipAtTheTop() {
        Scene3D scene = new Scene3D();
        // Texture 0 is 128 by 128, all red, so any textured pixel reads opaque red.
        scene.texturedata[0] = new int[128 * 128];
        java.util.Arrays.fill(scene.texturedata[0], 0xff0000);
        Image image = Image.createImage(176, 220);
        // the flat flag spans x 28..147 and y 70..148; its last column and row lie past 139 and 143
        scene.drawFigure(image.getGraphics(), 2, 88, 110, 0, 0, 0, 32768, 32768, 0);
        assertEquals(0xffff0000, pixel(image, 143, 110));
        assertEquals(0xffff0000, pixel(image, 88, 146));

        // middle vertex above the screen: at row 50 the long edge is at x 69, not 38
        image = Image.createImage(176, 220);
        scene.drawTriangle(image.getGraphics(), 0, 0, -60, 0, 0, 150, -10, 0, 0, 100, 100, 0, 0);
        // A new mutable image starts white, so untouched pixels read opaque white.
        assertEquals(0xffffffff, pixel(image, 50, 50));
        assertEquals(0xffff0000, pixel(image, 90, 50));
    }

    /**
     * getRGB returns ARGB, so opaque colours read with ff in the top byte.
     */
    private static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0];
    }
}

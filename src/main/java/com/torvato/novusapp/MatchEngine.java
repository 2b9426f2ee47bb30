/*
 * Runs one two-team match as a per-tick state machine. Most positions, speeds and meters are 16.16
 * fixed point, stored as value << 16. processState runs updateFrame and the intro wipe while
 * subState is 0, and holds play while a banner waits for a key. updateFrame ages counters and
 * applies the computer-pressure rules, then dispatches on stage and, inside open play, on phase;
 * it moves players, ball and camera through the MatchCanvas singletons, and drawWorld renders the
 * same state. Transition requests made through setNextStage and setNextPhase are deferred to a
 * later point of an updateFrame pass, while scores, kicks and stoppages arrive through scoreTry,
 * scoreKick, kickMissed, ballDead and onKick. saveSnapshot fills a 50-slot ring that stepReplay
 * and drawReplay play back one slot per tick.
 */
package com.torvato.novusapp;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * Statics such as stage, phase, frameTick, the meter values, the drill flags and the turn flags
 * are shared with other classes and outlive any one match. resetRound puts stage, phase, frameTick
 * and meterValue back to zero and endMatch clears the drill flags. Other statics, such as
 * meterMax, shake, leftTurn and parity, keep whatever value they last had.
 */
public final class MatchEngine {

    /**
     * Top-level mode read by updateFrame, drawWorld, isInteractive and needsInput. updateFrame
     * handles 0, 2, 3, 4, 6, 8, 9 and 20. In this class stage is set directly to 0, 2, 3, 8, 9 and
     * 20, and any other value arrives through setNextStage.
     */
    public static int stage = 0;
    /**
     * Sub-mode of open play (stages 4 and 6), also used by stage 0 for its two setup steps and by
     * stages 2 and 3 for phase 4. While it is 13, setNextPhase ignores every request, so a
     * stoppage runs to its end.
     */
    public static int phase = 0;
    /**
     * Incremented once per updateFrame and masked to 28 bits, so it never goes negative. Phases
     * reset it and then wait for exact values: stage 0 phase 1 starts the wipe at 30, and phase 16
     * hands over to the conversion at 60.
     */
    public static int frameTick = 0;
    /**
     * 0 or 1. When the kickoff ceremony or a run-back ends, it picks stage 2 (left team STILL,
     * right HONOUR) or stage 3 (the mirror). scoreTry sets it to the team that did not score.
     */
    public static int facing = 0;
    /**
     * scrumDrillWon halves the meter drain in decayMeter, and kickDrillWon clears leftTurn after a
     * manual lineout release. runDrillWon and rhythmDrillWon are only cleared here, in endMatch.
     */
    public static boolean scrumDrillWon = false;
    public static boolean runDrillWon = false;
    public static boolean rhythmDrillWon = false;
    public static boolean kickDrillWon = false;

    /**
     * Boost meter in 16.16, kept between 0 and 3276800 (50.0) by addMeter and decayMeter.
     */
    public static int meterValue = 0;
    /**
     * Boost level. It is zero when no boost runs and 819200 (12.5) after tryBoost. While it is
     * above zero, addMeter does not fill and phase 6 drains both values each tick.
     */
    public static int meterMax;
    /**
     * Set to 5 when a boost starts from rest and counted down each frame. It only decides whether
     * tryBoost vibrates.
     */
    public static int cooldown;
    /**
     * Set by queueEvent and consumed once by the human-carrier branch of phase 6, which then calls
     * tryBoost.
     */
    public static boolean pendingEvent;
    /**
     * Set to 30 when decayMeter runs the meter dry and counted down each frame. While it is
     * non-zero, addMeter adds nothing and isMeterReady returns false.
     */
    private int penaltyTimer;

    /**
     * Press tracking for fire (key 5). wasDown marks a press in progress and lastTime holds its
     * start in milliseconds. Phase 6 and runnerStep turn a release under 300 ms into a short pass
     * and a longer hold into a long pass.
     */
    boolean wasDown = false;
    private long lastTime;

    /**
     * Wall-clock time of the last match-minute step. Open play advances the minute once more than
     * 3000 ms have passed since this moment.
     */
    long startTime;
    /**
     * Match minute, started from the career data and capped at 80. It is compared with the
     * pressure windows and decides when endMatch fires.
     */
    public int minute;
    /**
     * Set in about one ruck entry in ten (randomInt(1000) > 900) when phase 8 starts, and read by
     * the key-5 handler of that phase.
     */
    private boolean flagP = false;
    /**
     * Points at one of the three tables below. resetRound picks it by career record and copies the
     * computer team's row into the zone fields.
     */
    private int[][] pressure;

    /** Per team, the match-minute windows in which the computer side presses harder */
    private final int[][] pressureEasy = {
        {20, 25, 55, 65},
        {20, 25, 65, 75},
        {20, 25, 55, 70},
        {20, 25, 55, 65},
        {20, 25, 55, 65},
        {20, 25, 45, 65}
    };

    /**
     * Same layout as the easy table: each row is two inclusive minute windows, [first, second] and
     * [third, fourth]. It is chosen by resetRound once at least one match has been played and the
     * hard rule does not hold.
     */
    private final int[][] pressureMedium = {
        {15, 25, 50, 65},
        {15, 25, 65, 75},
        {15, 25, 45, 65},
        {15, 25, 55, 65},
        {20, 25, 55, 65},
        {15, 25, 45, 65}
    };

    /**
     * Chosen by resetRound when more than three matches have been played and more than half of
     * them were won. Some rows open their first window as early as minute 5.
     */
    private final int[][] pressureHard = {
        {15, 30, 50, 70},
        {15, 25, 65, 75},
        {5, 25, 45, 80},
        {15, 30, 50, 70},
        {15, 35, 55, 70},
        {5, 25, 40, 70}
    };

    /**
     * Defaults for the two pressure windows, 5–25 and 45–65. resetRound always overwrites them
     * from the chosen table row.
     */
    int zoneLow1 = 5;

    int zoneLow2 = 25;

    int zoneHigh1 = 45;

    int zoneHigh2 = 65;

    /**
     * Index 0 is the left (home) team and index 1 the right (away) team. resetRound loads the
     * career's starting scores; tries add 5, conversions 2 and other goals 3.
     */
    public int[] scores = new int[2];
    /**
     * Team that scored the last try, kept so that phase 16 can set up that team's conversion at
     * frameTick 60.
     */
    private int sideIndex;
    /**
     * True from setupConversion until scoreKick or kickMissed ends the conversion. It changes
     * scoreKick from 3 points to 2 and arms the conversion timeouts in phases 5 and 6.
     */
    public boolean converting = false;
    /**
     * Ticks spent in phases 5 and 6 during a conversion; launchBall resets it. Phase 5 gives up
     * after 70 and phase 6 after 50 by calling kickMissed, unless the kick already scored.
     */
    private int conversionTimer;
    /**
     * Ticks spent in stage 9: after 10 the stadium returns to mode 0, and after 60 startRunBack
     * begins the next kickoff.
     */
    private int downTimer;
    /**
     * Outcome of the current conversion, shown by drawWorld in stage 9 as one of two texts.
     */
    private boolean conversionGood;

    /**
     * Ticks in stage 20. The whistle sound plays at 8, 16 and 24.
     */
    private int tickCount;

    /** Kick aim: angle, power and direction vectors */
    int heading, radius, ox, oy, dxCam, dyCam, zoom;
    /** Team colours used for the particle effects */
    private int[] teamColours = new int[4];
    /**
     * Next entry of teamColours for the small particles, stepped once per spawn and wrapped to 0
     * after 3.
     */
    private int colourIndex = 0;
    /**
     * While a pre-decrement leaves it above zero, stage 0 and phase 16 also spawn one large
     * particle per tick. From 10 that gives 9 ticks, and from 15 after a try it gives 14.
     */
    private int countdown;

    /**
     * Lineout throw marker in 16.16, starting at 3276800 (50.0) and moving between 0 and 6553600
     * (100.0). markerSpeed is its per-tick change and markerRising says which way it accelerates.
     */
    int throwMarker = 3276800, markerSpeed;
    boolean markerRising;
    /**
     * Set when a lineout throw is released, from the curve and the thrower's side. Phase 12
     * consumes leftTurn once for a chance of a type-1 stoppage against the thrower.
     */
    public static boolean leftTurn, rightTurn;
    /**
     * 0 runs the match. 1 freezes updateFrame while a banner is shown, until consumeLeftAction
     * returns true.
     */
    private int subState;
    /**
     * runnerStep sets the owning team's value to 40 on each call. Each frame it is cleared at once
     * if the other team owns the ball, otherwise decremented. While it is non-zero, phase 5 leaves
     * that team's formation alone during a flight.
     */
    public int timeoutLeft, timeoutRight;
    /**
     * Set to 10 when a ruck contest ends and decremented each frame by updateFrame.
     */
    public static int shake;
    /**
     * Kick spot in 16.16 and the kicking team, set by prepareKick and used by steerBall,
     * drawBallMarker and drawTrail.
     */
    public int kickX, kickY, side;
    /**
     * Ticks a computer kicker waits in steerBall before placing and launching. prepareKick sets it
     * to 30, so the kick comes on the 31st ready call.
     */
    private int holdTimer;
    private int refX, refY, labelW, labelH;
    /**
     * Set to 5 by prepareKick and decremented on each drawWorld call in phase 15. The aim trail is
     * drawn only once it reaches zero, from the fifth drawn frame on.
     */
    private int kickTimer;
    /**
     * Step of the phase-13 stoppage: 1 settles players, 2 pauses, 3 places teams once by
     * hitResult, and 4 waits for the wipe. onKick refuses new events while it is non-zero.
     */
    public int subPhase = 0;
    /**
     * Text identifiers indexed by hitResult for the sliding burst. drawBurst skips index 0 because
     * it only draws when hitResult is above zero.
     */
    public static final int[] RESULT_TEXTS = {0,96,97,98,99,100};
    /**
     * Type of the last event accepted by onKick. Types 1 and 4 lead into a phase-13 stoppage,
     * types 3 and 5 go to the kick phase, and 0 means none.
     */
    public int hitResult = 0;
    /**
     * Team and 16.16 spot of the last accepted event. onKick may pull kickY16 away from the
     * touchlines before phase 13 places the players there.
     */
    public int kickSide, kickX16, kickY16;
    /**
     * Tick counter for subPhase steps 1 and 2 of phase 13, reset to 0 at each step change.
     */
    private int phaseAux;
    /**
     * Event spot as stored by onKick, with startY 48 pixels (3145728) above kickY16, recomputed
     * whenever a type-1 event moves kickY16.
     */
    public int startX, startY;
    /**
     * Lets drawSparks draw the Scene3D effect while burstTimer runs. introDone clears it once the
     * wipe passes -32, and stoppage completion also clears it.
     */
    private boolean sparksVisible;
    /**
     * Frames left for the sliding result text. onKick sets it to 100, clearBurst zeroes it, and
     * drawBurst counts it down.
     */
    private int burstTimer;
    private int burstX;
    private int burstSpeed;
    /**
     * Deferred phase request from setNextPhase. It is applied only after the open-play branch has
     * updated camera, ball and animations, and then the entry actions of the new phase run.
     */
    private boolean phaseChangePending = false;
    private int nextPhase;
    /**
     * Deferred stage request from setNextStage, applied at the very end of updateFrame after the
     * current stage's code has finished.
     */
    private boolean stageChangePending = false;
    private int nextStage;
    /**
     * Team taking the current lineout in phases 10 to 12. Stoppage completion sets it to the team
     * opposite the ball's last touch.
     */
    public int playerIndex;
    /**
     * Step of phase 14: 0 holds, 1 waits, 2 blocks then tosses the ball, 3 runs the meter contest
     * and 4 hands off to runnerStep. Steps 1 to 4 are reached only from a value set to 1 outside
     * this method.
     */
    public int phaseStep;
    /**
     * Phase-14 meter in 16.16 between 0 and 100. meterTarget moves with key presses, and meterCur
     * chases it with meterVel limited to ±2.0 per tick.
     */
    int meterTarget;
    int meterCur;
    int meterVel;
    /**
     * Anchor for placing teams when phase 7 starts, set through setFieldPos.
     */
    public int fieldX, fieldY;

    /**
     * Tick counter shared by lineout release, runnerStep delays and the phase-7 and phase-12
     * entries. Phase 12 starts it at -30.
     */
    private int stepTimer;
    /**
     * Ticks of a phase-8 contest between two computer teams. After 30 the ball goes to a random
     * side.
     */
    private int cycleTimer;
    /**
     * Phase-8 push accumulators: swingVel is the per-tick velocity, swingTotal its running sum and
     * swingCount the ticks elapsed. Phase 14 reuses swingVel as a plain tick counter.
     */
    private int swingTotal, swingVel, swingCount;

    /**
     * Target in the lineout, kept between 1 and getLineoutSize-1 by the key handlers and set to 3
     * when a lineout starts. A human throw travels 6 + 2 × jumper pixels per tick along y.
     */
    public int jumper;
    /**
     * ballReleased ends the throw-aim part of phase 11. ballFlying is only read here: while it is
     * true, phase 11 relaunches the ball each tick.
     */
    public boolean ballReleased, ballFlying;
    /**
     * Cleared on each throw release. Phase 12 calls runnerStep only while it is zero or below.
     */
    public int flightTimer;
    /**
     * Sideways launch of a human throw: -2, 0 or 2, decided by the marker value at release.
     */
    private int curveDir;
    public int hitX, hitY;

    public int laneWidth = 24, laneHeight = 48, laneDepth = 24;
    /**
     * True when that side is controlled by the computer. It chooses between AI and key handling in
     * almost every phase and selects the pressure row in resetRound.
     */
    public boolean leftCpu = true, rightCpu = true;

    /**
     * Camera centre in 16.16, moved by aimForward according to moveMode. Particle spawns,
     * drawWorld and saveSnapshot read it.
     */
    public int screenX, screenY;
    /**
     * Per-tick camera step and the ticks left, computed by setMovement and aimSide and consumed by
     * aimForward.
     */
    public int dirX, dirY, moveSteps;
    /**
     * Camera behaviour in aimForward: 0 still, 1 locked on the ball, 2 and 3 a timed glide, 4
     * locked 44 pixels off the ball toward its owner's own side.
     */
    public int moveMode = 0;

    /**
     * Loop index shared by both passes of drawTrail.
     */
    int loopIdx;

    /**
     * Alternates 0 and 1 on each drawTrail call, so each frame draws only the even or only the odd
     * trail segments.
     */
    static int parity = 0;

    private int barX, barY;
    /**
     * Rectangle values given to setShape and used by meter modes 3 and 4 of drawMeter.
     */
    private int shapeX, shapeY, shapeW, shapeH, shapeC1;

    /**
     * True from startReplay until clearReplay runs at the end of playback.
     */
    public boolean inReplay = false;

    /**
     * Ring indexes into snapshots: snapHead is the oldest stored slot and snapTail the next slot
     * to write, equal when the ring is empty.
     */
    private int snapHead = 0;
    private int snapTail = 0;
    private int replayIdx;
    private boolean replaying;
    /**
     * 50 slots of 156 ints each: 6 header values (camera x and y, ball x, y and z, in-flight flag)
     * plus 2 teams × 15 players × 5 state values = 150.
     */
    private int[][] snapshots = new int[50][156];

    /**
     * Live ball state taken by startReplay and put back by stepReplay when playback ends, so the
     * replay does not leave the ball where the old frames put it.
     */
    private int savedX, savedY, savedZ;
    private boolean savedFlag;
    /**
     * Camera position of the frame being replayed, the hold counter, and the slot shown while the
     * last frame is held.
     */
    private int replayX, replayY, replayTimer, replayEnd;

    /**
     * Drives the blinking replay caption: values 1 to 4 show the text, 5 to 10 hide it, and 11
     * wraps it to 0.
     */
    private int flashCounter = 0;

    /**
     * One flag per banner, set when the banner is shown. showBanner uses indexes 0 to 8, matching
     * the rows of bannerTexts.
     */
    public boolean[] bannerShown = new boolean[16];
    /**
     * Each row pairs a title text identifier with a body text identifier for showBanner.
     */
    private final int[][] bannerTexts= {{170,171},{172,173},{174,175},{176,177},{178,179},{180,181},{182,183},{184,185},{186,187}};

    /**
     * bannerTitle is the title text drawn while subState is 1. carryTicks counts ticks of human
     * possession in phase 6; only resetRound sets it back to 0, so each milestone banner can fire
     * once per round.
     */
    private int bannerTitle, carryTicks;

    /**
     * Set when a banner is requested during the wipe. processState opens the banner once the wipe
     * has finished.
     */
    private boolean queuedIntro = false;

    /**
     * State of the sliding wipe. introY is the left edge of the covering clip, moving from -176
     * toward 176 with introVel growing by 6 per tick up to 32.
     */
    private boolean introActive = false;
    private int introY, introVel;

    /**
     * Starts the clock and resets the round, then sets facing: 1 when the right team is
     * computer-controlled, otherwise 0. stage 0 phase 1 later turns facing into stage 3 or 2.
     */
    public final void startMatch(int shouldWin, int home, int away) {
        startClock(away);
        resetRound();
        if (rightCpu) {
            facing = 1;
            return;
        }
        facing = 0;
    }

    /**
     * Loads the career's starting minute and stamps the wall clock that the three-second minute
     * rule measures from.
     */
    public final void startClock(int id) {
        minute = MatchCanvas.career.getStartMinute();
        startTime = System.currentTimeMillis();
    }

    /**
     * Hands both scores to the HUD drawer; drawWorld calls it in subState 0 for stages other than
     * 0, 1, 9 and 20.
     */
    public final void drawScore(Graphics g) {
        MatchCanvas.options.drawHud(g, scores[0], scores[1]);
    }

    /**
     * Rebuilds the state for a fresh kickoff. Input, replay, catch-up mode, conversion, meter and
     * banner-carry counters go back to zero; the stadium is set up and unlocked in mode 0; stage
     * and phase return to 0; the ball is hidden at x 0 on the centre line. Scores and colours are
     * reloaded from career data, the difficulty table is picked, and rain or snow particles start
     * if the weather calls for them.
     */
    public final void resetRound() {
        MatchCanvas.control.reset();
        clearReplay();
        PlayerManager.catchUpMode = false;
        converting = false;
        conversionTimer = 0;
        subState = 0;
        meterValue = 0;
        carryTicks = 0;
        // The scale values are 33.0 and 41.25 in 16.16 (2162688 and 2703360).
        MatchCanvas.stadium.setScale(2162688, 2703360);
        MatchCanvas.stadium.setOrigin(88, 172);
        burstTimer = 0;
        MatchCanvas.stadium.unlock();
        MatchCanvas.stadium.setMode(0);
        MatchCanvas.career.resetTitle();
        MatchCanvas.animations.resetPositions();
        MatchCanvas.particles.configure(512, 32);
        stage = 0;
        phase = 0;
        subPhase = 0;
        hitResult = 0;
        ballFlying = false;
        ballReleased = false;
        setMovement(
            MatchCanvas.stadium.centerX() << 16,
            MatchCanvas.stadium.centerY() << 16, 40);
        frameTick = 0;
        MatchCanvas.ball.setPosition(0, MatchCanvas.stadium.centerY() << 16);
        MatchCanvas.animations.setBallPosition(0, MatchCanvas.stadium.centerY() << 16);
        screenX = 0;
        screenY = 0;
        MatchCanvas.ball.setVisible(false);
        scores[0] = MatchCanvas.career.getStartLeftScore();
        scores[1] = MatchCanvas.career.getStartRightScore();
        teamColours[0] = MatchCanvas.career.colorPalette[CareerData.homeTeam];
        teamColours[1] = MatchCanvas.career.colorPalette[CareerData.awayTeam];
        teamColours[2] = MatchCanvas.career.accentColors[CareerData.homeTeam];
        teamColours[3] = MatchCanvas.career.accentColors[CareerData.awayTeam];
        countdown = 10;
        colourIndex = 0;
        // The row is picked by the team the computer controls and indexes a 6-row table, so team
        // indices must stay in 0..5.
        int attacker = leftCpu ? CareerData.homeTeam : CareerData.awayTeam;
        // Example: 6 played and 4 won gives 4 > 3, so the hard table. 4 played and 2 won fails 2 >
        // 2, so the medium table. 0 played gives the easy table.
        if (MatchCanvas.career.matchesPlayed > 3 && MatchCanvas.career.matchesWon > (MatchCanvas.career.matchesPlayed >> 1)) {
            pressure = pressureHard;
        } else if (MatchCanvas.career.matchesPlayed > 0) {
            pressure = pressureMedium;
        } else {
            pressure = pressureEasy;
        }
        // The computer team's row supplies both windows. For example, medium row 0 gives 15–25 and
        // 50–65, checked inclusively against minute in updateFrame.
        zoneLow1 = pressure[attacker][0];
        zoneLow2 = pressure[attacker][1];
        zoneHigh1 = pressure[attacker][2];
        zoneHigh2 = pressure[attacker][3];
        // Snow is checked first, so when both weather flags hold, snow particles (second argument
        // 1) are used. The count is 100 plus randomInt(40).
        if (MatchCanvas.career.isSnowing()) {
            MatchCanvas.effects.initParticles(100 + MatchCanvas.randomInt(40), 1);
        } else if (MatchCanvas.career.isRaining()) {
            MatchCanvas.effects.initParticles(100 + MatchCanvas.randomInt(40), 0);
        }
    }

    /**
     * Adds 5 to the scorer and records event 0. It sets facing to the other team, switches to
     * phase 16 with countdown 15 and frameTick 0 so the celebration runs 60 ticks before the
     * conversion, sets the losing and winning animations, and starts a flash in the scorer's two
     * team colours.
     */
    public final void scoreTry(int team) {
        MatchCanvas.career.recordEvent(team, 0);
        this.sideIndex = team;
        scores[team] += 5;
        if (team == 0) {
            facing = 1;
        } else {
            facing = 0;
        }
        phase = 16;
        countdown = 15;
        frameTick = 0;
        MatchCanvas.animations.setDisappointed(1 - team);
        MatchCanvas.animations.setCelebrating(team);
        if (team == 0) {
            Scene3D.startFlash(0, 10, teamColours[0], teamColours[2], 0x808080, 0);
            return;
        }
        Scene3D.startFlash(0, 10, teamColours[1], teamColours[3], 0x808080, 0);
    }

    /**
     * Brings the active player back under control and keeps the ball inside the touchlines. It
     * then moves the ball 500 pixels (32768000 = 500 << 16) along x, to the left for team 0 and to
     * the right for team 1, marks a conversion in progress in phase 15, and routes through onKick
     * type 5 to prepare the kick.
     */
    public final void setupConversion(int team) {
        MatchCanvas.animations.assignActivePlayer(MatchCanvas.animations.activeSide, MatchCanvas.animations.activeIndex);
        // keep the ball at least 25 pixels inside the touchlines
        if (MatchCanvas.ball.getFixedY() < MatchCanvas.stadium.getHorizon() << 16) {
            MatchCanvas.ball.setPosition(MatchCanvas.ball.getFixedX(), MatchCanvas.stadium.getHorizon() + 25 << 16);
        } else if (MatchCanvas.ball.getFixedY() > MatchCanvas.stadium.getFarLimit() << 16) {
            MatchCanvas.ball.setPosition(MatchCanvas.ball.getFixedX(), MatchCanvas.stadium.getFarLimit() - 25 << 16);
        }
        if (team == 0) {
            MatchCanvas.ball.setPosition(MatchCanvas.ball.getFixedX() - 32768000, MatchCanvas.ball.getFixedY());
        } else {
            MatchCanvas.ball.setPosition(MatchCanvas.ball.getFixedX() + 32768000, MatchCanvas.ball.getFixedY());
        }
        converting = true;
        conversionGood = false;
        phase = 15;
        MatchCanvas.animations.resetPower();
        // onKick does nothing while subPhase is non-zero or stage is 8, 15 or 16. In that case the
        // kick spot and aim are not prepared, and only the conversion flags and phase set above
        // change.
        onKick(5, team, MatchCanvas.ball.getFixedX(), MatchCanvas.ball.getFixedY());
        clearBurst();
    }

    /**
     * Credited only during a conversion or in demo mode; elsewhere the call returns at once. The
     * scoring team is inferred from the ball: right of the centre line counts for team 0,
     * otherwise team 1.
     */
    public final void scoreKick(int unused) {
        if (!converting && !CareerData.demoMode) {
            return;
        }
        int team;
        if (MatchCanvas.ball.getX() > MatchCanvas.stadium.centerX()) {
            team = 0;
        } else {
            team = 1;
        }
        MatchCanvas.playSfx(1);
        // A conversion adds 2 and moves to stage 9 for the result text. Any other goal adds 3,
        // records event 2 and goes straight to the run-back.
        if (converting) {
            conversionGood = true;
            scores[team] += 2;
            converting = false;
            MatchCanvas.career.recordEvent(team, 1);
            downTimer = 0;
            stage = 9;
        } else {
            scores[team] += 3;
            MatchCanvas.career.recordEvent(team, 2);
            startRunBack();
        }
        MatchCanvas.drills.markGoal();
    }

    public final void queueEvent() {
        pendingEvent = true;
    }

    /**
     * Adds only while no penalty runs and no boost is active (meterMax zero or less), and clamps
     * at 50.0. Example: phase 6 adds 0.5 per human carry tick, so an empty meter fills in 100
     * ticks.
     */
    public final void addMeter(int amount) {
        if (penaltyTimer == 0 && meterMax <= 0) {
            meterValue += amount;
            if (meterValue > 3276800) {
                meterValue = 3276800;
            }
        }
    }

    /**
     * With meterMax at zero, any positive meter counts as ready. During a boost the meter must
     * stay above 12.5.
     */
    public final boolean isMeterReady() {
        if (penaltyTimer > 0) {
            return false;
        }
        return meterValue > meterMax;
    }

    /**
     * Raises meterMax to 12.5 whenever the meter is ready, which also keeps an active boost topped
     * up. The 50 ms vibration and the cooldown of 5 happen only when a boost starts from rest
     * (cooldown 0 and meterMax 0).
     */
    public final void tryBoost() {
        if (isMeterReady()) {
            if (cooldown == 0 && meterMax == 0) {
                cooldown = 5;
                MatchCanvas.vibrate(50);
            }
            meterMax = 819200;
        }
    }

    /**
     * Drains 0.25 per tick with scrumDrillWon set, otherwise 0.5; running dry zeroes both values and
     * blocks the meter for 30 ticks.
     */
    public final boolean decayMeter() {
        if (scrumDrillWon) {
            meterValue -= 16384;
            meterMax -= 16384;
        } else {
            meterValue -= 32768;
            meterMax  -= 32768;
        }
        // meterMax is floored on its own, so from 12.5 a boost lasts 25 ticks at the 0.5 drain or
        // 50 ticks at 0.25. Phase 6 sprints only while meterMax is above zero.
        if (meterMax < 0)   meterMax   = 0;
        if (meterValue < 0) {
            meterValue = 0;
            meterMax   = 0;
            penaltyTimer = 30;
            return false;
        }
        return true;
    }

    /**
     * Scales playerCount by the stadium scale entry for row and clamps row to the first or last
     * entry. drawWorld and drawReplay pass the camera's pixel x and y and shift the product right
     * by 16. Any exception from the table lookup yields 0 instead of propagating.
     */
    public final int projectX(int playerCount, int row) {
        if (row < 0) return playerCount * MatchCanvas.stadium.scaleTable[0];
        if (row >= MatchCanvas.stadium.scaleTable.length)
            return playerCount * MatchCanvas.stadium.scaleTable[MatchCanvas.stadium.scaleTable.length - 1];
        try {
            return playerCount * MatchCanvas.stadium.scaleTable[row];
        } catch (Exception e) {
            return 0;
        }
    }

    public final void processState() {
        // A banner queued during the wipe opens only once the wipe has ended.
        if (queuedIntro && !introActive) {
            queuedIntro = false;
            subState = 1;
        }
        // In subState 1 neither updateFrame nor updateIntro runs, so the clock, ball and wipe stay
        // frozen until the banner is dismissed.
        switch (subState) {
            case 0:
                updateFrame();
                updateIntro();
                return;
            case 1:
                MatchCanvas.text.prepareText();
                if (MatchCanvas.consumeLeftAction()) {
                    subState = 0;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Ends a running conversion as a failure and moves to stage 9 with downTimer 0, where the miss
     * text is shown. The drill's miss counter is marked either way.
     */
    public final void kickMissed() {
        if (converting) {
            conversionGood = false;
            converting = false;
            downTimer = 0;
            stage = 9;
        }
        MatchCanvas.drills.markMiss();
    }

    /**
     * Ignored in demo mode, during a conversion, and in phases 16, 8 and 9. Otherwise a dead ball
     * restarts from the centre through startRunBack.
     */
    public final void ballDead() {
        if (CareerData.demoMode) {
            return;
        }
        if (converting
                || phase == 16 || phase == 8 ||
                phase == 9) {
            return;
        }
        startRunBack();
    }

    /**
     * Starts the wipe, enters stage 8 and centres the ball. Stage 8 waits for introDone before
     * laying out the next kickoff.
     */
    public final void startRunBack() {
        startIntro();
        stage = 8;
        frameTick = 0;
        MatchCanvas.ball.setPosition(MatchCanvas.stadium.centerX() << 16, MatchCanvas.stadium.centerY() << 16);
    }

    /**
     * Clears the four drill flags and sets animations from the result: a draw leaves both teams
     * disappointed, otherwise the winner celebrates. Stage 20 then waits for a key to commit the
     * result.
     */
    public final void endMatch() {
        scrumDrillWon = false;
        runDrillWon = false;
        rhythmDrillWon = false;
        kickDrillWon = false;
        if (scores[0] == scores[1]) {
            MatchCanvas.animations.setDisappointed(0);
            MatchCanvas.animations.setDisappointed(1);
        } else if (scores[0] > scores[1]) {
            MatchCanvas.animations.setDisappointed(1);
            MatchCanvas.animations.setCelebrating(0);
        } else {
            MatchCanvas.animations.setDisappointed(0);
            MatchCanvas.animations.setCelebrating(1);
        }
        tickCount = 0;
        stage = 20;
    }

    /**
     * heading is in 1/4096 turns, so side << 11 gives 0 for side 0 and 2048 (half a turn) for side
     * 1. zoom starts at its minimum of 4096.
     */
    public final void resetAim() {
        heading = side << 11;
        zoom = 4096;
    }

    /**
     * Order matters: timeouts and counters age first, the pressure rules run next, the formation
     * mode of both teams is reset before the stage code asks for mode 1 again, and the deferred
     * stage change is applied after the switch. The per-frame pass and kick flags are cleared only
     * at the very end, so every branch above can read them.
     */
    public final void updateFrame() {
        // Weather particles advance only while the stadium is in its unprojected view (projected
        // == 0), the same condition drawWorld uses to draw them.
        if (MatchCanvas.stadium.projected == 0 &&
            (MatchCanvas.career.isRaining() || MatchCanvas.career.isSnowing())) {
            MatchCanvas.effects.updateParticles(256, 0xffff0000, 32768);
        }
        // A team's timeout is cancelled as soon as the other team owns the ball; otherwise it
        // counts down one per frame.
        if (timeoutLeft > 0) {
            if (MatchCanvas.ball.getOwner() == 1) {
                timeoutLeft = 0;
            } else {
                --timeoutLeft;
            }
        }
        if (timeoutRight > 0) {
            if (MatchCanvas.ball.getOwner() == 0) {
                timeoutRight = 0;
            } else {
                --timeoutRight;
            }
        }
        ++frameTick;
        frameTick &= 0xfffffff;
        if (shake > 0) --shake;
        if (cooldown > 0) --cooldown;
        if (penaltyTimer > 0) --penaltyTimer;
        // Catch-up mode starts once the computer side trails by more than 10 points and stays on
        // until resetRound; while on and still trailing, the AI is pushed every tick.
        if (PlayerManager.catchUpMode &&
            (leftCpu && scores[1] > scores[0] ||
             rightCpu && scores[0] > scores[1])) {
            // Catch-up mode is on and the computer side is still behind. Once catch-up is on, the
            // pressure-window branch below is skipped for the rest of the round.
            MatchCanvas.animations.enableFastBall();
            MatchCanvas.animations.enableSlowMode();
        } else if (leftCpu && scores[1] - scores[0] > 10 ||
                   rightCpu && scores[0] - scores[1] > 10) {
            PlayerManager.catchUpMode = true;
        } else if ((minute >= zoneLow1 && minute <= zoneLow2 ||
                    minute >= zoneHigh1 && minute <= zoneHigh2) &&
                   (leftCpu && scores[1] >= scores[0] ||
                    rightCpu && scores[0] >= scores[1])) {
            // Reached only when catch-up mode is off and the computer does not trail by more than
            // 10. Example with medium row 0 (15–25, 50–65): at minute 20 with the computer level
            // or behind, the AI is pushed; at minute 30, or with the computer ahead, it is not.
            MatchCanvas.animations.enableFastBall();
            MatchCanvas.animations.enableSlowMode();
        }
        // Both teams drop to formation mode 0 every frame, so a team stays in mode 1 only if the
        // current phase asks for it again this tick.
        MatchCanvas.animations.setFormationMode(0, 0);
        MatchCanvas.animations.setFormationMode(0, 1);
        switch (stage) {
            // Kickoff ceremony. Particles are spread over a 176-pixel band centred on the camera
            // (screenX - 88 << 16 plus 0..175 pixels) and at heights up to the horizon.
            case 0:
                if (--countdown > 0) {
                    MatchCanvas.particles.spawn(
                        3, 1,
                        teamColours[MatchCanvas.randomInt(4)],
                        255,
                        128, 50, 50,
                        screenX - 5767168 + (MatchCanvas.randomInt(176) << 16),
                        MatchCanvas.randomInt(MatchCanvas.stadium.getHorizon()) -
                        0 << 16,
                        8 + MatchCanvas.randomInt(40) << 16,
                        MatchCanvas.randomInt(8) - 4 << 16,
                        MatchCanvas.randomInt(4) << 16,
                        524288);
                }
                MatchCanvas.particles.spawn(
                    4, 1, teamColours[colourIndex], 255,
                    64, 8, 2,
                    screenX - 5767168 + (MatchCanvas.randomInt(176) << 16),
                    MatchCanvas.randomInt(MatchCanvas.stadium.getHorizon()) -
                    0 << 16,
                    MatchCanvas.randomInt(160) << 16,
                    MatchCanvas.randomInt(8) - 4 << 16,
                    MatchCanvas.randomInt(4) - 2 << 16,
                    524288);
                ++colourIndex;
                if (colourIndex >= teamColours.length) colourIndex = 0;
                // Phase 0 runs once: both teams are set up around x -25 and 25, the ball is
                // hidden, and the camera glides to the centre over 40 ticks before phase 1.
                switch (phase) {
                    case 0:
                        MatchCanvas.ball.setVisible(false);
                        MatchCanvas.animations.setFormation(0, PlayerManager.LEVEL_COMPLETE);
                        MatchCanvas.animations.setFormation(1, PlayerManager.LEVEL_COMPLETE);
                        MatchCanvas.animations.setPosition(0, -25, 64);
                        MatchCanvas.animations.setPosition(1, 25, 64);
                        MatchCanvas.animations.resetPositions();
                        phase = 1;
                        frameTick = 0;
                        setMovement(
                            MatchCanvas.stadium.centerX() << 16,
                            MatchCanvas.stadium.centerY() << 16, 40);
                        break;
                    case 1:
                        MatchCanvas.animations.setPosition(
                            0, MatchCanvas.stadium.centerX() - 25,
                            MatchCanvas.stadium.centerY());
                        MatchCanvas.animations.setPosition(
                            1, MatchCanvas.stadium.centerX() + 25,
                            MatchCanvas.stadium.centerY());
                        MatchCanvas.animations.setFormation(0, PlayerManager.LEVEL_COMPLETE);
                        MatchCanvas.animations.setFormation(1, PlayerManager.LEVEL_COMPLETE);
                        // The wipe starts at frameTick 30. About eight ticks later introDone
                        // holds, the teams are spread to 150 pixels left and 50 right of centre,
                        // and facing picks stage 2 or 3 with phase 4.
                        if (frameTick == 30) startIntro();
                        if (frameTick > 30 && introDone()) {
                            MatchCanvas.animations.setPosition(
                                0, MatchCanvas.stadium.centerX() - 150,
                                MatchCanvas.stadium.centerY());
                            MatchCanvas.animations.setPosition(
                                1, MatchCanvas.stadium.centerX() + 50,
                                MatchCanvas.stadium.centerY());
                            MatchCanvas.animations.setFormation(0, PlayerManager.STILL);
                            MatchCanvas.animations.setFormation(1, PlayerManager.STILL);
                            MatchCanvas.animations.resetPositions();
                            if (facing == 0) {
                                stage = 2;
                            } else {
                                stage = 3;
                            }
                            phase = 4;
                        }
                        break;
                    default:
                        break;
                }
                aimForward();
                MatchCanvas.animations.update();
                break;
            // Kickoff hold: both teams stand on the centre spot, the side named by the stage STILL
            // and the other HONOUR, and frameTick is kept at 0. Nothing in this branch changes the
            // stage.
            case 2:
            case 3:
                switch (phase) {
                    case 4:
                        if (stage == 2) {
                            MatchCanvas.animations.setFormation(0, PlayerManager.STILL);
                            MatchCanvas.animations.setFormation(1, PlayerManager.HONOUR);
                            MatchCanvas.animations.setPosition(
                                0, MatchCanvas.stadium.centerX(),
                                MatchCanvas.stadium.centerY());
                            MatchCanvas.animations.setPosition(
                                1, MatchCanvas.stadium.centerX(),
                                MatchCanvas.stadium.centerY());
                        } else {
                            MatchCanvas.animations.setFormation(1, PlayerManager.STILL);
                            MatchCanvas.animations.setFormation(0, PlayerManager.HONOUR);
                            MatchCanvas.animations.setPosition(
                                0, MatchCanvas.stadium.centerX(),
                                MatchCanvas.stadium.centerY());
                            MatchCanvas.animations.setPosition(
                                1, MatchCanvas.stadium.centerX(),
                                MatchCanvas.stadium.centerY());
                        }
                        frameTick = 0;
                        break;
                    default:
                        break;
                }
                aimForward();
                MatchCanvas.ball.update();
                MatchCanvas.animations.update();
                break;
            case 4:
            case 6:
                // the match clock advances one minute every three seconds of open play
                if (System.currentTimeMillis() - startTime > 3000L) {
                    startTime = System.currentTimeMillis();
                    if (stage != 8 && stage != 15 && stage != 16) {
                        // The minute advances only while needsInput is true, that is in open-play
                        // phases, and stops at 80. Once it is 80, the match ends at the first
                        // three-second boundary that falls during a set-piece phase, so full time
                        // waits for a stoppage.
                        if (needsInput()) {
                            ++minute;
                            if (minute > 80)
                                minute = 80;
                        } else {
                            if (minute >= 80) {
                                endMatch();
                            }
                        }
                    }
                }
                switch (phase) {
                    default:
                        break;
                    // Ball in the air. During a conversion it gives up after 70 ticks. The camera
                    // glides toward the ball in 2 ticks each frame.
                    case 5:
                        if (converting) {
                            ++conversionTimer;
                            if (conversionTimer > 70) {
                                if (!conversionGood) {
                                    kickMissed();
                                }
                            }
                        }
                        focusBall();
                        wasDown = false;
                        // While the ball flies, a team whose timeout has run out is put in mode 1
                        // with STILL_DOWN and its base position is stored. A team still within the
                        // 40 ticks set by runnerStep is left as it is.
                        if (MatchCanvas.ball.isInFlight()) {
                            if (timeoutLeft == 0) {
                                MatchCanvas.animations.setFormationMode(1, 0);
                                MatchCanvas.animations.setFormation(0, PlayerManager.STILL_DOWN);
                                MatchCanvas.animations.captureBasePosition(0);
                            }
                            if (timeoutRight == 0) {
                                MatchCanvas.animations.setFormationMode(1, 1);
                                MatchCanvas.animations.setFormation(1, PlayerManager.STILL_DOWN);
                                MatchCanvas.animations.captureBasePosition(1);
                            }
                            break;
                        }
                        // On landing both teams go to mode 1. The owner is placed at the ball and
                        // given the pickup formation for its third of the pitch; the other team
                        // stands at the ball's x on the centre line, STILL_DOWN.
                        phase = 6;
                        MatchCanvas.animations.setFormationMode(1, MatchCanvas.ball.getOwner());
                        MatchCanvas.animations.setFormationMode(1, 1 - MatchCanvas.ball
                                .getOwner());
                        if (MatchCanvas.ball.getOwner() == 0) {
                            MatchCanvas.animations.setPosition(
                                0, MatchCanvas.ball.getX(),
                                MatchCanvas.ball.getY());
                            MatchCanvas.animations.setPosition(
                                1, MatchCanvas.ball.getX(),
                                MatchCanvas.stadium.centerY());
                            setPickupFormation(0);
                            MatchCanvas.animations.setFormation(1, PlayerManager.STILL_DOWN);
                        } else {
                            MatchCanvas.animations.setPosition(
                                0, MatchCanvas.ball.getX(),
                                MatchCanvas.stadium.centerY());
                            MatchCanvas.animations.setPosition(
                                1, MatchCanvas.ball.getX(),
                                MatchCanvas.ball.getY());
                            MatchCanvas.animations.setFormation(0, PlayerManager.STILL_DOWN);
                            setPickupFormation(1);
                            MatchCanvas.animations.setFormation(0, PlayerManager.STILL_DOWN);
                        }
                        break;
                    // Ball carried. During a conversion the timeout here is 50 ticks.
                    case 6:
                        if (converting) {
                            ++conversionTimer;
                            if (conversionTimer > 50) {
                                if (!conversionGood) {
                                    kickMissed();
                                }
                            }
                        }
                        focusBall();
                        if (MatchCanvas.ball.getOwner() == 0 && !leftCpu ||
                            MatchCanvas.ball.getOwner() == 1 && !rightCpu) {
                            // Milestone banners appear at 50, 125, 250 and 350 ticks of human
                            // possession, each at most once per round. Each of these ticks also
                            // adds 0.5 to the boost meter.
                            ++carryTicks;
                            if (carryTicks == 50) {
                                showBanner(6);
                            } else if (carryTicks == 125) {
                                showBanner(5);
                            } else if (carryTicks == 250) {
                                showBanner(8);
                            } else if (carryTicks == 350) {
                                showBanner(7);
                            }
                            addMeter(32768);
                        }
                        // A kick or pass that leaves the ball in flight returns to phase 5 on this
                        // tick. Otherwise both teams keep following the current owner.
                        if (MatchCanvas.ball.isInFlight()) {
                            phase = 5;
                        } else {
                            MatchCanvas.animations.setFormationMode(1, MatchCanvas.ball.getOwner());
                            MatchCanvas.animations.setFormationMode(1, 1 - MatchCanvas.ball
                                    .getOwner());
                            MatchCanvas.animations.shiftBaseForSide(MatchCanvas.ball.getOwner());
                        }
                        // Computer in possession. Once kickedThisFrame is set, a random long or
                        // short pass follows after more than 50 frames. Otherwise, with a defender
                        // within 64 of the active player and randomInt(1000) above 800, it kicks
                        // (a further draw above 950, with no pass this frame) or passes. Any
                        // exception from these calls is caught and ignored so the tick continues.
                        if (MatchCanvas.ball.getOwner() == 0 && leftCpu ||
                            MatchCanvas.ball.getOwner() == 1 && rightCpu) {
                            try {
                                if (PlayerManager.kickedThisFrame) {
                                    ++PlayerManager.frameCounter;
                                    if (PlayerManager.frameCounter > 50) {
                                        if (MatchCanvas.randomInt(1000) > 500) {
                                            MatchCanvas.animations.passLong();
                                        } else {
                                            MatchCanvas.animations.passShort();
                                        }
                                        PlayerManager.frameCounter = 0;
                                    }
                                } else if (MatchCanvas.animations.findDefenderNear(
                                            MatchCanvas.ball.getOwner(),
                                            MatchCanvas.animations.states[MatchCanvas
                                            .animations.activeSide][MatchCanvas.animations.activeIndex]
                                            [0],
                                            MatchCanvas.animations.states[MatchCanvas
                                            .animations.activeSide][MatchCanvas.animations.activeIndex]
                                            [1], 64) >= 0 &&
                                        MatchCanvas.randomInt(1000) > 800) {
                                    // The kick type depends on where the ball is: team 0 uses type
                                    // 2 while the ball's x is below getBottomLimit, and team 1
                                    // uses type 2 while it is above getTopLimit; otherwise type 1.
                                    if (MatchCanvas.randomInt(1000) > 950 &&
                                            !PlayerManager.passedThisFrame) {
                                        if (MatchCanvas.ball.getOwner() == 0) {
                                            if (MatchCanvas.ball.getX() <
                                                    MatchCanvas.stadium.getBottomLimit()) {
                                                MatchCanvas.animations.kickBall(2,
                                                        MatchCanvas.ball.getOwner());
                                            } else {
                                                MatchCanvas.animations.kickBall(1,
                                                        MatchCanvas.ball.getOwner());
                                            }
                                        } else if (MatchCanvas.ball.getX() >
                                                MatchCanvas.stadium.getTopLimit()) {
                                            MatchCanvas.animations.kickBall(2,
                                                    MatchCanvas.ball.getOwner());
                                        } else {
                                            MatchCanvas.animations.kickBall(1,
                                                    MatchCanvas.ball.getOwner());
                                        }
                                    } else if (!PlayerManager.passedThisFrame ||
                                            PlayerManager.passedThisFrame &&
                                            MatchCanvas.randomInt(1000) > 700) {
                                        // The pass runs when no pass happened this frame, or on a
                                        // further draw above 700 if one did. A ball above the
                                        // centre line gets a short pass, otherwise a long one.
                                        if (MatchCanvas.ball.getY() <
                                                MatchCanvas.stadium.centerY()) {
                                            MatchCanvas.animations.passShort();
                                        } else {
                                            MatchCanvas.animations.passLong();
                                        }
                                    }
                                }
                            } catch (Exception ex) {
                            }
                            // Even with the computer in possession, keys 8 and 2 still move the
                            // human team, and holding 4 or 6 toward the right team spends a ready
                            // meter on a boost.
                            if (MatchCanvas.key8Held) {
                                MatchCanvas.animations.moveDown();
                            }
                            if (MatchCanvas.key2Held) {
                                MatchCanvas.animations.moveUp();
                            }
                            if ((MatchCanvas.key4Held && MatchCanvas.ball.getOwner() == 1 ||
                                    MatchCanvas.key6Held &&
                                    MatchCanvas.ball.getOwner() == 0) && isMeterReady()) {
                                tryBoost();
                            }

                        } else {
                            // a short press passes short, holding fire for 300 ms passes long
                            if (wasDown) {
                                // key5Held is cleared when the long pass fires, so a still-held
                                // key needs a new press before it counts again.
                                if (System.currentTimeMillis() - lastTime >=
                                        300L) {
                                    MatchCanvas.key5Held = false;
                                    MatchCanvas.animations.passLong();
                                    wasDown = false;
                                } else if (!MatchCanvas.key5Held) {
                                    MatchCanvas.animations.passShort();
                                    wasDown = false;
                                }
                            } else if (MatchCanvas.key5Held) {
                                lastTime = System.currentTimeMillis();
                                wasDown = true;
                            }
                            // Keys 1 and 3 give an immediate short or long pass and are consumed
                            // on use.
                            if (MatchCanvas.key1Held) {
                                MatchCanvas.key1Held = false;
                                MatchCanvas.animations.passShort();
                            }
                            if (MatchCanvas.key3Held) {
                                MatchCanvas.key3Held = false;
                                MatchCanvas.animations.passLong();
                            }
                            if (MatchCanvas.key8Held) {
                                MatchCanvas.animations.moveDown();
                            }
                            if (MatchCanvas.key2Held) {
                                MatchCanvas.animations.moveUp();
                            }
                            // Key 4 kicks only for team 0 and records event 9 for kick type 2 or
                            // event 8 for type 1; for team 1 it spends a ready meter instead. Key
                            // 6 below does the mirror for team 1.
                            if (MatchCanvas.key4Held) {
                                if (MatchCanvas.ball.getOwner() == 0) {
                                    MatchCanvas.key4Held = false;
                                    if (MatchCanvas.ball.getX() <
                                            MatchCanvas.stadium.getBottomLimit()) {
                                        MatchCanvas.animations.kickBall(2,
                                                MatchCanvas.ball.getOwner());
                                        MatchCanvas.career.recordEvent(
                                                MatchCanvas.ball.getOwner(), 9);
                                    } else {
                                        MatchCanvas.animations.kickBall(1,
                                                MatchCanvas.ball.getOwner());
                                        MatchCanvas.career.recordEvent(
                                                MatchCanvas.ball.getOwner(), 8);
                                    }
                                } else if (isMeterReady()) {
                                    tryBoost();
                                }
                            } else if (MatchCanvas.key6Held) {
                                if (MatchCanvas.ball.getOwner() == 0) {
                                    if (isMeterReady()) {
                                        tryBoost();
                                    }
                                } else {
                                    MatchCanvas.key6Held = false;
                                    if (MatchCanvas.ball.getX() >
                                            MatchCanvas.stadium.getTopLimit()) {
                                        MatchCanvas.animations.kickBall(2,
                                                MatchCanvas.ball.getOwner());
                                        MatchCanvas.career.recordEvent(
                                                MatchCanvas.ball.getOwner(),
                                                9);
                                    } else {
                                        MatchCanvas.animations.kickBall(1,
                                                MatchCanvas.ball.getOwner());
                                        MatchCanvas.career.recordEvent(
                                                MatchCanvas.ball.getOwner(),
                                                8);
                                    }
                                }
                            }
                            if (pendingEvent) {
                                pendingEvent = false;
                                tryBoost();
                            }
                        }
                        // decayMeter is evaluated only while a boost is active, and sprinting
                        // continues only while the meter has not run dry.
                        if (meterMax > 0 && decayMeter()) {
                            MatchCanvas.animations.sprint();
                        }
                        break;
                    case 7:
                        runnerStep();
                        aimSide();
                        break;
                    // Contest for the ball. When both sides are computer-run, 30 ticks of random
                    // pushes end with the ball given to a random team.
                    case 8:
                        if (leftCpu && rightCpu) {
                            ++cycleTimer;
                            if (cycleTimer > 30) {
                                MatchCanvas.animations.giveBall(MatchCanvas.randomInt(2));
                                phase = 5;
                            } else {
                                MatchCanvas.animations.pushRuck(MatchCanvas.randomInt(2),
                                        MatchCanvas.randomInt(2));
                            }
                        } else {
                            // Each key-5 press adds 1.0 to swingVel, and swingTotal adds swingVel
                            // each tick. Example: pressing on each of the first ten ticks gives
                            // swingVel 10 and swingTotal 1+2+…+10 = 55. Without presses, velocity
                            // decays by 0.25 per tick after tick 6, or after tick 4 when
                            // kickedThisFrame is set.
                            if (swingCount < 40) {
                                if (MatchCanvas.key5Held) {
                                    MatchCanvas.key5Held = false;
                                    if (PlayerManager.passedThisFrame && !flagP) {
                                        swingVel += 65536;
                                    } else {
                                        swingVel += 65536;
                                    }
                                    if (PlayerManager.kickedThisFrame && swingCount > 5 &&
                                            MatchCanvas.randomInt(1000) > 900) {
                                        swingVel -= 65536;
                                    }
                                } else if (!PlayerManager.kickedThisFrame && swingCount > 6 ||
                                        PlayerManager.kickedThisFrame && swingCount > 4) {
                                    swingVel -= 16384;
                                }
                                swingTotal += swingVel;
                            }
                            ++swingCount;
                            // Ends on the 41st tick, since swingCount becomes 41 there. With one
                            // computer side, a total below 75 (4915200) gives the ball to the
                            // computer team, and 75 or more gives it to the human team; play
                            // returns to phase 5.
                            if (swingCount > 40) {
                                shake = 10;
                                MatchCanvas.animations.turnTimer = 30;
                                if (swingTotal < 4915200) {
                                    if (leftCpu) {
                                        MatchCanvas.animations.giveBall(0);
                                    } else {
                                        MatchCanvas.animations.giveBall(1);
                                    }
                                    phase = 5;
                                } else {
                                    if (rightCpu) {
                                        MatchCanvas.animations.giveBall(0);
                                    } else {
                                        MatchCanvas.animations.giveBall(1);
                                    }
                                    phase = 5;
                                }
                                MatchCanvas.control.beginTurn(kickSide);
                            }
                            // The push turns once the total passes 60 (3932160 = 60 << 16).
                            if (swingTotal > 3932160) {
                                if (leftCpu) {
                                    MatchCanvas.animations.pushRuck(1, 2);
                                } else {
                                    MatchCanvas.animations.pushRuck(0, 2);
                                }
                            } else {
                                if (leftCpu) {
                                    MatchCanvas.animations.pushRuck(0, 2);
                                } else {
                                    MatchCanvas.animations.pushRuck(1, 2);
                                }
                            }
                        }
                        // The contesting team is kept on the ball each tick while the camera
                        // follows it.
                        MatchCanvas.animations.setPosition(
                            kickSide, MatchCanvas.ball.getX(),
                            MatchCanvas.ball.getY());
                        focusBall();
                        break;
                    case 10:
                        // The lineout begins only once some player kneels and the thrower's line
                        // has more than three players. The marker then restarts at 50.0 rising
                        // with speed 16.0 (1048576).
                        if (MatchCanvas.animations.anyPlayerKneeling() &&
                                MatchCanvas.animations.getLineoutSize(playerIndex) >
                                3) {
                            if (playerIndex == 0 && !leftCpu ||
                                    playerIndex == 1 && !rightCpu) {
                                showBanner(3);
                            }
                            phase = 11;
                            stepTimer = 0;

                            throwMarker = 3276800;
                            markerSpeed = 1048576;
                            markerRising = true;
                        }
                        break;
                    case 11:
                        if (!ballReleased) {
                            // Before release the camera glides over 10 ticks to a point 97 pixels
                            // (6356992) from the throw spot toward the pitch centre.
                            if (MatchCanvas.ball.getY() <
                                    MatchCanvas.stadium.centerY()) {
                                setMovement(kickX16,
                                            kickY16 + 6356992, 10);
                            } else {
                                setMovement(kickX16,
                                            kickY16 - 6356992, 10);
                            }
                            // A computer thrower releases after 40 ticks without using the marker.
                            if (playerIndex == 0 && leftCpu ||
                                    playerIndex == 1 && rightCpu) {
                                ++stepTimer;
                                if (stepTimer > 40) {
                                    ballReleased = true;
                                    flightTimer = 0;
                                    leftTurn = false;
                                    rightTurn = false;
                                }
                            } else if (playerIndex == 0 && !leftCpu ||
                                       playerIndex == 1 && !rightCpu) {
                                // Keys 2 and 8 step jumper through 1..size-1 with wrap-around, and
                                // which way each key steps flips with the half of the pitch the
                                // throw is taken from. Each key is consumed per press.
                                if (MatchCanvas.key2Held) {
                                    MatchCanvas.key2Held = false;
                                    if (MatchCanvas.ball.getY() <
                                            MatchCanvas.stadium.centerY()) {
                                        --jumper;
                                        if (jumper < 1) {
                                            jumper = MatchCanvas.animations
                                                              .getLineoutSize(playerIndex) -
                                                             1;
                                        }
                                    } else {
                                        ++jumper;
                                        if (jumper >= MatchCanvas.animations
                                                              .getLineoutSize(playerIndex)) {
                                            jumper = 1;
                                        }
                                    }
                                } else if (MatchCanvas.key8Held) {
                                    MatchCanvas.key8Held = false;
                                    if (MatchCanvas.ball.getY() <
                                            MatchCanvas.stadium.centerY()) {
                                        ++jumper;
                                        if (jumper >= MatchCanvas.animations
                                                              .getLineoutSize(playerIndex)) {
                                            jumper = 1;
                                        }
                                    } else {
                                        --jumper;
                                        if (jumper < 1) {
                                            jumper = MatchCanvas.animations
                                                              .getLineoutSize(playerIndex) -
                                                             1;
                                        }
                                    }
                                } else if (MatchCanvas.key5Held) {
                                    MatchCanvas.key5Held = false;
                                    ballReleased = true;
                                    flightTimer = 0;
                                    throwMarker >>= 16;
                                    // throwMarker is cut to whole units here. Values 70 and up
                                    // curve by +2, 30 and below by -2, and anything between flies
                                    // straight.
                                    if (throwMarker >= 70) {
                                        curveDir = 2;
                                    } else {
                                        if (throwMarker <= 30) {
                                            curveDir = -2;
                                        } else {
                                            curveDir = 0;
                                        }
                                    }
                                    // The turn flags are mirrored by thrower. Example: marker 80
                                    // gives curve +2, which sets rightTurn for team 0 but leftTurn
                                    // for team 1; team 0 sets leftTurn only with a marker of 30 or
                                    // less.
                                    if (playerIndex == 0) {
                                        if (curveDir < 0) {
                                            leftTurn = true;
                                            rightTurn = false;
                                        } else {
                                            if (curveDir > 0) {
                                                leftTurn = false;
                                                rightTurn = true;
                                            } else {
                                                leftTurn = false;
                                                rightTurn = false;
                                            }
                                        }
                                    } else {
                                        if (curveDir < 0) {
                                            leftTurn = false;
                                            rightTurn = true;
                                        } else {
                                            if (curveDir > 0) {
                                                leftTurn = true;
                                                rightTurn = false;
                                            } else {
                                                leftTurn = false;
                                                rightTurn = false;
                                            }
                                        }
                                    }
                                    if (kickDrillWon) {
                                        leftTurn = false;
                                    }
                                }
                            }
                            // the throw marker swings back and forth between 0 and 100
                            throwMarker += markerSpeed;
                            // At either end the speed reverses and is quartered; otherwise it
                            // accelerates by 2.0 per tick in its current direction. Example: from
                            // 50 with speed 16, the marker goes 66, 84, then 104, clamped to 100
                            // with speed -(20 >> 2) = -5, then 95, 88.
                            if (throwMarker < 0) {
                                throwMarker = 0;
                                markerSpeed = -(markerSpeed >> 2);
                                markerRising = true;
                            }
                            if (throwMarker > 6553600) {
                                throwMarker = 6553600;
                                markerSpeed = -(markerSpeed >> 2);
                                markerRising = false;
                            } else if (markerRising) {
                                markerSpeed += 131072;
                            } else {
                                markerSpeed -= 131072;
                            }
                        } else {
                            // While ballFlying holds, the launch is repeated each tick at height
                            // 64.0 (4194304), aimed toward the pitch centre.
                            if (ballFlying) {
                                // A computer throw always travels 16.0 along y with 4.0 upward. A
                                // human throw uses the curve and the jumper, for example jumper 3
                                // gives 6 + 6 = 12 pixels per tick, with 8.0 upward.
                                if (playerIndex == 0 && leftCpu ||
                                    playerIndex == 1 && rightCpu) {
                                    MatchCanvas.ball
                                          .setHeight(4194304);
                                    if (MatchCanvas.ball.getY() <
                                            MatchCanvas.stadium.centerY()) {
                                        MatchCanvas.ball.launch(
                                            0,
                                            1048576,
                                            262144);
                                    } else {
                                        MatchCanvas.ball.launch(
                                            0,
                                            -1048576,
                                            262144);
                                    }
                                } else {
                                    MatchCanvas.ball
                                          .setHeight(4194304);
                                    if (MatchCanvas.ball.getY() <
                                            MatchCanvas.stadium.centerY()) {
                                        MatchCanvas.ball.launch(
                                            curveDir << 16,
                                            6 +
                                             (jumper <<
                                              1) << 16,
                                            524288);
                                    } else {
                                        MatchCanvas.ball.launch(
                                            curveDir << 16, -
                                            (6 +
                                              (jumper <<
                                               1)) << 16,
                                            524288);
                                    }
                                }
                            }
                        }
                        break;
                    case 12:
                        // Runner control and a side-on camera resume once the flight timer has run
                        // down.
                        if (flightTimer <= 0) {
                            runnerStep();
                            aimSide();
                        }
                        // leftTurn is consumed at once, and randomInt(1000) above 300 starts a
                        // type-1 event for the team opposite the thrower at the ball's spot;
                        // clearBurst then hides that event's sliding text.
                        if (leftTurn) {
                            leftTurn = false;
                            if (MatchCanvas.randomInt(1000) > 300) {
                                onKick(1, 1 - playerIndex,
                                            MatchCanvas.ball.getFixedX(),
                                            MatchCanvas.ball.getFixedY());
                                clearBurst();
                            }
                        }
                        break;
                    case 13:
                        switch (subPhase) {
                            // Step 1 lasts 16 ticks (phaseAux must pass 15) and step 2 lasts 6
                            // more, giving the players time to settle before the teams are placed.
                            case 1:
                                MatchCanvas.animations.resetPositions(15);
                                ++phaseAux;
                                if (phaseAux > 15) {
                                    phaseAux = 0;
                                    subPhase = 2;
                                }
                                break;
                            case 2:
                                ++phaseAux;
                                if (phaseAux > 5) {
                                    phaseAux = 0;
                                    subPhase = 3;
                                }
                                break;
                            case 3:
                                switch (hitResult) {
                                    // Type 1 puts both teams on the event spot in the SORRY
                                    // formation and starts the wipe.
                                    case 1:
                                        MatchCanvas.animations.setPosition(
                                            0, kickX16 >> 16, kickY16 >> 16);
                                        MatchCanvas.animations.setPosition(
                                            1, kickX16 >> 16, kickY16 >> 16);
                                        MatchCanvas.animations.setFormation(0, PlayerManager.SORRY);
                                        MatchCanvas.animations.setFormation(1, PlayerManager.SORRY);
                                        startIntro();
                                        break;
                                    // Type 4 chooses attack or defence icons by half of the pitch
                                    // and gives the throw to the team that did not touch the ball
                                    // last. Both teams go 24 pixels either side of the spot and 64
                                    // pixels toward the centre line.
                                    case 4:
                                        startIntro();
                                        if (MatchCanvas.ball.getY() <
                                                MatchCanvas.stadium.centerY()) {
                                            MatchCanvas.animations.setFormation(0, PlayerManager.ATTACKICONS);
                                            MatchCanvas.animations.setFormation(1, PlayerManager.ATTACKICONS);
                                        } else {
                                            MatchCanvas.animations.setFormation(0, PlayerManager.DEFENSEICONS);
                                            MatchCanvas.animations.setFormation(1, PlayerManager.DEFENSEICONS);
                                        }
                                        if (MatchCanvas.ball.getLastTouch() == 0) {
                                            playerIndex = 1;
                                        } else {
                                            playerIndex = 0;
                                        }
                                        if (MatchCanvas.ball.getY() <
                                                MatchCanvas.stadium.centerY()) {
                                            MatchCanvas.animations.setPosition(
                                                0, (kickX16 >> 16) - 24,
                                                (kickY16 >> 16) + 64);
                                            MatchCanvas.animations.setPosition(
                                                1, (kickX16 >> 16) + 24,
                                                (kickY16 >> 16) + 64);
                                        } else {
                                            MatchCanvas.animations.setPosition(
                                                0, (kickX16 >> 16) - 24,
                                                (kickY16 >> 16) - 64);
                                            MatchCanvas.animations.setPosition(
                                                1, (kickX16 >> 16) + 24,
                                                (kickY16 >> 16) - 64);
                                        }
                                        break;
                                        default:
                                            break;
                                }
                                subPhase = 4;
                                break;
                            case 4:
                                switch (hitResult) {
                                    case 1:
                                        MatchCanvas.animations.setPosition(
                                            0, (kickX16 >> 16) + 12,
                                            (kickY16 >> 16));
                                        MatchCanvas.animations.setPosition(
                                            1, (kickX16 >> 16) - 12,
                                            (kickY16 >> 16) + 2);
                                        MatchCanvas.animations.setFormation(0, PlayerManager.SORRY);
                                        MatchCanvas.animations.setFormation(1, PlayerManager.SORRY);
                                        // Type 1 completes when the wipe covers the screen. It
                                        // goes straight to phase 14 with all phase-14 counters
                                        // zeroed, places the starting positions at the spot and
                                        // records event 4 for both teams.
                                        if (introDone()) {
                                            sparksVisible = false;
                                            MatchCanvas.animations.resetFormation();
                                            subPhase = 0;
                                            cycleTimer = 0;
                                            swingTotal = 0;
                                            swingVel = 0;
                                            phase = 14;
                                            phaseStep = 0;
                                            if (kickSide == 0 && !leftCpu ||
                                                    kickSide == 1 && !rightCpu) {
                                                showBanner(2);
                                            }
                                            MatchCanvas.animations
                                                .setStartingPositions(kickSide, kickX16 >> 16,
                                                   kickY16 >> 16);
                                            swingVel = 0;
                                            MatchCanvas.career.recordEvent(0, 4);
                                            MatchCanvas.career.recordEvent(1, 4);
                                        }
                                        break;
                                    case 4:
                                        // Type 4 completes into phase 10, with the ball reset to
                                        // the spot, the throw flags cleared, jumper 3 and
                                        // stepTimer 0, and records event 3 for both teams.
                                        if (introDone()) {
                                            sparksVisible = false;
                                            MatchCanvas.animations.resetFormation();
                                            subPhase = 0;
                                            MatchCanvas.match.setNextPhase(10);
                                            phase = 10;
                                            leftTurn = true;
                                            rightTurn = false;
                                            MatchCanvas.ball.setPosition(
                                                kickX16, kickY16);
                                            ballFlying = false;
                                            ballReleased = false;
                                            jumper = 3;
                                            stepTimer = 0;
                                            MatchCanvas.animations.assignActivePlayer(
                                                MatchCanvas.animations.activeSide,
                                                MatchCanvas.animations.activeIndex);
                                            MatchCanvas.career.recordEvent(0, 3);
                                            MatchCanvas.career.recordEvent(1, 3);
                                        }
                                        break;
                                        default:
                                            break;
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 14:
                        switch (phaseStep) {
                            // Step 0 holds both teams in SORRY and keeps swingVel at 0 until
                            // phaseStep is set to 1.
                            case 0:
                                MatchCanvas.animations.setFormation(0, PlayerManager.SORRY);
                                MatchCanvas.animations.setFormation(1, PlayerManager.SORRY);
                                focusBall();
                                swingVel = 0;
                                break;
                            // A computer side waits 16 ticks before the lineup. A human side waits
                            // up to 46 ticks, or less if fire is pressed.
                            case 1:
                                if (kickSide == 0 && leftCpu ||
                                        kickSide == 1 && rightCpu) {
                                    ++swingVel;
                                    if (swingVel > 15) {
                                        phaseStep = 2;
                                        MatchCanvas.animations.setupLineout();
                                        swingVel = 0;
                                    }
                                } else {
                                    ++swingVel;
                                    if (swingVel > 45 || MatchCanvas.key5Held) {
                                        MatchCanvas.key5Held = false;
                                        phaseStep = 2;
                                        MatchCanvas.animations.setupLineout();
                                        swingVel = 0;
                                    }
                                }
                                focusBall();
                                break;
                            case 2:
                                MatchCanvas.animations.setFormation(0, PlayerManager.BLOCK_LEFT);
                                MatchCanvas.animations.setFormation(1, PlayerManager.BLOCK_LEFT);
                                ++swingVel;
                                // After 16 blocking ticks the ball is tossed in and the meter
                                // starts at 40.0 (2621440), at rest on its target.
                                if (swingVel > 15) {
                                    phaseStep = 3;
                                    MatchCanvas.animations.tossBall();
                                    swingVel = 0;
                                    meterTarget = 2621440;
                                    swingVel = 0;
                                    meterCur = meterTarget;
                                    meterVel = 0;
                                }
                                break;
                            case 3:
                                MatchCanvas.animations.setPosition(
                                    kickSide, MatchCanvas.ball.getX() - 32,
                                    MatchCanvas.ball.getY() + 32);
                                MatchCanvas.animations
                                    .setFormation(kickSide, PlayerManager.PREP_KICK);
                                MatchCanvas.animations.setPosition(
                                    1 - kickSide,
                                    MatchCanvas.ball.getX() + 64,
                                    MatchCanvas.ball.getY() + 32);
                                MatchCanvas.animations
                                    .setFormation(1-kickSide, PlayerManager.PREP_HIT);
                                // Each press adds 8.0 to the target and each idle tick removes
                                // 0.5, kept within 0 to 100.
                                if (MatchCanvas.key5Held) {
                                    MatchCanvas.key5Held = false;
                                    meterTarget += 524288;
                                } else {
                                    meterTarget -= 32768;
                                }
                                if (meterTarget < 0) meterTarget = 0;
                                if (meterTarget > 6553600)
                                    meterTarget = 6553600;
                                // the meter follows the target with limited speed
                                if (meterCur < meterTarget) {
                                    meterVel += 32768;
                                    if (meterVel > 131072)
                                        meterVel = 131072;
                                } else {
                                    if (meterCur > meterTarget) {
                                        meterVel -= 32768;
                                        if (meterVel < -131072)
                                            meterVel = -131072;
                                    }
                                }
                                // Example: target 40, meter 40, speed 0; an idle tick moves the
                                // target to 39.5 and the speed to -0.5, so the meter reads 39.5;
                                // the next idle tick gives 39.0, speed -1.0 and meter 38.5.
                                // Hitting 100 stops the meter dead.
                                meterCur += meterVel;
                                if (meterCur < 0) meterCur = 0;
                                if (meterCur > 6553600) {
                                    meterCur = 6553600;
                                    meterVel = 0;
                                }
                                // Above 50 the push is 2, above 75 it is 4.
                                if (meterCur >> 16 > 50 && meterCur >> 16 <= 75) {
                                    if (rightCpu) {
                                        MatchCanvas.animations.pushScrum(0, 2);
                                    } else {
                                        MatchCanvas.animations.pushScrum(1, 2);
                                    }
                                } else {
                                    if (meterCur >> 16 > 75) {
                                        if (rightCpu) {
                                            MatchCanvas.animations.pushScrum(0, 4);
                                        } else {
                                            MatchCanvas.animations.pushScrum(1, 4);
                                        }
                                    } else {
                                        // At 50 or below the push goes to the computer team with
                                        // strength 1, which is the left team when the right is
                                        // human.
                                        if (rightCpu) {
                                            MatchCanvas.animations.pushScrum(1, 1);
                                        } else {
                                            MatchCanvas.animations.pushScrum(0, 1);
                                        }
                                    }
                                }
                                // The meter contest lasts 76 ticks (swingVel above 75); step 4
                                // then hands control to runnerStep once swingVel passes 85.
                                ++swingVel;
                                if (swingVel > 75) phaseStep = 4;
                                focusBall();
                                break;
                            case 4:
                                MatchCanvas.animations.setPosition(
                                    kickSide, MatchCanvas.ball.getX() - 16,
                                    MatchCanvas.ball.getY());
                                MatchCanvas.animations
                                    .setFormation(kickSide, PlayerManager.PREP_KICK);
                                aimSide();
                                ++swingVel;
                                if (swingVel > 85) {
                                    MatchCanvas.animations.turnTimer = 30;
                                    runnerStep();
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    // Kick aim: the stadium switches to mode 1 and locks, and the teams stand by
                    // the posts: the kicking team at centre x on the horizon, the other at the
                    // side edge on the centre line. steerBall drives the aim every tick.
                    case 15:
                        MatchCanvas.stadium.setMode(1);
                        MatchCanvas.stadium.lock();
                        MatchCanvas.ball.updateAim();
                        if (kickSide == 0) {
                            MatchCanvas.animations.setPosition(
                                0, MatchCanvas.stadium.centerX(),
                                MatchCanvas.stadium.getHorizon());
                            MatchCanvas.animations.setPosition(
                                1, MatchCanvas.stadium.getRightEdge(),
                                MatchCanvas.stadium.centerY());
                        } else {
                            MatchCanvas.animations.setPosition(
                                0, MatchCanvas.stadium.getLeftEdge(),
                                MatchCanvas.stadium.centerY());
                            MatchCanvas.animations.setPosition(
                                1, MatchCanvas.stadium.centerX(),
                                MatchCanvas.stadium.getHorizon());
                        }
                        MatchCanvas.animations.setFormation(0, PlayerManager.LEVEL_COMPLETE);
                        MatchCanvas.animations.setFormation(1, PlayerManager.LEVEL_COMPLETE);
                        steerBall();
                        break;
                    case 16:
                        // Try celebration: five small particles per tick over the 176 × 220 area
                        // around the camera, with large ones while the countdown from 15 lasts.
                        for (int i = 0; i < 5; ++i) {
                            MatchCanvas.particles.spawn(
                                4, 1,
                                teamColours[colourIndex], 255,
                                64, 8, 2,
                                screenX - 5767168 + (MatchCanvas.randomInt(176) << 16),
                                screenY - 7208960 + (MatchCanvas.randomInt(220) << 16),
                                MatchCanvas.randomInt(160) << 16,
                                MatchCanvas.randomInt(8) - 4 << 16,
                                MatchCanvas.randomInt(4) - 2 << 16,
                                524288);
                            ++colourIndex;
                            if (colourIndex >= teamColours.length) {
                                colourIndex = 0;
                            }
                        }
                        if (--countdown > 0) {
                            MatchCanvas.particles.spawn(
                                3, 1,
                                teamColours[MatchCanvas.randomInt(4)], 255,
                                128, 50, 50,
                                screenX - 5767168 + (MatchCanvas.randomInt(176) << 16),
                                screenY - 7208960 + (MatchCanvas.randomInt(220) << 16),
                                8 + MatchCanvas.randomInt(40) << 16,
                                MatchCanvas.randomInt(8) - 4 << 16,
                                MatchCanvas.randomInt(4) << 16,
                                524288);
                        }
                        // At frameTick 60, counted from scoreTry, the scorer's conversion is set
                        // up and the replay of the stored snapshots begins.
                        if (frameTick == 60) {
                            setupConversion(sideIndex);
                            startReplay();
                        }
                        break;
                }
                aimForward();
                MatchCanvas.ball.update();
                MatchCanvas.animations.update();
                // Deferred phase changes land here, after this tick's camera, ball and animation
                // updates, and trigger the entry actions of the new phase.
                if (phaseChangePending) {
                    phaseChangePending = false;
                    phase = nextPhase;
                    switch (phase) {
                        default:
                            break;
                        case 5:
                        case 6:
                            MatchCanvas.animations.setFormation(0, PlayerManager.STILL_DOWN);
                            MatchCanvas.animations.setFormation(1, PlayerManager.STILL_DOWN);
                            break;
                        // Runner phase entry: the banner is for a human owner. The owner stands 48
                        // pixels behind fieldX at fieldY and the other team 448 pixels beyond it
                        // at y 0. Event 5 is recorded for both teams.
                        case 7:
                            if (MatchCanvas.ball.getOwner() == 0 &&
                                !leftCpu ||
                                MatchCanvas.ball.getOwner() == 1 &&
                                !rightCpu) {
                                showBanner(0);
                            }
                            stepTimer = 0;
                            if (MatchCanvas.ball.getOwner() == 0) {
                                MatchCanvas.animations.setPosition(
                                    0, fieldX - 48,
                                    fieldY);
                                MatchCanvas.animations.setPosition(
                                    1, fieldX + 448, 0);
                            } else {
                                MatchCanvas.animations.setPosition(
                                    0, fieldX - 448, 0);
                                MatchCanvas.animations.setPosition(
                                    1, fieldX + 48,
                                    fieldY);
                            }
                            MatchCanvas.animations.setFormationMode(1, 0);
                            MatchCanvas.animations.setFormationMode(1, 1);
                            if (MatchCanvas.ball.getOwner() == 0) {
                                setPickupFormation(0);
                                MatchCanvas.animations
                                    .setFormation(1, PlayerManager.HOLD_BALL);
                            } else {
                                MatchCanvas.animations
                                    .setFormation(0, PlayerManager.HOLD_BALL);
                                setPickupFormation(1);
                            }
                            MatchCanvas.career.recordEvent(0, 5);
                            MatchCanvas.career.recordEvent(1, 5);
                            break;
                        case 8:
                            showBanner(1);
                            // Contest entry: flagP is drawn, the push counters are zeroed, the
                            // kicking side goes to mode 1 and event 6 is recorded for both teams.
                            if (MatchCanvas.randomInt(1000) >
                                    900) {
                                flagP = true;
                            } else {
                                flagP = false;
                            }
                            cycleTimer = 0;
                            swingTotal = 0;
                            swingVel = 0;
                            swingCount = 0;
                            MatchCanvas.animations.setFormationMode(1, kickSide);
                            setPickupFormation(MatchCanvas.ball
                                               .getOwner());
                            MatchCanvas.career.recordEvent(0, 6);
                            MatchCanvas.career.recordEvent(1, 6);
                            break;
                        case 12:
                            // Starting at -30 makes the computer wait in runnerStep 70 ticks
                            // rather than 40 before passing.
                            stepTimer = -30;
                            MatchCanvas.animations.setFormationMode(1, 0);
                            MatchCanvas.animations.setFormationMode(1, 1);
                            MatchCanvas.animations.setPosition(
                                0, MatchCanvas.ball.getX(),
                                MatchCanvas.ball.getY());
                            MatchCanvas.animations.setPosition(
                                1, MatchCanvas.ball.getX(),
                                MatchCanvas.ball.getY());
                            setPickupFormation(0);
                            setPickupFormation(1);
                            break;
                    }
                }
                break;
            // Run-back after a score, with celebration particles until the wipe covers the screen.
            case 8:
                aimForward();
                MatchCanvas.ball.update();
                MatchCanvas.animations.update();
                for (int i = 0; i < 5; ++i) {
                    MatchCanvas.particles.spawn(
                        4, 1,
                        teamColours[colourIndex], 255,
                        64, 8, 2,
                        screenX - 5767168 + (MatchCanvas.randomInt(176) << 16),
                        screenY - 7208960 + (MatchCanvas.randomInt(220) << 16),
                        MatchCanvas.randomInt(160) << 16,
                        MatchCanvas.randomInt(8) - 4 << 16,
                        MatchCanvas.randomInt(4) - 2 << 16,
                        524288);
                    ++colourIndex;
                    if (colourIndex >= teamColours.length) {
                        colourIndex = 0;
                    }
                }
                // The camera glides back to the centre over 10 ticks and the ball is hidden at x
                // 0. The teams stand 96 pixels apart in the STILL/HONOUR pair chosen by facing, in
                // stage 2 or 3 with phase 4.
                if (introDone()) {
                    setMovement(
                        MatchCanvas.stadium.centerX() << 16,
                        MatchCanvas.stadium.centerY() << 16, 10);
                    frameTick = 0;
                    MatchCanvas.ball.setPosition(0, MatchCanvas.stadium.centerY() << 16);
                    MatchCanvas.animations.setBallPosition(0, MatchCanvas.stadium.centerY() << 16);
                    subPhase = 0;
                    hitResult = 0;
                    MatchCanvas.ball.setVisible(false);
                    if (facing == 0) {
                        stage = 2;
                        MatchCanvas.animations.setPosition(
                            0, MatchCanvas.stadium.centerX(),
                            MatchCanvas.stadium.centerY());
                        MatchCanvas.animations.setPosition(
                            1, MatchCanvas.stadium.centerX() + 96,
                            MatchCanvas.stadium.centerY());
                        MatchCanvas.animations.setFormation(0, PlayerManager.STILL);
                        MatchCanvas.animations.setFormation(1, PlayerManager.HONOUR);
                    } else {
                        stage = 3;
                        MatchCanvas.animations.setPosition(
                            0, MatchCanvas.stadium.centerX() - 96,
                            MatchCanvas.stadium.centerY());
                        MatchCanvas.animations.setPosition(
                            1, MatchCanvas.stadium.centerX(),
                            MatchCanvas.stadium.centerY());
                        MatchCanvas.animations.setFormation(1, PlayerManager.STILL);
                        MatchCanvas.animations.setFormation(0, PlayerManager.HONOUR);
                    }
                    MatchCanvas.animations.resetFormation();
                    phase = 4;
                }
                break;
                case 9:
                    // Conversion result: the stadium leaves the kick view after 10 ticks, and
                    // after more than 60 ticks startRunBack takes over.
                    if(downTimer > 10){
                        MatchCanvas.stadium.setMode(0);
                    }
                    MatchCanvas.ball.update();
                    MatchCanvas.animations.update();
                    focusBall();
                    aimForward();
                    for (int i = 0; i < 5; ++i) {
                        MatchCanvas.particles.spawn(
                            4, 1, teamColours[colourIndex], 255,
                            64, 8, 2,
                            screenX - 5767168 + (MatchCanvas.randomInt(176) << 16),
                            screenY - 7208960 + (MatchCanvas.randomInt(220) << 16),
                            MatchCanvas.randomInt(160) << 16,
                            MatchCanvas.randomInt(8) - 4 << 16,
                            MatchCanvas.randomInt(4) - 2 << 16,
                            524288);
                        ++colourIndex;
                        if (colourIndex >= teamColours.length) {
                            colourIndex = 0;
                        }
                    }
                    ++downTimer;
                    if(downTimer > 60){
                        startRunBack();
                    }
                break;
            // Full time: the whistle sounds at ticks 8, 16 and 24. A left action passes both
            // scores to the career, sets the canvas state to 1 and opens the main menu, or screen
            // 52 when the match came from a menu or demo, then restarts the music.
            case 20:
                ++tickCount;
                if ((tickCount == 8) || (tickCount == 16) || (tickCount == 24)) {
                    MatchCanvas.playSfx(2);
                }
                if (MatchCanvas.consumeLeftAction()) {
                    MatchCanvas.career.onMatchResult(scores[0], scores[1]);
                    MatchCanvas.state = 1;
                    if (!MatchCanvas.career.fromMenu && !CareerData.demoMode) {
                        MatchCanvas.options.enterMainMenu();
                    } else {
                        MatchCanvas.options.screen = 52;
                    }
                    MatchCanvas.startMusic();
                }
                break;
            default:
                break;
        }
        // A stage requested during this tick takes effect only now, after the old stage's code has
        // run. Entering stage 4 or 6 puts both teams in STILL_DOWN.
        if (stageChangePending) {
            stageChangePending = false;
            stage = nextStage;
            switch (stage) {
                default:
                    break;
                case 4:
                case 6:
                    MatchCanvas.animations.setFormation(0, PlayerManager.STILL_DOWN);
                    MatchCanvas.animations.setFormation(1, PlayerManager.STILL_DOWN);
                    break;
            }
        }
        MatchCanvas.particles.update();
        // Cleared last so that everything above, including calls into other classes this tick,
        // sees the values set during the frame.
        PlayerManager.passedThisFrame = false;
        PlayerManager.kickedThisFrame = false;
    }

    /**
     * For a computer owner, no pass happens until stepTimer passes 40, and from then on a random
     * short or long pass is tried on every call, because stepTimer is not reset here. A human
     * owner uses keys 1 and 3 and the 300 ms fire rule.
     */
    private void runnerStep() {
        if (MatchCanvas.ball.getOwner() == 0 && leftCpu ||
            MatchCanvas.ball.getOwner() == 1 && rightCpu) {
            ++stepTimer;
            if (stepTimer > 40) {
                if (MatchCanvas.ball.getOwner() == 0) {
                    if (MatchCanvas.randomInt(1000) > 500) {
                        MatchCanvas.animations.passShort();
                    } else {
                        MatchCanvas.animations.passLong();
                    }
                } else {
                    if (MatchCanvas.randomInt(1000) > 500) {
                        MatchCanvas.animations.passShort();
                    } else {
                        MatchCanvas.animations.passLong();
                    }
                }
            }
        } else {
            if (MatchCanvas.ball.getOwner() == 0 &&
                !leftCpu ||
                MatchCanvas.ball.getOwner() == 1 &&
                !rightCpu) {
                if (MatchCanvas.key1Held) {
                    MatchCanvas.key1Held = false;
                    MatchCanvas.animations.passShort();
                }
                if (MatchCanvas.key3Held) {
                    MatchCanvas.key3Held = false;
                    MatchCanvas.animations.passLong();
                }
                if (wasDown) {
                    if (System.currentTimeMillis() - lastTime >= 300L) {
                        MatchCanvas.key5Held = false;
                        MatchCanvas.animations.passLong();
                        wasDown = false;
                    } else if (!MatchCanvas.key5Held) {
                        MatchCanvas.animations.passShort();
                        wasDown = false;
                    }
                } else if (MatchCanvas.key5Held) {
                    lastTime = System.currentTimeMillis();
                    wasDown = true;
                }
            }
        }
        // Every call renews the owner's 40-tick timeout, so during a flight in phase 5 the owning
        // team is not dropped to STILL_DOWN.
        if (MatchCanvas.ball.getOwner() == 0) {
            MatchCanvas.match.timeoutLeft = 40;
        } else {
            MatchCanvas.match.timeoutRight = 40;
        }
    }

    /**
     * Returns true only on the tick a human-aimed kick launches; computer kicks and waiting ticks
     * return false. Nothing happens until the kicker is ready (isPlayerReady(side, 9, 64)) or demo
     * mode is on.
     */
    public final boolean steerBall() {
        if (MatchCanvas.animations.isPlayerReady(side, 9, 64) ||
                CareerData.demoMode) {
            if ((side == 0 && leftCpu ||
                    side == 1 && rightCpu) && !CareerData.demoMode) {
                // The computer places the ball and launches with the ball's own auto velocity once
                // holdTimer goes below zero.
                if (--holdTimer < 0) {
                    if (side == 0) {
                        MatchCanvas.ball.placeForKick(kickX, kickY, 0, 1);
                    } else {
                        MatchCanvas.ball.placeForKick(kickX, kickY, 0, 0);
                    }
                    launchBall(MatchCanvas.ball.autoVx, MatchCanvas.ball.autoVy, MatchCanvas.ball.autoVz);
                    MatchCanvas.stadium.unlock();
                }
            } else {
                // For a human, ox and oy point along heading and dxCam and dyCam are the
                // perpendicular, a quarter turn on, which drawTrail uses as the trail's
                // half-width.
                showBanner(4);
                // angle is in 1/4096 turns; 1024 is a quarter turn
                ox = Scene3D.cos(heading) << 4;
                oy = Scene3D.sin(heading) << 4;
                dxCam = Scene3D.cos(heading + 1024 & 0xfff) << 4;
                dyCam = Scene3D.sin(heading + 1024 & 0xfff) << 4;
                radius = zoom;
                // Keys 4 and 6 turn 16/4096 of a turn per tick. Keys 8 and 2 move zoom by 256
                // between 4096 and 8192, so the full range takes 16 ticks.
                if (MatchCanvas.key4Held) heading -= 16;
                if (MatchCanvas.key6Held) heading += 16;
                if (MatchCanvas.key8Held) {
                    zoom -= 256;
                    if (zoom < 4096)
                        zoom = 4096;
                }
                if (MatchCanvas.key2Held) {
                    zoom += 256;
                    if (zoom > 8192)
                        zoom = 8192;
                }
                radius = zoom << 8;
                // The preview flight uses the current aim, and the camera glides to its apex over
                // 5 ticks.
                MatchCanvas.ball.simulateKick(kickX,
                            kickY, 0, ox, oy,
                            radius, 64);
                setMovement(
                    Ball.apexX, Ball.apexY, 5);
                // Outside demo mode, decreasePower(-1) returning true fires the kick, and fire
                // fires it in any mode.
                if ((MatchCanvas.animations.isPlayerReady(side, 9, 64) ||
                        CareerData.demoMode) &&
                       (!CareerData.demoMode && MatchCanvas.animations.decreasePower(-1) ||
                        MatchCanvas.key5Held)) {
                    launchBall(ox, oy,
                            radius);
                    MatchCanvas.key5Held = false;
                    MatchCanvas.stadium.unlock();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The icon stands at x 44 for side 0 or 132 for side 1 (a quarter and three quarters of the
     * 176-pixel width), at y 110. A black 6-pixel strip sits just below it, with the 4-pixel power
     * bar inset by one pixel inside it.
     */
    public final void drawBallMarker(Graphics var5) {
        if (side == 0) {
            refX = 44;
            refY = 110;
        } else {
            refX = 132;
            refY = 110;
        }
        MatchCanvas.warningIcon.setRefPixelPosition(refX, refY);
        MatchCanvas.warningIcon.paint(var5);
        labelW = MatchCanvas.warningIcon.getWidth();
        labelH = MatchCanvas.warningIcon.getHeight();
        var5.setColor(0);
        var5.fillRect(refX - (labelW >> 1), refY + (labelH >> 1) + 2, labelW,
                      6);
        MatchCanvas.animations.barWidth = MatchCanvas.animations.powerBarWidth(labelW);
        var5.setColor(MatchCanvas.animations.powerColor());
        var5.fillRect(refX - (labelW >> 1) + 1, refY + (labelH >> 1) + 3,
                      MatchCanvas.animations.barWidth, 4);
    }

    /**
     * Each segment is a triangle from the two points dxCam either side of trail point i to the
     * point i+1. The first pass draws the ground shadow at height 0 in colour 0; the second draws
     * it at real height, fading from yellow, for example index 4 gives 0xffff00 - 0x2000 =
     * 0xffdf00. Index i+1 is read, so the trail needs more entries than getTileSize.
     */
    public final void drawTrail() {
        if (MatchCanvas.animations.isPlayerReady(side, 9, 64) ||
                CareerData.demoMode) {
            // alternate halves of the trail on successive frames
            parity++;
            parity &= 1;
            for (loopIdx = parity; loopIdx < MatchCanvas.career.getTileSize();
                                             loopIdx += 2) {
                MatchCanvas.stadium.drawTrail(
                    MatchCanvas.ball.trail[loopIdx][0] + dxCam >>
                    16,
                    MatchCanvas.ball.trail[loopIdx][1] + dyCam >>
                    16, 0,
                    MatchCanvas.ball.trail[loopIdx][0] - dxCam >>
                    16,
                    MatchCanvas.ball.trail[loopIdx][1] - dyCam >>
                    16, 0,
                    MatchCanvas.ball.trail[loopIdx + 1][0] >>
                    16,
                    MatchCanvas.ball.trail[loopIdx + 1][1] >>
                    16, 0, 0);
            }
            for (loopIdx = parity; loopIdx < MatchCanvas.career.getTileSize();
                                             loopIdx += 2) {
                MatchCanvas.stadium.drawTrail(
                    MatchCanvas.ball.trail[loopIdx][0] + dxCam >>
                    16,
                    MatchCanvas.ball.trail[loopIdx][1] + dyCam >>
                    16,
                    MatchCanvas.ball.trail[loopIdx][2] >> 16,
                    MatchCanvas.ball.trail[loopIdx][0] - dxCam >>
                    16,
                    MatchCanvas.ball.trail[loopIdx][1] - dyCam >>
                    16,
                    MatchCanvas.ball.trail[loopIdx][2] >> 16,
                    MatchCanvas.ball.trail[loopIdx + 1][0] >>
                    16,
                    MatchCanvas.ball.trail[loopIdx + 1][1] >>
                    16,
                    MatchCanvas.ball.trail[loopIdx + 1][2] >>
                    16, 0xffff00 - (loopIdx << 11));
            }
        }
    }

    /**
     * Any kick launch resets the conversion timer and switches to phase 5, where the conversion
     * timeout counts from zero.
     */
    public final void launchBall(int keyX, int keyY, int spinAngle) {
        MatchCanvas.ball.launch(keyX, keyY, spinAngle);
        phase = 5;
        conversionTimer = 0;
    }

    /**
     * Stores the spot and team, gives a computer kicker 30 ticks, points the aim at heading 0 for
     * side 0 or 2048 for side 1, and delays the trail by 5 drawn frames.
     */
    public final void prepareKick(int throwX, int throwY, int throwSide) {
        kickX = throwX;
        kickY = throwY;
        side = throwSide;
        holdTimer = 30;
        resetAim();
        if (side == 0) {
            heading = 0;
        } else {
            heading = 2048;
        }
        kickTimer = 5;
    }

    public final void onKick(int resultType, int defSide,
                                  int hitX, int hitY) {
        // Events are refused while a stoppage is running, for type 4 during a lineout (phases 10
        // to 12), and in stages 8, 15 and 16.
        if (subPhase != 0) return;
        if (resultType == 4 &&
                (phase == 10 || phase == 11 || phase == 12)) {
            return;
        }
        if (stage == 8 || stage == 16 || stage == 15) {
            return;
        }
        // The result text starts at x -32 at speed 24 and runs for 100 frames, and the event's
        // player becomes the active one.
        burstX = -32;
        burstSpeed = 24;
        MatchCanvas.animations.assignActivePlayer(Ball.hitTeam, Ball.hitPlayer);
        burstTimer = 100;
        hitResult = resultType;
        kickSide = defSide;
        kickX16 = hitX;
        kickY16 = hitY;
        subPhase = 1;
        phaseAux = 0;
        startX = kickX16;
        startY = kickY16 - 3145728;
        switch (hitResult) {
            default:
                break;
            // The spot is pulled to exactly 120 pixels from the nearer touchline. For example, a
            // hit 50 pixels below the horizon moves to horizon + 120, and startY is recomputed 48
            // pixels above it.
            case 1:
                MatchCanvas.playSfx(2);
                // A hit within 120 pixels of either touchline is pulled in to 120 pixels from the
                // nearer touchline, so the set piece has room on the pitch.
                if (Math.abs((kickY16 >> 16) - MatchCanvas.stadium.getFarLimit()) < 120
                        || Math.abs((kickY16 >> 16) - MatchCanvas.stadium.getHorizon()) < 120) {
                    if (kickY16 >> 16 > MatchCanvas.stadium.centerY()) {
                        kickY16 = MatchCanvas.stadium.getFarLimit() - 120 << 16;
                        startY = kickY16 - 3145728;
                    } else {
                        kickY16 = MatchCanvas.stadium.getHorizon() + 120 << 16;
                        startY = kickY16 - 3145728;
                    }
                }
                sparksVisible = true;
                Scene3D.startFlash(2, 10, 0xff0000, 0xffc080, 0x808080, 0);
                break;
            case 3:
                MatchCanvas.playSfx(2);
                // falls through
            case 5:
                // Types 3 and 5 skip the stoppage: subPhase returns to 0, phase 15 is requested
                // for later, the kick is prepared at the raw hit spot, and the camera glides there
                // over 10 ticks.
                subPhase = 0;
                MatchCanvas.match.setNextPhase(15);
                MatchCanvas.animations.resetPower();
                prepareKick(hitX, hitY, defSide);
                MatchCanvas.animations.resetPositions(15);
                setMovement(kickX16, kickY16, 10);
                return;
            case 4:
                MatchCanvas.playSfx(2);
                // Type 4 moves the spot onto the line, 16 pixels past the far limit below the
                // centre or on the horizon above it.
                if (kickY16 > MatchCanvas.stadium.centerY() << 16) {
                    kickY16 = MatchCanvas.stadium.getFarLimit() + 16 << 16;
                } else {
                    kickY16 = MatchCanvas.stadium.getHorizon() - 0 << 16;
                }
                MatchCanvas.animations.assignActivePlayer(MatchCanvas.animations.activeSide,
                            MatchCanvas.animations.activeIndex);
                sparksVisible = true;
                Scene3D.startFlash(2, 10, 0xff0000, 0xffc080, 0x808080, 0);
                break;
        }
        // Types 1 and 4 and any unhandled type enter the phase-13 stoppage, with the camera
        // gliding to the spot over 10 ticks.
        phase = 13;
        setMovement(kickX16, kickY16, 10);
    }

    private void clearBurst() {
        burstTimer = 0;
    }

    /**
     * The spark effect shows only while the burst lasts and until introDone clears sparksVisible.
     */
    public final void drawSparks(Graphics v) {
        if (burstTimer > 0 && sparksVisible) {
            Scene3D.draw(v);
        }
    }

    /**
     * Each call ages the burst by one frame. Speed grows by 1 up to 32, and within 64 pixels of x
     * 88 the text moves only a quarter as fast. Example: at speed 32 it moves 8 pixels per frame
     * through the middle and 32 elsewhere.
     */
    public final void drawBurst(Graphics var5) {
        if (burstTimer > 0) {
            --burstTimer;
            if (hitResult > 0) {
                MatchCanvas.text.drawText(var5,
                        RESULT_TEXTS[hitResult], burstX,
                        110, 33, 0);
            }
            ++burstSpeed;
            if (burstSpeed > 32) {
                burstSpeed = 32;
            }
            // slow down while passing the screen centre
            if (Math.abs(burstX - 88) < 64) {
                burstX += burstSpeed >> 2;
            } else {
                burstX += burstSpeed;
            }
        }
    }

    /**
     * Near the complement of needsInput: the set-up stages and set-piece phases count as
     * interactive, phase 14 only after step 0, and stage 1 counts although updateFrame has no
     * branch for it.
     */
    public final boolean isInteractive() {
        switch (stage) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 8:
                return true;
                default:
                    break;
        }
        switch (phase) {
            case 7:
            case 8:
            case 10:
            case 11:
            case 13:
            case 15:
            case 16:
                return true;
            case 14:
                if (phaseStep == 0) {
                    return false;
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Drives the match clock: the minute advances only while this is true, which rules out the
     * kickoff stages, the run-back and every set-piece phase.
     */
    public final boolean needsInput() {
        switch (stage) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 8:
                return false;
            default:
                break;
        }
        switch (phase) {
            case 7:
            case 8:
            case 10:
            case 11:
            case 13:
            case 14:
            case 15:
            case 16:
                return false;
            default:
                return true;
        }
    }

    public final void setHitPos(int x, int y) {
        hitX = x;
        hitY = y;
    }

    /**
     * Strict box test around the stored hit position: a point exactly rx or ry away does not
     * count.
     */
    public final boolean isNear(int x, int y, int rx, int ry) {
        if (Math.abs(hitX - x) < rx && Math.abs(hitY - y) < ry) {
            return true;
        }
        return false;
    }

    public final void setFieldPos(int x, int y) {
        fieldX = x;
        fieldY = y;
    }

    /**
     * Requests for the current stage are dropped. If several arrive before the end of updateFrame,
     * the last one wins.
     */
    public final void setNextStage(int s) {
        if (s == stage) return;
        stageChangePending = true;
        this.nextStage = s;
    }

    public final void setNextPhase(int p) {
        // During a stoppage (phase 13) all requests are dropped, so the stoppage ends through its
        // own steps. Otherwise the last request before the open-play branch applies it wins.
        if (phase == 13) return;
        if (p == phase) return;
        phaseChangePending = true;
        this.nextPhase = p;
    }

    private void setPickupFormation(int var3) {
        // The pitch height between horizon and far limit is split into bands: more than a quarter
        // of it above centre takes the left pickup, more than a quarter below takes the right, and
        // the middle half the plain pickup.
        if (MatchCanvas.ball.getY() <
                MatchCanvas.stadium.centerY() -
                (MatchCanvas.stadium.getFarLimit() -
                 MatchCanvas.stadium.getHorizon() >> 2)) {
            MatchCanvas.animations.setFormation(var3, PlayerManager.PICKUP_BALL_LEFT);
        } else {
            if (MatchCanvas.ball.getY() >
                    MatchCanvas.stadium.centerY() +
                    (MatchCanvas.stadium.getFarLimit() -
                     MatchCanvas.stadium.getHorizon() >> 2)) {
                MatchCanvas.animations.setFormation(var3, PlayerManager.PICKUP_BALL_RIGHT);
            } else {
                MatchCanvas.animations.setFormation(var3, PlayerManager.PICKUP_BALL);
            }
        }
    }

    public final void setCpuControlled(int var5, boolean s) {
        if (var5 == 0) {
            this.leftCpu = s;
        } else {
            rightCpu = s;
        }
    }

    /**
     * Requires steps to be non-zero. Integer division truncates, so the glide can stop up to
     * steps-1 units short. Example: 100 pixels (6553600) over 40 steps moves 163840 (2.5 pixels)
     * per tick.
     */
    public final void setMovement(int targetX, int targetY, int steps) {
        moveMode = 2;
        dirX = (targetX - screenX) / steps;
        dirY = (targetY - screenY) / steps;
        this.moveSteps = steps;
    }

    /**
     * A 2-tick glide recomputed every tick makes the camera close half the remaining gap per tick.
     */
    public final void focusBall() {
        setMovement(MatchCanvas.ball.getFixedX(),
                MatchCanvas.ball.getFixedY(), 2);
    }

    /**
     * The camera is placed 44 pixels (2883584) on the owner's side of the ball, left of it for
     * team 0 and right for team 1, and reaches it in 3 ticks.
     */
    public final void aimSide() {
        int x;
        if (MatchCanvas.ball.getOwner() == 0) {
            x = MatchCanvas.ball.getFixedX() -
                2883584;
        } else {
            x = MatchCanvas.ball.getFixedX() +
                2883584;
        }
        int y = MatchCanvas.ball.getFixedY();
        moveMode = 2;
        dirX = (x - screenX) / 3;
        dirY = (y - screenY) / 3;
        moveSteps = 3;
    }

    public final void aimForward() {
        switch (moveMode) {
            default:
                break;
            case 0:
                break;
            case 1:
                screenX = MatchCanvas.ball.getFixedX();
                screenY = MatchCanvas.ball.getFixedY();
                break;
            // Modes 2 and 3 move by the stored step and fall back to mode 0 when the steps run
            // out.
            case 2:
                screenX += dirX;
                screenY += dirY;
                --moveSteps;
                if (moveSteps <= 0) {
                    moveMode = 0;
                }
                break;
            case 3:
                screenX += dirX;
                screenY += dirY;
                --moveSteps;
                if (moveSteps <= 0) {
                    moveMode = 0;
                }
                break;
            // Mode 4 keeps the same 44-pixel offset from the ball as aimSide, without any glide.
            case 4:
                if (MatchCanvas.ball.getOwner() == 0) {
                    screenX = MatchCanvas.ball.getFixedX() -
                                          2883584;
                } else {
                    screenX = MatchCanvas.ball.getFixedX() +
                                          2883584;
                }
                screenY = MatchCanvas.ball.getFixedY();
                break;
        }
    }

    public final void drawWorld(Graphics var5) {
        MatchCanvas.stadium.setGraphics(var5);
        // The view's top edge is 110 pixels (7208960) above the camera, half of the 220-pixel
        // height.
        MatchCanvas.stadium.renderFrame(
            projectX(screenX >> 16, screenY >> 16) >> 16,
            screenY - 7208960 >> 16);
        // Players are drawn in layers around the match sprites, with the posts on top. Particles,
        // weather and the minimap appear only in the unprojected view, and the minimap not in demo
        // mode.
        MatchCanvas.animations.drawLayer(var5, true);
        MatchCanvas.animations.drawMatch(var5);
        MatchCanvas.animations.drawLayer(var5, false);
        MatchCanvas.stadium.drawPostsAlt();
        if (MatchCanvas.stadium.projected == 0) {
            MatchCanvas.particles.render(var5);
        }

        if (MatchCanvas.stadium.projected == 0 &&
            (MatchCanvas.career.isRaining() || MatchCanvas.career.isSnowing())) {
            MatchCanvas.effects.draw();
        }
        if (!CareerData.demoMode &&
            MatchCanvas.stadium.projected == 0) {
            MatchCanvas.stadium.drawMinimap(var5);
        }
        switch (stage) {
            default:
                break;
            case 4:
            case 6:
                switch (phase) {
                    default:
                        break;
                    // The contest meter shows swingTotal, mirrored as 100 minus the value when the
                    // left team is computer-run, so the human always fills from one fixed end.
                    case 8:
                        if (swingCount < 40) {
                            if (leftCpu) {
                                drawMeter(var5,
                                        88,
                                        55, 0,
                                        100 -
                                        (swingTotal >> 16));
                            } else {
                                drawMeter(var5,
                                        88,
                                        55, 1,
                                        swingTotal >> 16);
                            }
                        }
                        break;
                    // The marker meter appears only for a human thrower before release.
                    case 11:
                        if (!ballReleased &&
                                (playerIndex == 0 && !leftCpu ||
                                 playerIndex == 1 && !rightCpu)) {
                            drawMeter(var5,
                                    88,
                                    55, 2, throwMarker >> 16);
                        }
                        break;
                    case 14:
                        if (phaseStep == 3) {
                            if (leftCpu) {
                                drawMeter(var5,
                                        88,
                                        55, 0,
                                        100 -
                                        (meterCur >> 16));
                            } else {
                                drawMeter(var5,
                                        88,
                                        55, 1,
                                        meterCur >> 16);
                            }
                        }
                        break;
                // Phase 15 (despite the indentation it belongs to the phase switch) draws the kick
                // marker every frame and the trail from the fifth frame after prepareKick.
                case 15:
                    if(--kickTimer <= 0){
                        drawTrail();
                    }
                    drawBallMarker(var5);
                    break;
                case 16:
                    Scene3D.draw(var5);
                    // Texts wider than 168 pixels are drawn with a different final argument from
                    // narrower ones; the same rule is used for every centred caption here.
                    if (MatchCanvas.text.textWidth(197, 0) >
                            168) {
                        MatchCanvas.text.drawText(
                            var5, 197,
                            88, 55,
                            17, 1);
                    } else {
                        MatchCanvas.text.drawText(
                            var5, 197,
                            88, 55,
                            17, 0);
                    }
                    break;
                }
                break;
        }
        // With no banner open the HUD depends on stage. With a banner open, its title is drawn at
        // y 78 above the queued body text.
        switch (subState) {
            default:
                break;
            case 0:
                switch (stage) {
                    default:
                        drawScore(var5);
                        break;
                    case 0:
                    case 1:
                        MatchCanvas.options.drawSettled(var5);
                        break;
                    case 9:
                        if (conversionGood) {
                            if (MatchCanvas.text.textWidth(195, 0) >
                                    168) {
                                MatchCanvas.text.drawText(
                                    var5, 195,
                                    88, 55,
                                    17, 1);
                            } else {
                                MatchCanvas.text.drawText(
                                    var5, 195,
                                    88, 55,
                                    17, 0);
                            }
                        } else if (MatchCanvas.text.textWidth(196, 0) > 168) {
                                MatchCanvas.text.drawText(
                                    var5, 196,
                                    88, 55,
                                    17, 1);
                            } else {
                                MatchCanvas.text.drawText(
                                    var5, 196,
                                    88, 55,
                                    17, 0);
                            }
                        break;
                    case 20:
                        MatchCanvas.options.slideOut(var5);
                        MatchCanvas.options.drawIconsWithFrames(var5, 0, -1);
                        break;
                }
                break;
            case 1:
                if (MatchCanvas.text.textWidth(bannerTitle, 0) >
                        168) {
                    MatchCanvas.text.drawText(var5, bannerTitle,
                            88, 78,
                            17, 1);
                } else {
                    MatchCanvas.text.drawText(var5, bannerTitle,
                                                 88, 78,
                                                 17, 0);
                }
                MatchCanvas.text.renderQueued(var5,
                                             -2147483393);
                MatchCanvas.options.drawIconsWithFrames(var5, 0, -1);
                break;
        }
        drawSparks(var5);
        drawIntro(var5);
        drawBurst(var5);
    }

    public final void setShape(int left, int top, int width, int height, int color1, int color2) {
        this.shapeX = left;
        this.shapeY = top;
        this.shapeW = width;
        this.shapeH = height;
        this.shapeC1 = color1;
    }

    /**
     * Value is clamped to 0..100 and the arrows sit Value/2 pixels from the bar's inner left edge
     * (barX + 6), for example 75 puts them 37 pixels in. Modes 0 to 2 pick which coloured halves
     * fill the bar; 0 mirrors them.
     */
    public final void drawMeter(Graphics g, int x, int y, int left, int Value) {
        int add;
        if (Value < 0) Value = 0;
        else if (Value > 100) Value = 100;
        add= Value>>1;
        barX = x - (MatchCanvas.balanceBar.getWidth() >> 1);
        barY = y - (MatchCanvas.balanceBar.getHeight() >> 1);
        MatchCanvas.balanceBar.setPosition(barX, barY);
        MatchCanvas.balanceBar.paint(g);

        switch (left) {
        case 0:
            MatchCanvas.colouredBar.setFrame(1);
            MatchCanvas.colouredBar.setTransform(Sprite.TRANS_MIRROR);
            MatchCanvas.colouredBar.setPosition(barX + 6, barY + 6);
            MatchCanvas.colouredBar.paint(g);
            MatchCanvas.colouredBar.setFrame(0);
            MatchCanvas.colouredBar.setTransform(Sprite.TRANS_MIRROR);
            MatchCanvas.colouredBar.setPosition(barX + 6 + MatchCanvas.colouredBar.getWidth(), barY + 6);
            MatchCanvas.colouredBar.paint(g);
            break;
        case 1:
            MatchCanvas.colouredBar.setFrame(0);
            MatchCanvas.colouredBar.setTransform(Sprite.TRANS_NONE);
            MatchCanvas.colouredBar.setPosition(barX + 6, barY + 6);
            MatchCanvas.colouredBar.paint(g);
            MatchCanvas.colouredBar.setFrame(1);
            MatchCanvas.colouredBar.setTransform(Sprite.TRANS_NONE);
            MatchCanvas.colouredBar.setPosition(barX + 6 + MatchCanvas.colouredBar.getWidth(), barY + 6);
            MatchCanvas.colouredBar.paint(g);
            break;
        case 2:
            MatchCanvas.colouredBar.setFrame(2);
            MatchCanvas.colouredBar.setTransform(Sprite.TRANS_NONE);
            MatchCanvas.colouredBar.setPosition(barX + 6, barY + 6);
            MatchCanvas.colouredBar.paint(g);
            MatchCanvas.colouredBar.setFrame(3);
            MatchCanvas.colouredBar.setTransform(Sprite.TRANS_NONE);
            MatchCanvas.colouredBar.setPosition(barX + 6 + MatchCanvas.colouredBar.getWidth(), barY + 6);
            MatchCanvas.colouredBar.paint(g);
            break;
        // Modes 3 and 4 draw 8-pixel-high green or custom-coloured blocks from the values given to
        // setShape instead of sprite frames.
        case 3:
            g.setColor(65280);
            g.fillRect(x + (shapeX >> 1) -
                       (shapeY >> 2),
                       y - 4,
                       shapeY >>
                       1,
                       8);
            break;
        case 4:
            g.setColor(shapeH);
            g.fillRect(x + (shapeX >> 1) -
                       (shapeW >> 2),
                       y - 4,
                       shapeW >>
                       1,
                       8);
            g.setColor(shapeC1);
            g.fillRect(x + (shapeY >> 1) - (shapeW >> 2),
                       y - 4,
                       shapeW >>
                       1,
                       8);
            break;
        default:
            break;
        }
        if(add > -1){
            MatchCanvas.balanceArrows.setFrame(0);
            MatchCanvas.balanceArrows.setPosition(barX + 6 + add - (MatchCanvas.balanceArrows.getWidth() >> 1), barY + 2);
            MatchCanvas.balanceArrows.paint(g);
            MatchCanvas.balanceArrows.setFrame(1);
            MatchCanvas.balanceArrows.setPosition(barX + 6 + add - (MatchCanvas.balanceArrows.getWidth() >> 1), barY + MatchCanvas.balanceBar.getHeight() - 2 - MatchCanvas.balanceArrows.getHeight());
            MatchCanvas.balanceArrows.paint(g);
        }

    }

    /**
     * Empties the ring and stops playback; the stored snapshot data stays but is no longer
     * reachable.
     */
    public final void clearReplay() {
        inReplay = false;
        replaying = false;
        snapHead = 0;
        snapTail = 0;
        replayIdx = 0;
    }

    public final void saveSnapshot() {
        // The ring keeps one slot empty: when the tail would catch the head, the head advances
        // first, so head==tail only means empty and at most 49 snapshots are kept.
        if ((snapTail + 1) % snapshots.length == snapHead &&
            ++snapHead >= snapshots.length) {
            snapHead = 0;
        }
        // Slot layout: 0 and 1 camera, 2 to 4 ball x, y and z, 5 the in-flight flag, then 150
        // player values.
        snapshots[snapTail][0] = screenX;
        snapshots[snapTail][1] = screenY;
        snapshots[snapTail][2] = MatchCanvas.ball.getFixedX();
        snapshots[snapTail][3] = MatchCanvas.ball.getFixedY();
        snapshots[snapTail][4] = MatchCanvas.ball.getFixedZ();
        if (Ball.inFlight) {
            snapshots[snapTail][5] = 1;
        } else {
            snapshots[snapTail][5] = 0;
        }
        // five values for each of the 15 players of both teams
        int idx = 6;
        for (int v = 0; v < 2; ++v) {
            for (int b = 0; b < 15; ++b) {
                snapshots[snapTail][idx++] =
                    MatchCanvas.animations.states[v][b][0];
                snapshots[snapTail][idx++] =
                    MatchCanvas.animations.states[v][b][1];
                snapshots[snapTail][idx++] =
                    MatchCanvas.animations.states[v][b][9];
                snapshots[snapTail][idx++] =
                    MatchCanvas.animations.states[v][b][3];
                snapshots[snapTail][idx++] =
                    MatchCanvas.animations.states[v][b][19];
            }
        }
        // Example: with head 0 and tail 49, the next save sees 50 % 50 == 0, moves head to 1,
        // writes slot 49 and wraps tail to 0.
        ++snapTail;
        if (snapTail >= snapshots.length) {
            snapTail = 0;
        }
    }

    /**
     * Writes the stored values back into the live player states and the ball. The camera position
     * goes only to replayX and replayY, so the live camera is untouched.
     */
    public final void restoreFrame(int slot) {
        replayX = snapshots[slot][0];
        replayY = snapshots[slot][1];
        MatchCanvas.ball.restore(
            snapshots[slot][5] == 1,
            snapshots[slot][2], snapshots[slot][3],
            snapshots[slot][4]);
        int idx = 6;
        for (int v = 0; v < 2; ++v) {
            for (int b = 0; b < 15; ++b) {
                MatchCanvas.animations.states[v][b][0] =
                    snapshots[slot][idx++];
                MatchCanvas.animations.states[v][b][1] =
                    snapshots[slot][idx++];
                MatchCanvas.animations.states[v][b][9] =
                    snapshots[slot][idx++];
                MatchCanvas.animations.states[v][b][3] =
                    snapshots[slot][idx++];
                MatchCanvas.animations.states[v][b][19] =
                    snapshots[slot][idx++];
            }
        }
    }

    /**
     * Playback starts at the oldest stored slot, and the live ball is saved to be put back when
     * the replay ends.
     */
    public final void startReplay() {
        inReplay = true;
        replayIdx = snapHead;
        replaying = true;
        savedX = MatchCanvas.ball.getFixedX();
        savedY = MatchCanvas.ball.getFixedY();
        savedZ = MatchCanvas.ball.getFixedZ();
        savedFlag = Ball.inFlight;
    }

    public final void stepReplay() {
        // A left action skips ahead: setting replayTimer to 50 makes the hold finish on the next
        // tick.
        if (MatchCanvas.consumeLeftAction()) {
            replaying = false;
            replayTimer = 50;
        }
        if (MatchCanvas.stadium.projected == 0 &&
            (MatchCanvas.career.isRaining() || MatchCanvas.career.isSnowing())) {
            MatchCanvas.effects.updateParticles(256, 0xffff0000, 32768);
        }
        // One stored frame plays per tick, so a full ring of 49 frames plays for 49 ticks before
        // the hold.
        if (replaying) {
            replayTimer = 0;
            restoreFrame(replayIdx);
            ++replayIdx;
            if (replayIdx >= snapshots.length) {
                replayIdx = 0;
            }
            // Playback stops on reaching the tail, the next slot to write, so the stored frames play
            // once from oldest to newest.
            if (replayIdx == snapTail) {
                replaying = false;
                // Stepping back one slot lands on the newest stored frame, wrapping to the last
                // slot below zero; that frame is held while the replay fades out.
                --replayIdx;
                if (replayIdx < 0) {
                    replayIdx = snapshots.length - 1;
                }
                replayEnd = replayIdx;
            }
        } else {
            restoreFrame(replayEnd);
            ++replayTimer;
            // The final frame is held for 25 ticks, then the live ball state saved by startReplay
            // is put back.
            if (replayTimer > 25) {
                clearReplay();
                MatchCanvas.ball
                                   .restore(savedFlag, savedX, savedY,
                                         savedZ);
            }
        }
    }

    /**
     * Draws the stored frame from replayX and replayY with no particles or minimap. The caption
     * blinks through flashCounter.
     */
    public final void drawReplay(Graphics g) {
        MatchCanvas.stadium.setGraphics(g);
        MatchCanvas.stadium
                         .renderFrame(projectX(replayX >> 16,
                                         replayY >> 16) >>
                           16,
                           replayY - 7208960 >> 16);
        MatchCanvas.animations.drawMatch(g);
        MatchCanvas.stadium.drawPostsAlt();
        g.setColor(0);
        if (MatchCanvas.stadium.projected == 0 &&
            (MatchCanvas.career.isRaining() || MatchCanvas.career.isSnowing())) {
            MatchCanvas.effects.draw();
        }
        ++flashCounter;

        // Example: the counter runs 1 to 4 with the caption, 5 to 10 without, and resets on 11, so
        // the caption shows on 4 of every 11 frames.
        if (flashCounter < 5) {
            MatchCanvas.text.drawText(g, 133,
                                         88, 48,
                                         17, 0);
        }
        if (flashCounter > 10) {
            flashCounter = 0;
        }
        MatchCanvas.options.drawIconsWithFrames(g, 0, -1);
    }

    /**
     * Setting all flags to true suppresses every banner; setting them false lets each banner
     * appear once more.
     */
    public final void setBannersShown(boolean set){
        for(int i=0;i<bannerShown.length;i++){
            bannerShown[i] = set;
        }
    }

    private void showBanner(int idx){
        if(CareerData.demoMode) return;
        // Each banner shows at most once until setBannersShown clears the flags; if the intro wipe is
        // running, it waits until the wipe has ended.
        if(bannerShown[idx]) return;
        if (introActive) queuedIntro = true;
        else subState = 1;
        // The body text goes into the queued box at (4, 94), 168 wide, and the title is drawn
        // separately by drawWorld while subState is 1.
        bannerTitle = bannerTexts[idx][0];
        ScreenUtil.setBox(4,94,168,102);
        ScreenUtil.queueText(bannerTexts[idx][1],0);
        bannerShown[idx] = true;
    }

    /**
     * Puts the cover fully off-screen to the left (-176) at rest; updateIntro then slides it
     * right.
     */
    private void startIntro() {
        introActive = true;
        introY = -176;
        introVel = 0;
    }

    /**
     * Example from startIntro: introY runs -170, -158, -140, -116, -86, -54, -22, 10, so this
     * first returns true on the eighth update; the sparks are hidden from -22 on.
     */
    private boolean introDone() {
        if (introY > -32) {
            sparksVisible = false;
        }
        return introY >= 0;
    }

    /**
     * Continuing the example, introY goes 42, 74, 106, 138, 170, 202, so the wipe ends on the
     * thirteenth update once it passes 176.
     */
    private void updateIntro() {
        if (introActive) {
            introVel += 6;
            if (introVel > 32) introVel = 32;
            introY += introVel;
            if (introY > 176) introActive = false;
        }
    }

    private void drawIntro(Graphics g) {
        if (introActive) {
            // The clip spans x from introY for 176 pixels, so the cover slides in from the left
            // until it fills the screen at 0 and then leaves to the right. The full 176 × 220 clip
            // is restored afterwards.
            g.setClip(introY, 0, 176, 220);
            MatchCanvas.options.drawBackground(g,0xffffffff);
            g.setClip(0, 0, 176, 220);
        }
    }

}

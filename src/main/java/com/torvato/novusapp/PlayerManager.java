/*
 * Runs two teams of 15 players, each player a row of int slots in states, with positions and
 * speeds in 16.16 fixed point. update() drives one frame: it steps a figure that trails the ball,
 * applies the rules of the current MatchEngine phase in kickOff and playPhase, then moves and
 * poses each player through stepPlayer and updatePlayer. updatePlayer chains updateTarget,
 * updateHeading, applyArrival and movePlayer, and these pass results only through the shared slots
 * and the scratch fields dx, dy, angle and speed, so their order matters. Drawing runs the other
 * way: drawMatch projects each player to the screen, enqueueDraw keeps a list sorted by screen y,
 * and drawSprites paints it top to bottom. Pose sprites are built from poseSpecs one per
 * loadPoseSprites call, and most methods read or drive the shared MatchCanvas ball, stadium, match
 * and control objects.
 */
package com.torvato.novusapp;

import com.spl.Platform;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Counters and helper results live in instance fields rather than locals, such as scanIndex,
 * sortCursor, hudX and bestIndex. A caller must read a helper's result field before it calls
 * another helper that reuses that field.
 */
public final class PlayerManager {
    // Per team, per player state slots: 0/1 position, 2 state, 3 anim frame, 4/5 velocity,
    // 7/8 target, 9 pose, 10 ball carrier flag (fixed point values use 16 fraction bits)
    public int[][][] states;
    /**
     * The formation number last chosen for each team by setFormation; it is only written here.
     */
    public static int[] formation;
    /**
     * Each team's origin in 16.16. Formation offsets are added to it, except that team 1 subtracts
     * its x offsets. setPosition, captureBasePosition and shiftBaseForSide set it.
     */
    public static int[] baseX;
    public static int[] baseY;
    int tempX;
    /**
     * angle, speed, dx and dy are shared by updateHeading, applyArrival, steerControlled,
     * updateVelocity and pass. updatePlayer's pose step reads angle as updateHeading left it, or
     * as steerControlled left it for a steered player.
     */
    int angle;
    int speed;
    int dx;
    int dy;
    /**
     * Indexed by team slot 0 or 1, then by pose. The left-facing poses are never loaded and stay
     * null, because drawPlayer draws them as mirrored right-facing poses.
     */
    public static Image[][] images;
    public static Sprite[][] sprites;
    /**
     * Sprite sheets by slot, filled by loadSprite; drawSprites paints them for queue entries of
     * kind 2.
     */
    public static Image[] frameImages;
    public static Sprite[] frameSprites;
    /**
     * n2 in loadPoseSprites indexes both this array and the rows of poseSpecs, so the two must
     * stay the same length and order; both have six rows.
     */
    public static final String[] teamNames;
    /**
     * Every row has 41 entries in the same order. Entries 0 to 7 run in eight directions, starting
     * right and turning toward down, and 8 to 15 are the same runs carrying the ball. Entries 36
     * to 40 are the small poses for the zoomed view. Each entry ends in _X and _Y, each followed
     * by two digits, which become the sprite's frame width and height.
     */
    public static final String[][] poseSpecs = new String[][]
            {
                    {
                            "runright_X30_Y42",
                            "rundownright_X27_Y42",
                            "rundown_X23_Y41",
                            "rundownleft_X28_Y42",
                            "runleft_X30_Y42",
                            "runupleft_X27_Y45",
                            "runup_X23_Y45",
                            "runupright_X27_Y44",
                            "runrightball_X30_Y41",
                            "rundownrightball_X27_Y42",
                            "rundownball_X23_Y41",
                            "rundownleftball_X27_Y42",
                            "runleftball_X30_Y42",
                            "runupleftball_X27_Y45",
                            "runupball_X23_Y45",
                            "runuprightball_X27_Y44",
                            "ruck_X21_Y35",
                            "prone_X48_Y33",
                            "ruck_X21_Y35",
                            "runkick_X30_Y41",
                            "passup_X30_Y40",
                            "passdown_X30_Y44",
                            "standing_X24_Y43",
                            "standingball_X21_Y43",
                            "tacklehit_X54_Y42",
                            "tackle_X45_Y40",
                            "trydive_X53_Y39",
                            "staticposes_X16_Y43",
                            "lineoutjump_X23_Y57",
                            "lineoutthrow_X18_Y53",
                            "floored_X53_Y19",
                            "maul_X32_Y34",
                            "convkick_X40_Y44",
                            "scrum_X64_Y43",
                            "celebrate_X25_Y48",
                            "kneel_X32_Y26",
                            "runright_small_X14_Y19",
                            "rundown_small_X12_Y18",
                            "runleft_small_X14_Y18",
                            "runup_small_X12_Y19",
                            "standing_small_X14_Y18",
                    },
                    {
                            "runright_X30_Y42",
                            "rundownright_X28_Y42",
                            "rundown_X25_Y41",
                            "rundownleft_X28_Y42",
                            "runleft_X30_Y43",
                            "runupleft_X28_Y44",
                            "runup_X26_Y45",
                            "runupright_X28_Y43",
                            "runrightball_X30_Y41",
                            "rundownrightball_X27_Y42",
                            "rundownball_X25_Y41",
                            "rundownleftball_X27_Y42",
                            "runleftball_X30_Y43",
                            "runupleftball_X27_Y44",
                            "runupball_X24_Y45",
                            "runuprightball_X27_Y42",
                            "ruck_X21_Y36",
                            "prone_X48_Y33",
                            "ruck_X21_Y36",
                            "runkick_X30_Y44",
                            "passup_X30_Y40",
                            "passdown_X30_Y45",
                            "standing_X28_Y44",
                            "standingball_X21_Y42",
                            "tacklehit_X56_Y43",
                            "tackle_X44_Y40",
                            "trydive_X54_Y40",
                            "staticposes_X20_Y42",
                            "lineoutjump_X25_Y55",
                            "lineoutthrow_X20_Y53",
                            "floored_X53_Y19",
                            "maul_X32_Y35",
                            "convkick_X25_Y44",
                            "scrum_X66_Y48",
                            "celebrate_X26_Y49",
                            "kneel_X30_Y27",
                            "runright_small_X14_Y19",
                            "rundown_small_X12_Y18",
                            "runleft_small_X14_Y18",
                            "runup_small_X12_Y19",
                            "standing_small_X14_Y18",
                    },
                    {
                            "runright_X31_Y43",
                            "rundownright_X29_Y43",
                            "rundown_X26_Y43",
                            "rundownleft_X28_Y43",
                            "runleft_X32_Y43",
                            "runupleft_X28_Y45",
                            "runup_X25_Y46",
                            "runupright_X28_Y45",
                            "runrightball_X31_Y43",
                            "rundownrightball_X28_Y43",
                            "rundownball_X25_Y43",
                            "rundownleftball_X29_Y43",
                            "runleftball_X32_Y43",
                            "runupleftball_X27_Y45",
                            "runupball_X25_Y46",
                            "runuprightball_X28_Y45",
                            "ruck_X21_Y36",
                            "prone_X51_Y34",
                            "ruck_X21_Y36",
                            "runkick_X30_Y43",
                            "passup_X31_Y41",
                            "passdown_X31_Y45",
                            "standing_X26_Y45",
                            "standingball_X20_Y43",
                            "tacklehit_X58_Y44",
                            "tackle_X47_Y41",
                            "trydive_X54_Y41",
                            "staticposes_X21_Y43",
                            "lineoutjump_X25_Y59",
                            "lineoutthrow_X20_Y54",
                            "floored_X53_Y19",
                            "maul_X33_Y35",
                            "convkick_X27_Y45",
                            "scrum_X66_Y48",
                            "celebrate_X26_Y51",
                            "kneel_X33_Y28",
                            "runright_small_X14_Y19",
                            "rundown_small_X12_Y18",
                            "runleft_small_X14_Y18",
                            "runup_small_X12_Y19",
                            "standing_small_X14_Y18",
                    },
                    {
                            "runright_X30_Y40",
                            "rundownright_X26_Y41",
                            "rundown_X24_Y40",
                            "rundownleft_X28_Y41",
                            "runleft_X30_Y41",
                            "runupleft_X27_Y43",
                            "runup_X24_Y43",
                            "runupright_X27_Y42",
                            "runrightball_X30_Y40",
                            "rundownrightball_X25_Y41",
                            "rundownball_X23_Y40",
                            "rundownleftball_X27_Y41",
                            "runleftball_X30_Y41",
                            "runupleftball_X27_Y43",
                            "runupball_X23_Y43",
                            "runuprightball_X27_Y42",
                            "ruck_X20_Y34",
                            "prone_X48_Y32",
                            "ruck_X20_Y34",
                            "runkick_X30_Y44",
                            "passup_X30_Y39",
                            "passdown_X30_Y43",
                            "standing_X26_Y43",
                            "standingball_X20_Y41",
                            "tacklehit_X54_Y41",
                            "tackle_X43_Y39",
                            "trydive_X52_Y38",
                            "staticposes_X17_Y42",
                            "lineoutjump_X24_Y56",
                            "lineoutthrow_X18_Y52",
                            "floored_X53_Y19",
                            "maul_X31_Y33",
                            "convkick_X38_Y43",
                            "scrum_X66_Y48",
                            "celebrate_X24_Y49",
                            "kneel_X31_Y26",
                            "runright_small_X14_Y19",
                            "rundown_small_X12_Y18",
                            "runleft_small_X14_Y18",
                            "runup_small_X12_Y19",
                            "standing_small_X14_Y18",
                    },
                    {
                            "runright_X30_Y41",
                            "rundownright_X26_Y41",
                            "rundown_X22_Y42",
                            "rundownleft_X27_Y41",
                            "runleft_X29_Y40",
                            "runupleft_X26_Y43",
                            "runup_X22_Y44",
                            "runupright_X26_Y42",
                            "runrightball_X30_Y40",
                            "rundownrightball_X26_Y41",
                            "rundownball_X21_Y42",
                            "rundownleftball_X27_Y41",
                            "runleftball_X29_Y40",
                            "runupleftball_X26_Y43",
                            "runupball_X21_Y44",
                            "runuprightball_X26_Y42",
                            "ruck_X20_Y35",
                            "prone_X48_Y33",
                            "ruck_X20_Y35",
                            "runkick_X30_Y44",
                            "passup_X29_Y39",
                            "passdown_X29_Y43",
                            "standing_X24_Y43",
                            "standingball_X22_Y42",
                            "tacklehit_X55_Y42",
                            "tackle_X45_Y38",
                            "trydive_X52_Y38",
                            "staticposes_X17_Y41",
                            "lineoutjump_X23_Y56",
                            "lineoutthrow_X16_Y53",
                            "floored_X53_Y19",
                            "maul_X31_Y34",
                            "convkick_X24_Y44",
                            "scrum_X66_Y48",
                            "celebrate_X23_Y48",
                            "kneel_X31_Y26",
                            "runright_small_X14_Y19",
                            "rundown_small_X12_Y18",
                            "runleft_small_X14_Y18",
                            "runup_small_X12_Y19",
                            "standing_small_X14_Y18",
                    },
                    {
                            "runright_X31_Y44",
                            "rundownright_X27_Y44",
                            "rundown_X21_Y44",
                            "rundownleft_X26_Y44",
                            "runleft_X31_Y43",
                            "runupleft_X26_Y46",
                            "runup_X22_Y47",
                            "runupright_X26_Y45",
                            "runrightball_X31_Y43",
                            "rundownrightball_X27_Y44",
                            "rundownball_X21_Y44",
                            "rundownleftball_X26_Y44",
                            "runleftball_X31_Y43",
                            "runupleftball_X26_Y46",
                            "runupball_X21_Y47",
                            "runuprightball_X26_Y45",
                            "ruck_X22_Y36",
                            "prone_X56_Y34",
                            "ruck_X22_Y36",
                            "runkick_X31_Y42",
                            "passup_X31_Y41",
                            "passdown_X32_Y47",
                            "standing_X24_Y45",
                            "standingball_X20_Y44",
                            "tacklehit_X57_Y44",
                            "tackle_X48_Y40",
                            "trydive_X55_Y41",
                            "staticposes_X15_Y44",
                            "lineoutjump_X22_Y59",
                            "lineoutthrow_X15_Y56",
                            "floored_X53_Y19",
                            "maul_X34_Y35",
                            "convkick_X40_Y45",
                            "scrum_X66_Y48",
                            "celebrate_X23_Y52",
                            "kneel_X32_Y27",
                            "runright_small_X14_Y19",
                            "rundown_small_X12_Y18",
                            "runleft_small_X14_Y18",
                            "runup_small_X12_Y19",
                            "standing_small_X14_Y18",
                    },
            };
    /**
     * The next pose to load. It is shared by both team slots, so one team's series must finish, or
     * resetLoadIndex must be called, before the other starts.
     */
    private int loadIndex;
    private String imagePath;
    /**
     * The frame width and height parsed from the current spec.
     */
    private int anchorX;
    private int anchorY;
    /**
     * The screen point of the last projection made by drawPlayer or drawOverlay, read straight
     * after it by enqueueDraw.
     */
    int screenX;
    int screenY;
    int innerIndex;
    int outerIndex;
    int distX;
    int distY;
    public boolean active;
    public int score;
    public int timer;
    public boolean paused;
    public int playerCount;
    /**
     * Per team, the Manhattan pixel distances and the player indices left by sortByDistance,
     * nearest first. pass and containsSortedIndex read sortedIndex.
     */
    private int[][] distances;
    private int[][] sortedIndex;
    private int sortCursor;
    public int stepCounter;
    private int drawX;
    private int drawY;
    private int projectedX;
    /**
     * The result of computeLabelPosition; drawLayer copies it straight after each call.
     */
    public int hudX;
    public int hudY;
    private int relX;
    private int relY;
    private int scale;
    private int slope;
    private int edgeOffset;
    private int edgeShift;
    int lineX;
    int frameLoop;
    /**
     * Scratch values and results of the nearest-player searches. bestIndex and bestSide keep their
     * values from the last search that found someone.
     */
    int bestDistSq;
    int bestSide;
    int bestIndex;
    int distSq;
    int diffX;
    int diffY;
    int maxDistSq;
    int minDistSq;
    int scanIndex;
    int scanSide;
    public boolean kicked;
    public boolean tackled;
    public boolean autoMode;
    public boolean manualMode;
    public boolean ballLost;
    /**
     * Set by enableFastBall and enableSlowMode and never cleared in this class. updateHeading
     * reads kickedThisFrame to let a computer side's carrier keep full speed.
     */
    public static boolean kickedThisFrame;
    public static boolean passedThisFrame;
    public static int frameCounter;
    public static boolean catchUpMode;
    /**
     * Stored by setBallTarget; of the three, only targetY is read here, by getJumpHeight.
     */
    public int targetX;
    public int targetY;
    public int targetZ;
    /**
     * Kick power as a 16.16 percentage. resetPower sets it to 100, and each decreasePower call
     * takes 1 off.
     */
    public int power;
    public int barWidth;
    public int powerStep;
    public int side;
    public int startX;
    public int startY;
    public int pendingCount;
    int countResult;
    int pendingSide;
    int pendingIndex;
    boolean pendingFlag;
    /**
     * The breakdown point in 16.16. It is set where a carrier is tackled and moved by pushRuck,
     * and startLineout and phase 7 search around it.
     */
    public int lineAnchorX;
    public int lineAnchorY;
    /**
     * Counted down once a frame by update; nothing in this class sets it.
     */
    public int turnTimer;
    public int passTimer;
    /**
     * The last pushRuck shove in 16.16 and the side that made it. In phase 14 playPhase gives the
     * loose ball to shiftSide.
     */
    public int shiftAmount;
    public int shiftSide;
    private int countA;
    private final int[] jumpOffsets;
    private int countB;
    /**
     * Per team, the players already given a spot during applyFormation's nearest-player pass,
     * which clears it first.
     */
    public boolean[][] assigned;
    int bestIdx;
    int bestDist;
    int candDist;
    int cellDx;
    int cellDy;
    int refX;
    int refY;
    int searchIndex;
    /**
     * Each player's formation offset in pixels as (x, y), copied from formationOffsets by
     * applyFormation.
     */
    public int[][][] slotOffsets;
    /**
     * Per team: 0 hands out spots by player index, 1 gives each spot to the nearest free player,
     * and 2 to 4 keep the current offsets.
     */
    public int[] formationMode;
    int slotCursor;
    int slotIndex;
    /**
     * Base running speeds read by placePlayers, which stores them << 14 in slot 6; a speed of 3
     * becomes 49152.
     */
    public int leftSpeed;
    public int rightSpeed;
    int lastIndex;
    /**
     * shiftBaseForSide steps this down from 9 to 0 and then wraps it back to 9.
     */
    int cycle;
    int otherSide;
    int currentSide;
    /**
     * The player made carrier by assignActivePlayer; releaseActivePlayer sets both to -1.
     */
    int activeSide;
    int activeIndex;
    /**
     * A figure that trails the ball, held in 16.16. updateVelocity steers it toward targetPos,
     * stepBall moves it, and drawBall queues frameSprites[frame] at frameIndex.
     */
    public int ballPosX;
    public int ballPosY;
    public int velocityX;
    public int velocityY;
    public int targetPosX;
    public int targetPosY;
    public int maxSpeed;
    public int frame;
    public int frameIndex;
    /**
     * For the trailing figure: 0 runs, 1 to 3 stand, and 4 steps 3 pixels a frame on each axis.
     */
    public int mode;
    /**
     * Per-axis thresholds in 16.16 used by computeTargetPosition: 32 pixels and 8 pixels.
     */
    int nearRadius;
    int farRadius;
    int nodeCursor;
    /**
     * A linked list over the rows of drawQueue. headIndex is the row with the smallest screen y
     * and nodeCount the last row used; all three are -1 when the list is empty.
     */
    int headIndex;
    int tailIndex;
    int nodeCount;
    int[][] drawQueue;
    int probeIndex;
    int prevIndex;
    /**
     * Plain static numbers that are not final; nothing in this class reads them.
     */
    public static int LEVEL_COMPLETE;
    public static int STILL;
    public static int HONOUR;
    public static int PICKUP_BALL;
    public static int PICKUP_BALL_LEFT;
    public static int PICKUP_BALL_RIGHT;
    public static int HOLD_BALL;
    public static int SORRY;
    public static int BLOCK_LEFT;
    public static int STILL_DOWN;
    public static int PREP_KICK;
    public static int PREP_HIT;
    public static int ATTACKICONS;
    public static int DEFENSEICONS;
    /**
     * One table per formation, each holding 15 (x, y) pixel offsets from the team base.
     */
    int[][][] formationOffsets;

    /**
     * Sizes every per-player table for two teams of 15 and fills the fixed tables. The static
     * arrays and teamNames come from the static block instead.
     */
    public PlayerManager() {
        // 28 slots per player, all starting at 0. A new player is therefore visible (slot 19),
        // uses target mode 0 (slot 12) and has no sidestep (slot 16).
        this.states = new int[2][15][28];
        this.loadIndex = 0;
        this.paused = false;
        this.distances = new int[2][15];
        this.sortedIndex = new int[2][15];
        this.kicked = false;
        this.tackled = false;
        this.autoMode = false;
        this.manualMode = false;
        this.ballLost = false;
        // Pixel offsets that getJumpHeight adds to targetY for jump frames 0 to 14: -16, -12, 6,
        // 3, 1, then 0. A frame index past 14 is out of range.
        this.jumpOffsets = new int[]{-16, -12, 6, 3, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        this.assigned = new boolean[2][15];
        this.slotOffsets = new int[2][15][2];
        this.formationMode = new int[2];
        this.lastIndex = -1;
        this.ballPosX = 0;
        this.ballPosY = 0;
        this.velocityX = 0;
        this.velocityY = 0;
        this.targetPosX = 0;
        this.targetPosY = 0;
        // Multiplies cos and sin for the trailing figure's running velocity in mode 0.
        this.maxSpeed = 6;
        this.frame = 0;
        this.frameIndex = 0;
        this.mode = 1;
        // 32 pixels in 16.16 (2097152); farRadius below is 8 pixels (524288).
        this.nearRadius = 2097152;
        this.farRadius = 524288;
        // All three at -1 means the draw list starts empty.
        this.headIndex = -1;
        this.tailIndex = -1;
        this.nodeCount = -1;
        // Room for 40 queued draws a frame. Slot 0 is the pose or sheet index, 1 the frame, 2 and
        // 3 the screen x and y, 4 the sprite transform, 5 the next row or -1, and 6 the kind.
        // Kinds 0 and 1 are team sprites, 2 a frame sheet, 4 the post image and 5 the sky; other
        // kinds above 1 go to the ball. Slot 7 is not written here.
        this.drawQueue = new int[40][8];
        this.probeIndex = -1;
        this.prevIndex = -1;
        // Nineteen formations of 15 spots each. Team 0 adds these offsets to its base and team 1
        // subtracts the x part, so one table serves both directions of play.
        this.formationOffsets = new int[][][]{{{-22, 39}, {-20, 77}, {-25, 121}, {-22, 165}, {-22, 214}, {-26, 260}, {-25, 308}, {-22, 347},
                {-27, 394}, {-24, 438}, {-25, 483}, {-27, 527}, {-24, 572}, {-24, 617}, {-23, 661}},
                {{-84, -283}, {-163, -58}, {-34, 261}, {-60, -123}, {-280, 59}, {-273, -220}, {-60, 20}, {-291, -77},
                {-167, 103}, {-130, 170}, {-405, -144}, {-326, 181}, {-211, 269}, {-350, 281}, {-447, 113}},
                {{-36, -2}, {-60, -12}, {-85, -12}, {-113, -11}, {-141, -4}, {-171, -8}, {-199, -4}, {-231, -7}, {-261, -6},
                {-292, -2}, {-324, -6}, {-364, -6}, {-396, -4}, {-429, -5}, {-473, -10}},
                {{-104, 387}, {-102, 258}, {-94, 31}, {-93, -127}, {-103, 489}, {-105, -48}, {-106, 332}, {-100, 174},
                {-102, 446}, {-6, 7}, {-176, -90}, {-313, 183}, {-106, 99}, {-248, 477}, {-510, 239}},
                {{-192, 5}, {-277, 14}, {-265, 144}, {-377, 197}, {-192, 100}, {-306, 94}, {-288, 264}, {-205, -78},
                {-304, -56}, {-382, -49}, {-375, -192}, {-273, -121}, {-297, -212}, {-384, 69}, {-356, 15}},
                {{-69, -7}, {-277, 397}, {-43, 179}, {-49, -214}, {-297, 18}, {-40, -427}, {-44, 381}, {-476, -254},
                {-247, 256}, {-279, -169}, {-474, 385}, {-228, -409}, {-586, -15}, {-474, -409}, {-487, 185}},
                {{-140, 21}, {-2, 0}, {-1, 39}, {-1, 78}, {-2, 120}, {-126, 306}, {-108, 426}, {-75, 557}, {-263, 180},
                {-212, 354}, {-216, 91}, {-187, 463}, {-212, 541}, {-189, 651}, {-266, 335}},
                {{-153, -33}, {1, -5}, {1, -45}, {1, -86}, {1, -126}, {-129, -283}, {-36, -416}, {-122, -368}, {-17, -540},
                {-108, -477}, {-232, -135}, {-138, -563}, {-146, -642}, {-223, -498}, {-223, -298}},
                {{-53, 46}, {-55, 172}, {-51, 315}, {-56, 447}, {-54, 568}, {-54, 689}, {-47, 798}, {92, 110}, {81, 251},
                {93, 397}, {93, 511}, {107, 635}, {107, 743}, {29, 771}, {19, 66}},
                {{-142, -160}, {-45, -46}, {-44, -85}, {-43, -125}, {-42, -170}, {-44, -208}, {-41, -254}, {-90, -303},
                {-101, -364}, {-125, -408}, {-225, -610}, {-141, -473}, {-168, -525}, {-212, -73}, {-298, -265}},
                {{-17, 33}, {-44, 64}, {-107, -170}, {-17, -27}, {-41, -71}, {-60, -117}, {-47, -8}, {-62, 110}, {-33, 75},
                {-66, 100}, {-88, 135}, {-108, 176}, {-57, -91}, {-87, -145}, {-184, 23}},
                {{1, -20}, {2, 2}, {3, 22}, {-26, -11}, {-28, 16}, {-25, -38}, {-25, 44}, {-52, 3}, {17, 59}, {-100, 80},
                {-140, -109}, {-116, 126}, {-136, 197}, {-148, 270}, {-240, 102}},
                {{0, -21}, {-1, -2}, {0, 19}, {-13, -13}, {-15, 7}, {-29, -20}, {-31, 18}, {-46, -2}, {-79, -2}, {-107, 51},
                {-188, -62}, {-136, 126}, {-162, 212}, {-172, 329}, {-331, 146}},
                {{-14, -51}, {-29, 136}, {-28, -126}, {-84, 308}, {-95, -289}, {-132, -402}, {-113, 389}, {-235, -337},
                {-250, 64}, {-16, 65}, {-169, -73}, {-57, 204}, {-60, -190}, {-223, 348}, {-352, 1}},
                {{-9, -72}, {-9, 74}, {-36, -144}, {-43, 147}, {-67, -195}, {-75, 213}, {-107, -262}, {-125, 285},
                {-156, -340}, {-163, 344}, {-191, -383}, {-190, 384}, {-141, -141}, {-158, 98}, {-282, 9}},
                {{100, -46}, {107, 2}, {102, 55}, {72, -40}, {79, -13}, {72, 20}, {64, 60}, {48, 4}, {-8, 1}, {-32, -64},
                {-55, -125}, {-32, 69}, {-58, 125}, {-100, 175}, {-92, -184}},
                {{92, -46}, {97, 3}, {100, 41}, {60, -77}, {57, -24}, {53, 18}, {55, 57}, {18, 0}, {-61, 115}, {-44, 346},
                {-34, -385}, {-69, -236}, {-51, -88}, {-88, 238}, {-213, 8}},
                {{-33, 95}, {-51, 139}, {-66, 189}, {-96, 261}, {-134, 341}, {-168, 412}, {-188, 507}, {-228, 634},
                {-349, 448}, {-237, 15}, {-266, 258}, {-330, 107}, {-72, -59}, {-380, 639}, {-460, 294}},
                {{-23, -85}, {-40, -135}, {-55, -180}, {-75, -241}, {-98, -316}, {-121, -397}, {-140, -474}, {-162, -555},
                {-182, -630}, {-363, -366}, {-267, -467}, {-402, -610}, {-46, 50}, {-248, -78}, {-478, -308}}};
    }

    /**
     * Records formation n2 for team n and fills slotOffsets from it at once. Players only head for
     * the new spots when updateTarget or placePlayers next reads them.
     */
    public final void setFormation(final int n, final int n2) {
        PlayerManager.formation[n] = n2;
        this.applyFormation(n, n2);
    }

    /**
     * The whole-pixel x of player n2 in team n; the arithmetic shift rounds down, so -0.5 pixels
     * reads as -1.
     */
    public final int getX(final int n, final int n2) {
        return this.states[n][n2][0] >> 16;
    }

    public final int getY(final int n, final int n2) {
        return this.states[n][n2][1] >> 16;
    }

    /**
     * Stores target mode n3 with point n4, n5 and extra value n6 in slots 12 to 15; updateTarget
     * turns them into slots 7 and 8 on the next frame. Mode 0 aims at the formation spot, 1
     * follows the ball, and 2 to 4 aim at the stored point.
     */
    public final void moveTo(final int n, final int n2, final int n3, final int n4, final int n5, final int n6) {
        this.states[n][n2][12] = n3;
        this.states[n][n2][13] = n4;
        this.states[n][n2][14] = n5;
        this.states[n][n2][15] = n6;
    }

    /**
     * Rebuilds the target (slots 7 and 8) from slot 12's mode each frame.
     */
    public final void updateTarget(final int n, final int n2) {
        // Steered players keep the target that steerControlled gave them.
        if (MatchCanvas.control.isUserControlled(n, n2)) {
            return;
        }
        final int n3 = this.states[n][n2][12];
        switch (n3) {
            case 0: {
                if (n == 0) {
                    if (MatchCanvas.ball.isInPlay() && MatchCanvas.match.needsInput()) {
                        // Team 0's spot is the base plus twice the x offset (<< 17, where y uses
                        // << 16). While the ball is in play and the match needs input, a spot
                        // ahead of the ball is mirrored behind it: with the ball at 500 pixels and
                        // the spot at 520, the target becomes 480.
                        this.tempX = PlayerManager.baseX[n] + (this.slotOffsets[n][n2][0] << 17);
                        if (this.tempX > MatchCanvas.ball.getFixedX()) {
                            this.states[n][n2][7] = MatchCanvas.ball.getFixedX() + (MatchCanvas.ball.getFixedX() - this.tempX);
                        }
                        else {
                            this.states[n][n2][7] = this.tempX;
                        }
                    }
                    else {
                        this.states[n][n2][7] = PlayerManager.baseX[n] + (this.slotOffsets[n][n2][0] << 17);
                    }
                }
                else if (MatchCanvas.ball.isInPlay() && MatchCanvas.match.needsInput()) {
                    // Team 1 runs the other way, so its x offset is subtracted and a spot to the
                    // left of the ball is mirrored to its right.
                    this.tempX = PlayerManager.baseX[n] - (this.slotOffsets[n][n2][0] << 17);
                    if (this.tempX < MatchCanvas.ball.getFixedX()) {
                        this.states[n][n2][7] = MatchCanvas.ball.getFixedX() - (this.tempX - MatchCanvas.ball.getFixedX());
                    }
                    else {
                        this.states[n][n2][7] = this.tempX;
                    }
                }
                else {
                    this.states[n][n2][7] = PlayerManager.baseX[n] - (this.slotOffsets[n][n2][0] << 17);
                }
                // The y offset is not doubled. In horizon + 800 << 16 the addition binds first, so
                // the limit is (horizon + 800) in 16.16.
                this.states[n][n2][8] = PlayerManager.baseY[n] + (this.slotOffsets[n][n2][1] << 16);
                // Spots past horizon + 800 are pulled back to that line.
                if (this.states[n][n2][8] >= MatchCanvas.stadium.horizon + 800 << 16) {
                    this.states[n][n2][8] -= this.states[n][n2][8] - (MatchCanvas.stadium.horizon + 800 << 16);
                    break;
                }
                if (this.states[n][n2][8] < MatchCanvas.stadium.horizon << 16) {
                    // Spots above horizon are reflected by their distance past the line.
                    this.states[n][n2][8] = (MatchCanvas.stadium.horizon << 16) - (this.states[n][n2][8] - (MatchCanvas.stadium.horizon << 16));
                    break;
                }
                break;
            }
            // The target copies the ball's current position, so the player keeps following the
            // ball as it moves.
            case 1: {
                this.states[n][n2][7] = MatchCanvas.ball.getFixedX();
                this.states[n][n2][8] = MatchCanvas.ball.getFixedY();
                break;
            }
            // Modes 2, 3 and 4 act alike here: they aim at the point stored by moveTo, such as a
            // landing spot, a line-out spot or the carrier's run to x ±1344.
            case 2: {
                this.states[n][n2][7] = this.states[n][n2][13];
                this.states[n][n2][8] = this.states[n][n2][14];
                break;
            }
            case 3: {
                this.states[n][n2][7] = this.states[n][n2][13];
                this.states[n][n2][8] = this.states[n][n2][14];
                break;
            }
            case 4: {
                this.states[n][n2][7] = this.states[n][n2][13];
                this.states[n][n2][8] = this.states[n][n2][14];
                break;
            }
        }
    }

    /**
     * Keeps target y between the horizon and the far limit by placing it 32 pixels inside the
     * bound it crossed; only the first bound crossed is fixed. It then calls the controller's
     * refreshPlayer and recomputes the heading, and updateHeading does nothing for a steered
     * player.
     */
    public final void clampY(final int n, final int n2) {
        if (this.states[n][n2][8] < MatchCanvas.stadium.getHorizon() << 16) {
            this.states[n][n2][8] = MatchCanvas.stadium.getHorizon() + 32 << 16;
            MatchCanvas.control.refreshPlayer(n, n2);
            this.updateHeading(n, n2);
            return;
        }
        if (this.states[n][n2][8] > MatchCanvas.stadium.getFarLimit() << 16) {
            this.states[n][n2][8] = MatchCanvas.stadium.getFarLimit() - 32 << 16;
            MatchCanvas.control.refreshPlayer(n, n2);
            this.updateHeading(n, n2);
        }
    }

    /**
     * The same clamp for target x between the left and right limits, 32 pixels inside, without a
     * controller refresh.
     */
    public final void clampX(final int n, final int n2) {
        if (this.states[n][n2][7] < MatchCanvas.stadium.getLeftLimit() << 16) {
            this.states[n][n2][7] = MatchCanvas.stadium.getLeftLimit() + 32 << 16;
            this.updateHeading(n, n2);
            return;
        }
        if (this.states[n][n2][7] > MatchCanvas.stadium.getRightLimit() << 16) {
            this.states[n][n2][7] = MatchCanvas.stadium.getRightLimit() - 32 << 16;
            this.updateHeading(n, n2);
        }
    }

    /**
     * Adds velocity (slots 4 and 5) to position. Steered players and phase 14 move straight on.
     * Otherwise an ongoing sidestep replaces the normal move. When b is set and a running player
     * is within 16 pixels on both axes of the next spot, a sidestep of 4 + randomInt(4) frames in
     * direction randomInt(4) starts, and the player does not move this frame.
     */
    public final void movePlayer(final int n, final int n2, final boolean b) {
        if (MatchCanvas.control.isUserControlled(n, n2)) {
            final int[] array = this.states[n][n2];
            final int n3 = 0;
            array[n3] += this.states[n][n2][4];
            final int[] array2 = this.states[n][n2];
            final int n4 = 1;
            array2[n4] += this.states[n][n2][5];
            return;
        }
        // In phase 14 no collision check is made.
        if (MatchEngine.phase == 14) {
            final int[] array3 = this.states[n][n2];
            final int n5 = 0;
            array3[n5] += this.states[n][n2][4];
            final int[] array4 = this.states[n][n2];
            final int n6 = 1;
            array4[n6] += this.states[n][n2][5];
            return;
        }
        // While a sidestep is active, move perpendicular to the normal direction
        if (this.states[n][n2][16] > 0) {
            // Example with velocity (3, 0) pixels a frame: directions 0 and 1 move (0, 3), and 2
            // and 3 move (0, -3). With (0, 3), direction 0 moves (3, 0) and direction 1 moves (-3,
            // 0).
            switch (this.states[n][n2][17]) {
                case 0: {
                    final int[] array5 = this.states[n][n2];
                    final int n7 = 0;
                    array5[n7] += this.states[n][n2][5];
                    final int[] array6 = this.states[n][n2];
                    final int n8 = 1;
                    array6[n8] += this.states[n][n2][4];
                    break;
                }
                case 1: {
                    final int[] array7 = this.states[n][n2];
                    final int n9 = 0;
                    array7[n9] -= this.states[n][n2][5];
                    final int[] array8 = this.states[n][n2];
                    final int n10 = 1;
                    array8[n10] += this.states[n][n2][4];
                    break;
                }
                case 2: {
                    final int[] array9 = this.states[n][n2];
                    final int n11 = 0;
                    array9[n11] -= this.states[n][n2][5];
                    final int[] array10 = this.states[n][n2];
                    final int n12 = 1;
                    array10[n12] -= this.states[n][n2][4];
                    break;
                }
                case 3: {
                    final int[] array11 = this.states[n][n2];
                    final int n13 = 0;
                    array11[n13] += this.states[n][n2][5];
                    final int[] array12 = this.states[n][n2];
                    final int n14 = 1;
                    array12[n14] -= this.states[n][n2][4];
                    break;
                }
            }
            final int[] array13 = this.states[n][n2];
            final int n15 = 16;
            // Counts the sidestep down; when it reaches 0, the next call moves normally again.
            --array13[n15];
            return;
        }
        // The probe is the spot reached after this frame's step. 1048576 is 16 pixels, tested on
        // each axis by hasPlayerNear.
        if (b && this.hasPlayerNear(n2, n, this.states[n][n2][0] + this.states[n][n2][4], this.states[n][n2][1] + this.states[n][n2][5], 1048576)) {
            this.states[n][n2][16] = 4 + MatchCanvas.randomInt(4);
            this.states[n][n2][17] = MatchCanvas.randomInt(4);
            return;
        }
        final int[] array14 = this.states[n][n2];
        final int n16 = 0;
        array14[n16] += this.states[n][n2][4];
        final int[] array15 = this.states[n][n2];
        final int n17 = 1;
        array15[n17] += this.states[n][n2][5];
    }

    /**
     * Within 32 pixels of the target on both axes, replaces updateHeading's velocity on each axis
     * with a fixed step toward the target: 0 under 4 pixels, 1 pixel a frame under 16, otherwise
     * 3. For example, dx 10 and dy -20 give (1, -3) pixels a frame. Farther out, the heading's
     * velocity stays.
     */
    public final void applyArrival(final int n, final int n2) {
        if (MatchCanvas.control.isUserControlled(n, n2)) {
            return;
        }
        this.dx = this.states[n][n2][7] - this.states[n][n2][0] >> 16;
        this.dy = this.states[n][n2][8] - this.states[n][n2][1] >> 16;
        if (Math.abs(this.dx) < 32 && Math.abs(this.dy) < 32) {
            if (Math.abs(this.dx) < 16) {
                if (Math.abs(this.dx) < 4) {
                    this.states[n][n2][4] = 0;
                }
                else if (this.dx > 0) {
                    this.states[n][n2][4] = 65536;
                }
                else {
                    this.states[n][n2][4] = -65536;
                }
            }
            else if (this.dx > 0) {
                this.states[n][n2][4] = 196608;
            }
            else {
                this.states[n][n2][4] = -196608;
            }
            if (Math.abs(this.dy) < 16) {
                if (Math.abs(this.dy) < 4) {
                    this.states[n][n2][5] = 0;
                }
                else if (this.dy > 0) {
                    this.states[n][n2][5] = 65536;
                }
                else {
                    this.states[n][n2][5] = -65536;
                }
            }
            else if (this.dy > 0) {
                this.states[n][n2][5] = 196608;
            }
            else {
                this.states[n][n2][5] = -196608;
            }
        }
    }

    /**
     * Points the player's velocity at its target. Speed is (slot 6 + slot 25) times 4, shifted
     * down 8; the ball carrier loses a quarter of it unless their side is the computer's and
     * kickedThisFrame is set.
     */
    public final void updateHeading(final int n, final int n2) {
        if (MatchCanvas.control.isUserControlled(n, n2)) {
            return;
        }
        // Whole-pixel offsets to the target. The code treats angles as 0 to 4095, as the & 0xFFF
        // wraps below show.
        this.dx = this.states[n][n2][7] - this.states[n][n2][0] >> 16;
        this.dy = this.states[n][n2][8] - this.states[n][n2][1] >> 16;
        this.angle = Scene3D.atan2(this.dx, this.dy);
        // With leftSpeed 3, slot 6 holds 49152, so speed is 768; a carrier slowed by a quarter
        // runs at 576.
        this.speed = 4 * (this.states[n][n2][6] + this.states[n][n2][25]) >> 8;
        if (this.states[n][n2][10] > 0) {
            if ((n == 0 && MatchCanvas.match.leftCpu) || (n == 1 && MatchCanvas.match.rightCpu)) {
                if (PlayerManager.kickedThisFrame) {
                    this.speed = this.speed;
                }
                else {
                    this.speed -= this.speed >> 2;
                }
            }
            else {
                this.speed -= this.speed >> 2;
            }
        }
        this.states[n][n2][4] = this.speed * Scene3D.cos(this.angle) >> 8;
        this.states[n][n2][5] = this.speed * Scene3D.sin(this.angle) >> 8;
        // The state (slot 2) chooses the pose (slot 9) and frame (slot 3); an idle player in state
        // 0 stands facing his heading.
        switch (this.states[n][n2][2]) {
            case 0: {
                switch (MatchEngine.stage) {
                    case 1:
                    case 2:
                    case 3:
                    case 8: {
                        // In stages 1, 2, 3 and 8, idle players take pose 27 at frame 0.
                        this.states[n][n2][9] = 27;
                        this.states[n][n2][3] = 0;
                        break;
                    }
                    default: {
                        if (this.states[n][n2][10] > 0) {
                            this.states[n][n2][9] = 23;
                        }
                        else {
                            this.states[n][n2][9] = 22;
                        }
                        // Adding 256, half of a 512-wide sector, before >> 9 rounds to the nearest
                        // of eight directions. Angles 3840 to 4095 and 0 to 255 give 0, and 1024
                        // gives 2.
                        this.states[n][n2][3] = (this.angle + 256 & 0xFFF) >> 9;
                        break;
                    }
                }
                break;
            }
            case 1:
            case 8:
            case 3: {
                // Running states 1, 3 and 8 use the direction itself as pose 0 to 7; | 0x8 moves a
                // carrier into the ball-carrying poses 8 to 15.
                this.states[n][n2][9] = (this.angle + 256 & 0xFFF) >> 9;
                if (this.states[n][n2][10] > 0) {
                    final int[] array2 = this.states[n][n2];
                    final int n4 = 9;
                    array2[n4] |= 0x8;
                    break;
                }
                break;
            }
        }
    }

    /**
     * Makes the next loadPoseSprites series start at pose 0.
     */
    public final void resetLoadIndex() {
        this.loadIndex = 0;
    }

    /**
     * Loads one pose per call into team slot n from spec row n2, which also picks the team name,
     * so loading can be spread over several frames. Returns true after the last pose and rewinds
     * loadIndex.
     */
    public final boolean loadPoseSprites(final int n, final int n2) {
        // Drops the slot's old image and requests garbage collection before loading, so the old
        // and new copies of a pose need not be held together.
        PlayerManager.images[n][this.loadIndex] = null;
        System.gc();
        final int n3 = n2;
        try {
            switch (this.loadIndex) {
                // Left-facing poses are skipped and stay null; drawPlayer turns them into
                // right-facing poses with a mirror transform.
                case 3:
                case 4:
                case 5:
                case 11:
                case 12:
                case 13:
                case 38: {
                    break;
                }
                default: {
                    // The resource name joins a fixed prefix, teamNames[n2], an underscore, the
                    // whole spec and .png, so the file name must contain the _X and _Y part too.
                    this.imagePath = new StringBuffer().append("/RBS6_").append(PlayerManager.teamNames[n2]).append("_").append(PlayerManager.poseSpecs[n3][this.loadIndex]).append(".png").toString();
                    // Fixed offsets read the two digits after X and after Y, which only works for
                    // two-digit numbers. "runright_X30_Y42" is 16 characters long, so characters
                    // 10 to 11 give 30 and characters 14 to 15 give 42.
                    this.anchorX = Integer.parseInt(PlayerManager.poseSpecs[n3][this.loadIndex].substring(PlayerManager.poseSpecs[n3][this.loadIndex].length() - 6, PlayerManager.poseSpecs[n3][this.loadIndex].length() - 4));
                    this.anchorY = Integer.parseInt(PlayerManager.poseSpecs[n3][this.loadIndex].substring(PlayerManager.poseSpecs[n3][this.loadIndex].length() - 2, PlayerManager.poseSpecs[n3][this.loadIndex].length()));
                    PlayerManager.images[n][this.loadIndex] = Platform.instance.loadImage(this.imagePath, 1);
                    // MIDP's three-argument Sprite constructor takes frame width and height, so
                    // that image is cut into 30 by 42 frames.
                    PlayerManager.sprites[n][this.loadIndex] = new Sprite(PlayerManager.images[n][this.loadIndex], this.anchorX, this.anchorY);
                    break;
                }
            }
        }
        catch (Exception ex) {
            // A failed pose is printed and skipped; loadIndex still advances, so that slot stays
            // null.
            ex.printStackTrace();
        }
        // Each row has 41 specs, so the 41st call of a series returns true.
        if (++this.loadIndex >= PlayerManager.poseSpecs[n3].length) {
            this.loadIndex = 0;
            return true;
        }
        return false;
    }

    /**
     * Loads resource "/" + s into frameImages and frameSprites slot n3, cut into frames n wide and
     * n2 high; drawSprites paints these for kind 2. On failure the slot keeps its old contents and
     * the error is printed.
     */
    public final void loadSprite(final String s, final int n, final int n2, final int n3) {
        try {
            PlayerManager.frameImages[n3] = Platform.instance.loadImage(new StringBuffer().append("/").append(s).toString(), 1);
            PlayerManager.frameSprites[n3] = new Sprite(PlayerManager.frameImages[n3], n, n2);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Converts a player's world position into screen space and queues the sprite; transform here
     * is the pose slot from state slot 9 and n5 becomes the sprite mirror transform. World y is
     * clamped to 0..959 because it indexes scaleTable.
     */
    public final void drawPlayer(final Graphics graphics, final int n, int transform, int n2, int n3, int n4, int n5, final int n6) {
        try {
            if (n4 < 0) {
                n4 = 0;
            }
            if (n4 >= 960) {
                n4 = 959;
            }
            if (MatchCanvas.stadium.projected > 0) {
                final int n7 = n4;
                // In zoomed view positions are scaled by 15018/65536, about 0.229; a world y of
                // 400 becomes a screen y of 91 before scrolling. scaleTable then narrows x by row
                // for the pitch perspective, and 88 centres x on the 176 pixel screen.
                this.screenX = (n3 * 15018 >> 16) * MatchCanvas.stadium.scaleTable[n7] >> 16;
                this.screenY = (n4 * 15018 >> 16) - (MatchCanvas.stadium.renderHeight * 15018 >> 16);
                this.screenX += 88 - (MatchCanvas.stadium.renderHeading * 15018 >> 16);
                // The zoomed view has only the small poses. Directions and their carrying versions
                // fold to four: 0 and 1 become 36, 2 and 3 become 37, 4 and 5 become 38, and 6 and
                // 7 become 39. Any other pose becomes standing pose 40 at frame 0.
                if (transform <= 15) {
                    transform = ((transform & 0x7) >> 1) + 36;
                }
                else {
                    transform = 40;
                    n2 = 0;
                }
            }
            else {
                final int n8 = n4;
                // The normal view maps world pixels one to one. x is narrowed by its row's 16.16
                // scaleTable factor (32768 would halve it), then centred at 88 and scrolled by
                // renderHeading; y is scrolled by renderHeight.
                this.screenX = n3 * MatchCanvas.stadium.scaleTable[n8] >> 16;
                this.screenY = n4 - MatchCanvas.stadium.renderHeight;
                this.screenX += 88 - MatchCanvas.stadium.renderHeading;
            }
            // Unloaded left-facing poses become their right-facing twins with transform 2, which
            // is MIDP's mirror: 3 to 1, 4 to 0, 5 to 7, 11 to 9, 12 to 8, 13 to 15 and the small
            // 38 to 36. This runs after the zoom fold, so a zoomed left run that arrives as 38 is
            // mirrored too.
            switch (transform) {
                default: {
                    // Other poses for team 0: mirror 24 and 41, and mirror 25 unless the player's
                    // x velocity is positive; n6 - 1 is the player index. Team 0 is queued here
                    // and returns.
                    if (n == 0) {
                        switch (transform) {
                            case 24:
                            case 41: {
                                n5 = 2;
                                break;
                            }
                            case 25: {
                                if (this.states[n][n6 - 1][4] > 0) {
                                    n5 = 0;
                                    break;
                                }
                                n5 = 2;
                                break;
                            }
                            default: {
                                n5 = 0;
                                break;
                            }
                        }
                        this.enqueueDraw(n, transform, n2, this.screenX, this.screenY, n5);
                        return;
                    }
                    // Team 1 mirrors a longer list of poses, with the same rule for 25, and is
                    // queued below like the remapped cases.
                    if (n == 1) {
                        switch (transform) {
                            case 18:
                            case 19:
                            case 26:
                            case 27:
                            case 28:
                            case 30:
                            case 31:
                            case 33:
                            case 35:
                            case 42:
                            case 43:
                            case 44:
                            case 45:
                            case 49: {
                                n5 = 2;
                                break;
                            }
                            case 25: {
                                if (this.states[n][n6 - 1][4] > 0) {
                                    n5 = 0;
                                    break;
                                }
                                n5 = 2;
                                break;
                            }
                            default: {
                                n5 = 0;
                                break;
                            }
                        }
                        break;
                    }
                    break;
                }
                case 3: {
                    n5 = 2;
                    transform = 1;
                    break;
                }
                case 4: {
                    n5 = 2;
                    transform = 0;
                    break;
                }
                case 5: {
                    n5 = 2;
                    transform = 7;
                    break;
                }
                case 38: {
                    n5 = 2;
                    transform = 36;
                    break;
                }
                case 12: {
                    n5 = 2;
                    transform = 8;
                    break;
                }
                case 11: {
                    n5 = 2;
                    transform = 9;
                    break;
                }
                case 13: {
                    n5 = 2;
                    transform = 15;
                    break;
                }
            }
            // The team number becomes the queue kind, so drawSprites paints from sprites[n] at
            // pose transform.
            this.enqueueDraw(n, transform, n2, this.screenX, this.screenY, n5);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Queues sheet n at frame n2 for world point n3, n4 as kind 2, projected the normal way. In
     * the zoomed view it returns before queueing anything.
     */
    public final void drawOverlay(final Graphics graphics, final int n, final int n2, int n3, int n4, final int n5, final int n6) {
        if (MatchCanvas.stadium.projected > 0) {
            return;
        }
        try {
            if (n4 < 0) {
                n4 = 0;
            }
            if (n4 >= 960) {
                n4 = 959;
            }
            if (MatchCanvas.stadium.projected > 0) {
                final int n8 = n4;
                this.screenX = (n3 * 15018 >> 16) * MatchCanvas.stadium.scaleTable[n8] >> 16;
                this.screenY = (n4 * 15018 >> 16) - (MatchCanvas.stadium.renderHeight * 15018 >> 16);
                this.screenX += 88 - (MatchCanvas.stadium.renderHeading * 15018 >> 16);
            }
            else {
                final int n9 = n4;
                this.screenX = n3 * MatchCanvas.stadium.scaleTable[n9] >> 16;
                this.screenY = n4 - MatchCanvas.stadium.renderHeight;
                this.screenX += 88 - MatchCanvas.stadium.renderHeading;
            }
            this.enqueueDraw(2, n, n2, this.screenX, this.screenY, n5);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * True when some player in state 1 of either team is closer than n4 (16.16) on both axes to
     * point n2, n3. Players in any other state are ignored, so only running players block.
     */
    public final boolean hasPlayerNear(final int outerIndex, final int n, final int n2, final int n3, final int n4) {
        for (this.outerIndex = 0; this.outerIndex < 15; ++this.outerIndex) {
            for (this.innerIndex = 0; this.innerIndex < 2; ++this.innerIndex) {
                // Skips only the moving player itself, player outerIndex of team n
                if ((this.outerIndex != outerIndex || this.innerIndex != n) && this.states[this.innerIndex][this.outerIndex][2] == 1) {
                    this.distX = Math.abs(this.states[this.innerIndex][this.outerIndex][0] - n2);
                    this.distY = Math.abs(this.states[this.innerIndex][this.outerIndex][1] - n3);
                    if (this.distX < n4 && this.distY < n4) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Whether player n2 ranks from n3 to n4 inclusive in team n's last sortByDistance order. With
     * n3 0 and n4 2, it asks whether he is among the three nearest.
     */
    public final boolean containsSortedIndex(final int n, final int n2, final int n3, final int n4) {
        for (this.sortCursor = n3; this.sortCursor <= n4; ++this.sortCursor) {
            if (n2 == this.sortedIndex[n][this.sortCursor]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fills sortedIndex[n] with that team's player indices nearest first to point n2, n3. The
     * distance is |dx| + |dy|.
     */
    public final void sortByDistance(final int n, final int n2, final int n3) {
        this.sortCursor = 0;
        while (this.sortCursor < 15) {
            // Each difference is shifted to whole pixels before the absolute value is taken. The
            // distance is |dx| + |dy|, so a player 3 pixels across and 4 down scores 7.
            this.distances[n][this.sortCursor] = Math.abs(this.states[n][this.sortCursor][0] - n2 >> 16);
            final int[] array = this.distances[n];
            final int sortCursor = this.sortCursor;
            array[sortCursor] += Math.abs(this.states[n][this.sortCursor][1] - n3 >> 16);
            this.distances[n][this.sortCursor] = Math.abs(this.distances[n][this.sortCursor]);
            this.sortedIndex[n][this.sortCursor] = this.sortCursor;
            ++this.sortCursor;
        }
        // Bubble sort by distance, keeping player indices in step
        boolean b = false;
        // Passes repeat until one makes no swap.
        while (!b) {
            b = true;
            for (this.sortCursor = 0; this.sortCursor < 14; ++this.sortCursor) {
                // Only a strictly larger distance swaps, so equal distances keep the lower player
                // index first, and sortedIndex[n][0] ends as the nearest.
                if (this.distances[n][this.sortCursor] > this.distances[n][this.sortCursor + 1]) {
                    final int n4 = this.distances[n][this.sortCursor];
                    this.distances[n][this.sortCursor] = this.distances[n][this.sortCursor + 1];
                    this.distances[n][this.sortCursor + 1] = n4;
                    final int n5 = this.sortedIndex[n][this.sortCursor];
                    this.sortedIndex[n][this.sortCursor] = this.sortedIndex[n][this.sortCursor + 1];
                    this.sortedIndex[n][this.sortCursor + 1] = n5;
                    b = false;
                }
            }
        }
    }

    public final void resetController() {
        MatchCanvas.control.reset();
    }

    /**
     * The zoomed-view projection of a 16.16 world point, the same as drawPlayer's zoomed path, so
     * markers line up with sprites. y only picks the scaleTable row and is clamped to 0 to 959 for
     * that lookup.
     */
    private int toScreenX(final int n, final int n2) {
        final int n3 = n >> 16;
        int n6;
        final int n4 = n6 = n2 >> 16;
        if (n4 < 0) {
            n6 = 0;
        }
        if (n6 >= 960) {
            n6 = 959;
        }
        this.projectedX = (n3 * 15018 >> 16) * MatchCanvas.stadium.scaleTable[n6] >> 16;
        this.projectedX += 88 - (MatchCanvas.stadium.renderHeading * 15018 >> 16);
        return this.projectedX;
    }

    /**
     * Zoomed-view screen y: about 0.229 of the clamped pixel y, minus renderHeight scaled the same
     * way.
     */
    private int toScreenY(final int n) {
        int n2;
        final int n3 = n2 = n >> 16;
        if (n3 < 0) {
            n2 = 0;
        }
        if (n2 >= 960) {
            n2 = 959;
        }
        return (n2 * 15018 >> 16) - (MatchCanvas.stadium.renderHeight * 15018 >> 16);
    }

    /**
     * Draws each player's marker by slot 21; the flag chooses between the indicator group (1 to 3)
     * and the pass arrow and power bar group (4 to 6). Computer teams are skipped, and any
     * exception for one player skips only that player.
     */
    public final void drawLayer(final Graphics graphics, final boolean b) {
        if (b) {
            // The indicator animation advances once per call, not once per marked player.
            MatchCanvas.playerIndicator.nextFrame();
        }
        for (int i = 0; i < 2; ++i) {
            if ((i != 0 || !MatchCanvas.match.leftCpu) && (i != 1 || !MatchCanvas.match.rightCpu)) {
                for (int j = 0; j < 15; ++j) {
                    try {
                        if (b) {
                            switch (this.states[i][j][21]) {
                                default: {
                                    continue;
                                }
                                case 3: {
                                    if (MatchCanvas.stadium.projected > 0) {
                                        this.drawX = this.toScreenX(this.states[i][j][0], this.states[i][j][1]);
                                        this.drawY = this.toScreenY(this.states[i][j][1]);
                                    }
                                    else {
                                        // The normal view takes perspective x from match.projectX,
                                        // whose result is shifted down 16, rather than from
                                        // scaleTable.
                                        this.drawX = MatchCanvas.match.projectX(this.states[i][j][0] >> 16, this.states[i][j][1] >> 16) >> 16;
                                        this.drawX += 88 - MatchCanvas.stadium.renderHeading;
                                        this.drawY = (this.states[i][j][1] >> 16) - MatchCanvas.stadium.renderHeight;
                                    }
                                    MatchCanvas.blueIndicator.setRefPixelPosition(this.drawX, this.drawY);
                                    MatchCanvas.blueIndicator.paint(graphics);
                                    continue;
                                }
                                case 2: {
                                    if (MatchCanvas.stadium.projected > 0) {
                                        this.drawX = this.toScreenX(this.states[i][j][0], this.states[i][j][1]);
                                        this.drawY = this.toScreenY(this.states[i][j][1]);
                                    }
                                    else {
                                        this.drawX = MatchCanvas.match.projectX(this.states[i][j][0] >> 16, this.states[i][j][1] >> 16) >> 16;
                                        this.drawX += 88 - MatchCanvas.stadium.renderHeading;
                                        this.drawY = (this.states[i][j][1] >> 16) - MatchCanvas.stadium.renderHeight;
                                    }
                                    MatchCanvas.superModeIndicator.setRefPixelPosition(this.drawX, this.drawY);
                                    MatchCanvas.superModeIndicator.paint(graphics);
                                    continue;
                                }
                                case 1: {
                                    if (MatchCanvas.stadium.projected > 0) {
                                        this.drawX = this.toScreenX(this.states[i][j][0], this.states[i][j][1]);
                                        this.drawY = this.toScreenY(this.states[i][j][1]);
                                    }
                                    else {
                                        this.drawX = MatchCanvas.match.projectX(this.states[i][j][0] >> 16, this.states[i][j][1] >> 16) >> 16;
                                        this.drawX += 88 - MatchCanvas.stadium.renderHeading;
                                        this.drawY = (this.states[i][j][1] >> 16) - MatchCanvas.stadium.renderHeight;
                                    }
                                    MatchCanvas.playerIndicator.setRefPixelPosition(this.drawX, this.drawY);
                                    MatchCanvas.playerIndicator.paint(graphics);
                                    continue;
                                }
                            }
                        }
                        else {
                            switch (this.states[i][j][21]) {
                                default: {
                                    continue;
                                }
                                case 5: {
                                    if (MatchCanvas.stadium.projected > 0) {
                                        this.drawX = this.toScreenX(this.states[i][j][0], this.states[i][j][1]);
                                        this.drawY = this.toScreenY(this.states[i][j][1]);
                                    }
                                    else {
                                        this.drawX = MatchCanvas.match.projectX(this.states[i][j][0] >> 16, this.states[i][j][1] >> 16) >> 16;
                                        this.drawX += 88 - MatchCanvas.stadium.renderHeading;
                                        this.drawY = (this.states[i][j][1] >> 16) - MatchCanvas.stadium.renderHeight;
                                    }
                                    // When the marked player is off screen, the arrow is pulled
                                    // onto the screen border; it is then drawn 48 pixels above
                                    // that point.
                                    this.computeLabelPosition(88, 110, this.drawX, this.drawY);
                                    this.drawX = this.hudX;
                                    this.drawY = this.hudY;
                                    // Frame 1 for marker 5, which stepPlayer gives the pending
                                    // pass receiver; marker 4 below uses frame 0.
                                    MatchCanvas.passArrow.setFrame(1);
                                    MatchCanvas.passArrow.setRefPixelPosition(this.drawX, this.drawY - 48);
                                    MatchCanvas.passArrow.setTransform(0);
                                    MatchCanvas.passArrow.paint(graphics);
                                    continue;
                                }
                                case 4: {
                                    if (MatchCanvas.stadium.projected > 0) {
                                        this.drawX = this.toScreenX(this.states[i][j][0], this.states[i][j][1]);
                                        this.drawY = this.toScreenY(this.states[i][j][1]);
                                    }
                                    else {
                                        this.drawX = MatchCanvas.match.projectX(this.states[i][j][0] >> 16, this.states[i][j][1] >> 16) >> 16;
                                        this.drawX += 88 - MatchCanvas.stadium.renderHeading;
                                        this.drawY = (this.states[i][j][1] >> 16) - MatchCanvas.stadium.renderHeight;
                                    }
                                    this.computeLabelPosition(88, 110, this.drawX, this.drawY);
                                    this.drawX = this.hudX;
                                    this.drawY = this.hudY;
                                    MatchCanvas.passArrow.setFrame(0);
                                    MatchCanvas.passArrow.setRefPixelPosition(this.drawX, this.drawY - 48);
                                    MatchCanvas.passArrow.setTransform(0);
                                    MatchCanvas.passArrow.paint(graphics);
                                    continue;
                                }
                                case 6: {
                                    if (MatchCanvas.stadium.projected > 0) {
                                        this.drawX = this.toScreenX(this.states[i][j][0], this.states[i][j][1]);
                                        this.drawY = this.toScreenY(this.states[i][j][1]);
                                    }
                                    else {
                                        this.drawX = MatchCanvas.match.projectX(this.states[i][j][0] >> 16, this.states[i][j][1] >> 16) >> 16;
                                        this.drawX += 88 - MatchCanvas.stadium.renderHeading;
                                        this.drawY = (this.states[i][j][1] >> 16) - MatchCanvas.stadium.renderHeight;
                                    }
                                    // Marker 6 draws the icon 64 pixels above the player with a
                                    // power bar under it: a black strip 6 pixels high and as wide
                                    // as the icon, then a 4-pixel fill inset by one pixel, whose
                                    // width and colour come from power.
                                    MatchCanvas.warningIcon.setRefPixelPosition(this.drawX, this.drawY - 64);
                                    MatchCanvas.warningIcon.setTransform(0);
                                    MatchCanvas.warningIcon.paint(graphics);
                                    graphics.setColor(0);
                                    graphics.fillRect(this.drawX - (MatchCanvas.warningIcon.getWidth() >> 1), this.drawY - 64 + (MatchCanvas.warningIcon.getHeight() >> 1) + 2, MatchCanvas.warningIcon.getWidth(), 6);
                                    this.barWidth = this.powerBarWidth(MatchCanvas.warningIcon.getWidth());
                                    graphics.setColor(this.powerColor());
                                    graphics.fillRect(this.drawX - (MatchCanvas.warningIcon.getWidth() >> 1) + 1, this.drawY - 64 + (MatchCanvas.warningIcon.getHeight() >> 1) + 3, this.barWidth, 4);
                                    continue;
                                }
                            }
                        }
                    }
                    catch (Exception ex) {
                    }
                }
            }
        }
    }

    // Keeps an on-screen point as is, otherwise projects it onto the screen border
    public final boolean computeLabelPosition(final int n, final int n2, final int n3, final int n4) {
        // n and n2 are the screen centre (88, 110) in drawLayer's calls.
        this.relX = n3 - n;
        this.relY = n4 - n2;
        // Zero offsets become 1, so the slope divisions below never divide by zero.
        if (this.relX == 0) {
            this.relX = 1;
        }
        if (this.relY == 0) {
            this.relY = 1;
        }
        // The box reaches 88 pixels across and 110 down from the centre, which is the whole 176 by
        // 220 screen.
        if (Math.abs(this.relX) < 88 && Math.abs(this.relY) < 110) {
            this.hudX = n3;
            this.hudY = n4;
            return true;
        }
        // The names swap here: relY holds the across offset and relX the vertical one. slope is
        // therefore across per vertical in 16.16, and edgeShift is the across distance 110 pixels
        // up or down. Point (132, 330) gives offsets 44 and 220, slope 13107 and edgeShift -22, so
        // it lands at (110, 208) on the bottom row.
        this.relY = n3 - n;
        this.relX = n4 - n2;
        if (this.relX == 0) {
            this.relX = 1;
        }
        this.scale = 1;
        this.slope = (this.relY * this.scale << 16) / (this.relX * this.scale);
        this.edgeOffset = -110;
        this.edgeShift = this.slope * this.edgeOffset >> 16;
        if (this.relX < 0) {
            this.hudX = 88 + this.edgeShift;
            this.hudY = 12;
        }
        else {
            this.hudX = 88 - this.edgeShift;
            this.hudY = 208;
        }
        // If that point on the top or bottom row falls off the screen's width, the line meets a
        // side first, so the sum is redone against x 12 or x 164. Getting here needs a nonzero
        // across offset, so this division has a nonzero divisor.
        if (this.hudX < 0 || this.hudX > 176) {
            this.relX = n3 - n;
            this.relY = n4 - n2;
            this.scale = 1;
            this.slope = (this.relY * this.scale << 16) / (this.relX * this.scale);
            this.edgeOffset = -88;
            this.edgeShift = this.slope * this.edgeOffset >> 16;
            if (this.relX < 0) {
                this.hudX = 12;
                this.hudY = 110 + this.edgeShift;
            }
            else {
                this.hudX = 164;
                this.hudY = 110 - this.edgeShift;
            }
        }
        return true;
    }

    /**
     * Builds one frame's picture. Every visible player of both teams (slot 19 is 0) is queued,
     * then the trailing figure; ball.draw and stadium.drawPosts run before the list is painted
     * from smallest y down, so sprites lower on screen cover those above them. Outside replays and
     * phase 16, a snapshot is saved afterwards.
     */
    public final void drawMatch(final Graphics graphics) {
        this.clearDrawQueue();
        for (int i = 0; i < 15; ++i) {
            try {
                if (this.states[0][i][19] == 0) {
                    // Passing i + 1 lets drawPlayer read this player's velocity at index n6 - 1.
                    this.drawPlayer(graphics, 0, this.states[0][i][9], this.states[0][i][3], this.states[0][i][0] >> 16, this.states[0][i][1] >> 16, 0, i + 1);
                }
                if (this.states[1][i][19] == 0) {
                    this.drawPlayer(graphics, 1, this.states[1][i][9], this.states[1][i][3], this.states[1][i][0] >> 16, this.states[1][i][1] >> 16, 0, i + 1);
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        this.drawBall(graphics);
        MatchCanvas.ball.draw(graphics);
        MatchCanvas.stadium.drawPosts();
        this.drawSprites(graphics);
        if (!MatchCanvas.match.inReplay && MatchEngine.phase != 16) {
            MatchCanvas.match.saveSnapshot();
        }
    }

    /**
     * The per-frame chain for one player: target, heading, arrival slow-down, move with a sidestep
     * check, then pose. Each step reads what the step before it wrote. For a steered player the
     * first three steps return at once, and the pose uses the angle steerControlled left.
     */
    public final void updatePlayer(final int n, final int n2) {
        this.updateTarget(n, n2);
        this.updateHeading(n, n2);
        this.applyArrival(n, n2);
        this.movePlayer(n, n2, true);
        // Only states 0, 1, 8 and 19 are posed here; other states keep the pose stepPlayer gives
        // them.
        switch (this.states[n][n2][2]) {
            case 0:
            case 1:
            case 8:
            case 19: {
                if (this.states[n][n2][4] != 0 || this.states[n][n2][5] != 0) {
                    this.states[n][n2][9] = (this.angle + 256 & 0xFFF) >> 9;
                    if (this.states[n][n2][10] > 0) {
                        final int[] array = this.states[n][n2];
                        final int n3 = 9;
                        array[n3] |= 0x8;
                    }
                    final int[] array2 = this.states[n][n2];
                    final int n4 = 3;
                    // While moving, the frame counts 0 to 7 and wraps; a player who has stopped
                    // shows pose 22 at frame 0.
                    ++array2[n4];
                    final int[] array3 = this.states[n][n2];
                    final int n5 = 3;
                    array3[n5] &= 0x7;
                    break;
                }
                this.states[n][n2][9] = 22;
                this.states[n][n2][3] = 0;
                break;
            }
        }
    }

    /**
     * Writes any state slot directly; the only range checks are the arrays' own.
     */
    public final void setAttr(final int n, final int n2, final int n3, final int n4) {
        this.states[n][n2][n3] = n4;
    }

    public final int getAttribute(final int n, final int n2, final int n3) {
        return this.states[n][n2][n3];
    }

    /**
     * Runs updatePlayer for the first n players of team 0 only, without stepPlayer's state rules.
     */
    public final void animate(final int n) {
        for (this.frameLoop = 0; this.frameLoop < n; ++this.frameLoop) {
            this.updatePlayer(0, this.frameLoop);
        }
    }

    /**
     * Draws only the first n players of team 0, then the ball and posts, in y order; no trailing
     * figure is drawn and no snapshot is saved.
     */
    public final void drawSprites(final Graphics graphics, final int n) {
        this.clearDrawQueue();
        for (this.frameLoop = 0; this.frameLoop < n; ++this.frameLoop) {
            try {
                this.drawPlayer(graphics, 0, this.states[0][this.frameLoop][9], this.states[0][this.frameLoop][3], this.states[0][this.frameLoop][0] >> 16, this.states[0][this.frameLoop][1] >> 16, 0, this.frameLoop + 1);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        MatchCanvas.ball.draw(graphics);
        MatchCanvas.stadium.drawPosts();
        this.drawSprites(graphics);
    }

    /**
     * Finds the nearest player of either team within n3 pixels of 16.16 point n, n2, by squared
     * pixel distance, or returns -1. Nobody is searched while the ball is 32 or more high. Ties
     * keep the first one found, team 0 before team 1; side 1 index 7 returns 263.
     */
    public final int findNearestPlayer(final int n, final int n2, final int n3) {
        // 16777216 is 4096 squared. A match is accepted only when strictly smaller, so the start
        // value remains only when nobody was found.
        this.bestDistSq = 16777216;
        this.maxDistSq = n3 * n3;
        this.minDistSq = this.bestDistSq;
        if (MatchCanvas.ball.getHeight() < 32) {
            this.scanSide = 0;
            while (this.scanSide < 2) {
                this.scanIndex = 0;
                while (this.scanIndex < 15) {
                    this.diffX = (this.states[this.scanSide][this.scanIndex][0] - n >> 16);
                    this.diffY = (this.states[this.scanSide][this.scanIndex][1] - n2 >> 16);
                    this.diffX *= this.diffX;
                    this.diffY *= this.diffY;
                    this.distSq = this.diffX + this.diffY;
                    if (this.distSq < this.minDistSq) {
                        this.minDistSq = this.distSq;
                    }
                    if (this.distSq < this.maxDistSq && this.distSq < this.bestDistSq) {
                        this.bestDistSq = this.distSq;
                        this.bestSide = this.scanSide;
                        this.bestIndex = this.scanIndex;
                    }
                    ++this.scanIndex;
                }
                ++this.scanSide;
            }
        }
        if (this.bestDistSq == 16777216) {
            return -1;
        }
        // Team in the high byte, player index in the low byte
        return (this.bestSide << 8) + this.bestIndex;
    }

    /**
     * The same search over team n only. It returns the player index or -1 and does not check the
     * ball's height.
     */
    public final int findNearestOnSide(final int n, final int n2, final int n3, final int n4) {
        this.bestDistSq = 16777216;
        this.maxDistSq = n4 * n4;
        this.minDistSq = this.bestDistSq;
        this.scanSide = n;
        this.scanIndex = 0;
        while (this.scanIndex < 15) {
            this.diffX = (this.states[this.scanSide][this.scanIndex][0] - n2 >> 16);
            this.diffY = (this.states[this.scanSide][this.scanIndex][1] - n3 >> 16);
            this.diffX *= this.diffX;
            this.diffY *= this.diffY;
            this.distSq = this.diffX + this.diffY;
            if (this.distSq < this.minDistSq) {
                this.minDistSq = this.distSq;
            }
            if (this.distSq < this.maxDistSq && this.distSq < this.bestDistSq) {
                this.bestDistSq = this.distSq;
                this.bestSide = this.scanSide;
                this.bestIndex = this.scanIndex;
            }
            ++this.scanIndex;
        }
        if (this.bestDistSq == 16777216) {
            return -1;
        }
        return this.bestIndex;
    }

    /**
     * Stops the first n players of both teams: idle, standing, frame 0.
     */
    public final void resetPositions(final int n) {
        for (int i = 0; i < n; ++i) {
            // Caps n at the team size of 15.
            if (i < this.states[0].length) {
                this.states[0][i][2] = 0;
                this.states[1][i][2] = 0;
                this.states[0][i][9] = 27;
                this.states[1][i][9] = 27;
                this.states[0][i][3] = 0;
                this.states[1][i][3] = 0;
            }
        }
    }

    /**
     * Lets a carrier on a computer side keep his full speed in updateHeading.
     */
    public final void enableFastBall() {
        PlayerManager.kickedThisFrame = true;
    }

    /**
     * Sets passedThisFrame, which nothing in this class reads.
     */
    public final void enableSlowMode() {
        PlayerManager.passedThisFrame = true;
    }

    public final void markBallLost() {
        this.ballLost = true;
    }

    public final void setKicked() {
        this.kicked = true;
    }

    public final void setTackled() {
        this.tackled = true;
    }

    public final void enableAuto() {
        this.autoMode = true;
        this.manualMode = false;
    }

    public final void enableManual() {
        this.autoMode = false;
        this.manualMode = true;
    }

    /**
     * Puts every player of team n into state 22, which stepPlayer shows as pose 35, and clears
     * counter slot 18.
     */
    public final void setDisappointed(final int n) {
        for (int i = 0; i < 15; ++i) {
            this.states[n][i][18] = 0;
            this.states[n][i][2] = 22;
        }
    }

    /**
     * Puts team n into state 23 but leaves a try scorer in state 21 alone. Slot 18 restarts, so
     * the celebration frames begin at 0.
     */
    public final void setCelebrating(final int n) {
        for (int i = 0; i < 15; ++i) {
            if (this.states[n][i][2] != 21) {
                this.states[n][i][18] = 0;
                this.states[n][i][2] = 23;
            }
        }
    }

    public final void setBallTarget(final int targetX, final int targetY, final int targetZ) {
        this.targetX = targetX;
        this.targetY = targetY;
        this.targetZ = targetZ;
    }

    /**
     * Full power is 100 in 16.16, with neither auto nor manual mode set.
     */
    public final void resetPower() {
        this.power = 6553600;
        this.autoMode = false;
        this.manualMode = false;
    }

    /**
     * Takes 1 (65536) off power whatever n is and returns true once power would drop below 0,
     * holding it at 0. Starting from 100, the 101st call is the first to return true.
     */
    public final boolean decreasePower(final int n) {
        if (n == -1) {
            this.powerStep = 65536;
        }
        else {
            this.powerStep = 65536;
        }
        this.power -= this.powerStep;
        if (this.power < 0) {
            this.power = 0;
            return true;
        }
        return false;
    }

    /**
     * Returns 0xRRGGBB colours: green above 75, red below 25, yellow in between.
     */
    public final int powerColor() {
        if (this.power > 4915200) {
            return 65280;
        }
        if (this.power < 1638400) {
            return 16711680;
        }
        return 16776960;
    }

    /**
     * Scales width minus one by the power percentage in 8-bit fixed point. Width 33 at power 50
     * gives 8192 / 100 = 81, times 50 is 4050, >> 8 is 15; dividing by 100 first truncates.
     */
    public final int powerBarWidth(int width) {
        --width;
        return (width << 8) / 100 * (this.power >> 16) >> 8;
    }

    /**
     * Sets up a scrum (pose 33 in stepPlayer) at pixel point startX, startY for side. The ball is
     * put 64 pixels below that point, the first eight players of each team go to state 16, and
     * player 4 of each stands 26 pixels to either side. Outside phase 14, update's resetFormation
     * turns state 16 into standing.
     */
    public final void setStartingPositions(final int side, final int startX, final int startY) {
        this.side = side;
        this.startX = startX;
        this.startY = startY;
        // Releases any carrier and sets the ball's height with zero launch values before moving
        // it.
        this.kickBall(0, 0, 0);
        MatchCanvas.ball.setPosition(this.startX << 16, this.startY + 64 << 16);
        for (int i = 0; i < 8; ++i) {
            this.states[0][i][2] = 16;
            this.states[0][i][3] = 0;
            this.states[1][i][2] = 16;
            this.states[1][i][3] = 0;
            if (i == 4) {
                this.states[0][i][0] = startX - 26 << 16;
                this.states[0][i][1] = startY << 16;
                this.states[1][i][0] = startX + 26 << 16;
                this.states[1][i][1] = startY << 16;
            }
        }
    }

    /**
     * Releases the carrier, then launches the ball from height 0 with launch values 0, -524288 and
     * 196608.
     */
    public final void tossBall() {
        this.releaseActivePlayer(this.activeSide, this.activeIndex);
        MatchCanvas.ball.setHeight(0);
        MatchCanvas.ball.launch(0, -524288, 196608);
    }

    /**
     * Puts the ball 64 pixels left of the start point for side 0, or right for side 1, and 16
     * pixels up.
     */
    public final void setupLineout() {
        if (this.side == 0) {
            MatchCanvas.ball.setPosition(this.startX - 64 << 16, this.startY - 16 << 16);
        }
        else {
            MatchCanvas.ball.setPosition(this.startX + 64 << 16, this.startY - 16 << 16);
        }
    }

    /**
     * Moves the scrum centre and the ball n pixels right when side 0 pushes and left when side 1
     * pushes, then moves the bound players the same way through pushRuck. startX is in pixels and
     * the ball in 16.16.
     */
    public final void pushScrum(final int side, final int n) {
        if (side == 0) {
            this.startX += n;
            MatchCanvas.ball.setPosition(MatchCanvas.ball.getFixedX() + (n << 16), MatchCanvas.ball.getFixedY());
        }
        else {
            this.startX -= n;
            MatchCanvas.ball.setPosition(MatchCanvas.ball.getFixedX() - (n << 16), MatchCanvas.ball.getFixedY());
        }
        this.pushRuck(side, n);
    }

    /**
     * Whether a player of team n in state 9 stands within n4 pixels across and n5 down of the
     * 16.16 point n2, n3.
     */
    public final boolean isReceiverNear(final int n, final int n2, final int n3, final int n4, final int n5) {
        final int n6 = n2 >> 16;
        final int n7 = n3 >> 16;
        for (this.scanIndex = 0; this.scanIndex < 15; ++this.scanIndex) {
            if (this.states[n][this.scanIndex][2] == 9 && Math.abs((this.states[n][this.scanIndex][0] >> 16) - n6) < n4 && Math.abs((this.states[n][this.scanIndex][1] >> 16) - n7) < n5) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts team n's players in state 9.
     */
    public final int getLineoutSize(final int n) {
        this.countResult = 0;
        for (this.scanIndex = 0; this.scanIndex < 15; ++this.scanIndex) {
            if (this.states[n][this.scanIndex][2] == 9) {
                ++this.countResult;
            }
        }
        return this.countResult;
    }

    /**
     * While pendingFlag is set, playPhase keeps this player chasing a ball in flight, and
     * stepPlayer gives him marker 5.
     */
    public final void setPendingPass(final int pendingSide, final int pendingIndex, final boolean pendingFlag) {
        this.pendingSide = pendingSide;
        this.pendingIndex = pendingIndex;
        this.pendingFlag = pendingFlag;
    }

    /**
     * Whether a player of team n in state 4 is within n4 pixels on both axes of the point; in
     * phase 7, state 4 marks binding players of the side without the ball.
     */
    public final boolean isKickerNear(final int n, final int n2, final int n3, final int n4) {
        final int n5 = n2 >> 16;
        final int n6 = n3 >> 16;
        for (this.scanIndex = 0; this.scanIndex < 15; ++this.scanIndex) {
            if (this.states[n][this.scanIndex][2] == 4 && Math.abs((this.states[n][this.scanIndex][0] >> 16) - n5) < n4 && Math.abs((this.states[n][this.scanIndex][1] >> 16) - n6) < n4) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stores the breakdown point in 16.16.
     */
    public final void setLineAnchor(final int lineAnchorX, final int lineAnchorY, final int n) {
        this.lineAnchorX = lineAnchorX;
        this.lineAnchorY = lineAnchorY;
    }

    public final void giveBall(final int n) {
        this.startLineout(n, false);
    }

    /**
     * Ends a breakdown. Unless flag is set, team n's nearest player within 64 pixels of the line
     * anchor takes the ball as carrier (state 8). If nobody is there, the ball is launched with x
     * -524288 for team 0 or 524288 for team 1. Then every bound player (states 2 and 4) stands for
     * 30 + randomInt(30) frames.
     */
    public final void startLineout(final int n, final boolean flag) {
        if (!flag) {
            final int nearestOnSide;
            if ((nearestOnSide = this.findNearestOnSide(n, this.lineAnchorX, this.lineAnchorY, 64)) == -1) {
                if (n == 0) {
                    this.kickBall(-524288, 0, 327680);
                }
                else {
                    this.kickBall(524288, 0, 327680);
                }
            }
            else {
                MatchCanvas.ball.attachTo(n, nearestOnSide);
                this.states[n][nearestOnSide][2] = 8;
            }
        }
        for (int i = 0; i < 2; ++i) {
            for (int j = 0; j < 15; ++j) {
                if (this.states[i][j][2] == 4 || this.states[i][j][2] == 2) {
                    this.states[i][j][2] = 11;
                    this.states[i][j][3] = 0;
                    this.states[i][j][11] = 30 + MatchCanvas.randomInt(30);
                }
            }
        }
    }

    /**
     * Breaks up a scrum: players in state 16 stand (state 27) for 30 + randomInt(30) frames.
     * update calls this every frame outside phase 14.
     */
    public final void resetFormation() {
        for (int i = 0; i < 2; ++i) {
            for (int j = 0; j < 15; ++j) {
                if (this.states[i][j][2] == 16) {
                    this.states[i][j][2] = 27;
                    this.states[i][j][3] = 0;
                    this.states[i][j][11] = 30 + MatchCanvas.randomInt(30);
                }
            }
        }
    }

    /**
     * States 3, 5, 6 and 14 become standing (11) for 10 + randomInt(30) frames, with slot 20 set
     * to 20; this is how a tackled carrier and his tackler get up.
     */
    public final void setupRuck() {
        for (int i = 0; i < 2; ++i) {
            for (int j = 0; j < 15; ++j) {
                switch (this.states[i][j][2]) {
                    case 3:
                    case 5:
                    case 6:
                    case 14: {
                        this.states[i][j][2] = 11;
                        this.states[i][j][11] = 10 + MatchCanvas.randomInt(30);
                        this.states[i][j][3] = 0;
                        this.states[i][j][20] = 20;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Moves every player in states 2, 4 or 16, and the line anchor, n pixels right for side 0 or
     * left for side 1. In -n << 16 the negation applies first.
     */
    public final void pushRuck(final int shiftSide, final int n) {
        this.shiftSide = shiftSide;
        if (shiftSide == 0) {
            this.shiftAmount = n << 16;
        }
        else {
            this.shiftAmount = -n << 16;
        }
        for (int i = 0; i < 2; ++i) {
            for (int j = 0; j < 15; ++j) {
                if (this.states[i][j][2] == 4 || this.states[i][j][2] == 2 || this.states[i][j][2] == 16) {
                    final int[] array = this.states[i][j];
                    final int n2 = 0;
                    array[n2] += this.shiftAmount;
                }
            }
        }
        this.lineAnchorX += this.shiftAmount;
    }

    /**
     * Within n3 pixels of the ball on both axes; >> 16 binds tighter than <, so the test is in
     * whole pixels.
     */
    public final boolean isPlayerReady(final int n, final int n2, final int n3) {
        if (Math.abs(this.states[n][n2][0] - MatchCanvas.ball.getFixedX()) >> 16 < n3 && Math.abs(this.states[n][n2][1] - MatchCanvas.ball.getFixedY()) >> 16 < n3) {
            return true;
        }
        return false;
    }

    /**
     * True only when every player of team n passes isBehindLine; it stops at the first who fails.
     */
    public final boolean allOnSideSafe(final int n) {
        for (int i = 0; i < 15; ++i) {
            if (!this.isBehindLine(n, i)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Team 0 carries toward larger x. A team 0 player counts as behind while his x is less than
     * the ball's plus 32 pixels (2097152), and team 1 is the mirror, so up to 32 pixels ahead
     * still counts.
     */
    public final boolean isBehindLine(final int n, final int n2) {
        if ((n == 0 && this.states[n][n2][0] < MatchCanvas.ball.getFixedX() + 2097152) || (n == 1 && this.states[n][n2][0] > MatchCanvas.ball.getFixedX() - 2097152)) {
            return true;
        }
        return false;
    }

    /**
     * Returns the first running player, by index, of the team other than n within n4 pixels on
     * both axes of the point, or -1; it is not necessarily the nearest. Setting bestDistSq to 32
     * only marks that one was found.
     */
    public final int findDefenderNear(final int n, final int n2, final int n3, final int n4) {
        this.bestDistSq = 16777216;
        this.maxDistSq = n4 * n4;
        this.minDistSq = this.bestDistSq;
        if (n == 0) {
            this.scanSide = 1;
        }
        else {
            this.scanSide = 0;
        }
        for (this.scanIndex = 0; this.scanIndex < 15; ++this.scanIndex) {
            if (this.states[this.scanSide][this.scanIndex][2] == 1) {
                this.diffX = (this.states[this.scanSide][this.scanIndex][0] - n2 >> 16);
                this.diffY = (this.states[this.scanSide][this.scanIndex][1] - n3 >> 16);
                this.diffX = Math.abs(this.diffX);
                this.diffY = Math.abs(this.diffY);
                if (this.diffX < n4 && this.diffY < n4) {
                    this.bestIndex = this.scanIndex;
                    this.distSq = 32;
                    this.bestDistSq = 32;
                    break;
                }
            }
        }
        if (this.bestDistSq == 16777216) {
            return -1;
        }
        return this.bestIndex;
    }

    /**
     * Counts team n's players in states 13 and 14.
     */
    public final int countActive(final int n) {
        this.countA = 0;
        for (int i = 0; i < 15; ++i) {
            switch (this.states[n][i][2]) {
                case 13:
                case 14: {
                    ++this.countA;
                    break;
                }
            }
        }
        return this.countA;
    }

    /**
     * Whether any player of either team is in state 13, which formLineout gives the thrower.
     */
    public final boolean anyPlayerKneeling() {
        for (int n = 0; n < 15; ++n) {
            switch (this.states[0][n][2]) {
                case 13: {
                    return true;
                }
                default: {
                    switch (this.states[1][n][2]) {
                        case 13: {
                            return true;
                        }
                    }
                    break;
                }
            }
        }
        return false;
    }

    /**
     * The y for jump frame n, 16.16: targetY plus that frame's pixel offset.
     */
    public final int getJumpHeight(final int n) {
        return this.targetY + (this.jumpOffsets[n] << 16);
    }

    /**
     * States 3, 5 and 6; tackle() gives 5 to the tackler and 6 to the tackled carrier.
     */
    public final boolean isJumping(final int n, final int n2) {
        switch (this.states[n][n2][2]) {
            case 3:
            case 5:
            case 6: {
                return true;
            }
            default: {
                return false;
            }
        }
    }

    public final int countTacklers(final int n) {
        this.countB = 0;
        for (int i = 0; i < 15; ++i) {
            switch (this.states[n][i][2]) {
                case 5: {
                    ++this.countB;
                    break;
                }
            }
        }
        return this.countB;
    }

    /**
     * Counts the same states as isJumping for team n.
     */
    public final int countCarriers(final int n) {
        this.countB = 0;
        for (int i = 0; i < 15; ++i) {
            switch (this.states[n][i][2]) {
                case 3:
                case 5:
                case 6: {
                    ++this.countB;
                    break;
                }
            }
        }
        return this.countB;
    }

    /**
     * Gives pixel point n, n2 to the nearest unclaimed player of team n3 by squared distance,
     * marks him as claimed and returns his index, or -1 once all 15 are claimed. The search starts
     * from the first unclaimed player and replaces him only on a strictly smaller distance, so
     * ties go to the lowest index.
     */
    public final int claimNearestSlot(final int n, final int n2, final int n3) {
        this.bestIdx = -1;
        for (this.searchIndex = 0; this.searchIndex < 15; ++this.searchIndex) {
            if (!this.assigned[n3][this.searchIndex]) {
                this.bestIdx = this.searchIndex;
                break;
            }
        }
        if (this.bestIdx < 0) {
            return -1;
        }
        this.refX = n;
        this.refY = n2;
        this.cellDx = this.states[n3][this.bestIdx][0] >> 16;
        this.cellDy = this.states[n3][this.bestIdx][1] >> 16;
        this.cellDx -= this.refX;
        this.cellDy -= this.refY;
        this.bestDist = this.cellDx * this.cellDx + this.cellDy * this.cellDy;
        for (this.searchIndex = 0; this.searchIndex < 15; ++this.searchIndex) {
            if (!this.assigned[n3][this.searchIndex]) {
                this.cellDx = this.states[n3][this.searchIndex][0] >> 16;
                this.cellDy = this.states[n3][this.searchIndex][1] >> 16;
                this.cellDx -= this.refX;
                this.cellDy -= this.refY;
                this.candDist = this.cellDx * this.cellDx + this.cellDy * this.cellDy;
                if (this.candDist < this.bestDist) {
                    this.bestDist = this.candDist;
                    this.bestIdx = this.searchIndex;
                }
            }
        }
        this.assigned[n3][this.bestIdx] = true;
        return this.bestIdx;
    }

    /**
     * Fills team n's slotOffsets from formation n2 as formationMode[n] says; modes 2 to 4 change
     * nothing.
     */
    public final void applyFormation(final int n, final int n2) {
        switch (this.formationMode[n]) {
            case 0: {
                this.slotCursor = 0;
                while (this.slotCursor < 15) {
                    this.slotOffsets[n][this.slotCursor][0] = this.formationOffsets[n2][this.slotCursor][0];
                    this.slotOffsets[n][this.slotCursor][1] = this.formationOffsets[n2][this.slotCursor][1];
                    ++this.slotCursor;
                }
                break;
            }
            case 1: {
                this.slotCursor = 0;
                while (this.slotCursor < 15) {
                    this.assigned[n][this.slotCursor] = false;
                    ++this.slotCursor;
                }
                // Give each formation spot to the nearest player not yet placed
                this.slotCursor = 0;
                // Spots are handed out in table order, so early spots get first pick.
                while (this.slotCursor < 15) {
                    this.slotIndex = this.claimNearestSlot(this.formationOffsets[n2][this.slotCursor][0], this.formationOffsets[n2][this.slotCursor][1], n);
                    if (this.bestIndex >= 0) {
                        this.slotOffsets[n][this.slotIndex][0] = this.formationOffsets[n2][this.slotCursor][0];
                        this.slotOffsets[n][this.slotIndex][1] = this.formationOffsets[n2][this.slotCursor][1];
                    }
                    ++this.slotCursor;
                }
                break;
            }
            case 2:
            case 3:
            case 4: {
                break;
            }
        }
    }

    /**
     * The mode comes first and the team second.
     */
    public final void setFormationMode(final int n, final int n2) {
        this.formationMode[n2] = n;
    }

    /**
     * Puts every player on his formation spot around baseX and baseY with no ball, in state 1 and
     * target mode 0, then computes target and heading so that movement starts on the first frame.
     * x is placed at one times the offset, while updateTarget aims at twice it.
     */
    public final void placePlayers() {
        for (int n = 0; n < 15; ++n) {
            this.states[0][n][0] = PlayerManager.baseX[0] + (this.slotOffsets[0][n][0] << 16);
            this.states[0][n][1] = PlayerManager.baseY[0] + (this.slotOffsets[0][n][1] << 16);
            this.states[0][n][4] = 0;
            this.states[0][n][3] = 0;
            // Speed 3 stores 49152 here, which updateHeading turns into speed 768.
            this.states[0][n][6] = this.leftSpeed << 14;
            this.states[1][n][0] = PlayerManager.baseX[1] - (this.slotOffsets[1][n][0] << 16);
            this.states[1][n][1] = PlayerManager.baseY[1] + (this.slotOffsets[1][n][1] << 16);
            this.states[1][n][4] = 0;
            this.states[1][n][3] = 0;
            this.states[1][n][6] = this.rightSpeed << 14;
            this.states[0][n][10] = 0;
            this.states[1][n][10] = 0;
            this.states[0][n][2] = 1;
            this.states[1][n][2] = 1;
            this.states[0][n][12] = 0;
            this.states[1][n][12] = 0;
            this.updateTarget(0, n);
            this.updateHeading(0, n);
            this.updateTarget(1, n);
            this.updateHeading(1, n);
        }
    }

    public final void resetPositions() {
        this.placePlayers();
    }

    /**
     * While the ball is in play and the match needs input, team n's base moves onto the ball;
     * otherwise nothing changes. Both teams get the same point.
     */
    public final void captureBasePosition(final int n) {
        if (MatchCanvas.ball.isInPlay() && MatchCanvas.match.needsInput()) {
            if (n == 0) {
                PlayerManager.baseX[n] = MatchCanvas.ball.getFixedX();
                PlayerManager.baseY[n] = MatchCanvas.ball.getFixedY();
            }
            else {
                PlayerManager.baseX[n] = MatchCanvas.ball.getFixedX();
                PlayerManager.baseY[n] = MatchCanvas.ball.getFixedY();
            }
        }
    }

    /**
     * Re-centres both bases on the ball. currentSide's base goes 64 pixels (4194304) toward larger
     * x for team 0 or smaller x for team 1, and the other base 32 pixels the same way for its own
     * team. The other base's y moves to the stadium's centre.
     */
    public final void shiftBaseForSide(final int currentSide) {
        this.currentSide = currentSide;
        this.otherSide = 1 - currentSide;
        if (this.currentSide == 0) {
            PlayerManager.baseX[this.currentSide] = MatchCanvas.ball.getFixedX() + 4194304;
        }
        else {
            PlayerManager.baseX[this.currentSide] = MatchCanvas.ball.getFixedX() - 4194304;
        }
        PlayerManager.baseY[this.currentSide] = MatchCanvas.ball.getFixedY();
        if (this.otherSide == 0) {
            PlayerManager.baseX[this.otherSide] = MatchCanvas.ball.getFixedX() + 2097152;
        }
        else {
            PlayerManager.baseX[this.otherSide] = MatchCanvas.ball.getFixedX() - 2097152;
        }
        PlayerManager.baseY[this.otherSide] = MatchCanvas.stadium.centerY() << 16;
        --this.cycle;
        if (this.cycle < 0) {
            this.cycle = 9;
        }
    }

    /**
     * Makes one player the carrier: slot 10 is cleared for all 30 players and set to 255 for him,
     * so at most one player carries. In phases 5 and 6 he also enters state 8 with no sideways
     * speed and a level target. His team is sorted by distance to the ball through
     * MatchCanvas.animations, and the controller's counter restarts with a turn for his side.
     */
    public final void assignActivePlayer(final int activeSide, final int activeIndex) {
        for (int i = 0; i < 15; ++i) {
            this.states[0][i][10] = 0;
            this.states[1][i][10] = 0;
        }
        this.states[activeSide][activeIndex][10] = 255;
        if (MatchEngine.phase == 5 || MatchEngine.phase == 6) {
            this.states[activeSide][activeIndex][2] = 8;
            this.states[activeSide][activeIndex][5] = 0;
            this.states[activeSide][activeIndex][8] = this.states[activeSide][activeIndex][1];
            MatchCanvas.animations.sortByDistance(activeSide, MatchCanvas.ball.getFixedX(), MatchCanvas.ball.getFixedY());
            MatchCanvas.control.counter = 0;
            MatchCanvas.control.beginTurn(activeSide);
        }
        this.activeSide = activeSide;
        this.activeIndex = activeIndex;
        // The active player is recorded before the controller refresh. Auto and manual modes are
        // cleared and his heading is recomputed, which does nothing if he is steered.
        MatchCanvas.control.refreshPlayer(activeSide, activeIndex);
        this.autoMode = false;
        this.manualMode = false;
        this.updateHeading(activeSide, activeIndex);
    }

    /**
     * Whether the team other than n has a carrier in state 8.
     */
    public final boolean isOtherSideActive(final int n) {
        final int n2 = 1 - n;
        for (int i = 0; i < 15; ++i) {
            if (this.states[n2][i][2] == 8) {
                return true;
            }
        }
        return false;
    }

    /**
     * Takes the ball flag off a player and sets him back to running (state 1), except in states
     * 13, 25 and 26. The default case falls into the shared tail, so every release also clears
     * activeSide and activeIndex and recomputes his heading. Nothing happens when either index is
     * -1, so this can be called when nobody carries.
     */
    public final void releaseActivePlayer(final int n, final int n2) {
        if (n > -1 && n2 > -1) {
            this.states[n][n2][10] = 0;
            switch (this.states[n][n2][2]) {
                default: {
                    this.states[n][n2][2] = 1;
                }
                case 13:
                case 25:
                case 26: {
                    this.activeSide = -1;
                    this.activeIndex = -1;
                    this.updateHeading(n, n2);
                    return;
                }
            }
        }
    }

    /**
     * Releases the carrier, sets the ball's height to 1048576, and launches it with values n, n2
     * and n3 in 16.16.
     */
    public final void kickBall(final int n, final int n2, final int n3) {
        this.releaseActivePlayer(this.activeSide, this.activeIndex);
        MatchCanvas.ball.setHeight(1048576);
        MatchCanvas.ball.launch(n, n2, n3);
    }

    /**
     * A kick of type n for side n2, giving (along, across, lift) in pixels: type 0 gives 10, 0,
     * 15; type 1 gives 25, 0, 10; type 2 gives 15, 13 away from centreY, 20. Along is positive for
     * side 0 and negative for side 1, and an unknown type sends zeros. The launch goes through
     * MatchCanvas.animations, so side 1 with type 1 passes -25, 0 and 10 in 16.16.
     */
    public final void kickBall(final int n, final int n2) {
        this.setKicked();
        this.releaseActivePlayer(this.activeSide, this.activeIndex);
        int n3 = 0;
        int n4 = 0;
        int n5 = 0;
        int n6;
        if (n2 == 0) {
            n6 = 1;
        }
        else {
            n6 = -1;
        }
        switch (n) {
            case 0: {
                n3 = 10;
                n4 = 0;
                n5 = 15;
                break;
            }
            case 1: {
                n3 = 25;
                n4 = 0;
                n5 = 10;
                break;
            }
            case 2: {
                n3 = 15;
                if (MatchCanvas.ball.getFixedY() >> 16 < MatchCanvas.stadium.centerY()) {
                    n4 = -13;
                }
                else {
                    n4 = 13;
                }
                n5 = 20;
                break;
            }
        }
        MatchCanvas.animations.kickBall(n6 * n3 << 16, n4 << 16, n5 << 16);
    }

    /**
     * Sets team n's base from whole pixels.
     */
    public final void setPosition(final int n, final int n2, final int n3) {
        PlayerManager.baseX[n] = n2 << 16;
        PlayerManager.baseY[n] = n3 << 16;
    }

    public final int getPlayerXRaw(final int n, final int n2) {
        return this.states[n][n2][0];
    }

    public final int getPlayerYRaw(final int n, final int n2) {
        return this.states[n][n2][1];
    }

    /**
     * Puts the trailing figure at a 16.16 point at rest. Mode 1 makes updateVelocity zero its
     * velocity, and the target is then set to the same point.
     */
    public final void setBallPosition(final int ballPosX, final int ballPosY) {
        this.ballPosX = ballPosX;
        this.ballPosY = ballPosY;
        this.mode = 1;
        this.updateVelocity();
        this.targetPosX = ballPosX;
        this.targetPosY = ballPosY;
    }

    /**
     * Chooses where the trailing figure heads, normally 64 pixels (4194304) above the ball. In
     * phases 10 and 11 of stages 4 and 6 it heads 96 pixels left of the ball and 16 pixels up when
     * the ball is above centreY, down otherwise. Its target is never higher than 48 pixels above
     * the horizon.
     */
    public final void computeTargetPosition() {
        switch (MatchEngine.stage) {
            case 4:
            case 6: {
                switch (MatchEngine.phase) {
                    case 10:
                    case 11: {
                        this.targetPosX = MatchCanvas.ball.getFixedX() - 6291456;
                        if (MatchCanvas.ball.getY() < MatchCanvas.stadium.centerY()) {
                            this.targetPosY = MatchCanvas.ball.getFixedY() - 1048576;
                            break;
                        }
                        this.targetPosY = MatchCanvas.ball.getFixedY() + 1048576;
                        break;
                    }
                    case 13: {
                        this.targetPosX = MatchCanvas.match.startX;
                        this.targetPosY = MatchCanvas.match.startY;
                        this.mode = 3;
                        break;
                    }
                    default: {
                        this.targetPosX = MatchCanvas.ball.getFixedX();
                        this.targetPosY = MatchCanvas.ball.getFixedY() - 4194304;
                        break;
                    }
                }
                break;
            }
            default: {
                this.targetPosX = MatchCanvas.ball.getFixedX();
                this.targetPosY = MatchCanvas.ball.getFixedY() - 4194304;
                break;
            }
        }
        if (this.targetPosY < MatchCanvas.stadium.getHorizon() - 48 << 16) {
            this.targetPosY = MatchCanvas.stadium.getHorizon() - 48 << 16;
        }
        // The mode comes from the offsets on each axis: both over 32 pixels runs (0), both under 8
        // stands (1), and anything else steps (4). For example, 40 across and 10 down steps.
        if (Math.abs(this.targetPosX - this.ballPosX) > this.nearRadius && Math.abs(this.targetPosY - this.ballPosY) > this.nearRadius) {
            this.mode = 0;
        }
        else if (Math.abs(this.targetPosX - this.ballPosX) < this.farRadius && Math.abs(this.targetPosY - this.ballPosY) < this.farRadius) {
            this.mode = 1;
        }
        else {
            this.mode = 4;
        }
    }

    /**
     * Turns the target offset into velocity and an animation frame according to mode. Mode 0 runs
     * at maxSpeed times cos and sin, with direction frames like the players'. Modes 1 to 3 stand
     * on MatchCanvas.animStatic at frame index 0 or 1. Mode 4 steps 3 pixels a frame on each axis
     * with direction frames. The moving frame index counts 0 to 7.
     */
    public final void updateVelocity() {
        this.dx = this.targetPosX - this.ballPosX >> 16;
        this.dy = this.targetPosY - this.ballPosY >> 16;
        this.angle = Scene3D.atan2(this.dx, this.dy);
        this.speed = this.maxSpeed;
        this.velocityX = this.speed * Scene3D.cos(this.angle);
        this.velocityY = this.speed * Scene3D.sin(this.angle);
        switch (this.mode) {
            case 0: {
                this.frame = (this.angle + 256 & 0xFFF) >> 9;
                ++this.frameIndex;
                this.frameIndex &= 0x7;
                break;
            }
            case 1: {
                this.velocityX = 0;
                this.velocityY = 0;
                this.frame = MatchCanvas.animStatic;
                this.frameIndex = 0;
                break;
            }
            case 2:
            case 3: {
                this.velocityX = 0;
                this.velocityY = 0;
                this.frame = MatchCanvas.animStatic;
                this.frameIndex = 1;
                break;
            }
            case 4: {
                if (this.velocityX > 0) {
                    this.velocityX = 196608;
                }
                else {
                    this.velocityX = -196608;
                }
                if (this.velocityY > 0) {
                    this.velocityY = 196608;
                }
                else {
                    this.velocityY = -196608;
                }
                this.frame = (this.angle + 256 & 0xFFF) >> 9;
                ++this.frameIndex;
                this.frameIndex &= 0x7;
                break;
            }
        }
    }

    /**
     * Moves by last frame's velocity after the new target and mode are chosen, then computes the
     * velocity for the next frame.
     */
    public final void stepBall() {
        this.computeTargetPosition();
        this.ballPosX += this.velocityX;
        this.ballPosY += this.velocityY;
        this.updateVelocity();
    }

    /**
     * Queues the trailing figure's sheet frame at frameIndex; in the zoomed view drawOverlay
     * queues nothing.
     */
    public final void drawBall(final Graphics graphics) {
        this.drawOverlay(graphics, this.frame, this.frameIndex, this.ballPosX >> 16, this.ballPosY >> 16, 0, 0);
    }

    /**
     * Paints the draw list from head to tail, smallest screen y first. Each queued point is the
     * bottom centre of its frame: the sprite's top-left goes half a frame left and one frame
     * height up plus 3, so the image reaches 3 pixels below the point. Each draw resets the clip
     * to the 176 by 220 screen.
     */
    public final void drawSprites(final Graphics graphics) {
        this.nodeCursor = this.headIndex;
        while (this.nodeCursor >= 0) {
            // Kinds above 1 are not team sprites: 2 is a frameSprites sheet, 4 the stadium's post
            // image (leftImage in the zoomed view), 5 the sky image, and any other such kind the
            // ball.
            if (this.drawQueue[this.nodeCursor][6] > 1) {
                if (this.drawQueue[this.nodeCursor][6] == 2) {
                    try {
                        PlayerManager.frameSprites[this.drawQueue[this.nodeCursor][0]].setFrame(this.drawQueue[this.nodeCursor][1]);
                        PlayerManager.frameSprites[this.drawQueue[this.nodeCursor][0]].setPosition(this.drawQueue[this.nodeCursor][2] - (PlayerManager.frameSprites[this.drawQueue[this.nodeCursor][0]].getWidth() >> 1), this.drawQueue[this.nodeCursor][3] - PlayerManager.frameSprites[this.drawQueue[this.nodeCursor][0]].getHeight() + 3);
                    }
                    catch (Exception ex2) {
                        PlayerManager.frameSprites[this.drawQueue[this.nodeCursor][0]].setFrame(0);
                    }
                    graphics.setClip(0, 0, 176, 220);
                    try {
                        PlayerManager.frameSprites[this.drawQueue[this.nodeCursor][0]].setTransform(0);
                        PlayerManager.frameSprites[this.drawQueue[this.nodeCursor][0]].paint(graphics);
                    }
                    catch (Exception ex3) {}
                }
                else if (this.drawQueue[this.nodeCursor][6] == 4) {
                    try {
                        graphics.setClip(0, 0, 176, 220);
                        if (MatchCanvas.stadium.projected > 0) {
                            // Anchor 33 is BOTTOM | HCENTER in MIDP Graphics, so the point is the
                            // image's bottom centre; the 17 below is TOP | HCENTER.
                            graphics.drawImage(MatchCanvas.stadium.leftImage, this.drawQueue[this.nodeCursor][2], this.drawQueue[this.nodeCursor][3], 33);
                        }
                        else {
                            graphics.drawImage(MatchCanvas.stadium.postImage, this.drawQueue[this.nodeCursor][2], this.drawQueue[this.nodeCursor][3], 33);
                        }
                    }
                    catch (Exception ex4) {}
                    graphics.setClip(0, 0, 176, 220);
                }
                else if (this.drawQueue[this.nodeCursor][6] == 5) {
                    try {
                        graphics.setClip(0, 0, 176, 220);
                        graphics.drawImage(MatchCanvas.stadium.skyImage, this.drawQueue[this.nodeCursor][2] + 6, this.drawQueue[this.nodeCursor][3] + 37, 17);
                    }
                    catch (Exception ex5) {}
                }
                else {
                    MatchCanvas.ball.drawQueued(graphics);
                }
            }
            else {
                try {
                    try {
                        PlayerManager.sprites[this.drawQueue[this.nodeCursor][6]][this.drawQueue[this.nodeCursor][0]].setFrame(this.drawQueue[this.nodeCursor][1]);
                        PlayerManager.sprites[this.drawQueue[this.nodeCursor][6]][this.drawQueue[this.nodeCursor][0]].setTransform(this.drawQueue[this.nodeCursor][4]);
                        PlayerManager.sprites[this.drawQueue[this.nodeCursor][6]][this.drawQueue[this.nodeCursor][0]].setPosition(this.drawQueue[this.nodeCursor][2] - (PlayerManager.sprites[this.drawQueue[this.nodeCursor][6]][this.drawQueue[this.nodeCursor][0]].getWidth() >> 1), this.drawQueue[this.nodeCursor][3] - PlayerManager.sprites[this.drawQueue[this.nodeCursor][6]][this.drawQueue[this.nodeCursor][0]].getHeight() + 3);
                    }
                    catch (Exception ex6) {
                        PlayerManager.sprites[this.drawQueue[this.nodeCursor][6]][this.drawQueue[this.nodeCursor][0]].setFrame(0);
                    }
                    graphics.setClip(0, 0, 176, 220);
                    PlayerManager.sprites[this.drawQueue[this.nodeCursor][6]][this.drawQueue[this.nodeCursor][0]].paint(graphics);
                }
                catch (Exception ex7) {}
            }
            // Slot 5 links to the next entry, and -1 ends the walk.
            this.nodeCursor = this.drawQueue[this.nodeCursor][5];
        }
    }

    // Adds an entry to the draw list, kept in ascending screen y order (slot 5 links to the next entry)
    public final void enqueueDraw(final int n, final int n2, final int n3, final int n4, final int n5, final int n6) {
        ++this.nodeCount;
        // After 40 entries, further sprites are dropped for this frame; nodeCount keeps counting
        // until clearDrawQueue.
        if (this.nodeCount >= this.drawQueue.length) {
            return;
        }
        this.drawQueue[this.nodeCount][0] = n2;
        this.drawQueue[this.nodeCount][1] = n3;
        this.drawQueue[this.nodeCount][2] = n4;
        this.drawQueue[this.nodeCount][3] = n5;
        this.drawQueue[this.nodeCount][4] = n6;
        this.drawQueue[this.nodeCount][6] = n;
        // The first entry links to -1, copied from the empty head.
        if (this.headIndex < 0) {
            this.drawQueue[this.nodeCount][5] = this.headIndex;
            this.headIndex = this.nodeCount;
            this.tailIndex = this.nodeCount;
        }
        else if (this.headIndex == this.tailIndex) {
            if (this.drawQueue[this.nodeCount][3] > this.drawQueue[this.headIndex][3]) {
                this.drawQueue[this.headIndex][5] = this.nodeCount;
                this.drawQueue[this.nodeCount][5] = -1;
                this.tailIndex = this.nodeCount;
            }
            else {
                this.drawQueue[this.nodeCount][5] = this.headIndex;
                this.headIndex = this.nodeCount;
            }
        }
        else {
            // Otherwise the walk from the head inserts before the first entry with a strictly
            // larger y, so equal ys keep their queue order, and an entry larger than all goes at
            // the tail. With ys 10, 30 and 50, a new 30 goes between the old 30 and 50.
            this.probeIndex = this.headIndex;
            this.prevIndex = -1;
            while (this.probeIndex >= 0) {
                if (this.drawQueue[this.nodeCount][3] < this.drawQueue[this.probeIndex][3]) {
                    this.drawQueue[this.nodeCount][5] = this.probeIndex;
                    if (this.prevIndex < 0) {
                        this.drawQueue[this.nodeCount][5] = this.headIndex;
                        this.headIndex = this.nodeCount;
                    }
                    else {
                        this.drawQueue[this.prevIndex][5] = this.nodeCount;
                    }
                    return;
                }
                this.prevIndex = this.probeIndex;
                this.probeIndex = this.drawQueue[this.probeIndex][5];
            }
            this.drawQueue[this.prevIndex][5] = this.nodeCount;
            this.drawQueue[this.nodeCount][5] = -1;
            this.tailIndex = this.nodeCount;
        }
    }

    /**
     * Empties the list; old rows are overwritten, not cleared, as new entries arrive.
     */
    public final void clearDrawQueue() {
        this.headIndex = -1;
        this.tailIndex = -1;
        this.nodeCount = -1;
    }

    static {
        PlayerManager.formation = new int[2];
        PlayerManager.baseX = new int[2];
        PlayerManager.baseY = new int[2];
        // Room for 48 poses per team slot, while each spec row has 41.
        PlayerManager.images = new Image[2][48];
        PlayerManager.sprites = new Sprite[2][48];
        PlayerManager.frameImages = new Image[48];
        PlayerManager.frameSprites = new Sprite[48];
        teamNames = new String[]{"england", "scotland", "wales", "ireland", "italy", "france"};
        PlayerManager.kickedThisFrame = false;
        PlayerManager.passedThisFrame = false;
        PlayerManager.frameCounter = 0;
        PlayerManager.LEVEL_COMPLETE = 0;
        PlayerManager.STILL = 3;
        PlayerManager.HONOUR = 4;
        PlayerManager.PICKUP_BALL = 5;
        PlayerManager.PICKUP_BALL_LEFT = 6;
        PlayerManager.PICKUP_BALL_RIGHT = 7;
        PlayerManager.HOLD_BALL = 8;
        PlayerManager.SORRY = 11;
        PlayerManager.BLOCK_LEFT = 12;
        PlayerManager.STILL_DOWN = 14;
        PlayerManager.PREP_KICK = 15;
        PlayerManager.PREP_HIT = 16;
        PlayerManager.ATTACKICONS = 17;
        PlayerManager.DEFENSEICONS = 18;
    }

    /**
     * The phase and stage seen on the last frame; a change restarts phaseTicks, which times
     * playPhase's steps.
     */
    private int lastPhase = -1;
    private int lastStage = -1;
    private int phaseTicks;

    /**
     * One frame of both teams: the referee, the kick-off, the players' part in open play and in
     * the set pieces, then every player by his state. MatchEngine calls it once a frame, after its
     * own phase logic and the human's moves.
     */
    public final void update() {
        // phaseTicks is 1 on the first frame of a new phase or stage, which is how phases 8 and 10
        // run their setup once.
        if (MatchEngine.phase != this.lastPhase || MatchEngine.stage != this.lastStage) {
            this.lastPhase = MatchEngine.phase;
            this.lastStage = MatchEngine.stage;
            this.phaseTicks = 0;
        }
        ++this.phaseTicks;
        // The trailing figure steps before any player moves.
        this.stepBall();
        // the pause after a ruck or scrum, in which nobody is tackled
        if (this.turnTimer > 0) {
            --this.turnTimer;
        }
        if (MatchEngine.phase != 14) {
            // Outside phase 14, any scrum (state 16) breaks up at once.
            this.resetFormation();
        }
        // Once the controller's counter passes 20, the ball's owner gets a new turn on every frame
        // until the counter is reset; assignActivePlayer resets it.
        if (++MatchCanvas.control.counter > 20) {
            MatchCanvas.control.beginTurn(MatchCanvas.ball.getOwner());
        }
        // everyone runs to his formation spot, unless open play below sends him after the ball
        // or he has a line-out spot
        if (MatchEngine.stage != 4 && MatchEngine.stage != 6 || MatchEngine.phase < 10 || MatchEngine.phase > 12) {
            for (int i = 0; i < 2; ++i) {
                for (int j = 0; j < 15; ++j) {
                    this.states[i][j][12] = 0;
                }
            }
        }
        switch (MatchEngine.stage) {
            case 2:
            case 3: {
                this.kickOff(MatchEngine.stage - 2);
                break;
            }
            case 4:
            case 6: {
                this.playPhase();
                break;
            }
        }
        // Players step after the phase rules, so a moveTo or chase made above takes effect in this
        // frame's updateTarget.
        for (int i = 0; i < 2; ++i) {
            for (int j = 0; j < 15; ++j) {
                this.stepPlayer(i, j);
            }
        }
        // This comes after stepPlayer, so the kicker's pose 32 replaces the standing pose that
        // state 11 gives him.
        if (MatchEngine.phase == 15) {
            this.states[MatchCanvas.match.side][9][9] = 32;
        }
    }

    /**
     * Once the kicker, player 9 of side n, has stood at the ball for two seconds he kicks off and
     * open play starts.
     */
    private void kickOff(final int n) {
        MatchCanvas.ball.setVisible(true);
        // n is stage - 2, so stage 2 kicks for side 0 and stage 3 for side 1. The kick waits for
        // 40 frames and for player 9 to be within 16 pixels of the ball on both axes, and it is a
        // type 0 kick.
        if (this.phaseTicks >= 40 && this.isPlayerReady(n, 9, 16)) {
            MatchCanvas.ball.attachTo(n, 9);
            this.kickBall(0, n);
            MatchCanvas.control.beginTurn(n);
            // Open play is stage 4 for side 0 and stage 6 for side 1.
            MatchCanvas.match.setNextStage(4 + (n << 1));
            MatchCanvas.match.setNextPhase(5);
        }
    }

    /**
     * Applies the rules of the current MatchEngine phase for stages 4 and 6, once a frame, before
     * the players step.
     */
    private void playPhase() {
        final int owner = MatchCanvas.ball.getOwner();
        switch (MatchEngine.phase) {
            case 5:
            case 6:
            case 12: {
                // Each side's player nearest the ball goes for it unless his side carries it, a
                // pass's receiver runs onto it, and a computer carrier runs at the far try line.
                for (int i = 0; i < 2; ++i) {
                    final int nearest = this.findNearestOnSide(i, MatchCanvas.ball.getFixedX(), MatchCanvas.ball.getFixedY(), 2000);
                    for (int j = 0; j < 15; ++j) {
                        if (this.states[i][j][2] == 8) {
                            // A carrier's target is x 1344 for team 0 or -1344 for team 1 at his
                            // own y, so he runs straight along x.
                            this.moveTo(i, j, 2, (i == 0 ? 1344 : -1344) << 16, this.states[i][j][1], -1);
                        }
                        else if (this.states[i][j][2] != 9 && (MatchEngine.phase != 12 || MatchCanvas.ball.isInFlight())) {
                            this.states[i][j][12] = 0;
                            if (j == nearest && (i != owner || MatchCanvas.ball.isInFlight())) {
                                this.chase(i, j);
                            }
                        }
                    }
                }
                // The chosen receiver chases while the ball is in flight; after that the flag
                // clears and his marker goes.
                if (this.pendingFlag && MatchCanvas.ball.isInFlight()) {
                    this.chase(this.pendingSide, this.pendingIndex);
                }
                else {
                    this.pendingFlag = false;
                }
                if (MatchEngine.phase == 12) {
                    MatchCanvas.match.flightTimer = MatchCanvas.ball.isInFlight() ? 1 : 0;
                }
                // A defender who reaches the carrier tackles him, unless a set piece's pause is on
                else if (MatchEngine.phase == 6 && this.turnTimer == 0 && this.activeSide >= 0 && this.states[this.activeSide][this.activeIndex][2] == 8) {
                    // A 16-pixel box around the carrier, searched among running opponents only.
                    final int tackler = this.findDefenderNear(this.activeSide, this.states[this.activeSide][this.activeIndex][0], this.states[this.activeSide][this.activeIndex][1], 16);
                    if (tackler >= 0) {
                        this.tackle(1 - this.activeSide, tackler);
                    }
                }
                break;
            }
            case 7: {
                // Players reaching the tackled carrier bind over the ball; once a defender has
                // bound, or after three seconds, it is a ruck.
                for (int i = 0; i < 2; ++i) {
                    for (int j = 0; j < 15; ++j) {
                        // Only players in states 0 and 1 bind; match.isNear tests their position
                        // with 48 and 32.
                        if (this.states[i][j][2] <= 1 && MatchCanvas.match.isNear(this.states[i][j][0] >> 16, this.states[i][j][1] >> 16, 48, 32)) {
                            this.states[i][j][2] = i == owner ? 2 : 4;
                        }
                    }
                }
                // Besides the 60-frame limit, the bound-defender check needs at least 20 frames
                // and looks within 48 pixels of the line anchor.
                if (this.phaseTicks > 60 || this.phaseTicks > 20 && this.isKickerNear(1 - owner, this.lineAnchorX, this.lineAnchorY, 48)) {
                    MatchCanvas.match.setNextPhase(8);
                }
                break;
            }
            case 8: {
                // On the ruck's first frame only, the timed states are turned to standing.
                if (this.phaseTicks == 1) {
                    this.setupRuck();
                }
                break;
            }
            case 10: {
                if (this.phaseTicks == 1) {
                    this.formLineout(MatchCanvas.match.playerIndex);
                }
                break;
            }
            case 11: {
                // The thrower lets go once the throw is released; when the ball flies the
                // line-out waits for the catch.
                if (MatchCanvas.ball.isInFlight()) {
                    MatchCanvas.match.ballFlying = false;
                    MatchCanvas.match.setNextPhase(12);
                }
                else if (MatchCanvas.match.ballReleased) {
                    MatchCanvas.match.ballFlying = true;
                }
                break;
            }
            case 14: {
                // After 20 frames, the match's phaseStep moves from 0 to 1.
                if (MatchCanvas.match.phaseStep == 0 && this.phaseTicks > 20) {
                    MatchCanvas.match.phaseStep = 1;
                }
                else if (MatchCanvas.match.phaseStep == 4 && MatchCanvas.ball.carrier < 0) {
                    // the pack that shoved last has the ball at its feet
                    MatchCanvas.ball.attachTo(this.shiftSide, this.findNearestOnSide(this.shiftSide, MatchCanvas.ball.getFixedX(), MatchCanvas.ball.getFixedY(), 2000));
                }
                break;
            }
            case 15: {
                // the kicker, player 9, stands behind the ball on the tee
                final int[] kicker = this.states[MatchCanvas.match.side][9];
                // 1572864 is 24 pixels, toward the kicker's own side. Slot 11 is reset to 2 every
                // frame, so stepPlayer's countdown never reaches 0 and he stays in state 11.
                kicker[0] = MatchCanvas.ball.getFixedX() + (MatchCanvas.match.side == 0 ? -1572864 : 1572864);
                kicker[1] = MatchCanvas.ball.getFixedY();
                kicker[2] = 11;
                kicker[11] = 2;
                break;
            }
        }
    }

    // Sends a player after the ball: while it is in the air, to where it comes down
    private void chase(final int n, final int n2) {
        // While the ball is off the ground (height above 0) he heads for its landing point; on the
        // ground, mode 1 makes him follow the ball itself.
        if (MatchCanvas.ball.getHeight() > 0) {
            this.moveTo(n, n2, 2, MatchCanvas.ball.landX, MatchCanvas.ball.landY, -1);
        }
        else {
            this.states[n][n2][12] = 1;
        }
    }

    // The carrier goes down with the ball, and the breakdown forms where he fell
    private void tackle(final int n, final int n2) {
        final int[] carrier = this.states[this.activeSide][this.activeIndex];
        // The tackler shows the tackle pose for 15 frames, and the carrier the hit pose for 10
        // frames before lying floored. The carrier stops dead but stays the active player.
        this.states[n][n2][2] = 5;
        this.states[n][n2][11] = 15;
        carrier[2] = 6;
        carrier[11] = 10;
        carrier[4] = 0;
        carrier[5] = 0;
        this.setLineAnchor(carrier[0], carrier[1], n);
        MatchCanvas.match.setFieldPos(carrier[0] >> 16, carrier[1] >> 16);
        MatchCanvas.match.setHitPos(carrier[0] >> 16, carrier[1] >> 16);
        MatchCanvas.match.setNextPhase(7);
    }

    /**
     * Lines up the line-out under the wipe: side n's hooker, player 1, on the touchline with the
     * ball, and players 2 to 6 of both sides across from 120 to 288 pixels in, where the throws of
     * each length come down; the throwing side's line is straight in front of the thrower, the
     * other's 24 pixels to its own side.
     */
    private void formLineout(final int n) {
        final int x = MatchCanvas.ball.getFixedX();
        final int y = MatchCanvas.ball.getFixedY();
        // dir is +1 when the ball is above centreY, so the line runs downward, and -1 otherwise.
        final int dir = MatchCanvas.ball.getY() < MatchCanvas.stadium.centerY() ? 1 : -1;
        // The thrower stands on the ball with it attached, in state 13, which stepPlayer shows as
        // the throw pose.
        this.states[n][1][0] = x;
        this.states[n][1][1] = y;
        this.states[n][1][2] = 13;
        MatchCanvas.ball.attachTo(n, 1);
        for (int i = 0; i < 2; ++i) {
            for (int j = 0; j < 5; ++j) {
                final int[] p = this.states[i][j + 2];
                // The side that is not throwing stands 24 pixels (1572864) to the left for team 0
                // or to the right for team 1.
                p[0] = x + (i == n ? 0 : (i == 0 ? -1572864 : 1572864));
                // j runs from 0 to 4, so the offsets are 120, 162, 204, 246 and 288 pixels.
                p[1] = y + dir * (120 + 42 * j << 16);
                p[2] = 9;
                p[3] = 0;
                p[9] = 22;
                // A mode 2 target holds each player on his spot while he goes through updatePlayer
                // in state 9.
                this.moveTo(i, j + 2, 2, p[0], p[1], -1);
            }
        }
    }

    /**
     * One player by his state: 2 and 4 bound in a ruck, 5 tackling, 6 tackled, 9 in a line-out
     * and 13 throwing in, 11 and 27 standing for slot 11's frames, 16 in a scrum, 21 the try
     * scorer, 22 and 23 after a score, 25 passing; the others run to their targets, or as their
     * human steers them.
     */
    private void stepPlayer(final int n, final int n2) {
        final int[] p = this.states[n][n2];
        final int phase = MatchEngine.phase;
        // The marker is rebuilt every frame; only steered players and the pending receiver get
        // one.
        p[21] = 0;
        switch (p[2]) {
            case 2:
            case 4: {
                // Pose 16 for team 0 and 18 for team 1; both specs are the ruck image. Once phases
                // 7 and 8 are over, bound players stand for 10 frames.
                p[9] = 16 + (n << 1);
                p[3] = 0;
                if (phase != 7 && phase != 8) {
                    p[2] = 11;
                    p[11] = 10;
                }
                break;
            }
            case 5: {
                p[9] = 25;
                p[3] = 0;
                if (--p[11] <= 0) {
                    p[2] = 11;
                    p[11] = 10;
                }
                break;
            }
            case 6: {
                // The hit pose shows while slot 11 counts down from tackle's 10, then the floored
                // pose 30. In this class only setupRuck moves him out of state 6.
                p[9] = p[11]-- > 0 ? 24 : 30;
                p[3] = 0;
                break;
            }
            case 11:
            case 27: {
                p[9] = 22;
                p[3] = 0;
                // Counts slot 11 down and then returns him to running.
                if (--p[11] <= 0) {
                    p[2] = 1;
                }
                break;
            }
            case 13: {
                // Outside line-out phases the thrower runs again; frame 1 shows the ball let go.
                if (phase < 10 || phase > 12) {
                    p[2] = 1;
                }
                p[9] = 29;
                p[3] = MatchCanvas.match.ballReleased ? 1 : 0;
                break;
            }
            case 16: {
                // Scrum players still move through updatePlayer, then the scrum pose replaces the
                // pose it set.
                this.updatePlayer(n, n2);
                p[9] = 33;
                p[3] = 0;
                break;
            }
            case 21: {
                p[9] = 26;
                p[3] = 0;
                break;
            }
            case 22: {
                p[9] = 35;
                p[3] = 0;
                break;
            }
            case 23: {
                p[9] = 34;
                // Slot 18 counts frames, and >> 2 & 3 changes the frame every 4 frames: counts 1
                // to 3 show 0, 4 to 7 show 1, and 16 shows 0 again.
                p[3] = ++p[18] >> 2 & 0x3;
                break;
            }
            case 25: {
                // The passer keeps the pose pass() set until slot 11 runs out.
                if (--p[11] <= 0) {
                    p[2] = 1;
                }
                break;
            }
            default: {
                // a line-out breaks up when play moves on or its throw lands loose
                if (p[2] == 0 && (phase == 5 || phase == 6) || p[2] == 9 && (phase < 10 || phase > 12 || MatchCanvas.ball.isInFlight() && MatchCanvas.ball.getHeight() == 0)) {
                    p[2] = 1;
                }
                // steerControlled sets this frame's velocity and target before updatePlayer, whose
                // first three steps leave a steered player alone.
                final boolean steered = MatchCanvas.control.isUserControlled(n, n2);
                if (steered) {
                    this.steerControlled(n, n2);
                    // Marker 2 instead of 1 while MatchEngine.meterMax is above 0.
                    p[21] = MatchEngine.meterMax > 0 ? 2 : 1;
                }
                this.updatePlayer(n, n2);
                if (steered) {
                    // Zeroing the across speed after the move makes moveUp and moveDown last one
                    // frame only.
                    p[5] = 0;
                }
                break;
            }
        }
        if (this.pendingFlag && n == this.pendingSide && n2 == this.pendingIndex) {
            p[21] = 5;
        }
        // Any boost from sprint lasts this frame only.
        p[25] = 0;
    }

    /**
     * A steered player runs on by himself, the carrier at the far try line and anyone else to the
     * ball's x; moveUp and moveDown have set this frame's step across.
     */
    private void steerControlled(final int n, final int n2) {
        final int[] p = this.states[n][n2];
        // The same speed rule as updateHeading. With 49152 in slot 6, speed 768 becomes 196608,
        // which is 3 pixels a frame.
        this.speed = 4 * (p[6] + p[25]) >> 8;
        if (p[10] > 0) {
            this.speed -= this.speed >> 2;
            this.dx = n == 0 ? 1 : -1;
        }
        else {
            this.dx = MatchCanvas.ball.getX() - (p[0] >> 16);
            // Within 16 pixels of the ball's x, he does not move along x.
            this.dx = this.dx > 16 ? 1 : (this.dx < -16 ? -1 : 0);
        }
        p[4] = this.dx * this.speed << 8;
        // The target is eight frames of travel ahead (<< 3), which clampY then checks against the
        // horizon and the far limit.
        p[7] = p[0] + (p[4] << 3);
        p[8] = p[1] + (p[5] << 3);
        this.clampY(n, n2);
        // updatePlayer's pose step uses this angle.
        this.angle = Scene3D.atan2(p[4] >> 16, p[5] >> 16);
    }

    // The steered players of the human sides take a step across at their running speed
    private void steerAcross(final int n) {
        for (int i = 0; i < 2; ++i) {
            for (int j = 0; j < 15; ++j) {
                if (MatchCanvas.control.isUserControlled(i, j)) {
                    // The same speed as along x: with 49152 in slot 6 this is 3 pixels a frame, up
                    // for n = -1 and down for n = 1.
                    this.states[i][j][5] = n * (4 * (this.states[i][j][6] + this.states[i][j][25]) >> 8) << 8;
                }
            }
        }
    }

    public final void moveUp() {
        this.steerAcross(-1);
    }

    public final void moveDown() {
        this.steerAcross(1);
    }

    // A boost: this frame the steered players run half as fast again
    public final void sprint() {
        for (int i = 0; i < 2; ++i) {
            for (int j = 0; j < 15; ++j) {
                if (MatchCanvas.control.isUserControlled(i, j)) {
                    // With 49152 in slot 6 this adds 24576, raising speed from 768 to 1152.
                    this.states[i][j][25] = this.states[i][j][6] >> 1;
                }
            }
        }
    }

    /**
     * Passes to the nearest eligible team mate.
     */
    public final void passShort() {
        this.pass(1);
    }

    /**
     * Passes to the third eligible team mate, or to the last one found if there are fewer.
     */
    public final void passLong() {
        this.pass(3);
    }

    /**
     * The carrier passes to the n-th nearest running team mate who is level or behind (the last
     * one if there are fewer); the ball is thrown at about 12 pixels a frame to where he will be,
     * and comes down to his hands.
     */
    private void pass(int n) {
        final int side = this.activeSide;
        // Needs both an active player and a ball that someone holds.
        if (side < 0 || MatchCanvas.ball.carrier < 0) {
            return;
        }
        final int[] p = this.states[side][this.activeIndex];
        this.sortByDistance(side, p[0], p[1]);
        int receiver = -1;
        for (int i = 0; i < 15 && n > 0; ++i) {
            final int j = this.sortedIndex[side][i];
            // Eligible means not the passer, in state 0 or 1, and behind the line or no more than
            // 32 pixels ahead of the ball.
            if (j != this.activeIndex && this.states[side][j][2] <= 1 && this.isBehindLine(side, j)) {
                receiver = j;
                --n;
            }
        }
        if (receiver < 0) {
            return;
        }
        final int[] r = this.states[side][receiver];
        // 786432 is 12 pixels, and frames is the flight time rounded up. Passer at (0, 0) and
        // receiver at (-30, 40) moving (0, 3): 40 / 12 + 1 = 4 frames, so the lead point is (-30,
        // 52). Then 52 / 12 + 1 = 5 frames, giving a velocity of (-6, 10.4) pixels a frame.
        int frames = Math.max(Math.abs(r[0] - p[0]), Math.abs(r[1] - p[1])) / 786432 + 1;
        this.dx = r[0] + r[4] * frames - p[0];
        this.dy = r[1] + r[5] * frames - p[1];
        frames = Math.max(Math.abs(this.dx), Math.abs(this.dy)) / 786432 + 1;
        // For 8 frames the passer shows pass up (20) when the throw goes up the screen, otherwise
        // pass down (21).
        p[2] = 25;
        p[11] = 8;
        p[9] = this.dy < 0 ? 20 : 21;
        p[3] = 0;
        // kickBall releases the passer, and state 25 survives that release because
        // releaseActivePlayer leaves state 25 alone.
        this.setPendingPass(side, receiver, true);
        // The lift is half a pixel per frame of flight minus 8 pixels divided by frames: 5 frames
        // give 163840 - 104857 = 58983.
        this.kickBall(this.dx / frames, this.dy / frames, (frames << 15) - 524288 / frames);
        // Play goes back to phase 5 while the ball flies.
        MatchCanvas.match.setNextPhase(5);
    }
}

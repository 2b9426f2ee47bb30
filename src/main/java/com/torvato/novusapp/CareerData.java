/*
 * Keeps a player's career progress and runs the season screens: per-team unlock and completion
 * flags, the league schedule and table, a spinning team wheel with a stat radar, pre-match
 * prediction text, and the staged loading of match resources. updateState advances a numbered
 * phase from key flags and actions read from MatchCanvas, and paintState draws whatever that phase
 * shows, so both read the same static phase each frame. Season state (phase, round, selectedPair,
 * pairings, results) is static and shared, while points, win counts and unlock arrays belong to
 * the instance. A season runs from the wheel through a table, pre-match talk, a bonus choice, the
 * player's match, simulated results for the other fixtures and finally awards. Matches are
 * prepared by setupMatch and then stepLoading, which must be polled until it returns true.
 */
package com.torvato.novusapp;

import com.spl.Platform;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class CareerData {
    /**
     * Set true by selectRound only after its setupMatch call, because setupMatch clears it;
     * onMatchResult then sends such a non-season match to phase 9.
     */
    public static boolean demoMode = false;
    /**
     * Never assigned in this class; drawNumber paints one frame per decimal digit from it and
     * swallows any exception the sprite throws.
     */
    public static Sprite digitSprite;
    /**
     * Twelve entries, two per team: team t owns indexes t << 1 and (t << 1) + 1, which phase 11
     * unlocks, so team 2 owns 4 and 5. The same index picks the bonusTable row and the
     * titleImagesA/B text in phase 5, and only entry 0 starts unlocked.
     */
    public boolean[] unlocked = new boolean[] { true, false, false,
            false, false, false, false, false, false, false, false, false };
    /**
     * One flag per team, set in phase 11; phase 10 sends a champion team to the award phase only
     * while it lacks this flag or one of its two unlocked entries.
     */
    public boolean[] mastered = new boolean[6];
    /**
     * Set in phase 11 for the season's team and shown as locks in display stage 1, read against
     * indexesAll.
     */
    public boolean[] visited = new boolean[] { false, false, false,
            false, false, false };
    /**
     * Set in phase 11 when the team finished on 10 points; with five rounds at 2 points per win
     * that means winning every match.
     */
    public boolean[] perfect = new boolean[] { false, false, false,
            false, false, false };
    /**
     * These three are indexed by slot within indexesTop, indexesMid and indexesBottom, not by
     * team; phase 11 sets a slot once its team has beaten every other team of that group.
     */
    public boolean[] topRowDone = new boolean[2];
    public boolean[] midRowDone = new boolean[4];
    public boolean[] bottomRowDone = new boolean[2];
    /**
     * Team groups for the disc display and row completion; the top and middle groups share teams 0
     * and 1, so one season can complete a slot in both.
     */
    private final int[] indexesAll = new int[] { 0, 1, 2,
            3, 4, 5 };
    private final int[] indexesTop = new int[] { 0, 1 };
    private final int[] indexesMid = new int[] { 0, 1, 2,
            3 };
    private final int[] indexesBottom = new int[] { 4,
            5 };
    /**
     * Ten counters raised by recordEvent and listed by paintHitCounts in display stage 0.
     */
    public int[] hitCounts = new int[10];
    /**
     * Passed to text.drawText as the label id for the hitCounts row with the same index.
     */
    public int[] digitFrames = new int[] { 146, 147, 148,
            149, 150, 151, 152, 153, 154, 155 };
    /**
     * Display stage 0 to 4, advanced by nextStage, which keeps titleId, frameFlags and
     * frameIndexes in step with it.
     */
    private int stage = 0;
    private int titleId = 188;
    /**
     * Null in stage 0, which makes paintStageDiscs draw nothing.
     */
    private boolean[] frameFlags = null;
    private int[] frameIndexes = null;
    /**
     * The disc row sits at y = 220 - 48 = 172.
     */
    private int baseY = 48;
    /**
     * Indexed by selectedPair in getTileSize.
     */
    public int[] tileWidths = new int[] { 24, 16, 32, 20, 16, 24 };
    /**
     * setTeams adds 1 to the entry of each team to get the animation speeds.
     */
    public int[] cellSizes = new int[] { 8, 8, 9, 8, 7, 8 };
    public int[] colorPalette = new int[] { 16777215, 255, 16711680, 65280,
            6324479, 255 };
    public int[] accentColors = new int[] { 16711680, 16777215, 16777215,
            16677426, 255, 16777215 };
    /**
     * Values 0 to 4 set by setupMatch; 1 and 2 make isRaining true, 4 makes isSnowing true, and
     * phase 4 uses it to index labelIdsA, which has one entry per value.
     */
    public static int resultKind = 0;
    private final int[] labelIdsA = new int[] { 76, 77, 78, 79, 80 };
    /**
     * choiceLabelIds, answerIds, pictureIds and nameIds each hold one text id per team, indexed by
     * team number 0 to 5.
     */
    private final int[] choiceLabelIds = new int[] { 70, 71, 72, 73, 75, 74 };
    private final int[] answerIds = new int[] { 81, 82, 83, 84, 86, 85 };
    private final int[] pictureIds = new int[] { 5, 6, 8, 7, 10, 9 };
    private final int[] nameIds = new int[] { 11, 12, 14, 13, 16, 15 };
    /**
     * Five tab labels for phase 8; the panel text for a tab is id 56 + tabIndex, so 60 for the
     * starting tab 4.
     */
    private final int[] tabIds = new int[] { 51, 52, 53, 54, 55 };
    private int tabIndex = 4;
    /**
     * Twelve entries parallel to unlocked: titleImagesA is drawn as the phase 5 heading, and
     * titleImagesB is queued as panel text only when that entry is unlocked, otherwise id 102 is
     * queued.
     */
    private final int[] titleImagesA = new int[] { 103, 105, 107, 109, 111, 113,
            115, 117, 119, 121, 123, 125 };
    private final int[] titleImagesB = new int[] { 104, 106, 108, 110, 112, 114,
            116, 118, 120, 122, 124, 126 };
    /**
     * Phase 5 cursor over unlocked, wrapping through 0 to 11 in both directions.
     */
    private int selectedIndex = 0;
    /**
     * Per-stat additions read by getStat and written from bonusTable rows; clearBonuses empties
     * them on entering phase 5, so only the row chosen there applies to the next match.
     */
    public int[] bonuses = new int[7];
    /**
     * Twelve rows parallel to unlocked, each a flat list of (stat, value) pairs. Example: row 3
     * {4, 50, 5, -50} sets bonuses[4] to 50 and bonuses[5] to -50.
     */
    public final int[][] bonusTable = new int[][] { { 0, 50 }, { 6, 50 }, { 4, 20, 3, 30 }, { 4, 50, 5, -50 }, { 3, 50, 5,
            -50 }, { 4, 30, 5, 30 }, { 5, 50 }, { 6, 75 }, { 1, 50 }, { 2, 75 }, { 4, 50 }, { 3, 50 } };
    /**
     * Six labels drawn around the radar, one per stat column.
     */
    public static final int[] tagIds = new int[] { 60, 61, 62, 63, 64, 65 };
    /**
     * Base stats, one row per team and one column per stat; column 3 at 75 or more selects the
     * larger score weights in simulateScores.
     */
    public final int[][] stats = new int[][] { { 80, 80, 90, 80, 75, 65 },
            { 70, 60, 70, 70, 40, 50 }, { 80, 90, 90, 90, 90, 80 },
            { 70, 60, 60, 70, 60, 60 }, { 70, 50, 50, 60, 50, 50 },
            { 75, 85, 85, 85, 85, 75 } };
    /**
     * Schedule chosen by selectPairings: five rounds of three matches, each a (left team, right
     * team) pair. In every table below each round lists each team 0 to 5 exactly once, so the
     * player's team always has a match.
     */
    public static int[][][] pairings;
    public static final int[][][] pairingsEasy = new int[][][] { { { 0, 4 }, { 3, 2 }, { 1, 5 } },
            { { 3, 5 }, { 1, 0 }, { 4, 2 } },
            { { 1, 4 }, { 5, 2 }, { 0, 3 } },
            { { 3, 4 }, { 5, 0 }, { 1, 2 } },
            { { 0, 2 }, { 3, 1 }, { 5, 4 } } };
    public static final int[][][] pairingsMedium = new int[][][] { { { 0, 2 }, { 3, 4 }, { 1, 5 } },
            { { 3, 1 }, { 5, 0 }, { 4, 2 } },
            { { 1, 4 }, { 5, 2 }, { 0, 3 } },
            { { 0, 4 }, { 5, 3 }, { 1, 2 } },
            { { 3, 2 }, { 0, 1 }, { 5, 4 } } };
    public static final int[][][] pairingsHard = new int[][][] { { { 0, 2 }, { 1, 4 }, { 3, 5 } },
            { { 3, 1 }, { 5, 0 }, { 4, 2 } },
            { { 3, 4 }, { 5, 2 }, { 0, 1 } },
            { { 0, 4 }, { 5, 1 }, { 3, 2 } },
            { { 1, 2 }, { 0, 3 }, { 5, 4 } } };
    public static final int[][][] pairingsTeamA = new int[][][] { { { 0, 5 }, { 2, 4 }, { 3, 1 } },
            { { 0, 3 }, { 1, 2 }, { 5, 4 } },
            { { 0, 4 }, { 2, 3 }, { 5, 1 } },
            { { 0, 1 }, { 5, 2 }, { 4, 3 } },
            { { 3, 5 }, { 2, 0 }, { 4, 1 } } };
    public static final int[][][] pairingsTeamB = new int[][][] { { { 0, 2 }, { 5, 4 }, { 3, 1 } },
            { { 3, 5 }, { 1, 0 }, { 4, 2 } },
            { { 3, 4 }, { 1, 2 }, { 0, 5 } },
            { { 0, 4 }, { 5, 1 }, { 3, 2 } },
            { { 5, 2 }, { 0, 3 }, { 1, 4 } } };
    public static final int[][][] pairingsTeamC = new int[][][] { { { 0, 2 }, { 4, 3 }, { 5, 1 } },
            { { 0, 3 }, { 1, 4 }, { 5, 2 } },
            { { 3, 5 }, { 4, 0 }, { 2, 1 } },
            { { 0, 5 }, { 2, 4 }, { 3, 1 } },
            { { 0, 1 }, { 4, 5 }, { 2, 3 } } };
    /**
     * Scores per round, match and side, shaped like pairings; -1 marks an unplayed match, which
     * drawNumber leaves blank.
     */
    public static int[][][] results;
    /**
     * Current round 0 to 4; reaching pairings.length in phase 7 ends the season.
     */
    public static int round;
    public static int matchIndex;
    /**
     * Team the player chose on the wheel, 0 to 5, or -1 before a choice; it also picks the
     * schedule and the tile size.
     */
    public static int selectedPair;
    /**
     * Scratch values for the team pair being painted.
     */
    public int leftId;
    public int rightId;
    /**
     * Season screen state 0 to 11, read by updateState and paintState and also set by
     * onMatchResult and returnToMatch.
     */
    public static int phase;
    /**
     * scores, wins, draws, losses and ranking are indexed by team; a win is worth 2 points and a
     * draw 1.
     */
    public int[] scores = new int[6];
    public int[] wins = new int[6];
    public int[] draws = new int[6];
    public int[] losses = new int[6];
    /**
     * Team indexes ordered by scores, highest first, rebuilt by sortRanking.
     */
    public int[] ranking = new int[6];
    /**
     * Counted by onMatchResult for every finished match, whatever its mode.
     */
    public int matchesPlayed = 0;
    public int matchesWon = 0;
    /**
     * Loop counter kept as a field and shared by resetMatch, sortRanking and paintState; none of
     * these loops calls another of them, so the value is not overwritten mid-loop.
     */
    private int loopIndex;
    /**
     * True only for season matches started by selectMatches; onMatchResult records the score and
     * returnToMatch resets the phase only then.
     */
    public boolean fromMenu;
    /**
     * Step 0 to 4 of stepLoading, reset to 0 by setupMatch.
     */
    private int loadStep;
    /**
     * Set by setTeams; pose sprite loading, the talk lines and the prediction read them.
     */
    public static int homeTeam;
    public static int awayTeam;
    /**
     * Advanced 0, 1, 2, 3, 0 by each setupMatch; it picks the ground tiles in stepLoading and, at
     * 3, forces resultKind 4.
     */
    public static int cycle;
    public static boolean busy;
    /**
     * Marker colour per team, passed to the stadium in setTeams.
     */
    private int[] teamColors = new int[] { 13421772, 204, 13369344, 52224, 3364283, 8947848 };
    /**
     * setupMatch clears this and selectLevel sets it afterwards, so the getStart values come from
     * levelData only for a match started through selectLevel.
     */
    public boolean levelSelected = false;
    public int selectedLevel;
    /**
     * Each row is read as left team, right team, then the values returned by getStartLeftScore,
     * getStartRightScore and getStartMinute.
     */
    private int[][] levelData = new int[][] { { 1, 0, 13, 7, 62 },
            { 5, 0, 13, 17, 60 },
            { 4, 1, 20, 20, 40 },
            { 2, 3, 20, 14, 40 },
            { 0, 5, 21, 19, 75 }, { 5, 1, 21, 16, 60 } };
    /**
     * Centre of the team wheel on screen.
     */
    private int centerX = 88;
    private int centerY = 54;
    private int screenX;
    private int screenY;
    // angles are in 4096 units per full turn
    private int spinAngle = 0;
    /**
     * Working angle while drawWheel walks round the discs.
     */
    private int drawAngle = 0;
    /**
     * Ring radius in pixels before spinDistance pushes the discs outwards.
     */
    private int radius = 44;
    /**
     * Angle moved per frame while spinning; 682 / 64 gives the 10 frames stored in spinDelay.
     */
    private int spinStep = 64;
    /**
     * Wheel row 0 to 5, -1 until setFavouriteTeam; drawRadar reads stats[selectedRow], so phase 1
     * needs it set.
     */
    public int selectedRow = -1;
    /**
     * Wheel angle for selectedRow, 2048 + row * 682 wrapped into 0 to 4095.
     */
    private int targetAngle = 0;
    boolean spinClockwise = false;
    /**
     * Frames left before spinAngle snaps to targetAngle, which covers the 682 - 640 = 42 units
     * that ten steps of 64 leave over.
     */
    int spinDelay;
    /**
     * spinDistance grows by spinSpeed each frame of the reveal to push the discs out; both are
     * reset whenever phase 1 or 2 hands over.
     */
    private int spinDistance;
    private int spinSpeed;
    /**
     * prevValues holds the shown team's stats and currValues eases towards them by 5 a frame, so
     * the radar shape morphs between teams.
     */
    private int[] prevValues = new int[6];
    private int[] currValues = new int[6];
    /**
     * Screen points of the radar outline.
     */
    private int[] screenXs = new int[6];
    private int[] screenYs = new int[6];
    /**
     * Scratch fields for the drawRadar loops and points.
     */
    private int vertexIndex;
    private int stepIndex;
    private int pointX;
    private int pointY;
    private int nextVertex;
    /**
     * Averages from simulateScores: first the prediction for the player's match, compared in
     * onMatchResult, then the results of simulated matches, which overwrite it.
     */
    public int scoreA;
    public int scoreB;
    private int scoreGap;
    /**
     * Points added for a won chance: row 0 when the scorer's stat 3 is 75 or more (mean 22 / 4 =
     * 5.5), row 1 otherwise (mean 29 / 7, about 4.1).
     */
    private int[][] scoreWeights = new int[][] { { 3, 5, 7, 7 }, { 3, 3, 3, 3, 5, 5, 7 } };
    private int randomSlot;
    /**
     * Step of the pre-match talk (0 to 5) and after-match talk (6 and 7) in phases 4 and 6;
     * paintBackground also picks the text colour from it.
     */
    private int subState = 0;
    /**
     * Studio pictures for phases 4 and 6: loadBackdrop fills backgroundBottom and
     * loadIntroBackdrop also backgroundTop.
     */
    private Image backgroundTop;
    private Image backgroundBottom;
    /**
     * Set by paintBackground each frame and used for the text colour right after it.
     */
    private boolean highlight;
    /**
     * Match slot of the player's own fixture in the current round, kept for onMatchResult.
     */
    private int matchCell;
    /**
     * Text chosen in onMatchResult and queued at subState 6.
     */
    private int resultMessageId;
    /**
     * Digit values written by drawNumber.
     */
    private int hundreds;
    private int tens;
    private int units;
    /**
     * Colour last written to the overlay by drawTitleBar, -1 for none, so fillOverlay runs only
     * when the colour changes.
     */
    private int lastTitle = -1;

    /**
     * Hits count only for a side a human plays, and slots outside hitCounts are
     * ignored.
     */
    public final void recordEvent(int side, int slot) {
        // Only sides 0 and 1 can count; any other side value is ignored as well.
        if (slot >= 0 && slot < this.hitCounts.length
                && (side == 0 && !MatchCanvas.match.leftCpu
                        || side == 1 && !MatchCanvas.match.rightCpu)) {
            this.hitCounts[slot]++;
        }

    }

    /**
     * Cycles the stage 0, 1, 2, 3, 4, 0 and loads the title icon, lock flags and team indexes that
     * paintStageTitle and paintStageDiscs show. Each flag array has the same length as its index
     * array, so both are read by the same slot.
     */
    public final void nextStage() {
        // Example: from stage 4 the increment gives 5, which wraps to 0 and clears both arrays.
        if (++this.stage > 4) {
            this.stage = 0;
        }

        switch (this.stage) {
            case 0:
                this.titleId = 188;
                this.frameFlags = null;
                this.frameIndexes = null;
                break;
            case 1:
                this.titleId = 189;
                this.frameFlags = this.visited;
                this.frameIndexes = this.indexesAll;
                break;
            case 2:
                this.titleId = 190;
                this.frameFlags = this.midRowDone;
                this.frameIndexes = this.indexesMid;
                break;
            case 3:
                this.titleId = 191;
                this.frameFlags = this.topRowDone;
                this.frameIndexes = this.indexesTop;
                break;
            case 4:
                this.titleId = 192;
                this.frameFlags = this.bottomRowDone;
                this.frameIndexes = this.indexesBottom;
        }

    }

    /**
     * Draws the stage's title icon and, for stages 1 to 3, a trophy image centred at (88, 110),
     * since anchor 3 is HCENTER | VCENTER. Stages 0 and 4 show the icon alone.
     */
    public final void paintStageTitle(Graphics g) {
        MatchCanvas.options.drawIcon(g, this.titleId);
        switch (this.stage) {
            case 0:
                return;
            case 1:
                g.drawImage(MenuScreen.sixNationsTrophy, 88, 110, 3);
                return;
            case 2:
                g.drawImage(MenuScreen.tripleCrownTrophy, 88, 110, 3);
                return;
            case 3:
                g.drawImage(MenuScreen.calcuttaCupTrophy, 88, 110, 3);
        }

    }

    /**
     * Spreads the stage's discs from x = 32, each 112 / (n - 1) apart, and puts a padlock on every
     * disc whose flag is false. Example: six discs give spacing 22 and x = 32, 54, 76, 98, 120,
     * 142; two discs give 32 and 144. Every index set used has at least two entries, so the
     * divisor is never zero.
     */
    public final void paintStageDiscs(Graphics g) {
        if (this.frameFlags != null && this.frameIndexes != null) {
            for (int slot = 0; slot < this.frameIndexes.length; ++slot) {
                MenuScreen.allDiscSprite.setFrame(this.frameIndexes[slot]);
                MenuScreen.allDiscSprite.setRefPixelPosition(
                        32 + 112 / (this.frameIndexes.length - 1) * slot, 220 - this.baseY);
                MenuScreen.allDiscSprite.paint(g);
                if (!this.frameFlags[slot]) {
                    g.drawImage(MenuScreen.padlockImage, 32 + 112 / (this.frameIndexes.length - 1) * slot, 220 - this.baseY, 3);
                }
            }
        }

    }

    /**
     * In stage 0 only, lists each counter as a label at x = 2 and a three-digit number at x = 144,
     * rows 15 pixels apart from y = 48, with the number raised 7 pixels.
     */
    public final void paintHitCounts(Graphics g) {
        if (this.stage == 0) {
            for (int slot = 0; slot < this.hitCounts.length; ++slot) {
                MatchCanvas.text.drawText(g, this.digitFrames[slot], 2, 48 + 15 * slot, 20, 1);
                this.drawNumber(g, this.hitCounts[slot], 3, 144, 48 + 15 * slot - 7);
            }
        }

    }

    /**
     * Falls back to 32 while no team is chosen (selectedPair is -1) or the value is out of range.
     */
    public final int getTileSize() {
        return selectedPair >= 0 && selectedPair <= 5
                ? this.tileWidths[selectedPair] : 32;
    }

    public final boolean isRaining() {
        switch (resultKind) {
            case 1:
            case 2:
                return true;
            default:
                return false;
        }
    }

    public final boolean isSnowing() {
        switch (resultKind) {
            case 4:
                return true;
            default:
                return false;
        }
    }

    /**
     * Base stat plus the current bonus for that stat, or -1 for a team outside 0 to 5. Example:
     * after bonus row 3, team 0 stat 4 gives 75 + 50 = 125.
     */
    public final int getStat(int team, int stat) {
        return team < this.stats.length && team >= 0
                ? this.stats[team][stat] + this.bonuses[stat] : -1;
    }

    public final void clearBonuses() {
        for (int stat = 0; stat < this.bonuses.length; ++stat) {
            this.bonuses[stat] = 0;
        }

    }

    public final void setBonus(int stat, int value) {
        this.bonuses[stat] = value;
    }

    // each row holds (stat, bonus) pairs
    private void applyBonusRow(int row) {
        // setBonus overwrites rather than adds, so after clearBonuses a row leaves exactly its own
        // values and every other slot at 0.
        for (int entry = 0; entry < this.bonusTable[row].length; entry += 2) {
            this.setBonus(this.bonusTable[row][entry], this.bonusTable[row][entry + 1]);
        }

    }

    /**
     * Chooses the schedule from the player's team: 0 Easy, 1 Hard, 2 TeamA, 3 Medium, 4 TeamC, 5
     * TeamB, and Easy for any other value.
     */
    public final void selectPairings() {
        switch (selectedPair) {
            case 0:
                pairings = pairingsEasy;
                break;
            case 1:
                pairings = pairingsHard;
                break;
            case 2:
                pairings = pairingsTeamA;
                break;
            case 3:
                pairings = pairingsMedium;
                break;
            case 4:
                pairings = pairingsTeamC;
                break;
            case 5:
                pairings = pairingsTeamB;
                break;
            default:
                pairings = pairingsEasy;
        }

    }

    /**
     * Starts a new season at phase 1, the wheel, with no team chosen: every result becomes -1 and
     * every table count 0. sortRanking then gives teams 0 to 5 in order, since equal scores are
     * never swapped.
     */
    public final void resetMatch() {
        selectedPair = -1;
        phase = 1;
        this.spinDistance = 0;
        this.spinSpeed = 0;
        round = 0;
        matchIndex = 0;

        for (int roundIndex = 0; roundIndex < results.length; ++roundIndex) {
            for (int match = 0; match < results[roundIndex].length; ++match) {
                for (int side = 0; side < results[roundIndex][match].length; ++side) {
                    results[roundIndex][match][side] = -1;
                }
            }
        }

        for (this.loopIndex = 0; this.loopIndex < 6; ++this.loopIndex) {
            this.scores[this.loopIndex] = 0;
            this.wins[this.loopIndex] = 0;
            this.losses[this.loopIndex] = 0;
            this.draws[this.loopIndex] = 0;
        }

        this.sortRanking();
    }

    /**
     * Stores the score and updates the table for the teams pairings lists at that slot, so
     * pairings must already hold this season's schedule. Example: in pairingsEasy round 0 match 1
     * is team 3 against team 2; 10 to 10 gives each a draw and 1 point, 17 to 10 gives team 3 a
     * win and 2 points and team 2 a loss.
     */
    public final void recordResult(int roundIndex, int match, int leftScore, int rightScore) {
        results[roundIndex][match][0] = leftScore;
        results[roundIndex][match][1] = rightScore;
        if (leftScore == rightScore) {
            this.scores[pairings[roundIndex][match][0]]++;
            this.scores[pairings[roundIndex][match][1]]++;
            draws[pairings[roundIndex][match][0]]++;
            draws[pairings[roundIndex][match][1]]++;
        } else if (leftScore > rightScore) {
            this.scores[pairings[roundIndex][match][0]] += 2;
            wins[pairings[roundIndex][match][0]]++;
            losses[pairings[roundIndex][match][1]]++;
        } else {
            this.scores[pairings[roundIndex][match][1]] += 2;
            wins[pairings[roundIndex][match][1]]++;
            losses[pairings[roundIndex][match][0]]++;
        }

    }

    // bubble sort of team indexes by score, highest first
    private void sortRanking() {
        // The order restarts from 0 to 5 on every call and only strictly lower scores swap, so
        // ties keep the lower team index first. Example: scores {4, 6, 4, ...} put team 1 first,
        // then 0, then 2.
        for (this.loopIndex = 0; this.loopIndex < 6; ++this.loopIndex) {
            this.ranking[this.loopIndex] = this.loopIndex;
        }

        boolean sorted = false;

        while (!sorted) {
            sorted = true;

            for (this.loopIndex = 0; this.loopIndex < 5; ++this.loopIndex) {
                if (this.scores[this.ranking[this.loopIndex]] < this.scores[this.ranking[this.loopIndex + 1]]) {
                    int swap = this.ranking[this.loopIndex + 1];
                    this.ranking[this.loopIndex + 1] = this.ranking[this.loopIndex];
                    this.ranking[this.loopIndex] = swap;
                    sorted = false;
                }
            }
        }

    }

    /**
     * Advances the season screen once per frame from key input. A handled press clears its key
     * flag so it acts only once; the right action in phases 1, 3 and 8 rebuilds the options screen
     * stack with screens 0 and 5 and calls goBack.
     */
    public final void updateState() {
        switch (phase) {
            case 0:
                // Phase 0 only resets, which leaves phase at 1 for the next frame.
                this.resetMatch();
                break;
            case 1:
                // updateSpin returns true when the player confirms a row, having already stored it
                // in selectedPair, so the schedule can be chosen from it here.
                if (this.updateSpin(false)) {
                    MatchCanvas.career.selectPairings();
                    phase = 2;
                    this.spinDistance = 0;
                    this.spinSpeed = 0;
                } else if (MatchCanvas.consumeRightAction()) {
                    MatchCanvas.options.refreshSwitchItem();
                    MatchCanvas.options.clearStack();
                    MatchCanvas.options.pushScreen(0, 1);
                    MatchCanvas.options.pushScreen(5, 0);
                    MatchCanvas.options.goBack();
                }
                break;
            case 2:
                // Confirming the reveal saves the game before the table is first shown.
                if (this.updateSpin(true)) {
                    phase = 3;
                    MatchCanvas.serializeGame();
                    MatchCanvas.persistSave();
                }
                break;
            case 3:
                if (MatchCanvas.consumeLeftAction() || MatchCanvas.key5Held) {
                    MatchCanvas.key5Held = false;
                    // Starts the player's own match of this round; since every round lists every
                    // team, selectMatches returns 4 here for any chosen team.
                    phase = this.selectMatches(round, true, false);
                } else if (MatchCanvas.consumeRightAction()) {
                    MatchCanvas.options.refreshSwitchItem();
                    MatchCanvas.options.clearStack();
                    MatchCanvas.options.pushScreen(0, 1);
                    MatchCanvas.options.pushScreen(5, 0);
                    MatchCanvas.options.goBack();
                }
                break;
            case 4:
                if (MatchCanvas.key5Held || MatchCanvas.consumeLeftAction()) {
                    MatchCanvas.key5Held = false;
                    this.showTopPanel();
                    // subState steps the talk one press at a time: 0 a line chosen by resultKind,
                    // 1 the home team line, 2 the prediction for home, 3 the away team line, 4 the
                    // prediction for away, 5 opens the bonus picker in phase 5.
                    switch (subState) {
                        case 0:
                            ScreenUtil.queueText(this.labelIdsA[resultKind], 0);
                            subState = 1;
                            break;
                        case 1:
                            ScreenUtil.queueText(this.answerIds[homeTeam], 0);
                            subState = 2;
                            break;
                        case 2:
                            // The predicted scoreA and scoreB are kept here and later compared
                            // with the real result in onMatchResult.
                            this.simulateScores(homeTeam, awayTeam);
                            // The home line depends on the predicted winner and gap. Example:
                            // predicted 20 to 12 gives gap 8, so id 89; if home does not lead, the
                            // gap alone picks 88 below 10 or 87 otherwise, so a predicted tie (gap
                            // 0) gives 88.
                            if (this.scoreA > this.scoreB) {
                                if (this.scoreGap < 7) {
                                    ScreenUtil.queueText(88, 0);
                                } else if (this.scoreGap < 12) {
                                    ScreenUtil.queueText(89, 0);
                                } else {
                                    ScreenUtil.queueText(90, 0);
                                }
                            } else if (this.scoreGap < 10) {
                                ScreenUtil.queueText(88, 0);
                            } else {
                                ScreenUtil.queueText(87, 0);
                            }

                            subState = 3;
                            break;
                        case 3:
                            ScreenUtil.queueText(this.answerIds[awayTeam], 0);
                            subState = 4;
                            break;
                        case 4:
                            // Mirrors subState 2 for the away side, reusing the same prediction
                            // without simulating again.
                            if (this.scoreA < this.scoreB) {
                                if (this.scoreGap < 7) {
                                    ScreenUtil.queueText(88, 0);
                                } else if (this.scoreGap < 12) {
                                    ScreenUtil.queueText(89, 0);
                                } else {
                                    ScreenUtil.queueText(90, 0);
                                }
                            } else if (this.scoreGap < 10) {
                                ScreenUtil.queueText(88, 0);
                            } else {
                                ScreenUtil.queueText(87, 0);
                            }

                            subState = 5;
                            break;
                        case 5:
                            // clearBonuses runs here so a bonus chosen for an earlier match does
                            // not carry into this one.
                            subState = 6;
                            phase = 5;
                            this.clearBonuses();
                            this.showBottomPanel();
                            if (this.unlocked[selectedIndex]) {
                                ScreenUtil.queueText(this.titleImagesB[selectedIndex], 0);
                            } else {
                                ScreenUtil.queueText(102, 0);
                            }
                    }
                } else if (MatchCanvas.consumeRightAction()) {
                    phase = 3;
                }
                break;
            case 5:
                // key4 and key6 move the cursor through all twelve entries, locked ones included,
                // wrapping at both ends.
                if (MatchCanvas.key4Held) {
                    MatchCanvas.key4Held = false;
                    if (--selectedIndex < 0) {
                        selectedIndex = this.unlocked.length - 1;
                    }

                    this.showBottomPanel();
                    if (this.unlocked[selectedIndex]) {
                        ScreenUtil.queueText(this.titleImagesB[selectedIndex], 0);
                    } else {
                        ScreenUtil.queueText(102, 0);
                    }
                } else if (MatchCanvas.key6Held) {
                    MatchCanvas.key6Held = false;
                    if (++selectedIndex >= this.unlocked.length) {
                        selectedIndex = 0;
                    }

                    this.showBottomPanel();
                    if (this.unlocked[selectedIndex]) {
                        ScreenUtil.queueText(this.titleImagesB[selectedIndex], 0);
                    } else {
                        ScreenUtil.queueText(102, 0);
                    }
                }

                if (MatchCanvas.key5Held || MatchCanvas.consumeLeftAction()) {
                    // Only an unlocked entry can be confirmed; it applies its bonus row and
                    // navigates the options to screen 53.
                    if (this.unlocked[selectedIndex]) {
                        this.applyBonusRow(selectedIndex);
                        MatchCanvas.key5Held = false;
                        MatchCanvas.options.navigateTo(53);
                    }
                } else if (MatchCanvas.consumeRightAction()) {
                    phase = 3;
                }
                break;
            case 6:
                if (MatchCanvas.key5Held || MatchCanvas.consumeLeftAction()) {
                    MatchCanvas.key5Held = false;
                    this.showTopPanel();
                    switch (subState) {
                        case 6:
                            // onMatchResult already queued the commentary and set subState 6; the
                            // first press queues the verdict text and the second simulates the
                            // rest of the round.
                            ScreenUtil.queueText(this.resultMessageId, 0);
                            subState = 7;
                            break;
                        case 7:
                            // The return value is not needed because the player's match was
                            // already recorded by onMatchResult; phase 7 shows the round's scores.
                            this.selectMatches(round, false, true);
                            phase = 7;
                    }
                }
                break;
            case 7:
                if (MatchCanvas.key5Held || MatchCanvas.consumeLeftAction()) {
                    MatchCanvas.key5Held = false;
                    // The table is re-sorted once all three results of the round are in; after the
                    // last round phase 10 shows the champion, otherwise the game is saved before
                    // the tab picker.
                    this.sortRanking();
                    if (++round >= pairings.length) {
                        phase = 10;
                    } else {
                        this.showBottomPanel();
                        ScreenUtil.queueText(56 + tabIndex, 0);
                        phase = 8;
                        MatchCanvas.serializeGame();
                        MatchCanvas.persistSave();
                    }
                }
                break;
            case 8:
                // key4 and key6 move through the five tabs with wrap-around.
                if (MatchCanvas.key4Held) {
                    MatchCanvas.key4Held = false;
                    if (--tabIndex < 0) {
                        tabIndex = this.tabIds.length - 1;
                    }

                    this.showBottomPanel();
                    ScreenUtil.queueText(56 + tabIndex, 0);
                } else if (MatchCanvas.key6Held) {
                    MatchCanvas.key6Held = false;
                    if (++tabIndex >= this.tabIds.length) {
                        tabIndex = 0;
                    }

                    this.showBottomPanel();
                    ScreenUtil.queueText(56 + tabIndex, 0);
                }

                if (MatchCanvas.key5Held || MatchCanvas.consumeLeftAction()) {
                    MatchCanvas.key5Held = false;
                    // Tabs 0 to 3 start a quick match and pass their index to drills.setMode; tab 4
                    // goes straight to phase 9.
                    if (tabIndex < 4) {
                        this.selectRound();
                        switch (tabIndex) {
                            case 0:
                                MatchCanvas.drills.setMode(0);
                                break;
                            case 1:
                                MatchCanvas.drills.setMode(1);
                                break;
                            case 2:
                                MatchCanvas.drills.setMode(2);
                                break;
                            case 3:
                                MatchCanvas.drills.setMode(3);
                        }

                        MatchCanvas.options.navigateTo(53);
                    }

                    // Phase 9 is set for every tab; tab 4 thus returns to the table on the next
                    // frame, and for the quick-match tabs onMatchResult sets phase 9 again when
                    // that match ends.
                    phase = 9;
                } else if (MatchCanvas.consumeRightAction()) {
                    MatchCanvas.options.refreshSwitchItem();
                    MatchCanvas.options.clearStack();
                    MatchCanvas.options.pushScreen(0, 1);
                    MatchCanvas.options.pushScreen(5, 0);
                    MatchCanvas.options.goBack();
                }
                break;
            case 9:
                // Phase 9 only returns to the table and saves.
                phase = 3;
                MatchCanvas.serializeGame();
                MatchCanvas.persistSave();
                break;
            case 10:
                if (MatchCanvas.key5Held || MatchCanvas.consumeLeftAction()) {
                    MatchCanvas.key5Held = false;
                    // Only the player's team finishing top can reach the award phase, and only
                    // while it still lacks one of its two unlocked entries or its mastered flag.
                    if (this.ranking[0] == selectedPair) {
                        if (this.unlocked[selectedPair << 1] && this.unlocked[(selectedPair << 1) + 1] && this.mastered[selectedPair]) {
                            phase = 0;
                            MatchCanvas.options.switchScreen(0);
                            MatchCanvas.options.clearStack();
                        } else {
                            phase = 11;
                        }
                    } else {
                        phase = 0;
                        MatchCanvas.options.switchScreen(0);
                        MatchCanvas.options.clearStack();
                    }
                }
                break;
            case 11:
                if (MatchCanvas.key5Held || MatchCanvas.consumeLeftAction()) {
                    MatchCanvas.key5Held = false;
                    phase = 0;
                    MatchCanvas.options.switchScreen(0);
                    MatchCanvas.options.clearStack();
                    // Awards: the first unlocked entry always; the second unlocked entry and the
                    // perfect flag only for 10 points.
                    this.unlocked[selectedPair << 1] = true;
                    if (this.scores[selectedPair] == 10) {
                        this.unlocked[(selectedPair << 1) + 1] = true;
                    }

                    this.mastered[selectedPair] = true;
                    this.visited[selectedPair] = true;
                    if (this.scores[selectedPair] == 10) {
                        this.perfect[selectedPair] = true;
                    }

                    int slot;
                    boolean beatAll;
                    // For each group containing the team, the team's slot is marked done once
                    // beaten shows a win over every other group member this season. Example: team
                    // 1 needs wins over 0, 2 and 3 for midRowDone[1] and over 0 for topRowDone[1].
                    if (this.contains(selectedPair, this.indexesMid)) {
                        beatAll = true;

                        for (slot = 0; slot < this.indexesMid.length; ++slot) {
                            if (!this.beaten(selectedPair, this.indexesMid[slot])) {
                                beatAll = false;
                            }
                        }

                        if (beatAll) {
                            for (slot = 0; slot < this.indexesMid.length; ++slot) {
                                if (this.indexesMid[slot] == selectedPair) {
                                    this.midRowDone[slot] = true;
                                }
                            }
                        }
                    }

                    if (this.contains(selectedPair, this.indexesBottom)) {
                        beatAll = true;

                        for (slot = 0; slot < this.indexesBottom.length; ++slot) {
                            if (!this.beaten(selectedPair, this.indexesBottom[slot])) {
                                beatAll = false;
                            }
                        }

                        if (beatAll) {
                            for (slot = 0; slot < this.indexesBottom.length; ++slot) {
                                if (this.indexesBottom[slot] == selectedPair) {
                                    this.bottomRowDone[slot] = true;
                                }
                            }
                        }
                    }

                    if (this.contains(selectedPair, this.indexesTop)) {
                        beatAll = true;

                        for (slot = 0; slot < this.indexesTop.length; ++slot) {
                            if (!this.beaten(selectedPair, this.indexesTop[slot])) {
                                beatAll = false;
                            }
                        }

                        if (beatAll) {
                            for (slot = 0; slot < this.indexesTop.length; ++slot) {
                                if (this.indexesTop[slot] == selectedPair) {
                                    this.topRowDone[slot] = true;
                                }
                            }
                        }
                    }
                }
        }

    }

    private boolean contains(int value, int[] values) {
        for (int index = 0; index < values.length; ++index) {
            if (values[index] == value) {
                return true;
            }
        }

        return false;
    }

    // true if team has beaten opponent this season (a team counts as beating itself)
    private boolean beaten(int team, int opponent) {
        // Scans every round in both orientations of the pairing; a draw, a loss or an unplayed
        // match (both scores -1) is not a win.
        if (team == opponent) {
            return true;
        } else {
            for (int roundIndex = 0; roundIndex < results.length; ++roundIndex) {
                for (int match = 0; match < results[roundIndex].length; ++match) {
                    if (pairings[roundIndex][match][0] == team
                            && pairings[roundIndex][match][1] == opponent) {
                        if (results[roundIndex][match][0] > results[roundIndex][match][1]) {
                            return true;
                        }
                    } else if (pairings[roundIndex][match][0] == opponent
                            && pairings[roundIndex][match][1] == team
                            && results[roundIndex][match][1] > results[roundIndex][match][0]) {
                        return true;
                    }
                }
            }

            return false;
        }
    }

    /**
     * Draws the screen for the current phase; phases 0 and 9 draw nothing. Phase 1 needs
     * selectedRow in 0 to 5 for the radar, and phases 3 and 7 need pairings chosen.
     */
    public final void paintState(Graphics g) {
        switch (phase) {
            case 0:
                return;
            case 1:
                MatchCanvas.options.drawIcon(g, 48);
                this.drawWheel(g, false);
                this.drawTitleBar(g, -1610579713, 87, 221);
                this.drawRadar(g, selectedRow, 88, 152);
                MatchCanvas.options.drawIconsWithFrames(g, 0, 2);
                return;
            case 2:
                MatchCanvas.options.drawIcon(g, 49);
                this.drawWheel(g, true);
                MatchCanvas.text.drawText(g, this.pictureIds[selectedRow], 88, 110, 3, 0);
                MatchCanvas.options.drawIconsWithFrames(g, 0, 2);
                return;
            case 3:
                MatchCanvas.options.drawIcon(g, 66);
                this.drawTitleBar(g, -2147467136, 30, 84);

                // Fixture list of the current round, rows 16 pixels apart from y = 34, with the
                // left flag at x 44 and the right flag's right edge at x 134.
                for (int row = 0; row < pairings[round].length; ++row) {
                    this.leftId = pairings[round][row][0];
                    this.rightId = pairings[round][row][1];
                    MenuScreen.flagsSprite.setFrame(this.leftId);
                    MenuScreen.flagsSprite.setPosition(44, 34 + row * 16);
                    MenuScreen.flagsSprite.paint(g);
                    MatchCanvas.text.drawText(g, 69, 88, 34 + row * 16 + 8, 17, 1);
                    MenuScreen.flagsSprite.setFrame(this.rightId);
                    MenuScreen.flagsSprite.setPosition(132 - MenuScreen.flagsSprite.getWidth() + 2, 34 + row * 16);
                    MenuScreen.flagsSprite.paint(g);
                }

                // League table: six rows 16 pixels apart from y = 108 in ranking order, with
                // points, losses, draws and wins at x 152, 130, 106 and 82 under the four headers
                // drawn just before.
                this.drawTitleBar(g, -1610579713, 87, 194);
                MatchCanvas.text.drawText(g, 159, 156, 95, 17, 1);
                MatchCanvas.text.drawText(g, 157, 132, 95, 17, 1);
                MatchCanvas.text.drawText(g, 158, 108, 95, 17, 1);
                MatchCanvas.text.drawText(g, 156, 84, 95, 17, 1);

                for (this.loopIndex = 0; this.loopIndex < 6; ++this.loopIndex) {
                    MatchCanvas.text.drawText(g, this.nameIds[this.ranking[this.loopIndex]], 8, 108 + 16 * this.loopIndex, 20, 1);
                    this.drawNumber(g, this.scores[this.ranking[this.loopIndex]], 2, 152, 108 + 16 * this.loopIndex - 9);
                    this.drawNumber(g, this.losses[this.ranking[this.loopIndex]], 1, 130, 108 + 16 * this.loopIndex - 9);
                    this.drawNumber(g, this.draws[this.ranking[this.loopIndex]], 1, 106, 108 + 16 * this.loopIndex - 9);
                    this.drawNumber(g, this.wins[this.ranking[this.loopIndex]], 1, 82, 108 + 16 * this.loopIndex - 9);
                }

                MatchCanvas.options.drawIconsWithFrames(g, 0, 2);
                return;
            case 4:
            case 6:
                // Talk screens: clip to the full 176 by 220 screen, draw the backdrop, then the
                // queued text in a colour picked by highlight; phase 6 passes -1 as the second
                // icon.
                g.setClip(0, 0, 176, 220);
                this.paintBackground(g);
                MatchCanvas.text.prepareText();
                if (this.highlight) {
                    MatchCanvas.text.renderQueued(g, -2147483393);
                } else {
                    MatchCanvas.text.renderQueued(g, -2130771968);
                }

                if (phase == 4) {
                    MatchCanvas.options.drawIconsWithFrames(g, 0, 2);
                } else {
                    MatchCanvas.options.drawIconsWithFrames(g, 0, -1);
                }

                return;
            case 5:
                g.setClip(0, 0, 176, 220);
                // Bonus picker: heading from titleImagesA and arrows at both edges; the first icon
                // is -1 for a locked entry, matching the confirm that updateState ignores for it.
                MatchCanvas.options.drawIcon(g, 101);
                this.drawTitleBar(g, -2147483520, 51, 69);
                MatchCanvas.text.drawText(g, this.titleImagesA[selectedIndex], 88, 62, 17, 1);
                MatchCanvas.passArrow.setFrame(0);
                MatchCanvas.passArrow.setRefPixelPosition(6, 60);
                MatchCanvas.passArrow.setTransform(5);
                MatchCanvas.passArrow.paint(g);
                MatchCanvas.passArrow.setRefPixelPosition(170, 60);
                MatchCanvas.passArrow.setTransform(6);
                MatchCanvas.passArrow.paint(g);
                MatchCanvas.text.prepareText();
                MatchCanvas.text.drawTextBox(g);
                if (this.unlocked[selectedIndex]) {
                    MatchCanvas.options.drawIconsWithFrames(g, 0, 2);
                } else {
                    MatchCanvas.options.drawIconsWithFrames(g, -1, 2);
                }

                return;
            case 7:
                MatchCanvas.options.drawIcon(g, 67);
                // The bar spans y 58 to 34 + 3 * 32 + 32 - 9 = 153 for a three-match round.
                this.drawTitleBar(g, -2147467136, 58, 34 + pairings[round].length * 32 + 32 - 9);

                // Scores of the current round; round is not yet advanced here, since updateState
                // increments it on the press that leaves phase 7.
                for (int row = 0; row < pairings[round].length; ++row) {
                    this.leftId = pairings[round][row][0];
                    this.rightId = pairings[round][row][1];
                    MenuScreen.flagsSprite.setFrame(this.leftId);
                    MenuScreen.flagsSprite.setPosition(78 - MenuScreen.flagsSprite.getWidth(), 66 + row * 32);
                    MenuScreen.flagsSprite.paint(g);
                    this.drawNumber(g, results[round][row][0], 2, 32, 66 + row * 32);
                    MenuScreen.flagsSprite.setFrame(this.rightId);
                    MenuScreen.flagsSprite.setPosition(98, 66 + row * 32);
                    MenuScreen.flagsSprite.paint(g);
                    this.drawNumber(g, results[round][row][1], 2, 132, 66 + row * 32);
                }

                MatchCanvas.options.drawIconsWithFrames(g, 0, -1);
                return;
            case 8:
                MatchCanvas.options.drawIcon(g, 50);
                this.drawTitleBar(g, -2147483520, 51, 69);
                MatchCanvas.text.drawText(g, this.tabIds[tabIndex], 88, 62, 17, 1);
                MatchCanvas.passArrow.setFrame(0);
                MatchCanvas.passArrow.setRefPixelPosition(24, 60);
                MatchCanvas.passArrow.setTransform(5);
                MatchCanvas.passArrow.paint(g);
                MatchCanvas.passArrow.setRefPixelPosition(152, 60);
                MatchCanvas.passArrow.setTransform(6);
                MatchCanvas.passArrow.paint(g);
                // Only tabs 0 to 3 have queued panel text to show.
                if (tabIndex < 4) {
                    MatchCanvas.text.prepareText();
                    MatchCanvas.text.renderQueued(g, -2147483393);
                }

                MatchCanvas.options.drawIconsWithFrames(g, 0, 2);
                return;
            case 10:
                // Champion screen: ranking[0] is the top team after the last sort.
                MatchCanvas.options.drawIcon(g, 193);
                g.drawImage(MenuScreen.sixNationsTrophy, 88, 110, 3);
                MatchCanvas.text.drawText(g, this.pictureIds[this.ranking[0]], 88, 110, 17, 0);
                MatchCanvas.options.drawIconsWithFrames(g, 0, -1);
                return;
            case 11:
                MatchCanvas.options.drawIcon(g, 166);
                // Award boxes stack 50 pixels apart from y = 39, one for each award the team does
                // not hold yet. Example: a 10-point season with nothing held shows three boxes at
                // 39, 89 and 139.
                int boxTop = 39;
                if (!this.unlocked[selectedPair << 1]) {
                    ScreenUtil.setBox(4, 39, 168, 48);
                    ScreenUtil.queueText(167, 0);
                    MatchCanvas.text.drawTextBox(g);
                    boxTop += 50;
                }

                if (this.scores[selectedPair] == 10 && !this.unlocked[(selectedPair << 1) + 1]) {
                    ScreenUtil.setBox(4, boxTop, 168, 48);
                    ScreenUtil.queueText(168, 0);
                    MatchCanvas.text.drawTextBox(g);
                    boxTop += 50;
                }

                if (!this.mastered[selectedPair]) {
                    ScreenUtil.setBox(4, boxTop, 168, 48);
                    ScreenUtil.queueText(169, 0);
                    MatchCanvas.text.drawTextBox(g);
                }

                MatchCanvas.options.drawIconsWithFrames(g, 0, -1);
        }

    }

    public final void selectRound() {
        // A quick match with the player's team on both sides; an unset team falls back to 0, and
        // demoMode is set after setupMatch because setupMatch clears it.
        if (selectedPair < 0) {
            selectedPair = 0;
        }

        this.setupMatch(false, selectedPair, selectedPair, MatchCanvas.randomInt(3), MatchCanvas.randomInt(5));
        demoMode = true;
    }

    /**
     * Prepares any match: fromMenu marks season matches, teams go to setTeams, loading restarts at
     * step 0 and the conditions kind is chosen. Example: when cycle moves from 2 to 3, resultKind
     * is 4 whatever kind was passed; otherwise a kind of 4 becomes 0 and any other kind is kept,
     * so 4 comes only from the cycle.
     */
    public final void setupMatch(boolean fromMenu, int left, int right, int style, int kind) {
        demoMode = false;
        this.levelSelected = false;
        this.fromMenu = fromMenu;
        this.setTeams(left, right);
        this.loadStep = 0;
        if (++cycle > 3) {
            cycle = 0;
        }

        if (cycle == 3) {
            resultKind = 4;
        } else if (kind == 4) {
            resultKind = 0;
        } else {
            resultKind = kind;
        }

        MatchCanvas.animations.resetController();
        busy = false;
    }

    /**
     * Does one loading step per call and returns true only once all are done, so the caller polls
     * it every frame. Steps 1 and 2 repeat until loadPoseSprites reports each team's sprites
     * loaded.
     */
    public final boolean stepLoading() {
        switch (this.loadStep) {
            case 0:
                MatchCanvas.animations.resetLoadIndex();
                this.loadStep = 1;
                break;
            case 1:
                if (MatchCanvas.animations.loadPoseSprites(0, homeTeam)) {
                    MatchCanvas.animations.resetLoadIndex();
                    this.loadStep = 2;
                }
                break;
            case 2:
                if (MatchCanvas.animations.loadPoseSprites(1, awayTeam)) {
                    MatchCanvas.animations.resetLoadIndex();
                    this.loadStep = 3;
                }
                break;
            case 3:
                // The cycle picks one of four ground tile images; a failed load is printed and the
                // stadium still gets whatever grassTiles held before.
                switch (cycle) {
                    case 1:
                        try {
                            MatchCanvas.grassTiles = Platform.instance.loadImage("/RBS6_grasstiles_lusciousgreen.png", 1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                        try {
                            MatchCanvas.grassTiles = Platform.instance.loadImage("/RBS6_grasstiles_sunbleached.png", 1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 3:
                        try {
                            MatchCanvas.grassTiles = Platform.instance.loadImage("/RBS6_grasstiles_snow.png", 1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        try {
                            MatchCanvas.grassTiles = Platform.instance.loadImage("/RBS6_grasstiles_neutral.png", 1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                }

                MatchCanvas.stadium.loadTexture(MatchCanvas.grassTiles);
                this.loadStep = 4;
                break;
            case 4:
                return true;
        }

        return false;
    }

    /**
     * Starts a scenario from levelData: levels 1 and 5 set side 0 CPU-controlled and side 1 not,
     * the others the reverse. Example: level 2 pits team 4 against team 1 from 20 to 20 at minute
     * 40. levelSelected is set after setupMatch, which clears it.
     */
    public final void selectLevel(int level) {
        if (level >= this.levelData.length) {
            this.selectedLevel = 0;
        } else {
            this.selectedLevel = level;
        }

        switch (level) {
            case 0:
                MatchCanvas.match.setCpuControlled(0, false);
                MatchCanvas.match.setCpuControlled(1, true);
                MatchCanvas.career.setupMatch(false, this.levelData[this.selectedLevel][0], this.levelData[this.selectedLevel][1], MatchCanvas.randomInt(3), MatchCanvas.randomInt(5));
                break;
            case 1:
                MatchCanvas.match.setCpuControlled(0, true);
                MatchCanvas.match.setCpuControlled(1, false);
                MatchCanvas.career.setupMatch(false, this.levelData[this.selectedLevel][0], this.levelData[this.selectedLevel][1], MatchCanvas.randomInt(3), MatchCanvas.randomInt(5));
                break;
            case 2:
                MatchCanvas.match.setCpuControlled(0, false);
                MatchCanvas.match.setCpuControlled(1, true);
                MatchCanvas.career.setupMatch(false, this.levelData[this.selectedLevel][0], this.levelData[this.selectedLevel][1], MatchCanvas.randomInt(3), MatchCanvas.randomInt(5));
                break;
            case 3:
                MatchCanvas.match.setCpuControlled(0, false);
                MatchCanvas.match.setCpuControlled(1, true);
                MatchCanvas.career.setupMatch(false, this.levelData[this.selectedLevel][0], this.levelData[this.selectedLevel][1], MatchCanvas.randomInt(3), MatchCanvas.randomInt(5));
                break;
            case 4:
                MatchCanvas.match.setCpuControlled(0, false);
                MatchCanvas.match.setCpuControlled(1, true);
                MatchCanvas.career.setupMatch(false, this.levelData[this.selectedLevel][0], this.levelData[this.selectedLevel][1], MatchCanvas.randomInt(3), MatchCanvas.randomInt(5));
                break;
            case 5:
                MatchCanvas.match.setCpuControlled(0, true);
                MatchCanvas.match.setCpuControlled(1, false);
                MatchCanvas.career.setupMatch(false, this.levelData[this.selectedLevel][0], this.levelData[this.selectedLevel][1], MatchCanvas.randomInt(3), MatchCanvas.randomInt(5));
        }

        this.levelSelected = true;
    }

    /**
     * These three return 0 unless a scenario was chosen, so ordinary matches start at 0 to 0 from
     * minute 0.
     */
    public final int getStartLeftScore() {
        return this.levelSelected ? this.levelData[this.selectedLevel][2] : 0;
    }

    public final int getStartRightScore() {
        return this.levelSelected ? this.levelData[this.selectedLevel][3] : 0;
    }

    public final int getStartMinute() {
        return this.levelSelected ? this.levelData[this.selectedLevel][4] : 0;
    }

    /**
     * Rows 0, 4 and 5 are kept and any other becomes a random row. The wheel starts already at the
     * row's angle, e.g. row 1 gives 2048 + 682 = 2730, so it does not spin on entry.
     */
    public final void setFavouriteTeam(int row) {
        switch (row) {
            case 0:
                this.selectedRow = 0;
                break;
            case 4:
                this.selectedRow = 4;
                break;
            case 5:
                this.selectedRow = 5;
                break;
            default:
                this.selectedRow = MatchCanvas.randomInt(6);
        }

        this.spinAngle = 2048 + this.selectedRow * 682;
    }

    /**
     * In reveal mode, confirm returns true and back drops to phase 1 with the push-out reset. In
     * wheel mode input is read only while the wheel is settled; key4 moves to the next row
     * spinning clockwise, key6 to the previous, and confirm stores the row in selectedPair and
     * returns true.
     */
    private boolean updateSpin(boolean revealing) {
        if (revealing) {
            if (MatchCanvas.key5Held || MatchCanvas.consumeLeftAction()) {
                MatchCanvas.key5Held = false;
                return true;
            }

            if (MatchCanvas.consumeRightAction()) {
                phase = 1;
                this.spinDistance = 0;
                this.spinSpeed = 0;
            }
        } else {
            if (this.targetAngle == this.spinAngle) {
                if (MatchCanvas.key4Held) {
                    MatchCanvas.key4Held = false;
                    this.spinClockwise = true;
                    this.spinDelay = 682 / this.spinStep;
                    if (++this.selectedRow > 5) {
                        this.selectedRow = 0;
                    }
                } else if (MatchCanvas.key6Held) {
                    MatchCanvas.key6Held = false;
                    this.spinClockwise = false;
                    this.spinDelay = 682 / this.spinStep;
                    if (--this.selectedRow < 0) {
                        this.selectedRow = 5;
                    }
                } else {
                    if (MatchCanvas.key5Held || MatchCanvas.consumeLeftAction()) {
                        MatchCanvas.key5Held = false;
                        selectedPair = this.selectedRow;
                        return true;
                    }

                    if (MatchCanvas.consumeRightAction()) {
                        MatchCanvas.options.goBack();
                    }
                }
            }

            // The target is recomputed every call and wrapped. Example: row 4 gives 2048 + 2728 =
            // 4776, wrapped to 680.
            this.targetAngle = 2048 + this.selectedRow * 682;
            if (this.targetAngle > 4095) {
                this.targetAngle -= 4096;
            }

            // After a press spinDelay is 10, so the angle moves 10 steps of 64 (640 units) and
            // then snaps onto the target for the last 42.
            if (this.spinDelay-- <= 0) {
                this.spinDelay = 0;
                this.spinAngle = this.targetAngle;
            }

            if (this.spinAngle != this.targetAngle) {
                if (this.spinClockwise) {
                    this.spinAngle += this.spinStep;
                    if (this.spinAngle > this.targetAngle) {
                    }
                } else {
                    this.spinAngle -= this.spinStep;
                }
            }

            // Keeps spinAngle in 0 to 4095 after stepping across either end.
            if (this.spinAngle > 4095) {
                this.spinAngle -= 4096;
            }

            if (this.spinAngle < 0) {
                this.spinAngle += 4096;
            }
        }

        return false;
    }

    // back half of the ring first, then the team's flag, then the front half
    private void drawWheel(Graphics g, boolean exploding) {
        // spinDistance grows each reveal frame by a speed that rises by 5, giving 5, 15, 30, 50
        // and so on, capped at 880.
        this.drawAngle = this.spinAngle;
        if (exploding) {
            this.spinSpeed += 5;
            this.spinDistance += this.spinSpeed;
            if (this.spinDistance > 880) {
                this.spinDistance = 880;
            }
        }

        // Disc frame k is placed at spinAngle - k * 682, so frame selectedRow lands at angle 2048
        // after setFavouriteTeam or a settled spin. The vertical offset from the centre is divided
        // by 4, squashing the ring; pass 0 draws discs at or above the centre, pass 1 at or below,
        // and a disc exactly on the centre line is drawn by both.
        for (int pass = 0; pass < 2; ++pass) {
            for (int frame = 0; frame < MenuScreen.allDiscSprite.getRawFrameCount(); ++frame) {
                this.screenX = this.centerX + ((this.radius + this.spinDistance) * Scene3D.sin(this.drawAngle) >> 16);
                this.screenY = this.centerY - ((this.radius + this.spinDistance) * Scene3D.cos(this.drawAngle) >> 16);
                this.screenY = this.centerY + (this.screenY - this.centerY >> 2);
                if (pass == 0 && this.screenY <= this.centerY || pass == 1 && this.screenY >= this.centerY) {
                    MenuScreen.allDiscSprite.setFrame(frame);
                    MenuScreen.allDiscSprite.setRefPixelPosition(this.screenX, this.screenY);
                    MenuScreen.allDiscSprite.paint(g);
                }

                this.drawAngle -= 682;
                if (this.drawAngle < 0) {
                    this.drawAngle += 4096;
                }
            }

            if (pass == 0) {
                // The chosen team's figure goes between the passes, so discs of pass 1 are painted
                // over it.
                MatchCanvas.effects.drawFigure(g, this.selectedRow, this.centerX, this.centerY, 3795, 0, 256, 17204, 17204, 17204);
            }
        }

    }

    /**
     * Draws a six-spoke stat chart for team at the origin: background wedges out to length 100,
     * dots every 10 units along each spoke from 0 to 90, labels at 120 and then the stat outline,
     * every length halved by the final shift.
     */
    private void drawRadar(Graphics g, int team, int originX, int originY) {
        int step = 4096 / this.currValues.length;

        for (this.vertexIndex = 0; this.vertexIndex < 6; ++this.vertexIndex) {
            this.prevValues[this.vertexIndex] = this.stats[team][this.vertexIndex];
            // Eases each value 5 per frame towards the stat and clamps so it lands exactly.
            // Example: from 80 to 65 goes 75, 70, 65 over three frames.
            if (this.currValues[this.vertexIndex] < this.prevValues[this.vertexIndex]) {
                this.currValues[this.vertexIndex] += 5;
                if (this.currValues[this.vertexIndex] > this.prevValues[this.vertexIndex]) {
                    this.currValues[this.vertexIndex] = this.prevValues[this.vertexIndex];
                }
            } else if (this.currValues[this.vertexIndex] > this.prevValues[this.vertexIndex]) {
                this.currValues[this.vertexIndex] -= 5;
                if (this.currValues[this.vertexIndex] < this.prevValues[this.vertexIndex]) {
                    this.currValues[this.vertexIndex] = this.prevValues[this.vertexIndex];
                }
            }

            // Spoke angle is vertexIndex * 682, and the eased value is scaled by sine and cosine
            // and then halved.
            this.screenXs[this.vertexIndex] = originX + (this.scaleSin(this.vertexIndex * step, this.currValues[this.vertexIndex]) >> 1);
            this.screenYs[this.vertexIndex] = originY - (this.scaleCos(this.vertexIndex * step, this.currValues[this.vertexIndex]) >> 1);
        }

        for (this.vertexIndex = 0; this.vertexIndex < 6; ++this.vertexIndex) {
            if (this.vertexIndex == 5) {
                this.nextVertex = 0;
            } else {
                this.nextVertex = this.vertexIndex + 1;
            }

            this.stepIndex = 100;
            g.setColor(3448884);
            g.fillTriangle(originX, originY,
                    originX + (this.stepIndex * Scene3D.sin(this.vertexIndex * step) >> 16 >> 1),
                    originY - (this.stepIndex * Scene3D.cos(this.vertexIndex * step) >> 16 >> 1),
                    originX + (this.stepIndex * Scene3D.sin(this.nextVertex * step) >> 16 >> 1),
                    originY - (this.stepIndex * Scene3D.cos(this.nextVertex * step) >> 16 >> 1));

            for (this.stepIndex = 0; this.stepIndex < 100; this.stepIndex += 10) {
                this.pointX = originX + (this.stepIndex * Scene3D.sin(this.vertexIndex * step) >> 16 >> 1);
                this.pointY = originY - (this.stepIndex * Scene3D.cos(this.vertexIndex * step) >> 16 >> 1);
                g.setColor(1392405);
                g.drawLine(this.pointX, this.pointY, this.pointX, this.pointY);
            }
        }

        for (this.vertexIndex = 0; this.vertexIndex < 6; ++this.vertexIndex) {
            this.pointX = originX + (120 * Scene3D.sin(this.vertexIndex * step) >> 16 >> 1);
            this.pointY = originY - (120 * Scene3D.cos(this.vertexIndex * step) >> 16 >> 1);
            MatchCanvas.text.drawText(g, tagIds[this.vertexIndex], this.pointX, this.pointY - 4, 3, 1);
        }

        for (this.vertexIndex = 0; this.vertexIndex < 6; ++this.vertexIndex) {
            if (this.vertexIndex == 5) {
                this.nextVertex = 0;
            } else {
                this.nextVertex = this.vertexIndex + 1;
            }

            g.setColor(16774941);
            g.drawLine(this.screenXs[this.vertexIndex], this.screenYs[this.vertexIndex], this.screenXs[this.nextVertex], this.screenYs[this.nextVertex]);
        }

    }

    /**
     * Length times Scene3D.sin(angle), shifted right 16 bits; scaleCos does the same with cos.
     */
    private int scaleSin(int angle, int length) {
        return length * Scene3D.sin(angle) >> 16;
    }

    private int scaleCos(int angle, int length) {
        return length * Scene3D.cos(angle) >> 16;
    }

    // averages 25 simulated games of 8 scoring chances each
    public final void simulateScores(int left, int right) {
        this.scoreA = 0;
        this.scoreB = 0;
        int game = 0;
        int chance = 0;

        while (game < 25) {
            ++game;

            chances: for (chance = 0; chance < 8; ++chance) {
                // Each chance picks a random stat column. leftChance is the left stat if it is
                // higher, 50 if the right is equal or higher by less than 10, else 100 minus the
                // right stat. Example: 90 against 70 gives 90, 60 against 65 gives 50, 50 against
                // 85 gives 15.
                this.randomSlot = MatchCanvas.randomInt(this.stats[0].length);
                int leftChance;
                if (this.stats[left][this.randomSlot] > this.stats[right][this.randomSlot]) {
                    leftChance = this.stats[left][this.randomSlot];
                } else if (Math.abs(this.stats[left][this.randomSlot] - this.stats[right][this.randomSlot]) < 10) {
                    leftChance = 50;
                } else {
                    leftChance = 100 - this.stats[right][this.randomSlot];
                }

                // Three chances in ten swap the odds, so the weaker side can still score.
                if (MatchCanvas.randomInt(100) < 30) {
                    leftChance = 100 - leftChance;
                }

                // The side that wins the roll scores from scoreWeights row 0 if its stat 3 is 75
                // or more, else from row 1; the labelled continue only skips the row 1 add.
                if (MatchCanvas.randomInt(100) < leftChance) {
                    if (this.stats[left][3] >= 75) {
                        this.scoreA += this.scoreWeights[0][MatchCanvas.randomInt(this.scoreWeights[0].length)];
                        continue chances;
                    }

                    this.scoreA += this.scoreWeights[1][MatchCanvas.randomInt(this.scoreWeights[1].length)];
                } else if (this.stats[right][3] >= 75) {
                    this.scoreB += this.scoreWeights[0][MatchCanvas.randomInt(this.scoreWeights[0].length)];
                } else {
                    this.scoreB += this.scoreWeights[1][MatchCanvas.randomInt(this.scoreWeights[1].length)];
                }
            }
        }

        // Shift, divide and shift back equals plain integer division by 25 for these non-negative
        // sums. Example: 540 points over 25 games gives 21. Every chance awards 3 to 7 points to
        // one side, so the two sums together lie between 600 and 1400.
        this.scoreA = (this.scoreA << 8) / 25 >> 8;
        this.scoreB = (this.scoreB << 8) / 25 >> 8;
        this.scoreGap = Math.abs(this.scoreA - this.scoreB);
    }

    /**
     * Loads the studio top picture and backdrop 2; any failure is swallowed, leaving the top
     * picture as it was and the backdrop null.
     */
    public final void loadIntroBackdrop() {
        try {
            this.backgroundTop = Platform.instance.loadImage("/new_studio.png", 1);
            this.loadBackdrop(2);
        } catch (Exception e) {
        }

    }

    public final void loadBackdrop(int index) {
        try {
            // Dropping the old picture before System.gc lets its memory be reclaimed before the
            // new load; on a failed load the field stays null.
            this.backgroundBottom = null;
            System.gc();
            this.backgroundBottom = Platform.instance.loadImage(new StringBuffer().append("/studio").append(index).append(".png").toString(), 1);
        } catch (Exception e) {
        }

    }

    /**
     * highlight is true on subStates 0, 1, 2, 4 and 6 and false on 3, 5 and 7. The backdrop fills
     * from y 0 and the top picture is drawn directly under it at the backdrop's height, so
     * backgroundBottom must be loaded.
     */
    private void paintBackground(Graphics g) {
        switch (subState) {
            case 0:
            case 1:
            case 2:
            case 4:
            case 6:
                this.highlight = true;
                break;
            default:
                this.highlight = false;
        }

        g.setColor(0);
        g.fillRect(0, 0, 176, 220);
        g.drawImage(this.backgroundBottom, 0, 0, 20);
        g.drawImage(this.backgroundTop, 0, this.backgroundBottom.getHeight(), 20);
    }

    // starts the player's match in this round, or simulates the others; returns the next phase
    private int selectMatches(int roundIndex, boolean startOwnMatch, boolean simulateOthers) {
        // Called from phase 3 with (true, false) to set up the player's match and from phase 6
        // with (false, true) to simulate the other two matches and record them through
        // recordResult.
        boolean ownMatchFound = false;

        int match;
        for (match = 0; match < pairings[roundIndex].length; ++match) {
            if (pairings[roundIndex][match][0] != selectedPair && pairings[roundIndex][match][1] != selectedPair) {
                if (simulateOthers) {
                    this.simulateScores(pairings[roundIndex][match][0], pairings[roundIndex][match][1]);
                    this.recordResult(roundIndex, match, this.scoreA, this.scoreB);
                }
            } else if (startOwnMatch) {
                ownMatchFound = true;
                // The slot is kept so onMatchResult can record the real score in the right cell.
                this.matchCell = match;
                this.setupMatch(true, pairings[roundIndex][match][0], pairings[roundIndex][match][1], MatchCanvas.randomInt(3), MatchCanvas.randomInt(5));
                // The side holding selectedPair gets setCpuControlled false and the opponent gets
                // true. No schedule pairs a team with itself, so exactly one side matches.
                if (pairings[roundIndex][match][0] == selectedPair) {
                    MatchCanvas.match.setCpuControlled(0, false);
                } else {
                    MatchCanvas.match.setCpuControlled(0, true);
                }

                if (pairings[roundIndex][match][1] == selectedPair) {
                    MatchCanvas.match.setCpuControlled(1, false);
                } else {
                    MatchCanvas.match.setCpuControlled(1, true);
                }

                // The match uses the left team's backdrop, restarts the talk at subState 0 and
                // queues the left team's choice label.
                this.loadBackdrop(pairings[roundIndex][match][0]);
                this.subState = 0;
                this.showTopPanel();
                ScreenUtil.queueText(this.choiceLabelIds[pairings[roundIndex][match][0]], 0);
            }
        }

        if (ownMatchFound) {
            // The loop counter is reused for the result: 4 opens the pre-match talk, 7 the round
            // results.
            match = 4;
        } else {
            match = 7;
        }

        return match;
    }

    public final void onMatchResult(int leftScore, int rightScore) {
        // For a season match this records the real score, queues commentary and picks the verdict
        // shown at subState 6; a non-season quick match goes to phase 9, and a scenario leaves
        // phase as it is.
        ++this.matchesPlayed;
        // This counts results lost by the computer side, the right side flagged rightCpu or the
        // left side flagged leftCpu. Draws are never counted.
        if (leftScore > rightScore && MatchCanvas.match.rightCpu || rightScore > leftScore && MatchCanvas.match.leftCpu) {
            ++this.matchesWon;
        }

        if (this.fromMenu) {
            this.recordResult(round, this.matchCell, leftScore, rightScore);
            this.showTopPanel();
            // Commentary: either side over 20 gives 91; otherwise a total over 15 gives 92 and 15
            // or less gives 93. Example: 13 to 7 totals 20, so 92.
            if (leftScore <= 20 && rightScore <= 20) {
                if (leftScore + rightScore > 15) {
                    ScreenUtil.queueText(92, 0);
                } else {
                    ScreenUtil.queueText(93, 0);
                }
            } else {
                ScreenUtil.queueText(91, 0);
            }

            // The verdict is 94 when the predicted outcome matches the real one (home win, away
            // win or draw) and 95 otherwise. Example: predicted 21 to 14 but played 10 to 17 gives
            // 95.
            if (this.scoreA <= this.scoreB || leftScore <= rightScore) {
                if (this.scoreA < this.scoreB && leftScore < rightScore || this.scoreA == this.scoreB && leftScore == rightScore) {
                    this.resultMessageId = 94;
                } else {
                    this.resultMessageId = 95;
                }
            } else {
                this.resultMessageId = 94;
            }

            subState = 6;
            phase = 6;
        } else if (demoMode) {
            phase = 9;
        }

    }

    public final void returnToMatch() {
        // Only a season match returns to the table; other matches keep their phase.
        if (this.fromMenu) {
            phase = 3;
        }

    }

    public final void drawNumber(Graphics g, int value, int digits, int x, int y) {
        // Draws value with the given count of digits from 1 to 3, each one digitSprite frame one
        // pixel apart, starting 2 pixels below y. Higher digits are dropped and missing ones shown
        // as 0: 123 with two digits shows 23, and 7 with three shows 007. Negative values, used
        // for unplayed results, draw nothing.
        int top = y + 2;
        if (value < 0) {
            return;
        }

        this.hundreds = value / 100;
        this.tens = value / 10 % 10;
        this.units = value % 10;

        // Any exception from the sprite ends the drawing silently, leaving digits already painted
        // in place.
        try {
            if (digits > 2) {
                digitSprite.setFrame(this.hundreds);
                digitSprite.setPosition(x, top);
                digitSprite.paint(g);
                x += digitSprite.getWidth() + 1;
            }

            if (digits > 1) {
                digitSprite.setFrame(this.tens);
                digitSprite.setPosition(x, top);
                digitSprite.paint(g);
                x += digitSprite.getWidth() + 1;
            }

            digitSprite.setFrame(this.units);
            digitSprite.setPosition(x, top);
            digitSprite.paint(g);
        } catch (Exception e) {
        }

    }

    private void showTopPanel() {
        // Places the text box for talk lines; both panels share x 4 and 168, this one at y 125 and
        // showBottomPanel's at y 80.
        ScreenUtil.setBox(4, 125, 168, 71);
    }

    private void showBottomPanel() {
        ScreenUtil.setBox(4, 80, 168, 110);
    }

    public final void resetTitle() {
        // Forces the next drawTitleBar call to refill the overlay.
        this.lastTitle = -1;
    }

    public final void drawTitleBar(Graphics g, int color, int top, int bottom) {
        // Refills the overlay only when the colour differs from the last one, then draws it and
        // black lines across the full width at top and bottom.
        if (this.lastTitle != color) {
            MatchCanvas.options.fillOverlay(0, color);
            this.lastTitle = color;
        }

        MatchCanvas.options.drawOverlay(g, 0, top, 176, bottom);
        g.setColor(0);
        g.drawLine(0, top, 176, top);
        g.drawLine(0, bottom, 176, bottom);
    }

    static {
        // Shapes results as 5 rounds by 3 matches by 2 sides like every pairings table; with phase
        // 0 the next updateState call resets the season, and resetMatch is what fills results with
        // -1.
        results = new int[5][3][2];
        round = 0;
        matchIndex = 0;
        selectedPair = -1;
        phase = 0;
        busy = false;
    }

    /**
     * The team half of setupMatch; the quick-match picker applies it again for the pair it ends
     * on.
     */
    public final void setTeams(int left, int right) {
        // Speeds are cellSizes plus 1, e.g. team 4 gives 8 and team 2 gives 10.
        MatchCanvas.animations.leftSpeed = this.cellSizes[left] + 1;
        MatchCanvas.animations.rightSpeed = this.cellSizes[right] + 1;
        homeTeam = left;
        awayTeam = right;
        MatchCanvas.stadium.setMarkerColor(0, this.teamColors[left]);
        MatchCanvas.stadium.setMarkerColor(1, this.teamColors[right]);
    }
}

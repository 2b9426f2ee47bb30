/*
 * Runs the game's menus, splash and in-match score strip. Each frame, update reads the key flags
 * and actions from MatchCanvas and acts on the current screen, and render draws that screen.
 * Screens are integer ids. Ids below 50 are row lists whose text ids come from menuItems and whose
 * headings come from titleIcons. Ids from 50 up each have their own case. navigateTo, switchScreen
 * and goBack only set nextScreen and start a fade; update swaps screen when the fade is fully
 * dark. A stack of screen and cursor pairs lets goBack restore an earlier screen. loadImages must
 * run before anything is drawn, and drawSplash calls it on its first call.
 */
package com.torvato.novusapp;

import com.spl.Platform;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

// Game menu screen management
// Handles the language selection, main menu, team selection, options,
// pause menu and various sub-screens, with screen transitions and the
// rendering of menu rows, icons, splash screen and match HUD.
public final class MenuScreen {
    /**
     * Becomes true once screen 58 has been confirmed (or skipped by enterMainMenu). After that,
     * confirming or backing out of screen 58 returns to the previous screen instead of moving on
     * to 59.
     */
    private boolean started = false;
    /**
     * Choice 0..4 on screen 58; keys 2 and 8 wrap it. It is passed to text.setLanguage and picks
     * the favourite team: 0 gives 0, 1 gives 5, 2 gives 4, and 3 or 4 give -1.
     */
    public static int menuIndex = 0;
    private int spacingX;
    private int spacingY;
    /**
     * glowLevel is the red channel and glowInverse the blue channel of the ring round the chosen
     * item on screen 58. They start at 0 and 255 and step by 8 in opposite directions, so their
     * sum stays 255.
     */
    private int glowLevel = 0;
    private int glowInverse = 255;
    private boolean glowRising;
    /**
     * Passed three times as the colour arguments of every effects.drawFigure call on the team
     * screens.
     */
    private int tint = 0x2cCD;
    public static boolean musicOn = false;
    public static boolean sfxOn = true;
    /**
     * Heading text id for each list screen, indexed by screen id 0..9; render passes it to
     * drawIcon.
     */
    private int titleIcons[] = {17, 20, 35, 27, 21, 19, 50, 32, 160, 20};
    /**
     * Row text ids of each list screen, indexed by screen id. update's selection switch keys on
     * the id of the highlighted row, not on its position, so a row's id decides what it does.
     * menuItems[5][0] is rewritten by refreshSwitchItem, and menuItems[3] is replaced once the key
     * sequence on screen 0 is finished.
     */
    private int menuItems[][] = {
    	{18, 19, 20, 21, 22, 23},
        {24, 26, 41, 34, 0},
        {35, 36},
        {28, 20, 29},
        {39, 40},
        {30, 32, 33},
        {52, 51, 53, 54},
        {134, 135, 136, 137, 138, 139},
        {161, 162, 163, 164, 165},
        {24, 26, 41, 0}
        };

    /**
     * Starts on screen 58, so the first screen shown is the five-item selector unless
     * enterMainMenu skips it.
     */
    public int screen = 58;
    public int cursor = 0;
    /**
     * Target screen and cursor of the fade in progress; update copies them into screen and cursor
     * when transitionAlpha reaches 255.
     */
    private int nextScreen = 0;
    private int nextCursor = 0;
    /**
     * Ten saved [screen, cursor] pairs. stackDepth is the number in use, and render shows the
     * right-hand back icon on list screens only when it is above zero.
     */
    private int screenStack[][] = new int[10][2];
    private int stackDepth = 0;
    /**
     * Heading text id shown on screen 56, set to 134 + cursor when a row of screen 7 is confirmed.
     */
    private int trophyIconId;
    /**
     * 0 = no fade, 1 = darkening towards the screen swap, 2 = lightening after it. update ignores
     * all menu input while it is not 0.
     */
    private int transitionState = 0;
    /**
     * Alpha of the black full-screen overlay, 0..255, stepped by 64 per update.
     */
    private int transitionAlpha;
    /**
     * True until the first call of enterMainMenu; later calls go straight to screen 0.
     */
    private boolean introPending = true;
    /**
     * Progress through the eight-key sequence read on screen 0. It stops at 8, so the sequence
     * takes effect once.
     */
    private int cheatStep = 0;
    /**
     * Frames left to show text 160 at the bottom of the screen; set to 100 when the key sequence
     * is completed.
     */
    private int flashTimer = 0;
    /**
     * Consecutive updates in which the music player's media time read 0.
     */
    private int mediaStallCount;
    /**
     * Frames of smallIconSprite for the bottom-left and bottom-right corners; -1 leaves that
     * corner empty.
     */
    private int leftIconFrame;
    private int rightIconFrame;
    /**
     * Frame counter that render uses on screen 53 to skip frames.
     */
    private int transitionTimer;
    /**
     * bobOffset swings between -32 and 32 in steps of 4. It is the sideways shift for row text too
     * wide even in the narrow font.
     */
    private boolean bobReversed;
    private int bobOffset;
    /**
     * Row layout of the list being drawn; render recomputes these each frame.
     */
    private int rowY;
    private int rowHeight;
    private int firstRow;
    private int endRow;
    private int highlightShift;
    private int listTop;
    private boolean initialized = false;
    private Sprite selectorSprite;
    private Image timerBackground;
    private Sprite cpuIconSprite;
    public static Image titleImage;
    private Image publisherSplash;
    private Image playerOneBanner;
    private Image barImage;
    private Image edgeImage;
    private Image edgeImageM;
    private Image barImageR;
    private Image edgeImageR;
    private Image edgeImageRM;
    public static Sprite discSprite;
    private Sprite toggleSprite;
    private Image vsImage;
    public static Sprite smallIconSprite;
    public static Sprite allDiscSprite;
    public static Image sixNationsTrophy;
    public static Image tripleCrownTrophy;
    public static Image calcuttaCupTrophy;
    public static Image padlockImage;
    public static Sprite flagsSprite;
    private Sprite timerDigitsSprite;
    private long startTimeMillis = 0;
    private int discFrame = 0;
    private int bandStart;
    private int bandEnd;
    /**
     * Text id of each team's name, indexed by team 0..5.
     */
    private int teamIcons[] = {5, 6, 8, 7, 10, 9};
    /**
     * True while keys 4 and 6 on screen 51 change the home team, false while they change the away
     * team.
     */
    private boolean leftPickerActive = true;
    /**
     * 16.16 fixed point: 786432 is 12 << 16 and 16384 is 0.25, so the picker arrows start 12
     * pixels from the team name.
     */
    private int spinPhase = 786432;
    private int spinStep = 16384;
    private int spinRadius;
    /**
     * slidePos is how far the team screen has slid, in pixels, and slideSpeed is added to it each
     * frame. slideX = -slidePos is used for the lower half, so the two halves move in opposite
     * directions.
     */
    private int slidePos;
    private int slideX;
    private int slideSpeed;
    /**
     * Alpha and step of drawSplash's white overlay sequence; fadeStartMillis marks the start of
     * the hold step.
     */
    private int fadeAlpha = 255;
    private int fadeStep = 0;
    long fadeStartMillis;
    /**
     * drawBackground sets progressVisible; render draws the bar only when it is true and
     * progressWidth is above 0.
     */
    private boolean progressVisible;
    private int progressWidth;
    private int stripeColor;
    /**
     * Pixel arrays read from the band and cap images in loadImages. drawBand draws rows from these
     * with drawRGB rather than drawing the images.
     */
    int[] bandPixels;
    int[] selectedBandPixels;
    int bandWidth;
    int bandHeight;
    int[] leftCapPixels;
    int[] rightCapPixels;
    int[] selectedLeftCapPixels;
    int[] selectedRightCapPixels;
    int capWidth;
    int capHeight;
    /**
     * 64x64 ARGB tile that drawOverlay repeats over an area. The fades fill it, and drawHud reuses
     * it for its score panels.
     */
    int[] overlayPixels;
    int overlayWidth;
    int overlayHeight;
    int overlayX;
    int overlayY;
    int overlayPixel;
    int overlayAlphaStep;
    private int clipHeight;
    private int timerX;
    private int timerY;

    /**
     * The screen being left is saved only for targets other than 53 and 54, so goBack never
     * returns to the screen shown before those two. Target 53 also resets transitionTimer, which
     * paces render on that screen.
     */
    public final void navigateTo(int target) {
        if (target == 53) {
            transitionTimer = 0;
        } else if (target != 54) {
            screenStack[stackDepth][0] = screen;
            screenStack[stackDepth][1] = cursor;
            stackDepth++;
        }
        switchScreen(target);
    }

    /**
     * Starts a fade to target with the cursor on row 0 and nothing pushed on the stack.
     */
    public final void switchScreen(int target) {
        nextScreen = target;
        nextCursor = 0;
        transitionState = 1;
        transitionAlpha = 0;
    }

    /**
     * Pops the last saved pair and fades to it, restoring its cursor. With an empty stack it does
     * nothing, so pressing back on the first screen has no effect.
     */
    public final void goBack() {
        if (stackDepth > 0) {
            stackDepth--;
            nextScreen = screenStack[stackDepth][0];
            nextCursor = screenStack[stackDepth][1];
            transitionState = 1;
            transitionAlpha = 0;
        }
    }

    /**
     * Saves a pair without changing screens.
     */
    public final void pushScreen(int screenId, int cursorPos) {
        screenStack[stackDepth][0] = screenId;
        screenStack[stackDepth][1] = cursorPos;
        stackDepth++;
    }

    /**
     * After this goBack does nothing and list screens hide the back icon.
     */
    public final void clearStack() {
        stackDepth = 0;
    }

    /**
     * Text id 30 or 31 for the first row of screen 5, depending on whether CareerData.selectedPair
     * is -1. update treats both ids alike.
     */
    public final void refreshSwitchItem() {
        if (CareerData.selectedPair == -1) {
            menuItems[5][0] = 30;
        } else {
            menuItems[5][0] = 31;
        }
    }

    /**
     * On the first call with a save loaded and started still false, screen is set to 59 at once
     * and the language and favourite team are set as on confirming screen 58, so the selector is
     * skipped. A first call without a save fades to 58, and every later call fades to 0.
     */
    public final void enterMainMenu() {
        if (introPending) {
            introPending = false;
            if (!started && MatchCanvas.saveLoaded) {
                started = true;
                nextScreen = 59;
                screen = 59;
                MatchCanvas.text.setLanguage(menuIndex);
                switch (menuIndex) {
                    case 0:
                        MatchCanvas.career.setFavouriteTeam(0);
                        break;
                    case 1:
                        MatchCanvas.career.setFavouriteTeam(5);
                        break;
                    case 2:
                        MatchCanvas.career.setFavouriteTeam(4);
                        break;
                    case 3:
                    case 4:
                        MatchCanvas.career.setFavouriteTeam(-1);
                        break;
                    default:
                        break;
                }
            } else {
                nextScreen = 58;
            }
        } else {
            nextScreen = 0;
        }
        nextCursor = 0;
        transitionState = 1;
        transitionAlpha = 0;
    }

    /**
     * Jumps to screen 3 without a fade and without saving the current screen.
     */
    public final void showSetupScreen() {
        screen = 3;
        cursor = 0;
    }

    /**
     * Order matters: pause, the music check, the fade and the special screens each return early,
     * so list navigation and selection run only when none of them has handled the frame.
     */
    public final void update(int gameState) {
        // While paused, only a left action, which resumes the music, is read.
        if (MatchCanvas.paused) {
            if (MatchCanvas.consumeLeftAction()) {
                MatchCanvas.startMusic();
                MatchCanvas.paused = false;
            }
            return;
        }

        // Restarts the music once its media time has stayed at 0 for more than 30 updates in a
        // row. The counter is not reset when it fires, so startMusic runs on every further update
        // until time moves. Screen 3 is not checked.
        if (screen != 3 && MatchCanvas.musicPlayer != null) {
            if (MatchCanvas.musicPlayer.getMediaTime() == 0L) {
                if (++mediaStallCount > 30) {
                    MatchCanvas.startMusic();
                }
            } else {
                mediaStallCount = 0;
            }
        }

        // Four updates darken (0, 64, 128, 192, then 256 clamped to 255). The swap happens on the
        // fourth and returns, then four updates lighten (191, 127, 63, -1 clamped to 0).
        if (transitionState != 0) {
            switch (transitionState) {
                case 1:
                    transitionAlpha += 64;
                    if (transitionAlpha >= 255) {
                        transitionAlpha = 255;
                        transitionState = 2;
                        screen = nextScreen;
                        cursor = nextCursor;
                        return;
                    }
                    break;
                case 2:
                    transitionAlpha -= 64;
                    if (transitionAlpha <= 0) {
                        transitionAlpha = 0;
                        transitionState = 0;
                    }
                    break;
                default:
                    break;
            }
            return;
        }

        // Screen 54 is reached only from the loading screen. The overlay tile is refilled with a
        // translucent colour here because drawHud draws its score panels from that tile, and the
        // fades leave it black.
        if (screen == 54) {
            MatchCanvas.startMatch(0, 0, 80);
            fillOverlay(0, 0x66000055);
            clearStack();
            MatchCanvas.stopMusic();
            return;
        }

        // career.stepLoading is called every update until it reports done.
        if (screen == 53) {
            // busy stops the match from being started again while this screen is still
            // current during the fade.
            if (MatchCanvas.career.stepLoading() && !CareerData.busy) {
                navigateTo(54);
                CareerData.busy = true;
            }
            return;
        }

        // Key 5 or a left action confirms. The first confirm sets the favourite team and moves on
        // to 59; later confirms go back. Either way the language is applied and the save is
        // written, so the choice persists.
        if (screen == 58) {
            if (MatchCanvas.key5Held || MatchCanvas.consumeLeftAction()) {
                MatchCanvas.key5Held = false;
                if (started) {
                    goBack();
                } else {
                    started = true;
                    navigateTo(59);
                    switch (menuIndex) {
                        case 0:
                            MatchCanvas.career.setFavouriteTeam(0);
                            break;
                        case 1:
                            MatchCanvas.career.setFavouriteTeam(5);
                            break;
                        case 2:
                            MatchCanvas.career.setFavouriteTeam(4);
                            break;
                        case 3:
                        case 4:
                            MatchCanvas.career.setFavouriteTeam(-1);
                            break;
                        default:
                            break;
                    }
                }
                MatchCanvas.text.setLanguage(menuIndex);
                MatchCanvas.serializeGame();
                MatchCanvas.persistSave();
            } else if (MatchCanvas.consumeRightAction()) {
                if (started) {
                    goBack();
                } 
            } else if (MatchCanvas.key2Held) {
                MatchCanvas.key2Held = false;
                if (--menuIndex < 0) {
                    menuIndex = 4;
                }
            } else if (MatchCanvas.key8Held) {
                MatchCanvas.key8Held = false;
                if (++menuIndex > 4) {
                    menuIndex = 0;
                }
            }
            return;
        }

        if (screen == 59) { // Music on/off prompt
            // navigateTo pushes 59 and clearStack then empties the stack. Clearing must follow
            // navigateTo, or back on screen 0 would return here.
            if (MatchCanvas.key5Held || MatchCanvas.consumeLeftAction()) {
                MatchCanvas.key5Held = false;
                musicOn = true;
                navigateTo(0);
                clearStack();
                MatchCanvas.startMusic();
            } else if (MatchCanvas.consumeRightAction()) {
                musicOn = false;
                navigateTo(0);
                clearStack();
            }
            return;
        }

        // The career screen handles all of its own input.
        if (screen == 52) {
            MatchCanvas.career.updateState();
            return;
        }

        // No return here, so the back check further down still applies on screen 57.
        if (screen == 57 && (MatchCanvas.key5Held || MatchCanvas.consumeLeftAction())) {
            MatchCanvas.key5Held = false;
            MatchCanvas.career.nextStage();
        }

        // Menu navigation
        if (screen < 50) {
            // Keys 2 and 8 move the cursor and wrap at both ends of the current screen's row list;
            // e.g. 2 on row 0 of a six-row list lands on row 5.
            if (MatchCanvas.key2Held) {
                MatchCanvas.key2Held = false;
                if (--cursor < 0) {
                    cursor = menuItems[screen].length - 1;
                }
            } else if (MatchCanvas.key8Held) {
                MatchCanvas.key8Held = false;
                if (++cursor > menuItems[screen].length - 1) {
                    cursor = 0;
                }
            }
        }

        // Cheat code sequence on main menu
        if (screen == 0) {
            // The expected keys are #, *, 1, 3, 7, 9, * and #, in that order. Each step consumes
            // only its own key's flag, so other keys neither advance nor reset the sequence. The
            // last step adds row 160 to screen 3, which leads to screen 8, and shows text 160 for
            // 100 frames.
            switch (cheatStep) {
                case 0:
                    if (MatchCanvas.hashHeld) {
                        MatchCanvas.hashHeld = false;
                        cheatStep = 1;
                    }
                    break;
                case 1:
                    if (MatchCanvas.starHeld) {
                        MatchCanvas.starHeld = false;
                        cheatStep = 2;
                    }
                    break;
                case 2:
                    if (MatchCanvas.key1Held) {
                        MatchCanvas.key1Held = false;
                        cheatStep = 3;
                    }
                    break;
                case 3:
                    if (MatchCanvas.key3Held) {
                        MatchCanvas.key3Held = false;
                        cheatStep = 4;
                    }
                    break;
                case 4:
                    if (MatchCanvas.key7Held) {
                        MatchCanvas.key7Held = false;
                        cheatStep = 5;
                    }
                    break;
                case 5:
                    if (MatchCanvas.key9Held) {
                        MatchCanvas.key9Held = false;
                        cheatStep = 6;
                    }
                    break;
                case 6:
                    if (MatchCanvas.starHeld) {
                        MatchCanvas.starHeld = false;
                        cheatStep = 7;
                    }
                    break;
                case 7:
                    if (MatchCanvas.hashHeld) {
                        MatchCanvas.hashHeld = false;
                        cheatStep = 8;
                        menuItems[3] = new int[]{28, 20, 29, 160};
                        flashTimer = 100;
                    }
                    break;
                default:
                    break;
            }
        }
        // When key5Held is set the left action is not consumed, because of short-circuit
        // evaluation. Without a confirm, a right action goes back and nothing is selected.
        if (!MatchCanvas.key5Held && !MatchCanvas.consumeLeftAction()) {
            if (MatchCanvas.consumeRightAction()) {
                goBack();
            }
            return;
        }

        MatchCanvas.key5Held = false;

        switch (screen) {
            case 0:
                // The row's text id, not the cursor, chooses the action.
                switch (menuItems[screen][cursor]) {
                    // Side 0 is player-controlled and side 1 CPU-controlled. Two different random
                    // teams are drawn, with away re-rolled until it differs, plus random values
                    // from randomInt(3) and randomInt(5) for setupMatch.
                    case 18: {
                        MatchCanvas.match.setCpuControlled(0, false);
                        MatchCanvas.match.setCpuControlled(1, true);
                        int home = MatchCanvas.randomInt(6);
                        int away = MatchCanvas.randomInt(6);
                        while (home == away) {
                            away = MatchCanvas.randomInt(6);
                        }
                        MatchCanvas.career.setupMatch(false, home, away,
                            MatchCanvas.randomInt(3),
                            MatchCanvas.randomInt(5));
                        navigateTo(51);
                        break;
                    }
                    case 19:
                        // The label is refreshed before screen 5 opens so its first row shows the
                        // current pairing state.
                        refreshSwitchItem();
                        navigateTo(5);
                        break;
                    case 20:
                        navigateTo(1);
                        break;
                    case 21:
                        navigateTo(4);
                        break;
                    case 22:
                        // The text box area and the queued text are set before the fade starts, so
                        // the text screen has them ready when it appears.
                        applyViewport();
                        ScreenUtil.queueText(47, 0);
                        navigateTo(64);
                        break;
                    case 23:
                        applyViewport();
                        ScreenUtil.queueText(42, 0);
                        navigateTo(61);
                        break;
                    default:
                        break;
                }
                break;

            // Screens 1 and 9 share one handler. On screen 9, reached from screen 3, the music
            // setting is only toggled and the player is not started or stopped.
            case 1:
            case 9:
                switch (menuItems[screen][cursor]) {
                    case 0:
                        navigateTo(58);
                        break;
                    case 26:
                        sfxOn = !sfxOn;
                        // A 250 ms vibration confirms that sound effects were switched on.
                        if (sfxOn) {
                            MatchCanvas.vibrate(250);
                        }
                        break;
                    case 41:
                        applyViewport();
                        ScreenUtil.queueText(194, 0);
                        navigateTo(63);
                        break;
                    case 24:
                        musicOn = !musicOn;
                        if (screen != 9) {
                            if (musicOn) {
                                MatchCanvas.startMusic();
                            } else {
                                MatchCanvas.stopMusic();
                            }
                        }
                        break;
                    case 34:
                        applyViewport();
                        ScreenUtil.queueText(43, 0);
                        navigateTo(60);
                        break;
                    default:
                        break;
                }
                break;

            case 2:
                // The row only sets which sides the CPU controls; the shared code below picks two
                // different random teams, as in row 18 of screen 0.
                switch (menuItems[screen][cursor]) {
                    case 35:
                        MatchCanvas.match.setCpuControlled(0, false);
                        MatchCanvas.match.setCpuControlled(1, true);
                        break;
                    case 36:
                        MatchCanvas.match.setCpuControlled(0, true);
                        MatchCanvas.match.setCpuControlled(1, true);
                        break;
                    default:
                        break;
                }
                int t1 = MatchCanvas.randomInt(6);
                int t2 = MatchCanvas.randomInt(6);
                while (t1 == t2) {
                    t2 = MatchCanvas.randomInt(6);
                }
                MatchCanvas.career.setupMatch(false, t1, t2,
                    MatchCanvas.randomInt(3),
                    MatchCanvas.randomInt(5));
                navigateTo(51);
                break;

            case 3:
                switch (menuItems[screen][cursor]) {
                    // Setting MatchCanvas.state to 2 hands control out of the menu, with the music
                    // stopped first.
                    case 28:
                        MatchCanvas.stopMusic();
                        MatchCanvas.state = 2;
                        break;
                    case 29:
                        applyViewport();
                        ScreenUtil.queueText(194, 0);
                        navigateTo(62);
                        break;
                    case 20:
                        navigateTo(9);
                        break;
                    // Row 160 exists only after the key sequence on screen 0 has replaced this
                    // list.
                    case 160:
                        navigateTo(8);
                        break;
                    default:
                        break;
                }
                break;

            case 4:
                switch (menuItems[screen][cursor]) {
                    case 39:
                        applyViewport();
                        ScreenUtil.queueText(44, 0);
                        navigateTo(55);
                        break;
                    case 40:
                        applyViewport();
                        ScreenUtil.queueText(45, 0);
                        navigateTo(55);
                        break;
                    default:
                        break;
                }
                break;

            case 5:
                switch (menuItems[screen][cursor]) {
                    case 50:
                        navigateTo(6);
                        break;
                    case 30:
                    case 31:
                        MatchCanvas.career.selectPairings();
                        navigateTo(52);
                        break;
                    case 32:
                        navigateTo(7);
                        break;
                    case 33:
                        navigateTo(57);
                        break;
                    default:
                        break;
                }
                break;

            case 6:
                // selectRound runs before the row is checked, whichever row is confirmed. Rows
                // 51..54 map to drill modes 0..3, and each then goes to the loading screen.
                MatchCanvas.career.selectRound();
                switch (menuItems[screen][cursor]) {
                    case 51:
                        MatchCanvas.drills.setMode(0);
                        navigateTo(53);
                        break;
                    case 52:
                        MatchCanvas.drills.setMode(1);
                        navigateTo(53);
                        break;
                    case 53:
                        MatchCanvas.drills.setMode(2);
                        navigateTo(53);
                        break;
                    case 54:
                        MatchCanvas.drills.setMode(3);
                        navigateTo(53);
                        break;
                    default:
                        break;
                }
                break;

            case 7:
                // Rows not yet mastered ignore confirm. Since menuItems[7] holds 134..139, the
                // heading 134 + cursor is the row's own text. For example, cursor 2 gives heading
                // 136 and queued text 142.
                if (MatchCanvas.career.mastered[cursor]) {
                    MatchCanvas.career.selectLevel(cursor);
                    applyViewport();
                    ScreenUtil.queueText(140 + cursor, 0);
                    trophyIconId = 134 + cursor;
                    navigateTo(56);
                }
                break;

            case 8:
                switch (menuItems[screen][cursor]) {
                    case 161:
                        // These items overwrite or add to the scores; only the first three call
                        // endMatch.
                        MatchCanvas.match.scores[0] = 14;
                        MatchCanvas.match.scores[1] = 7;
                        MatchCanvas.match.endMatch();
                        // goBack returns to the screen saved when this list was opened.
                        goBack();
                        break;
                    case 162:
                        MatchCanvas.match.scores[0] = 7;
                        MatchCanvas.match.scores[1] = 14;
                        MatchCanvas.match.endMatch();
                        goBack();
                        break;
                    case 163:
                        MatchCanvas.match.scores[0] = 14;
                        MatchCanvas.match.scores[1] = 14;
                        MatchCanvas.match.endMatch();
                        goBack();
                        break;
                    case 164:
                        MatchCanvas.match.scores[0] += 7;
                        goBack();
                        break;
                    case 165:
                        MatchCanvas.match.scores[1] += 7;
                        goBack();
                        break;
                    default:
                        break;
                }
                break;

            case 51:
                // Commits the teams chosen on the picker, which edits CareerData.homeTeam and
                // awayTeam directly.
                MatchCanvas.career.setTeams(CareerData.homeTeam, CareerData.awayTeam);
                navigateTo(53);
                break;

            case 56:
                navigateTo(53);
                break;

            case 60:
                MatchCanvas.match.setBannersShown(false);
                MatchCanvas.career.resetMatch();
                // The store is written at once, so the deleted career does not come back at the
                // next start.
                MatchCanvas.serializeGame();
                MatchCanvas.persistSave();
                // The label of screen 5's first row is refreshed after the reset.
                refreshSwitchItem();
                goBack();
                break;

            case 61:
                // Clearing MatchCanvas.running and stopping the music.
                MatchCanvas.running = false;
                MatchCanvas.stopMusic();
                break;

            case 62:
                // Back on screen 0 with an empty stack and the music restarted.
                MatchCanvas.career.returnToMatch();
                navigateTo(0);
                clearStack();
                MatchCanvas.startMusic();
                break;

            case 63:
                MatchCanvas.match.setBannersShown(false);
                goBack();
                break;

            default:
                break;
        }
    }

    /**
     * Every screen draws the striped background first. Several special screens return before the
     * fade overlay and the progress bar, so fades are drawn only for the rest.
     */
    public final void render(Graphics graphics, int gameState) {
        if (screen == 54) {
            return;
        }

        // navigateTo(53) sets the counter to 0, so the first two calls draw nothing and the third
        // draws and sets it to 4. After that, six frames are skipped for each one drawn (3, 2, 1,
        // 0, -1, -2 skip; -3 draws).
        if (screen == 53) {
            if (--transitionTimer >= -2) {
                return;
            }
            transitionTimer = 4;
        }
        
        // -1 is outside 0..100, so no title image is drawn and the progress bar is hidden.
        drawBackground(graphics, -1);

        if (MatchCanvas.paused) {
            MatchCanvas.text.drawText(graphics, 28, 88, 110, 17, 0);
            drawIconsWithFrames(graphics, 0, -1);
            return;
        }

        // Both corners are cleared, and each screen below sets the frames it needs.
        rightIconFrame = -1;
        leftIconFrame = -1;
        if (screen < 50) {
            drawIcon(graphics, titleIcons[screen]);
        }

        if (screen >= 50) {
            switch (screen) {
                case 50:
                    drawBackground(graphics, 100);
                    break;
                case 51:
                    // The picker is updated inside render, so keys 2, 4, 6 and 8 on screen 51 are
                    // read here, not in update.
                    drawIcon(graphics, 18);
                    updateTeamPicker();
                    drawTeamSelect(graphics, true, false);
                    leftIconFrame = 0;
                    rightIconFrame = 2;
                    break;
                case 52:
                    MatchCanvas.career.paintState(graphics);
                    return;
                case 55:
                    MatchCanvas.text.prepareText();
                    MatchCanvas.text.drawTextBox(graphics);
                    rightIconFrame = 2;
                    break;
                case 56:
                    drawIcon(graphics, trophyIconId);
                    MatchCanvas.text.prepareText();
                    MatchCanvas.text.drawTextBox(graphics);
                    leftIconFrame = 0;
                    rightIconFrame = 2;
                    break;
                case 57:
                    // Confirm is also read here while drawing screen 57, besides the check in
                    // update.
                    if (MatchCanvas.key5Held || MatchCanvas.consumeLeftAction()) {
                        MatchCanvas.key5Held = false;
                        MatchCanvas.career.nextStage();
                    }
                    MatchCanvas.career.paintStageTitle(graphics);
                    MatchCanvas.career.paintStageDiscs(graphics);
                    MatchCanvas.career.paintHitCounts(graphics);
                    leftIconFrame = 3;
                    rightIconFrame = 2;
                    drawIcons(graphics);
                    return;
                case 58:
                    spacingX = 29;
                    spacingY = 36;
                    // Update glow pulse
                    if (glowRising) {
                        glowLevel += 8;
                        glowInverse -= 8;
                        if (glowLevel > 255) {
                            glowLevel = 255;
                            glowInverse = 0;
                            glowRising = false;
                        }
                    } else {
                        glowLevel -= 8;
                        glowInverse += 8;
                        if (glowLevel < 0) {
                            glowLevel = 0;
                            glowInverse = 255;
                            glowRising = true;
                        }
                    }
                    // Each of the five frames is centred on (29 + 29i, 36 + 36i), a diagonal from
                    // (29, 36) to (145, 180). The chosen one is drawn over a black disc 9 pixels
                    // larger and a glow disc 7 pixels larger than the frame.
                    for (int iconIndex = 0; iconIndex < 5; iconIndex++) {
                        if (iconIndex == menuIndex) {
                            graphics.setColor(0);
                            graphics.fillArc(spacingX + iconIndex * spacingX - (selectorSprite.getWidth() >> 1) - 5,
                                spacingY + iconIndex * spacingY - (selectorSprite.getHeight() >> 1) - 5,
                                selectorSprite.getWidth() + 9, selectorSprite.getHeight() + 9, 0, 360);
                            graphics.setColor(glowLevel << 16 | glowInverse << 0);
                            graphics.fillArc(spacingX + iconIndex * spacingX - (selectorSprite.getWidth() >> 1) - 4,
                                spacingY + iconIndex * spacingY - (selectorSprite.getHeight() >> 1) - 4,
                                selectorSprite.getWidth() + 7, selectorSprite.getHeight() + 7, 0, 360);
                        }
                        selectorSprite.setPosition(spacingX + iconIndex * spacingX - (selectorSprite.getWidth() >> 1),
                        		spacingY + iconIndex * spacingY - (selectorSprite.getHeight() >> 1));
                        selectorSprite.setFrame(iconIndex);
                        selectorSprite.paint(graphics);
                    }
                    leftIconFrame = 0;
                    // Without a finished first choice there is nowhere to go back to, so the back
                    // icon is hidden.
                    if (started) {
                        rightIconFrame = 2;
                    } else {
                        rightIconFrame = -1;
                    }
                    drawIcons(graphics);
                    return;
                case 59:
                    MatchCanvas.text.drawText(graphics, 25, 88, 110, 17, 1);
                    leftIconFrame = 0;
                    rightIconFrame = 1;
                    drawIcons(graphics);
                    break;
                case 60:
                case 61:
                case 62:
                case 63:
                    MatchCanvas.text.prepareText();
                    MatchCanvas.text.drawTextBox(graphics);
                    leftIconFrame = 0;
                    rightIconFrame = 1;
                    break;
                case 64:
                    MatchCanvas.text.prepareText();
                    MatchCanvas.text.drawTextBox(graphics);
                    rightIconFrame = 2;
                    graphics.setColor(0xffff00);
                    // Anchor 36 is BOTTOM | LEFT, so the version text sits in the bottom-left
                    // corner above y 218.
                    graphics.drawString(NovusMidlet1.versionText, 2, 218, 36);
                    break;
                default:
                    break;
            }
        } else {

            // Advances the sway used for over-wide row text by 4 each frame, turning at -32 and
            // 32.
            if (bobReversed) {
                bobOffset += 4;
                if (bobOffset > 32) {
                    bobReversed = false;
                    bobOffset = 32;
                }
            } else {
                bobOffset -= 4;
                if (bobOffset < -32) {
                    bobReversed = true;
                    bobOffset = -32;
                }
            }

            rowY = 0;
            rowHeight = 0;
            highlightShift = 0;
            firstRow = 0;
            endRow = 0;

            // More than six rows use 27-pixel rows in a window of six, from cursor - 3. Otherwise
            // every row is shown at 220 / (rows + 2): six rows give 27 and two rows give 55. The
            // list starts one row height plus 14 down, e.g. 41 for six rows.
            if (6 < menuItems[screen].length) {
                rowHeight = 27;
                firstRow = cursor - 3;
                endRow = firstRow + 6;
            } else {
                rowHeight = 220 / (menuItems[screen].length + 2);
                firstRow = 0;
                endRow = menuItems[screen].length;
            }

            listTop = rowHeight + 14;
            rowY = listTop;

            for (int rowIndex = firstRow; rowIndex < endRow; rowIndex++) {
                // Window rows outside the list, possible near either end, are skipped.
                if (rowIndex > -1 && rowIndex < menuItems[screen].length) {
                    drawRowAt(graphics, rowY, rowIndex);
                    // Text over 164 wide in font 0 is drawn in font 1. If it is still over 176
                    // wide there, it sways by bobOffset so both ends come into view.
                    if (MatchCanvas.text.textWidth(menuItems[screen][rowIndex], 0) > 164) {
                        if (MatchCanvas.text.textWidth(menuItems[screen][rowIndex], 1) > 176) {
                            highlightShift = bobOffset;
                        } else {
                            highlightShift = 0;
                        }
                        MatchCanvas.text.drawText(graphics, menuItems[screen][rowIndex], 88 + highlightShift, rowY + 13, 17, 1);
                    } else {
                        MatchCanvas.text.drawText(graphics, menuItems[screen][rowIndex], 88, rowY + 13, 17, 0);
                    }
                }

                // Locked rows of screen 7 get a padlock over their band.
                if (screen == 7 && !MatchCanvas.career.mastered[rowIndex]) {
                    graphics.drawImage(padlockImage, 88, rowY, 17);
                }
                rowY += rowHeight;
            }

            if (screen == 7) {
                if (MatchCanvas.career.mastered[cursor]) {
                    leftIconFrame = 0;
                } else {
                    leftIconFrame = -1;
                }
            } else {
                if (screen == 1) {
                    leftIconFrame = 3;
                } else {
                    leftIconFrame = 0;
                }
            }
            // A back icon appears only when goBack has a screen to return to.
            if (stackDepth > 0) {
                rightIconFrame = 2;
            }
        }

        // Both phases draw black at the current transitionAlpha, from 0 to 255 and back again.
        switch (transitionState) {
            case 1:
                fillOverlay(0, 0 | transitionAlpha << 24);
                drawFullOverlay(graphics);
                break;
            case 2:
                fillOverlay(0, 0 | transitionAlpha << 24);
                drawFullOverlay(graphics);
                break;
            default:
                break;
        }

        // The loading screen shows the teams at rest and cycles the disc sprite one frame per
        // drawn frame, centred at (88, 200).
        if (screen == 53) {
            // Loading screen: team line-up and spinning disc
            slideIn(graphics);
            discSprite.setFrame(discFrame);
            discSprite.setRefPixelPosition(88, 200);
            discSprite.paint(graphics);
            if (++discFrame >= discSprite.getRawFrameCount()) {
                discFrame = 0;
            }
        } else if (progressVisible && progressWidth > 0) {
            graphics.setColor(0);
            graphics.fillRect(37, 196, 102, 16);
            graphics.setColor(0xffff00);
            graphics.fillRect(38, 197, progressWidth, 7);
            graphics.setColor(0xaaaa00);
            graphics.fillRect(38, 204, progressWidth, 7);
        }

        // The icons go on last so the fade overlay never covers them.
        drawIcons(graphics);

        if (flashTimer > 0) {
            flashTimer--;
            MatchCanvas.text.drawText(graphics, 160, 88, 204, 17, 0);
        }
    }

    public final void drawIconsWithFrames(Graphics graphics, int leftFrame, int rightFrame) {
        leftIconFrame = leftFrame;
        rightIconFrame = rightFrame;
        drawIcons(graphics);
    }

    /**
     * Icons sit 2 pixels from the bottom corners of the 176x220 screen. The right one ends at x
     * 174, whatever the sprite's size.
     */
    public final void drawIcons(Graphics graphics) {
        if (leftIconFrame > -1) {
            smallIconSprite.setPosition(2, 218 - smallIconSprite.getHeight());
            smallIconSprite.setFrame(leftIconFrame);
            smallIconSprite.paint(graphics);
        }
        if (rightIconFrame > -1) {
            smallIconSprite.setPosition(174 - smallIconSprite.getWidth(), 218 - smallIconSprite.getHeight());
            smallIconSprite.setFrame(rightIconFrame);
            smallIconSprite.paint(graphics);
        }
    }

    /**
     * Box at (4, 40), 168 by 156, for text queued with ScreenUtil.queueText.
     */
    private void applyViewport() {
        ScreenUtil.setBox(4, 40, 168, 156);
    }

    /**
     * enterMainMenu runs first, so the screen flow is chosen even if an image fails. The splash,
     * banner and title images are each optional: a failure leaves them null, and the drawing code
     * checks for that. Any other failure skips the remaining loads, but initialized is still set,
     * so loading is not retried.
     */
    public final void loadImages() {
        try {
            enterMainMenu();
            MatchCanvas.effects.initTileColors();
            smallIconSprite = new Sprite(Platform.instance.loadImage("/sk.png", 1), 16, 16);
            flagsSprite = new Sprite(Platform.instance.loadImage("/hud_flags.png", 1), 17, 15);
            timerDigitsSprite = new Sprite(Platform.instance.loadImage("/hud_timer.png", 1), 8, 14);

            try {
                publisherSplash = Platform.instance.loadImage("/publisher_splash.png", 1);
            } catch (Exception p) {}

            try {
                playerOneBanner = Platform.instance.loadImage("/RBS_playeroneURL.png", 1);
            } catch (Exception p) {}

            try {
                titleImage = Platform.instance.loadImage("/title.png", 1);
            } catch (Exception e) {}

            barImage = Platform.instance.loadImage("/bar24.png", 1);
            // Each loader overwrites the shared width and height fields of its kind, so all band
            // images are taken to share one size, and so are all cap images.
            loadBandPixels(barImage);
            edgeImage = Platform.instance.loadImage("/edge24.png", 1);
            loadLeftCapPixels(edgeImage);
            edgeImageM = Platform.instance.loadImage("/edge24M.png", 1);
            loadRightCapPixels(edgeImageM);
            barImageR = Platform.instance.loadImage("/bar24R.png", 1);
            loadSelectedBandPixels(barImageR);
            edgeImageR = Platform.instance.loadImage("/edge24R.png", 1);
            loadSelectedLeftCapPixels(edgeImageR);
            edgeImageRM = Platform.instance.loadImage("/edge24RM.png", 1);
            loadSelectedRightCapPixels(edgeImageRM);
            padlockImage = Platform.instance.loadImage("/padlock.png", 1);
            timerBackground = Platform.instance.loadImage("/RBS6_gametimer_bg.png", 1);

            cpuIconSprite = new Sprite(Platform.instance.loadImage("/playercpuicons.png", 1), 21, 34);
            toggleSprite = new Sprite(Platform.instance.loadImage("/onoff.png", 1), 16, 15);
            vsImage = Platform.instance.loadImage("/vs.png", 1);
            selectorSprite = new Sprite(Platform.instance.loadImage("/langballs_X64Y36.png", 1), 64, 36);
            sixNationsTrophy = Platform.instance.loadImage("/RBS6_trophyroom_sixnations.png", 1);
            tripleCrownTrophy = Platform.instance.loadImage("/RBS6_trophyroom_triplecrown.png", 1);
            calcuttaCupTrophy = Platform.instance.loadImage("/RBS6_trophyroom_calcuttacup.png", 1);
            discSprite = new Sprite(Platform.instance.loadImage("/disc_rbs.png", 1), 32, 32);
            // Reference pixel at the centre of the 32x32 frame, so setRefPixelPosition centres the
            // disc.
            discSprite.defineReferencePixel(16, 16);
            allDiscSprite = new Sprite(Platform.instance.loadImage("/disc_all.png", 1), 32, 32);
            allDiscSprite.defineReferencePixel(16, 16);
        } catch (Exception e) {
        }
        initialized = true;
    }

    private void drawRowAt(Graphics graphics, int y, int index) {
        drawBand(graphics, 0, y, index);
    }

    /**
     * Tiles one row band across x 0..176. The tile at x 0 is a left cap moved 4 pixels left, and a
     * right cap replaces only the tile starting exactly at 176 - bandWidth, which needs 176 to be
     * a multiple of bandWidth. Index -1 draws a plain band with no highlight or toggle, as the
     * team screens use.
     */
    private void drawBand(Graphics graphics, int offsetX, int y, int index) {
        bandStart = 0;
        bandEnd = 176;
        for (int x = bandStart; x < bandEnd; x += bandWidth) {
            if (index > -1 && index == cursor) {
                if (x == bandStart) {
                    drawRGB(graphics, selectedLeftCapPixels, 0, capWidth, x + offsetX - 4, y, capWidth, capHeight, true);
                } else if (x == bandEnd - bandWidth) {
                    drawRGB(graphics, selectedRightCapPixels, 0, capWidth, x + offsetX, y, capWidth, capHeight, true);
                } else {
                    drawRGB(graphics, selectedBandPixels, 0, bandWidth, x + offsetX, y, bandWidth, bandHeight, true);
                }
            } else if (x == bandStart) {
                drawRGB(graphics, leftCapPixels, 0, capWidth, x + offsetX - 4, y, capWidth, capHeight, true);
            } else if (x == bandEnd - bandWidth) {
                drawRGB(graphics, rightCapPixels, 0, capWidth, x + offsetX, y, capWidth, capHeight, true);
            } else {
                drawRGB(graphics, bandPixels, 0, bandWidth, x + offsetX, y, bandWidth, bandHeight, true);
            }
        }

        // The music and sound rows get an on/off toggle at x 148; frame 0 is on and frame 1 is
        // off.
        if (index > -1) {
            switch (menuItems[screen][index]) {
                case 24:
                    toggleSprite.setPosition(148 + offsetX, y + 5);
                    if (musicOn) {
                        toggleSprite.setFrame(0);
                    } else {
                        toggleSprite.setFrame(1);
                    }
                    toggleSprite.paint(graphics);
                    break;
                case 26:
                    toggleSprite.setPosition(148 + offsetX, y + 5);
                    if (sfxOn) {
                        toggleSprite.setFrame(0);
                    } else {
                        toggleSprite.setFrame(1);
                    }
                    toggleSprite.paint(graphics);
                    break;
                default:
                    break;
            }
            // discFrame is shared with the loading screen's disc and here advances once per frame
            // while a row is highlighted.
            if (index == cursor && ++discFrame >= discSprite.getRawFrameCount()) {
                discFrame = 0;
            }
        }
    }

    /**
     * Called from render on screen 51. spinStep grows by 0.125 pixel each frame, so the arrows
     * speed up: 12.25, 12.625, 13.125 and so on. Once the radius passes 18 it snaps back to 12.
     */
    private void updateTeamPicker() {
        spinPhase += spinStep;
        spinStep += 8192;
        if (spinPhase >> 16 > 18) {
            spinPhase = 786432;
            spinStep = 16384;
        }
        spinRadius = spinPhase >> 16;

        if (leftPickerActive) {
            if (MatchCanvas.key8Held) {
                MatchCanvas.key8Held = false;
                leftPickerActive = false;
            }
            // Keys 4 and 6 move the home team through 0..5 with wrap. If it lands on the away
            // team, the away team is re-rolled at random until they differ.
            if (MatchCanvas.key4Held) {
                MatchCanvas.key4Held = false;
                if (--CareerData.homeTeam < 0) {
                    CareerData.homeTeam = 5;
                }
                if (CareerData.homeTeam == CareerData.awayTeam) {
                    while (CareerData.homeTeam == CareerData.awayTeam) {
                        CareerData.awayTeam = MatchCanvas.randomInt(6);
                    }
                }
            }
            if (MatchCanvas.key6Held) {
                MatchCanvas.key6Held = false;
                if (++CareerData.homeTeam > 5) {
                    CareerData.homeTeam = 0;
                }
                if (CareerData.homeTeam == CareerData.awayTeam) {
                    while (CareerData.homeTeam == CareerData.awayTeam) {
                        CareerData.awayTeam = MatchCanvas.randomInt(6);
                    }
                }
            }
        } else {
            if (MatchCanvas.key2Held) {
                MatchCanvas.key2Held = false;
                leftPickerActive = true;
            }
            // On the away side, landing on the home team takes one more step in the same
            // direction, so the two teams always differ. For example, with home at 2 and away at
            // 3, key 4 gives 2 and then 1.
            if (MatchCanvas.key4Held) {
                MatchCanvas.key4Held = false;
                if (--CareerData.awayTeam < 0) {
                    CareerData.awayTeam = 5;
                }
                if (CareerData.homeTeam == CareerData.awayTeam) {
                    if (--CareerData.awayTeam < 0) {
                        CareerData.awayTeam = 5;
                    }
                }
            }
            if (MatchCanvas.key6Held) {
                MatchCanvas.key6Held = false;
                if (++CareerData.awayTeam > 5) {
                    CareerData.awayTeam = 0;
                }
                if (CareerData.homeTeam == CareerData.awayTeam) {
                    if (++CareerData.awayTeam > 5) {
                        CareerData.awayTeam = 0;
                    }
                }
            }
        }
    }

    /**
     * Each call adds the speed before raising it by 2, so slidePos runs 0, 2, 6, 12, 20 and so on.
     * Drawing stops at 176 or more, after about fourteen calls.
     */
    public final void drawSettled(Graphics graphics) {
        if (slidePos < 176) {
            slidePos += slideSpeed;
            slideSpeed += 2;
        }
        if (slidePos < 176) {
            slideX = -slidePos;
            drawTeamSelect(graphics, false, false);
        }
    }

    /**
     * The reverse of drawSettled, with the speed falling by 2 and the position clamped at 0.
     * Reversed mode shows both scores and the away figure on the left.
     */
    public final void slideOut(Graphics graphics) {
        if (slidePos != 0) {
            slidePos -= slideSpeed;
            slideSpeed -= 2;
            if (slidePos < 0) {
                slidePos = 0;
            }
        }
        if (slidePos < 176) {
            slideX = -slidePos;
            drawTeamSelect(graphics, false, true);
        }
    }

    /**
     * Shows the team screen at rest and resets the slide, so drawSettled and slideOut start from a
     * known state.
     */
    public final void slideIn(Graphics graphics) {
        slidePos = 0;
        slideSpeed = 0;
        slideX = 0;
        drawTeamSelect(graphics, false, false);
    }

    public final void drawTeamSelect(Graphics graphics, boolean showArrows, boolean reversed) {
        // The top band moves right by slidePos. With arrows, the slide state is reset after this
        // band is drawn, so the picker always draws at rest.
        drawBand(graphics, slidePos, 48, -1);
        if (showArrows) {
            slidePos = 0;
            slideSpeed = 0;
            slideX = 0;
        }

        MatchCanvas.effects.drawFigure(graphics, CareerData.homeTeam, 24 + slidePos, 60, 3795, 0, 256, tint, tint, tint);

        // In demo mode the top half shows neither the CPU marker nor a score.
        if (!CareerData.demoMode) {
            if (reversed) {
                MatchCanvas.career.drawNumber(graphics, MatchCanvas.match.scores[0], 2, 152 + slidePos, 52);
            } else {
                if (MatchCanvas.match.leftCpu) {
                    cpuIconSprite.setFrame(1);
                } else {
                    cpuIconSprite.setFrame(0);
                }
                cpuIconSprite.setPosition(146 + slidePos, 43);
                cpuIconSprite.paint(graphics);
            }
        }

        // Names over 96 pixels wide in font 0 drop to font 1.
        if (MatchCanvas.text.textWidth(teamIcons[CareerData.homeTeam], 0) > 96) {
            MatchCanvas.text.drawText(graphics, teamIcons[CareerData.homeTeam], 88 + slidePos, 61, 17, 1);
        } else {
            MatchCanvas.text.drawText(graphics, teamIcons[CareerData.homeTeam], 88 + slidePos, 61, 17, 0);
        }

        if (showArrows && leftPickerActive) {
            MatchCanvas.passArrow.setFrame(0);
            // Arrows sit spinRadius beyond each end of the name, half its width from the centre at
            // 88, with a third below it. Transform 5 is TRANS_ROT90, 6 TRANS_ROT270 and 0
            // TRANS_NONE.
            MatchCanvas.passArrow.setRefPixelPosition(88 - spinRadius - (MatchCanvas.text.textWidth(teamIcons[CareerData.homeTeam], 0) >> 1), 60);
            MatchCanvas.passArrow.setTransform(5);
            MatchCanvas.passArrow.paint(graphics);
            MatchCanvas.passArrow.setRefPixelPosition(88 + spinRadius + (MatchCanvas.text.textWidth(teamIcons[CareerData.homeTeam], 0) >> 1), 60);
            MatchCanvas.passArrow.setTransform(6);
            MatchCanvas.passArrow.paint(graphics);
            MatchCanvas.passArrow.setRefPixelPosition(88, 60 + spinRadius + 6);
            MatchCanvas.passArrow.setTransform(0);
            MatchCanvas.passArrow.paint(graphics);
        }

        if (CareerData.demoMode) {
            // Lower band shows a caption instead of the opponent
            drawBand(graphics, slideX, 148, -1);
            MatchCanvas.text.drawText(graphics, 50, 88 + slideX, 161, 17, 0);
            return;
        }

        if (!reversed) {
            if (ScreenUtil.wideFont) {
                // The divider drops four pixels for each pixel of slide; at rest it sits at y 110.
                MatchCanvas.text.drawText(graphics, 69, 88, 98 + (slidePos << 2) + 12, 17, 0);
            } else {
                graphics.drawImage(vsImage, 88, 98 + (slidePos << 2) + 12, 3);
            }
        }

        drawBand(graphics, slideX, 148, -1);

        // Reversed mode puts the away figure on the left, at x 24, to make room for its score on
        // the right.
        if (reversed) {
            MatchCanvas.effects.drawFigure(graphics, CareerData.awayTeam, 24 + slideX, 160, 3795, 0, 256, tint, tint, tint);
        } else {
            MatchCanvas.effects.drawFigure(graphics, CareerData.awayTeam, 152 + slideX, 160, 3795, 0, 256, tint, tint, tint);
        }

        if (reversed) {
            MatchCanvas.career.drawNumber(graphics, MatchCanvas.match.scores[1], 2, 152 + slidePos, 152);
        } else {
            if (MatchCanvas.match.rightCpu) {
                cpuIconSprite.setFrame(1);
            } else {
                cpuIconSprite.setFrame(0);
            }
            cpuIconSprite.setPosition(14 + slideX, 143);
            cpuIconSprite.paint(graphics);
        }

        if (MatchCanvas.text.textWidth(teamIcons[CareerData.awayTeam], 0) > 96) {
            MatchCanvas.text.drawText(graphics, teamIcons[CareerData.awayTeam], 88 + slideX, 161, 17, 1);
        } else {
            MatchCanvas.text.drawText(graphics, teamIcons[CareerData.awayTeam], 88 + slideX, 161, 17, 0);
        }

        if (showArrows && !leftPickerActive) {
            MatchCanvas.passArrow.setFrame(0);
            MatchCanvas.passArrow.setRefPixelPosition(88 - spinRadius - (MatchCanvas.text.textWidth(teamIcons[CareerData.awayTeam], 0) >> 1), 160);
            MatchCanvas.passArrow.setTransform(5);
            MatchCanvas.passArrow.paint(graphics);
            MatchCanvas.passArrow.setRefPixelPosition(88 + spinRadius + (MatchCanvas.text.textWidth(teamIcons[CareerData.awayTeam], 0) >> 1), 160);
            MatchCanvas.passArrow.setTransform(6);
            MatchCanvas.passArrow.paint(graphics);
            MatchCanvas.passArrow.setRefPixelPosition(88, 160 - (spinRadius + 6));
            // Transform 3 is TRANS_ROT180, so the arrow under the lower name points up.
            MatchCanvas.passArrow.setTransform(3);
            MatchCanvas.passArrow.paint(graphics);
        }
    }

    /**
     * Returns true once the sequence ends. Step 1 clears the white in 32 frames (255 falling by 8
     * to below 0), step 2 holds for over 1200 ms, step 3 fades back to white in 32 frames, and
     * step 4 reveals the title under the fading white. The overlay is refilled on every call with
     * white at the current fadeAlpha.
     */
    public final boolean drawSplash(Graphics graphics) {
        if (!initialized) {
            loadImages();
        }

        if (startTimeMillis == 0) {
            startTimeMillis = System.currentTimeMillis();
        }

        if (fadeStep == 4) {
            // Title screen behind a fading white overlay
            drawBackground(graphics, 0);
            fillOverlay(0, 0xffffff | fadeAlpha << 24);
            drawFullOverlay(graphics);
        } else {
            // Draw splash screen
            graphics.setColor(0xffffff);
            graphics.fillRect(0, 0, 176, 220);
            fillOverlay(0, 0xffffff | fadeAlpha << 24);
            if (publisherSplash != null) {
                if (publisherSplash != null) {
                    graphics.drawImage(publisherSplash, 88, 110, 3);
                }
            }

            // Draw player one banner
            if (playerOneBanner != null) {
                graphics.drawImage(playerOneBanner, 88, 165, 3);
            }
            drawFullOverlay(graphics);
        }

        switch (fadeStep) {
            case 0:
                fadeAlpha = 255;
                fadeStep = 1;
                break;
            case 1: // Fade in
                fadeAlpha -= 8;
                if (fadeAlpha <= 0) {
                    fadeAlpha = 0;
                    fadeStep = 2;
                    fadeStartMillis = System.currentTimeMillis();
                }
                break;
            case 2: // Hold
                if (System.currentTimeMillis() - fadeStartMillis > 1200L) {
                    fadeStep = 3;
                }
                break;
            case 3: // Fade to white
                fadeAlpha += 8;
                if (fadeAlpha >= 255) {
                    fadeAlpha = 255;
                    fadeStep = 4;
                }
                break;
            case 4: // Fade in the title screen
                fadeAlpha -= 8;
                if (fadeAlpha <= 0) {
                    fadeAlpha = 0;
                    return true; // Splash done
                }
                break;
        }

        return false; // Still showing splash
    }

    /**
     * Draws a text id centred at the top as a heading; text over 168 wide uses font 1, one pixel
     * lower.
     */
    public final void drawIcon(Graphics graphics, int iconIndex) {
        if (MatchCanvas.text.textWidth(iconIndex, 0) > 168) {
            MatchCanvas.text.drawText(graphics, iconIndex, 88, 18, 17, 1);
        } else {
            MatchCanvas.text.drawText(graphics, iconIndex, 88, 17, 17, 0);
        }
    }

    /**
     * 28 bands of 8 pixels cover the 220-pixel height. Red is (31 * (row >> 1)) >> 1 after a 255
     * cap: row 10 gives 77, and every row from 18 down gives 127. A showProgress of 0..100 adds
     * the title and allows the progress bar; a missing title image is replaced by a black screen
     * with two lines of text.
     */
    public final void drawBackground(Graphics graphics, int showProgress) {
        // Dark red striped gradient
        for (int row = 0; row < 28; row++) {
            stripeColor = 31 * (row >> 1);
            if (stripeColor > 255) {
                stripeColor = 255;
            }
            graphics.setColor(stripeColor >> 1, 0, 0);
            graphics.fillRect(0, row * 8, 176, 8);
        }

        if (showProgress >= 0 && showProgress <= 100) {
            // Draw title image or text fallback
            if (titleImage == null) {
                graphics.setColor(0);
                graphics.fillRect(0, 0, 176, 220);
                graphics.setColor(0x0000ff);
                graphics.drawString("RBS 6 NATIONS", 88, 106, 33);
                graphics.setColor(0xffff00);
                graphics.drawString("RUGBY  2009", 88, 114, 17);
            } else {
                graphics.drawImage(titleImage, 88, 110, 3);
            }
            progressVisible = true;
        } else {
            progressVisible = false;
        }
    }

    /**
     * The AND keeps colour and caps the alpha byte at 0xb0: opaque pixels become 0xb0 (176 of
     * 255), and fully transparent ones stay 0. Unselected rows therefore show the background
     * through them.
     */
    private void loadBandPixels(Image image) {
        bandWidth = image.getWidth();
        bandHeight = image.getHeight();
        bandPixels = new int[bandWidth * bandHeight];
        image.getRGB(bandPixels, 0, bandWidth, 0, 0, bandWidth, bandHeight);
        for (int i = 0; i < bandPixels.length; i++) {
            bandPixels[i] &= 0xb0ffffff;
        }
    }

    /**
     * The AND with all bits set keeps the pixels as read, so the highlighted row stays opaque.
     */
    private void loadSelectedBandPixels(Image image) {
        bandWidth = image.getWidth();
        bandHeight = image.getHeight();
        selectedBandPixels = new int[bandWidth * bandHeight];
        image.getRGB(selectedBandPixels, 0, bandWidth, 0, 0, bandWidth, bandHeight);
        for (int i = 0; i < bandPixels.length; i++) {
            selectedBandPixels[i] &= ~0;
        }
    }

    private void loadLeftCapPixels(Image image) {
        capWidth = image.getWidth();
        capHeight = image.getHeight();
        leftCapPixels = new int[capWidth * capHeight];
        image.getRGB(leftCapPixels, 0, capWidth, 0, 0, capWidth, capHeight);
        for (int i = 0; i < leftCapPixels.length; i++) {
            if (leftCapPixels[i] == 0xff00ff) {
                leftCapPixels[i] &= 0xb0ffffff;
            } else {
                leftCapPixels[i] &= 0xb0ffffff;
            }
        }
    }

    private void loadRightCapPixels(Image image) {
        capWidth = image.getWidth();
        capHeight = image.getHeight();
        rightCapPixels = new int[capWidth * capHeight];
        image.getRGB(rightCapPixels, 0, capWidth, 0, 0, capWidth, capHeight);
        for (int i = 0; i < rightCapPixels.length; i++) {
            if (rightCapPixels[i] == 0xff00ff) {
                rightCapPixels[i] &= 0xb0ffffff;
            } else {
                rightCapPixels[i] &= 0xb0ffffff;
            }
        }
    }

    private void loadSelectedLeftCapPixels(Image image) {
        capWidth = image.getWidth();
        capHeight = image.getHeight();
        selectedLeftCapPixels = new int[capWidth * capHeight];
        image.getRGB(selectedLeftCapPixels, 0, capWidth, 0, 0, capWidth, capHeight);
        for (int i = 0; i < selectedLeftCapPixels.length; i++) {
            if (selectedLeftCapPixels[i] == 0xff00ff) {
                selectedLeftCapPixels[i] &= ~0;
            } else {
                selectedLeftCapPixels[i] &= ~0;
            }
        }
    }

    private void loadSelectedRightCapPixels(Image image) {
        capWidth = image.getWidth();
        capHeight = image.getHeight();
        selectedRightCapPixels = new int[capWidth * capHeight];
        image.getRGB(selectedRightCapPixels, 0, capWidth, 0, 0, capWidth, capHeight);
        for (int i = 0; i < selectedRightCapPixels.length; i++) {
            if (selectedRightCapPixels[i] == 0xff00ff) {
                selectedRightCapPixels[i] &= ~0;
            } else {
                selectedRightCapPixels[i] &= ~0;
            }
        }
    }

    /**
     * The 64x64 buffer is created on first use and reused after that. Mode 0 puts color, including
     * its alpha byte, in every pixel. Mode 1 builds each column from 255 minus the column index
     * times 255 / 64 (3), shifted into the top byte, ORed with color.
     */
    public final void fillOverlay(int fillMode, int color) {
        overlayWidth = 64;
        overlayHeight = 64;

        if (overlayPixels == null) {
            overlayPixels = new int[overlayWidth * overlayHeight];
        }

        switch (fillMode) {
            case 0: // Solid fill
                overlayY = 0;
                while (overlayY < overlayHeight) {
                    overlayX = 0;
                    while (overlayX < overlayWidth) {
                        overlayPixels[overlayX + overlayY * overlayWidth] = color;
                        overlayX++;
                    }
                    overlayY++;
                }
                break;

            case 1: // Column-dependent fill
                overlayAlphaStep = 255 / overlayWidth;
                overlayY = 0;
                while (overlayY < overlayHeight) {
                    overlayX = 0;
                    while (overlayX < overlayWidth) {
                        overlayPixel = color | 255 - (overlayAlphaStep * overlayX << 24);
                        overlayPixels[overlayX + overlayY * overlayWidth] = overlayPixel;
                        overlayX++;
                    }
                    overlayY++;
                }
                break;

            default:
                break;
        }
    }

    /**
     * Graphics.drawRGB cut to the 176x220 screen: the host does not clip drawRGB and throws for
     * any pixel outside the screen.
     */
    static void drawRGB(Graphics graphics, int[] rgb, int offset, int scan, int x, int y, int width, int height, boolean alpha) {
        if (x < 0) {
            offset -= x;
            width += x;
            x = 0;
        }
        if (y < 0) {
            offset -= y * scan;
            height += y;
            y = 0;
        }
        if (x + width > 176) {
            width = 176 - x;
        }
        if (y + height > 220) {
            height = 220 - y;
        }
        if (width > 0 && height > 0) {
            graphics.drawRGB(rgb, offset, scan, x, y, width, height, alpha);
        }
    }

    /**
     * Covers the whole 176x220 screen with the overlay tile.
     */
    private void drawFullOverlay(Graphics graphics) {
        drawOverlay(graphics, 0, 0, 176, 220);
    }

    /**
     * For the full screen, columns start at 0, 64 and 128, and rows at 0, 64, 128 and 192. drawRGB
     * cuts the last column to 48 pixels. The loop bounds compare with width and height, so calls
     * are meant with x and y at 0.
     */
    public final void drawOverlay(Graphics graphics, int x, int y, int width, int height) {
        graphics.setClip(x, y, width, height);

        for (int px = x; px < width; px += 64) {
            for (int py = y; py < height; py += 64) {
                // The last row of tiles is cut to the remaining height, e.g. 220 - 192 = 28 rows;
                // columns are cut to the screen by drawRGB.
                if (height - py < overlayHeight) {
                    clipHeight = height - py;
                } else {
                    clipHeight = overlayHeight;
                }
                drawRGB(graphics, overlayPixels, 0, overlayWidth, px, py, overlayWidth, clipHeight, true);
            }
        }

        graphics.setClip(0, 0, 176, 220);
    }

    public final void drawHud(Graphics graphics, int leftScore, int rightScore) {
        // Safety check - don't draw if resources not loaded
        if (flagsSprite == null) return;
        
        // Left team panel
        graphics.drawRGB(overlayPixels, 0, 38, 2, 2, 38, 19, true);
        // Right team panel
        graphics.drawRGB(overlayPixels, 0, 38, 42, 2, 38, 19, true);
        // Left team flag
        flagsSprite.setFrame(CareerData.homeTeam);
        flagsSprite.setPosition(3, 4);
        flagsSprite.paint(graphics);
        // Left score
        timerDigitsSprite.setFrame(leftScore / 10);
        timerDigitsSprite.setPosition(4 + flagsSprite.getWidth() + 1, 5);
        timerDigitsSprite.paint(graphics);
        timerDigitsSprite.setFrame(leftScore % 10);
        timerDigitsSprite.setPosition(4 + flagsSprite.getWidth() + 1 + 9, 5);
        timerDigitsSprite.paint(graphics);
        // Right team flag
        flagsSprite.setFrame(CareerData.awayTeam);
        flagsSprite.setPosition(62, 4);
        flagsSprite.paint(graphics);
        // Right score
        timerDigitsSprite.setFrame(rightScore / 10);
        timerDigitsSprite.setPosition(43, 5);
        timerDigitsSprite.paint(graphics);
        timerDigitsSprite.setFrame(rightScore % 10);
        timerDigitsSprite.setPosition(52, 5);
        timerDigitsSprite.paint(graphics);
        // Draw timer background
        graphics.drawImage(timerBackground, 147, 2, 20);
        // Draw game timer
        MatchCanvas.career.drawNumber(graphics, MatchCanvas.match.minute, 2, 151, 6);

        // Bar with its frame, clipped to the current bar length
        timerY = 8;
        // The power bar ends at x 135 whatever its width; e.g. a width of 40 puts it at x 95. Its
        // frame, the stamina bar, is drawn 4 pixels up and left of it.
        timerX = 132 - MatchCanvas.powerBar.getWidth() + 3;
        MatchCanvas.staminaBar.setPosition(timerX - 4, timerY - 4);
        MatchCanvas.staminaBar.paint(graphics);

        // Clip width is the bar length's integer part, so only the filled portion of the bar
        // sprite shows; meterValue is 16.16 fixed point, e.g. 0x140000 >> 16 = 20 pixels.
        graphics.setClip(timerX, timerY, MatchEngine.meterValue >> 16, 8);
        MatchCanvas.powerBar.setPosition(timerX, timerY);
        MatchCanvas.powerBar.paint(graphics);
        // A random frame from randomInt(3) is set after painting, so the next frame shows it and
        // the bar flickers.
        MatchCanvas.powerBar.setFrame(MatchCanvas.randomInt(3));

        // Red segment for the dropped part of the bar
        if (MatchEngine.meterMax > 0) {
            graphics.setColor(0xff0000);
            // The red segment starts where the remaining length ends; the start is shifted to
            // pixels but the width is meterMax as it stands, and the clip above limits what shows.
            graphics.fillRect(timerX + (MatchEngine.meterValue - MatchEngine.meterMax >> 16), timerY, MatchEngine.meterMax, MatchCanvas.powerBar.getHeight());
        }

        // The full-screen clip is restored for whatever is drawn after the HUD.
        graphics.setClip(0, 0, 176, 220);
    }
}

/*
 * Drives program 1 headless through its canvas. Before each test, the app descriptor is reloaded
 * from the suite's JAD file and the record store is emptied. Each test then builds the midlet and
 * canvas without a game loop, steps frames with nextFrame, and feeds keys through keyPressed and
 * keyReleased. Results are read from which screen settings.gameStatus holds. Screens are switched
 * directly by number through the static screen manager, and menus are walked by pressing DOWN
 * until the wanted label is under the cursor. Descriptor edits such as Operator-Mode persist until
 * the next @Before reload.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.util.jar.Manifest;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;
import org.microemu.app.Common;

import com.spl.Platform;

/**
 * Program 1's frame and menus; each test drives the frames and key presses itself.
 */
public class Program1Test {

    /**
     * Raw key codes, passed straight to keyPressed rather than mapped through getKeyCode.
     * keysReachTheScreen... shows them arriving as settings.leftSoftKey and rightSoftKey.
     */
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;

    /**
     * All three are set anew by each startProgram call, so a second call in one test replaces them
     * with a fresh midlet, canvas and settings.
     */
    dynamoMidlet2 midlet;
    GameCanvasBase canvas;
    GlobalSettings settings;

    @Before
    public void emptyStoreAndSuiteDescriptor() throws Exception {
        Manifest descriptor = descriptor();
        // The descriptor is cleared before reading, so attributes an earlier test put in, such as
        // Operator-Mode, do not survive into the next test.
        descriptor.clear();
        descriptor.read(new FileInputStream("src/main/jad/suite.jad"));
        // Every test starts with an empty record store: no saved settings and no career, so the
        // main menu offers no Continue.
        DynamoRms.getInstance().deleteRms();
    }

    // The descriptor that the emulator answers the app properties from.
    static Manifest descriptor() throws Exception {
        Common common = Emulator.start();
        // The field is private, so it is read by reflection. The returned Manifest is the object
        // the field holds, so putValue on it changes later property lookups.
        Field jad = Common.class.getDeclaredField("jad");
        jad.setAccessible(true);
        return (Manifest) jad.get(common);
    }

    // Builds and shows program 1 as its startApp does, without the loop: the test drives the
    // frames. Showing the canvas resumes the game.
    void startProgram() throws InterruptedException {
        midlet = new dynamoMidlet2();
        // The canvas gets the platform's display and the midlet. Every later check reads the
        // settings object this canvas owns.
        midlet.gameCanvas = new DynamoCanvas(Platform.instance.getDisplay(), midlet);
        canvas = midlet.gameCanvas;
        settings = canvas.settings;
        Platform.instance.setCurrent(canvas);
        // Polls at most 200 times at 5 ms each, about one second, until soundOn reads 0. That is
        // the value startApp leaves (see hidingPauses...). The loop gives up silently if it never
        // changes.
        for (int i = 0; i < 200 && settings.soundOn != 0; i++) {
            Thread.sleep(5);
        }
    }

    /**
     * Maps the game action to this canvas's key code and sends a press, then a release, so no key
     * stays held into the next frame. handleInput runs on the press itself, so no frame is needed
     * between the two.
     */
    void press(int gameAction) {
        canvas.keyPressed(canvas.getKeyCode(gameAction));
        canvas.keyReleased(canvas.getKeyCode(gameAction));
    }

    /**
     * Screen 2 is the main menu. The cast fails the test if switching leaves anything other than a
     * HelpScreen in gameStatus.
     */
    HelpScreen toMenu() {
        GameCanvasBase.screenManager.switchScreen((byte) 2);
        return (HelpScreen) settings.gameStatus;
    }

    void choose(String item) {
        // Assumes the cursor starts on item 0 after the switch. It presses DOWN once per
        // non-matching label, then FIRE. The loop has no bound of its own, so the label must be
        // present.
        HelpScreen menu = toMenu();
        int i = 0;
        while (!menu.menuItems.get(i).equals(item)) {
            press(Canvas.DOWN);
            i++;
        }
        press(Canvas.FIRE);
    }

    @Test
    public void startPlaysTheSplashAndAnyKeyOnItsPromptGoesOn() throws Exception {
        startProgram();
        SplashScreen splash = (SplashScreen) settings.gameStatus;
        // A key before the prompt phase leaves the same splash object in place.
        canvas.keyPressed('5');
        assertTrue(settings.gameStatus == splash);
        // No loop runs, so phases advance only through nextFrame. The loop stops at the first
        // frame reaching phase 11, where a key moves on to the audio question.
        while (splash.phase < 11) {
            canvas.nextFrame();
        }
        canvas.keyPressed('5');
        assertTrue(settings.gameStatus instanceof AudioOptionScreen);
    }

    @Test
    public void splashWithAnOperatorModeOutside0To3ReachesItsPrompt() throws Exception {
        // A mode outside 0 to 3 must not stall the splash; the same frame loop still reaches phase
        // 11.
        descriptor().getMainAttributes().putValue("Operator-Mode", "4");
        startProgram();
        SplashScreen splash = (SplashScreen) settings.gameStatus;
        while (splash.phase < 11) {
            canvas.nextFrame();
        }
        canvas.keyPressed('5');
        assertTrue(settings.gameStatus instanceof AudioOptionScreen);
    }

    @Test
    public void soundQuestionTickTurnsMusicOnAndCrossLeavesItOff() throws Exception {
        startProgram();
        // Screen 1 is the sound question. The left soft key (tick) gives volumeMusic 1 and soundOn
        // 0, then goes straight to the main menu.
        GameCanvasBase.screenManager.switchScreen((byte) 1);
        canvas.keyPressed(LEFT_SOFT);
        assertEquals(1, settings.volumeMusic);
        assertEquals(0, settings.soundOn);
        assertTrue(settings.gameStatus instanceof HelpScreen);

        // Switched again because the answer left for the menu. The right soft key (cross) gives
        // the opposite pair.
        GameCanvasBase.screenManager.switchScreen((byte) 1);
        canvas.keyPressed(RIGHT_SOFT);
        assertEquals(0, settings.volumeMusic);
        assertEquals(1, settings.soundOn);
        assertTrue(settings.gameStatus instanceof HelpScreen);
    }

    @Test
    public void mainMenuRoutesToEachScreenAndExits() throws Exception {
        startProgram();
        // items joins labels with single spaces, so four labels give this string; with an empty
        // store there is no Continue.
        assertEquals("New game Options Credits Exit", items(toMenu()));
        choose("New game");
        assertTrue(settings.gameStatus instanceof GameSetupScreen);
        choose("Options");
        assertTrue(settings.gameStatus instanceof OptionsMenu);
        choose("Credits");
        assertTrue(settings.gameStatus instanceof CreditsScreen);
        // Exit is observed as the midlet dropping its gameCanvas reference.
        choose("Exit");
        assertNull(midlet.gameCanvas);
    }

    @Test
    public void continueIsOfferedWithTheSavedCareer() throws Exception {
        GameContinueState saved = new GameContinueState();
        saved.teamName = "Town FC";
        saved.notes = "Division 3";
        saved.round = 40000;
        // A saved continue record makes the menu offer Continue second and fill a summary list.
        // Round 40000 is shown at index 3 as a dollar amount with a thousands comma.
        saved.saveState();
        startProgram();
        HelpScreen menu = toMenu();
        assertEquals("New game Continue Options Credits Exit", items(menu));
        assertEquals("Town FC", menu.summary.get(0));
        assertEquals("$40,000", menu.summary.get(3));
        // resumeFlag is static, so it is zeroed here. It must still read 0 after Continue.
        GameScreen.resumeFlag = 0;
        choose("Continue");
        assertTrue(settings.gameStatus instanceof GameScreen);
        assertEquals(0, GameScreen.resumeFlag);
        // Without the career's other records the game screen goes back to the menu.
        canvas.nextFrame();
        assertTrue(settings.gameStatus instanceof HelpScreen);
    }

    @Test
    public void operatorItemOnlyInTheModesTheOperatorScreenShows() throws Exception {
        descriptor().getMainAttributes().putValue("Operator-Mode", "2");
        startProgram();
        // Mode 2 adds Get more games before Exit.
        assertEquals("New game Options Credits Get more games Exit", items(toMenu()));
        // Mode 3 depends on fxMode: with 0 the item is hidden, with 1 it is shown. Each toMenu
        // call rebuilds the list, so descriptor changes take effect without a restart.
        settings.fxMode = 0;
        descriptor().getMainAttributes().putValue("Operator-Mode", "3");
        assertEquals("New game Options Credits Exit", items(toMenu()));
        settings.fxMode = 1;
        assertEquals("New game Options Credits Get more games Exit", items(toMenu()));
    }

    @Test
    public void optionsAreSavedByBackAndThereAfterARestart() throws Exception {
        startProgram();
        // Screen 4 is the options menu. FIRE on its first row turns music on, which creates a MIDI
        // player.
        GameCanvasBase.screenManager.switchScreen((byte) 4);
        press(Canvas.FIRE);
        assertNotNull(settings.midiPlayer);
        // DOWN then FIRE on each of the next two rows changes volume and vibration, giving the
        // labels asserted below.
        press(Canvas.DOWN);
        press(Canvas.FIRE);
        press(Canvas.DOWN);
        press(Canvas.FIRE);
        assertEquals("Music On Volume 80% Vibration Off Clear data", items(((OptionsMenu) settings.gameStatus).menuItems));
        // The right soft key goes back to the menu and saves. The second startProgram reads the
        // saved values back: music 1, volume percentage in tempo as 80, vibration in volumeFx as
        // 0.
        canvas.keyPressed(RIGHT_SOFT);
        assertTrue(settings.gameStatus instanceof HelpScreen);

        startProgram();
        assertEquals(1, settings.volumeMusic);
        assertEquals(80, settings.tempo);
        assertEquals(0, settings.volumeFx);
    }

    @Test
    public void optionsMusicOffStopsThePlayerAndVolumeWrapsTo20() throws Exception {
        startProgram();
        // Music is set on and resumed by hand; one frame is enough for the player to be created.
        settings.volumeMusic = 1;
        settings.soundOn = 0;
        canvas.nextFrame();
        assertNotNull(settings.midiPlayer);
        GameCanvasBase.screenManager.switchScreen((byte) 4);
        // FIRE on the music row turns music off, and the player is dropped at once.
        press(Canvas.FIRE);
        assertNull(settings.midiPlayer);
        // The list has four rows. UP from row 0 wraps to row 3 (Clear data), then goes to row 2,
        // then row 1 (Volume).
        press(Canvas.UP);
        press(Canvas.UP);
        press(Canvas.UP);
        // Three steps from the starting volume end on 20, so the value wraps past its top back to
        // 20.
        for (int i = 0; i < 3; i++) {
            press(Canvas.FIRE);
        }
        assertEquals(20, settings.tempo);
    }

    @Test
    public void clearDataAsksFirstAndBackKeepsTheData() throws Exception {
        startProgram();
        // One settings record is stored first, so the store holds exactly one record.
        settings.saveSettings();
        GameCanvasBase.screenManager.switchScreen((byte) 4);
        // UP from row 0 wraps to Clear data. FIRE there asks a question rather than clearing.
        press(Canvas.UP);
        press(Canvas.FIRE);
        // Back answers no: the record stays, and the options menu returns with the cursor still on
        // Clear data.
        canvas.keyPressed(RIGHT_SOFT);
        assertEquals(1, DynamoRms.getInstance().getSize());
        assertTrue(settings.gameStatus instanceof OptionsMenu);
        // The first FIRE reopens the question and the second confirms, emptying the store.
        press(Canvas.FIRE);
        press(Canvas.FIRE);
        assertEquals(0, DynamoRms.getInstance().getSize());
    }

    @Test
    public void creditsShowTheVersionScrollWhileHeldAndGoBack() throws Exception {
        startProgram();
        GameCanvasBase.screenManager.switchScreen((byte) 3);
        ScrollingTextBox text = ((CreditsScreen) settings.gameStatus).creditsText;
        // The version is the second line of the credits text.
        assertEquals("Version 1.0.0", text.lines.get(1));
        // One frame before the press, so only the three frames with DOWN held scroll. Offset 0
        // plus 3 steps gives 3 * scrollStep, and the frame after release adds nothing.
        canvas.nextFrame();
        canvas.keyPressed(canvas.getKeyCode(Canvas.DOWN));
        for (int i = 0; i < 3; i++) {
            canvas.nextFrame();
        }
        canvas.keyReleased(canvas.getKeyCode(Canvas.DOWN));
        canvas.nextFrame();
        assertEquals(3 * text.scrollStep, text.scrollOffset);
        canvas.keyPressed(RIGHT_SOFT);
        assertTrue(settings.gameStatus instanceof HelpScreen);
    }

    /**
     * Sets the mode before startProgram so the menu is built with the Get more games item, then
     * opens it.
     */
    OperatorScreen openOperatorScreen(String mode) throws Exception {
        descriptor().getMainAttributes().putValue("Operator-Mode", mode);
        startProgram();
        choose("Get more games");
        return (OperatorScreen) settings.gameStatus;
    }

    @Test
    public void operatorScreenShowsItsTextAndSelectOpensTheUrl() throws Exception {
        OperatorScreen operator = openOperatorScreen("2");
        assertEquals("Get more games", operator.messageBox.lines.get(0));
        // Back returns to the menu. In mode 2, FIRE also returns to the menu, while in mode 1 FIRE
        // ends the program like Exit, clearing gameCanvas.
        canvas.keyPressed(RIGHT_SOFT);
        assertTrue(settings.gameStatus instanceof HelpScreen);
        choose("Get more games");
        press(Canvas.FIRE);
        assertTrue(settings.gameStatus instanceof HelpScreen);

        openOperatorScreen("1");
        press(Canvas.FIRE);
        assertNull(midlet.gameCanvas);
    }

    @Test
    public void hidingPausesTheMusicAndShowingResumesIt() throws Exception {
        startProgram();
        settings.volumeMusic = 1;
        // downHeld is set so the test can show pauseApp clearing held keys along with setting
        // soundOn to 1.
        settings.downHeld = 1;
        midlet.pauseApp();
        assertEquals(1, settings.soundOn);
        assertEquals(0, settings.downHeld);
        // While paused, resetSound plus a frame leaves no player.
        settings.resetSound();
        canvas.nextFrame();
        assertNull(settings.midiPlayer);

        // startApp clears soundOn, and the next frame recreates the player because volumeMusic is
        // still 1.
        midlet.startApp();
        assertEquals(0, settings.soundOn);
        canvas.nextFrame();
        assertNotNull(settings.midiPlayer);
    }

    @Test
    public void keysReachTheScreenAsGameActionAndKeyCodeOncePerPress() throws Exception {
        startProgram();
        final int[] seen = new int[3];
        // A stub screen records the action and key code it is handed and counts its calls.
        settings.gameStatus = new BaseScreen() {
            public void handleInput() {
                seen[0] = settings.keyAction;
                seen[1] = settings.keyCode;
                seen[2]++;
            }
        };
        int down = canvas.getKeyCode(Canvas.DOWN);
        canvas.keyPressed(down);
        assertEquals(Canvas.DOWN, seen[0]);
        assertEquals(down, seen[1]);
        assertEquals(1, settings.downHeld);
        // keyAction reads -999 once keyPressed returns, so handleInput ran inside keyPressed and
        // the value was reset afterwards. The later frame and the release add no second call.
        assertEquals(-999, settings.keyAction);
        canvas.nextFrame();
        canvas.keyReleased(down);
        assertEquals(0, settings.downHeld);
        assertEquals(1, seen[2]);

        // Soft keys reach the screen as the settings' leftSoftKey and rightSoftKey values in place
        // of a game action.
        canvas.keyPressed(LEFT_SOFT);
        assertEquals(settings.leftSoftKey, seen[0]);
        canvas.keyPressed(RIGHT_SOFT);
        assertEquals(settings.rightSoftKey, seen[0]);
    }

    @Test
    public void busyFrameLeavesTheScreenAlone() throws Exception {
        startProgram();
        SplashScreen splash = (SplashScreen) settings.gameStatus;
        // frameCount 1 marks a frame already running, so nextFrame leaves the splash untouched and
        // its images unloaded. With 0, the next frame loads them.
        settings.frameCount = 1;
        canvas.nextFrame();
        assertNull(splash.splashImages);
        settings.frameCount = 0;
        canvas.nextFrame();
        assertNotNull(splash.splashImages);
    }

    static String items(HelpScreen menu) {
        return items(menu.menuItems);
    }

    /**
     * Joins labels with one space between them; an empty list gives an empty string.
     */
    static String items(StringList list) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            sb.append(i == 0 ? "" : " ").append(list.get(i));
        }
        return sb.toString();
    }
}

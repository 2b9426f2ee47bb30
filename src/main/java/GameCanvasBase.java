import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * The frame under every screen. It fills GlobalSettings, runs the game loop (the music, then the
 * current screen's update and a paint of the background and the screen) and turns each key press
 * into GlobalSettings' key fields before it calls the screen's handleInput once.
 */
public abstract class GameCanvasBase extends GameCanvas implements Runnable {

    // The screen switcher of the running game.
    static ScreenSwitcher screenManager;

    GlobalSettings settings;

    // The background images drawn under every screen, and their x, y and anchor; null until
    // loadBackgroundImages has run.
    Image[] backgroundImages;
    int[][] backgroundPlaces;

    // The lines of dynamoScreen.txt; line 1 is shown while the game is busy (frameCount 1).
    String[] labels;

    Thread loop;

    /**
     * Fills GlobalSettings and makes the screen switcher; the game loop starts with start.
     */
    public GameCanvasBase(Display display, dynamoMidlet2 midlet) {
        // Passing false keeps key events coming to keyPressed and keyReleased.
        super(false);
        Debug.tag = "gameCanvas";
        setFullScreenMode(true);
        settings = new GlobalSettings();
        settings.display = display;
        settings.midlet = midlet;
        settings.screenWidth = getWidth();
        settings.screenHeight = getHeight();
        // This is the canvas's off-screen buffer. nextFrame draws into it, and flushGraphics shows
        // it.
        settings.canvasGraphics = getGraphics();
        settings.textRenderer = new BitmapFont("font");
        labels = UiUtils.loadTextFile("/commonFiles/dynamoScreen.txt", this).toArray();
        // The switcher is static so that screens reach it as GameCanvasBase.screenManager. Each
        // new canvas replaces it.
        screenManager = new ScreenSwitcher(settings);
    }

    public abstract void loadBackgroundImages();

    public abstract void reset();

    public abstract void gamePaused();

    public abstract void gameResumed();

    public final void setBackgroundImages(Image[] images, int[][] places) {
        backgroundPlaces = places;
        backgroundImages = images;
    }

    public final void start() {
        Debug.tag = "start";
        settings.running = true;
        loop = new Thread(this);
        loop.start();
    }

    /**
     * Stops the loop and waits for its last frame.
     */
    public final void release() {
        Debug.tag = "release";
        settings.running = false;
        // A thread cannot join itself. Called from the loop, release only clears running, and the
        // loop ends after the current frame.
        if (loop != null && loop != Thread.currentThread()) {
            try {
                loop.join();
            } catch (InterruptedException e) {
            }
        }
        loop = null;
    }

    public final void run() {
        long frameStart;
        while (settings.running) {
            frameStart = System.currentTimeMillis();
            try {
                nextFrame();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Frames aim at 40 ms, and a slow frame still sleeps at least 10. A 12 ms frame
                // sleeps 28, and a 35 ms frame sleeps 10.
                Thread.sleep(Math.max(10, 40 - (System.currentTimeMillis() - frameStart)));
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * One frame. While a screen is being built (no screen yet, or frameCount 1) the busy text is
     * shown in place of the screen.
     */
    final void nextFrame() {
        BaseScreen screen = settings.gameStatus;
        Graphics g = settings.canvasGraphics;
        // The timer counts frames, and screens time their animations and ticks by it.
        settings.timer++;
        // Music plays while it is switched on and not suspended, as in the game's scenes.
        if (settings.volumeMusic == 1 && settings.soundOn == 0) {
            settings.playSound();
            if (settings.midiPlayer != null) {
                settings.midiPlayer.play(settings.tempo);
            }
        }
        // A full clip and a black fill clear the last frame.
        g.setClip(0, 0, settings.screenWidth, settings.screenHeight);
        g.setColor(0);
        g.fillRect(0, 0, settings.screenWidth, settings.screenHeight);
        if (screen == null || settings.frameCount == 1) {
            settings.textRenderer.drawText(g, settings.screenWidth / 2, settings.screenHeight / 2, labels[1], 1, 3);
        } else {
            // The update runs before the paint, so each frame shows the state of that same frame.
            screen.updateGame();
            // Nothing is drawn here until loadBackgroundImages has set the images.
            for (int i = 0; backgroundImages != null && i < backgroundImages.length; i++) {
                g.drawImage(backgroundImages[i], backgroundPlaces[i][0], backgroundPlaces[i][1], backgroundPlaces[i][2]);
            }
            screen.paint(g);
        }
        flushGraphics();
    }

    /**
     * keyAction takes the key's game action (leftSoftKey or rightSoftKey for the soft keys) and
     * keyCode the key code; both go back to -999 once the screen has handled them.
     */
    protected void keyPressed(int keyCode) {
        BaseScreen screen = settings.gameStatus;
        settings.keyCode = keyCode;
        // The key fields hold this key only during handleInput. Afterwards -999 means no key.
        settings.keyAction = keyAction(keyCode);
        setHeld(settings.keyAction, (byte) 1);
        if (screen != null) {
            screen.handleInput();
        }
        settings.keyAction = -999;
        settings.keyCode = -999;
    }

    protected void keyReleased(int keyCode) {
        // A release only clears the held flag, and the screen gets no input for it.
        setHeld(keyAction(keyCode), (byte) 0);
    }

    private int keyAction(int keyCode) {
        // Key code -6 is taken as the left soft key and -7 as the right.
        if (keyCode == -6) {
            return settings.leftSoftKey;
        }
        if (keyCode == -7) {
            return settings.rightSoftKey;
        }
        try {
            return getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
            // A code with no game action gives 0, which matches no direction, so setHeld changes
            // nothing.
            return 0;
        }
    }

    // leftHeld, rightHeld, upHeld and downHeld are 1 while LEFT, RIGHT, UP or DOWN is down.
    private void setHeld(int action, byte held) {
        if (action == LEFT) {
            settings.leftHeld = held;
        } else if (action == RIGHT) {
            settings.rightHeld = held;
        } else if (action == UP) {
            settings.upHeld = held;
        } else if (action == DOWN) {
            settings.downHeld = held;
        }
    }
}

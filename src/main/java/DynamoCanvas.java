/*
 * Runs the game's canvas. The constructor opens screen 0 and copies the MIDlet's version into the
 * shared settings object. The platform's hide and show callbacks become pause and resume steps.
 * Pausing clears the held direction keys, sets musicOn and soundOn to 1 and stops MIDI playback.
 * Resuming sets both values back to 0 and, if music is on, stops the player and resets sound.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

public final class DynamoCanvas extends GameCanvasBase {

    public DynamoCanvas(Display display, dynamoMidlet2 midlet) {
        super(display, midlet);
        Debug.tag = "gameFrameworkCanvas";

        screenManager.switchScreen((byte) 0);

        settings.version = midlet.version;
    }

    public final void loadBackgroundImages() {
        Debug.tag = "loadBackgroundImages";

        Image[] img = new Image[1];
        img[0] = ImageLoader.load("/gameRunning/splash.png");
        this.setBackgroundImages(img, new int[][]{{0, 0, 0}});
    }


    public final void reset() {
        Debug.tag = "reset";
        if (settings.midiPlayer != null) {
            settings.midiPlayer.stop();
            settings.resetSound();
        }
    }


    public final void gamePaused() {
        Debug.tag = "gamePaused";
        // All four held-direction counters go to 0, so no direction counts as held when play picks
        // up again.
        settings.upHeld = 0;
        settings.downHeld = 0;
        settings.leftHeld = 0;
        settings.rightHeld = 0;
        settings.musicOn = 1;
        settings.gameStatus.pause();
        settings.soundOn = 1;
        // The player is stopped, and resetSound run, only when a player exists and is playing at
        // that moment.
        if (settings.midiPlayer != null && settings.midiPlayer.isPlaying()) {
            settings.midiPlayer.stop();
            settings.resetSound();
        }
    }


    public final void gameResumed() {
        Debug.tag = "gameResumed";
        settings.musicOn = 0;
        settings.soundOn = 0;
        // The player is stopped and sound reset only when volumeMusic is 1. With music off, only
        // the two values above change.
        if (settings.volumeMusic == 1) {
            if (settings.midiPlayer != null) {
                settings.midiPlayer.stop();
            }

            settings.resetSound();
        }
    }


    /**
     * MIDP calls hideNotify when the canvas leaves the screen and showNotify when it comes back,
     * so pause and resume follow the canvas's visibility.
     */
    protected final void hideNotify() {
        gamePaused();
    }


    protected final void showNotify() {
        gameResumed();
    }


}

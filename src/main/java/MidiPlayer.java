import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * The music player over MMAPI's Player. The level passed to open, play and setTempo is the music
 * volume, 20 to 100 %. No method throws: a player that cannot be made stays silent.
 */
public final class MidiPlayer {

    Player player;
    boolean started;

    public final void open(InputStream is, String contentType, byte level) {
        try {
            // realize and prefetch run before setTempo, since a player's controls can only be got
            // once it is realized. Any failure leaves player null.
            player = Manager.createPlayer(is, contentType);
            player.realize();
            player.prefetch();
            setTempo(level);
        } catch (Exception e) {
            player = null;
        }
    }

    public final void setLoops(int loops) {
        // After a failed open, player is null. The NullPointerException is caught here and in the
        // other methods, so they do nothing.
        try {
            player.setLoopCount(loops);
        } catch (Exception e) {
        }
    }

    /**
     * Starts the track the first time; later calls only set the level, so a track that has played
     * to its end is not started again.
     */
    public final void play(byte level) {
        setTempo(level);
        if (!started) {
            started = true;
            try {
                player.start();
            } catch (Exception e) {
            }
        }
    }

    public final void stop() {
        try {
            player.stop();
        } catch (Exception e) {
        }
    }

    public final void close() {
        try {
            player.close();
        } catch (Exception e) {
        }
        player = null;
    }

    public final boolean isPlaying() {
        // This method has no catch, so it tests for null itself.
        return player != null && player.getState() == Player.STARTED;
    }

    public final void setTempo(byte level) {
        try {
            ((VolumeControl) player.getControl("VolumeControl")).setLevel(level);
        } catch (Exception e) {
        }
    }
}

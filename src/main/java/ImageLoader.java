import com.spl.Platform;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Loads the game's images through the platform layer. A missing or unreadable image gives null,
 * so a caller can load a set of images in one go and test each.
 */
public final class ImageLoader {

    public static Image load(String path) {
        try {
            return Platform.instance.loadImage(path, 2);
        } catch (IOException e) {
            return null;
        }
    }
}

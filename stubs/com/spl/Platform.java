/*
 * Stand-in for the com.spl platform library, which no registry serves. It is the one facade that
 * both programs reach through instance: the running MIDlet's app properties and display, and the
 * suite's resources. The app id is not needed here.
 */
package com.spl;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class Platform {

    public static final Platform instance = new Platform();

    // The running MIDlet, registered by BaseMidlet's constructor.
    static MIDlet midlet;

    /** The MIDlet's app property, or "" when the descriptor has none. */
    public String getProperty(String key, int app) {
        String value = midlet.getAppProperty(key);
        return value == null ? "" : value;
    }

    public Display getDisplay() {
        return Display.getDisplay(midlet);
    }

    /** Shows the displayable; the one already shown is left as it is, as on a phone. */
    public void setCurrent(Displayable displayable) {
        if (getDisplay().getCurrent() != displayable) {
            getDisplay().setCurrent(displayable);
        }
    }

    /** A resource of the suite's jar, or null when it is absent. */
    public InputStream openStream(String path, int app) {
        return getClass().getResourceAsStream(path);
    }

    public Image loadImage(String path, int app) throws IOException {
        return Image.createImage(path);
    }

    public Class loadClass(String name, int app) throws ClassNotFoundException {
        return Class.forName(name);
    }
}

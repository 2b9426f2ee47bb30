/*
 * Stand-in for the com.spl platform library: the base of program 1's MIDlet. It registers the
 * MIDlet with the Platform facade, so that Platform.instance works from the subclass constructor on.
 */
package com.spl;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public abstract class BaseMidlet extends MIDlet {

    public BaseMidlet() {
        Platform.midlet = this;
    }

    /** The final exit; destroyApp calls it, so it does not call destroyApp. */
    public void exitApp() {
        notifyDestroyed();
    }

    /** Destroys the MIDlet, which then exits. */
    public void exitApp(boolean unconditional) {
        try {
            destroyApp(unconditional);
        } catch (MIDletStateChangeException e) {
            exitApp();
        }
    }

    /** Opens a URL on the device; throws when the device cannot handle it. */
    public boolean connect(String url) throws ConnectionNotFoundException {
        return platformRequest(url);
    }
}

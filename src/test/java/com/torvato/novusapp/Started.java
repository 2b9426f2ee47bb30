package com.torvato.novusapp;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Starts program 2 once for the tests, as the MIDlet does: the MIDlet, then its canvas painted
 * through the splash and the loading steps until the menus show (state 1).
 */
final class Started {

    private static MatchCanvas canvas;

    static synchronized MatchCanvas canvas() throws Exception {
        if (canvas == null) {
            // Started by name, so this class compiles without Emulator on its classpath; it runs
            // before the MIDlet is built.
            Class.forName("Emulator").getMethod("start").invoke(null);
            // The instance is not kept; it is built only for what its constructor does.
            new NovusMidlet1();
            canvas = new MatchCanvas();
            Graphics g = Image.createImage(176, 220).getGraphics();
            // Up to 2000 frames with 5 ms sleeps, so at least 10 s; if state never reaches 1, the
            // canvas is returned anyway.
            for (int frame = 0; frame < 2000 && MatchCanvas.state != 1; frame++) {
                canvas.paint(g);
                Thread.sleep(5);
            }
        }
        return canvas;
    }

    private static Graphics frame;

    /** Paints n frames, as the canvas's thread does. */
    static void frames(int n) {
        if (frame == null) {
            frame = Image.createImage(176, 220).getGraphics();
        }
        for (int i = 0; i < n; i++) {
            // canvas() must have run first, or canvas is null here.
            canvas.paint(frame);
        }
    }

    /** Holds a key flag of MatchCanvas for one frame, then runs the frames of any fade. */
    static void press(String key) throws Exception {
        // key must name a static boolean field declared in MatchCanvas.
        MatchCanvas.class.getDeclaredField(key).setBoolean(null, true);
        frames(1);
        // Cleared after one frame, so the canvas sees a single press rather than a held key.
        MatchCanvas.class.getDeclaredField(key).setBoolean(null, false);
        frames(10);
    }
}

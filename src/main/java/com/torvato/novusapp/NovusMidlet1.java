package com.torvato.novusapp;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Program 2's MIDlet: creates the canvas once, shows it full screen and starts its thread.
 */
public class NovusMidlet1 extends MIDlet {

	public static NovusMidlet1 instance;
	public static Display display;
	public static String versionText;
	MatchCanvas canvas;

	public NovusMidlet1() {
		instance = this;
	}

	public void startApp() {
		// startApp runs again on every resume, so the canvas and its thread are built only on the
		// first call, and later calls just show the canvas again.
		if (canvas == null) {
			display = Display.getDisplay(this);
			versionText = getAppProperty("MIDlet-Version");
			canvas = new MatchCanvas();
			canvas.setFullScreenMode(true);
			canvas.start();
		}
		display.setCurrent(canvas);
	}

	// The host pauses without hiding the canvas, so the canvas is told it is hidden.
	public void pauseApp() {
		canvas.hideNotify();
	}

	public void destroyApp(boolean unconditional) {
		MatchCanvas.running = false;
		MatchCanvas.stopMusic();
	}

	// Called by the canvas thread once running is cleared.
	public void shutdown() {
		destroyApp(true);
		notifyDestroyed();
	}
}

/*
 * Shows operator-supplied text from Platform properties in a scrolling text box, with the
 * "Operator-Mode" property choosing the content and the allowed actions. The constructor builds
 * the box from the menu, prompt, message and URL properties. handleInput leaves for screen 2 on
 * the right soft key and, in modes 1 and 2, tries midlet.connect to Operator-URL on key 8.
 * updateGame scrolls the box, and paint draws it with the HUD and mode-dependent softkeys.
 * promptShown links the last two: once a failed connect swaps in fallback text, key 8 is ignored
 * and the select softkey disappears.
 */
import com.spl.Platform;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class OperatorScreen extends BaseScreen {

	// Message box
	ScrollingTextBox messageBox;

	// Misc graphics
	public Image hudImage;
	public Image arrowImage;

	/**
	 * A value assigned before construction is kept; the default applies only while it is still
	 * null.
	 */
	public static String creditsPath = null;
	int hudState = 0;

	// Connectresult
	boolean connectResult = false;

	// Shown state
	public byte promptShown = 0;

	BitmapFont bodyFont;
	BitmapFont headerFont;

	public OperatorScreen(GlobalSettings gameCanvas) {

		Trace.currentMethod = "gameGMG";

		if (creditsPath == null) {
			creditsPath = "/commonFiles/credits.txt";
		}

		// Get reference to the canvas
		this.gameCanvas = gameCanvas;

		// Get fonts
		bodyFont = gameCanvas.textRenderer;
		// Both fonts are the same renderer, so header and body text share one font.
		headerFont = gameCanvas.textRenderer;

		// Number of lines of text per page
		int messageLines = ((gameCanvas.screenHeight / 3) * 2)
				/ bodyFont.lineHeight;

		// Load up the raw text file...
		StringBuffer rawText = new StringBuffer();
		// Each byte is appended as one char, so the file is read as single-byte text; an exception
		// stops reading with what was read so far, and finally closes the stream.
		InputStream lazyHelper = null;
		try {
			lazyHelper = UiUtils.getInputStream(
					creditsPath, this);
			int lazyCycleBack;
			while ((lazyCycleBack = lazyHelper.read()) != -1) {
				rawText.append((char) lazyCycleBack);
			}
		} catch (Exception e) {
		} finally {
			try {
				if (lazyHelper != null)
					lazyHelper.close();
			} catch (Exception e) {
			}
		}
		;

		// Cut it using "$$$"
		UiUtils.replace(rawText.toString(), "$$$",
				gameCanvas.version);

		// Get the necessary fields
		String menuText = Platform.instance.getProperty("Operator-Menu", 2);
		String messageText = Platform.instance.getProperty(
				"Operator-Message", 2);
		String urlText = Platform.instance.getProperty("Operator-URL", 2);
		Platform.instance.getProperty(
				"Operator-URL-TXT", 2);

		String promptText = Platform.instance.getProperty("Operator-Prompt",
				2);

		// Each marker character in the prompt is swapped for a fixed low character code before it
		// reaches the text box; in the message and menu text only '(' is swapped.
		if (promptText.indexOf('^') != -1) {
			promptText = promptText.replace('^', (char) 15);
		}
		if (promptText.indexOf('`') != -1) {
			promptText = promptText.replace('`', (char) 26);
		}
		if (promptText.indexOf('[') != -1) {
			promptText = promptText.replace('[', (char) 22);
		}
		if (promptText.indexOf(']') != -1) {
			promptText = promptText.replace(']', (char) 20);
		}

		if (promptText.indexOf('(') != -1) {
			promptText = promptText.replace('(', (char) 14);
		}
		if(messageText.indexOf('(') != -1){
			messageText = messageText.replace('(', (char) 14);
		}
		if (menuText.indexOf('(') != -1) {
			menuText = menuText.replace('(', (char) 14);
		}

		if (promptText.indexOf(')') != -1) {
			promptText = promptText.replace(')', (char) 8);
		}

		if (promptText.indexOf('~') != -1) {
			promptText = promptText.replace('~', (char) 18);
		}

		// Depending on the operator mode show either the menu with the prompt
		// or the menu with the message and url
		if (Platform.instance.getProperty("Operator-Mode", 2)
				.compareTo("1") == 0) {
			// Modes 1 and 2 build the same box, menu and prompt joined by "++", starting a sixth
			// of the way down. Its page is two thirds of the screen in whole lines, e.g. height
			// 320 and lineHeight 16 give 320/3=106, 106*2=212, 212/16=13 lines.
			messageBox = new ScrollingTextBox(menuText + "++" + promptText,
					0, (gameCanvas.screenHeight / 6), gameCanvas.screenWidth,
					messageLines, bodyFont, headerFont);
		} else if (Platform.instance.getProperty("Operator-Mode", 2)
				.compareTo("2") == 0) {
			messageBox = new ScrollingTextBox(menuText + "++" + promptText,
					0, (gameCanvas.screenHeight / 6), gameCanvas.screenWidth,
					messageLines, bodyFont, headerFont);
		} else if (Platform.instance.getProperty("Operator-Mode", 2)
				.compareTo("3") == 0) {
			// Mode 3 shows the menu, message and URL instead of the prompt, and builds the box
			// only when fxMode is 1.
			if (gameCanvas.fxMode == 1) {
				messageBox = new ScrollingTextBox(menuText + "+++" + messageText
						+ "++"
						+ urlText,0, (gameCanvas.screenHeight / 6),
						gameCanvas.screenWidth, messageLines, bodyFont,
						headerFont);
				
			}
		}
		// Get the image
		arrowImage = ImageLoader.load("/gameRunning/arrow.png");
		hudImage = ImageLoader.load("/gameRunning/smallHUD.png");
	}

	/**
	 * The right soft key always leaves for screen 2. Key 8 only acts in modes 1 and 2, and only
	 * before the fallback prompt is shown, so a second press does nothing.
	 */
	public final void handleInput() {
		Trace.currentMethod = "input";

		if (gameCanvas.keyAction == gameCanvas.rightSoftKey) {
			GameCanvasBase.screenManager.switchScreen((byte) 2);
			return;
		} else if (gameCanvas.keyAction == 8 && (promptShown == 0)) {

			if ((Platform.instance.getProperty("Operator-Mode", 2)
					.compareTo("1") == 0)|| (Platform.instance.getProperty("Operator-Mode", 2)
					.compareTo("2") == 0))
			{

				boolean exceptionThrown = false;

				// Only whether connect threw decides the next step; connectResult is printed but
				// not tested.
				try {
					connectResult = gameCanvas.midlet
							.connect(Platform.instance.getProperty("Operator-URL", 2));
				} catch (Exception e) {
					exceptionThrown = true;
				}

				System.out.println("Result: " + connectResult);

				if (!exceptionThrown) {
					// After a connect that did not throw, mode 1 exits the app and mode 2 moves on
					// to screen 2.
					if ((Platform.instance.getProperty(
							"Operator-Mode", 2)
							.compareTo("1") == 0)) {
						gameCanvas.midlet.exitApp(true);
					} else {
						// Continue
						 GameCanvasBase.screenManager.switchScreen((byte) 2);
					}
				} else {
					// On failure the box is rebuilt with Operator-URL-TXT in place of the prompt,
					// using the constructor's layout.
					String menuText = Platform.instance.getProperty("Operator-Menu", 2);
					String messageText = Platform.instance.getProperty(
							"Operator-Message", 2);
					Platform.instance.getProperty("Operator-URL", 2);

					String promptText = Platform.instance.getProperty(
							"Operator-URL-TXT", 2);

					// Number of lines of text per page
					int messageLines = ((gameCanvas.screenHeight / 3) * 2)
							/ bodyFont.lineHeight;
					
					messageBox = null; 
					messageBox = new ScrollingTextBox(menuText + "+++"
							+ messageText + "++"
							+ promptText, 0, (gameCanvas.screenHeight / 6),
							gameCanvas.screenWidth, messageLines, bodyFont,
							headerFont);

					// Blocks later key 8 presses and makes paint drop the middle select softkey.
					promptShown = 1;
				}
			}

		}
	}

	public final void updateGame() {
		Trace.currentMethod = "processGameLogic";

		// upHeld scrolls up one line and downHeld scrolls down one line. Both need messageBox to be
		// non-null.
		if (gameCanvas.upHeld == 1) {
			messageBox.scroll(-1);
		} else if (gameCanvas.downHeld == 1) {
			messageBox.scroll(1);
		}
	}

	public final void paint(Graphics g) {

		Trace.currentMethod = "paint";

		// Display message box
		messageBox.paint(g);

		g.setClip(0, 0, clipWidth, clipHeight);

		// Draw the HUD
		g.drawImage(hudImage, 0, gameCanvas.screenHeight, Graphics.BOTTOM
				| Graphics.LEFT);
		g.drawImage(hudImage, 0, gameCanvas.screenHeight, Graphics.BOTTOM
				| Graphics.LEFT);

		// Softkeys
		if ((Platform.instance.getProperty("Operator-Mode", 2)
				.compareTo("1") == 0)
				|| (Platform.instance.getProperty("Operator-Mode", 2)
						.compareTo("2") == 0)) {
			// keyBack goes in the left argument, which drawSoftkeys draws at the right edge,
			// matching the right soft key that handleInput maps to screen 2.
			if (promptShown == 1) {
				drawSoftkeys(g, keyBack, noKey, noKey);
			} else {
				drawSoftkeys(g, keyBack, keySelect, noKey);
			}
		} else if ((Platform.instance.getProperty("Operator-Mode", 2)
				.compareTo("3") == 0)) {
			// Mode 3 never offers select, since handleInput ignores key 8 there.
			drawSoftkeys(g, keyBack, noKey, noKey);
		}

		// Arrow metrics are queried, but no arrows are drawn
		arrowImage.getHeight();

		if (hudState == 1) {
			arrowImage.getHeight();
		}

	}
}

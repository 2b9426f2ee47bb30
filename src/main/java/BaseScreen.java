/*
 * Base for the game's screens. It holds the shared softkey and arrow images, strings read from a
 * text file, and a frame counter that animates the arrows. reset, pause, handleInput and paint do
 * nothing here beyond setting Trace.currentMethod. updateGame advances arrowOffset, which
 * drawArrows adds or subtracts so the arrows bounce. Every drawing helper positions images from
 * gameCanvas.screenWidth and screenHeight, so gameCanvas must be set before any of them runs.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BaseScreen {
	// Frame (animation) meta
	int frameTick = 0;
	int frameLimit = 15;
	/**
	 * Pixel shift for the arrows; updateGame toggles it between 1 and 3 (1+2=3, then 5%4=1).
	 */
	int arrowOffset = 1;

	/**
	 * Not assigned here; a subclass must set it (OperatorScreen does in its constructor) before
	 * any draw helper runs.
	 */
	GlobalSettings gameCanvas;
	GameContext career;

	Popup optionStore;

	// Images.
	Image[] softkeyImages;
	Image[] arrowImages;

	// Clip width and height
	int clipWidth;
	int clipHeight;

	// Softkey defines
	byte keyBack = 0;
	byte keySelect = 1;
	byte keyMenu = 2;
	byte keyQuick = 3;
	byte keyCross = 4;
	byte keyTick = 5;

	byte arrowLeft = 0;
	byte arrowRight = 1;
	byte arrowUp = 2;
	byte arrowDown = 3;

	/**
	 * One past the last softkeyImages index (0-5); passing it to drawSoftkeys or drawArrows skips
	 * that slot.
	 */
	byte noKey = 6;

	Image backgroundImage;
	int extraState;

	// Strings
	public String titleText;
	public String versionText;
	public String labelText;
	public String hintText;
	public String moreText;
	public String footerText;
	
	protected BaseScreen() {

		// Load up the firstTime textfile...
		StringList strs = UiUtils
				.loadTextFile("/commonFiles/dynamoScreen.txt", this);
		
		titleText = strs.getLine(0);
		strs.getLine(1);
		strs.getLine(2);
		versionText = strs.getLine(3);
		labelText = strs.getLine(4);
		hintText = strs.getLine(5);
		moreText = strs.getLine(6);
		footerText = strs.getLine(7);
		strs.getLine(8);
		
		System.out.println(""+(int)versionText.charAt(1)+"       "+labelText);
		

		
		// Softkey images
		softkeyImages = new Image[6];
		softkeyImages[keyBack] = ImageLoader
				.load("/gameRunning/backbutton.png");
		softkeyImages[keySelect] = ImageLoader
				.load("/gameRunning/selectbutton.png");
		softkeyImages[keyMenu] = ImageLoader
				.load("/gameRunning/menubutton.png");
		softkeyImages[keyQuick] = ImageLoader
				.load("/gameRunning/quickbutton.png");
		softkeyImages[keyCross] = ImageLoader
				.load("/gameRunning/crossButton.png");
		softkeyImages[keyTick] = ImageLoader
				.load("/gameRunning/tickButton.png");

		// Arrow images
		arrowImages = new Image[4];
		// Both slots load the same right-pointing image; drawArrows reads only the arrowRight slot
		// and turns it with drawRegion transforms, and the up and down slots stay null.
		arrowImages[arrowLeft] = ImageLoader.load(
				"/gameRunning/arrowRight.png");
		arrowImages[arrowRight] = ImageLoader.load(
				"/gameRunning/arrowRight.png");

	}

	public void reset() {
	};

	public void pause() {
	}

	public void handleInput() {
		Trace.currentMethod = "input";
	};

	public void updateGame() {
		Trace.currentMethod = "processGameLogic";

		frameTick++;

		// Every 15 calls the offset flips, e.g. 1 becomes 3 on call 15 and back to 1 on call 30.
		if (frameTick == frameLimit) {
			arrowOffset += 2;
			arrowOffset %= 4;

			frameTick = 0;
		}
	};

	public void paint(Graphics g) {
		Trace.currentMethod = "paint";
	};

	// Draw the softkeys at any arbitrary points on the screen
	public final void drawSoftkeys(Graphics g, byte left, byte middle,
			byte right) {
		Trace.currentMethod = "drawSoftkeys";

		// Draw the selected softkeys.
		g.translate(-1, 0);

		// Draw left-hand softkey.
		if (right != noKey) {
			// The right argument is drawn at the left edge and the left argument at the right
			// edge. The translates of -1, +2, -1 sum to zero, so the left-edge key sits 1 px
			// further left, the right-edge key 1 px further right, the middle key unshifted, and
			// the origin ends where it started.
			g.drawImage(softkeyImages[right], 2, gameCanvas.screenHeight,
					Graphics.BOTTOM | Graphics.LEFT);
		}

		// Draw right-hand softkey.
		g.translate(2, 0);
		if (left != noKey) {
			g.drawImage(softkeyImages[left], gameCanvas.screenWidth - 2,
					gameCanvas.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
		}

		// Draw middle softkey.
		g.translate(-1, 0);
		if (middle != noKey) {
			g.drawImage(softkeyImages[middle], gameCanvas.screenWidth / 2,
					gameCanvas.screenHeight, Graphics.BOTTOM | Graphics.HCENTER);
		}
	}

	// Draw the softkeys at any arbitrary points on the screen
	public final void drawSoftkeyImages(Graphics g, Image left, Image middle,
			Image right) {
		// Same layout as drawSoftkeys, but null skips a slot instead of noKey and there is no 1 px
		// shift.
		Trace.currentMethod = "drawSoftkeys";

		// Draw left-hand softkey.
		if (right != null) {
			g.drawImage(right, 2, gameCanvas.screenHeight, Graphics.BOTTOM
					| Graphics.LEFT);
		}

		// Draw right-hand softkey.
		if (left != null) {
			g.drawImage(left, gameCanvas.screenWidth - 2,
					gameCanvas.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
		}

		// Draw middle softkey.
		if (middle != null) {
			g.drawImage(middle, gameCanvas.screenWidth / 2,
					gameCanvas.screenHeight, Graphics.BOTTOM | Graphics.HCENTER);
		}
	}

	// Draw arrows.
	public final void drawArrows(Graphics g, byte left, byte right) {
		Trace.currentMethod = "drawArrows";

		// left == {left, up} ; right == {right, down}

		// Draw the selected arrows.

		// Draw left- or up-hand arrow.
		if (left != noKey) {
			if (left == arrowLeft) {
				// Transform 2 is the MIDP mirror transform, turning the right arrow to point left;
				// x is the select key's left edge plus arrowOffset, so it steps 2 px inward as the
				// offset goes from 1 to 3.
				g.drawRegion(arrowImages[arrowRight], 0, 0,
						arrowImages[arrowRight].getWidth(),
						arrowImages[arrowRight].getHeight(), 2,
						(gameCanvas.screenWidth / 2)
								- (softkeyImages[keySelect].getWidth() / 2)
								+ arrowOffset, gameCanvas.screenHeight,
						Graphics.BOTTOM | Graphics.LEFT);
			} else if (left == arrowUp) {
				g.drawRegion(arrowImages[arrowRight], 0, 0,
						arrowImages[arrowRight].getWidth(),
						arrowImages[arrowRight].getHeight(), 6,
						(gameCanvas.screenWidth / 2)
								- (softkeyImages[keySelect].getWidth() / 2),
						(gameCanvas.screenHeight - softkeyImages[keySelect]
								.getHeight()) + arrowOffset, Graphics.TOP
								| Graphics.LEFT);
			}
		}

		// Draw right- or down-hand arrow.
		if (right != noKey) {
			if (right == arrowRight) {
				g.drawImage(arrowImages[arrowRight], (gameCanvas.screenWidth / 2)
						+ (softkeyImages[keySelect].getWidth() / 2)
						- arrowOffset, gameCanvas.screenHeight, Graphics.BOTTOM
						| Graphics.RIGHT);
			} else if (right == arrowDown) {
				// Transform 5 rotates 90 degrees clockwise so the arrow points down; y gets +3
				// minus arrowOffset (offset 1 gives +2, offset 3 gives 0), so it moves opposite to
				// the up arrow.
				g.drawRegion(arrowImages[arrowRight], 0, 0,
						arrowImages[arrowRight].getWidth(),
						arrowImages[arrowRight].getHeight(), 5,
						(gameCanvas.screenWidth / 2)
								+ (softkeyImages[keySelect].getWidth() / 2),
						((gameCanvas.screenHeight - softkeyImages[keySelect]
								.getHeight()) + 3)
								- arrowOffset, Graphics.TOP | Graphics.RIGHT);
			}
		}
	}
};

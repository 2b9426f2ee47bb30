/*
 * Shows the credits text in a scrolling box with a back soft key. The constructors pick the box's
 * top y and hand it to initCredits, which reads the whole credits file, swaps in the game version
 * and builds the ScrollingTextBox. Each frame, updateGame scrolls the box while up or down is held
 * and handleInput leaves on the right soft key. paint draws the box, the HUD strip, and scroll
 * arrows that depend on the box's scroll flags.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CreditsScreen extends BaseScreen {
    ScrollingTextBox creditsText;
    public Image smallHud;
    boolean creditsFromDefault = false;
    BitmapFont textFont;
    BitmapFont titleFont;
    public static String creditsPath;
    public CreditsScreen(GlobalSettings gameCanvas) {
        Trace.currentMethod="gameCredits";
        // The default top is frameLimit plus two text lines below the top of the screen.
        initCredits(gameCanvas, gameCanvas.frameLimit+gameCanvas.textRenderer.height*2);
    }
    public CreditsScreen(GlobalSettings gameCanvas, int y) {
        Trace.currentMethod="gameCredits";
        initCredits(gameCanvas, y);
    }
    private void initCredits(GlobalSettings gameCanvas, int y) {
        int lines;
        Trace.currentMethod="init";
        // creditsPath is static, so a path set before construction chooses the file, and a null
        // path falls back to the default file. Only the default file, or a long text, later gets
        // scroll arrows.
        if (creditsPath==null || creditsPath.equals("/commonFiles/credits.txt")) {
            creditsFromDefault = true;
            creditsPath="/commonFiles/credits.txt";
        }
        this.gameCanvas = gameCanvas;
        textFont = this.gameCanvas.textRenderer;
        titleFont = this.gameCanvas.textRenderer;
        // The box shows two thirds of the screen in whole text lines: a 320 px screen with 16 px
        // text gives 106*2/16 = 13 lines.
        lines = ((this.gameCanvas.screenHeight / 3) * 2) / textFont.height;
        StringBuffer sb=new StringBuffer();
        InputStream inputStream = null;
        try {
            inputStream = UiUtils.getInputStream(creditsPath, this);
            int r1 = 0;
            // Each byte becomes one char as it is read, so the file is not decoded as a multi-byte
            // encoding.
            while ((r1=inputStream.read())!=-1){
                sb.append((char)r1);
            }
        }
        catch (Exception e){
            // an unreadable credits file leaves the text empty
        }
        finally {
            try {
                if (inputStream != null)
                    inputStream.close();
            } catch (Exception e) {
            }
        }
        // Every "$$$" in the text becomes the game version.
        StringBuffer credits = new StringBuffer(UiUtils.replace(sb.toString(),"$$$",gameCanvas.version));
        smallHud = ImageLoader.load("/gameRunning/smallHUD.png");
        // The box has a margin of one twelfth of the screen on each side: on a 240 px screen it
        // starts at x 20 and is 200 px wide.
        creditsText = new ScrollingTextBox(credits.toString(), this.gameCanvas.screenWidth / 12, y, this.gameCanvas.screenWidth - (2 * (this.gameCanvas.screenWidth / 12)), lines, textFont, titleFont);
        ImageLoader.load("/gameRunning/arrow2.png");
    }

    public final void handleInput() {
        Trace.currentMethod = "input";
        if (this.gameCanvas.keyAction==gameCanvas.rightSoftKey) {

            Trace.transitionType=1;
            GameCanvasBase.screenManager.switchScreen((byte)2);
        }
    }

    public final void updateGame() {
        Trace.currentMethod = "processGameLogic";
        // Up takes priority when both keys are held.
        if (this.gameCanvas.upHeld==1) {
            this.creditsText.scroll(-1);
        } else if (this.gameCanvas.downHeld==1) {
            this.creditsText.scroll(1);
        }
    }

    public final void paint(Graphics graphics) {
        Trace.currentMethod = "paint";
        creditsText.paint(graphics);
        drawSoftkeys(graphics, keyBack, noKey, noKey);
        graphics.drawImage(smallHud, 0, this.gameCanvas.screenHeight, 36);
        // Arrows appear only for texts of at least 30 lines or for the default credits file. Each
        // arrow shows only while the box reports that it can scroll further down or has been
        // scrolled down.
        if (((TextBox) creditsText).lines.lineCount() >= 30 || creditsFromDefault) {
            if (this.creditsText.canScrollDown==1) {
                drawArrows(graphics, noKey, arrowDown);
            }
            if (this.creditsText.wasScrolledDown==1) {
                drawArrows(graphics, arrowUp, noKey);
            }
        }
        drawSoftkeys(graphics, keyBack, noKey, noKey);
    }
}

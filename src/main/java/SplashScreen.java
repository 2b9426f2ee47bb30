/*
 * Runs the opening splash as a phase counter. Each paint call moves phase on by one until it
 * reaches 10, drawing one of nine images on a filled screen for phases 0..8 with set delays. At
 * phase 10, updateGame either jumps straight to 11 when fxMode is 1 or waits while slideOffset
 * counts up to the screen width, with the operator logo drawn meanwhile. At phase 11 a blinking
 * prompt shows and any input switches to screen 1.
 */
import com.spl.Platform;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends BaseScreen
{
   
	Image[] splashImages;
   
	byte phase = 0;
   
	Image  pressAnyImage;
   
	int slideX;
   
	int slideOffset;
   
	int frameCounter;
   
	Image  operatorLogo;
   
	String splashText;

    /**
     * The Operator-Mode property sets fxMode to 1 for "0", "1" and "2". For "3" the operator logo
     * is loaded, and fxMode becomes 1 whenever no logo is loaded, so paint never draws a missing
     * logo.
     */
    public SplashScreen( GlobalSettings deploymentData)
    {
    	
        Trace.currentMethod = "gameSplash";
        gameCanvas = deploymentData;
        pressAnyImage = ImageLoader.load("/gameRunning/pressAny.png");
        // slideX still holds its default 0 here, so the slide starts at offset 0.
        slideOffset = -slideX;
        StringList textFile = UiUtils.loadTextFile("/commonFiles/gameSplash.txt", this);
        splashText = textFile.getLine(0);
        textFile.getLine(1);
        deploymentData.textRenderer.createInvertedSet(-16777216);
        String keyA = "Operator-Mode";
        if (Platform.instance.getProperty(keyA,2).compareTo("0") == 0)
            deploymentData.fxMode = 1;
        String keyB = "Operator-Mode";
        if (Platform.instance.getProperty(keyB,2).compareTo("1") != 0)
        {
            String keyC = "Operator-Mode";
            if (Platform.instance.getProperty(keyC,2).compareTo("2") == 0)
                deploymentData.fxMode = 1;
        }
        else
        {
            deploymentData.fxMode = 1;
        }
        String keyD = "Operator-Mode";
        if (Platform.instance.getProperty(keyD,2).compareTo("3") == 0)
        {
            StringBuffer buffer = new StringBuffer().append("/");
            String keyE = "Operator-Logo";
            operatorLogo = ImageLoader.load(buffer.append(Platform.instance.getProperty(keyE,2)).toString());
        }
        if (operatorLogo == null)
            deploymentData.fxMode = 1;
    }

    public final void handleInput()
    {
        Trace.currentMethod = "input";

        // Input is ignored until the prompt phase, so the image sequence cannot be skipped.
        if (phase == 11)
            GameCanvasBase.screenManager.switchScreen((byte)1);
    }

    public final void updateGame()
    {
        Trace.currentMethod = "processGameLogic";

        // Loads the nine images once: index 0 from P1 and the other eight from D1. The shared
        // gameCanvas.frameA serves as the loop counter and is left at 9.
        if (splashImages == null)
        {
            splashImages = new Image[9];
            for (gameCanvas.frameA =  0; gameCanvas.frameA < splashImages.length; gameCanvas.frameA++)
                if (gameCanvas.frameA == 0)
                    splashImages[0] = ImageLoader.load("/gameRunning/P1.png");
                else
                    splashImages[gameCanvas.frameA] = ImageLoader.load("/gameRunning/D1.png");

        }

        if (phase == 10)
        {
            // With fxMode 1 there is no logo to show, so the slide wait is skipped.
            if (gameCanvas.fxMode == 1)
                phase = 11;
            slideOffset++;

            if (slideOffset >= gameCanvas.screenWidth)
                phase = (byte)(phase + 1);
        }

    }

    public final void paint(Graphics graphics)
    {
        Trace.currentMethod = "paint";

        if (gameCanvas.midlet.gameCanvas.backgroundImages == null)
            gameCanvas.midlet.gameCanvas.loadBackgroundImages();

        // Phase 1 holds for 1.54 s and phase 9 for 2.54 s; every other phase below 10 waits 60 ms,
        // so the image sequence runs once per paint call.
        if (phase == 1)
        {
            try
            {
                Thread.sleep(1540L);
            }
            catch (Exception object) {}
        }
        else if (phase == 9)
        {
            try
            {
                Thread.sleep(2540L);
            }
            catch (Exception object) {}
        }
        else if (phase < 10)
        {
            try
            {
                Thread.sleep(60L);
            }
            catch (Exception object2){}
        }

        if (phase <= 8)
        {
            graphics.setColor(16777215);
            graphics.fillRect(0, 0, gameCanvas.screenWidth, gameCanvas.screenHeight);

            // Anchor 3 is HCENTER|VCENTER, which centres the image on the screen.
            graphics.drawImage(splashImages[phase], gameCanvas.screenWidth / 2, gameCanvas.screenHeight / 2, 3);

            if (phase == 0)
                ;

        }
        else
        {
            if (phase == 11)
            {
                frameCounter++;
                graphics.drawImage(pressAnyImage, gameCanvas.screenWidth / 2, gameCanvas.screenHeight - (gameCanvas.screenHeight / 6) - gameCanvas.textRenderer.lineHeight, 17);

                // Shows the prompt text for 30 frames, then hides it for 30.
                if ((frameCounter / 30) % 2 == 0)
                    gameCanvas.textRenderer.drawText(graphics, gameCanvas.screenWidth / 2, gameCanvas.screenHeight - (gameCanvas.screenHeight / 6) - gameCanvas.textRenderer.lineHeight + ((gameCanvas.textRenderer.lineHeight + 4) / 2), splashText, 1, 3);

            }

            gameCanvas.textRenderer.drawText(graphics, gameCanvas.screenWidth / 2, gameCanvas.screenHeight - 1, "(c) Acme Studio 2009", 1, 2);

            // Only reachable with fxMode 0, which the constructor keeps only when a logo was
            // loaded. Anchor 17 is HCENTER|TOP.
            if (gameCanvas.fxMode == 0 && (phase == 9 || phase == 10))
                graphics.drawImage(operatorLogo, gameCanvas.screenWidth / 2, 0, 17);

        }

        // Stops at 10 so that updateGame, not paint, handles the move to 11.
        if (phase < 10)
            phase = (byte)(phase + 1);

    }

}

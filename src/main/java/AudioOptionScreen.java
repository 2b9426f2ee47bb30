/*
 * Shows an audio choice screen and stores the player's answer in the shared settings. The
 * constructor loads two text lines and three images, updateGame wraps the second line to clipWidth
 * once, and paint draws those wrapped lines above a bottom bar that holds the first line between a
 * tick and a cross icon. handleInput writes volumeMusic and soundOn and switches screen. paint
 * reads wrappedText without a null check, so updateGame must run before the first paint.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AudioOptionScreen extends BaseScreen
{
	BitmapFont font;
	
	StringList wrappedText;
	
	int textY = 0;
	
	public Image audioBarImage;
	public String enableLabel;
	public String disableLabel;
	public Image tickIcon;
	public Image crossIcon;
	
	public AudioOptionScreen(GlobalSettings gameCanvas)
	{
		DebugLog.lastCall = "gameEnableAudio";
		
		this.gameCanvas = gameCanvas;
		font = gameCanvas.textRenderer;
		
		// Index 0 is the label on the bottom bar and index 1 the wrapped prompt, so the file needs
		// at least two lines.
		StringList labels = UiUtils.loadTextFile("/commonFiles/gameEnableAudio.txt", this);
		enableLabel = labels.get(0);
		disableLabel = labels.get(1);
		
		tickIcon = ImageLoader.load("/gameRunning/tickButton.png");
		crossIcon = ImageLoader.load("/gameRunning/crossButton.png");
		
		audioBarImage = ImageLoader.load("/gameRunning/audioBar.png");
		
		DebugLog.title = gameCanvas.midlet.gameCanvas.labels[0];
	}
	
	public final void handleInput()
	{
		DebugLog.lastCall = "input";
		
		// Confirm or key 8 enables music and clears soundOn; back does the reverse, and both open
		// screen 2, the main menu.
		if(gameCanvas.keyAction == gameCanvas.leftSoftKey || 
			gameCanvas.keyAction == 8)
		{
			gameCanvas.volumeMusic = 1;
			gameCanvas.soundOn = 0;
			GameCanvasBase.screenManager.switchScreen((byte) 2);
		}
		if(gameCanvas.keyAction == gameCanvas.rightSoftKey)
		{
			gameCanvas.volumeMusic = 0;
			gameCanvas.soundOn = 1;
			GameCanvasBase.screenManager.switchScreen((byte) 2);
		}
	}
	
	public final void updateGame()
	{
		DebugLog.lastCall = "processGameLogic";
		
		if(wrappedText == null)
		{
			// Wrapped only once, on the first update, and reused by every later paint.
			wrappedText = UiUtils.wrapText(font, disableLabel, clipWidth);
		}
	}
	
	public final void paint(Graphics gc)
	{
		DebugLog.lastCall = "paint";
		
		// The text starts ten line heights above the bottom; for example, screenHeight 320 and
		// lineHeight 12 give 200.
		textY = gameCanvas.screenHeight - font.lineHeight * 10;
		
		// The shared gameCanvas.frameA serves as the loop counter, so paint leaves it equal to the
		// wrapped line count.
		for(gameCanvas.frameA = 0; gameCanvas.frameA < wrappedText.size(); gameCanvas.frameA++)
		{
			font.drawTextHeight(gc, clipWidth / 2, 
				textY, wrappedText.get(gameCanvas.frameA), 
					     1, 0);
			textY += font.lineHeight;
		}
		
		// Anchor 36 is BOTTOM|LEFT, so the bar's bottom edge sits on the screen's bottom edge.
		gc.drawImage(audioBarImage,0,gameCanvas.screenHeight,36);
		
		font.drawTextHeight(gc,gameCanvas.screenWidth/2, gameCanvas.screenHeight-1,
				enableLabel, 1, 2);
		
		gc.drawImage(tickIcon, 1, gameCanvas.screenHeight, 36);
		// Anchor 40 is BOTTOM|RIGHT, which puts the cross in the bottom-right corner, mirroring
		// the tick at the left.
		gc.drawImage(crossIcon, gameCanvas.screenWidth - 1, gameCanvas.screenHeight, 40);	
	}
}

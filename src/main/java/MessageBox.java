/*
 * Keeps a newest-first inbox of at most three messages in three parallel StringLists (text, sender
 * and a one-character state), plus a wrappedLines array in the same order. addMessage fills a text
 * from a randomly chosen alternative of a template line, trims the lists to three, rebuilds
 * wrappedLines and recounts unreadCount. paintMessages draws either every entry as a box or the
 * selected message in full, depending on viewMode, and handleInput moves the selection, marks a
 * message read and switches modes. The three lists must always change at the same index together,
 * because every method reads them by one position.
 */
import com.spl.Platform;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MessageBox
{
	StringList messageTexts;
	StringList messageSenders; 
	/**
	 * Each state is one char whose code is templateIndex + 0x32 while unread and templateIndex
	 * once opened.
	 */
	StringList messageStates;
	GlobalSettings gameState;
	GameScreen screen;
	
	Image currentIcon;
	
	int areaY;
	int areaX;
	int areaWidth;
	int areaHeight;
	int textY;
	int iconX;
	int boxHeight;
	int textWidth;
	int margin = 5;
	int shadowColor;
	
	Image messageIcon;
	Image alertIcon;
	
	int selectedIndex = 0;
	
	/**
	 * viewMode is compared with listMode (0) and detailMode (1), which are plain fields rather
	 * than constants.
	 */
	int viewMode = 0;
	int listMode = 0;
	int detailMode = 1;
	/**
	 * While this is nonzero, paintMessages keeps entries even when they overflow the area.
	 */
	int overflowFlag;
	
	/**
	 * Holds the text at the same index wrapped to areaWidth - 2*margin; only addMessage rebuilds
	 * it.
	 */
	StringList[] wrappedLines;
	
	StringList messageTemplates;
	String[] labels;
	public int unreadCount = 0;
	public int pendingFlag = 0;
	public int fadeLimit = 100;
	
	
	public MessageBox(GameScreen mbMain, int areaY_, int areaX_, int areaWidth_, int areaHeight_)
	{
		StringList lines = UiUtils.loadTextFile("/commonFiles/extMessages.txt", this);
		// labels[0] is the title in paintMessages and labels[1] is the prefix before the sender in
		// the detail view.
		labels = new String[lines.size()];
		for (int n = 0; n < labels.length; n++)
		{
			labels[n] = lines.get(n); 
		}
		
		
		
		screen = mbMain;
		gameState = screen.gameCanvas;
		
		areaY = areaY_;
		areaX = areaX_;
		areaWidth = areaWidth_;
		areaHeight = areaHeight_;
		
		messageTemplates = UiUtils.loadTextFile(
							"/commonFiles/messageBody.txt", this);
		
		messageTexts = new StringList();
		messageSenders = new StringList();
		messageStates = new StringList();
		
		// Overwrites the unscaled areaX assigned above, leaving it in GameScreen.cellSize steps.
		areaX = areaX_ / GameScreen.cellSize;
		
		messageIcon = ImageLoader.load("/gameRunning/msgIcon.png");
		alertIcon = ImageLoader.load("/gameRunning/msgalert.png");
		
		shadowColor = gameState.textRenderer.createInvertedSet(0xFF000000);
		currentIcon = messageIcon;	
		// For example, a 16-pixel icon, a cellSize of 8 and a 240-pixel screen give iconX 24 and
		// textWidth 240 - 24 - 10 = 206.
		iconX = currentIcon.getWidth() + GameScreen.cellSize;
		textWidth = gameState.screenWidth - iconX - margin * 2;
	}
	
	public final void addMessage(int templateIndex, String supplement, String sender)
	{
		// While suppressMessages is set, the message is dropped with no vibration and no change to
		// any count.
		if(screen.suppressMessages != 0){return;}
		
		DebugLog.lastCall = "addMessage";
		if(gameState.volumeFx==1){
			Platform.instance.getDisplay().vibrate(100);
		} 
		
		// The recount further down replaces this clamped value once the lists have changed.
		unreadCount++;
		if(unreadCount>3){
			unreadCount = 3;
		}
		pendingFlag = 0;	
		
		String currentTemplate = messageTemplates.get(templateIndex);		
		String[] templates = UiUtils.split(currentTemplate, '|', true);	
		// The remainder's magnitude is below length, so abs gives a valid index; for example, with
		// "a|b|c" and nextInt -7, -7 % 3 = -1, giving index 1 and "b".
		currentTemplate = templates[Math.abs(gameState.random.nextInt() % templates.length)];
		currentTemplate = UiUtils.replace(currentTemplate, "REPLACE",  supplement);		
		messageTexts.prepend(currentTemplate);
		messageSenders.prepend(sender);
		// The state holds the template index offset by 0x32; values from 0x32 up mark an unread message.
		messageStates.prepend(""+(char)(templateIndex + 0x32));		
		
		// New messages go first, so when a fourth arrives the oldest, now the last, is removed
		// and the list stays at three entries.
		if(messageTexts.size() == 4)
		{
			int last = messageTexts.size() - 1;
			messageTexts.remove(last);
			messageSenders.remove(last);
			messageStates.remove(last);
		}
		
		// Rebuilt in full so that each index matches the lists again after the prepend and the
		// trim.
		wrappedLines = new StringList[messageTexts.size()];
		for(int n = 0; n < wrappedLines.length; n++)
		{
			wrappedLines[n] = UiUtils.wrapText(gameState.textRenderer, 
							messageTexts.get(n), areaWidth - margin*2);
		}
		
		// Recount the unread messages from the stored states.
		unreadCount = 0;
		for(int n = 0; n < messageStates.size(); n++)
		{
			if(messageStates.get(n).charAt(0)>=0x32){
				unreadCount++;
			}
		}
		// The selection returns to the newest message.
		selectedIndex = 0;
	}
	
	public final void paintMessages(Graphics gc)
	{
		DebugLog.lastCall = "paint";
		
		screen.drawTitle(gc,labels[0]);
	
				
		textY = screen.headerY;
		
		gc.setClip(0, 0, gameState.screenWidth, gameState.screenHeight);
		
		if(viewMode == listMode)
		{
			// Each kept entry advances textY by a margin, then a margin, two text lines and a
			// margin inside the box.
			for(int n = 0; n < messageTexts.size(); n++)
			{
				textY += margin;
				
				// The entry leaves the texts, senders and states together. Once one entry has no
				// room none after it has, so the entries kept keep their wrappedLines indexes.
				if(textY + boxHeight > areaY + areaHeight - gameState.textRenderer.lineHeight && overflowFlag == 0)
				{
					/* 
					 * Drops a message that has no space left in the area.
					 */
					// Only an unread message lowers the unread count.
					if(messageStates.get(n).charAt(0) >= 0x32)
					{
						unreadCount--;
					}
					messageTexts.remove(n);					
					messageSenders.remove(n);
					messageStates.remove(n);
					
					n -= 1;
					if(unreadCount < 0)
					{
						unreadCount = 0;
					}					
					continue;
				}
				else
				{

					if(messageStates.get(n).charAt(0) >= 0x32){
						// Anchor 24 is TOP|RIGHT, so the unread icon ends at iconX, just left of
						// the box.
						gc.drawImage(messageIcon,iconX,textY,24);
					}
				}				

				if(selectedIndex == n)
				{
					// The box height covers the sender line and the preview line with a margin
					// above and below them.
					drawSelectionBox(gc, 
						gameState.textRenderer.lineHeight*2 + margin*2, 
						0,true);
				}
				else
				{
					drawSelectionBox(gc, 
							gameState.textRenderer.lineHeight*2 + margin*2, 
							0,false);
				}
				
				
				gameState.textRenderer.swapGlyphSet(0);
				
				textY += margin;
				
				gameState.textRenderer.drawAligned(gc, margin+iconX, textY, messageSenders.get(n), 0, 0);
								
				textY += gameState.textRenderer.lineHeight;  
								
				// The preview is at most 20 characters of the first wrapped line, and "..." is
				// added even when the line is shorter.
				String firstLine = wrappedLines[n].get(0);
				String content = 
					firstLine.substring(0, Math.min(20, firstLine.length())) + "...";
				gameState.textRenderer.drawAligned(gc,margin+iconX,textY, content, 0, 0);
								
				textY += gameState.textRenderer.lineHeight; 
				
				textY += margin;
				
				gameState.textRenderer.swapGlyphSet(0);
			}
		}
		else if(viewMode == detailMode)
		{
			textY += margin;
			
			// The box height allows for the wrapped lines plus three more: the doubled sender line
			// and the half-line gap.
			drawSelectionBox(gc,(wrappedLines[selectedIndex].size()+3) * gameState.textRenderer.lineHeight, 0,true);
			
			textY += gameState.textRenderer.lineHeight / 2;
			
			gameState.textRenderer.swapGlyphSet(0);
			
			// drawText returns the height it used; doubling it leaves a blank line below the
			// sender.
			textY += gameState.textRenderer.drawText(gc, iconX+2, textY, 
					labels[1] + messageSenders.get(selectedIndex), 0, 0) * 2;
			
			for(int n = 0; n < wrappedLines[selectedIndex].size(); n++)
			{
				textY += gameState.textRenderer.drawText(gc, iconX+2, textY, 
						wrappedLines[selectedIndex].get(n), 0, 0);
			}

			gameState.textRenderer.swapGlyphSet(0);
		}
		
		gameState.textRenderer.drawAligned(gc, 1, gameState.screenHeight - 1,		
			screen.titleText, 
			              0, 2);
		
		gc.setClip(0, 0, gameState.screenWidth, gameState.screenHeight);
	}
	
	/**
	 * Draws an entry box at the current textY: a fill in white when selected (scrolled true) or
	 * light grey otherwise, then a black or mid-grey border.
	 */
	private void drawSelectionBox(Graphics gc, int maxHeight, int indicatorOffset, boolean scrolled)
	{	
		DebugLog.lastCall = "drawBox";
		
		if(scrolled == true)
		{
			gc.setColor(0xFFFFFF);
		}
		else
		{
			gc.setColor(0xDDDDDD);
		}	
		
		// The fillRect covers the whole screen, but this clip limits it to the box area; the clip
		// is reset straight after.
		gc.setClip(iconX + indicatorOffset, textY, textWidth - indicatorOffset, maxHeight);
		gc.fillRect(0, 0, gameState.screenWidth, gameState.screenHeight);	
		gc.setClip(0, 0, gameState.screenWidth, gameState.screenHeight);
		
		if(scrolled == true)
		{
			gc.setColor(0x000000);
		}
		else
		{
			gc.setColor(0x999999);
		}	
		
		// The border is boxHeight taller than the filled area.
		gc.drawRect(iconX + indicatorOffset, textY, textWidth - indicatorOffset, boxHeight + maxHeight);
	}
	
	public static void traceStatus()
	{
		DebugLog.lastCall = "pgl";
	}
	
	/**
	 * Returns false only while a message is open in the detail view.
	 */
	public final boolean canReturn()
	{
		DebugLog.lastCall = "canReturn";
		
		if(viewMode == detailMode)
		{
			return false;
		}
		return true;
	}

	public final void handleInput()
	{
		DebugLog.lastCall = "input";		
		if(viewMode == listMode)
		{			
			if(messageTexts.size() == 0)
			{
				return;
			}
			// Key 6 moves down and wraps; with three messages, index 2 becomes 3 and then 0.
			if(gameState.keyAction == 6)
			{
				selectedIndex++;
				selectedIndex %= messageTexts.size();
				
				return;
			}
			else if(gameState.keyAction == 1)
			{
				// Key 1 moves up, and index 0 wraps to the last entry.
				selectedIndex--;
				
				if(selectedIndex == -1)
				{
					selectedIndex += messageTexts.size();
				}
				
				return;
			}
			else if(gameState.keyAction == 8)
			{	
				// Opening an unread message lowers the count, clamped at zero.
				if(messageStates.get(selectedIndex).charAt(0) >= 0x32)
				{
					unreadCount--;
					
					if(unreadCount < 0)
					{
						unreadCount = 0;
					}
									
				}	
				if(messageStates.get(selectedIndex).charAt(0) >= 0x32)
				{	
					// Subtracting 50 (0x32) marks the message read; for example, template 4 is
					// stored as char 54 and becomes char 4.
					messageStates.set(selectedIndex,(char)(messageStates.get(selectedIndex).charAt(0)-50) +"");
				}	
				
				viewMode = detailMode;
				
				return;
			}
		}
		else if(viewMode == detailMode)
		{
			// Both key 8 and the right soft key return to the list.
			if(gameState.keyAction == 8)
			{
				viewMode = listMode;
				
				return;
			}
			else if(gameState.keyAction == gameState.rightSoftKey)
			{
				viewMode = listMode;
			}
			
		}
	}
}

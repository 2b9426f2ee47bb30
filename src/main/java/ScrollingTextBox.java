/*
 * Draws wrapped text shifted up by half of scrollOffset, and lets scroll move that offset in steps
 * of half a header line. paint records where the text ended in contentEndY, and scroll uses that
 * value to decide whether moving down is allowed, so a paint must come before scroll gives a
 * current answer. Lines that start with '-' are drawn without the dash in the body font and
 * underlined.
 */
import javax.microedition.lcdui.Graphics;

public final class ScrollingTextBox extends TextBox
{
	public int scrollOffset;
	public int scrollStep;
	int drawY;
	int contentEndY;
	
	int canScrollDown = 1;
	int wasScrolledDown = 0;
	
	public ScrollingTextBox(String text, int boxX, int boxY, 
			int boxWidth, int boxHeight, BitmapFont bodyFont, 
			BitmapFont headerFont)
	{
		DebugLog.lastCall = "dynamoScrollingTextBox";
		
		width = boxWidth;
		height = boxHeight;
		this.bodyFont = bodyFont;
		super.headerFont = headerFont;
		left = boxX;
		left += 5;
		top = boxY;
		scrollOffset = 0;
		scrollStep = headerFont.lineHeight / 2;
		// The text is wrapped with headerFont to the box width plus twice Metrics.insets[1].
		super.lines = UiUtils.wrapText(headerFont, text, 
				boxWidth + Metrics.insets[1] * 2);
	}
	
	public int textBottom = 0;

	public final void paint(Graphics gc)
	{
		// Lines whose drawY is above 190 or below 0 are not drawn but still advance drawY, so the
		// lines after them keep their positions.
		textBottom = 190;
		indent = 0;
		
		DebugLog.lastCall = "paint";
		
		super.paint(gc);
		gc.setClip(left - 1, top, 2 + width, clipHeight + 1);
		
		// The offset is halved; for example, a scrollOffset of 20 starts the text 10 pixels above
		// top.
		drawY = top - scrollOffset/2;
		
		for(lineIndex = 0; lineIndex < super.lines.size(); lineIndex++)
		{
			if(drawY > textBottom || drawY < 0)
			{
				drawY += super.headerFont.lineHeight;
				// An underlined line also takes its 5 pixels below the underline.
				if(super.lines.get(lineIndex).length() > 0 && 
					super.lines.get(lineIndex).charAt(0) == '-')
					drawY += 5;
			}
			else
			{
				// Lines starting with '-' are drawn without the marker and underlined.
				if(super.lines.get(lineIndex).length() > 0 && 
					super.lines.get(lineIndex).charAt(0) == '-')
				{
					drawY += bodyFont.drawText(gc, left + indent, 
						drawY, super.lines.get(lineIndex).substring(1), 0, 0);
					gc.setColor(0xFFFFFF);
					// The underline width is measured on the line with its dash included.
					gc.drawLine(left, drawY, left + bodyFont.measureWidth(super.lines.get(lineIndex)), drawY);
					drawY += 5;
				}
				else
				{
					drawY += super.headerFont.drawText(gc, left + indent, 
						drawY, super.lines.get(lineIndex), 0, 0);
				}
			}
		}
		
		contentEndY = drawY;
		
		gc.setClip(0, 0, 1000, 1000);
	}
	
	public final void scroll(int scrollDirection)
	{
		DebugLog.lastCall = "move";
		
		if(scrollDirection == 1)
		{
			wasScrolledDown = 1;
			
			// Moving down is allowed only while the text ends below top + clipHeight; otherwise
			// canScrollDown is cleared.
			if(contentEndY > top + clipHeight)
			{			
				scrollOffset += scrollStep;
			}
			else
			{
				canScrollDown = 0;
			}
		}
		if(scrollDirection == -1)
		{
			canScrollDown = 1;
			
			// Once the offset is no longer above zero, moving up only clears wasScrolledDown.
			if(scrollOffset > 0)
			{			
				scrollOffset -= scrollStep;
			
				return;
			}
			wasScrolledDown = 0;
		}
	}
	
}

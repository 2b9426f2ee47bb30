/*
 * Draws a news panel of four sliding tabs over wrapped item text, plus a bottom strip that loops a
 * breaking-news message with a logo. addNews writes items into a four-slot ring and makes the
 * written slot active. tick counts delay down and calls nextTab to start a tab slide. update
 * advances the sliders through tabModel, ends the slide by moving activeTab on and rewrapping its
 * text with nextNews, and drives the text scroll, colour fade and bottom scroll. paint advances
 * the blink counter and sets scrollWidth, which update reads to tell when a bottom-strip loop
 * ends; loop counters live in the shared screen.frameA and screen.frameC.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class NewsTicker
{
    public GlobalSettings screen;
    public GameScreen tabModel;
    StringList newsList;
    StringList visibleNews;

    /**
     * Ring slot drawn leftmost, whose text is shown in the panel body.
     */
    public int activeTab= 0;
    public int originX;
    public int originY;
    public int barWidth;
    public int barHeight;
    public int bgColor= 11184895;

    public int[] tabOffsets;
    public int[] tabVelocities;

    public String[] tabTitles;
    public String[] newsTitles;

    public int lineHeight;
    public int tabWidth;
    public int tabGap= 0;
    public int margin;
    public int bottomMargin;
    public int drawY;

    /**
     * Colour of the leftmost tab place; each further place is fadeStep brighter in every channel.
     */
    public int fadeRed= 0;
    public int fadeGreen= 50;
    public int fadeBlue= 130;
    public int fadeStep= 20;
    public int curRed;
    public int curGreen;
    public int curBlue;
    /**
     * Colour of the active tab; set to the fade colour when a slide ends and raised back to 255 by
     * update.
     */
    public int activeRed= 255;
    public int activeGreen= 255;
    public int activeBlue= 255;
    public int lastRed= 0;
    public int lastGreen= 0;
    public int lastBlue= 0;

    public Image faderImage;
    public Image slopeImage;
    public Image logoImage;
    public Image breakingLogo;
    public Image tabGradient;
    public Image bottomBar;
    public Image currentLogo;

    public int delay;
    /**
     * Frames tick waits between tab slides.
     */
    public int pauseFrames= 2;
    public int blinkTimer= 0;
    public int blinkDelta= 0;
    /**
     * 1 while a slide started by nextTab is running.
     */
    public int shiftPending= 0;

    public int breakingFlag= 0;
    public int bottomBarHeight= 0;
    public int scrollTimer= 0;
    public int scrollX;
    public int scrollWidth;
    /**
     * Message looped along the bottom strip; when null, blank gaps are drawn between logos
     * instead.
     */
    public String breakingText;
    public int cycleCount= 0;
    /**
     * Number of full bottom-strip loops a breaking message stays up.
     */
    public int cycleLimit= 1;
    int newsIndex= 0;
    int labelOffset= 0;
    /**
     * Vertical text scroll in fifths of a pixel; paint divides it by 5.
     */
    int shiftOffset= 0;
    int shiftDir= 1;
    int pauseTimer= 30;
    /**
     * Lines of the news resource: the first four are tab titles and the fifth is the placeholder
     * item fillNews adds.
     */
    String[] newsItems;

    public NewsTicker(GlobalSettings screen, GameScreen tabModel, int originX, int originY, int barWidth, int barHeight)
    {
        Debug.currentMethod = "news";
        int i;
        StringList tmpArray;

        tmpArray = UiUtils.loadTextFile("/commonFiles/extNews.txt", this);
        newsItems = new String[tmpArray.size()];
        for (i=0; i < newsItems.length; i++)
            newsItems[i] = tmpArray.get(i);

        this.screen= screen;
        this.tabModel= tabModel;

        newsList= new StringList();
        labelOffset= 25;
        // Title index 4 is empty, so addNews with it leaves that tab unlabelled.
        newsTitles= new String[]{newsItems[0], newsItems[1], newsItems[2], newsItems[3], ""};

        tabTitles= new String[4];
        // Fills all four ring slots so later addNews calls overwrite instead of append; it runs
        // before barWidth is set, so the text wrapped here is replaced at the end of the
        // constructor.
        fillNews();
        tabOffsets= GameScreen.createSlider(1);
        tabVelocities= GameScreen.createSlider(4);

        this.originX= originX;
        this.originY= originY;
        this.barWidth= barWidth;
        this.barHeight= barHeight;

        // A tab is a quarter of the screen or as wide as the widest title text, plus a margin on
        // each side.
        tabWidth= screen.screenWidth / 4;

        for (screen.frameA= 0; screen.frameA < tabTitles.length; screen.frameA++)
        {
            if (screen.textRenderer.normalizeText(tabTitles[screen.frameA]) > tabWidth)
                tabWidth= screen.textRenderer.normalizeText(tabTitles[screen.frameA]);
        }
        tabGap= 8;
        margin= 1;
        bottomMargin= 3;
        lineHeight= screen.textRenderer.lineHeight + margin*2;
        tabWidth+= margin*2;

        logoImage= ImageLoader.load("/gameRunning/logo.png");
        faderImage= ImageLoader.load("/gameRunning/fader.png");
        slopeImage= ImageLoader.load("/gameRunning/hudslope.png");
        breakingLogo= ImageLoader.load("/gameRunning/logoBreaking.png");
        tabGradient= ImageLoader.load("/gameRunning/tabtopgrad.png");
        bottomBar= ImageLoader.load("/gameRunning/bottomNewsBar.png");
        currentLogo= logoImage;
        // Rewraps the active item now that barWidth and margin hold their real values.
        nextNews();
        bottomBarHeight= bottomBar.getHeight();
    }

    public final void fillNews()
    {
        for (int i= 0; i < 4; i++)
            addNews(newsItems[4], 0);
    }

    public final void addNews(String text, int titleIndex)
    {
        Debug.currentMethod = "addNews";

        // Once four items exist the slot at newsIndex is overwritten, so newsList is a ring cycled
        // by newsIndex 0 to 3.
        if (newsList.size() == 4)
            newsList.set(newsIndex, text);
        else
            newsList.add(text);
        tabTitles[newsIndex]= newsTitles[titleIndex];
        activeTab= newsIndex;
        blinkDelta= 1;
        // With pauseFrames 2 this is 2 + 2/3 = 2 frames, since the division truncates.
        delay= pauseFrames + pauseFrames / 3;
        // activeTab already points at the new slot, so this wraps the new text for display.
        nextNews();
        newsIndex++;
        newsIndex%= tabTitles.length;
    }

    public final void paint(Graphics graphics)
    {
        Debug.currentMethod = "paint";

        graphics.setColor(bgColor);
        drawY= originY - bottomBarHeight ;
        graphics.setColor(0);
        drawY += bottomMargin;
        curRed= fadeRed;
        curGreen= fadeGreen;
        curBlue= fadeBlue;

        graphics.setClip(0, drawY, screen.screenWidth, barHeight);
        // slot runs from activeTab to activeTab+3 and is wrapped into a tab index, so the active
        // tab sits at place 0 and the rest follow to its right; the colour rises by fadeStep per
        // place, giving 0,50,130 then 20,70,150 and so on.
        for (screen.frameA= activeTab; screen.frameA < tabTitles.length + activeTab; screen.frameA++)
        {
            drawTab(graphics, screen.frameA % tabTitles.length, screen.frameA, curRed, curGreen, curBlue, drawY);
            curRed+= fadeStep;
            curGreen+= fadeStep;
            curBlue+= fadeStep;
        }
        graphics.setClip(0, 0, screen.screenWidth, screen.screenHeight);
        drawY+= lineHeight;

        // blinkTimer climbs to 10, turns, and stops once it is back at 0.
        if (blinkDelta != 0)
        {
            blinkTimer+= blinkDelta;
            if (blinkTimer == 10)
                blinkDelta *= -1;
            else if (blinkTimer == 0)
                blinkDelta= 0;
        }
        graphics.setColor(16777215);

        graphics.fillRect(margin + originX - 1, drawY, barWidth - margin*2, barHeight - bottomMargin - lineHeight);
        for (int i= 0; i < screen.screenWidth; i+= faderImage.getWidth())
        {
            graphics.drawImage(faderImage, i, drawY, 0);
        }
        graphics.setColor(8421761);
        graphics.drawRect(margin + originX - 1, drawY, barWidth - margin*2, barHeight - bottomMargin - lineHeight);

        graphics.setColor(16777215);
        graphics.fillRect(margin + originX, drawY, tabWidth + tabGap / 2 + 1, 1);
        graphics.drawImage(slopeImage, 0, originY - bottomBarHeight, 0);

        // The text window is three lines tall; raising drawY by shiftOffset/5 scrolls long items
        // one pixel per five shift steps.
        graphics.setClip(0, drawY + margin, screen.screenWidth, screen.textRenderer.lineHeight * 3);
        drawY+= margin - shiftOffset / 5;
        screen.textRenderer.swapGlyphSet(0);
        for (screen.frameA= 0; screen.frameA < visibleNews.size(); screen.frameA++)
        {
            screen.textRenderer.drawAligned(graphics, margin*2 + originX + labelOffset, drawY, visibleNews.get(screen.frameA), 0, 0);
            drawY+= screen.textRenderer.lineHeight;
        }
        screen.textRenderer.swapGlyphSet(0);
        graphics.setClip(0, 0, screen.screenWidth, screen.screenHeight);

        graphics.setColor(16777215);
        // Only when delay is -1 is a fader row and a filled cover of height tabOffsets[0] drawn
        // over the body.
        if (delay == -1)
        {
            graphics.setClip(originX + margin + 1, 1 + originY + lineHeight + bottomMargin - bottomBarHeight, -1 + screen.screenWidth - margin*2, barHeight);
            for (screen.frameC= 0; screen.frameC < screen.screenWidth; screen.frameC+= faderImage.getWidth())
            {
                graphics.drawImage(faderImage, screen.frameC, screen.screenHeight - tabOffsets[0] - bottomBarHeight, 36);
            }
            graphics.fillRect(originX + margin + 1, screen.screenHeight - tabOffsets[0] - bottomBarHeight, -1 + screen.screenWidth - margin*2, tabOffsets[0]);
            graphics.setClip(0, 0, screen.screenWidth, screen.screenHeight);
        }
        // scrollTimer falls by one per update, so the strip moves one pixel every two updates.
        scrollX= scrollTimer / 2;

        if (breakingFlag == 1)
        {
            graphics.setColor(16776960);
            graphics.fillRect(0, screen.screenHeight - bottomBarHeight, 1000, bottomBarHeight);
        }
        else
        {
            for (int i= 0; i < screen.screenWidth; i+= bottomBar.getWidth())
                graphics.drawImage(bottomBar, i, screen.screenHeight - bottomBarHeight, 0);
        }
        // Repeats message-or-gap then logo across the screen; scrollWidth ends as one unit's
        // width, e.g. no message, a 240-pixel screen and a 40-pixel logo give 120 + 45 = 165.
        for (; scrollX < screen.screenWidth;)
        {
            scrollWidth= 0;
            if (breakingText == null)
            {
                scrollX+= screen.screenWidth / 2;
                scrollWidth+= screen.screenWidth / 2;
            }
            else
            {
                screen.textRenderer.swapGlyphSet(0);
                screen.textRenderer.drawText(graphics, scrollX, (screen.screenHeight + margin) - bottomBarHeight, breakingText, 0, 1);
                screen.textRenderer.swapGlyphSet(0);
                scrollX+= screen.textRenderer.normalizeText(breakingText) + 5;
                scrollWidth+= screen.textRenderer.normalizeText(breakingText) + 5;
            }
            graphics.setColor(16711935);
            graphics.drawImage(currentLogo, scrollX, screen.screenHeight - bottomBarHeight + bottomBarHeight/2, 6);
            scrollX+= currentLogo.getWidth() + 5;
            scrollWidth+= currentLogo.getWidth() + 5;
        }
    }

    public final void update()
    {
        Debug.currentMethod = "processGameLogic";

        tabModel.updateSlider(tabVelocities, tabWidth + tabGap);
        tabModel.updateSlider(tabOffsets, barHeight - lineHeight - bottomMargin);
        if (shiftPending == 1)
        {
            // The slide is over once tabVelocities[1] reads 0 again; only then does activeTab move
            // on and its text get wrapped.
            if (tabVelocities[1] == 0)
            {
                activeRed= fadeRed;
                activeGreen= fadeGreen;
                activeBlue= fadeBlue;
                shiftPending= 0;
                tabVelocities[0]= 0;
                activeTab++;
                activeTab %= 4;
                delay= pauseFrames;
                shiftDir= 0;
                shiftOffset= 0;
                nextNews();
            }
        }
        // Items wrapping to more than three lines scroll: shiftOffset steps by shiftDir, pausing
        // 80 updates at either end and 20 at whole lines. With lineHeight 10 and 5 lines the far
        // end is 10*2*5 = 100, i.e. 20 pixels.
        if (visibleNews.size() > 3)
        {
            if (pauseTimer != 0)
                pauseTimer--;
            else
            {
                shiftOffset+= shiftDir;
                if (shiftOffset == screen.textRenderer.lineHeight * (visibleNews.size()-3) * 5)
                {
                    shiftDir= -1;
                    pauseTimer= 80;
                }
                else if (shiftOffset == 0)
                {
                    pauseTimer= 80;
                    shiftDir= 1;
                }
                else if ((shiftOffset / 5) % screen.textRenderer.lineHeight == 0)
                    pauseTimer= 20;
            }
        }
        // Fades the active tab up from the fade colour by 10 per update; only red is tested
        // because it starts lowest and reaches 255 last (26 steps from 0, against 21 for green and
        // 13 for blue).
        if (activeRed != 255)
        {
            activeRed+= 10;
            if (activeRed > 255)
                activeRed= 255;
            activeGreen+= 10;
            if (activeGreen > 255)
                activeGreen= 255;
            activeBlue+= 10;
            if (activeBlue > 255)
                activeBlue= 255;
        }
        scrollTimer-= 1;
        // scrollX is scrollTimer/2, so reaching -2*scrollWidth means the strip has moved exactly
        // one unit; resetting then keeps the loop seamless and counts a cycle, e.g. after 330
        // updates for a 165-pixel unit.
        if (scrollTimer == -scrollWidth*2)
        {
            scrollTimer= 0;
            cycleCount++;
        }
        // After cycleLimit loops the breaking message is dropped and the normal logo restored.
        if (cycleCount >= cycleLimit && breakingText != null)
        {
            breakingFlag= 0;
            breakingText= null;
            currentLogo= logoImage;
        }
    }

    private void nextTab()
    {
        Debug.currentMethod = "nextTab";

        // A non-zero tabVelocities[1] marks the slide as running; update waits for it to return to
        // 0.
        tabVelocities[1]= -1;
        tabOffsets[1]= 0;
        tabOffsets[0]= 0;
        delay= pauseFrames;
        shiftPending= 1;
    }

    private void drawTab(Graphics graphics, int tab, int slot, int red, int green, int blue, int y)
    {
        Debug.currentMethod = "drawTab";

        try
        {
            int highlight= -1;

            // tab is the ring index and slot its unwrapped position, so slot-activeTab is the
            // tab's place 0 to 3 from the left.
            if (tab - activeTab == 0)
            {
                graphics.setColor(activeRed, activeGreen, activeBlue);
                highlight= tabModel.highlightMode;
            }
            else
            {
                graphics.setColor(red, green, blue);
                // lastRed and its partners keep the brightest inactive colour drawn.
                if (red > lastRed)
                {
                    lastRed= red;
                    lastGreen= green;
                    lastBlue= blue;
                }
            }
            // Tab x is the slide offset plus margin and origin plus one pitch of tabWidth+tabGap
            // per place.
            graphics.fillRect(tabVelocities[0] + margin + originX + (tabWidth + tabGap)*(slot - activeTab), y, tabWidth, lineHeight);
            if (tab - activeTab != 0)
                graphics.drawImage(tabGradient, tabVelocities[0] + margin + originX + (tabWidth + tabGap)*(slot - activeTab) - tabGap / 2, y, 0);
            int curTab= tabVelocities[0] + margin + originX + (tabWidth + tabGap)*(slot - activeTab);

            int curSlope= curTab - (tabGap + 1);
            if (tab - activeTab != 0)
            {
                // Fills the sloped gap left of an inactive tab line by line: the left part takes
                // the previous tab's colour, which is the active colour at place 1, and the right
                // part this tab's colour.
                for (int line=0; line < tabGap + 1; line++)
                {
                    if (slot - activeTab != 1)
                        graphics.setColor(red - fadeStep, green - fadeStep, blue - fadeStep);
                    else
                        graphics.setColor(activeRed, activeGreen, activeBlue);
                    graphics.drawLine(curSlope, y, curSlope + line, y + lineHeight);
                    graphics.setColor(red, green, blue);
                    graphics.drawLine(curSlope + line, y, curSlope + tabGap, y + lineHeight);
                }
            }
            graphics.setColor(10856665);
            graphics.drawLine(curSlope, y, curSlope + tabGap, y + lineHeight);
            graphics.setColor(8421761);
            graphics.drawLine(curSlope - 1, y, curSlope + tabGap - 1, y + lineHeight);
            graphics.drawLine(curSlope + 1, y, curSlope + tabGap + 1, y + lineHeight);
            if (slot - activeTab != 0)
                graphics.drawImage(tabGradient, tabVelocities[0] + margin + originX + (tabWidth + tabGap)*(slot - activeTab) - tabGap + 1, y, 0);

            int textX= tabVelocities[0] + margin + originX + (tabWidth + tabGap)*(slot - activeTab) + tabWidth/2;
            screen.textRenderer.drawAligned(graphics, tabVelocities[0] + margin + originX + (tabWidth + tabGap)*(slot - activeTab) + tabWidth/2, y + margin, tabTitles[tab], 1, 0);
            // Underlines the active title across its text width when tabModel's highlight mode is
            // not -1.
            if (highlight != -1)
            {
                graphics.setColor(11317679);
                graphics.drawLine(textX - screen.textRenderer.normalizeText(tabTitles[tab]) / 2, y + margin + screen.textRenderer.lineHeight, textX + screen.textRenderer.normalizeText(tabTitles[tab]) / 2, y + margin + screen.textRenderer.lineHeight);
            }
        }
        catch (Exception e)
        {
        }
    }

    public final void tick()
    {
        Debug.currentMethod = "tick";

        // Counts delay down once per tick; at 0 the next tick starts a slide, and nextTab sets
        // delay back to pauseFrames.
        if (delay > 0)
        {
            delay--;
            return;
        }
        if (delay == 0)
            nextTab();
    }

    public final void addBreakingNews(String text)
    {
        Debug.currentMethod = "addBreakingNews";

        // Restarting the count keeps the message up for cycleLimit full loops before update clears
        // it.
        breakingText= text;
        breakingFlag= 1;
        cycleCount= 0;
        currentLogo= breakingLogo;
    }

    private void nextNews()
    {
        Debug.currentMethod = "nextNews";

        // With no items a placeholder is wrapped to the screen width less the indent; otherwise
        // the active item is wrapped to the panel width and its scroll restarts at the top after
        // an 80-update pause.
        if (newsList.size() == 0)
        {
            visibleNews= UiUtils.wrapText(screen.textRenderer, "(-NO NEWS-)", screen.screenWidth - labelOffset - 10);
            return;
        }
        shiftOffset= 0;
        shiftDir= 1;
        pauseTimer= 80;
        visibleNews= UiUtils.wrapText(screen.textRenderer, newsList.get(activeTab), barWidth - margin*2 - 10);
    }
}

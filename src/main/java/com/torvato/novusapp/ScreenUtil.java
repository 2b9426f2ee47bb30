/*
 * Draws localized bitmap-font text. setLanguage loads a byte stream of glyph codes and a table of
 * start offsets, and each text number selects a run of codes beginning at its offset. The codes
 * are sprite frames from one of two glyph strips chosen by the size index sz, placed at a fixed
 * advance per size in 16.16 fixed point. findBreak and drawWrapped wrap a text into lines inside a
 * clip box, and a static queue driven by setBox, queueText, prepareText and renderQueued lays
 * several texts into one scrolling box with arrow hints, while the scan state lives in shared
 * fields, so the methods are not reentrant.
 */
package com.torvato.novusapp;

import com.spl.Platform;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class ScreenUtil
{

    static
    {
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    }

    /**
     * Gives the pixel advance for each size index sz: 0 uses the 11-wide font.png strip and 1 uses
     * the 8-wide font_small.png strip.
     */
    public static int[] letterSpacing = new int[]
    {
        11,
        8
    };
    public static int lineHeight = 14;

    int language = 0;
    /**
     * Indexed by language together with tableFiles, so each text file pairs with the offset table
     * at the same index.
     */
    String[] textFiles = new String[]
    {
        "english.mbg",
        "french.mbg",
        "italian.mbg",
        "german.mbg",
        "spanish.mbg"
    };
    String[] tableFiles = new String[]
    {
        "english.mbgt",
        "french.mbgt",
        "italian.mbgt",
        "german.mbgt",
        "spanish.mbgt"
    };
    
    private Sprite[] glyphSprites = new Sprite[2];
    
    private static final int[] charWidths = new int[]
    {
        8,3,7,7,3,3,4,3,6,8,10,10,10,10,10,10,10,11,7,9,10,11,12,10,11,10,10,10,10,10,10,10,12,10,10,10,10,8,8,8,9,8,10,8,5,6,8,5,13,8,8,8,8,8,8,5,8,8,12,8,8,8,3,5,10,10,10,10,10,10,10,10,10,6,6,10,10,10,10,10,10,10,10,10,8,8,8,8,8,8,8,8,8,8,8,4,4,4,4,8,8,8,8,8,8,8,8,8,8,6,8,5,10,5,10,10,10,10,10,10,10,10,8,10,10,12,0,0
    };

    public static boolean wideFont = false;

    
    /**
     * Loads both glyph strips as 11x15 and 8x14 frames. A load failure is only printed and leaves
     * that entry null, so drawing at that size ends in a printed exception inside drawSprite.
     */
    public ScreenUtil()
    
    {
        try
        {
            // glyph sprite initialization
            glyphSprites[0] = new Sprite(Platform.instance.loadImage("/font.png",1), 11, 15);
            glyphSprites[1] = new Sprite(Platform.instance.loadImage("/font_small.png",1), 8, 14);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Must run before any text call, because glyphCodes and lineOffsets stay null until it loads
     * them; lang must be 0 to 4, and only 3 sets wideFont.
     */
    public final void setLanguage(int lang)
    {
    
        this.language = lang;
        
        if (lang == 3) wideFont = true;
        else wideFont = false;
        
        loadGlyphs(textFiles[this.language]);
        loadOffsets(tableFiles[this.language]);
        System.gc();
    }

    int currentWidth = 0;
    boolean measured = false;
    
    /**
     * Returns the extra per-character width in 16.16 that is added to every advance; it is 0 until
     * measured is set.
     */
    public final int getCurrentWidth()
    {
        if (!measured) return 0;
        
        return currentWidth;
    }

    /**
     * These scratch positions are shared by the width, break and draw routines; endOfText is
     * static, so it is also shared across instances.
     */
    int offsetX, offsetY, accumWidth, lastBreak;
    static boolean endOfText = false;
    int lineStart, lineEnd, lineY, charIndex, charAdvance, byteIndex;

    /**
     * Alignment bits are 1 centre, 2 middle, 8 right, 32 bottom; offsetX and offsetY take the
     * shifts they ask for. Bit 8 is checked after bit 1 and bit 32 after bit 2, so the later
     * bit wins.
     */
    public final void drawText(Graphics g, int textIndex, int x, int y, int alignment, int sz)
    
    {
        offsetY = 0;
        offsetX = 0;

        if ((alignment & 2) != 0) //vertical center: shift down by half the line height
        {
            this.offsetY = lineHeight >> 1;
        }

        if ((alignment & 1) != 0) //horizontal center: shift left by half the string width
        {
            this.offsetX = -(textWidth(textIndex, sz) >> 1);
        }

        if ((alignment & 8) != 0) //right alignment: shift left by the string width
        {
            this.offsetX = -textWidth(textIndex, sz);
        }

        if ((alignment & 32) != 0) //bottom alignment: shift up by the line height
        {
            this.offsetY = -lineHeight;
        }

        // The +2 on both axes is always applied: centring a 5-character size-1 text (40 px) at x
        // 88 draws it from 88 + 2 - 20 = 70.
        drawText(g, textIndex, x + 2 + offsetX, y + 2 + offsetY, sz);
    }

    /**
     * Sums one advance per code from the text's offset up to the first code of 0 or less, so 5
     * codes at size 1 give 5 * 8 = 40 px. Running off the array is caught, and the width so far is
     * returned.
     */
    public final int textWidth(int lineNo, int sz)
    
    {
        charIndex = lineOffsets[lineNo];
    
        accumWidth = 0;

        try
        {
            while (glyphCodes[charIndex] > 0)
            {
                charAdvance = (letterSpacing[sz] << 16) + getCurrentWidth();
                accumWidth += charAdvance;
                charIndex++;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return (accumWidth  >>  16);
    }

    /**
     * maxChars is compared with the pixel width accumulated in 16.16, not with a character count.
     * The method returns the index, relative to the text start, where the line starting at chars
     * ends: the position of a code 63, otherwise the last code 62 seen before the width limit, or
     * the terminator when the rest fits, in which case endOfText is set. With no code 62 in range
     * it returns chars, so the caller advances by one character per line.
     */
    public final int findBreak(int lineNo, int chars, int maxChars, int sz)
    {
        endOfText = false;
        charIndex = lineOffsets[lineNo] + chars;
        accumWidth = 0;
        
        lastBreak = chars;

        try
        {
            while (glyphCodes[charIndex] > 0 && accumWidth < (maxChars << 16))
            {
                if (glyphCodes[charIndex] == 63) return (charIndex - lineOffsets[lineNo]); //forced line break
                
                charAdvance = (letterSpacing[sz] << 16) + getCurrentWidth();
                
                if (glyphCodes[charIndex] == 62) lastBreak = (charIndex - lineOffsets[lineNo]);
                accumWidth += charAdvance;
                charIndex++;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        if (glyphCodes[charIndex] <= 0 && (accumWidth >> 16 <= maxChars ) )
        {
            endOfText = true;
            lastBreak = (charIndex - lineOffsets[lineNo]);
        }

        return lastBreak;
    }

    /**
     * Draws a text as wrapped lines, with the first baseline at y0 + lineStep + scrollHeight - 3,
     * and returns whether the last line fits. lineY ends one step past the last baseline: with y0
     * 100, height 50, step 16 and no scroll, two lines leave it at 145 and return true, while
     * three leave it at 161 and return false.
     */
    public final boolean drawWrapped(Graphics g, int lineNo, int x0, int y0, int maxWidth, int height, int lineStep, int sz, int newlineSkip, int scrollHeight)
    
    {
        endOfText = false;
        lineStart = 0;
        lineEnd = 0;
    
        lineY = y0 + lineStep + scrollHeight - 3;
        
        while (!endOfText)
        {
            lineEnd = findBreak(lineNo, lineStart, maxWidth, sz);
            g.setClip(x0, y0, maxWidth, height);
            drawTextLine(g, lineNo, lineStart, lineEnd, x0, lineY, sz, newlineSkip);
            lineY += lineStep;
            // The +1 skips the break character, which drawTextLine has already drawn as the line's
            // last glyph because its end index is inclusive.
            lineStart = lineEnd + 1;
        }
        
        // The clip is reset to a fixed 176 by 220 area once all lines are drawn.
        g.setClip(0,0,176,220);
        
        if (y0 + height < lineY) return false; //signal that the boxHeight was not sufficient to show all lines on the page
        else return true;
    }

    /**
     * Draws the codes from startIndex to endIndex inclusive, both relative to the text's offset,
     * and stops early at a code of 0 or less.
     */
    public final void drawTextLine(Graphics g, int lineNo, int startIndex, int endIndex, int x0, int y0, int sz, int kern)
    
    {
        charIndex = lineOffsets[lineNo] + startIndex;
        endIndex = endIndex + lineOffsets[lineNo];
        
        int positionAddress = x0 << 16; // string insertion point

        try
        {
            while (glyphCodes[charIndex] > 0 && charIndex <= endIndex)
            {
                charAdvance = (letterSpacing[sz] << 16) + getCurrentWidth();
                // The shift binds more loosely than +, so the centre x is (position + half
                // advance) >> 16; drawSprite treats x as the glyph's horizontal centre.
                drawSpriteAt(g, sz,  positionAddress + (charAdvance >> 1)  >> 16, y0,  glyphCodes[charIndex], 0);
                positionAddress += charAdvance;
                charIndex++;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Draws the whole text on one line with no wrapping or clipping, with x0 as the left edge of
     * the first advance.
     */
    final public void drawText(Graphics g, int lineNo, int x0, int y0, int sz)
    
    {
        charIndex = lineOffsets[lineNo];
        
        int positionAddress = x0  << 16; // string insertion point

        try
        {
            // Unlike textWidth, this loop also draws code 0 and stops only at a negative code.
            while (glyphCodes[charIndex] >= 0)
            {
                charAdvance = (letterSpacing[sz] << 16) + getCurrentWidth();
                drawSpriteAt(g, sz,  positionAddress + (charAdvance >> 1)  >> 16, y0,  glyphCodes[charIndex], 0);
                positionAddress += charAdvance;
                charIndex++;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Shared by both loaders, so after setLanguage it holds the offset table's count.
     */
    int dataLength;
    
    /**
     * Holds the glyph codes for all texts of the current language back to back; lineOffsets[n] is
     * the index of the first code of text n.
     */
    byte[] glyphCodes;
    short[] lineOffsets;

    private void loadGlyphs(String font)
    
    {
        try
        {
            // The stream is a signed 16-bit count followed by that many bytes, read in
            // DataInputStream's big-endian format. A failure after the array is created is printed
            // and leaves the unread tail as zeros.
            InputStream is = Platform.instance.openStream("/" + font, 1);
            DataInputStream dis = new DataInputStream(is);
            // read the number of bytes in this stream
            dataLength = dis.readShort();
            glyphCodes = new byte[dataLength];
            
            for (byteIndex = 0; byteIndex < dataLength; byteIndex++)
            {
                glyphCodes[byteIndex] = dis.readByte();
            }
            
            // close and release the streams, so they can be garbage collected
            dis.close();
            is.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void loadOffsets(String table)
    
    {
        try
        {
            // Uses the same layout with 16-bit entries: a count, then one start offset per text
            // number.
            InputStream is = Platform.instance.openStream("/" + table, 1);
            // read the number of entries in this stream
            DataInputStream dis = new DataInputStream(is);
            dataLength = dis.readShort();
            lineOffsets = new short[dataLength];
            
            for (byteIndex = 0; byteIndex < dataLength; byteIndex++)
            {
                lineOffsets[byteIndex] =  dis.readShort();
            }
            
            dis.close();
            is.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Uses the glyph code as the frame and passes no alignment.
     */
    public final void drawSpriteAt(Graphics g, int index, int x, int y, int frame, int transform)
    
    {
        drawSprite(g, index, x, y, frame, transform, 0);
    }

    
    private int anchorX;
    private int anchorY;
    
    /**
     * x is the glyph's horizontal centre, and y sits 3 pixels above its bottom edge; a frame that
     * is out of range falls back to frame 0.
     */
    public final void drawSprite(Graphics g, int index, int x, int y, int frame, int transform, int alignment)
    
    {
        try
        {
            try
            {
                this.glyphSprites[index].setFrame(frame);
            }
            catch (Exception e)
            {
            
                this.glyphSprites[index].setFrame(0);
            }

            this.anchorX = x;
            this.anchorY = y;

            this.glyphSprites[index].setPosition( this.anchorX - (this.glyphSprites[index].getWidth() >> 1),
                            this.anchorY - this.glyphSprites[index].getHeight() + 3);

            if (transform > 0)
            {
                // setTransform keeps the reference pixel fixed on screen, so mirroring about the
                // bottom-centre pixel keeps the glyph over the same spot.
                this.glyphSprites[index].defineReferencePixel(this.glyphSprites[index].getWidth() >> 1, this.glyphSprites[index].getHeight());
                this.glyphSprites[index].setTransform(Sprite.TRANS_MIRROR);
            }
            else
            {
                this.glyphSprites[index].setTransform(Sprite.TRANS_NONE);
            }

            this.glyphSprites[index].paint(g);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    
    /**
     * A static queue of up to 8 text numbers, each with a style, filled by queueText after setBox
     * and drawn by renderQueued; texts past the eighth are dropped.
     */
    static int[] pendingTexts = new int[8];
    static int[] pendingStyles = new int[8];
    static int pendingCount = 0;
    static int boxX, boxY, boxWidth, boxHeight;

    static int scrollOffset = 0;
    
    public static final void queueText(int lineNo, int sz)
    {
        if (pendingCount < pendingTexts.length)
        {
            pendingTexts[pendingCount] = lineNo;
            pendingStyles[pendingCount] = sz;
            pendingCount++;
        }
    }

    /**
     * Starts a new box by clearing the queue and the scroll, then rounds the height down to a
     * multiple of 16, the line step, and adds 2, so 100 becomes 96 + 2 = 98.
     */
    public static final void setBox(int x0, int y0, int width, int height)
    {
        pendingCount = 0;
        boxX = x0;
        boxY = y0;
        boxWidth = width;
        boxHeight = height;
        scrollOffset = 0;
        boxHeight = (boxHeight - boxHeight % 16) +2;
    }

    /**
     * textFits holds drawWrapped's result, which is true when the text fit. Down-scrolling is
     * allowed only while it is false, and up-scrolling is capped at 0.
     */
    public final void prepareText() 
    {
        if (MatchCanvas.key2Held) 
        {
            // Scrolling moves in 16-pixel steps, one line of renderQueued's wrapping.
            scrollOffset += 16;
            if (scrollOffset > 0) scrollOffset = 0;
        }
        if (MatchCanvas.key8Held && !textFits) 
        {
            scrollOffset -= 16;
        }
    }

    static int drawIndex;
    static boolean textFits = false;

    public final void drawTextBox(Graphics g)
    
    {
        renderQueued(g, 0xA00080FF);
    }
    
    /**
     * Draws the box background through MatchCanvas.career, then draws every queued text at size 1
     * with a 16-pixel line step, passing the queued style as drawWrapped's newlineSkip.
     */
    public final void renderQueued(Graphics g, int initColor)
    {
        MatchCanvas.career.drawTitleBar(g, initColor, boxY, boxY + boxHeight);
        for (drawIndex = 0; drawIndex < pendingCount; drawIndex++)
        {
            // Each text overwrites textFits, so only the last queued text decides the arrows.
            textFits = drawWrapped(g, pendingTexts[drawIndex], boxX, boxY, boxWidth, boxHeight, 16, 1, pendingStyles[drawIndex], scrollOffset);
        }
        // The left arrow appears once the box is scrolled down from the top, and the right arrow
        // appears while the last text overflows.
        if (scrollOffset < 0) drawLeftArrow(g);
        if (!textFits) drawRightArrow(g);
    }
    
    /**
     * passArrow is shared, so each arrow sets its own frame and transform before painting; the
     * left arrow is frame 0 rotated 180 degrees at x 64, 8 px below the box.
     */
    public static final void drawLeftArrow(Graphics g)
    {
        MatchCanvas.passArrow.setFrame(0);
        MatchCanvas.passArrow.setRefPixelPosition(64, boxY + boxHeight + 8);
        MatchCanvas.passArrow.setTransform(Sprite.TRANS_ROT180);
        MatchCanvas.passArrow.paint(g);
    }

    public static final void drawRightArrow(Graphics g)
    {
        // The right arrow uses the same frame unrotated, at x 112.
        MatchCanvas.passArrow.setFrame(0);
        MatchCanvas.passArrow.setRefPixelPosition(112, boxY + boxHeight +8);
        MatchCanvas.passArrow.setTransform(Sprite.TRANS_NONE);
        MatchCanvas.passArrow.paint(g);
    }

}

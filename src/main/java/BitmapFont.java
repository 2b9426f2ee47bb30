import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * LCD UI font engine rendering alphanumeric text from pre-loaded individual
 * glyph PNG images using LCDUI primitive drawing methods.
 */
public final class BitmapFont {

    public byte[] charWidths;
    public Image[] glyphs;
    public Image[][] invertedGlyphSets;
    int building = 0;
    char[] text;
    public static char GLYPH_ENQ = '\u0005';
    public static char GLYPH_RIGHT_BRACE = '}';
    public static char GLYPH_CARET = '^';
    public static char GLYPH_SHIFT_IN = '\u000f';
    public int lineHeight;
    // The line height under the name that some callers use.
    public int height;
    int lineWidth;
    int[] pixelBuffer;
    int pixelIndex;
    int invertMask;

    /**
     * Initialises the font renderer and pre-loads all glyph images from the
     * resources directory.
     *
     * @param o unused
     */
    public BitmapFont(String o) {
        try {
            loadGlyphs();
        } catch (Exception e) {
        }
    }

    /**
     * Loads all glyph PNG images and records their widths.
     */
    private void loadGlyphs() {
        long time = System.currentTimeMillis();

        glyphs = new Image[127];
        charWidths = new byte[127];

        for (int i = 0; i < glyphs.length; i++) {
            glyphs[i] = ImageLoader.load("/gameRunning/Font/" + i + ".png");
            if (glyphs[i] != null) {
                charWidths[i] = (byte) (glyphs[i].getWidth() - 1);
            }
        }

        lineHeight = height = glyphs[(char) 32].getHeight();

        System.out.println("Font Load Time:" + (System.currentTimeMillis() - time));
    }

    /**
     * Converts a raw string to uppercase char array, mapping the pound sign
     * to the dollar sign.
     */
    private void prepareText(String s) {
        text = s.toUpperCase().toCharArray();
        for (int i = 0; i < text.length; i++) {
            switch (text[i]) {
                case (char) 163:
                    text[i] = (char) 36;
                    break;
            }
        }
    }

    /**
     * Returns the total pixel width of the string when rendered with this font.
     *
     * @param o the object whose toString() value is measured
     * @return pixel width, or 0 if the input is null or empty
     */
    public final synchronized int measureWidth(Object o) {
        int width = 0;

        if (o == null || o.toString().length() == 0) {
            return 0;
        }

        prepareText(o.toString());

        for (int i = 0; i < text.length; i++) {
            if (text[i] >= 0 && text[i] < glyphs.length) {
                width += charWidths[text[i]];
            }
        }

        return width;
    }

    /**
     * The pixel width of the string, as measureWidth gives it.
     */
    public final int normalizeText(String s) {
        return measureWidth(s);
    }

    public final int drawText(Graphics g, int x, int y, String s, int align, int baseline) {
        return drawAligned(g, x, y, s, align, baseline);
    }

    public final void setGlyph(char c, Image img) {
        charWidths[c] = (byte) img.getWidth();
        glyphs[c] = img;
    }

    /**
     * Draws text with the glyph bitmaps and returns the line height.
     *
     * @param g the Graphics context to draw on
     * @param x horizontal pixel position
     * @param y vertical pixel position
     * @param s the string to draw
     * @return the font line height in pixels
     */
    public final int drawTextHeight(Graphics g, int x, int y, String s, int align, int baseline) {
        drawText(g, x, y, s, align, baseline);
        return lineHeight;
    }

    /**
     * Draws text using the glyph bitmaps, applying the specified alignment and
     * returns the line height.
     *
     * @param g           the Graphics context to draw on
     * @param x           horizontal pixel reference position
     * @param y           vertical pixel reference position
     * @param o           the object whose toString() value is drawn
     * @param horizAlign  0 left, 1 centred, 2 right
     * @param verticalPos 2 moves the text up a full line, 3 moves it up half a line
     * @return the font line height in pixels
     */
    public final synchronized int drawAligned(Graphics g, int x, int y, Object o, int horizAlign, int verticalPos) {
        Image bm = null;

        if (o == null) {
            return lineHeight;
        }
        prepareText(o.toString());
        y++;

        if (horizAlign != 0 || verticalPos != 0) {
            lineWidth = 0;
            for (int i = 0; i < text.length; i++) {
                if (text[i] >= 0 && text[i] < glyphs.length) {
                    lineWidth += charWidths[text[i]];
                }
            }

            if (horizAlign == 1) {
                x -= lineWidth / 2;
            }
            if (horizAlign == 2) {
                x -= lineWidth;
            }
            if (verticalPos == 2) {
                y -= lineHeight;
            }
            if (verticalPos == 3) {
                y -= lineHeight / 2;
            }
        }

        for (int i = 0; i < text.length; i++) {
            if (text[i] >= 0 && text[i] < glyphs.length) {
                bm = glyphs[text[i]];
                if (bm != null) {
                    g.drawImage(bm, x, y, 0);
                    x += charWidths[text[i]];
                }
            }
        }
        return lineHeight;
    }

    public final int createInvertedSet(int invertFrom) {
        return buildInvertedSet(invertFrom);
    }

    public final void releaseGlyphSets() {
        invertedGlyphSets = null;
        System.gc();
    }

    public final void swapGlyphSet(int setNumber) {
        Image[] swap;
        if (building == 0) {
            Image[] expr = invertedGlyphSets[setNumber];
            swap = glyphs;
            glyphs = expr;
            invertedGlyphSets[setNumber] = swap;
        }
    }

    private int buildInvertedSet(int invertFrom) {
        building = 1;
        int i;

        if (invertedGlyphSets == null) {
            invertedGlyphSets = new Image[3][];
        }

        for (i = 0; i < invertedGlyphSets.length; i++) {
            if (invertedGlyphSets[i] == null) {
                break;
            }
        }

        invertedGlyphSets[i] = new Image[glyphs.length];

        for (int c = 0; c < glyphs.length; c++) {
            if (glyphs[c] != null) {
                switch (c) {
                    // these glyphs are copied without inverting
                    case 10:
                    case 11:
                    case 15:
                    case 126:
                        invertedGlyphSets[i][c] = glyphs[c];
                        break;
                    default:
                        {
                            invertedGlyphSets[i][c] = invertGlyph(invertFrom, c);
                            break;
                        }
                }
            }
        }
        building = 0;
        return i;
    }

    private synchronized Image invertGlyph(int invertColour, int index) {
        if (pixelBuffer == null || pixelBuffer.length != glyphs[index].getWidth() * glyphs[index].getHeight()) {
            pixelBuffer = new int[glyphs[index].getWidth() * glyphs[index].getHeight()];
        }

        glyphs[index].getRGB(pixelBuffer, 0, glyphs[index].getWidth(), 0, 0, glyphs[index].getWidth(), glyphs[index].getHeight());

        invertMask = invertColour;
        invertMask = invertMask ^ 0xFFFFFFFF;

        for (pixelIndex = 0; pixelIndex < pixelBuffer.length; pixelIndex++) {
            if (pixelBuffer[pixelIndex] == (int) 0xFF000000) {
                if (invertColour == (int) 0xFF000000) {
                    pixelBuffer[pixelIndex] = (int) 0x00000000;
                }
            } else {
                pixelBuffer[pixelIndex] ^= invertMask;
            }
        }

        return Image.createRGBImage(pixelBuffer, glyphs[index].getWidth(), glyphs[index].getHeight(), true);
    }
}

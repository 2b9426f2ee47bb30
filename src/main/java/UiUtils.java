/*
 * Holds static drawing and text helpers used by the screens. They cover word wrapping for a
 * BitmapFont, comma-grouped number formatting and rounded and translucent boxes. They also cover a
 * selectable list, line-based resource loading, a scroll step that stops on tile boundaries, and
 * string replace and split. cornerImages and shadowPixels are built on first use and reused by
 * every later call. Drawing helpers that change the clip end by setting it to a 1000 by 1000 area
 * at the origin, not by restoring the caller's clip.
 */
import com.spl.Platform;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class UiUtils {
    /**
     * This image is loaded once, when the class is first used.
     */
    static Image selectorBarImage = ImageLoader.load("/gameRunning/selectorBar.png");
    public static int[] shadowPixels;
    public static Image[] cornerImages;
    /**
     * These are ARGB values used with drawRGB and alpha processing on, so the top byte sets how
     * strongly the shade covers what is below. drawShadowBorder indexes them by alphaIndex.
     */
    public static final int[] shadeColors = {285212672, -1728053248, -16777216};
    public static byte shadeIndex = 1;

    /**
     * Builds lines greedily, measuring each candidate with normalizeText against the reduced
     * width, and each '+' forces a break. When one more letter would overflow, the part after the
     * last space moves to a new line and that space is dropped. For example, "the quic" plus 'k'
     * becomes the line "the" and a new line starting "quick".
     */
    public static StringList wrapText(BitmapFont font, String text, int maxWidth) {
        Debug.tag = "lineWrapper";
        StringList lines = new StringList();
        StringBuffer line = new StringBuffer();
        // The usable width is less the width of "WW".
        maxWidth -= font.normalizeText("WW");

        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '+') {
                lines.add(line.toString());
                line = new StringBuffer();
            } else if (text.charAt(i) == ' ') {
                if (font.normalizeText(line.toString() + " ") > maxWidth) {
                    lines.add(line.toString());
                    line = new StringBuffer();
                } else {
                    line.append(" ");
                }
            } else {
                if (font.normalizeText(line.toString() + text.charAt(i)) > maxWidth) {
                    int lastSpace = line.toString().lastIndexOf(' ');
                    if (lastSpace != -1) {
                        String word = line.toString().substring(lastSpace + 1);
                        String remaining = line.toString().substring(0, lastSpace);
                        lines.add(remaining.toString());
                        line = new StringBuffer(word + text.charAt(i));
                    } else {
                        lines.add(line.toString());
                        line = new StringBuffer(String.valueOf(text.charAt(i)));
                    }
                } else {
                    line.append(text.charAt(i));
                }
            }
        }
        // The last line is always added even when empty, so empty text gives one empty line.
        lines.add(line.toString());
        return lines;
    }

    public static String formatNumber(int j) {
        Debug.tag = "getDelimitedNumber";
        return formatNumber((long) j);
    }

    /**
     * Groups digits in threes with commas, then shortens values of a million or more in size to
     * whole millions. For example, 1234567 gives "1,234,567", and then "1M".
     */
    public static String formatNumber(long number) {
        StringBuffer sb = new StringBuffer(number + "");
        byte j = 0;
        // Walks from the last character toward the front, putting a comma before every third digit
        // counted. i stops at 1, so no comma goes before the first character, and "-123" stays as
        // it is.
        for (int i = sb.length() - 1; i > 0; i--) {
            if (sb.charAt(i) != ',') {
                j++;
                if (j == 3) {
                    // No comma goes right after a minus sign.
                    if (sb.charAt(i - 1) != '-') {
                        sb.insert(i, ',');
                        j = 0;
                    }
                }
            }
        }

        // The last eight characters are two commas and six digits, such as ",234,567", and these
        // are cut before M is added. So 12345678 gives "12M" and -1234567 gives "-1M", which
        // truncates rather than rounds.
        if (number >= 1000000) {
            sb = new StringBuffer(sb.toString().substring(0, sb.toString().length() - 8));
            sb.append("M");
        } else if (number <= -1000000) {
            sb = new StringBuffer(sb.toString().substring(0, sb.toString().length() - 8));
            sb.append("M");
        }
        return sb.toString();
    }

    /**
     * Slot 0 is the top-left corner and slot 1 its mirror for the top right. Slot 2 is the
     * bottom-right corner and slot 3 its 90-degree rotation for the bottom left. Slot 4 is the top
     * strip, and s picks the variant of the top-corner and strip files.
     */
    public static Image[] createCornerImages(Image[] imgs, String s) {
        imgs = new Image[5];
        imgs[0] = ImageLoader.load("/gameRunning/corner" + s + ".png");
        imgs[2] = ImageLoader.load("/gameRunning/corner1.png");
        imgs[4] = ImageLoader.load("/gameRunning/roundTop" + s + ".png");
        imgs[1] = Image.createImage(imgs[0], 0, 0, imgs[0].getWidth(), imgs[0].getHeight(), Sprite.TRANS_MIRROR);
        imgs[3] = Image.createImage(imgs[2], 0, 0, imgs[2].getWidth(), imgs[2].getHeight(), Sprite.TRANS_ROT90);
        return imgs;
    }

    public static void drawRoundedBox(Graphics g, int x, int y, int width, int height) {
        drawRoundedBox(g, x, y, width, height, cornerImages);
    }

    public static void drawRoundedBox(Graphics g, int x, int y, int width, int height, Image[] corners) {
        // cornerImages is built on the first call even when corners are passed in, and a null
        // corners falls back to it.
        if (cornerImages == null) {
            cornerImages = createCornerImages(cornerImages, "");
        }
        if (corners == null) {
            corners = cornerImages;
        }

        // Two overlapping white rectangles, one inset left and right and one inset top and bottom,
        // fill all but the four corner squares, which the corner images cover. Both insets use
        // corner 0's width.
        g.setColor(0x00ffffff);
        g.fillRect(x + corners[0].getWidth(), y, width - corners[0].getWidth() * 2, height);
        g.fillRect(x, y + corners[0].getHeight(), width, height - corners[0].getWidth() * 2);

        g.setColor(0x009991da);
        // The top strip is clipped to the span between the corners, so a wider strip image does
        // not spill over them.
        g.setClip(x + corners[0].getWidth(), y, width - corners[0].getWidth() * 2, corners[4].getHeight());
        g.drawImage(corners[4], x + corners[0].getWidth(), y, 0);
        g.setClip(0, 0, 1000, 1000);

        // Black edge lines join the corners, and the corner images are drawn last so they sit over
        // the line ends.
        g.setColor(0x00000000);
        g.drawLine(x + corners[0].getWidth(), y, x + width - corners[0].getWidth(), y);
        g.drawLine(x + corners[0].getWidth(), y + height - 1, x + width - corners[0].getWidth(), y + height - 1);
        g.drawLine(x, y + corners[0].getWidth(), x, y + height - corners[0].getWidth());
        g.drawLine(x + width - 1, y + corners[0].getWidth(), x + width - 1, y + height - corners[0].getWidth());

        g.drawImage(corners[0], x, y, Graphics.LEFT | Graphics.TOP);
        g.drawImage(corners[1], x + width, y, Graphics.RIGHT | Graphics.TOP);
        g.drawImage(corners[2], x + width, y + height, Graphics.RIGHT | Graphics.BOTTOM);
        g.drawImage(corners[3], x, y + height, Graphics.LEFT | Graphics.BOTTOM);
    }

    public static void drawTransparentBox(Graphics g, int x, int y, int width, int height, byte alphaIndex) {
        Debug.tag = "drawTransparentBox";
        // The border width of 0 means only the shaded fill is drawn.
        drawShadowBorder(g, x, y, width, height, 0, alphaIndex);
    }

    private static void drawShadowBorder(Graphics g, int x, int y, int width, int height, int borderWidth, byte alphaIndex) {
        Debug.tag = "drawTransparentBox";
        // The 50 by 50 tile is filled once, with the shade for the alphaIndex of the first call.
        // Later calls reuse that tile whatever alphaIndex they pass.
        if (shadowPixels == null) {
            shadowPixels = new int[50 * 50];
            for (int i = 0; i < shadowPixels.length; i++) {
                shadowPixels[i] = shadeColors[alphaIndex];
            }
        }

        g.setClip(x, y, width, height);
        // The area is tiled in 50-pixel steps, and the last row and column of tiles are cut to the
        // box size.
        for (int px = x; px < x + width; px += 50) {
            for (int py = y; py < y + height; py += 50) {
                g.drawRGB(shadowPixels, 0, 50, px, py, Math.min(50, x + width - px), Math.min(50, y + height - py), true);
            }
        }
        g.setClip(0, 0, 1000, 1000);

        // Each border ring is one pixel further out than the last and is drawn in the current
        // color.
        for (int i = 0; i < borderWidth; i++) {
            g.drawRect(x - i - 1, y - i - 1, width + i * 2 + 1, height + i * 2 + 1);
        }
    }

    public static int drawList(Graphics g, int y, BitmapFont font, StringList items, int selectedIndex, Image selectorImage, GlobalSettings settings, int padding) {
        return drawListExcept(g, y, font, items, selectedIndex, selectorImage, settings, padding, -1);
    }

    /**
     * Draws the items centered at half the screen width, each advancing y by the height
     * drawTextHeight returns, starting a quarter line below y. The item at excludeIndex is skipped
     * and takes no space, and drawList's -1 skips none. The result is the y just below the last
     * item drawn.
     */
    private static int drawListExcept(Graphics g, int y, BitmapFont font, StringList items, int selectedIndex, Image selectorImage, GlobalSettings settings, int padding, int excludeIndex) {
        Debug.tag = "drawList";
        if (padding > 0) {
            // With padding above 0, a blue box one cell in and 18 cells wide is drawn behind the
            // list. Its height is one line per item, plus one more line, plus padding.
            ValueBoxRenderer.drawBlueBox(g, GameScreen.cellSize, y, GameScreen.cellSize * 18, (items.size() + 1) * font.lineHeight + padding);
        }

        int currentY = y + font.lineHeight / 4;
        for (int i = 0; i < items.size(); i++) {
            if (i != excludeIndex) {
                // The selector image is clipped to x 10 to 166, so only that band of it shows.
                g.setClip(10, 0, 156, settings.screenHeight);
                if (selectedIndex == i) {
                    g.drawImage(selectorImage, 0, currentY, 0);
                }
                g.setClip(0, 0, 1000, 1000);
                currentY += font.drawTextHeight(g, settings.screenWidth / 2, currentY, items.get(i), 1, 0);
            }
        }
        return currentY;
    }

    /**
     * Reads the resource one byte at a time, takes each byte as one char, and ends a line at byte
     * 1 or 13. Only text followed by such a byte becomes a line, so text after the last one is
     * left out. Any exception ends reading and returns the lines gathered so far.
     */
    public static StringList loadTextFile(String fileName, Object owner) {
        Debug.tag = "loadFile";
        System.out.println(fileName);
        StringList result = new StringList();

        InputStream is = null;
        try {
            owner.getClass();
            is = Platform.instance.openStream(fileName, 2);
            StringBuffer line = new StringBuffer();
            int ch;
            while ((ch = is.read()) != -1) {
                if (ch == 1 || ch == 13) {
                    result.add(line.toString());
                    line = new StringBuffer();
                } else {
                    line.append((char) ch);
                }
            }
        } catch (Exception e) {
        } finally {
            // The stream is closed whether reading finished or failed, and a failing close is
            // ignored.
            try {
                if (is != null)
                    is.close();
            } catch (Exception e) {
            }
        }
        System.out.println("asdl;");

        return result;
    }

    public static InputStream getInputStream(String resourcePath, Object owner) {
        Debug.tag = "getIS";
        owner.getClass();
        return Platform.instance.openStream(resourcePath, 2);
    }

    /**
     * The slots are: 0 position, 1 step per move with its sign as direction, 2 current speed, 3
     * speed limit, 4 slow-down flag; a step of 0 means idle. settings.frameA and frameC serve as
     * loop counters and are overwritten. Example with tileSize 16, position 12, step 1, speed 3,
     * limit 4: the position moves to 15, and offset 6 > 16 - 15 sets the flag and drops speed to
     * 2. The next call reaches 16 and clears step, speed and flag.
     */
    public static void smoothScroll(GlobalSettings settings, int[] scrollState, int tileSize) {
        Debug.tag = "doSmoothScroll";
        if (scrollState == null || scrollState[1] == 0) {
            return;
        }

        // Moves one step per unit of speed and stops on a tile boundary.
        for (settings.frameA = 0; settings.frameA < Math.abs(scrollState[2]); settings.frameA++) {
            scrollState[0] += scrollState[1];
            if (scrollState[0] % tileSize == 0) {
                scrollState[1] = 0;
                scrollState[2] = 0;
                scrollState[4] = 0;
                return;
            }
        }

        // offset is 1 + 2 + ... + |speed|, for example 6 for a speed of 3.
        int offset = 0;
        for (settings.frameC = 0; settings.frameC < Math.abs(scrollState[2]); settings.frameC++) {
            offset += settings.frameC + 1;
        }

        // The flag is set once that total would carry the position past the next boundary, and it
        // stays set until a boundary is reached.
        if (scrollState[0] != 0 && scrollState[4] == 0) {
            if (offset > tileSize - scrollState[0] % tileSize ||
                    Math.abs(scrollState[0] % tileSize) + offset > tileSize) {
                scrollState[4] = 1;
            }
        }

        // With the flag set, speed moves back one step per call. Otherwise it grows one step per
        // call until its size equals slot 3.
        if (scrollState[4] == 1) {
            scrollState[2] += -scrollState[1];
        } else if (Math.abs(scrollState[2]) != scrollState[3]) {
            scrollState[2] += scrollState[1];
        }
    }

    /**
     * Replaces every occurrence of target in text with replacement.
     */
    public static String replace(String text, String target, String replacement) {
        // Copies the text between matches and appends the replacement for each one, resuming after
        // the match so inserted text is never searched. For example, ("a-b-c", "-", "+") gives
        // "a+b+c".
        Debug.tag = "replace";
        StringBuffer sb = new StringBuffer();
        int from = 0;
        int at;
        while ((at = text.indexOf(target, from)) != -1) {
            sb.append(text.substring(from, at)).append(replacement);
            from = at + target.length();
        }
        return sb.append(text.substring(from)).toString();
    }

    /**
     * Splits text at every separator. The empty pieces between two separators are kept, so field
     * positions hold: every caller asks for that with keepEmpty.
     */
    public static String[] split(String text, char separator, boolean keepEmpty) {
        // The piece after the last separator is always added, so "a,,b" gives "a", "", "b", and
        // "a," gives "a", "". Text with no separator gives one piece, the whole text.
        Debug.tag = "split";
        StringList parts = new StringList();
        int from = 0;
        int at;
        do {
            at = text.indexOf(separator, from);
            parts.add(at == -1 ? text.substring(from) : text.substring(from, at));
            from = at + 1;
        } while (at != -1);
        return parts.toArray();
    }
}

import javax.microedition.lcdui.Graphics;

/**
 * The base of ScrollingTextBox: a box of wrapped text at left, top, width pixels wide and height
 * lines high. paint works out clipHeight, the box's height in pixels.
 */
public class TextBox {

    public int left;
    public int top;
    public int width;
    public int height;
    public int clipHeight;
    public int indent;
    public int lineIndex;
    public BitmapFont bodyFont;
    public BitmapFont headerFont;
    public StringList lines;

    public void paint(Graphics g) {
        // The header font's line height is used, not bodyFont's. For example, 5 lines at 12 pixels
        // give 60.
        clipHeight = height * headerFont.lineHeight;
    }
}

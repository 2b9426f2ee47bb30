import javax.microedition.lcdui.Graphics;

/**
 * The base of DynamoInputBox: a box of wrapped text at x, y, width pixels wide and lineCount
 * lines high. paint works out height, the box's height in pixels, and draws the box.
 */
public class Widget {

    public int x;
    public int y;
    public int width;
    public int height;
    public int lineCount;
    public int paddingX = 5;
    public BitmapFont font;
    public StringList lines;
    // 0 puts the text paddingX from the left, 1 centres the first line.
    int alignment = 0;

    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    public void paint(Graphics g) {
        // For example, 3 lines at 10 pixels make a box 30 pixels high.
        height = lineCount * font.lineHeight;
        if (alignment == 1) {
            paddingX = (width - font.measureWidth(lines.get(0))) / 2;
        }
        ValueBoxRenderer.drawBlueBox(g, x, y, width, height);
    }
}

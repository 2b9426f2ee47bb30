import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One spoken line in a bubble above the footer: the speaker's name and the text, wrapped to the
 * bubble, with the speaker's face at the left, or at the right for the player's own lines.
 * MatchHud shows its end-of-match report in one.
 */
public final class DialogLine {

    // The space between the bubble's edge and its text.
    public static int padding = 4;

    // The y of the first line of text; paint sets it.
    public int y;
    public String speaker;
    StringList lines;
    GameScreen display;
    Image face;
    boolean playerSide;

    public DialogLine(String text, String speakerName, GameScreen display, Image face, boolean isPlayerSide) {
        Debug.tag = "dialogLine";
        this.speaker = speakerName;
        this.display = display;
        this.face = face;
        this.playerSide = isPlayerSide;
        // The text wraps to the bubble's width of 18 cells.
        this.lines = UiUtils.wrapText(display.gameCanvas.textRenderer, text, GameScreen.cellSize * 18);
    }

    public final void paint(Graphics g) {
        Debug.tag = "paint";
        BitmapFont font = display.gameCanvas.textRenderer;
        // The height is one line for the name plus the wrapped lines, with padding above and
        // below. Three text lines of 10 px with padding 4 give 48.
        int height = (lines.size() + 1) * font.lineHeight + padding * 2;
        // The bubble sits on top of the face, and the face stands on bottomY.
        int top = display.bottomY - face.getHeight() - height;
        UiUtils.drawRoundedBox(g, GameScreen.cellSize, top, GameScreen.cellSize * 18, height);
        // The text starts below the name, lowered by what drawText returns for the name.
        y = top + padding + font.drawText(g, display.clipWidth / 2, top + padding, speaker, 1, 0);
        for (int i = 0, lineY = y; i < lines.size(); i++) {
            lineY += font.drawText(g, display.clipWidth / 2, lineY, lines.get(i), 1, 0);
        }
        if (playerSide) {
            g.drawImage(face, display.clipWidth, display.bottomY, Graphics.BOTTOM | Graphics.RIGHT);
        } else {
            g.drawImage(face, 0, display.bottomY, Graphics.BOTTOM | Graphics.LEFT);
        }
    }
}

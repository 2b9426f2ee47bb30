import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Screen 5, the game screen, is later work. Until then this holds only the members that the files
 * in the build name, so that they compile; none of them does anything yet.
 */
public final class GameCanvas3 extends BaseScreen {

    public static int resumeFlag;
    public static int cellSize;

    public String[] tutorialLabels;
    public int buildingFound;
    public Image footerImage;
    public Image animationStrip;
    public Image highlightImage;
    public int activeTab;
    public int screenState;
    public int[] rowHeights;
    public long countdownStart;
    public int suppressMessages;
    public int contentTop;
    public int gameMode;
    public String targetName;
    public int arrowY;
    public int animationFrame;
    public int viewWidth;
    public int viewHeight;

    public GameCanvas3(GlobalSettings gameCanvas) {
        this.gameCanvas = gameCanvas;
    }

    public static int[] createScroll(int size) {
        return null;
    }

    public void drawTopHud(Graphics g) {
    }

    public void drawTitle(Graphics g, String title) {
    }

    public void drawLabelArrows(Graphics g, String label, int x, int width) {
    }

    public void drawArrows(Graphics g, int x, int width) {
    }

    public void moveToBuilding(int building, boolean slide) {
    }

    public void startSlideshow(int[] slides) {
    }

    public void setupTransferFunds() {
    }

    public void makeStadiumWithLoading() {
    }

    public void doScroll() {
    }

    public int getSelectedTile() {
        return 0;
    }

    public void endGame() {
    }

    public int getRating() {
        return 0;
    }
}

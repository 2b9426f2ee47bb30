import com.spl.Platform;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The main menu (screen 2), the hub every other screen returns to. It offers New game, Continue
 * (only when a saved career exists, with that career's summary), Options, Credits, the operator's
 * item (in the Operator-Mode values that OperatorScreen shows) and Exit.
 */
public final class HelpScreen extends BaseScreen {

    public Image hudImage;
    public Image selectionBar;
    StringList menuItems;
    // The screen each item opens; -1 exits.
    byte[] itemScreens;
    int itemCount = 0;
    int selectedIndex = 0;
    int drawY;
    String[] labels;
    // The summary of the saved career, shown while Continue is selected.
    StringList summary;

    public HelpScreen(GlobalSettings gc) {
        Debug.tag = "gameMenu";
        this.gameCanvas = gc;
        // A screen that switched here while busy is done now.
        gc.frameCount = 0;

        // Lines 0 to 4 are New game, Continue, Options, Credits and Exit; line 5 is the title.
        labels = UiUtils.loadTextFile("/commonFiles/extMenu.txt", this).toArray();

        GameContinueState saved = new GameContinueState();
        saved.loadState();

        menuItems = new StringList();
        // Six slots, one for each item that can be added: New game, Continue, Options, Credits,
        // the operator's item and Exit.
        itemScreens = new byte[6];
        addItem(labels[0], 6);
        // A saveSlot of -1 means there is no saved career, so Continue is left out and summary
        // stays null.
        if (saved.saveSlot != -1) {
            addItem(labels[1], 5);
            summary = new StringList();
            summary.add(saved.teamName);
            summary.add(saved.playerName);
            summary.add(saved.notes);
            summary.add("$" + UiUtils.formatNumber(saved.round));
        }
        addItem(labels[2], 4);
        addItem(labels[3], 3);
        String mode = Platform.instance.getProperty("Operator-Mode", 2);
        // Operator-Mode "1" or "2" always shows the operator's item, "3" shows it only when fxMode
        // is 1, and any other value hides it.
        if (mode.equals("1") || mode.equals("2") || (mode.equals("3") && gc.fxMode == 1)) {
            addItem(Platform.instance.getProperty("Operator-Menu", 2), 8);
        }
        addItem(labels[4], -1);

        hudImage = ImageLoader.load("/gameRunning/smallHUD.png");
        selectionBar = ImageLoader.load("/gameRunning/goldBar.png");
    }

    private void addItem(String label, int screen) {
        menuItems.add(label);
        itemScreens[itemCount++] = (byte) screen;
    }

    public final void handleInput() {
        Debug.tag = "input";

        if (gameCanvas.keyAction == 6) {
            selectedIndex++;
            // Down wraps from the last item to the first. With 4 items, index 3 gives (3 + 1) % 4
            // = 0.
            selectedIndex %= itemCount;
            return;
        }

        if (gameCanvas.keyAction == 1) {
            selectedIndex--;
            // Up wraps from the first item to the last. With 4 items, index 0 gives -1 + 4 = 3.
            if (selectedIndex == -1) {
                selectedIndex += itemCount;
            }
            return;
        }

        if (gameCanvas.keyAction == 8) {
            if (itemScreens[selectedIndex] == -1) {
                gameCanvas.midlet.exitApp(true);
                return;
            }
            // The game screen loads the saved career when it opens.
            if (itemScreens[selectedIndex] == 5) {
                GameScreen.resumeFlag = 1;
            }
            GameCanvasBase.screenManager.switchScreen(itemScreens[selectedIndex]);
        }
    }

    public final void paint(Graphics g) {
        Debug.tag = "paint";
        BitmapFont font = gameCanvas.textRenderer;

        drawY = gameCanvas.screenHeight / 4;
        // The box holds the items plus one line for the title. Starting at -10 and being 20 wider
        // lets it overhang both edges.
        ValueBoxRenderer.drawBlueBox(g, -10, drawY, clipWidth + 20, (menuItems.size() + 1) * font.lineHeight);
        // The title starts half a line above the box, and the items start half a line below the
        // title.
        drawY -= font.lineHeight / 2;
        drawY += font.drawText(g, clipWidth / 2, drawY, labels[5], 1, 1);
        drawY += font.lineHeight / 2;

        for (int i = 0; i < menuItems.size(); i++) {
            if (selectedIndex == i) {
                g.drawImage(selectionBar, 0, drawY, 0);
            }
            drawY += font.drawText(g, clipWidth / 2, drawY, menuItems.get(i), 1, 0);
        }

        // Continue is only in the list when summary was built, but the null test keeps this safe
        // if item 5 ever appears without a save.
        if (summary != null && itemScreens[selectedIndex] == 5) {
            drawY += font.lineHeight;
            ValueBoxRenderer.drawBlueBox(g, -10, drawY, clipWidth + 20, summary.size() * font.lineHeight);
            for (int i = 0; i < summary.size(); i++) {
                drawY += font.drawText(g, clipWidth / 2, drawY, summary.get(i), 1, 0);
            }
        }

        g.drawImage(hudImage, 0, gameCanvas.screenHeight, Graphics.LEFT | Graphics.BOTTOM);
        drawSoftkeys(g, noKey, keySelect, noKey);
        drawArrows(g, arrowUp, arrowDown);
    }
}

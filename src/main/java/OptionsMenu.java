/*
 * Shows a four-row options screen for music, tempo, vibration and clearing saved data, with its
 * texts taken from the lines of a resource file. handleInput either moves the selection or changes
 * a value on the shared settings object, then rebuilds the row texts. paint draws either the list
 * or the clear-data question, and inSubMenu decides which state both methods are in. Confirming
 * the question deletes the record store through DynamoRms. The right soft key saves settings and
 * switches to screen 2.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class OptionsMenu extends BaseScreen {

    public Image hudImage;
    public Image selectionBar;
    StringList menuItems;
    StringList hintLines;
    BitmapFont font;

    /**
     * Index of the highlighted row, 0 to 3, kept in that range by the wrapping in handleInput.
     */
    int selectedIndex = 0;
    int drawY;
    /**
     * 1 while the clear-data question is shown, otherwise 0. handleInput and paint both branch on
     * it.
     */
    int inSubMenu = 0;
    String[] labels;
    String[] optionLabels;


    public OptionsMenu(GlobalSettings gc) {
        Debug.tag = "gameOptions";

        // Each line of the file becomes one entry. The constructor reads entries 0 to 6, so the
        // file needs at least seven lines.
        StringList labelList = UiUtils.loadTextFile("/commonFiles/extOptions.txt", this);
        this.optionLabels = new String[labelList.size()];
        for (int i = 0; i < this.optionLabels.length; i++) {
            this.optionLabels[i] = labelList.get(i);
        }

        this.gameCanvas = gc;
        this.font = gc.textRenderer;

        labels = new String[4];
        labels[0] = this.optionLabels[0]; // music
        labels[1] = this.optionLabels[1]; // tempo
        labels[2] = this.optionLabels[2]; // vibration
        labels[3] = this.optionLabels[3]; // clear data

        hudImage = ImageLoader.load("/gameRunning/smallHUD.png");

        selectionBar = ImageLoader.load("/gameRunning/goldBar.png");

        menuItems = new StringList();
        refreshMenuItems();

        // Entries 5 and 6 are joined with '+', which wrapText treats as a forced line break, then
        // wrapped to 140 wide to form the question text shown in the sub menu.
        StringBuffer hintText = new StringBuffer().append(optionLabels[5]).append("+");
        hintText.append(optionLabels[6]);
        hintLines = UiUtils.wrapText(gc.textRenderer, hintText.toString(), 140);
    }

    /**
     * Rebuilds the four row texts from the current settings. The music and vibration rows get
     * moreText when their value is 0 and hintText otherwise. The tempo row is label 1 followed by
     * the number and a percent sign, such as 60%.
     */
    private void refreshMenuItems() {
        Debug.tag = "setText";
        menuItems.clear();

        if (gameCanvas.volumeMusic == 0) {
            menuItems.add(labels[0] + moreText);
        } else {
            menuItems.add(labels[0] + hintText);
        }

        menuItems.add(labels[1] + gameCanvas.tempo + "%");

        if (gameCanvas.volumeFx == 0) {
            menuItems.add(labels[2] + moreText);
        } else {
            menuItems.add(labels[2] + hintText);
        }

        menuItems.add(labels[3]);
    }

    public final void handleInput() {
        Debug.tag = "input";

        if (inSubMenu == 1) {
            // The clear-data question is up: select deletes the saved data, back leaves it.
            if (gameCanvas.keyAction == 8) {
                DynamoRms.getInstance().deleteRms();
                inSubMenu = 0;
                return;
            }

            if (gameCanvas.keyAction == gameCanvas.rightSoftKey) {
                inSubMenu = 0;
                return;
            }

            // Every other action is ignored while the question is up.
            return;
        }

        // Action 6 moves to the next row and action 1 to the previous one, each wrapping around.
        // From row 3, action 6 gives 4 % 4 = 0. From row 0, action 1 gives -1 + 4 = 3.
        if (gameCanvas.keyAction == 6) {
            selectedIndex++;
            selectedIndex %= labels.length;
            return;
        }

        if (gameCanvas.keyAction == 1) {
            selectedIndex--;
            if (selectedIndex == -1) {
                selectedIndex += labels.length;
            }
            return;
        }

        if (gameCanvas.keyAction == 8) {
            switch (selectedIndex) {
                case 0: // music on or off
                    // volumeMusic toggles between 0 and 1 through the increment and then % 2.
                    gameCanvas.volumeMusic++;
                    gameCanvas.volumeMusic %= 2;
                    if (gameCanvas.volumeMusic == 0) {
                        if (gameCanvas.midiPlayer != null) {
                            gameCanvas.midiPlayer.stop();
                            gameCanvas.resetSound();
                        }
                    } else {
                        gameCanvas.soundOn = 0;
                        gameCanvas.playSound();
                    }
                    break;

                case 1: // tempo
                    // Tempo steps by 20 and wraps: 100 + 20 = 120 gives 0, which is raised to 20.
                    // Starting from a multiple of 20, it cycles 20, 40, 60, 80, 100. A player that
                    // exists gets the new tempo at once.
                    gameCanvas.tempo += 20;
                    gameCanvas.tempo %= 120;
                    if (gameCanvas.tempo == 0) {
                        gameCanvas.tempo = 20;
                    }
                    if (gameCanvas.midiPlayer != null) {
                        gameCanvas.midiPlayer.setTempo(gameCanvas.tempo);
                    }
                    break;

                case 2: // vibration on or off
                    gameCanvas.volumeFx++;
                    gameCanvas.volumeFx %= 2;
                    if (gameCanvas.volumeFx == 1) {
                        // Turning vibration on sets off a 100 ms vibration through
                        // Display.vibrate.
                        gameCanvas.display.vibrate(100);
                    }
                    break;

                case 3: // clear data, which asks first
                    inSubMenu = 1;
                    break;
            }

            // The row texts are rebuilt after every select so the list shows the new values. For
            // the clear-data row, the select only switches state.
            refreshMenuItems();
            return;
        }

        if (gameCanvas.keyAction == gameCanvas.rightSoftKey) {
            // Back saves settings first, then sets frameCount to 1 and leaves for screen 2.
            gameCanvas.saveSettings();

            Debug.debugFlag = 1;
            gameCanvas.frameCount = 1;
            Debug.debugFlag = 1;
            GameCanvasBase.screenManager.switchScreen((byte) 2);
        }
    }

    /**
     * There is no per-frame logic here; this screen changes only on input.
     */
    public final void updateGame() {
        Debug.tag = "processGameLogic";
    }

    public final void paint(Graphics g) {
        Debug.tag = "paint";

        g.setClip(0, 0, gameCanvas.screenWidth, gameCanvas.screenHeight);

        // Both states start drawing a third of the way down the screen, and drawY is recomputed on
        // every paint.
        drawY = gameCanvas.screenHeight / 3;

        if (inSubMenu == 0) {
            // The box starts at x = -10 and is 20 wider than clipWidth, so it overhangs both side
            // edges. Its height is one line per row plus one line for the title.
            ValueBoxRenderer.drawBlueBox(g, -10, drawY, clipWidth + 20, (menuItems.size() + 1) * gameCanvas.textRenderer.lineHeight);

            g.setColor(16777215);

            // The title starts half a line above the box top and is followed by half a line of
            // space. drawText returns the height it used, and that height advances drawY.
            drawY -= gameCanvas.textRenderer.lineHeight / 2;

            drawY += gameCanvas.textRenderer.drawText(g, clipWidth / 2, drawY, optionLabels[4], 1, 1);
            drawY += gameCanvas.textRenderer.lineHeight / 2;

            for (int i = 0; i < menuItems.size(); i++) {
                // The gold bar is drawn first at the top of the row, so the row text lands over
                // it.
                if (selectedIndex == i) {
                    g.drawImage(selectionBar, 0, drawY, 0);
                    g.setClip(0, 0, clipWidth, clipHeight);
                }

                drawY += gameCanvas.textRenderer.drawText(g, clipWidth / 2, drawY, menuItems.get(i), 1, 0);
            }

            g.setClip(0, 0, gameCanvas.screenWidth, gameCanvas.screenHeight);

            g.drawImage(hudImage, 0, gameCanvas.screenHeight, Graphics.LEFT | Graphics.BOTTOM);

            drawSoftkeys(g, keyBack, keySelect, noKey);
            drawArrows(g, arrowUp, arrowDown);
        } else {
            g.setColor(3559031);
            // The band covers one line above drawY and two lines below it, and the wrapped
            // question text starts at drawY.
            g.fillRect(0, drawY - gameCanvas.textRenderer.lineHeight, gameCanvas.screenWidth, gameCanvas.textRenderer.lineHeight * 3);

            for (int i = 0; i < hintLines.size(); i++) {
                drawY += gameCanvas.textRenderer.drawText(g, clipWidth / 2, drawY, hintLines.get(i), 1, 0);
            }

            g.drawImage(hudImage, 0, gameCanvas.screenHeight, Graphics.LEFT | Graphics.BOTTOM);

            drawSoftkeys(g, keyBack, keySelect, noKey);
        }

        // Whichever branch ran, the clip is left covering the full screen.
        g.setClip(0, 0, gameCanvas.screenWidth, gameCanvas.screenHeight);
    }

}

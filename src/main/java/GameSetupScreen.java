/*
 * Runs the new-game setup flow as one screen whose state sits in screenState: a choice between two
 * modes (7), a scenario list (6), a profile editor (1) with a name-entry dialog (4), a league team
 * list (3) and a summary of the chosen team with its price (5). handleInput acts on keys only
 * while cursorOffsets[1] is zero, and stores each forward or back move as pendingState plus a
 * direction. updateGame makes the switch once cursorOffsets[1] reads zero again and starts the
 * next slide from the opposite edge, while also advancing the scroll and blink counters that paint
 * reads. paint draws the current state shifted horizontally by cursorOffsets[0], building wrapped
 * text and resolving the chosen team on demand. Every choice collects in the ClubProfile gameData,
 * which a confirmed purchase saves together with the season, calendar, cup, popup and continue
 * state before the screen is switched.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Uses inherited members such as gameCanvas, career, backgroundImage, clipWidth, clipHeight,
 * footerText, the arrow and key images, and the drawSoftkeys and drawArrows helpers.
 */
public final class GameSetupScreen extends BaseScreen {

    /**
     * Both fonts are set to the same gameCanvas.textRenderer object, so any state changed on one
     * is seen through the other.
     */
    BitmapFont menuFont;
    BitmapFont textFont;
    ValueBoxRenderer boxRenderer;
    /**
     * After construction this holds the first half of senarios.txt, drawn as the rows of the list
     * in state 6; scenarioNames holds the second half, drawn as the scrolling text under it, and
     * both are indexed by selectedScenario.
     */
    StringList scenarioList;
    StringList scenarioNames;
    /**
     * scrollTick counts down while the scenario text scrolls, and paint shifts the lines up by
     * scrollTick/10 pixels; pauseTicks holds the scroll still for 150 ticks after the text is
     * rewrapped.
     */
    int scrollTick;
    int pauseTicks;
    /**
     * Row highlighted in state 6; rows with an index above unlockedScenario, which is copied from
     * menuData.scenarioValue, are drawn with the locked button and cannot be selected.
     */
    int selectedScenario = 0;
    int unlockedScenario = 0;
    Image[] buttonImages;
    /**
     * Lines of extGameProfile.txt, read by fixed index for the mode names, class names, the
     * locked-scenario prefix and labels on the team summary.
     */
    String[] extLabels;
    public ScenarioData menuData;
    /**
     * 7 mode choice, 6 scenario list, 1 profile editor, 4 name entry, 3 league list, 5 team
     * summary; paint draws only the HUD for any other value.
     */
    public byte screenState = 7;
    /**
     * In state 1 it runs from 0 to menuItems[1].length, where 0 is the name row, 1 to 3 edit
     * profileHeader[4..6], and the last value is the button drawn by drawNext; in state 3 it is a
     * team index in the shown league.
     */
    public byte cursorIndex;
    public String nameLabel;
    public String titleLabel;
    public String levelLabel;
    public String storyLabel;
    public String scoreLabel;
    public String moneyLabel;
    public String userNameLabel;
    public String teamInfoTitle;
    public String teamNameLabel;
    public String confirmLabel;
    public String buyLabel;
    public String longPressHint;
    public String priceLabel;
    public String ownerSuffix;
    public String defaultOwner;
    public String cashLabel;
    public String balanceLabel;
    /**
     * backgroundNames feed the summary column, and backgroundFullNames give the longer text
     * wrapped into fullTextLines; both are indexed by profileHeader[6].
     */
    String[] backgroundNames;
    String[] backgroundFullNames;
    /**
     * Wrapped background text plus a separator; summaryScroll counts down and paint divides it by
     * 6 for a pixel offset, after summaryDelay ticks of pause.
     */
    StringList fullTextLines;
    int summaryScroll;
    int summaryDelay;
    /**
     * Indexed by screenState; only row 1 holds labels, and row 0 is empty.
     */
    public String[][] menuItems;
    /**
     * rowSpacing is two menu lines; hudY is the y coordinate that leaves room for the HUD image
     * and that spacing at the bottom of the screen.
     */
    public int rowSpacing;
    public int hudY;
    public Image hudImage;
    /**
     * Collects the new game: clubName, profileHeader slots 4 to 8 (first value, class index,
     * background index, league index, team id), weekNumber, which the team summary shows as the
     * cash, and the three level fields.
     */
    ClubProfile gameData;
    /**
     * Seven characters of clubName plus "..." when the full name is too wide for the summary
     * column, otherwise null.
     */
    public String truncatedName;
    public String[] classNames;
    /**
     * Four strings for the right-hand column of state 1, rebuilt by setPersonalData.
     */
    String[] summaryValues;
    /**
     * Running y coordinate shared by paint and its helpers while a frame is drawn.
     */
    int drawY;
    /**
     * maxLabelWidth is the widest profile label plus 6; maxBulletWidth is the widest background
     * name; rowPadding is screenWidth/20 + 1 and panelWidth is three quarters of the width.
     */
    int maxLabelWidth;
    int maxBulletWidth;
    int rowPadding;
    int panelWidth;
    /**
     * Created each time the name row is selected and read back when the left soft key confirms.
     */
    DynamoInputBox textInputDialog;
    /**
     * A horizontal strip of equal frames, one per background, so profileIconWidth is the strip
     * width divided by the background count.
     */
    public Image profilesImage;
    public int profileIconWidth;
    /**
     * visibleRows is how many team rows drawLeague shows; scrollOffset is the first team row it
     * draws.
     */
    int visibleRows;
    int scrollOffset;
    /**
     * Set to 200 on entering state 5 and counted down by updateGame; paint blinks the buy message
     * from it.
     */
    int blinkTimer;
    /**
     * Target state and slide direction of a queued move; -1 in pendingState means none, and -1 in
     * pendingDirection slides forward, 1 back.
     */
    int pendingState = -1;
    int pendingDirection = 0;
    /**
     * Starts at -1 and is set once, on the first paint of state 3, to that paint's final drawY
     * minus 1.
     */
    int leagueListEnd = -1;
    /**
     * Two RGB colours passed to drawLeague for the team rows.
     */
    int[] panelColors = {7829445, 6381986};
    /**
     * Team shown in state 5, resolved in paint from profileHeader[8] and reset to null whenever
     * the state changes; nextScenario is the team whose id is in its attributes[6].
     */
    public Team currentScenario;
    public Team nextScenario;
    /**
     * Slot 0 is the horizontal offset paint translates by and slot 1 the slide direction, zero
     * when idle; the whole array is handed to UiUtils.smoothScroll each tick.
     */
    int[] cursorOffsets;
    /**
     * showCompleteBtn is true when the cash covers the team value; purchaseBlocked bars the
     * purchase for a team id below 5 in league 0 while boxRenderer.highlightFirst is set; paint
     * computes both.
     */
    boolean showCompleteBtn = false;
    boolean purchaseBlocked = false;
    /**
     * 0 starts with fixed cash and goes straight to the profile; 1 goes through the scenario list
     * first.
     */
    byte modeIndexSelect = 0;
    /**
     * 0 is the plain button, 1 the highlighted one and 2 the locked one.
     */
    Image[] menuButtonImages;
    String[] modeNames;
    /**
     * gameTypeTexts has one description per mode; modeDescription and backgroundSelectLines are
     * wrapped copies that are set to null to force paint to wrap them again.
     */
    StringList gameTypeTexts;
    StringList modeDescription;
    StringList backgroundSelectLines;

    /**
     * Loads every text and image resource, measures label widths, splits the scenario file,
     * derives layout sizes from the canvas and leaves the screen in state 7 with the content
     * offset one screen to the right.
     */
    public GameSetupScreen(GlobalSettings gameCanvas) {
        Trace.currentMethod = "gameProfile";
        // The file needs at least 21 lines, since index 20 is read for classNames.
        StringList extProfileList = UiUtils.loadTextFile("/commonFiles/extGameProfile.txt", this);
        this.extLabels = new String[extProfileList.size()];
        for (int i = 0; i < this.extLabels.length; i++) {
            this.extLabels[i] = extProfileList.get(i);
        }
        this.modeNames = new String[]{extLabels[18], extLabels[19]};
        this.gameCanvas = gameCanvas;
        this.career = new GameContext();
        this.menuData = new ScenarioData();
        ImageLoader.load("/gameRunning/stars.png");
        this.backgroundImage = ImageLoader.load("/gameRunning/starframes.png");
        this.hudImage = ImageLoader.load("/gameRunning/smallHUD.png");
        (this.menuButtonImages = new Image[3])[0] = ImageLoader.load("/gameRunning/mainMenuButton0.png");
        this.menuButtonImages[1] = ImageLoader.load("/gameRunning/mainMenuButton1.png");
        this.menuButtonImages[2] = ImageLoader.load("/gameRunning/mainMenuButton2.png");
        // The renderer is given the right-arrow image from the inherited arrowImages array.
        this.boxRenderer = new ValueBoxRenderer(this.gameCanvas, this.career, null, super.arrowImages[arrowRight], null);
        this.menuFont = gameCanvas.textRenderer;
        this.menuFont.releaseGlyphSets();
        this.textFont = gameCanvas.textRenderer;
        this.textFont.releaseGlyphSets();
        gameCanvas.textRenderer.createInvertedSet(-0x1000000);
        // Read by fixed index from 0 to 25, so the file must hold at least 26 lines.
        StringList gameProfileList = UiUtils.loadTextFile("/commonFiles/gameProfile.txt", this);

        this.nameLabel = gameProfileList.get(0);
        this.titleLabel = gameProfileList.get(1);
        gameProfileList.get(2);
        gameProfileList.get(3);
        gameProfileList.get(4);
        gameProfileList.get(5);
        this.levelLabel = gameProfileList.get(6);
        gameProfileList.get(7);
        this.storyLabel = gameProfileList.get(8);
        this.scoreLabel = gameProfileList.get(9);
        this.moneyLabel = gameProfileList.get(10);
        gameProfileList.get(11);
        this.userNameLabel = gameProfileList.get(12);
        this.teamInfoTitle = gameProfileList.get(13);
        this.teamNameLabel = gameProfileList.get(14);
        this.confirmLabel = gameProfileList.get(15);
        this.buyLabel = gameProfileList.get(16);
        this.longPressHint = gameProfileList.get(17);
        this.priceLabel = gameProfileList.get(18);
        gameProfileList.get(19);
        gameProfileList.get(20);
        this.ownerSuffix = gameProfileList.get(21);
        this.defaultOwner = gameProfileList.get(22);
        this.cashLabel = gameProfileList.get(23);
        this.balanceLabel = gameProfileList.get(24);
        gameProfileList.get(25);


        this.gameData = new ClubProfile(null);

        // State 1 is set only so getMaxWidth measures menuItems[1]; state 7 is restored right
        // after.
        this.screenState = 1;
        // Row 0 is empty so that the profile labels sit at index 1, matching state 1.
        this.menuItems = new String[][]{new String[0], {this.nameLabel, this.titleLabel,
                levelLabel, storyLabel}};


        getMaxWidth();

        this.screenState = 7;
        this.scenarioList = UiUtils.loadTextFile("/commonFiles/senarios.txt", this);
        this.scenarioNames = new StringList();
        // the second half of the file is moved into scenarioNames, the first half stays in scenarioList
        int scenarioCount = this.scenarioList.size() / 2;
        for (int i = 0; i < scenarioCount; i++) {
            this.scenarioNames.add(this.scenarioList.get(scenarioCount));
            this.scenarioList.remove(scenarioCount);
        }
        this.rowSpacing = this.menuFont.lineHeight * 2;
        // The HUD image is drawn bottom-anchored at the screen height, so this leaves two menu
        // lines of space above it.
        this.hudY = this.gameCanvas.screenHeight - this.hudImage.getHeight() - this.rowSpacing;


        // Three quarters of the width, for example 120 + 60 = 180 on a 240-pixel screen.
        panelWidth = (this.gameCanvas.screenWidth / 2) + (this.gameCanvas.screenWidth / 4);
        StringList profileBackgroundList = UiUtils.loadTextFile("/commonFiles/profileBackground.txt", this);
        StringList backgroundFullList = UiUtils.loadTextFile("/commonFiles/backgroundFull.txt", this);

        System.out.println("LF " + profileBackgroundList.size());
        this.backgroundNames = new String[profileBackgroundList.size()];
        this.backgroundFullNames = new String[this.backgroundNames.length];
        // gameCanvas.frameA is borrowed as the loop counter, so whatever it held before is
        // overwritten.
        this.gameCanvas.frameA = 0;
        while (this.gameCanvas.frameA < this.backgroundNames.length) {

            this.backgroundNames[this.gameCanvas.frameA] = profileBackgroundList.get(this.gameCanvas.frameA);
            this.backgroundFullNames[this.gameCanvas.frameA] = backgroundFullList.get(this.gameCanvas.frameA);
            // The width returned by normalizeText decides the widest name; it is measured twice
            // for the winner.
            if (this.textFont.normalizeText(this.backgroundNames[this.gameCanvas.frameA]) > maxBulletWidth) {
                maxBulletWidth = this.textFont.normalizeText(this.backgroundNames[this.gameCanvas.frameA]);

            }
            this.gameCanvas.frameA++;
        }
        System.out.println("asd" + this.backgroundNames.length);
        this.profilesImage = ImageLoader.load("/gameRunning/profiles.png");
        // Assumes the strip holds exactly one frame per background line, or the frames will not
        // line up.
        this.profileIconWidth = this.profilesImage.getWidth() / this.backgroundNames.length;

        System.out.println("asd");

        // Ten class names; profileHeader[5] wraps over this length in handleInput.
        this.classNames = new String[]{this.extLabels[1],
                this.extLabels[2],
                this.extLabels[3],
                this.extLabels[4],
                this.extLabels[5],
                this.extLabels[6],
                this.extLabels[7],
                this.extLabels[8],
                this.extLabels[9],
                this.extLabels[20]};
        // profileHeader[4] starts at 30, the lower end of the 30..50 range that handleInput wraps
        // in.
        this.gameData.profileHeader[4] = 30;
        this.gameData.profileHeader[9] = 5;
        this.summaryValues = new String[4];
        // Must run after classNames, backgroundNames, backgroundFullNames and profileIconWidth are
        // set, because it indexes all of them.
        setPersonalData();

        System.out.println("asd");

        // Rows left for the team list after five menu lines and six more rows; for example with
        // hudY 260 and 12-pixel lines, (260 - 60) / 12 = 16, then 16 - 1 - 5 = 10.
        this.visibleRows = (this.hudY - (this.menuFont.lineHeight * 5)) / this.textFont.lineHeight;
        this.visibleRows--;

        // For a 240-pixel screen this is 12 + 1 = 13, and panels drawn below use rowPadding*18 =
        // 234 as their width.
        this.rowPadding = this.gameCanvas.screenWidth / 20;
        this.visibleRows -= 5;
        this.rowPadding++;
        this.gameCanvas.frameCount = 0;
        UiUtils.shadowPixels = null;
        this.unlockedScenario = this.menuData.scenarioValue;
        // Each locked entry's text becomes extLabels[10] followed by the previous scenario's
        // title; with unlockedScenario 0 and three scenarios, entries 1 and 2 get titles 0 and 1.
        for (int i = this.unlockedScenario + 1; i < this.scenarioNames.size(); i++) {
            this.scenarioNames.set(i, new StringBuffer().append(extLabels[10]).append(this.scenarioList.get(i - 1)).toString());
        }

        System.out.println("asd");
        this.cursorOffsets = new int[5];
        this.cursorOffsets[3] = 12;

        // Offset of one full screen width with a direction of -1, so the first frames draw state 7
        // sliding in from the right.
        this.cursorOffsets[0] = this.gameCanvas.screenWidth;
        this.cursorOffsets[1] = -1;
        this.gameTypeTexts = UiUtils.loadTextFile("/commonFiles/gameType.txt", this);
        this.buttonImages = new Image[2];
        for (int i = 0; i < this.buttonImages.length; i++) {
            this.buttonImages[i] = ImageLoader.load(new StringBuffer().append("/gameRunning/button").append(i).append(".png").toString());
        }
        this.gameCanvas.frameCount = 0;
    }
    /**
     * Finds the widest label in menuItems[screenState] by normalizeText and adds 6; it only raises
     * maxLabelWidth, never lowers it, and borrows gameCanvas.frameA as its counter.
     */
    private void getMaxWidth()
    {
         Trace.currentMethod = "getMaxWidth";
        this.gameCanvas.frameA = 0;
        while (this.gameCanvas.frameA < this.menuItems[this.screenState].length) {
            if (this.textFont.normalizeText(this.menuItems[this.screenState][this.gameCanvas.frameA]) > this.maxLabelWidth) {
                this.maxLabelWidth = this.textFont.normalizeText(this.menuItems[this.screenState][this.gameCanvas.frameA]);
            }
            this.gameCanvas.frameA++;
        }
        this.maxLabelWidth += 6;
    }
    /**
     * Handles one key per call. The codes 1, 6, 2, 5 and 8 in keyAction match the Canvas game
     * actions UP, DOWN, LEFT, RIGHT and FIRE, and the soft keys are compared against the canvas
     * fields. Moves between states are queued through pendingState rather than made here, apart
     * from the name dialog and the exit from state 7.
     */
    public final void handleInput() {
        Trace.currentMethod = "input";
        // Keys are ignored until the current slide is over, so a move cannot be queued while
        // another is still running.
        if (this.cursorOffsets != null && this.cursorOffsets[1] == 0) {
            if (this.screenState == 4) {
                // Right soft key leaves the dialog without touching clubName; the left soft key
                // keeps the typed text.
                if (this.gameCanvas.keyAction == this.gameCanvas.rightSoftKey) {
                    this.screenState = 1;
                } else if (this.gameCanvas.keyAction == this.gameCanvas.leftSoftKey) {
                    this.screenState = 1;
                    this.gameData.clubName = this.textInputDialog.getText();
                    // A name wider than the label column and longer than 7 characters is cut;
                    // "Riverside Rovers" becomes "Riversi...", while a short name clears
                    // truncatedName.
                    if (this.gameCanvas.textRenderer.normalizeText(this.gameData.clubName) > this.maxLabelWidth && this.gameData.clubName.length() > 7) {
                        this.truncatedName = new StringBuffer().append(this.gameData.clubName.substring(0, 7)).append("...").toString();
                    } else {
                        this.truncatedName = null;
                    }
                } else if (this.gameCanvas.keyAction == 2 && this.gameCanvas.keyCode != 52) {
                    this.textInputDialog.keyPressed(-8);
                } else {
                    this.textInputDialog.keyPressed(this.gameCanvas.keyCode);
                }
            } else if (this.gameCanvas.keyAction == this.gameCanvas.rightSoftKey) {
                switch (this.screenState) {
                    case 1:
                        if (this.modeIndexSelect == 0) {
                            this.pendingState = 7;
                        } else {
                            this.pendingState = 6;
                        }
                        this.backgroundSelectLines = null;
                        this.cursorIndex = 0;
                        break;
                    case 3:
                        this.pendingState = 1;
                        this.scrollOffset = 0;
                        this.cursorIndex = 0;
                        break;
                    case 5:
                        this.pendingState = 3;
                        if (this.modeIndexSelect == 1) {
                            // In scenario mode, going back from purchase on scenarios 1 and 4
                            // returns to the profile menu instead of the league list, because
                            // those scenarios picked the team for the player.
                            switch (this.selectedScenario) {
                                case 1:
                                case 4:
                                    this.pendingState = 1;
                                    break;
                            }
                        }
                        this.currentScenario = null;
                        this.blinkTimer = 0;
                        break;
                    case 6:
                        this.pendingState = 7;
                        this.cursorIndex = 0;
                        break;
                    case 7:
                        // Leaves this screen at once; the direction fields set below still take
                        // effect afterwards.
                        GameCanvasBase.screenManager.switchScreen((byte) 2);
                        break;
                }
                this.pendingDirection = 1;
                this.cursorOffsets[1] = 1;
            } else if (this.gameCanvas.keyAction == 6 && this.screenState == 1) {
                // The profile editor has menuItems[1].length + 1 positions, so with four labels
                // the cursor wraps over 0 to 4 in both directions.
                this.cursorIndex++;
                this.cursorIndex = (byte) (this.cursorIndex % (this.menuItems[this.screenState].length + 1));
            } else if (this.gameCanvas.keyAction == 1 && this.screenState == 1) {
                this.cursorIndex--;
                if (this.cursorIndex == -1) {
                    this.cursorIndex += this.menuItems[this.screenState].length + 1;
                }
            } else if (this.screenState == 1) {
                if (this.gameCanvas.keyAction == 8) {
                    // The name row opens a centred single-line input of panelWidth, pre-filled
                    // with the current clubName, and switches to state 4 at once without a slide.
                    if (this.cursorIndex == 0) {
                        this.screenState = 4;
                        this.textInputDialog = new DynamoInputBox(this.gameData.clubName, this.gameCanvas.screenWidth / 2 - this.panelWidth / 2, this.gameCanvas.screenHeight / 2 - this.menuFont.lineHeight, this.panelWidth, 1, this.menuFont);
                        this.textInputDialog.setCaps(DynamoInputBox.capitalizeFirst);
                        this.textInputDialog.setAlignment(1);
                    } else if (this.cursorIndex == this.menuItems[this.screenState].length) {
                        if (this.career.season == null) {
                            this.career.season = new LeagueSeason(true, true, this.gameCanvas);
                        }
                        this.pendingState = 3;
                        // League 0 is the fallback when no team anywhere is cheaper than the cash.
                        this.gameData.profileHeader[7] = 0;
                        // The list opens on the first division with a team cheaper than the cash.
                        search:
                        for (int i = 0; i < this.career.season.leagues.length; i++) {
                            for (int j = 0; j < this.career.season.leagues[i].teams.length; j++) {
                                this.career.season.leagues[i].teams[j].calculateValue(i, j, 0);
                                if (this.gameData.weekNumber > this.career.season.leagues[i].teams[j].value) {
                                    this.gameData.profileHeader[7] = (byte) i;
                                    break search;
                                }
                            }
                        }
                        // setupScenario can replace pendingState 3 with 5 for the scenarios that
                        // preset a team.
                        if (this.modeIndexSelect == 1) {
                            setupScenario();
                        } else {

                            setupGrassRoots();
                        }

                        this.cursorOffsets[1] = -1;
                        this.pendingDirection = -1;
                        this.cursorIndex = 0;

                        return;
                    }

                }

                // RIGHT and LEFT change the value on rows 1 to 3 only; the name row and the button
                // row ignore them.
                if (this.gameCanvas.keyAction == 5) {
                    if (this.cursorIndex == 0 || this.cursorIndex == this.menuItems[this.screenState].length) {
                        return;
                    }
                    // Row 1 to 3 maps to profileHeader slots 4 to 6, hence the cursorIndex + 4 - 1
                    // in the switch.
                    this.gameData.profileHeader[4 + (this.cursorIndex - 1)]++;
                    switch (this.cursorIndex + 4 - 1) {
                        case 4:
                            // Keeps the first value in 30..50; stepping up from 50 gives 51, which
                            // wraps to 30.
                            if (this.gameData.profileHeader[4] > 50) {
                                this.gameData.profileHeader[4] = 30;
                            }
                            break;
                        case 5:
                            // Modulo the list length wraps forward, so with ten class names, 9 + 1
                            // = 10 becomes 0.
                            this.gameData.profileHeader[5] = (byte) (this.gameData.profileHeader[5] % (this.classNames.length));
                            break;
                        case 6:
                            this.gameData.profileHeader[6] = (byte) (this.gameData.profileHeader[6] % this.backgroundNames.length);
                            break;
                    }
                } else if (this.gameCanvas.keyAction == 2) {
                    if (this.cursorIndex == 0 || this.cursorIndex == this.menuItems[this.screenState].length) {
                        return;
                    }
                    // Stepping down below 0 gives -1, which is wrapped by adding the list length;
                    // the first value wraps from 29 up to 50.
                    this.gameData.profileHeader[4 + (this.cursorIndex - 1)]--;
                    switch (this.cursorIndex + 4 - 1) {
                        case 4:
                            if (this.gameData.profileHeader[4] < 30) {
                                this.gameData.profileHeader[4] = 50;
                            }
                            break;
                        case 5:
                            if (this.gameData.profileHeader[5] == -1) {
                                this.gameData.profileHeader[5] = (byte) (this.gameData.profileHeader[5] + this.classNames.length);
                            }
                            break;
                        case 6:
                            if (this.gameData.profileHeader[6] == -1) {
                                this.gameData.profileHeader[6] = (byte) (this.gameData.profileHeader[6] + this.backgroundNames.length);
                            }
                            break;
                    }
                }
            } else if (this.screenState == 3) {
                // UP and DOWN move through the teams of the shown league, wrapping by its
                // teamCount.
                if (this.gameCanvas.keyAction == 6) {
                    this.cursorIndex++;
                    this.cursorIndex = (byte) (this.cursorIndex % this.career.season.leagues[this.gameData.profileHeader[7]].teamCount);
                } else if (this.gameCanvas.keyAction == 1) {
                    this.cursorIndex--;
                    if (this.cursorIndex == -1) {
                        this.cursorIndex = (byte) (this.cursorIndex + this.career.season.leagues[this.gameData.profileHeader[7]].teamCount);
                    }

                } else if (this.gameCanvas.keyAction == 5) {

                    // RIGHT and LEFT switch to the next or previous league, wrapping over all
                    // leagues, and return the cursor to the first team.
                    this.cursorIndex = 0;
                    this.gameData.profileHeader[7]++;
                    this.gameData.profileHeader[7] = (byte) (this.gameData.profileHeader[7] % this.career.season.leagues.length);

                } else if (this.gameCanvas.keyAction == 2) {
                    this.gameData.profileHeader[7]--;
                    if (this.gameData.profileHeader[7] == -1) {
                        this.gameData.profileHeader[7] = (byte) (this.gameData.profileHeader[7] + this.career.season.leagues.length);
                    }
                    this.cursorIndex = 0;
                } else if (this.gameCanvas.keyAction == 8) {
                    // FIRE queues the team summary with the buy message blinking for 200 ticks.
                    this.pendingState = 5;
                    this.blinkTimer = 200;
                    this.cursorOffsets[1] = -1;
                    this.pendingDirection = -1;
                    this.currentScenario = null;
                }

                if (this.cursorIndex >= this.visibleRows) {
                    this.scrollOffset = this.cursorIndex - this.visibleRows + 1;
                } else {
                    this.scrollOffset = 0;
                }
                // Keeps the cursor near the middle of the window; with 10 visible rows and 20
                // teams, cursor 3 gives offset 0, cursor 10 gives 5, and cursor 17 gives 20 - 10 =
                // 10.
                if (this.cursorIndex < this.visibleRows / 2) {
                    this.scrollOffset = 0;
                } else if (this.cursorIndex > this.career.season.leagues[this.gameData.profileHeader[7]].teamCount - this.visibleRows / 2) {
                    this.scrollOffset = this.career.season.leagues[this.gameData.profileHeader[7]].teamCount - this.visibleRows;
                } else {
                    this.scrollOffset = this.cursorIndex - this.visibleRows / 2;
                }


                // The team under the cursor is recorded in profileHeader[8] by its attributes[10].
                // The purchase screen later resolves the team again through getTeamById with this
                // value.
                this.gameData.profileHeader[8] = this.career.season.leagues[this.gameData.profileHeader[7]].teams[this.cursorIndex].attributes[10];
            } else if (this.screenState == 5) {
                // FIRE buys the team shown in state 5, provided paint has already set
                // showCompleteBtn and not purchaseBlocked.
                if (this.gameCanvas.keyAction == 8) {
                    System.out.println(new StringBuffer().append("Begin Save").append(Runtime.getRuntime().freeMemory() / 1024L).toString());

                    if (!this.showCompleteBtn) {
                        return;
                    }

                    if (this.purchaseBlocked) {
                        return;
                    }
                    // Any music is stopped before the saves start.
                    if (this.gameCanvas.midiPlayer != null) {
                        this.gameCanvas.midiPlayer.stop();
                        this.gameCanvas.resetSound();
                    }
                    this.gameCanvas.frameCount = 1;


                    // An empty name is replaced by defaultOwner before it is saved.
                    if (this.gameData.clubName.length() == 0) {
                        this.gameData.clubName = this.defaultOwner;
                    }
                    // The team value is taken from the cash, so the continue state below records
                    // the cash left after the purchase.
                    this.gameData.weekNumber -= this.currentScenario.value;
                    // storyChapter -1 marks the fixed-cash mode; scenario mode stores the chosen
                    // scenario index.
                    if (this.modeIndexSelect == 0) {
                        this.gameData.storyChapter = -1;
                    } else {
                        this.gameData.storyChapter = this.selectedScenario;
                    }

                    this.gameData.save();
                    Team.markOwnership();
                    // The bought team's id from profileHeader[8] goes to Cup.byeTeamId.
                    Cup.byeTeamId = this.gameData.profileHeader[8];


                    GameContinueState continueState = new GameContinueState();
                    // A name wider than half the clip width is cut to its first half, for example
                    // 16 characters to 8.
                    if (this.gameCanvas.textRenderer.normalizeText(this.gameData.clubName) > this.clipWidth / 2) {
                        continueState.playerName = this.gameData.clubName.substring(0, this.gameData.clubName.length() / 2);
                    } else {
                        continueState.playerName = this.gameData.clubName;
                    }
                    continueState.round = this.gameData.weekNumber;
                    continueState.teamName = this.currentScenario.name;
                    // Stores cursorIndex + 1, the cursor position last used in the league list.
                    continueState.goalsA = this.cursorIndex + 1;
                    continueState.cardsB = 1;
                    continueState.cardsA = 1;
                    continueState.goalsB = 1;
                    continueState.notes = this.career.season.leagues[this.gameData.profileHeader[7]].name;
                    continueState.saveState();

                    // Season, calendar, cup and popup data are saved and resumeFlag set before
                    // screen 5 is opened.
                    this.career.season.save();
                    new CalendarTracker().saveCalendar();
                    new Cup().save();
                    GameScreen.resumeFlag = 1;
                    new Popup().save();
                    System.out.println(new StringBuffer().append("END Save").append(Runtime.getRuntime().freeMemory() / 1024L).toString());
                    GameCanvasBase.screenManager.switchScreen((byte) 5);
                    System.out.println(new StringBuffer().append("Here").append(Runtime.getRuntime().freeMemory() / 1024L).toString());
                }
            } else if (this.screenState == 6) {
                // UP and DOWN move through every scenario, locked or not, wrapping at both ends,
                // and clear the wrapped text so paint rebuilds it and restarts its pause.
                if (this.gameCanvas.keyAction == 1) {
                    this.selectedScenario--;
                    if (this.selectedScenario < 0) {
                        this.selectedScenario = this.scenarioList.size() - 1;
                    }
                    this.backgroundSelectLines = null;
                } else if (this.gameCanvas.keyAction == 6) {
                    this.selectedScenario++;
                    this.selectedScenario %= this.scenarioList.size();
                    this.backgroundSelectLines = null;
                } else if (this.gameCanvas.keyAction == 8) {
                    // Locked scenarios, with an index above unlockedScenario, cannot be selected.
                    if (this.selectedScenario > this.unlockedScenario) {
                        return;
                    }
                    this.pendingState = 1;
                    this.cursorOffsets[1] = -1;
                    this.pendingDirection = -1;
                }
            } else if (this.screenState == 7) {
                // With only two modes, UP and DOWN both toggle the choice.
                if (this.gameCanvas.keyAction == 6 || this.gameCanvas.keyAction == 1) {
                    this.modeIndexSelect++;
                    this.modeIndexSelect %= 2;
                    this.modeDescription = null;
                } else if (this.gameCanvas.keyAction == 8) {
                    if (this.modeIndexSelect == 0) {
                        this.pendingState = 1;
                        this.cursorOffsets[1] = -1;
                        this.pendingDirection = -1;
                        // Fixed-cash mode sets the starting cash here; scenario mode sets it later
                        // in setupScenario.
                        this.gameData.weekNumber = 40000000;
                    } else {
                        this.pendingState = 6;
                        this.backgroundSelectLines = null;
                        this.cursorOffsets[1] = -1;
                        this.pendingDirection = -1;
                    }
                }
            }

            // Rebuilds the summary after every key, which also restarts its scroll pause; any
            // exception from it is ignored so the key handling still completes.
            try {
                setPersonalData();
            } catch (Exception e) {
            }

        }
    }


    /**
     * Fills summaryValues from gameData and rewraps the chosen background's long text to the
     * screen width minus one icon frame, adding a blank line, a dashed line and a blank line as a
     * gap before the text repeats. The scroll restarts at 0 after a 150-tick pause.
     */
    private void setPersonalData() {
        Trace.currentMethod = "setPersonalData";
        if (this.truncatedName == null) {
            this.summaryValues[0] = this.gameData.clubName;
        } else {
            this.summaryValues[0] = this.truncatedName;
        }
        // Appending to an empty StringBuffer turns the byte value into its decimal text.
        this.summaryValues[1] = new StringBuffer().append("").append(this.gameData.profileHeader[4]).toString();
        this.summaryValues[2] = new StringBuffer().append("").append(this.classNames[this.gameData.profileHeader[5]]).toString();
        this.summaryValues[3] = this.backgroundNames[this.gameData.profileHeader[6]];
        System.out.println(this.backgroundFullNames[this.gameData.profileHeader[6]]);
        this.fullTextLines = UiUtils.wrapText(this.textFont, this.backgroundFullNames[this.gameData.profileHeader[6]], this.gameCanvas.screenWidth - this.profileIconWidth);
        this.fullTextLines.add(" ");
        this.fullTextLines.add("---------");
        this.fullTextLines.add(" ");

        this.summaryScroll = 0;
        this.summaryDelay = 150;
        System.out.println(new StringBuffer().append("FL  ").append(this.fullTextLines.size()).toString());
    }

    /**
     * Runs once per tick: advances the slide, makes any queued state change, then counts down the
     * blink and pause timers and scrolls the text of states 6 and 1 by rotating lines.
     */
    public final void updateGame() {
        Trace.currentMethod = "processGameLogic";
        super.updateGame();
        UiUtils.smoothScroll(this.gameCanvas, this.cursorOffsets, this.clipWidth);
        // A queued move takes effect only when the slide direction reads zero; the new content
        // then starts one screen width to the right for a forward move (-1) or to the left for a
        // back move.
        if (this.pendingState != -1 && this.cursorOffsets[1] == 0) {
            this.screenState = (byte) this.pendingState;
            this.pendingState = -1;
            this.currentScenario = null;
            this.cursorOffsets[1] = this.pendingDirection;
            if (this.pendingDirection == -1) {
                this.cursorOffsets[0] = this.gameCanvas.screenWidth;
            } else {
                this.cursorOffsets[0] = -this.gameCanvas.screenWidth;
            }
        } else if (this.blinkTimer != 0) {
            this.blinkTimer--;
        }


        if (this.pauseTicks != 0) {
            this.pauseTicks--;
        } else if (this.screenState == 6 && this.backgroundSelectLines != null && this.backgroundSelectLines.size() > 6) {
            this.scrollTick--;

            // With 12-pixel lines, scrollTick reaches -120 after 120 ticks, -(-120/10) equals 12,
            // and the top line moves to the end with the offset reset, so the text loops.
            if (-(this.scrollTick / 10) == this.gameCanvas.textRenderer.lineHeight) {

                this.scrollTick = 0;
                this.backgroundSelectLines.add(this.backgroundSelectLines.get(0));
                this.backgroundSelectLines.remove(0);
            }
        }
        // Only the background row, cursorIndex 3, scrolls the summary text, and only after
        // summaryDelay reaches zero.
        if (this.screenState == 1 && (this.cursorIndex + 4 - 1) == 6) {
            if (this.summaryDelay != 0) {
                this.summaryDelay--;

                return;
            }
            this.summaryScroll--;
            // Divides by 6, so each line takes 6 ticks per pixel; with 12-pixel lines it rotates
            // when summaryScroll reaches -72.
            if (this.summaryScroll / 6 == -this.gameCanvas.textRenderer.lineHeight) {
                this.fullTextLines.add(this.fullTextLines.get(0));
                this.fullTextLines.remove(0);
                this.summaryScroll = 0;
            }

        }
    }
    /**
     * Sets the starting cash, three levels, renderer highlighting and the flag bytes for
     * selectedScenario; every flag byte is first reset to -11 so only the listed ones keep -33.
     */
    private void setupScenario() {
        Trace.currentMethod = "setupSenario";
        for (int i = 0; i < this.gameData.flagBytes.length; i++) {
            this.gameData.flagBytes[i] = -11;
        }
        // Cases 1 and 4 preset league 2 and a team id and set pendingState to 5, replacing the 3
        // chosen by handleInput, so the player goes straight to the team summary.
        switch (this.selectedScenario) {
            case 0:
                this.gameData.weekNumber = 1000000000;
                this.boxRenderer.highlightFirst = true;
                this.gameData.clubLevel = 10;
                this.gameData.youthLevel = 10;
                this.gameData.scoutLevel = 2;
                this.gameData.flagBytes[0] = -33;
                this.gameData.flagBytes[1] = -33;
                this.gameData.flagBytes[2] = -33;
                this.gameData.flagBytes[3] = -33;
                return;
            case 1:
                this.gameData.clubLevel = -5;
                this.gameData.youthLevel = 1;
                this.gameData.scoutLevel = 2;
                this.gameData.weekNumber = 85000000;
                this.gameData.flagBytes[1] = -33;
                this.gameData.flagBytes[2] = -33;
                this.gameData.flagBytes[4] = -33;
                this.gameData.profileHeader[7] = 2;
                // Case 1 uses team id 50 directly, whereas case 4 reads the id of team index 18 in
                // league 2, which needs the season built first.
                this.gameData.profileHeader[8] = 50;
                this.pendingState = 5;
                return;

            case 2:
                this.gameData.weekNumber = 180000000;
                this.boxRenderer.highlightFirst = true;
                this.gameData.clubLevel = -15;
                this.gameData.youthLevel = -10;
                this.gameData.scoutLevel = 2;
                this.gameData.flagBytes[4] = -33;
                return;
            case 3:
                this.gameData.weekNumber = 500000000;
                this.boxRenderer.highlightFirst = true;
                this.gameData.clubLevel = 10;
                this.gameData.youthLevel = 10;
                this.gameData.scoutLevel = -5;
                this.gameData.flagBytes[5] = -33;
                return;
            case 4:
                this.gameData.weekNumber = 70000000;
                this.gameData.clubLevel = -10;
                this.gameData.youthLevel = 10;
                this.gameData.scoutLevel = 1;
                this.gameData.flagBytes[0] = -33;
                this.gameData.flagBytes[4] = -33;
                this.gameData.flagBytes[6] = -33;
                this.gameData.profileHeader[7] = 2;
                this.gameData.profileHeader[8] = this.career.season.leagues[2].teams[18].attributes[10];
                this.pendingState = 5;
                return;
        }
    }

    /**
     * Fixed-cash mode leaves the cash set earlier and turns highlighting off, so purchaseBlocked
     * can never be true.
     */
    private void setupGrassRoots() {
        Trace.currentMethod = "setupGrassRoots";
        this.boxRenderer.highlightFirst = false;
        this.gameData.clubLevel = 1;
        this.gameData.youthLevel = 1;
        this.gameData.scoutLevel = 1;
    }


    /**
     * Draws the HUD first, then shifts everything by cursorOffsets[0] for the slide, draws the
     * current state and resets the translation before the soft keys, so they stay in place while
     * the content moves.
     */
    public final void paint(Graphics graphics) {
        Trace.currentMethod = "paint";
        graphics.setClip(0, 0, this.clipWidth, this.clipHeight);
        if (this.maxLabelWidth == -1) {
            getMaxWidth();
        }
        // Anchor 36 is BOTTOM|LEFT, so the HUD image sits on the bottom edge of the screen.
        graphics.drawImage(this.hudImage, 0, this.gameCanvas.screenHeight, 36);

        graphics.translate(this.cursorOffsets[0], 0);

        this.drawY = this.gameCanvas.frameLimit + 10;

        if (this.screenState == 1) {
            this.drawY = this.gameCanvas.frameLimit + 15;
            graphics.setClip(0, 0, this.clipWidth - 1, this.clipHeight - 1);
            // frameD keeps the top y so the value column is drawn beside the label column rather
            // than below it.
            this.gameCanvas.frameD = this.drawY;
            ValueBoxRenderer.drawBox(graphics, this.rowPadding, this.drawY, this.rowPadding * 18 - 8, (this.menuItems[this.screenState].length - 1) * 2 * this.gameCanvas.textRenderer.lineHeight);
            this.drawY = this.boxRenderer.drawBoxes(graphics, this.menuItems[this.screenState], this.gameCanvas.screenWidth / 5, this.maxLabelWidth, false, this.drawY, this.cursorIndex, this.buttonImages);

            this.drawY = this.gameCanvas.frameD;
            // Values are drawn in a right column with the background name width, using the same
            // cursor for highlighting.
            this.drawY = this.boxRenderer.drawBoxesWithFlag(graphics, this.summaryValues, this.gameCanvas.screenWidth - this.gameCanvas.screenWidth / 5 - 2, this.maxBulletWidth, true, true, this.drawY, this.cursorIndex, this.buttonImages);
            this.drawY += 15;
            ValueBoxRenderer.drawBlueBox(graphics, this.rowPadding, this.drawY, this.rowPadding * 18, 6 * this.textFont.lineHeight);
            // The clip is one frame wide; the strip is shifted left by one frame per background
            // index, so with 40-pixel frames and index 2 it starts 80 pixels further left and only
            // frame 2 shows.
            graphics.setClip(this.rowPadding * 19 - this.profileIconWidth, 0, this.profileIconWidth, this.gameCanvas.screenHeight);


            graphics.drawImage(this.profilesImage, rowPadding * 19 - this.profileIconWidth - (this.profileIconWidth * this.gameData.profileHeader[6]), this.drawY - 2, 20);

            graphics.setClip(0, 0, this.gameCanvas.screenWidth, this.gameCanvas.screenHeight);
            // Text lines are clipped to the box and all move up by summaryScroll/6 pixels, so
            // lines that scroll out are hidden.
            graphics.setClip(ValueBoxRenderer.boxX, this.drawY, ValueBoxRenderer.boxWidth, this.profilesImage.getHeight());

            this.gameCanvas.frameA = 0;

            while (this.gameCanvas.frameA < this.fullTextLines.size()) {
                this.textFont.drawText(graphics, this.rowPadding, this.drawY + this.summaryScroll / 6, this.fullTextLines.get(this.gameCanvas.frameA), 0, 0);
                this.drawY += this.textFont.lineHeight;
                this.gameCanvas.frameA++;
            }


            graphics.setClip(0, 0, this.clipWidth, this.clipHeight);
            // Moves drawY as if exactly six lines had been drawn, so the button below stays in the
            // same place however many lines there are.
            this.drawY += this.textFont.lineHeight * (6 - this.fullTextLines.size());
            this.drawY += this.textFont.lineHeight * 2;
            drawNext(graphics, this.drawY);
            graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
            // Select is offered on the name and button rows; value rows show left and right arrows
            // instead.
            if (this.cursorIndex == 0) {
                drawSoftkeys(graphics, keyBack, keySelect, noKey);
            } else if (this.cursorIndex == this.menuItems[this.screenState].length) {
                drawSoftkeys(graphics, keyBack, keySelect, noKey);
            } else {
                drawArrows(graphics, arrowLeft, arrowRight);
                drawSoftkeys(graphics, keyBack, noKey, noKey);
            }

            return;
        } else if (this.screenState == 4) {
            // The dialog paints itself; two label lines are drawn centred in a panel below it.
            this.drawY = this.gameCanvas.screenHeight / 2 + this.textFont.lineHeight * 2;
            this.textInputDialog.paint(graphics);
            this.drawY += 20;
            ValueBoxRenderer.drawBlueBox(graphics, 0, this.drawY, this.clipWidth, this.textFont.lineHeight * 2);
            this.textFont.drawText(graphics, this.gameCanvas.screenWidth / 2, this.drawY, this.scoreLabel, 1, 0);
            this.drawY += this.textFont.lineHeight;
            this.textFont.drawText(graphics, this.gameCanvas.screenWidth / 2, this.drawY, this.moneyLabel, 1, 0);
            graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
            drawSoftkeys(graphics, keyBack, noKey, keyTick);
            return;
        } else if (this.screenState == 3) {
            // The cash is handed to the renderer as minRating before the league is drawn.
            this.boxRenderer.minRating = this.gameData.weekNumber;
            this.drawY += 5;
            this.drawY = this.boxRenderer.drawLeague(graphics, this.rowPadding, this.drawY, this.menuFont, this.textFont, this.visibleRows, this.gameData.profileHeader[7], this.cursorIndex, this.scrollOffset, this.panelColors, false);

            if (this.leagueListEnd < 0) {
                this.leagueListEnd *= -1;
                this.leagueListEnd = this.drawY - this.leagueListEnd;
            }
            this.drawY += 3;
            this.menuFont.drawText(graphics, this.gameCanvas.screenWidth / 2, this.drawY, new StringBuffer().append(this.userNameLabel).append(":").append(" $").append(UiUtils.formatNumber(this.gameData.weekNumber)).toString(), 1, 0);

            // drawY is reset and the branch falls through to the shared soft keys and up/down
            // arrows at the end.
            this.drawY = this.rowSpacing + this.hudY;

        } else if (this.screenState == 5) {

            this.drawY = this.gameCanvas.frameLimit + 15;
            // The team is resolved once per visit: its value is computed with the league and its
            // position, the button is enabled only if the cash reaches that value, and
            // purchaseBlocked is set for a team id below 5 in league 0 when highlighting is on.
            if (this.currentScenario == null) {

                this.currentScenario = this.career.season.getTeamById(this.gameData.profileHeader[8]);
                this.currentScenario.calculateValue(this.gameData.profileHeader[7], this.career.season.getTeamPositionById(this.gameData.profileHeader[8]), 0);
                this.nextScenario = this.career.season.getTeamById(this.currentScenario.attributes[6]);
                this.showCompleteBtn = true;
                if (this.gameData.weekNumber < this.currentScenario.value) {
                    this.showCompleteBtn = false;
                }
                this.purchaseBlocked = false;
                if (this.boxRenderer.highlightFirst && this.gameData.profileHeader[8] < 5 && this.gameData.profileHeader[7] == 0) {
                    this.purchaseBlocked = true;
                }


            }

            graphics.setColor(16777215);

            ValueBoxRenderer.drawBlueBox(graphics, this.rowPadding, this.drawY, this.rowPadding * 18, this.gameCanvas.textRenderer.lineHeight * 5 - this.textFont.lineHeight / 2);
            this.drawY -= this.textFont.lineHeight / 2;
            this.drawY += this.textFont.drawTextHeight(graphics, this.gameCanvas.screenWidth / 2, this.drawY, this.teamInfoTitle, 1, 0);
            this.textFont.drawText(graphics, this.rowPadding, this.drawY, this.teamNameLabel, 0, 0);
            // Right-aligned values at rowPadding*18 return a height that moves drawY down a row;
            // left labels use the same y without moving it.
            this.drawY += this.textFont.drawText(graphics, this.rowPadding * 18, this.drawY, this.currentScenario.name, 2, 0);
            this.textFont.drawText(graphics, this.rowPadding, this.drawY, this.longPressHint, 0, 0);

            this.drawY += this.textFont.drawText(graphics, this.rowPadding * 18, this.drawY, this.currentScenario.getCrest(), 2, 0);


            this.textFont.drawText(graphics, this.rowPadding, this.drawY, this.priceLabel, 0, 0);

            this.drawY += this.textFont.drawText(graphics, this.rowPadding * 18, this.drawY, new StringBuffer().append("$").append(UiUtils.formatNumber(this.currentScenario.value)).toString(), 2, 0);

            this.textFont.drawText(graphics, this.rowPadding, this.drawY, this.extLabels[11], 0, 0);
            this.drawY += this.textFont.drawText(graphics, this.rowPadding * 18, this.drawY, new StringBuffer().append("").append(UiUtils.formatNumber(this.currentScenario.getStadiumCapacity())).toString(), 2, 0);


            this.drawY += this.gameCanvas.textRenderer.lineHeight * 2;
            this.drawY += 7;

            ValueBoxRenderer.drawBlueBox(graphics, this.rowPadding, this.drawY, this.rowPadding * 18, this.gameCanvas.textRenderer.lineHeight * 4 - this.textFont.lineHeight / 2);
            this.drawY -= this.textFont.lineHeight / 2;
            this.drawY += this.textFont.drawTextHeight(graphics, this.gameCanvas.screenWidth / 2, this.drawY, this.extLabels[12], 1, 0);
            this.textFont.drawText(graphics, this.rowPadding, this.drawY, this.extLabels[13], 0, 0);
            this.drawY += this.textFont.drawText(graphics, this.rowPadding * 18, this.drawY, "100,005", 2, 0);

            this.textFont.drawText(graphics, this.rowPadding, this.drawY, this.extLabels[14], 0, 0);
            this.drawY += this.textFont.drawText(graphics, this.rowPadding * 18, this.drawY, this.extLabels[15], 2, 0);

            this.textFont.drawText(graphics, this.rowPadding, this.drawY, this.extLabels[16], 0, 0);
            this.drawY += this.textFont.drawText(graphics, this.rowPadding * 18, this.drawY, this.nextScenario.name, 2, 0);


            this.drawY += this.gameCanvas.textRenderer.lineHeight * 2;
            this.drawY += 7;

            ValueBoxRenderer.drawBlueBox(graphics, this.rowPadding, this.drawY, this.rowPadding * 18, this.gameCanvas.textRenderer.lineHeight * 3 - this.textFont.lineHeight / 2);
            this.drawY -= this.textFont.lineHeight / 2;
            // The owner line uses the typed name plus "'s " and ownerSuffix; if that is too wide,
            // extLabels[17] replaces the name, and an empty name uses defaultOwner.
            if (!this.gameData.clubName.equals("")) {
                if (this.gameCanvas.textRenderer.normalizeText(new StringBuffer().append(this.gameData.clubName).append("'s ").append(this.ownerSuffix).toString()) > this.rowPadding * 18) {
                    this.drawY += this.textFont.drawTextHeight(graphics, this.rowPadding * 10, this.drawY, new StringBuffer().append(this.extLabels[17]).append(this.ownerSuffix).toString(), 1, 0);
                } else {
                    this.drawY += this.textFont.drawTextHeight(graphics, this.rowPadding * 10, this.drawY, new StringBuffer().append(this.gameData.clubName).append("'s ").append(this.ownerSuffix).toString(), 1, 0);
                }

            } else {
                this.drawY += this.textFont.drawTextHeight(graphics, this.rowPadding * 10, this.drawY, new StringBuffer().append(this.defaultOwner).append("'s ").append(this.ownerSuffix).toString(), 1, 0);
            }

            this.textFont.drawText(graphics, this.rowPadding * 2, this.drawY, this.cashLabel, 0, 0);

            this.drawY += this.textFont.drawText(graphics, this.rowPadding * 18, this.drawY, new StringBuffer().append("$").append(UiUtils.formatNumber(this.gameData.weekNumber)).toString(), 2, 0);

            this.textFont.drawText(graphics, this.rowPadding * 2, this.drawY, this.balanceLabel, 0, 0);
            // The balance is cash minus value and is shown even when it is negative.
            this.drawY += this.textFont.drawText(graphics, this.rowPadding * 18, this.drawY, new StringBuffer().append("$").append(UiUtils.formatNumber(this.gameData.weekNumber - this.currentScenario.value)).toString(), 2, 0);
            // When the purchase is not allowed, the plain button shows buyLabel or "Cannot
            // purchase"; during the blink the text is hidden whenever blinkTimer/10 is odd, for
            // example shown at 180 and hidden at 190, and it stays on once the timer is zero.
            if (!this.showCompleteBtn || this.purchaseBlocked) {

                graphics.drawImage(this.menuButtonImages[0], this.clipWidth / 2, this.gameCanvas.screenHeight - this.hudImage.getHeight() - 2 - this.gameCanvas.textRenderer.lineHeight / 2, 3);
                if (this.blinkTimer == 0 || (this.blinkTimer / 10) % 2 == 0) {

                    if (!this.showCompleteBtn) {
                        this.textFont.drawTextHeight(graphics, this.gameCanvas.screenWidth / 2, this.gameCanvas.screenHeight - this.hudImage.getHeight() - 2 - this.gameCanvas.textRenderer.lineHeight / 2, this.buyLabel, 1, 3);
                    } else if (this.purchaseBlocked) {
                        this.textFont.drawTextHeight(graphics, this.gameCanvas.screenWidth / 2, this.gameCanvas.screenHeight - this.hudImage.getHeight() - 2 - this.gameCanvas.textRenderer.lineHeight / 2, "Cannot purchase", 1, 3);
                    }
                }
            } else {

                graphics.drawImage(this.menuButtonImages[1], this.clipWidth / 2, this.gameCanvas.screenHeight - this.hudImage.getHeight() - 5 - this.gameCanvas.textRenderer.lineHeight / 2, 3);

                this.textFont.drawTextHeight(graphics, this.gameCanvas.screenWidth / 2, this.gameCanvas.screenHeight - this.hudImage.getHeight() - 5 - this.gameCanvas.textRenderer.lineHeight / 2, this.confirmLabel, 1, 3);
            }
            graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());


            // Select is offered only when the purchase would go through in handleInput.
            if (this.showCompleteBtn && !this.purchaseBlocked) {
                drawSoftkeys(graphics, keyBack, keySelect, noKey);
            } else {
                drawSoftkeys(graphics, keyBack, noKey, noKey);
            }
            return;
        } else if (this.screenState == 6) {


            this.drawY = this.gameCanvas.frameLimit + 15;

            graphics.setColor(16777215);

            // Rewrapped after each selection change, with a dashed tail added as a gap before the
            // text repeats, and the 150-tick pause restarted.
            if (this.backgroundSelectLines == null) {
                this.pauseTicks = 150;
                this.scrollTick = 0;
                this.backgroundSelectLines = UiUtils.wrapText(this.textFont, new StringBuffer().append(this.scenarioNames.get(this.selectedScenario)).append("++ ------------------------ +").toString(), this.clipWidth + 10);
            }

            ValueBoxRenderer.drawBox(graphics, this.rowPadding, this.drawY, this.rowPadding * 18, (this.textFont.lineHeight + 10) * (this.scenarioList.size() - 1) + 10);
            this.drawY += 5;
            graphics.setColor(7829445);

            // The selected row uses the highlighted button, unlocked rows the plain one and locked
            // rows the locked one; each row advances by its text height plus 10.
            for (int i = 0; i < this.scenarioList.size(); i++) {

                if (i == this.selectedScenario) {
                    graphics.drawImage(this.menuButtonImages[1], this.clipWidth / 2, this.drawY, 3);
                } else if (i <= this.unlockedScenario) {
                    graphics.drawImage(this.menuButtonImages[0], this.clipWidth / 2, this.drawY, 3);

                } else {

                    graphics.drawImage(this.menuButtonImages[2], this.clipWidth / 2, this.drawY, 3);
                }


                this.drawY += this.gameCanvas.textRenderer.drawTextHeight(graphics, this.clipWidth / 2, this.drawY, this.scenarioList.get(i), 1, 3);
                this.drawY += 10;
            }

            graphics.setClip(0, 0, this.gameCanvas.screenWidth, this.gameCanvas.screenHeight);
            graphics.setColor(268435455);
            this.drawY += this.textFont.lineHeight;

            ValueBoxRenderer.drawBlueBox(graphics, 0, this.drawY, clipWidth, this.textFont.lineHeight * 6);
            // The text panel is six lines tall and clipped, and its lines move up by scrollTick/10
            // pixels as updateGame counts down.
            graphics.setClip(0, this.drawY - 2, this.clipWidth, this.textFont.lineHeight * 6);
            for (int i = 0; i < this.backgroundSelectLines.size(); i++) {
                this.textFont.drawTextHeight(graphics, this.clipWidth / 2, this.drawY + this.scrollTick / 10, this.backgroundSelectLines.get(i), 1, 0);
                this.drawY += this.textFont.lineHeight;
            }
            graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
            graphics.setClip(0, 0, this.gameCanvas.screenWidth, this.gameCanvas.screenHeight);

            // Select is offered only for an unlocked scenario, matching the check in handleInput.
            if (this.selectedScenario <= this.unlockedScenario) {
                drawSoftkeys(graphics, keyBack, keySelect, noKey);
            } else {

                drawSoftkeys(graphics, keyBack, noKey, noKey);
            }
            drawArrows(graphics, arrowUp, arrowDown);
            return;
        } else if (this.screenState == 7) {

            // The description of the chosen mode is wrapped once and kept until the mode changes.
            if (this.modeDescription == null) {
                this.modeDescription = UiUtils.wrapText(this.gameCanvas.textRenderer, this.gameTypeTexts.get(this.modeIndexSelect), this.rowPadding * 18);

            }
            this.drawY = this.gameCanvas.frameLimit + 15;
            ValueBoxRenderer.drawBox(graphics, this.rowPadding, this.drawY, this.rowPadding * 18 - 8, this.gameCanvas.textRenderer.lineHeight * 4);
            this.drawY += this.gameCanvas.textRenderer.lineHeight;
            for (int i = 0; i < this.modeNames.length; i++) {

                if (this.modeIndexSelect == i) {
                    graphics.drawImage(this.menuButtonImages[1], this.clipWidth / 2, this.drawY, 3);
                } else {
                    graphics.drawImage(this.menuButtonImages[0], this.clipWidth / 2, this.drawY, 3);
                }
                this.gameCanvas.textRenderer.drawTextHeight(graphics, this.clipWidth / 2, this.drawY, this.modeNames[i], 1, 3);
                this.drawY += this.gameCanvas.textRenderer.lineHeight * 2;
            }

            this.drawY += 20;
            ValueBoxRenderer.drawBlueBox(graphics, this.rowPadding, this.drawY, this.rowPadding * 18, this.gameCanvas.textRenderer.lineHeight * 4);
            for (int i = 0; i < this.modeDescription.size(); i++) {
                this.drawY += this.gameCanvas.textRenderer.drawText(graphics, this.clipWidth / 2, this.drawY, this.modeDescription.get(i), 1, 0);
            }
        } else {
            // Any other state draws nothing beyond the HUD.
            return;
        }
        graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
        drawSoftkeys(graphics, keyBack, keySelect, noKey);
        drawArrows(graphics, arrowUp, arrowDown);
    }

    /**
     * Draws the button under the profile summary at y, using buttonImages[0] when the cursor is on
     * the last position and buttonImages[1] otherwise, with footerText centred over it.
     */
    private void drawNext(Graphics graphics, int i) {
        Trace.currentMethod = "drawNext";
        graphics.setClip(0, 0, this.clipWidth, this.clipHeight);
        graphics.setColor(3559031);


        if (this.cursorIndex == this.menuItems[this.screenState].length) {
            graphics.drawImage(this.buttonImages[0], this.gameCanvas.screenWidth / 2, i + this.gameCanvas.textRenderer.lineHeight / 2, 3);
        } else {
            graphics.drawImage(this.buttonImages[1], this.gameCanvas.screenWidth / 2, i + this.gameCanvas.textRenderer.lineHeight / 2, 3);
        }
        this.textFont.drawText(graphics, this.gameCanvas.screenWidth / 2, i, this.footerText, 1, 0);
    }
}

/*
 * Draws the game's framed panels: league tables with ratings or match records, a team's player
 * list and detail panel, vertical lists of image-backed labels, and tiled boxes. The constructor
 * loads the label and info texts and the star images. The draw methods share context.frameA as a
 * row counter, screen.headerY to place selection arrows, and the static boxX and boxWidth.
 * drawBoxStyle loads the box tiles and background image statically on its first call, and
 * drawDitheredRect depends on that load.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ValueBoxRenderer {
    Team teamStats;
    Image tabImage;
    /**
     * Index of the strongest of the first eleven players, set in drawTeamData, or -1 before the
     * search.
     */
    byte leaderIndex;
    byte[][] teamRows;
    GlobalSettings context;
    GameContext league;
    GameScreen screen;
    /**
     * Wrapped info text blocks from playerInfoAction.txt, one block per file line. textBlock
     * chooses the block drawn under a team's detail panel.
     */
    StringList[] sectionTexts;
    int textBlock = 0;
    String[] labels;
    /**
     * frameCounter moves between 0 and frameLimit in steps of frameStep. frameStep flips sign at
     * each end and offsets the league tabs by one pixel.
     */
    int frameCounter = 0;
    int frameLimit = 15;
    int frameStep = 1;
    /**
     * Set once from the first drawTeamData call and kept after that.
     */
    int listWidth = -1;
    int teamSize;
    byte rowParity;
    int minRating = -1;
    boolean highlightFirst = false;
    int highlightTeam = -1;
    /**
     * When not -1, drawNameLine uses this value instead of its x argument.
     */
    public static int leftOverride = -1;
    public Image starsFull;
    public Image starsEmpty;
    public String nameSuffix;
    public String rankLabel;
    public String positionLetters;

    public ValueBoxRenderer(GlobalSettings context, GameContext league, int[] colours, Image tabImage, GameScreen screen) {
        Trace.currentMethod = "gameUtil";
        // Each line of extGameUtil.txt becomes one entry of labels. The draw methods use entries 0
        // to 16, so the file must have at least 17 lines.
        StringList extText=UiUtils.loadTextFile("/commonFiles/extGameUtil.txt", this);
        this.labels = new String[extText.lineCount()];
        for (int i = 0; i < this.labels.length; i++) {
            this.labels[i] = extText.getLine(i);
        }
        this.league = league;
        this.context = context;
        this.screen = screen;
        StringList gameText = UiUtils.loadTextFile("/commonFiles/gameUtil.txt", this);
        this.nameSuffix = gameText.getLine(0);
        gameText.getLine(1);
        this.rankLabel = gameText.getLine(2);
        gameText.getLine(3);
        gameText.getLine(4);
        gameText.getLine(5);
        gameText.getLine(6);
        gameText.getLine(7);
        gameText.getLine(8);
        gameText.getLine(9);
        gameText.getLine(10);
        gameText.getLine(11);
        this.positionLetters = gameText.getLine(12);
        this.starsFull = ImageLoader.load("/gameRunning/starrating.png");
        this.starsEmpty = ImageLoader.load("/gameRunning/starrating1.png");
        this.tabImage = tabImage;
        StringList playerInfo = UiUtils.loadTextFile("/commonFiles/playerInfoAction.txt", this);
        this.sectionTexts = new StringList[playerInfo.lineCount()];
        for (int i = 0; i < this.sectionTexts.length; i++) {
            // Each block wraps to sixteen twentieths of the screen width, for example 240/20*16 =
            // 192 px.
            this.sectionTexts[i] = UiUtils.wrapText(context.textRenderer, playerInfo.getLine(i), context.screenWidth / 20 * 16);
        }
    }

    public final int drawLeague(Graphics g, int x, int y, BitmapFont selectedFont, BitmapFont unselectedFont, int rows, int leagueIndex, int selectedRow, int startRow, int[] colours, boolean showFakeRatings) {
        Trace.currentMethod = "drawLeague";
        // Passing -1 as highlightRow means no row meets the highlight tests, because the row
        // counter starts at startRow.
        return drawLeagueRows(g, x, y, selectedFont, unselectedFont, rows, leagueIndex, selectedRow, startRow, colours, showFakeRatings, -1);
    }

    public final int drawLeagueRows(Graphics g, int x, int y, BitmapFont selectedFont, BitmapFont unselectedFont, int rows, int leagueIndex, int selectedRow, int startRow, int[] colours, boolean showFakeRatings, int highlightRow) {
        int rowY;
        Trace.currentMethod = "drawLeague";
        // The counter runs 1..15 with frameStep +1, then flips and runs back to 0 and flips again.
        // The tabs therefore shift by one pixel each way in 15-frame halves.
        this.frameCounter += this.frameStep;
        if (this.frameCounter == this.frameLimit || this.frameCounter == 0) {
            this.frameStep *= -1;
        }
        // These statics are overwritten here, so later drawDividerLine, drawTeamData and
        // drawBoxStyle callers also see a 176 px width.
        boxX = 5;
        boxWidth = 176;
        g.setColor(colours[1]);
        // Box height is one pixel above and below the rows, plus rows lines, the tab height and a
        // header line. With 8 rows, 12 px text and a 14 px tab that is 1+96+1+14+12 = 124.
        drawBlueBox(g, x, y, x * 18, 1 + (unselectedFont.height * rows) + 1 + this.tabImage.getHeight() + unselectedFont.height);
        int y2 = y - (this.context.textRenderer.height / 2);
        selectedFont.drawText(g, this.context.screenWidth / 2, y2 + (this.context.textRenderer.height / 2), this.league.season.leagues[leagueIndex].name, 1, 3);
        // The right tab is anchored top-right at x*18, and a copy rotated 180 degrees is anchored
        // top-left at x*2. They move in opposite directions by frameStep.
        g.drawImage(this.tabImage, (x * 18) - this.frameStep, y2, 24);
        g.drawRegion(this.tabImage, 0, 0, this.tabImage.getWidth(), this.tabImage.getHeight(), 3, (x * 2) + this.frameStep, y2, 20);
        int rowY2 = y2 + this.tabImage.getHeight();
        // In record mode the header has labels 0 to 2 and the draw count goes up. Otherwise the
        // header has labels 4 and 5 and a vertical divider at x*13-1 that runs one pixel below the
        // header plus rows+1 lines.
        if (showFakeRatings) {
            this.context.leagueDrawCount++;
            unselectedFont.drawText(g, x - 4, rowY2, this.labels[0], 0, 0);
            unselectedFont.drawText(g, (-1 + x * 18), rowY2, this.labels[1], 2, 0);
            unselectedFont.drawText(g, (-1 + x * 18) - unselectedFont.measureWidth(new StringBuffer().append(this.labels[1]).append("  ").toString()), rowY2, this.labels[2], 2, 0);
            rowY = rowY2 + unselectedFont.height;
        } else {
            g.setColor(16777215);
            g.drawLine(boxX, rowY2, boxX + boxWidth, rowY2);
            g.drawLine((x * 13) - 1, rowY2, (x * 13) - 1, rowY2 + 1 + unselectedFont.height * (rows + 1));
            unselectedFont.drawText(g, x + 1, rowY2, this.labels[4], 0, 0);
            unselectedFont.drawText(g, x * 14, rowY2, this.labels[5], 0, 0);
            rowY = rowY2 + unselectedFont.height;
        }
        // frameA is a shared field. After the loop it holds the index one past the last drawn row,
        // which the closing divider uses.
        this.context.frameA = startRow;
        // The loop stops at rows rows or at the last team: startRow 10, rows 8 and 14 teams draws
        // indices 10 to 13.
        while (this.context.frameA < rows + startRow && this.context.frameA < this.league.season.leagues[leagueIndex].teams.length) {
            // && binds tighter than ||, so a row is shaded when it is in rating mode with value
            // above minRating, or when highlightFirst is set for the top five of league 0. With
            // minRating -1, any value of 0 or more counts.
            if (!showFakeRatings && this.league.season.leagues[leagueIndex].teams[this.context.frameA].value > this.minRating || this.highlightFirst && leagueIndex == 0 && this.context.frameA < 5) {
                g.setColor(4473924);
                g.fillRect(boxX - 3, rowY, 172, this.context.textRenderer.height);
                g.setColor(16777215);
                g.drawLine((x * 13) - 1, rowY, (x * 13) - 1, rowY + unselectedFont.height);
            }
            // The highlight row only matches inside the league given by highlightTeam. If it is
            // not also the selected row, the clip narrows to that row before the highlight image
            // is drawn.
            if (this.context.frameA == highlightRow && selectedRow != this.context.frameA && leagueIndex == this.highlightTeam) {
                g.setColor(9669383);
                this.screen.headerY = rowY;
                g.setClip(boxX, rowY, boxWidth, this.context.textRenderer.height);
                g.drawImage(this.screen.highlightImage, 0, rowY + this.context.textRenderer.height + 3, 36);
            } else if (this.context.frameA == highlightRow && selectedRow == this.context.frameA && leagueIndex == this.highlightTeam) {
                g.setColor(15063046);
                this.screen.headerY = rowY;
                this.screen.drawArrows(g, boxX, boxWidth);
            } else if (selectedRow != this.context.frameA) {
                g.setColor(colours[this.context.frameA % 2]);
            } else if (selectedRow == this.context.frameA) {
                g.setColor(5075769);
            }
            // The selected row gets a full-height fill and then a second fill over its lower half:
            // a 14 px line repaints from rowY+7 for 7 px. Dividers are then drawn at x*13-1 and
            // left of the labels[3] column.
            if (selectedRow == this.context.frameA) {
                g.setColor(12828506);
                g.fillRect(boxX, rowY, boxWidth, this.context.textRenderer.height);
                g.setColor(12157455);
                g.fillRect(boxX, rowY + (this.context.textRenderer.height / 2), boxWidth, this.context.textRenderer.height / 2);
                g.setColor(16777215);
                g.drawLine((x * 13) - 1, rowY, (x * 13) - 1, rowY + unselectedFont.height);
                g.drawLine(((x * 18) - unselectedFont.measureWidth(this.labels[3])) - 1, rowY, (-1 + (x * 18) - unselectedFont.measureWidth(this.labels[3])), rowY + unselectedFont.height);
            }
            g.setColor(-1);
            if (!showFakeRatings) {
                g.drawLine(boxX - 4, rowY, boxX + boxWidth - 8, rowY);
            } else {
                // In record mode the separator above each row goes through drawDividerLine, so
                // chosen rows get dotted lines.
                drawDividerLine(g, rowY, this.context.frameA, leagueIndex);
            }
            if (showFakeRatings) {
                if (this.context.frameA == selectedRow) {
                    this.screen.headerY = rowY;
                    this.screen.drawArrows(g, boxX, boxWidth);
                }
                // Rank is the zero-based index plus one: index 0 shows "1.".
                unselectedFont.drawText(g, x + unselectedFont.measureWidth(this.rankLabel) - 10, rowY, new StringBuffer().append(this.context.frameA + 1).append(".").toString(), 2, 0);
                unselectedFont.drawText(g, x + unselectedFont.measureWidth(new StringBuffer().append("  ").append(this.rankLabel).append(".").toString()) - 15, rowY, this.league.season.leagues[leagueIndex].teams[this.context.frameA].name, 0, 0);
                // matchRecord[0] is placed at the right edge. matchRecord[2] is placed one column
                // further left, offset by the width of nameSuffix plus two spaces.
                unselectedFont.drawText(g, -1 + (x * 18), rowY, new StringBuffer().append("").append(this.league.season.leagues[leagueIndex].teams[this.context.frameA].matchRecord[0]).toString(), 2, 0);
                unselectedFont.drawText(g, (-1 + (x * 18)) - unselectedFont.measureWidth(new StringBuffer().append(this.nameSuffix).append("  ").toString()), rowY, new StringBuffer().append("").append(this.league.season.leagues[leagueIndex].teams[this.context.frameA].matchRecord[2]).toString(), 2, 0);
                // This resets the clip that a highlighted row may have narrowed.
                g.setClip(0, 0, this.context.screenWidth, this.context.screenHeight);
            } else {
                // The team value is recalculated each time the row is drawn, before its name and
                // star rating are drawn.
                this.league.season.leagues[leagueIndex].teams[this.context.frameA].calculateValue(leagueIndex, this.context.frameA, 0);
                unselectedFont.drawText(g, x - 4, rowY, this.league.season.leagues[leagueIndex].teams[this.context.frameA].name, 0, 0);
                drawStars(g, x * 13, rowY + (unselectedFont.height / 2), this.league.season.leagues[leagueIndex].teams[this.context.frameA].getStarRating());
            }
            rowY += unselectedFont.height;
            this.context.frameA++;
        }
        // This closes the table below the last row, with the index that follows it.
        drawDividerLine(g, rowY, this.context.frameA, leagueIndex);
        return rowY;
    }

    /**
     * Stroke style 1 is dotted. In league 0 the line above indices 1 and 17 is dotted, and in
     * other leagues the line above indices 3 and 17. The stroke goes back to solid afterwards.
     */
    private static void drawDividerLine(Graphics g, int y, int rowIndex, int leagueIndex) {
        Trace.currentMethod = "drawLine";
        if (leagueIndex == 0) {
            switch (rowIndex) {
                case 1:
                case 17:
                    g.setStrokeStyle(1);
                    break;
            }
        } else {
            switch (rowIndex) {
                case 3:
                case 17:
                    g.setStrokeStyle(1);
                    break;
            }
        }
        g.drawLine(boxX, y, boxX + boxWidth, y);
        g.setStrokeStyle(0);
    }

    /**
     * The empty strip is drawn first. The full strip is clipped to a tenth of its width per rating
     * point: a 100 px strip with rating 7 shows 70 px. Anchor 6 centers the strip vertically on y.
     */
    public final void drawStars(Graphics g, int positionS, int y, int rating) {
        Trace.currentMethod = "drawStars";
        g.drawImage(this.starsEmpty, positionS, y, 6);
        g.setClip(positionS, 0, (this.starsFull.getWidth() / 10) * rating, this.context.screenHeight);
        g.drawImage(this.starsFull, positionS, y, 6);
        g.setClip(0, 0, this.context.screenWidth, this.context.screenHeight);
    }

    public final void drawTeamData(Graphics g, int x, int y, BitmapFont rowFont, int[] rowColors, Team team, int selectedIndex, int index) {
        Trace.currentMethod = "drawTeamData";
        this.rowParity = 0;
        this.teamStats = team;
        // The division is selected from the team's attribute 6 before the team's rows are read.
        this.league.season.selectDivision(team.attributes[6]);
        this.teamSize = team.getValidPlayerCount();
        this.teamRows = team.players;
        this.leaderIndex = -1;
        // index of the strongest of the first eleven players
        for (int i = 0; i < 11; i++) {
            // Strength is column 5 plus getPlayerSkill. The comparison is strict, so on a tie the
            // earlier player stays leader. players needs at least 11 rows.
            if (this.leaderIndex == -1 || this.teamRows[this.leaderIndex][5] + Team.getPlayerSkill(this.teamRows[this.leaderIndex]) < this.teamRows[i][5] + Team.getPlayerSkill(this.teamRows[i])) {
                this.leaderIndex = (byte) i;
            }
        }
        this.teamSize = team.getValidPlayerCount();
        if (this.listWidth == -1) {
            this.listWidth = this.context.screenHeight - (y * 2);
        }
        this.screen.drawTitle(g, new StringBuffer().append(team.name).append(this.labels[6]).toString());
        // The list panel starts three pixels above headerY and is eight lines tall, matching the
        // eight rows from selectedIndex-3 to selectedIndex+4.
        int rowY = this.screen.headerY + 2 + (-3) - 2;
        g.setColor(3559031);
        g.fillRect((x * 2) - 1, rowY, 2 + (x * 16), rowFont.height * (5 + Math.abs(-3)));
        g.setColor(16777215);
        g.drawRect((x * 2) - 1, rowY, 2 + (x * 16), rowFont.height * (5 + Math.abs(-3)));
        // Rows before 0 wrap by adding teamSize once, and later rows wrap by modulo. With 16
        // players and selectedIndex 1, the list shows 14, 15, 0 to 5. With selectedIndex 15 it
        // shows 12 to 15 and 0 to 3.
        for (int row = selectedIndex + (-3); row < selectedIndex + 5; row++) {
            int actualIndex;
            int wrapped = row;
            if (row < 0) {
                wrapped = wrapped + this.teamSize;
            }
            if ((actualIndex = wrapped % this.teamSize) == selectedIndex) {
                this.screen.headerY = rowY;
                this.screen.drawArrows(g, x * 2, x * 16);
            }
            // The leader's row shows one of eight frames of the animation strip just after the
            // name. The clip is one frame wide, and the strip shifts left by frame times frame
            // width: an 80 px strip at frame 3 clips 10 px and draws the strip 30 px left.
            if (this.leaderIndex == actualIndex) {
                String teamNameShort = new StringBuffer().append(this.league.firstNames.getLine(this.teamRows[actualIndex][0])).append(" ").append(this.league.lastNames.getLine(this.teamRows[actualIndex][1])).append(" (").append(this.positionLetters.charAt(team.players[actualIndex][2])).append(")").toString();
                g.setClip(10 + (x * 2) + this.context.textRenderer.measureWidth(teamNameShort), rowY, this.screen.animationStrip.getWidth() / 8, this.context.screenHeight);
                g.drawImage(this.screen.animationStrip, (10 + (x * 2) + this.context.textRenderer.measureWidth(teamNameShort)) - ((this.screen.animationStrip.getWidth() / 8) * this.screen.animationFrame), rowY, 0);
                g.setClip(0, 0, this.screen.clipWidth, this.screen.clipHeight);
            }
            if (actualIndex == selectedIndex) {
                this.context.textRenderer.swapGlyphSet(0);
                this.context.textRenderer.drawText(g, x * 2, rowY, new StringBuffer().append(this.league.firstNames.getLine(this.teamRows[actualIndex][0])).append(" ").append(this.league.lastNames.getLine(this.teamRows[actualIndex][1])).append(" (").append(this.positionLetters.charAt(team.players[actualIndex][2])).append(")").toString(), 0, 0);
                this.context.textRenderer.swapGlyphSet(0);
            } else {
                this.context.textRenderer.drawText(g, x * 2, rowY, new StringBuffer().append(this.league.firstNames.getLine(this.teamRows[actualIndex][0])).append(" ").append(this.league.lastNames.getLine(this.teamRows[actualIndex][1])).append(" (").append(this.positionLetters.charAt(team.players[actualIndex][2])).append(")").toString(), 0, 0);
            }
            rowY += this.context.textRenderer.height;
        }
        // The position counter is one-based: index 4 of 18 players reads "5/18".
        rowFont.drawText(g, x * 18, rowY, new StringBuffer().append(selectedIndex + 1).append("/").append(this.teamSize).toString(), 2, 0);
        int y2 = rowY + (rowFont.height + 4);
        rowFont.drawText(g, x * 2, y2, this.labels[7], 0, 0);
        // drawText returns the height it used, and each following line starts 4 px below that.
        int nameHeight = rowFont.drawText(g, x * 10, y2, new StringBuffer().append(this.league.firstNames.getLine(team.attributes[11])).append(" ").append(this.league.lastNames.getLine(team.attributes[12])).toString(), 0, 0);
        int y3 = y2 + (nameHeight + 4);
        rowFont.drawText(g, x * 2, y3, this.labels[8], 0, 0);
        drawStars(g, x * 10, y3 + (rowFont.height + 4) / 2, Team.getPlayerSkill(this.teamRows[selectedIndex]));
        int y4 = y3 + (rowFont.height + 4);
        // Players whose position byte is below 2 get labels[9] before their column-5 value, and
        // other players get labels[10].
        if (this.teamRows[selectedIndex][2] < 2) {
            rowFont.drawText(g, x * 2, y4, this.labels[9], 0, 0);
        } else {
            rowFont.drawText(g, x * 2, y4, this.labels[10], 0, 0);
        }
        int y5 = y4 + (rowFont.drawText(g, x * 10, y4, new StringBuffer().append("").append(this.teamRows[selectedIndex][5]).toString(), 0, 0) + 4);
        rowFont.drawText(g, x * 2, y5, this.labels[11], 0, 0);
        String str = null;
        // The leader gets labels[12], another player in the first eleven gets labels[13], and any
        // later player gets labels[14]. Each of these branches resets textBlock to 0.
        if (this.leaderIndex == selectedIndex) {
            str = this.labels[12];
            this.textBlock = 0;
        } else if (selectedIndex < 11) {
            if (this.leaderIndex != selectedIndex) {
                str = this.labels[13];
            }
            this.textBlock = 0;
        } else {
            if (this.leaderIndex != selectedIndex) {
                str = this.labels[14];
            }
            this.textBlock = 0;
        }
        // For a team other than the user's, drawn with an index other than -1, info block 3 is
        // used.
        if (team != this.league.userTeam && index != -1) {
            this.textBlock = 3;
        }
        if (str != null) {
            // A nonzero column 4 appends labels[16] to the status text.
            if (this.teamRows[selectedIndex][4] == 0) {
                y5 += rowFont.drawText(g, x * 10, y5, str, 0, 0) + 4;
            } else {
                y5 += rowFont.drawText(g, x * 10, y5, new StringBuffer().append(str).append(this.labels[16]).toString(), 0, 0) + 4;
            }
        }
        int y6 = y5 + (rowFont.height / 2);
        // For the user's team, labels[15] is drawn with arrows in place of the info block, and the
        // method ends there.
        if (this.league.userTeam == team) {
            this.screen.headerY = y6;
            this.screen.drawLabelArrows(g, this.labels[15], boxX, boxWidth);
            this.context.textRenderer.drawText(g, this.context.screenWidth / 2, y6, this.labels[15], 1, 0);
            return;
        }
        g.setColor(rowColors[0]);
        // The info box height is the block's line count times the row font height. Each line then
        // moves down by the height drawText returns.
        g.fillRect(x * 2, y6 - 5, x * 16, rowFont.height * this.sectionTexts[this.textBlock].lineCount());
        g.setColor(16777215);
        g.drawRect(x * 2, y6 - 5, x * 16, rowFont.height * this.sectionTexts[this.textBlock].lineCount());
        for (int line = 0; line < this.sectionTexts[this.textBlock].lineCount(); line++) {
            y6 += rowFont.drawText(g, x * 3, y6 - 5, this.sectionTexts[this.textBlock].getLine(line), 0, 0);
        }
    }

    public final int drawNameLine(Graphics g, int x, String label1, String label2, int y) {
        if (leftOverride != -1) {
            x = leftOverride;
        }
        // label1 starts 5 px in from x, and label2 is placed at the mirrored position
        // screenWidth-x-5. rowParity alternates between 0 and 1 on each call.
        this.context.textRenderer.drawText(g, x + 5, y, label1, 0, 0);
        this.context.textRenderer.drawText(g, (this.context.screenWidth - x) - 5, y, label2, 2, 0);
        int nextY = y + this.context.textRenderer.height;
        this.rowParity++;
        this.rowParity = (byte) (this.rowParity % 2);
        return nextY;
    }

    public final int drawBoxes(Graphics g, String[] labels, int x, int y, boolean enabled, int startY, int selectedRow, Image[] images) {
        Trace.currentMethod = "drawBoxes";
        // Both public entry points draw the full list starting at startY.
        return drawBoxList(g, labels, x, enabled, false, false, startY, selectedRow, images);
    }

    public final int drawBoxesWithFlag(Graphics g, String[] labels, int x, int y, boolean enabled, boolean drawBox, int startY, int selectedRow, Image[] images) {
        Trace.currentMethod = "drawBoxes";
        return drawBoxList(g, labels, x, enabled, drawBox, false, startY, selectedRow, images);
    }

    /**
     * Each label takes two text lines: 3 labels with 15 px text from startY 50 return 140.
     * images[0] backs the selected row and images[1] the others. With selectedOnly set, only y
     * advances.
     */
    private int drawBoxList(Graphics g, String[] labels, int x, boolean enabled, boolean drawBox, boolean selectedOnly, int startY, int selectedRow, Image[] images) {
        int y = startY;
        int index = 0;
        while (index < labels.length) {
            g.setColor(3559031);
            int y2 = y;
            if (!selectedOnly) {
                if (selectedRow == index) {
                    // When x is past 100, a second copy of the back image is drawn half its width
                    // further left. It is clipped to two thirds of the image width, starting one
                    // image width left of x, and the label is centered at 123 instead of at x.
                    if (x > 100) {
                        g.drawImage(images[0], x, y, 3);
                        g.setClip(x - images[0].getWidth(), 0, (images[0].getWidth() / 3) * 2, 220);
                        g.drawImage(images[0], x - (images[0].getWidth() / 2), y, 3);
                        g.setClip(0, 0, 360, 300);
                    } else {
                        g.drawImage(images[0], x, y, 3);
                    }
                } else {
                    if (x > 100) {
                        g.drawImage(images[1], x, y, 3);
                        g.setClip(x - images[0].getWidth(), 0, (images[0].getWidth() / 3) * 2, 220);
                        g.drawImage(images[1], x - (images[0].getWidth() / 2), y, 3);
                        g.setClip(0, 0, 360, 300);
                    } else {
                        g.drawImage(images[1], x, y, 3);
                    }
                }
                if (x > 100) {
                    this.context.textRenderer.drawText(g, 123, y2, labels[index], 1, 3);
                } else {
                    this.context.textRenderer.drawText(g, x, y2, labels[index], 1, 3);
                }
            }
            y = y2 + (this.context.textRenderer.height * 2);
            index++;
        }
        return y;
    }

    /**
     * boxX and boxWidth are shared with every drawing call and reset by drawLeagueRows.
     */
    static int boxX = 5;
    static int boxWidth = 166;
    static int sectionHeight = 33;
    static int sectionSpacing = 33;
    /**
     * Tiles are indexed [style][part]: 0 to 3 are the corners (top-left, top-right, bottom-right,
     * bottom-left), 4 and 5 the top and bottom edges, 6 and 7 the left and right edges. Style 0
     * loads the "part" set and style 1 the "blue" set.
     */
    static Image[][] boxImages;
    static Image backgroundImage;
    /**
     * Tile step per style: style 0 steps 12 by 12 and style 1 steps 9 by 12.
     */
    static int[] boxStepX;
    static int[] boxStepY;

    public static void drawBox(Graphics g, int x, int y, int width, int height) {
        drawBoxStyle(g, x, y, width, height, 0);
    }

    public static void drawBlueBox(Graphics g, int x, int y, int width, int height) {
        Trace.currentMethod = "drawBlueBox";
        // The blue box is drawn 4 px narrower than requested and filled with a solid colour
        // instead of the tiled background.
        drawBoxStyle(g, x, y, width - 4, height, 1);
    }

    public static void drawBoxStyle(Graphics g, int x, int y, int width, int height, int style) {
        Trace.currentMethod = "drawSmallBox";
        // Width and height are rounded up to even: 175 becomes 176.
        int w=width + (width % 2);
        int h=height + (height % 2);
        // The first call loads all 16 edge and corner tiles and the background, whatever style is
        // asked for.
        if (boxImages == null) {
            if (boxImages == null) {
                boxImages = new Image[2][8];
            }
            backgroundImage = ImageLoader.load("/gameRunning/back.png");
            boxStepX = new int[2];
            boxStepY = new int[2];
            boxStepX[0] = 12;
            boxStepY[0] = 12;
            boxStepX[1] = 9;
            boxStepY[1] = 12;
            String[] names = {"part", "blue"};
            for (int set = 0; set < boxImages.length; set++) {
                for (int part = 0; part < boxImages[0].length; part++) {
                    boxImages[set][part] = ImageLoader.load(new StringBuffer().append("/gameRunning/").append(names[set]).append("").append(part).append(".png").toString());
                }
            }
        }
        // The clip lets the top and bottom edge tiles reach beyond the box vertically, but cuts
        // them off at the box's left and right sides.
        g.setClip(x, y - boxStepY[style], w, h + (boxStepY[style] * 2));
        for (int tileX = x; tileX < x + w; tileX += boxStepX[style]) {
            g.drawImage(boxImages[style][4], tileX, y, 36);
            g.drawImage(boxImages[style][5], tileX, y + h, 20);
        }
        g.setClip(x - boxStepX[style], y, w + (boxStepX[style] * 2), h);
        // The side edges step by the style's horizontal tile step, inside a clip that is the box
        // height and reaches one step past each side.
        for (int tileY = y; tileY < y + h; tileY += boxStepX[style]) {
            g.drawImage(boxImages[style][7], x + w, tileY, 20);
            g.drawImage(boxImages[style][6], x, tileY, 24);
        }
        // The near-unbounded clip lets the corners sit outside the box rectangle.
        g.setClip(0, 0, 1000, 1000);
        g.drawImage(boxImages[style][0], x, y, 40);
        g.drawImage(boxImages[style][1], x + w, y, 36);
        g.drawImage(boxImages[style][2], x + w, y + h, 20);
        g.drawImage(boxImages[style][3], x, y + h, 24);
        // The fill is clipped to the inside of the box, so it does not cover the edges.
        g.setClip(x, y, w, h);
        if (style == 0) {
            drawDitheredRect(g, x, y, w, h);
        } else {
            g.setColor(1459336);
            g.fillRect(x, y, w, h);
        }
        g.setClip(0, 0, 1000, 1000);
    }

    /**
     * Needs drawBoxStyle to have run once so that backgroundImage and boxStepX are loaded.
     */
    public static void drawDitheredRect(Graphics g, int x, int y, int width, int height) {
        Trace.currentMethod = "drawDitheredRect";
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        // The fill is trimmed to start at the clip's top: with clipY 40, y 30 and height 50 it
        // starts at 40 with height 40. The caller's clip is restored afterwards.
        if (clipY > y) {
            height -= clipY - y;
            y = clipY;
        }
        g.setClip(x, y, width, height);
        for (int tileX = x; tileX < x + width; tileX += boxStepX[0]) {
            for (int tileY = y; tileY < y + height; tileY += boxStepY[0]) {
                g.drawImage(backgroundImage, tileX, tileY, 0);
            }
        }
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }
}

/*
 * Runs the heads-up display shown during a match, built bottom-up: a tiled footer, a status panel,
 * either a kick-off popup or a two-row scoreboard, and a message log whose first line is revealed
 * from the left. resetMatch readies a new match, and updateGame runs each frame to advance
 * simulated side statistics and score-flash timers. paint draws everything and builds the team
 * pair the first time matchStats is present. endRoundUp picks a result message and makes paint
 * show only the end-of-round dialog. The constructor computes the layout values once, from the
 * font line height and the screen size.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MatchHud
{
        boolean roundOver = false;
        int tickCounter = 200;
        int tickInterval = 150;
        /**
         * Four rows of home/away figures that the status line cycles through. Row 0 is kept at
         * least as high as the real score. Row 1 holds percentages that start at 50/50 and always
         * sum to 100. Rows 2 and 3 are counts that only grow.
         */
        int[][] scoreTable;
        boolean matchEnded;
        public GameScreen screen;
        public StringList messageLog;
        public int barTop;
        public int limitY;
        public int gap;
        public int margin;
        DialogLine roundOverView;
        public Image barTile, blueBar, goldBar;
        public int scrollX;
        GlobalSettings globals;
        String welcomeText;
        Image kickOff;
        public int scrollStep;
        Team[] teams;
        /**
         * Read by index: team i's score sits at HOME_SCORE + i*2, and the team ids sit at
         * HOME_TEAM and AWAY_TEAM. While this is null, paint shows the kick-off popup instead of
         * the scoreboard.
         */
        byte[] matchStats;
        /**
         * The scores seen on the previous updateGame call, used to detect a goal.
         */
        int[] lastStats;
        String[] strings;
        String playerLabel;
        String oppLabel;
        String headLabel;
        String percentLabel;
        String stadiumLabel;
        String scoreLabel;
        /**
         * Per-team frame countdowns, set to 200 on a goal. paint hides that team's score whenever
         * timer/20 is odd, so the score blinks in 20-frame phases until the timer reaches 0.
         */
        int[] flashTimers;
        StringList popup;
        public int tickerPause;
        public int baseY;
        String stadiumText;
        String statusText;
        /**
         * barWidth is the score cell, as wide as "100". teamBarWidth is the name column, set on
         * the first scoreboard paint.
         */
        int barWidth=0;
        int teamBarWidth=0;
        public LeagueSeason season;

        public MatchHud(LeagueSeason season, GlobalSettings settings, GameScreen theScreen, Image bar)
        {
                Trace.current = "Scores";
                StringList lines = UiUtils.loadTextFile("/commonFiles/extScores.txt", this);
                strings = new String[lines.size()];
                for (int i = 0; i < strings.length; i++)
                {
                        strings[i] = lines.get(i);
                }
                playerLabel = strings[0];
                oppLabel = strings[1];
                headLabel = strings[2];
                percentLabel = strings[3];
                stadiumLabel = strings[4];
                scoreLabel = strings[5];
                this.season = season;
                messageLog = new StringList();
                screen = theScreen;
                globals = settings;
                // limitY sits six line heights plus the screen's bottom padding above the screen
                // bottom; paint stops drawing log lines once they would pass above limitY + gap.
                barTop = 6 * globals.textRenderer.lineHeight;
                limitY = globals.screenHeight - barTop;
                limitY = limitY - theScreen.bottomPadding;
                margin = 5;
                barTile = bar;
                blueBar = ImageLoader.load("/gameRunning/blueBar.png");
                goldBar = ImageLoader.load("/gameRunning/goldBar.png");
                kickOff = ImageLoader.load("/gameRunning/kickOff.png");
                gap = globals.textRenderer.lineHeight + margin;
                StringList fileLoad = UiUtils.loadTextFile("/commonFiles/Scores.txt", this);
                welcomeText = fileLoad.get(0);
                fileLoad.get(1);
                // paint recomputes baseY every frame; this first value is the top of the footer
                // image.
                baseY = theScreen.clipHeight - theScreen.footerImage.getHeight();
                barWidth = globals.textRenderer.normalizeText("100");
                scrollStep = globals.textRenderer.normalizeText("W");
        }

        public final void updateGame()
        {
                Trace.current = "pgl";
                // Post-decrement: the block runs when the counter hits 0 and is reset to 150, so
                // figures change every 151 frames after an initial 201. While roundOver is set the
                // counter holds, so the next match goes on from it.
                if (!roundOver && tickCounter-- == 0)
                {
                        tickCounter = tickInterval;
                        if (teams != null)
                        {
                                // nextInt() % 2 can be -1, 0 or 1, so scoreHome is 0, 1 or 2
                                // before any sign flip.
                                int scoreHome = 1 + screen.gameCanvas.random.nextInt() % 2;
                                // The sign favours the side with the higher match rating. For
                                // example, if team 0 rates 60, team 1 rates 70 and scoreHome is 2,
                                // row 1 moves from 50/50 to 48/52.
                                if (teams[0].getTeamMatchRating(teams[1].getManagerRating()) < teams[1].getTeamMatchRating(teams[0].getManagerRating()))
                                        scoreHome *= -1;
                                // Row 0 is raised to the real scores so the shown figure never
                                // trails them.
                                if ((int)matchStats[LeagueSeason.HOME_SCORE] > scoreTable[0][0])
                                        scoreTable[0][0] = (int)matchStats[LeagueSeason.HOME_SCORE];
                                if ((int)matchStats[LeagueSeason.AWAY_SCORE] > scoreTable[0][1])
                                        scoreTable[0][1] = (int)matchStats[LeagueSeason.AWAY_SCORE];
                                // A fresh time-seeded generator. nextInt() % 5 is 0 on roughly a
                                // fifth of ticks, and the extra 0-or-1 bump applies only while row
                                // 0 totals under 15.
                                Random r = new Random(System.currentTimeMillis());
                                if (r.nextInt() % 5 == 0 && scoreTable[0][0] + scoreTable[0][1] < 15)
                                {
                                        scoreTable[0][0] += Math.abs(screen.gameCanvas.random.nextInt() % 2);
                                        scoreTable[0][1] += Math.abs(screen.gameCanvas.random.nextInt() % 2);
                                }
                                // Adding to home and subtracting the same amount from away keeps
                                // the two percentages summing to 100.
                                scoreTable[1][0] += scoreHome;
                                scoreTable[1][1] -= scoreHome;
                                scoreTable[2][0] += Math.abs(screen.gameCanvas.random.nextInt() % 2);
                                scoreTable[2][1] += Math.abs(screen.gameCanvas.random.nextInt() % 2);
                                // abs(nextInt() % 12) is 0..11, and dividing by 10 gives 1 only
                                // for 10 or 11, so each side gains 1 on about one tick in six.
                                scoreTable[3][0] += Math.abs(screen.gameCanvas.random.nextInt() % 12) / 10;
                                scoreTable[3][1] += Math.abs(screen.gameCanvas.random.nextInt() % 12) / 10;
                                // nextInt() % 5 ranges from -4 to 4. The negative results fall to
                                // default, which shows the attendance text set by resetMatch.
                                switch (screen.career.random.nextInt() % 5)
                                {
                                case 0:
                                        statusText = headLabel + "H " + scoreTable[0][0] + " |A " + scoreTable[0][1];
                                        break;
                                case 1:
                                        statusText = percentLabel + "H " + scoreTable[1][0] + "% |A " + scoreTable[1][1] + "%";
                                        break;
                                case 2:
                                        statusText = scoreLabel + "H " + scoreTable[3][0] + " |A " + scoreTable[3][1] + "";
                                        break;
                                case 3:
                                        statusText = stadiumLabel+"H " + scoreTable[2][0] + " |A " + scoreTable[2][1] + "";
                                        break;
                                case 4:
                                	statusText = playerLabel + teams[0].getCountry();
                                	break;
                                default:
                                        statusText = oppLabel + stadiumText;
                                }
                        }
                }
                if (matchStats != null && lastStats != null)
                {
                        // Because of the else-if, at most one flash timer is restarted per call;
                        // both remembered scores are refreshed afterwards.
                        if (lastStats[0] != (int)matchStats[LeagueSeason.HOME_SCORE])
                                flashTimers[0] = 200;
                        else if (lastStats[1] != (int)matchStats[LeagueSeason.AWAY_SCORE])
                                flashTimers[1] = 200;
                        lastStats[0] = (int)matchStats[LeagueSeason.HOME_SCORE];
                        lastStats[1] = (int)matchStats[LeagueSeason.AWAY_SCORE];
                        if (flashTimers[0] != 0)
                                flashTimers[0]--;
                        if (flashTimers[1] != 0)
                                flashTimers[1]--;
                }
        }

        public final void addScore(byte teamIDA, byte teamIDB, byte goalsA, byte goalsB, byte extraTime)
        {
                Trace.current = "addScore";
                String str = "";
                if (extraTime == 0)
                        str += "";
                // Builds "Home 2 | 1 Away" from team ids resolved through the season; extraTime
                // does not change the text.
                str = str + season.getTeamById(teamIDA).name + " " + goalsA;
                str = str + " | " + goalsB + " " + season.getTeamById(teamIDB).name;
                messageLog.add(str);
                scrollX = 0;
                tickerPause = globals.textRenderer.lineHeight;
        }

        public final void addCard(GameContext context, Team[] teams)
        {
                Trace.current = "addCard";
                Team team = teams[Math.abs(globals.random.nextInt() % teams.length)];
                // % and / bind left to right, so the index is |(nextInt() % length) / 2|. With 22
                // players that is 0..10, the first half of the roster. Column 1 of the player row
                // indexes lastNames.
                String str = context.lastNames.get(team.players[Math.abs(globals.random.nextInt() % team.players.length / 2)][1]);
                str = " " + str + " - " + team.name;
                // paint treats only '!' and '$' as markers, so this GLYPH_ENQ prefix is passed to
                // drawAligned with the rest of the line.
                str = "" + BitmapFont.GLYPH_ENQ + str;
                messageLog.add(str);
                scrollX = 0;
                tickerPause = globals.textRenderer.lineHeight;
        }

        public final void paint(Graphics g)
        {
                Trace.current = "paint";
                if (tickerPause != 0)
                {
                        tickerPause--;
                }
                else
                {
                        if (scrollX != globals.textRenderer.normalizeText(messageLog.get(0)))
                        {
                                if (globals.random.nextInt() % 2 == 0)
                                {
                                        scrollX += globals.textRenderer.normalizeText("W");
                                        if (scrollX > globals.textRenderer.normalizeText(messageLog.get(0)))
                                                scrollX = globals.textRenderer.normalizeText(messageLog.get(0));
                                }
                        }
                }
                // Everything is laid out bottom-up: baseY starts at the footer top and is reduced
                // after each element, while localY keeps that start for the message log.
                baseY = screen.clipHeight - screen.footerImage.getHeight();
                int localY = baseY;
                if (roundOver)
                {
                        roundOverView.paint(g);
                }
                else if (!roundOver)
                {
                        // draw header
                        for (int i = 0; i < screen.clipWidth; i += barTile.getWidth())
                        {
                                // Anchor 4|32 is LEFT|BOTTOM, so each image sits with its bottom
                                // edge on baseY. 1|2 below is HCENTER|VCENTER and 8|32 is
                                // RIGHT|BOTTOM.
                                g.drawImage(barTile, i, baseY, 4 | 32);
                        }
                        baseY = baseY - barTile.getHeight();
                        g.drawImage(blueBar, 0, baseY, 4 | 32);
                        // Stepping up half a bar puts the caption on the bar's middle. The next
                        // two steps clear the rest of the bar and leave one more bar height of
                        // space.
                        baseY = baseY - blueBar.getHeight() / 2;
                        // status panel
                        globals.textRenderer.drawTextHeight(g, screen.clipWidth / 2, baseY,strings[6], 1, 1 | 2);
                        baseY = baseY - blueBar.getHeight() / 2;
                        baseY = baseY - blueBar.getHeight();
                        if (matchStats == null)
                        {
                                // Without match data, a blue box tall enough for the popup lines
                                // is drawn, with the kick-off image right-aligned at boxWidth. The
                                // lines are drawn upward from the last one, each raising baseY by
                                // the height drawText returns.
                                ValueBoxRenderer.drawBlueBox(g, ValueBoxRenderer.boxX, baseY - (popup.size() * (screen.gameCanvas.textRenderer.lineHeight) + 2),
                                                ValueBoxRenderer.boxWidth, popup.size() * (screen.gameCanvas.textRenderer.lineHeight + 1));
                                g.drawImage(kickOff, ValueBoxRenderer.boxWidth, baseY, 8 | 32);
                                for (int c = popup.size() - 1; c >= 0; c--)
                                {
                                        baseY -= globals.textRenderer.drawText(g, (screen.clipWidth-kickOff.getWidth()) / 2, baseY, popup.get(c),
                                                        1, 2);
                                }
                        }
                        else
                        {
                                if (teams == null)
                                {
                                        // The first paint with match data builds the team pair and
                                        // the flash state. Until then updateGame skips the stat
                                        // and flash updates, because it checks teams and lastStats
                                        // for null.
                                        lastStats = new int[2];
                                        flashTimers = new int[2];
                                        teams = new Team[2];
                                        teams[0] = screen.career.season.getTeamById(matchStats[LeagueSeason.HOME_TEAM]);
                                        teams[1] = screen.career.season.getTeamById(matchStats[LeagueSeason.AWAY_TEAM]);
                                        teamBarWidth=globals.textRenderer.normalizeText(teams[0].name);
                                        if(globals.textRenderer.normalizeText(teams[1].name)>teamBarWidth)teamBarWidth=globals.textRenderer.normalizeText(teams[1].name);
                                        statusText = playerLabel + teams[0].getCountry();
                                        // teamBarWidth is the wider team name plus 10 pixels,
                                        // which is where the score cell begins.
                                        teamBarWidth+=10;
                                }
                                g.drawImage(goldBar, 0, baseY, 4 | 32);
                                baseY = baseY - blueBar.getHeight() / 2;
                                globals.textRenderer.drawTextHeight(g, screen.clipWidth / 2, baseY + 2, statusText, 1, 1 | 2);
                                baseY = baseY - blueBar.getHeight() / 2;
                                // Team 1 is drawn first, on the lower row, and team 0 above it.
                                for (int i = 1; i != -1; i--)
                                {
                                        // The clip limits the bar image to the name column; the
                                        // full clip is restored before the score cell is drawn.
                                        g.setClip(0, baseY - blueBar.getHeight(),teamBarWidth, blueBar.getHeight());
                                        if (teams[i] == screen.career.userTeam)
                                        {
                                                g.drawImage(screen.ownTeamBar, 0, baseY, 4 | 32);
                                        }
                                        else
                                        {
                                                g.drawImage(blueBar, 0, baseY, 4 | 32);
                                        }
                                        g.setClip(0,0,screen.clipWidth,screen.clipHeight);
                                        g.setColor(0xffffff);
                                        g.fillRect(teamBarWidth, baseY - blueBar.getHeight(), barWidth, blueBar.getHeight());
                                        g.setColor(0x986a09);
                                        g.drawRect(teamBarWidth, baseY - blueBar.getHeight(), barWidth, blueBar.getHeight());
                                        baseY = baseY - blueBar.getHeight() / 2;
                                        globals.textRenderer.drawTextHeight(g, 5, baseY, teams[i].name, 0, 1 | 2);
                                        // For example, after a goal sets the timer to 200, values
                                        // 199..180 give 9 and hide the score, and 179..160 give 8
                                        // and show it.
                                        if (flashTimers[i] == 0 || flashTimers[i] / 20 % 2 == 0)
                                        {
                                                globals.textRenderer.swapGlyphSet(0);
                                                globals.textRenderer.drawText(g, teamBarWidth + barWidth / 2, baseY, ""
                                                                + matchStats[LeagueSeason.HOME_SCORE + i * 2], 1, 1 | 2);
                                                globals.textRenderer.swapGlyphSet(0);
                                        }
                                        baseY = baseY - blueBar.getHeight() / 2;
                                }
                        }
                        for (int i = 0; i < messageLog.size(); i++)
                        {
                                if (i == 0 && scrollX < globals.textRenderer.normalizeText(messageLog.get(0)))
                                {
                                        g.setClip(0, localY - globals.textRenderer.lineHeight, scrollX, 100);
                                }
                                // '!' draws red and '$' draws yellow; the marker character is
                                // dropped and the text is indented by margin + 12.
                                if (messageLog.get(i).charAt(0) == '!' || messageLog.get(i).charAt(0) == '$')
                                {
                                        if (messageLog.get(i).charAt(0) == '!')
                                                g.setColor(0xff0000);
                                        else
                                                g.setColor(0xffff00);
                                        globals.textRenderer.drawAligned(g, margin + 12, localY, messageLog.get(i).substring(1), 0, 2);
                                }
                                else
                                {
                                        // Once the reveal passes the screen edge, the line is
                                        // shifted left by scrollX + scrollStep - screenWidth so
                                        // its end stays on screen. With width 176, step 8 and
                                        // scrollX 200, it moves 32 pixels left.
                                        if (i == 0 && scrollX > globals.screenWidth - scrollStep)
                                        {
                                                g.translate(globals.screenWidth - scrollX-scrollStep, 0);
                                                globals.textRenderer.drawAligned(g, margin, localY, messageLog.get(i), 0, 2);
                                                g.translate(-(globals.screenWidth - scrollX-scrollStep), 0);
                                        }
                                        else globals.textRenderer.drawAligned(g, 1, localY, messageLog.get(i), 0, 2);
                                }
                                if (i == 0 && scrollX < globals.textRenderer.normalizeText(messageLog.get(0)))
                                {
                                        g.setClip(0, limitY + gap - margin, globals.screenWidth - margin * 2, barTop - gap);
                                }
                                g.setClip(0, 0, globals.screenWidth, globals.screenHeight);
                                localY = localY - globals.textRenderer.lineHeight;
                                // Log lines stack upward one line height apart and stop before
                                // crossing limitY + gap.
                                if (localY < limitY + gap)
                                        break;
                        }
                }
                g.setClip(0, 0, globals.screenWidth, globals.screenHeight);
        }

        public final void resetMatch()
        {
                Trace.current = "removeAll";
                matchEnded = false;
                roundOver = false;
                // Today's calendar flags choose the pre-match popup: flag 1 takes string 7,
                // otherwise flag 8 takes string 8. With neither flag, the earlier popup is kept.
                if (GameScreen.hasFlag(screen.career.calendar.today(), 1))
                {
                        popup = UiUtils.wrapText(screen.gameCanvas.textRenderer, strings[7], screen.clipWidth - kickOff.getWidth());
                }
                else if (GameScreen.hasFlag(screen.career.calendar.today(), 8))
                {
                        popup = UiUtils.wrapText(screen.gameCanvas.textRenderer, strings[8], screen.clipWidth - kickOff.getWidth());
                }
                // Attendance maps the clamped morale as (m + 100) / 2, so a morale of 40 gives 70
                // percent, and a capacity of 20000 shows 14000.
                int fullness = (ClubProfile.clampToPercent(screen.career.clubProfile.morale) + 100) / 2;
                stadiumText = UiUtils.formatNumber((screen.career.userTeam.getStadiumCapacity() * fullness) / 100);
                messageLog = new StringList();
                messageLog.add(welcomeText);
                // scrollX starts at the screen width rather than 0, so the welcome line starts
                // with up to a full screen width already shown.
                scrollX = globals.screenWidth;
                // Clearing teams and matchStats returns paint to the kick-off popup, and makes it
                // rebuild the team pair once new match data appears.
                teams = null;
                matchStats = null;
                scoreTable = new int[4][2];
                scoreTable[1][0] = 50;
                scoreTable[1][1] = 50;
        }

        public final void endRoundUp()
        {
                Trace.current = "endGameRoundUp";
                // Runs once per match; resetMatch clears roundOver.
                if (roundOver)
                        return;
                roundOver = true;
                // booster is 1 when the user's team plays away, so goalsHome and goalsAway below
                // are the user's goals and the opponent's goals. For example, an away user in a
                // 1-3 result gets goalsHome 3.
                int booster = 0;
                if (teams[1] == screen.career.userTeam)
                        booster = 1;
                byte goalsHome = matchStats[LeagueSeason.HOME_SCORE + (booster % 2) * 2];
                byte goalsAway = matchStats[LeagueSeason.HOME_SCORE + ((booster + 1) % 2) * 2];
                String str = teams[booster].name + strings[10];
                String result = null;
                StringList stringList = UiUtils.loadTextFile("/commonFiles/matchResult.txt", this);
                int messageIndex = 0;
                int selector = 0;
                // The selector is chosen by margin from the user's side: 4 for a win by 3 or more,
                // 3 for a win by 1 or 2, 2 for a draw, 1 for a loss by 1, and 0 for a loss by 2 or
                // more. For example, 2-4 gives 0.
                if (goalsHome > goalsAway + 2)
                        selector = 4;
                else if (goalsHome > goalsAway)
                        selector = 3;
                else if (goalsHome < goalsAway - 1)
                        selector = 0;
                else if (goalsHome < goalsAway)
                        selector = 1;
                else
                        selector = 2;
                String subMessage = stringList.get(selector);
                if (teams != null || matchEnded || teams[0].attributes[6] != teams[1].attributes[10])
                {
                        if (!matchEnded)
                        {
                                // Losses pick 5-8 and wins pick 11-14, by a coin flip between a
                                // morale line and a club-level line; each takes its higher index
                                // when that value is at least 0. Draws use 9 or 10, chosen by
                                // morale.
                                switch (selector)
                                {
                                case 0:
                                case 1:
                                        if (Math.abs(screen.career.random.nextInt() % 2) == 0)
                                        {
                                                if (screen.career.clubProfile.morale >= 0)
                                                {
                                                        messageIndex = 6;
                                                }
                                                else
                                                {
                                                        messageIndex = 5;
                                                }
                                        }
                                        else
                                        {
                                                if (screen.career.clubProfile.clubLevel >= 0)
                                                {
                                                        messageIndex = 8;
                                                }
                                                else
                                                {
                                                        messageIndex = 7;
                                                }
                                        }
                                        break;
                                case 2:
                                        if (screen.career.clubProfile.morale >= 0)
                                        {
                                                messageIndex = 10;
                                        }
                                        else
                                        {
                                                messageIndex = 9;
                                        }
                                        break;
                                case 3:
                                case 4:
                                        if (Math.abs(screen.career.random.nextInt() % 2) == 0)
                                        {
                                                if (screen.career.clubProfile.morale >= 0)
                                                {
                                                        messageIndex = 12;
                                                }
                                                else
                                                {
                                                        messageIndex = 11;
                                                }
                                        }
                                        else
                                        {
                                                if (screen.career.clubProfile.clubLevel >= 0)
                                                {
                                                        messageIndex = 14;
                                                }
                                                else
                                                {
                                                        messageIndex = 13;
                                                }
                                        }
                                        break;
                                }
                        }
                        else if (matchEnded)
                        {
                                // When matchEnded is set, a win takes 15 and a loss takes 16, and
                                // a draw keeps index 0.
                                if (goalsHome > goalsAway)
                                {
                                        messageIndex = 15;
                                }
                                else if (goalsHome < goalsAway)
                                {
                                        messageIndex = 16;
                                }
                        }
                }
                // The placeholders are filled with the user's team, the opponent, the club name
                // and the user team's country.
                subMessage += "++" + stringList.get(messageIndex);
                subMessage = UiUtils.replace(subMessage, "PLAYER_TEAM", teams[booster % 2].name);
                subMessage = UiUtils.replace(subMessage, "OPP_TEAM", teams[(booster + 1) % 2].name);
                subMessage = UiUtils.replace(subMessage, "PLAYER_NAME", screen.career.clubProfile.clubName);
                subMessage = UiUtils.replace(subMessage, "STADIUM_NAME", screen.career.userTeam.getCountry());
                // From now on paint shows roundOverView in place of the HUD; popup keeps a wrapped
                // copy 18 cells wide.
                roundOverView = new DialogLine(subMessage, strings[9], screen, kickOff, false);
                popup = UiUtils.wrapText(globals.textRenderer, subMessage, GameScreen.cellSize * 18);
        }
}

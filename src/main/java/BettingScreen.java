/*
 * Runs the bookmaker event: after the base event screen's conversation, it fades into a betting
 * sheet, lets the player choose a fixture, bet type and stake, then places the bet and fades back
 * to the base screen. On setup, processGameLogic picks four fixtures from this round and prices
 * each with applyOdds. keyPressed changes the shared selection fields (focusRow, selectedOdds,
 * selectedBetType, stake), reprices and recomputes potentialProfit, and sets needsRedraw for
 * paint. inputLocked drives the fade: +1 fades in, -1 fades out, 0 means no fade and input is
 * accepted.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class BettingScreen extends EventScreen {
	
	/**
	 * Current stage; it is compared only against the three phase values below, which the
	 * constructor sets to 0, 1 and 2.
	 */
	int phase;
	byte phaseFadeIn;
	byte phaseBetting;
	byte phaseFadeOut;
	
	/**
	 * Amount bet, kept by keyPressed between 10000 and 100000 in steps of 10000.
	 */
	int stake;
	int potentialProfit;
	String[] betTypes;
	int focusRow;
	int selectedOdds;
	int selectedBetType;
	int[][] oddsPairs; //[team id][opponent id][odds numerator][odds denominator][unused]
	Team[][] oddsOptions;
	/**
	 * Y offsets from baseY for, in order: the fixture block, the bet type row, the stake row, the
	 * odds value and the profit value.
	 */
	int[] rowYOffsets;
	int labelOffsetX;
	int valueOffsetX;
	
	Image bookieImage;
	Image deskImage;
	Image paperImage;
	int baseY;
	
	/**
	 * One text line's worth of ARGB pixels, as wide as the bookie image, blended over the focused
	 * row to shade it.
	 */
	int[] shadePixels;
	/**
	 * Set to 1 by keyPressed so that paint redraws the base screen once before the betting sheet.
	 */
	int needsRedraw;
	
	public BettingScreen(GameContext game, GlobalSettings screen, GameScreen display) {
		phase = 0;
		phaseFadeIn = 0;
		phaseBetting = 1;
		phaseFadeOut = 2;
		focusRow = 0;
		selectedOdds = 0;
		selectedBetType = 0;
		baseY = 0;
		needsRedraw = 0;

		DebugLog.trace.append(" - eventBookies");
		
		betTypes = new String[] {
				texts[14],
				texts[15],
				texts[16],
			};
		
		level = 1;
		floorTile = 0;
		this.display = display;
		this.game = game;
		this.screen = screen;
		init();
		loadImages();
		loadMap();
		initPeople();		
	}
	
	public final void loadImages() {
		DebugLog.trace.append(" - loadImages");
		
		super.loadImages();
	}
	
	/**
	 * Writes a fraction into out[2] (numerator) and out[3] (denominator) from the two teams'
	 * adjusted skills. Adding 42 to the skill difference keeps it non-negative for table indexing.
	 * For example, with skills 50 and 44 and betType 1, the difference is 6+42=48, so homeOdds row
	 * 48/3=16 is used.
	 */
	private void applyOdds(Team[] teams, int[] out, int betType) {
		DebugLog.trace.append(" - getOdds");
		int p1Skill = teams[0].getAverageSkill() + teams[0].getStarRating()*2 - game.season.getPenalty(teams[0]);
		p1Skill += 11;
		int p2Skill = teams[1].getAverageSkill() + teams[1].getStarRating()*2 - game.season.getPenalty(teams[1]);
		p2Skill += 11;
		
		//shift the difference so it can index the odds table
		int skillDiff = 0;
		if (betType == 1) {
			skillDiff = p1Skill - p2Skill;
		} else if (betType == 0 || betType == 2) {
			skillDiff = p2Skill - p1Skill;
		}
		skillDiff += 42;
		
		byte[][] homeOdds = 
		{
				{1, 2},{7, 10},{5, 6},{9, 10},{1, 1},{6, 5},{6, 4},{8, 5},{2, 1},{11, 5},{10, 4},{13, 5},{3, 1},{16, 5},{14, 4},{18, 5},{4, 1},{21, 5},{18, 4},{23, 5},{5, 1}, {26, 5}, {22, 4}, {28, 5}, {6, 1},{31,5},{26,4},{33,5}
		};
		
		byte[][] correctScore = 
		{
				{2, 1},{7, 3}, {11, 4}, {3,1}, {10, 3}, {15, 4}, {4,1}
		};
		
		// Bet types 0 and 1 both use homeOdds; only the sign of the difference differs between
		// them.
		if (betType != 2) {
		
			if (skillDiff >= 3) {
				out[2] = homeOdds[skillDiff/3][0];
				out[3] = homeOdds[skillDiff/3][1];
			} else
			{
				out[2] = homeOdds[skillDiff][0];
				out[3] = homeOdds[skillDiff][1];
			}			
		} else {
			// Removing the 42 shift gives the absolute skill gap. The first row i with gap <
			// 6*(i+1) is used; for example, a gap of 13 selects row 2. A gap of 42 or more matches
			// no row, and out keeps its previous fraction.
			skillDiff = Math.abs(skillDiff - 42);
			for (int i = 0; i < correctScore.length; i++) {
				if (skillDiff < 6*(i+1)) {
					out[2] = correctScore[i][0];
					out[3] = correctScore[i][1];
					
					return;
				}
			}
		}
	}
	
	/**
	 * Integer profit is bet * numerator / denominator, truncated. For example, 10000 at 7/10 gives
	 * 7000.
	 */
	public static int calculateProfit(int bet, int teamSkill, int oppSkill) {
		DebugLog.trace.append(" - calculateProfit");
		
		return (bet * teamSkill) / oppSkill;
	}
	
	public final void processGameLogic() {
		DebugLog.trace = new StringBuffer("processGameLogic"); //- debug
		
		// While screen.musicOn is 1, no logic runs this tick.
		if (screen.musicOn == 1) {
			return;
		}
		
		if (talkState == 1) {
			// Runs once per visit: talkStep is cleared below, so later ticks only advance the
			// fade.
			if (talkStep == 1) {
				
				CompetitionGroup competitionGroup;
				// profileHeader[7] picks the player's group, and season.round picks this round's
				// fixtures in it.
				competitionGroup = game.competitionConfig.setup.comps[game.clubProfile.profileHeader[7]];
				byte[][] possiblePairings = competitionGroup.fixtures[game.season.round];
				
				paperImage = ImageLoader.load("/gameRunning/paper.png");
				
				talkStep = 0;
				inputLocked = 1;
				phase = phaseFadeIn;
								
				oddsPairs = new int[4][5];
				oddsOptions = new Team[4][2];
				String foundIds = "";
				// Retries without advancing i until a pairing is accepted. Slot 0 must contain the
				// player's team (profileHeader[8]), and no first-team id may repeat. foundIds
				// stores ids wrapped in commas so that an id such as 1 does not match inside 11.
				for (int i = 0; i < oddsPairs.length; i++) {
					int nextPair = Math.abs(game.random.nextInt()%possiblePairings.length);
					oddsPairs[i][0] = possiblePairings[nextPair][0];
					oddsPairs[i][1] = possiblePairings[nextPair][1];
					
					if (i == 0 && (oddsPairs[i][0] != game.clubProfile.profileHeader[8] && oddsPairs[i][1] != game.clubProfile.profileHeader[8])) {
						//the first pairing must include the user's team
						i--;
						continue;
					}
					
					if (foundIds.indexOf(","+oddsPairs[i][0]+",") != -1) {
						//already found
						i--;
						continue;
					}
					
					foundIds += ","+oddsPairs[i][0]+",";
					
					oddsOptions[i][0] = game.season.getTeamById(oddsPairs[i][0]);
					oddsOptions[i][1] = game.season.getTeamById(oddsPairs[i][1]);
					applyOdds(oddsOptions[i], oddsPairs[i], selectedBetType);
					// Runs on every accepted pairing, so the stake always starts at 10000.
					stake = 10000;
				}
				
				bookieImage = ImageLoader.load("/gameRunning/bookies.png");
				deskImage = ImageLoader.load("/gameRunning/desk.png");
				rowYOffsets = new int[] {
						30, 99, 128, 69, 154
				};
				labelOffsetX = 13;
				valueOffsetX = 107;
				
				//setup shade array
				shadePixels = new int[bookieImage.getWidth()*screen.textRenderer.lineHeight];
				// 0x555555FF has alpha 0x55, so the drawRGB call with alpha processing tints the
				// row rather than hiding it.
				for (int i = 0; i < shadePixels.length; i++) {
					shadePixels[i] = 0x555555FF;
				}
				
				potentialProfit = calculateProfit(stake, oddsPairs[selectedOdds][2], oddsPairs[selectedOdds][3]);
			}
			
			// fadeAlpha moves 5 per tick in the direction of inputLocked. Passing 255 clamps it,
			// reverses the fade and advances the phase. Dropping below 0 ends the fade, and in the
			// fade-out phase it also clears talkState, which returns control to the base screen.
			if (inputLocked != 0) {
				fadeAlpha += 5*inputLocked;
				
				if (fadeAlpha > 255) {
					fadeAlpha = 255;
					inputLocked = -1;
					
					if (phase == phaseFadeIn) {
						phase = phaseBetting;
					} else if (phase == phaseBetting) {
						phase = phaseFadeOut;
					}
				}
				else if (fadeAlpha < 0) {
					inputLocked = 0;
					if (phase == phaseFadeOut) {
						talkState = 0;
					} 
				}
			}
			
		} else {		
			super.processGameLogic();
		}
	}
	
	public final void paint(Graphics g) {
		DebugLog.trace.append(" - paint");
		
		// The sheet is drawn only during fade-in and betting. Fade-out falls through to the base
		// screen paint so the transition reveals it.
		if (talkState == 1 && phase != phaseFadeOut) {
			if (needsRedraw == 1) {
				super.paint(g);
				needsRedraw = 0;
			}
			
			if (phase == phaseBetting) {
				screen.textRenderer.swapGlyphSet(0);
				
				baseY = display.topY + paperImage.getHeight();
								
				// Tiles the desk image over the whole screen as the background.
				for (int x = 0; x < screen.screenWidth; x+=deskImage.getWidth()) {
					for (int y = 0; y < screen.screenHeight; y+=deskImage.getHeight()) {
						g.drawImage(deskImage, x, y, 0);
					}	
				}
				g.drawImage(bookieImage, display.clipWidth / 2, baseY, (Graphics.TOP | Graphics.HCENTER));
				
				menuY = baseY+rowYOffsets[0];
				
				// The fixture row spans three text lines: team, separator text and opponent, so it
				// is shaded three times and boxed as one block.
				if (focusRow == 0) {
				for (int i = 0; i < 3; i++) {
					g.drawRGB(shadePixels, 
							0, //offset
							bookieImage.getWidth(), //scan 
							(display.clipWidth/2)-(bookieImage.getWidth()/2), 
							menuY+screen.textRenderer.lineHeight*i, //x,y
							bookieImage.getWidth(), 
							screen.textRenderer.lineHeight, //w,h
							true);
					
				}			
				g.setColor(0);
				g.drawRect( (display.clipWidth/2)-(bookieImage.getWidth()/2), menuY, bookieImage.getWidth(), screen.textRenderer.lineHeight*3);
				}
				
				menuY += screen.textRenderer.drawText(g,
						(screen.screenWidth/2)+labelOffsetX,menuY,
						oddsOptions[selectedOdds][0].name,1, 0);
				if (focusRow == 0) { drawRowLine(g,menuY); }
				menuY += screen.textRenderer.drawText(g,
						(screen.screenWidth/2)+labelOffsetX,menuY,
						texts[70],1, 0);
				menuY += screen.textRenderer.drawText(g,
						(screen.screenWidth/2)+labelOffsetX,menuY,
						oddsOptions[selectedOdds][1].name,1, 0);
				
				menuY += screen.textRenderer.lineHeight*2;
				// The bet type row is placed by its fixed offset, regardless of how far the
				// fixture text advanced menuY.
				menuY = baseY+rowYOffsets[1];
				
				if (focusRow == 1) {	
				g.drawRGB(shadePixels, 
					0, //offset
					bookieImage.getWidth(), //scan 
					(display.clipWidth/2)-(bookieImage.getWidth()/2), 
					menuY, //x,y
					bookieImage.getWidth(), 
					screen.textRenderer.lineHeight, //w,h
					true);
				
				g.setColor(0);
				g.drawRect( (display.clipWidth/2)-(bookieImage.getWidth()/2), menuY, bookieImage.getWidth(), screen.textRenderer.lineHeight);
				}
				if (focusRow == 1) { drawRowLine(g,menuY); }
				menuY += screen.textRenderer.drawText(g,
						(screen.screenWidth/2)+labelOffsetX,menuY,
						betTypes[selectedBetType],1, 0);
				
				 
				menuY = baseY+rowYOffsets[2];
				
				if (focusRow == 2) {
				g.drawRGB(shadePixels, 
						0, //offset
						bookieImage.getWidth(), //scan 
						(display.clipWidth/2)-(bookieImage.getWidth()/2), 
						menuY, //x,y
						bookieImage.getWidth(), 
						screen.textRenderer.lineHeight, //w,h
						true);
				
				g.setColor(0);
				g.drawRect( (display.clipWidth/2)-(bookieImage.getWidth()/2), menuY, bookieImage.getWidth(), screen.textRenderer.lineHeight);
				}
				
				if (focusRow == 2) { drawRowLine(g,menuY); }
				menuY += screen.textRenderer.drawText(g,
						(screen.screenWidth/2)+labelOffsetX,menuY,
						"$"+UiUtils.formatNumber(stake),1, 0);
				
				
				// BOTTOM INFO AREA
				int infoY = baseY+rowYOffsets[3];				
				
				menuY = infoY;
				menuY += screen.textRenderer.drawText(g,
						(screen.screenWidth/2)+valueOffsetX-(bookieImage.getWidth()/2),menuY,
						oddsPairs[selectedOdds][2]+" / "+oddsPairs[selectedOdds][3],1, 0);
				
				menuY = baseY+rowYOffsets[4];
				menuY += screen.textRenderer.drawText(g,
						(screen.screenWidth/2)+valueOffsetX-(bookieImage.getWidth()/2),menuY,
						"$"+UiUtils.formatNumber(potentialProfit),1, 0);
				
				display.drawArrows(g, 
						display.arrowLeft,
						display.arrowRight);
				
				screen.textRenderer.swapGlyphSet(0);
			}
		} else {
			super.paint(g);
			super.postPaint(g);
		}
		
		if (inputLocked != 0) {
			drawTransition(g);
		}
	}
	
	/**
	 * Draws a left-pointing copy of the right arrow, mirrored and right-anchored at the bookie
	 * image's left edge, and an unmirrored one left-anchored at its right edge, bracketing the
	 * focused row.
	 */
	private void drawRowLine(Graphics g, int rowY) {
		DebugLog.trace.append(" - drawRL");
		
		g.drawRegion(display.arrowImages[display.arrowRight], 
				0,
				0,
				display.arrowImages[display.arrowRight].getWidth(), 
				display.arrowImages[display.arrowRight].getHeight(),
				Sprite.TRANS_MIRROR,
				(screen.screenWidth/2) - (bookieImage.getWidth()/2), rowY,
				Graphics.TOP | Graphics.RIGHT);
		
		g.drawImage(display.arrowImages[display.arrowRight],
				(screen.screenWidth/2) + (bookieImage.getWidth()/2),
				rowY,
				Graphics.TOP|Graphics.LEFT);
	}
	
	public final void drawSoftKeys(Graphics g) {
		DebugLog.trace.append(" - drawSoftKeys");
		// Soft keys are hidden for the whole fade.
		if (inputLocked != 0) {
			return;
		}
		
		if (talkState == 0) {
			super.drawSoftKeys(g);
		} else {
			display.drawSoftkeys(g, 
					display.keyBack,
					display.keySelect,
					display.noKey);
			
			display.drawArrows(g, 
					display.arrowUp,
					display.arrowDown);
		}
	}
	
	/**
	 * All keys are ignored while a fade runs. During betting, select places the bet, left and
	 * right change the focused row's value, up and down move focus, and the right soft key leaves.
	 */
	public final void keyPressed(int keyCode) {
		DebugLog.trace.append(" - keyPressed");
		if (inputLocked != 0) {
			return;
		}
		
		if (talkState == 1) {
			if (screen.keyAction == 8) {
				// Select first dismisses an open dialog; only a later select places a bet.
				if (dialog != null) {
					dialog = null;
				} else if (phase == phaseBetting) {
					int[] curOdds = oddsPairs[selectedOdds];
					display.placeBet(
							curOdds[0],
							curOdds[1],
							selectedBetType,
							curOdds[2],
							curOdds[3],
							stake);
					//charge for bet
					game.clubProfile.weekNumber -= stake;
						
					// Starting a fade while in the betting phase leads to fade-out and then back
					// to the base screen.
					inputLocked = 1;
						
					if (Popup.isDisplayed(Popup.indexG)) {
						dialog = new Popup(display, 86, true, 0);
					}
				}
			} else if (screen.keyAction == 5) {
				if (focusRow == 0) {
					selectedOdds++;
					selectedOdds %= 4;
						
					// Each change of fixture or bet type reprices the selected fixture only; the
					// other slots keep their earlier odds.
					applyOdds(oddsOptions[selectedOdds], oddsPairs[selectedOdds], selectedBetType);
				} else if (focusRow == 1) {
					selectedBetType++;
					selectedBetType %= 3;
					applyOdds(oddsOptions[selectedOdds], oddsPairs[selectedOdds], selectedBetType);
				} else if (focusRow == 2) {
					// The stake rises to at most 100000 here and falls to at least 10000 below.
					if (stake != 100000) {
						stake += 10000;
					}
				}
			} else if (screen.keyAction == 2) {
				if (focusRow == 0) {
					selectedOdds--;
					if (selectedOdds == -1) {
						selectedOdds += 4;
					}
						
					applyOdds(oddsOptions[selectedOdds], oddsPairs[selectedOdds], selectedBetType);
				} else if (focusRow == 1) {
					selectedBetType--;
					if (selectedBetType == -1) {
						selectedBetType += 3;
					}
					applyOdds(oddsOptions[selectedOdds], oddsPairs[selectedOdds], selectedBetType);
				} else if (focusRow == 2) {
					if (stake != 10000) {
						stake -= 10000;
					}
				}
			} else if (screen.keyAction == 1) {
				focusRow--;
				if (focusRow == -1) {
					focusRow += 3;
				}
			} else if (screen.keyAction == 6) {
				focusRow++;
				focusRow %= 3;
			} else if (screen.keyAction == screen.rightSoftKey) {
				talkState = 0;
			}
			
			// Every handled key recomputes profit from the current odds and flags a redraw, even
			// when nothing changed.
			potentialProfit = calculateProfit(stake, oddsPairs[selectedOdds][2], oddsPairs[selectedOdds][3]);
			
			needsRedraw = 1;
			
			return;
		}
		
		super.keyPressed(keyCode);
	}
}

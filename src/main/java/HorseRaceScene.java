import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HorseRaceScene extends EventScreen {

	private byte[][] tiles2;
	private byte[][] odds;
	private byte[] horseOrder;
	private byte[] specialHorses;
	private byte favoriteHorse;
	private byte[] animFrames = { 0, 16, 8, 30, 24, 4 };
	private int[] horsePositions;
	private byte finishShown = 0;
	private byte winnerFound = 0;
	private byte winner = 0;
	private byte pickedHorse = 0;
	private int fenceIndex = 0;
	private int scrollOffset = 0;
	private int tileWidth = 0;
	private int finishLineX = 0;
	private int horseClipW = 48;
	private int stake;
	private int stakeUnit;
	private int winnings = 0;
	private int stageTimer = 0;
	private int idleTimer = 0;
	private byte gridCols = 7;
	private byte gridRows = 7;
	private byte horseCount = 6;
	private byte oddsCount = 24;
	private byte slotSize = 4;
	private byte lineCount = 3;
	private byte trackCount = 2;
	private byte raceSpeed = 3;
	public byte state2 = 0;
	private byte introFrames = 4;
	private byte resultFrames = 30;
	private Image[] horseImages;
	private Image[] jockeyImages;
	private Image[] trackImages;
	private Image grassImage;
	private Image fenceImage;
	private Image selectedHorseImage;
	private String[] horseNames;
	int paperFrame = 0;
	Image paperImage;
	int alpha;
	int red;
	int green;
	int blue;
	int temp;

	public HorseRaceScene(GameContext context, GlobalSettings settings, GameScreen canvas) {

		DebugLog.log.append(" - eventRacetrack");

		horseNames = new String[] { texts[53], texts[54], texts[55], texts[56], texts[57],
				texts[58] };
		super.level = 4;
		floorTile = 8;
		specialTile = 43;

		display = canvas;
		game = context;
		screen = settings;
		clubProfile = context.clubProfile;
		tiles2 = new byte[gridCols][gridRows];
		odds = new byte[oddsCount][2];
		horseOrder = new byte[horseCount];
		specialHorses = new byte[3]; // Indices of horses with special behaviors
		int line = 0; // Current line in file
		int col = 0; // Current column in line
		InputStream stream = UiUtils.getInputStream("/gameRunning/odds.txt", this);
		try {
			int byteVal;

			while ((byteVal = stream.read()) != -1) {
				if (byteVal == 13) { // Carriage return indicates new line
					line++;
					col = 0;
				} else if (byteVal != 10) { // Ignore line feed
					// Each non-line-feed character becomes one digit (character minus '0'), stored
					// with the column as the table row and the line as the pair index. Only lines
					// 0 and 1 fit the second dimension, so the file holds numerators on its first
					// line and denominators on its second. A third line, or more than oddsCount
					// characters on a line, throws, and the empty catch then leaves the rest of
					// the table at zero.
					odds[col][line] = (byte) (byteVal - '0');
					col++;
				}
			}
		} catch (Exception e) {
		}
		try {
			stream.close();
		} catch (Exception e) {
		}

		// Pick a random odds entry for each horse from its own block of the table
		for (int section = 0; section < horseCount; section++) {
			// Each horse draws one of slotSize entries from its own block. With slotSize 4, horse
			// 2 gets an index in 8..11, so no two horses share an entry and the highest index is
			// 23, inside oddsCount.
			horseOrder[section] = (byte) (Math.abs(settings.random.nextInt()) % slotSize + (section * slotSize));
		}

		// Set betting increment based on player's current cash
		if (clubProfile.weekNumber < 1500000) {
			stakeUnit = 1000;
		} else if (clubProfile.weekNumber < 5000000) {
			stakeUnit = 5000;
		} else {
			stakeUnit = 10000;
		}

		// Initialize all track pieces to empty
		for (int x = 0; x < gridCols; x++) {
			for (int y = 0; y < gridRows; y++) {
				tiles2[x][y] = -1;
			}
		}

		// Initialize base components
		init();
		loadImages();
		loadMap();
		initPeople();

		horsePositions = new int[horseCount];
		resetRace();
	}

	private void resetRace() {
		DebugLog.log.append(" - resetRace");
		// Track which horses get special speed boosts/debuffs for random effects
		for (int idx = 0; idx < specialHorses.length; idx++) {
			// Entry idx is 2*idx or 2*idx+1, so the three special slots land on horses {0,1},
			// {2,3} and {4,5}. They are always three different horses.
			specialHorses[idx] = (byte) (Math.abs(screen.random.nextInt()) % 2 + (idx * 2));
		}

		favoriteHorse = (byte) (Math.abs(screen.random.nextInt()) % horseCount);

		// Reset all horse positions to starting line
		for (int h = 0; h < horseCount; h++) {
			horsePositions[h] = 0;
		}

		// Set finish line position and reset race state
		finishLineX = screen.screenWidth;
		// The stake restarts at one unit each race. The bet screen keeps it between stakeUnit and
		// 10 * stakeUnit.
		stake = stakeUnit;
		raceSpeed = 3;
		finishShown = 0;
		winnerFound = 0;
		// visitCount goes up on every reset, and the bet screen shows it as (visitCount - 1) +
		// "/8".
		visitCount++;
		stageTimer = 0;
	}

	@Override
	public final void drawSoftKeys(Graphics g) {
		DebugLog.log.append(" - drawSoftKeys");
		if (inputLocked == 0) {
			if (talkState == 0) {
				super.drawSoftKeys(g);
				return;
			}
			switch (state2) {
			case 0:
				display.drawSoftkeys(g, display.keyMenu, display.keySelect,
						display.noKey);
				display.drawArrows(g, display.arrowUp, display.arrowDown);
				break;
			case 2:
				display.drawSoftkeys(g, display.keyMenu, display.keySelect,
						display.noKey);
				break;
			case 3:
				display.drawSoftkeys(g, display.keyMenu, display.keySelect,
						display.noKey);
				display.drawArrows(g, display.arrowLeft, display.arrowRight);
				break;
			}
			// inputLocked cannot have changed since the check above, so this always runs after the
			// switch and draws over the soft keys it set.
			if (inputLocked == 0) {
				display.drawSoftkeys(g, display.keyMenu, display.noKey,
						display.noKey);
			}
		}
	}

	@Override
	public final void loadImages() {
		DebugLog.log.append(" - loadImages");
		super.loadImages();

		horseImages = new Image[horseCount];
		jockeyImages = new Image[horseCount];
		trackImages = new Image[trackCount];
		grassImage = ImageLoader.load("/gameRunning/grass.png");
		fenceImage = ImageLoader.load("/gameRunning/fence.png");
		selectedHorseImage = ImageLoader.load("/gameRunning/selectedHorse.png");
		Image horseImage = ImageLoader.load("/gameRunning/horse.png");

		// Use same base horse image for all horses
		for (int i = 0; i < horseCount; i++) {
			horseImages[i] = horseImage;
		}

		// Apply different color tints to jockeys for visual variety

		Image jockeyImage = ImageLoader.load("/gameRunning/horseJockey.png");
		// getRGB fills one ARGB int per pixel, in rows of the image width. The same buffers are
		// reused for every tint because createRGBImage is handed the array once per horse.
		int[] jockeyPixels = new int[jockeyImage.getWidth() * jockeyImage.getHeight()];
		jockeyImage.getRGB(jockeyPixels, 0, jockeyImage.getWidth(), 0, 0, jockeyImage.getWidth(),
				jockeyImage.getHeight());

		int[] tintedPixels = new int[jockeyPixels.length];

		// Create tinted versions of jockey image for each horse
		for (int i = 0; i < horseCount; i++) {
			// Effect i is the horse index. Horse 0 matches no case and keeps its original colours,
			// and each of horses 1 to 5 gets its own tint.
			changeImage(jockeyPixels, tintedPixels, i);

			Image coloredJockey = Image.createRGBImage(tintedPixels, jockeyImage.getWidth(), jockeyImage.getHeight(),
					true);
			jockeyImages[i] = coloredJockey;
		}

		// Track pieces
		trackImages[0] = ImageLoader.load("/gameRunning/finish.png");
		trackImages[1] = ImageLoader.load("/gameRunning/line.png");

		// The grass tile width is also used as the horizontal and vertical step for every
		// background and fence tile.
		tileWidth = grassImage.getWidth();
	}

	private void changeImage(int[] pixels, int[] outPixels, int effect) {
		DebugLog.log.append(" - changeImage");
		for (int idx = 0; idx < pixels.length; idx++) {
			// The fields alpha, red, green, blue and temp are scratch values shared by all calls.
			// This is only safe while changeImage is never run on two threads at once.
			alpha = pixels[idx] >> 24 & 0xFF;
			red = pixels[idx] >> 16 & 0xFF;
			green = pixels[idx] >> 8 & 0xFF;
			blue = pixels[idx] & 0xFF;

			// Only tint pixels that are strongly red or blue
			if (red - green > 100 || blue - red > 80) {
				switch (effect) {
				case 1: // Swap red and blue channels
					temp = red;
					red = blue;
					blue = temp;
					break;
				case 2: // Boost blue channel (capped at 255)
					blue *= 2;
					if (blue > 255)
						blue = 255;
					break;
				case 3: // Swap red and green channels
					temp = green;
					green = red;
					red = temp;
					break;
				case 4: // Convert to grayscale
					// The sum is divided as a whole, so (200 + 10 + 10) / 3 = 73 in every channel.
					temp = red + green + blue;
					red = temp / 3;
					green = temp / 3;
					blue = temp / 3;
					break;
				case 5: // Darken all channels
					red /= 2;
					green /= 2;
					blue /= 2;
					break;
				}
			}

			// A null outPixels rewrites the source array in place. processGameLogic relies on this
			// when it tints the selected-horse marker.
			if (outPixels != null) {
				// Output to separate array if provided
				outPixels[idx] = alpha << 24 | red << 16 | green << 8 | blue;
			} else {
				// Modify in place if no output array
				pixels[idx] = alpha << 24 | red << 16 | green << 8 | blue;
			}
		}
	}

	@Override
	public final void processGameLogic() {
		DebugLog.log = new StringBuffer("processGameLogic");
		// When musicOn is 1, the whole frame of logic is skipped, including the fade below.
		if (screen.musicOn == 1)
			return;
		if (talkState == 1) {
			// A talkStep of 1 marks a fresh entry into the betting menu. Everything is reset there
			// once, and the paper image is loaded before paint needs it.
			if (talkStep == 1) {
				resetRace();
				paperImage = ImageLoader.load("/gameRunning/paper.png");
				talkStep = 0;
				pickedHorse = 0;
				state2 = 0;
			}
			if (state2 == 0) {
				// Animate horse selection preview
				paperFrame++;
				paperFrame %= 32;
			}
			if (state2 == 1) {
				if (idleTimer < 1000)
					idleTimer++;
				else
					idleTimer = 0;

				// Scroll background at half speed
				if (idleTimer % 2 == 0) {
					scrollOffset += raceSpeed;
				}
				// The equality test only resets when raceSpeed divides the fence width. With speed
				// 3 and a width of 40, the offset passes 40 without being reset.
				if (scrollOffset == fenceImage.getWidth()) {
					scrollOffset = 0;
				}

				// Move finish line toward horses
				if (finishShown == 1) {
					finishLineX -= raceSpeed;
				}

				// Update each horse's position with random bursts and slowdowns
				for (int i = 0; i < horseCount; i++) {
					if (raceSpeed != 0) {
						// Each horse gets a different acceleration rate
						// Lower-numbered horses advance more often
						if (i == 0) { // Fastest horse
							if (Math.abs(screen.random.nextInt()) % 4 == 0) {
								// Horses are capped at three quarters of the screen width, for
								// example 180 on a 240-pixel screen. After that, only the finish
								// line moving left can bring about a crossing.
								if (horsePositions[i] < screen.screenWidth - screen.screenWidth / 4) {
									horsePositions[i]++;
								}
							}
						} else if (i == 1) { // Second fastest
							if (Math.abs(screen.random.nextInt()) % 5 == 0) {
								if (horsePositions[i] < screen.screenWidth - screen.screenWidth / 4) {
									horsePositions[i]++;
								}
							}
						} else if (i == 2) { // Medium-fast
							if (Math.abs(screen.random.nextInt()) % 6 == 0) {
								if (horsePositions[i] < screen.screenWidth - screen.screenWidth / 4) {
									horsePositions[i]++;
								}
							}
						} else if (i == 3) { // Medium speed
							if (Math.abs(screen.random.nextInt()) % 7 == 0) {
								if (horsePositions[i] < screen.screenWidth - screen.screenWidth / 4) {
									horsePositions[i]++;
								}
							}
						} else if (i == 4) { // Slow
							if (Math.abs(screen.random.nextInt()) % 8 == 0) {
								if (horsePositions[i] < screen.screenWidth - screen.screenWidth / 4) {
									horsePositions[i]++;
								}
							}
						} else if (i == 5) { // Slowest horse
							if (Math.abs(screen.random.nextInt()) % 9 == 0) {
								if (horsePositions[i] < screen.screenWidth - screen.screenWidth / 4) {
									horsePositions[i]++;
								}
							}
						}
						// Random slowdowns for all horses (adds unpredictability)
						if (Math.abs(screen.random.nextInt()) % 15 == 0) {
							if (horsePositions[i] > 0)
								horsePositions[i]--;
						}
						// 1-in-7 chance for special horses to slow down
						if (i == specialHorses[0] && Math.abs(screen.random.nextInt()) % 7 == 0) {
							if (horsePositions[i] > 0)
								horsePositions[i]--;
						}
						// 1-in-16 chance for special horses to get a speed burst
						if (i == specialHorses[1] && Math.abs(screen.random.nextInt()) % 16 == 0) {
							if (horsePositions[i] < screen.screenWidth - screen.screenWidth / 4) {
								horsePositions[i]++;
							}
						}
						// Another 1-in-12 chance for other special horses to boost
						if (i == specialHorses[2] && Math.abs(screen.random.nextInt()) % 12 == 0) {
							if (horsePositions[i] < screen.screenWidth - screen.screenWidth / 4) {
								horsePositions[i]++;
							}
						}
						// Favorite horse speeds up more once past a third of the screen
						if (i == favoriteHorse && horsePositions[i] > screen.screenWidth / 3
								&& Math.abs(screen.random.nextInt()) % 6 == 0) {
							// This boost is the only move that skips the three-quarter cap.
							horsePositions[i]++;
						}
					}
					// Check if horse crossed finish line
					if (horsePositions[i] + horseImages[i].getWidth() / 8 > finishLineX + trackImages[1].getWidth() / 2
							&& winnerFound == 0) {
						// First horse to finish wins
						raceSpeed = 0;
						winnerFound = 1;
						winner = (byte) i;

						state2 = 2;

						// Calculate winnings based on odds if picked horse won
						if (winner == pickedHorse) {
							// Winnings = stake + (stake * odds_numerator / odds_denominator). The
							// stake was never taken, so cash gains the winnings less the stake.
							winnings = stake + ((stake * odds[horseOrder[winner]][0]) / (odds[horseOrder[winner]][1]));
							game.clubProfile.weekNumber += winnings - stake;
						} else {
							winnings = stake;
							// A loss removes the stake from cash here. The bet is not held back
							// earlier.
							game.clubProfile.weekNumber -= winnings;
						}
					}
					// Trigger finish line appearance when first horse is near
					if (horsePositions[i] >= screen.screenWidth - screen.screenWidth / 4
							- horseImages[i].getWidth() / 8 / 4 && finishShown == 0) {
						finishShown = 1;
					}
					// Advance animation frame for running
					if (raceSpeed != 0) {
						// animFrames holds ticks from 0 to 31, and the draw uses animFrames/4.
						// That gives an 8-frame strip, with each horse starting at a different
						// phase.
						animFrames[i]++;
						if (animFrames[i] == 32)
							animFrames[i] = 0;
					}
				}
			}
		} else {
			super.processGameLogic();
		}
		if (inputLocked != 0) {
			// A positive inputLocked fades out. The value is set to -1 at full opacity so the same
			// step then fades back in, and the lock is released once the value drops below 0.
			fadeAlpha += 5 * inputLocked;
			if (fadeAlpha > 255) {
				fadeAlpha = 255;
				inputLocked = -1;
				// When the fade ends on the results screen, the scene leaves the minigame instead
				// of starting a new race.
				if (state2 == 2) {
					talkState = 0;
					return;
				}
				// The untinted marker is loaded again, so one race's tint does not carry into the
				// next.
				selectedHorseImage = ImageLoader.load("/gameRunning/selectedHorse.png");
				int[] imgPixels = new int[selectedHorseImage.getWidth() * selectedHorseImage.getHeight()];
				selectedHorseImage.getRGB(imgPixels, 0, selectedHorseImage.getWidth(), 0, 0,
						selectedHorseImage.getWidth(), selectedHorseImage.getHeight());
				// The marker is recoloured in place with the picked horse's tint. The tinted image
				// then replaces the field.
				changeImage(imgPixels, null, pickedHorse);
				selectedHorseImage = Image.createRGBImage(imgPixels, selectedHorseImage.getWidth(),
						selectedHorseImage.getHeight(), true);
				// The race starts only when the fade reaches full opacity, so the switch to state
				// 1 is hidden.
				state2 = 1;
				return;
			}
			if (fadeAlpha < 0) {
				inputLocked = 0;
			}
		}
	}

	/**
	 * Draw the betting paper/menu.
	 */
	private void drawPaper(Graphics g) {
		DebugLog.log.append(" - drawPaper");
		// Draw paper texture at top
		g.drawImage(paperImage, 0, menuY, 36);

		// Fill background with cream color
		g.setColor(-133729);
		g.fillRect(0, menuY, screen.screenWidth, screen.screenHeight);

		// Draw light blue horizontal lines for horse entries
		g.setColor(0xBBBBFF);
		// Ruled lines are spaced a quarter of the horse strip height apart.
		for (int y = menuY; y < screen.screenHeight; y += horseImages[0].getHeight() / 4) {
			g.drawLine(0, y, screen.screenWidth, y);
		}
	}

	@Override
	public final void paint(Graphics g) {
		DebugLog.log.append(" - paint");

		if (talkState == 1) {
			// menuY is recomputed every frame because the state-0 list moves it down as it draws
			// each horse.
			menuY = display.topY + paperImage.getHeight();
			if (state2 == 3) {
				// Bet amount selection (left/right arrows)
				g.setColor(0x000000);
				g.fillRect(0, 0, screen.screenWidth, screen.screenHeight);
				screen.textRenderer.swapGlyphSet(0);
				drawPaper(g);

				// Show visit number
				screen.textRenderer.drawText(g, screen.screenWidth / 2, 5 * screen.textRenderer.lineHeight, texts[74], 1, 2);
				screen.textRenderer.drawText(g, screen.screenWidth / 2, 6 * screen.textRenderer.lineHeight, (visitCount - 1) + "/8", 1, 2);

				// Draw current bet amount
				screen.textRenderer.drawText(g, screen.screenWidth / 2, screen.screenHeight / 2 - 5,
						texts[59], 1, 2);
				screen.textRenderer.drawText(g, screen.screenWidth / 2, screen.screenHeight / 2,
						"$" + UiUtils.formatNumber(stake), 1, 1);
				screen.textRenderer.swapGlyphSet(0);
			} else {
				if (state2 == 0) {
					// Horse menu with odds to bet on

					g.setColor(0x000000);
					g.fillRect(0, 0, screen.screenWidth, screen.screenHeight);
					g.drawImage(paperImage, 0, menuY, 36);
					g.setColor(-133729);
					g.fillRect(0, menuY, screen.screenWidth, screen.screenHeight);
					g.setColor(0xBBBBFF);

					screen.textRenderer.swapGlyphSet(0);

					// Draw ruled lines on the paper
					for (int y = menuY; y < screen.screenHeight; y += horseImages[0].getHeight() / 4) {
						g.drawLine(0, y, screen.screenWidth, y);
					}

					// Draw each horse with name and odds
					for (int i = 0; i < horseNames.length; i++) {
						// Highlight selected horse with border
						if (pickedHorse == i) {
							g.setColor(0x000000);
							// GameScreen.cellSize * 16 is meant to match one animation frame, the same
							// width as horseClipW, which is 48.
							g.drawRect(GameScreen.cellSize * 2, menuY, GameScreen.cellSize * 16, horseImages[0].getHeight());
						}

						// Draw horse sprite using clipping region
						g.setClip(GameScreen.cellSize * 2, menuY, horseClipW, horseImages[i].getHeight());

						// Horse with jockey on top
						if (pickedHorse != i) {
							g.drawImage(horseImages[i], GameScreen.cellSize * 2, menuY, 0);
							g.drawImage(jockeyImages[i], GameScreen.cellSize * 2, menuY, 0);
						} else {
							// Animated horse for selected entry
							g.drawImage(horseImages[i],
									(GameScreen.cellSize * 2) - horseClipW * (paperFrame / 4),
									menuY, 0);
							g.drawImage(jockeyImages[i],
									(GameScreen.cellSize * 2) - horseClipW * (paperFrame / 4),
									menuY, 0);
						}

						// Reset clip to full screen
						g.setClip(0, 0, 240, 320);

						// Draw horse name and odds
						screen.textRenderer.drawText(g, GameScreen.cellSize * 2 + horseClipW, menuY + horseImages[i].getHeight() / 2,
								horseNames[i], 0, 2);
						screen.textRenderer.drawText(g, GameScreen.cellSize * 2 + horseClipW, menuY + horseImages[i].getHeight() / 2,
								odds[horseOrder[i]][0] + "/" + odds[horseOrder[i]][1], 0, 1);

						menuY += (horseImages[0].getHeight());
						// Each entry moves down by one strip height minus 3, so the entries
						// overlap slightly.
						menuY -= 3; // Tighten spacing slightly
					}

					// Restore default font
					screen.textRenderer.swapGlyphSet(0);

				} else if (state2 == 1) {
					// Race is running
					g.setColor(0x000000);
					g.fillRect(0, 0, 240, 320);
					renderMiniGame(g, (byte) 0);

				} else if (state2 == 2) {
					// Race finished - show results

					renderMiniGame(g, (byte) 1);

					// stageTimer stops at resultFrames + 1. The results box and the exit key both
					// wait for that value.
					if (stageTimer <= resultFrames) {
						stageTimer++;
					}
					if (raceSpeed == 0) {
						// White flash intro
						g.setColor(0xFFFFFF);
						if (stageTimer < introFrames) {
							// Full white flash at start
							g.fillRect(0, 0, 240, 320);
						} else if (stageTimer < resultFrames) {
							// Shade the screen
							UiUtils.shadowPixels = null;
							// shadowPixels is cleared before each shaded draw, so drawTransparentBox
							// builds a fresh shade.
							UiUtils.drawTransparentBox(g, 0, 0, screen.screenWidth, screen.screenHeight, UiUtils.shadeIndex);
						} else if (stageTimer == resultFrames) {
							UiUtils.shadowPixels = null;
						} else {
							// Draw results box
							ValueBoxRenderer.drawBlueBox(g,
									-5, display.topY + 2 * GameScreen.cellSize,
									screen.screenWidth + 10, display.bottomY - 2 * GameScreen.cellSize);

							// Underlined header
							screen.textRenderer.drawText(g, screen.screenWidth / 2,
									display.topY + 10 + screen.textRenderer.lineHeight, texts[60], 1, 0);
							g.drawLine(screen.screenWidth / 2 - screen.textRenderer.measureWidth(texts[60]) / 2,
									display.topY + 10 + 2 * screen.textRenderer.lineHeight,
									screen.screenWidth / 2 + screen.textRenderer.measureWidth(texts[60]) / 2,
									display.topY + 10 + 2 * screen.textRenderer.lineHeight);

							// Win/loss message
							if (winner == pickedHorse) {
								screen.textRenderer.drawText(g, screen.screenWidth / 2,
										display.topY + 10 + 4 * screen.textRenderer.lineHeight, texts[61], 1, 0);
							} else {
								screen.textRenderer.drawText(g, screen.screenWidth / 2,
										display.topY + 10 + 4 * screen.textRenderer.lineHeight, texts[62], 1, 0);
							}

							// Show details
							screen.textRenderer.drawText(g, screen.screenWidth / 2,
									display.topY + 10 + 8 * screen.textRenderer.lineHeight,
									texts[63] + horseNames[pickedHorse] + ".", 1, 0);
							screen.textRenderer.drawText(g, screen.screenWidth / 2,
									display.topY + 10 + 9 * screen.textRenderer.lineHeight,
									texts[64] + horseNames[winner] + ".", 1, 0);
							screen.textRenderer.drawText(g, screen.screenWidth / 2,
									display.topY + 10 + 10 * screen.textRenderer.lineHeight,
									texts[65] + odds[horseOrder[winner]][0] + texts[66]
											+ odds[horseOrder[winner]][1] + ".",
									1, 0);

							if (winner == pickedHorse) {
								screen.textRenderer.drawText(g, screen.screenWidth / 2,
										display.topY + 10 + 12 * screen.textRenderer.lineHeight,
										texts[67] + winnings + ".", 1, 0);
							} else {
								screen.textRenderer.drawText(g, screen.screenWidth / 2,
										display.topY + 10 + 12 * screen.textRenderer.lineHeight,
										texts[68] + winnings + ".", 1, 0);
							}
						}
					}
				}
			}
		} else {
			super.paint(g);
			super.postPaint(g);
		}

		if (inputLocked != 0) {
			drawTransition(g);
		}
	}

	private void renderMiniGame(Graphics g, byte view) {
		DebugLog.log.append(" - renderMiniGame");

		// Draw scrolling grass background
		for (int x = 0; x < gridCols; x++) {
			for (int y = 0; y < gridRows; y++) {
				g.drawImage(grassImage, x * tileWidth - scrollOffset, y * tileWidth, 0);
			}
		}

		// Draw scrolling fence (top and bottom by drawing it twice)
		fenceIndex = 0;
		for (int i = 0; i < gridCols; i++) {
			// Bottom fence
			g.drawImage(fenceImage, fenceIndex * tileWidth - scrollOffset,
					screen.screenHeight - 2 * fenceImage.getHeight(), 0);
			// Top fence
			g.drawImage(fenceImage, fenceIndex * tileWidth - scrollOffset, fenceImage.getHeight(), 0);
			fenceIndex++;
		}

		// Draw finish line (checkered flag) if visible
		if (finishShown == 1) {
			// Draw checkered pattern part
			g.drawImage(trackImages[0], finishLineX, trackImages[0].getHeight(), 0);
			// Draw white line below (using line.png pieces)
			for (int i = 0; i < lineCount; i++) {
				g.drawImage(trackImages[1], finishLineX, trackImages[1].getHeight() + ((i + 1) * trackImages[0].getHeight()), 0);
			}
		}

		if (view == 1) {
			// Final frame: Draw all horses without moving
			for (int i = 0; i < horseCount; i++) {
				// Clip to single animation frame
				g.setClip(horsePositions[i], fenceImage.getHeight() / 4 * 5 + (horseImages[i].getHeight() / 4 * 3) * i,
						horseClipW, horseImages[0].getHeight());
				// Offset the strip so the current animation frame shows
				g.drawImage(horseImages[i],
						horsePositions[i] - (horseClipW) * (animFrames[i] / 4),
						fenceImage.getHeight() / 4 * 5 + (horseImages[i].getHeight() / 4 * 3) * i, 0);
				g.drawImage(jockeyImages[i],
						horsePositions[i] - (horseClipW) * (animFrames[i] / 4),
						fenceImage.getHeight() / 4 * 5 + (horseImages[i].getHeight() / 4 * 3) * i, 0);
				g.setClip(0, 0, 240, 320); // Reset clip

				// Redraw finish line on top
				if (finishShown == 1) {
					g.drawImage(trackImages[0], finishLineX, screen.screenHeight - 2 * trackImages[0].getHeight(), 0);
				}
			}
		} else {
			// Running frame: Draw all horses with current animation
			for (int i = 0; i < horseCount; i++) {
				// During the running view, horses are drawn only while raceSpeed is non-zero.
				// Frames after the finish are drawn through view 1.
				if (raceSpeed != 0) {
					g.setClip(horsePositions[i], fenceImage.getHeight() / 4 * 5 + (horseImages[i].getHeight() / 4 * 3) * i,
							horseClipW, horseImages[0].getHeight());
					g.drawImage(horseImages[i],
							horsePositions[i] - (horseClipW) * (animFrames[i] / 4),
							fenceImage.getHeight() / 4 * 5 + (horseImages[i].getHeight() / 4 * 3) * i, 0);
					g.drawImage(jockeyImages[i],
							horsePositions[i] - (horseClipW) * (animFrames[i] / 4),
							fenceImage.getHeight() / 4 * 5 + (horseImages[i].getHeight() / 4 * 3) * i, 0);
					g.setClip(0, 0, 240, 320); // Reset clip

					// Redraw finish line on top
					if (finishShown == 1) {
						g.drawImage(trackImages[0], finishLineX, screen.screenHeight - 2 * trackImages[0].getHeight(), 0);
					}

					// Draw cursor next to selected horse
					if (i == pickedHorse)
						g.drawImage(selectedHorseImage, 0,
								fenceImage.getHeight() / 4 * 5 + (horseImages[i].getHeight() / 4 * 3) * i + horseImages[i].getHeight() / 2, Graphics.LEFT | Graphics.VCENTER);
				}
			}
		}

		// Redraw bottom fence on top
		fenceIndex = 0;
		// The bottom fence is drawn again last so it sits over the lowest horses.
		for (int i = 0; i < gridCols; i++) {
			g.drawImage(fenceImage, fenceIndex * tileWidth - scrollOffset, screen.screenHeight - 2 * fenceImage.getHeight(), 0);
			fenceIndex++;
		}
	}

	@Override
	public final void keyPressed(int keyCode) {
		DebugLog.log.append(" - keyPressed");
		if (inputLocked != 0) {
			return;
		}

		if (talkState == 1) {
			// The first branch catches rightSoftKey, so the last rightSoftKey branch never runs.
			if (screen.keyAction == screen.rightSoftKey) {
				display.requestMenu = true;
				display.nextScreen = 2;
				return;
			} else if (screen.keyAction == 8) {
				if (state2 == 0) {
					// Go to bet amount selection
					state2 = 3;
				} else if (state2 == 3) {
					// Confirm bet and start race
					inputLocked = 1;
				} else if (state2 == 2) {
					// The exit key is ignored until the results box has appeared.
					if (stageTimer > resultFrames) {
						// Exit race scene
						inputLocked = 1;
					}
				}
			} else if (screen.keyAction == 6) {
				if (state2 == 0) {
					// Move selection down
					pickedHorse++;
					// horseImages.length is horseCount, so the selection wraps between 0 and 5 in
					// both directions.
					pickedHorse %= horseImages.length;
				}
			} else if (screen.keyAction == 1) {
				if (state2 == 0) {
					// Move selection up
					pickedHorse--;
					if (pickedHorse == -1)
						pickedHorse += horseImages.length;
				}
			} else if (screen.keyAction == 5) {
				if (state2 == 3) {
					// Increase bet (max 10x)
					if (stake < 10 * stakeUnit) {
						stake += stakeUnit;
					}
				}
			} else if (screen.keyAction == 2) {
				if (state2 == 3) {
					// Decrease bet (min 1x)
					if (stake != stakeUnit) {
						stake -= stakeUnit;
					}
				}
			} else if (screen.keyAction == screen.rightSoftKey) {
				if (state2 == 0) {
					// Back to track scene
					talkState = 0;

				} else if (state2 == 3) {
					// Back to horse selection
					state2 = 0;
				} else if (state2 == 1) {

				}
			}
		} else {
			super.keyPressed(keyCode);
		}
	}
}

import java.util.Random;
import java.util.Stack;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//Stadium Builder Class
public final class StadiumBuilder {

	GlobalSettings game;//Game
	Team settings;//club settings
	GameScreen screen;//storage for screen
	public boolean mirrored;//stores mirror flag
	public Image stadiumImage;//Stadium being displayed
	Graphics stadiumGraphics;//graphics context of stadiumImage 
	int[] pixels;//stores an array of pixels for the stadiumImage
	byte[] tempSettings;//temporarily stores settings so the stadium image can be rebuilt
	String[] layerNames = { "tl", "tr", "br", "bl", "extra" };
	int offsetX, offsetY = 0;
	int mode = 0;//stores the focus of the screen, or editing mode
	int option = 0;//stores the selected option
	int canAfford = 0;//set when all stadium sections share the same level
	Image preview;
	int cursorY;
	int unit;
	int selected;
	int slotIndex = 30;
	Popup overlay;
	Random random = new Random();
	static Stack highlights;
	int[] imgPallet;

	String[] tierNames;
	String[] levelNames;
	String[] styleNames;
	String[] labels;

	int red, green, blue;
	
	//Stadium Builder Constructor
	public StadiumBuilder(GlobalSettings game, Team settings, GameScreen screen, boolean sync, boolean mirrored, boolean clubColours) {

		Trace.traceMethod = "gameStadiumBuilder";

		//Load Text Lines from Text File
		StringList lines = UiUtils.loadTextFile("/commonFiles/extStadiumBuilder.txt", this);

		//Parse Text Lines into an Array
		labels = new String[lines.size()];
		for (int i = 0; i < labels.length; i++)
			labels[i] = lines.get(i);

		//Create Stadium Tier Strings
		tierNames = new String[] { labels[0], labels[1], labels[2], labels[3] };
		levelNames = new String[] { labels[4], labels[5], labels[6] };
		styleNames = new String[] { labels[7], labels[8], labels[9] };

		this.game = game;//store game
		this.settings = settings;//store club settings
		this.screen = screen;//store screen
		this.mirrored = mirrored;//store mirror flag

		unit = game.screenWidth / 20;//block size

		//build stadium image with computed stadium settings
		rebuildImage(settings.standLevels, sync, clubColours);

		//create a popup if enabled
		if (Popup.isDisplayed(Popup.indexH)) {
			overlay = new Popup(screen, 96, true, 0);
		}
	}

	//Draw the Screen Contents
	public final void paint(Graphics g) {

		Trace.traceMethod = "paint";
			
		g.setColor(0);//color to black
		g.fillRect(0, 0, game.screenWidth, game.screenHeight);//fill background with black

		// processAlpha is true, so pixels zeroed from the yellow fill show the black background.
		g.drawRGB(pixels,0,stadiumImage.getWidth(),offsetX,offsetY,stadiumImage.getWidth(),stadiumImage.getHeight(),true);
		if (overlay == null) {
			if (mode == 0) { //stadium builder main mode

				screen.headerY = game.screenHeight - screen.footerImage.getHeight() - 1 - (game.textRenderer.lineHeight * 2) - 10;//compute coordinates
				
				//Account for upgrades not being available
				if (screen.career.userTeam.isStadiumMaxed() && screen.career.clubProfile.seasonPhase == 1) {
					screen.headerY += game.textRenderer.drawTextHeight(g,  game.screenWidth / 2, screen.headerY, "No Upgrades are Available", 1, 1);
					return;
				}

				//draw stadium options
				if (option == 0)
					screen.drawArrows(g, 0, screen.clipWidth);
				screen.headerY += game.textRenderer.drawTextHeight(g, game.screenWidth / 2, screen.headerY, labels[10] , 1, 1);
				screen.headerY += 5;
				if (option == 1)
					screen.drawArrows(g, 0, screen.clipWidth);
				screen.headerY += game.textRenderer.drawTextHeight(g, game.screenWidth / 2, screen.headerY, labels[11] , 1, 1);

			} else if (mode == 3) {//upgrade confirmation screen
				
				screen.drawTitle(g, labels[12]);//draw a scrolling box
				cursorY = screen.headerY;
				for (int i = 0; i < screen.speechBox.size(); i++) //iterate through lines
					screen.headerY += game.textRenderer.drawText(g, screen.clipWidth / 2, screen.headerY, screen.speechBox.get(i), 1, 0);//draw text to screen
				if (preview != null) {//draw a preview of the stadium if one is available
					g.drawImage(preview, screen.clipWidth / 2, screen.headerY, 17);
					screen.headerY += preview.getHeight();
				}
				screen.headerY += game.textRenderer.lineHeight;
				if (canAfford == 1) {
					screen.headerY = screen.rowPainter.drawNameLine(g, unit * 2, labels[13],"$" + UiUtils.formatNumber((settings.standLevels[0] + 1) * 100000), screen.headerY);
					screen.drawLabelArrows(g, labels[14], 0, screen.clipWidth);
					game.textRenderer.drawTextHeight(g, (screen.clipWidth / 2), screen.headerY, labels[14], 1, 0);
				} else {
					screen.drawLabelArrows(g, labels[15], 0, screen.clipWidth);
					game.textRenderer.drawTextHeight(g, (screen.clipWidth / 2), screen.headerY, labels[15], 1, 0);
				}
			} else if (mode == 1) {
				if (tempSettings == null) {
					tempSettings = new byte[4];
					//create buffer for temporary stadium settings
					for (int i = 0; i < 4; i++) {
						tempSettings[i] = settings.standLevels[i];
					}
					//advance the temporary level of the selected section
					tempSettings[this.selected]++;
				}
				screen.drawTitle(g, labels[16]);
				cursorY = screen.headerY;
				cursorY += game.textRenderer.lineHeight;
				int x = unit * 2;
				int y = unit * 8;
				// Centres the 2x+y+10 wide layout. On a 240 px screen unit is 12, so x=24 and y=96
				// give 154 px and startX is 43.
				int startX = (game.screenWidth - ((x * 2) + y + 10)) / 2;
				g.setColor(0xff0000);
				// Fills the selected outline: 0 is the left column, 1 the top bar, 2 the right
				// column, 3 the bottom bar.
				switch (this.selected) {
				case 0:
					g.fillRect(startX, cursorY, x, y);
					break;
				case 1:
					g.fillRect(startX + x + 5, cursorY, y, x);
					break;
				case 2:
					g.fillRect(startX + x + 5 + 5 + y, cursorY, x, y);
					break;
				case 3:
					g.fillRect(startX + x + 5, cursorY + (y - x), y, x);
					break;
				}
				g.setColor(0x550000);
				g.drawRect(startX, cursorY, x, y);
				g.drawRect(startX + x + 5, cursorY, y, x);
				g.drawRect(startX + x + 5, cursorY + (y - x), y, x);
				g.drawRect(startX + x + 5 + 5 + y, cursorY, x, y);

				cursorY += y + 10;
				cursorY = screen.rowPainter.drawNameLine(g, unit * 2, labels[17], "" + this.tierNames[this.selected], cursorY);
				// A negative level means the section is being built, and it cannot index
				// levelNames.
				if (settings.standLevels[selected] >= 0) {
					cursorY = screen.rowPainter.drawNameLine(g, unit * 2, labels[18], "" + levelNames[settings.standLevels[selected]], cursorY);
					cursorY = screen.rowPainter.drawNameLine(g, unit * 2, labels[19], UiUtils.formatNumber(screen.career.userTeam.getStandCapacity(selected,0)), cursorY);
					cursorY += game.textRenderer.lineHeight;
					// Level 2 is the top level, so only lower levels show a price and the next
					// capacity.
					if (settings.standLevels[selected] != 2) {
						cursorY = screen.rowPainter.drawNameLine(g, unit * 2,labels[20],"$" + UiUtils.formatNumber(this.getUpgradeCost(this.selected)), cursorY);
						cursorY = screen.rowPainter.drawNameLine(g, unit * 2, labels[21], UiUtils.formatNumber(screen.career.userTeam.getStandCapacity(selected,1)), cursorY);
					} else
						cursorY = screen.rowPainter.drawNameLine(g, unit * 2, labels[22], "N/A", cursorY);

				} else {
					cursorY += game.textRenderer.drawText(g, screen.clipWidth / 2, cursorY, this.labels[24], 1, 0);
					cursorY = screen.rowPainter.drawNameLine(g, unit * 2, labels[25], "0", cursorY);
					cursorY += game.textRenderer.lineHeight;
					cursorY = screen.rowPainter.drawNameLine(g, unit * 2, labels[26], "N/A", cursorY);
				}
				g.setClip(0, 0,game.screenWidth,game.screenHeight);
			}
		}
	}

	//Draw any Popups
	public final void drawOverlay(Graphics g) {
		Trace.traceMethod = "postPaint";
		g.setClip(0,0, 1000, 1000);
		if (overlay != null) {
			overlay.paint(g);
		}
	}

	//Returns the Cost of Upgrading a Stadium Section
	private int getUpgradeCost(int section) {
		Trace.traceMethod = "getStandValue";
		// Cost grows with the square of the next level, 200000 * (level+1)^2: level 0 costs
		// 200,000 and level 1 costs 800,000. Level 2 is never priced, because the callers stop
		// there.
		return (settings.standLevels[section] + 1) * (200000 *  (settings.standLevels[section] + 1));
	}

	//Move image if scrolling is enabled
	public final void scrollPreview() {

		Trace.traceMethod = "pgl";
		if (mode == 0) {
			if (game.leftHeld == 1) {
				offsetX += 2;
				// Undoing the step keeps offsetX at or below 0. The right edge is likewise never
				// pulled inside clipWidth.
				if (offsetX > 0) {
					offsetX -= 2;
				}
			} else if (game.rightHeld == 1) {
				offsetX -= 2;
				if (offsetX + stadiumImage.getWidth() < screen.clipWidth) {
					offsetX += 2;
				}
			}
		}
	}

	//Handle Keypresses
	public final void keyPress() {

		Trace.traceMethod = "keyPress";

		// While a popup is open every key is swallowed, and only key 8 dismisses it.
		if (overlay != null) {
			if (game.keyAction == 8)
				overlay = null;
			return;
		}

		switch (mode) {
			case 0:
				// Matches the "No Upgrades are Available" screen, where confirming does nothing.
				if (game.keyAction == 8 && screen.career.userTeam.isStadiumMaxed() && screen.career.clubProfile.seasonPhase == 1) {
					return;
				}
				if (game.keyAction == 8) {
					if (option == 0)
						mode = 1;
					else if (option == 1) { //display summary
						canAfford = 1;
						byte first = settings.standLevels[0];//set top tier to first
						for (int i = 1; i < 4; i++) {
							// All four levels must match and none may be negative. Each is
							// compared with index 0, so a negative first level fails the same
							// test.
							if (first != settings.standLevels[i] || settings.standLevels[i] < 0) {
								canAfford = 0;//if not all section levels match, disable upgrades
								break;
							}
						}

						preview = ImageLoader.load("/gameRunning/preview" + settings.standLevels[0] + ".png");
						if (screen.career.clubProfile.seasonPhase == 1) {//display error message stating no upgrades are available
							// In season phase 1 the summary only reports that no upgrades are
							// available, and confirming is disabled.
							screen.speechBox = UiUtils.wrapText(game.textRenderer, labels[28] + "+-----------+", (unit * 18));
							canAfford = 0;
						} else if (canAfford == 1)//notify player of match status and subsequent cost/evaluation
							screen.speechBox = UiUtils.wrapText(game.textRenderer, labels[29] + styleNames[settings.standLevels[0]] + labels[30] + "+-----------+",(unit * 18));
						else //notify player of results
							screen.speechBox = UiUtils.wrapText(game.textRenderer, labels[31] + labels[30] + "+-----------+",(unit * 18));
						mode = 3;
					}
				} else if (game.keyAction == game.rightSoftKey)//return to gameBoard
					screen.leaveStadiumBuilder();
				else if (game.keyAction == 1 || game.keyAction == 6) {	
					option++;
					option = option % 2;
				}

				break;

			case 1: //Stadium editing mode
				if (game.keyAction == 5) //change focused display section
					selected = 2;
				else if (game.keyAction == 2)
					selected = 0;
				else if (game.keyAction == 1)
					selected = 1;
				else if (game.keyAction == 6)
					selected = 3;
				else if (game.keyAction == 8) {
					if (settings.standLevels[selected] != 2 && settings.standLevels[selected] >= 0) {//if the section isn't at max and isn't under construction

						screen.career.userTeam.reputation -= getUpgradeCost(selected);
						settings.standLevels[selected]++;
						// The extra -50 marks the section as under construction, so level 0
						// becomes 1 and then -49. Negative levels load the "Const" layer, show the
						// construction rows in paint and block further upgrades.
						settings.standLevels[selected]-=50;
						screen.career.clubProfile.seasonPhase = 0;
						rebuildImage(settings.standLevels, true,false);//update the stadium image and return to the stadium builder home
						
						// Searches forward from slotIndex for an unmarked entry and marks it with
						// 16. It then jumps 20 ahead, so the next upgrade's search starts past
						// this one.
						while (screen.career.calendar.markAt(slotIndex) != 0)
							slotIndex++;

						screen.career.calendar.markDay(16, slotIndex);
						slotIndex += 20;
						mode = 0;
						if (screen.career.clubProfile.wageLimit == 2 && screen.career.clubProfile.ratingHistory[3] != -999)
							screen.career.clubProfile.ratingHistory[3] = 999;
					}
				} else if (game.keyAction == game.rightSoftKey) {
					mode = 0;
				}
				break;

			case 3://Stadium Summary
				if (game.keyAction == 8) {
					if (canAfford == 1) {
						// seasonPhase must be 1 before the rebuild so the extra layer is added.
						screen.career.clubProfile.seasonPhase = 1;//rebuild the image if all sections match
						preview = null;
						rebuildImage(settings.standLevels, true, false);
						mode = 0;
						return;
					}
					preview = null;
					mode = 0;
				} else if (game.keyAction == game.rightSoftKey) {
					preview = null;
					mode = 0;
					option = 0;
				}
				break;
		}
	}

	//Load Base Image

	private void loadBaseImage() {
		Trace.traceMethod = "loadStandard";
		stadiumImage = null;
		pixels = null;
		System.gc();
		Image t = ImageLoader.load("/gameRunning/base.png");
		// A mutable copy is filled with yellow, which rebuildImage turns transparent. Anchor 36 is
		// BOTTOM|LEFT at y equal to the height, so the base sits at the top-left.
		stadiumImage = Image.createImage(t.getWidth(), t.getHeight());
		stadiumGraphics = stadiumImage.getGraphics();
		stadiumGraphics.setColor(0xffff00);
		stadiumGraphics.fillRect(0, 0, stadiumImage.getWidth(), stadiumImage.getHeight());
		stadiumGraphics.drawImage(t, 0, stadiumImage.getHeight(), 36);
		offsetX = game.screenWidth / 2 - (stadiumImage.getWidth() / 2);
		offsetY = game.screenHeight / 3 - (stadiumImage.getHeight() / 2);
		offsetY = game.screenHeight / 3 - (t.getHeight() / 2);
		t = null;
		System.gc();
	}

	//Rebuild the stadium image with the provided stadium settings
	private void rebuildImage(byte[] settings, boolean showUpdateFlag, boolean clubColours) {
		Trace.traceMethod = "updateImageData";
		System.gc();
		//master image - shows what colours to replace
		Image pallet = ImageLoader.load("/gameRunning/pallet.png");
		// getRGB writes width*height ints, so pallet.png must hold at most six pixels. Indices 0
		// to 5 are read below.
		imgPallet = new int[6];
		pallet.getRGB(imgPallet, 0, pallet.getWidth(), 0, 0, pallet.getWidth(), pallet.getHeight());
		if (showUpdateFlag) {
			Trace.updatingFlag = 1;
			game.frameCount = 1;
		}

		if (clubColours) {
			highlights = new Stack();
		}

		//Load default stadium image
		loadBaseImage();

		//Add layers to stadium image for each stadium tier
		drawLayer(settings[0], 0, false);
		drawLayer(settings[1], 1, false);
		if (!clubColours) {
			drawLayer(settings[2], 2, false);
			drawLayer(settings[3], 3, false);
		} else {
			// With club colours these layers are still loaded, but drawLayer returns before
			// drawing them.
			drawLayer(settings[2], 2, true);
			drawLayer(settings[3], 3, true);
		}
		
		if (screen.career.clubProfile.seasonPhase == 1 && !clubColours) {
			// The extra layer is drawn twice, the second time from its "a" file. altLayer only
			// affects layer 4 and is cleared afterwards, so later loads use the plain file.
			drawLayer(settings[0], 4, false);
			altLayer = true;
			drawLayer(settings[0], 4, false);
			altLayer = false;
		} else if (screen.career.clubProfile.seasonPhase == 1) {
			drawLayer(settings[0], 4, false);
			altLayer = true;
			drawLayer(settings[0], 4, true);
			altLayer = false;
			
		}

		pixels = new int[stadiumImage.getWidth() * stadiumImage.getHeight()];
		stadiumImage.getRGB(pixels,0,stadiumImage.getWidth(),0,0,stadiumImage.getWidth(),stadiumImage.getHeight());
		
		int replace_A = this.settings.primaryColour;
		int replace_B = this.settings.secondaryColour;
		
		int darkA = darken(replace_A);
		int darkB = darken(replace_B);
		
		// Yellow is cleared first, then each pixel gets at most one palette replacement. The
		// imgPallet[4] check runs last, on the value already replaced.
		for (int i = 0; i < pixels.length; i++) {
			
			//the yellow background fill becomes transparent
			if (pixels[i] == 0xffffff00)
				pixels[i] = 0;

			//always replace imgPallet[0] with the primary colour
			if (pixels[i] == imgPallet[0]) {
				if (clubColours) {
					pixels[i] = randomizeColor(replace_A);
				} else {
					pixels[i] = replace_A;
				}
			} else if (pixels[i] == imgPallet[1]) {
				if (clubColours) {
					pixels[i] = randomizeColor(replace_A);
				} else {
					pixels[i] = darkA;
				}
			} else if (pixels[i] == imgPallet[2]) {
				if (clubColours) {
					// nextInt() can be negative, so the remainder runs from -4 to 4. Equality with
					// 0 still picks about one pixel in five for the secondary colour.
					if (random.nextInt() % 5 == 0) {
						pixels[i] = randomizeColor(replace_B);
					} else {
						pixels[i] = randomizeColor(replace_A);
					}
				} else {
					pixels[i] = replace_B;
				}
			} else if (pixels[i] == imgPallet[3]) {
				if (clubColours) {
					if (random.nextInt() % 5 == 0) {
						pixels[i] = randomizeColor(replace_B);
					} else {
						pixels[i] = randomizeColor(replace_A);
					}
				} else {
					pixels[i] = darkB;
				}
			} else if (pixels[i] == imgPallet[5]) {
				// These pixels become a fixed green. With club colours their x,y are pushed onto
				// the static highlights stack.
				pixels[i] = 0xFFB9E23A;
				if (clubColours)
					highlights.addElement(new int[] {(i % stadiumImage.getWidth()),(i / stadiumImage.getWidth())});
			}

			//always replace the extra pallet colour with the primary colour
			if (pixels[i] == imgPallet[4])
				pixels[i] = replace_A;

		}

		// Swaps column x with column w-1-x in each row. On an odd width the centre column stays
		// put.
		if (!mirrored) {//flip the stadium image horizontally
			int pixel1 = 0;
			int pixel2 = 0;
			int t = 0;
			int w = stadiumImage.getWidth();
			int h = stadiumImage.getHeight();
			for (int y = 0; y < h; y++) {
				for(int x = 0; x < (stadiumImage.getWidth() / 2); x++) {
					pixel1 = (y * w) + x;
					pixel2 = ((y * w) + w) - x - 1;
					t = pixels[pixel1];
					pixels[pixel1] = pixels[pixel2];
					pixels[pixel2] = t;
				}
			}
		}

		offsetX = game.screenWidth / 2 - (stadiumImage.getWidth() / 2);

		if (showUpdateFlag) {
			game.frameCount = 0;
			Trace.updatingFlag = 0;
		}

	}

	private void splitChannels(int val) {
		Trace.traceMethod = "getRGB";
		red = (val & 0x00FF0000) >>> 16;
		green = (val & 0x0000FF00) >>> 8;
		blue = (val & 0x000000FF);
	}

	private int darken(int replace) {

		Trace.traceMethod = "darker";

		splitChannels(replace);

		//darken bright colours, lighten very dark ones
		if (red + green + blue > 50) {
			red -= 100;
			green -= 100;
			blue -= 100;
		} else {
			red += 100;
			green += 100;
			blue += 100;
		}

		if (red < 0)
			red = 0;
		if (green < 0)
			green = 0;
		if (blue < 0)
			blue = 0;

		// -16777216 is 0xFF000000, which makes the result opaque whatever the input alpha.
		int rgb = -16777216 + (red << 16) + (green << 8) + blue;
		return rgb;
	}

	private int randomizeColor(int replace) {

		Trace.traceMethod = "getRandom";

		int color = replace;

		// About one call in six takes the first fixed colour, and one in eight of the rest takes
		// the second.
		if (random.nextInt() % 6 == 0) {
			color = 0xFFF5C8A3;
		} else if (random.nextInt() % 8 == 0) {
			color = 0xFFC4AC9B;
		}

		splitChannels(color);

		// rand runs from -89 to 89 and shifts all channels alike. Each channel then has a
		// one-in-five chance of a further rand/10, at most 8, before the clamp to 0-255.
		int rand = (random.nextInt() % 90);

		red += rand;
		green += rand;
		blue += rand;

		//occasionally tint individual channels

		if (random.nextInt() % 5 == 0) {
			red += rand / 10;
		}

		if (random.nextInt() % 5 == 0) {
			green += rand / 10;
		}

		if (random.nextInt() % 5 == 0) {
			blue += rand / 10;
		}

		if (red < 0)
			red = 0;
		if (green < 0)
			green = 0;
		if (blue < 0)
			blue = 0;

		if (red > 0xff)
			red = 0xff;
		if (green > 0xff)
			green = 0xff;
		if (blue > 0xff)
			blue = 0xff;

		int rgb = -16777216 + (red << 16) + (green << 8) + blue;

		return rgb;
	}

	//Return the Stadium as an Image
	public final Image getStadiumImage() {

		Trace.traceMethod = "getStadium";
		int w = stadiumImage.getWidth();
		int h = stadiumImage.getHeight();
		// After this stadiumImage is null, so paint and scrollPreview cannot run until
		// rebuildImage makes a new one.
		stadiumImage = null;
		System.gc();
		return Image.createRGBImage(pixels,w,h,true);

	}

	public boolean altLayer = false;

	//Add Standard Layer to Stadium
	private void drawLayer(int inValue, int inBuilding, boolean dontUpdate) {
		Trace.traceMethod = "addImage";

		Image t;

		// File names are layer name plus level, for example "tl1.png", "extra0a.png" for the
		// alternate extra layer, or "trConst.png" for any negative level.
		if (inValue < 0)
			t = ImageLoader.load("/gameRunning/" + layerNames[inBuilding] + "Const.png");
		else if (inBuilding == 4 && altLayer == true)//determine naming convention and retrieve appropriate image
			t = ImageLoader.load("/gameRunning/" + layerNames[inBuilding] + inValue + "a.png");
		else
			t = ImageLoader.load("/gameRunning/" + layerNames[inBuilding] + inValue + ".png");

		if (dontUpdate)
			return;
		stadiumGraphics.drawImage(t, 0, 0, 0);

	}

}

/*
 * Runs a top-down walking scene on a tile map for levels 1 to 4, where the player meets generated
 * people and saved contacts, touches item tiles and reads short conversations. loadLevelData
 * parses the map text into tiles: numbers are tile images, uppercase letters are items stored as
 * their char codes, and loadPeople later writes -100 minus a slot index for each placed person.
 * Each tick processGameLogic turns held keys into a direction, animates the player, moves the
 * camera with probe-based collision and sets contactEvent from nearby items and people. paint and
 * postPaint draw the map and the matching prompt, and keyPressed turns that prompt into a popup,
 * the menu state or a DialogLine conversation. Tiles must be loaded before initPeople, and init
 * (which loads the player images) must run before processGameLogic, because the probes read the
 * player sprite widths.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class EventScreen {
	
	/**
	 * Indexed by level - 1 to build the image folder and file prefixes in loadLevelData, so level
	 * must be 1 to 4.
	 */
	public String[] cityNames = {"book","nigh","casi","race"};
	/**
	 * Current level, 1 based. It also picks the eventMap file, the person image set ((level - 1) /
	 * 2, so 0 for levels 1 and 2 and 1 for levels 3 and 4), the casino images on level 3, and
	 * special rules in paint and keyPressed.
	 */
	public byte level;
	
	// counts the contacts placed on this map, movement needs it to be 0
	byte moveLocked = 0;
	
	/**
	 * When this flag, waitFlag, lockFlag, state2 or state3 is 1, updateMovement leaves moveX and
	 * moveY unchanged.
	 */
	public int haltFlag = 0;
	public int waitFlag = 0;
	/**
	 * Highlighted entry of the two-item menu shown in state 1; keyPressed toggles it between 0 and
	 * 1.
	 */
	public int selectedIndex = 0;
	/**
	 * Index of the DialogLine shown in state 2; when it reaches dialogLines.length the
	 * conversation ends.
	 */
	public int convoIndex = 0;
	int menuY;
	/**
	 * While non-null, this popup takes the select key, freezes processGameLogic and hides the
	 * bottom prompts.
	 */
	public Popup dialog;

	/**
	 * Loads extEvent.txt line by line into texts, which the rest of the class reads by fixed line
	 * indexes for prompts, names and menu titles.
	 */
	public EventScreen() {
		DebugLog.trace.append(" - event");
		
		// the event text
		StringList textFile = UiUtils.loadTextFile("/commonFiles/extEvent.txt", this);
		
		texts = new String[ textFile.size() ];
		
		for ( int i = 0 ; i < texts.length ; i++ ) {
			texts[i] = textFile.get(i);
		}
	}
	
	/**
	 * Darkens the clip area with black at fadeAlpha opacity. The alpha goes into the top byte of
	 * every ARGB pixel, so fadeAlpha 128 gives 0x80000000, half-transparent black. fadeAlpha is
	 * expected in 0 to 255, and the buffer is created once and refilled on each call.
	 */
	public final void drawTransition(Graphics gr) {
		DebugLog.trace.append(" - drawTransition");
		
		if (fadeBuffer == null) {
			// one 50 x 50 block
			fadeBuffer = new int [50 * 50];
		}
				
		int fade = 0;
		
		fade += (fadeAlpha << 24);
		
		for (int i = 0; i < fadeBuffer.length; i++) {
			fadeBuffer[i]=  fade;
		}
		
		// Covers the clip area in 50 by 50 blocks; the last blocks are cut at the edge.
		for (int x = 0; x < display.clipWidth; x+=50) {
			for (int y = 0; y < display.clipHeight; y+=50) {
				// With clipWidth 130 the columns start at x 0, 50 and 100, and the last one is 30
				// pixels wide.
				gr.drawRGB(fadeBuffer, 0, 50, x, y, Math.min(50, display.clipWidth - x), Math.min(50, display.clipHeight - y), true);
			}			
		}
	}
	
	/**
	 * Prepares the scene once level is set: installs guests.png as a font glyph, loads images and
	 * conversation lines, and sets the screen anchor where the player is drawn.
	 */
	public final void init() {
		
		Image charImage = ImageLoader.load("/gameRunning/guests.png");
		
		// Storing the image in the glyph table, its width in charWidths and the image in every
		// non-null inverted set lets text containing GLYPH_SHIFT_IN draw it inline in both glyph
		// sets.
		screen.textRenderer.glyphs[ BitmapFont.GLYPH_SHIFT_IN ] = charImage;
		screen.textRenderer.charWidths[ BitmapFont.GLYPH_SHIFT_IN ] = (byte) charImage.getWidth();
		
		for (int i = 0; i < screen.textRenderer.invertedGlyphSets.length; i++) {

			if (screen.textRenderer.invertedGlyphSets[i]!=null) {
				screen.textRenderer.invertedGlyphSets[i][ BitmapFont.GLYPH_SHIFT_IN ] = charImage;
			}
		}
		
		DebugLog.trace.append(" - init");
		
		StringList eventText = UiUtils.loadTextFile("/commonFiles/event.txt", this);
		eventText.get(0);
		eventText.get(1);
		eventText.get(2);
		eventText.get(3);
		
		loadImages();

		StringList convoText = UiUtils.loadTextFile("/commonFiles/conv.txt", this);
		conversation = new String[convoText.size()][];
		
		for (int i = 0; i < conversation.length; i++) {
			// Each line of conv.txt becomes one conversation, split at '|' into its parts.
			conversation[i] = UiUtils.split(convoText.get(i), '|', true);
		} 

		// centerX and centerY are the player's screen anchor; getXSquare and getYSquare add them
		// to the camera position to find the player's map cell.
		centerX = screen.screenWidth / 2;
		centerY = screen.screenHeight / 2;
		
		cameraX -= 100;
		
		if (Popup.isDisplayed(Popup.indexF)) {
			dialog = new Popup(display, 84, true, 0);
		}
	}

	/**
	 * Ten rows of 16 bytes: [0] first name index, [1] last name index, [4] the value shown as
	 * STAR, and [15] compared with the calendar day. For contacts, [3] is compared with level.
	 * Rows taken from the contact list are the contact list's own arrays.
	 */
	public byte[][] people;

	/**
	 * Counters changed only by updateMovement; the scene itself moves through cameraX and cameraY
	 * in doMove.
	 */
	public int moveX;
	public int moveY;
	
	public Image floorImage;
	
	/**
	 * Must run before initPeople, which places people on the tiles read here.
	 */
	public final void loadMap() {
		DebugLog.trace.append(" - loadMap");
		loadLevelData();
	}
	
	/**
	 * Parses eventMap<level>.txt: a header "width,height,n", then height rows of width
	 * comma-separated cells. Each distinct tile or item image is loaded once, when it first
	 * appears, and the camera is placed at the end. Any exception, such as a bad number or a short
	 * row, returns quietly and leaves whatever was set so far.
	 */
	public final void loadLevelData() {
		DebugLog.trace.append(" - loadLevel");
		
		StringBuffer header = new StringBuffer();
		
		try {
			InputStream stream = UiUtils.getInputStream("/commonFiles/eventMap" + level + ".txt", this);
			
			int read;
			// Reading stops at a byte of 20 or less, which covers line-break bytes and end of
			// stream (-1). The extra read() after the split skips one more byte, so each line is
			// expected to end with two such bytes.
			while ((read = stream.read()) > 20) {
				header.append((char) read);
			}
			
			String[] values = UiUtils.split(header.toString(), ',', true);
			stream.read();
			
			int width = Integer.parseInt(values[0]);
			int height = Integer.parseInt(values[1]);
			// The third header value is not kept, but parseInt still throws on a non-number and
			// aborts loading.
			Integer.parseInt(values[2]);
			
			tiles = new int[height][width];
			// There are 70 tile image slots and 15 item slots, so tile numbers of 70 or more and
			// letters past 'O' get no image loaded here.
			tileImages = new Image[70];
			walkLeftFrames = new Image[15];
			
			// The floor image is loaded up front because paint draws it under every non-floor
			// cell.
			tileImages[floorTile] = ImageLoader.load("/gameRunning/" + cityNames[level - 1] + "/"
					+ cityNames[level - 1] + "event" + floorTile + ".png");
			
			for (int j = 0; j < height; j++) {
				StringBuffer row = new StringBuffer();
				int read2;
				while ((read2 = stream.read()) > 20) {
					row.append((char) read2);
				}
				stream.read();
				
				String[] cells = UiUtils.split(row.toString(), ',', true);
				
				for (int i = 0; i < width; i++) {
					// letters are items, numbers are tiles
					if (cells[i].trim().charAt(0) >= 'A' && cells[i].trim().charAt(0) <= 'Z') {
						// The char code is kept, so 'C' stores 67 and loads item2.png (67 - 65).
						// These codes are above collisionLimit, so items block movement.
						tiles[j][i] = cells[i].trim().charAt(0);
						
						if (tiles[j][i] - 65 < walkLeftFrames.length && walkLeftFrames[tiles[j][i] - 65] == null) {
							walkLeftFrames[tiles[j][i] - 65] = ImageLoader.load("/gameRunning/"
									+ cityNames[level - 1] + "/" + cityNames[level - 1] + "item"
									+ (tiles[j][i] - 65) + ".png");
						}
					} else {
						// Numbers are stored as they are. Values above collisionLimit block
						// movement, 90 and 96 get special images in paint, and 74 and 94 to 97
						// trigger events in doItemHit.
						tiles[j][i] = Integer.parseInt(cells[i]);
						
						if (tiles[j][i] < tileImages.length && tileImages[tiles[j][i]] == null) {
							tileImages[tiles[j][i]] = ImageLoader.load("/gameRunning/" + cityNames[level - 1]
									+ "/" + cityNames[level - 1] + "event" + tiles[j][i] + ".png");
						}
					}
				}
			}
			
			// Puts the player's centre at map x 4.5 tiles and y 1 tile. With tileSize 24, centerX
			// + cameraX = 108, so getXSquare(0) = 108 / 24 = column 4; level 1 then shifts two
			// tiles left, to column 2.
			cameraY = -(screen.screenHeight / 2) + tileSize * 1;
			cameraX = -(screen.screenWidth / 2) + tileSize * 4 + tileSize / 2;
			
			if (level == 1) {
				cameraX -= tileSize * 2;
			}
			stream.close();
		} catch (Exception e) {
			return;
		}
	}
	
	/**
	 * Cycles 0 to 39 in processGameLogic; paint divides it by 10 to pick one of four symbol
	 * frames.
	 */
	int animTick = 0;
	public GameContext game;
	public GlobalSettings screen;
	public GameScreen display;
	public ClubProfile clubProfile;
	/**
	 * Loaded only for level 3.
	 */
	public Image[] casinoImages;
	
	public int lockFlag = 0;
	int state2 = 0;
	int state3 = 0;
	int talkStep = 0;
	int visitCount = 0;
	
	/**
	 * Map cells as [row][column]: tile numbers, item char codes 65 to 89, and -100 - slot for a
	 * person in people and peopleState.
	 */
	public int[][] tiles;
	public Image[] tileImages;
	/**
	 * Item images, indexed by the item letter's code minus 65.
	 */
	public Image[] walkLeftFrames;
	public Image symbolImage;

	/**
	 * Pixel offset of the view. The map x of the player's centre is cameraX + centerX, and doMove
	 * changes it one pixel at a time.
	 */
	public int cameraX;
	/**
	 * Pixel size of one map cell; every conversion between map and screen multiplies or divides by
	 * it.
	 */
	public int tileSize = 24;
	public int cameraY;
	
	/**
	 * Tile values sampled around the player by setXPoints and setYPoints, and read by doMove,
	 * checkX and doItemHit.
	 */
	public int[] probeX = new int [6];
	public int[] probeY = new int [6];
	
	public String[] texts;
	
	/**
	 * Sprite sheets chosen by peopleState[slot][0], where 2 marks placed contacts. Each sheet is
	 * four frames wide.
	 */
	Image[] personImages = new Image[3];
	
	// 0 - image type, 1 - row, 2 - facing, 3 - column
	int[][] peopleState;
	
	/**
	 * Frame indexes into a person's four-frame sheet, stored in peopleState[slot][2].
	 */
	byte faceLeft = 0;
	byte faceRight = 1;
	byte faceTalkLeft = 2;
	byte faceTalkRight = 3;
	
	int drawIndex;
	
	/**
	 * Ticks of continuous walking, wrapped at 200; a new walk frame is taken whenever it is a
	 * multiple of stepSize * 10.
	 */
	int walkCounter = 0; 

	/**
	 * The player images
	 */
	Image[] playerImages = new Image[12];
	
	/**
	 * Facing option.
	 */
	byte facing = 0;
	
	/**
	 * Step size.
	 */
	byte stepSize = 1;
	
	/**
	 * Walk animation frame indices.
	 */
	byte [] walkRightFrames = { 10 , 9 , 11, 9 };
	/**
	 * Each sequence stays within one group of three player images whose first image is the
	 * standing frame. processGameLogic uses walkDownFrames for up, walkLeftFrames2 for down,
	 * walkUpFrames for left and walkRightFrames for right.
	 */
	byte [] walkUpFrames = { 7 , 6 , 8 , 6 };
	byte [] walkDownFrames = { 4 , 3 , 5 , 3 };
	byte [] walkLeftFrames2 = { 1 , 0 , 2 , 0 };
	
	/**
	 * Shared by all four sequences. Each has four entries, so a change of direction continues from
	 * the same position without going out of range.
	 */
	byte frameIndex = 0;
	
	/**
	 * What the player is next to: 0 nothing, 1 to 10 the person in slot contactEvent - 1, 65 to 89
	 * an item code, 75 the tutorial. doItemHit and doContactFind set it every tick.
	 */
	int contactEvent = 0;
	
	/**
	 * When non-zero during a talk, the next postPaint skips the texts[3] prompt once and then
	 * resets it.
	 */
	int skipTalk = 0; 
	
	String speakerName = null;
	
	int centerX;
	int centerY; 
	
	/**
	 * -1, 0 or 1 per tick from the held keys; opposite keys held together cancel to 0.
	 */
	int dirY;
	int dirX;
	
	/**
	 * Collision limit.
	 */
	public int collisionLimit = 12;
	
	/**
	 * Tile number of walkable floor. validTile places people only on it, and paint draws it under
	 * other tiles.
	 */
	public int floorTile = 0;
	/**
	 * Image index drawn for cells holding 96.
	 */
	public int specialTile = 0;
	
	/**
	 * 0 walking, 1 the two-item menu, 2 a DialogLine conversation.
	 */
	public int state = 0;
	
	public DialogLine[] dialogLines;

	/**
	 * All the conversations
	 */
	public String[][] conversation;

	/**
	 * Conversation scripts. Each row's first value is a line index in eventText.txt, and makeConvo
	 * gives even rows to the club and odd rows to the other speaker.
	 */
	int[][] hugOptions = new int[][] { 
			{0,0},
			{1,1},
			{2,0},
			{2,1},
			{11,1},
			{11,1}
			};
	
	/**
	 * keyPressed sets row 5 to 14, 5, 4 or 6, depending on whether the contact list is full and on
	 * allowTalking.
	 */
	int[][] chatOptions = new int[][] {
			{7,0},
			{7,1},
			{8,0},
			{9,1},
			{3,0},
			// set before the conversation is made
			{-1,1},
			{11,1},
			{11,1}
			};
	
	int[][] giftOptions = new int[][] {
			{7,0},
			{10,0},
			{11,0},
			{11,0}
			};
	
	/**
	 * Used for generated men and women; makeConvo may swap in meetAltOptions, whose lines can name
	 * an existing contact.
	 */
	int[][] meetOptions = new int[][] {  {7,0},{7,1},{12,0},
		{13,1}
		};
	
	int[][] meetAltOptions = new int[][] { {7,0},{7,1},{15,0},
			{16,1}
			};
	
	/**
	 * Set when a contact is added; when the conversation ends, keyPressed clears it and may open
	 * popup 82.
	 */
	public int gotItemFlag = 0;
	
	/**
	 * Non-zero blocks keyPressed and drawSoftKeys.
	 */
	int inputLocked = 0;
	int fadeAlpha = 0;
	int[] fadeBuffer;
	
	/**
	 * After the first talk on item codes 65 to 73, later attempts show popup 92 instead, except on
	 * levels 3 and 4.
	 */
	boolean hasTalked = false;
	
	/**
	 * Levels 1 and 2 share person image set 0, and levels 3 and 4 share set 1.
	 */
	public void loadImages() {
		DebugLog.trace.append(" - loadImages");
		
		if (level == 3) {
			casinoImages = new Image[4];
			for (int i = 0; i < casinoImages.length; i++) {
				casinoImages[i] = ImageLoader.load("/gameRunning/casino" + i +".png");
			}
		}
		
		// Twelve player frames, in four groups of three that match the walk sequences.
		for (int i = 0; i < 12; i++) {
			playerImages[i] = ImageLoader.load("/gameRunning/character" + i +".png");
		}

		personImages[0] = ImageLoader.load("/gameRunning/eventMan" + ((level - 1) / 2) + ".png");
		personImages[1] = ImageLoader.load("/gameRunning/eventWoman" + ((level - 1) / 2) + ".png");
		personImages[2] = ImageLoader.load("/gameRunning/eventAgent0.png");
		
		symbolImage = ImageLoader.load( "/gameRunning/eventSymbol.png");
		
		ImageLoader.load("/gameRunning/downArrow.png");
	}
	
	/**
	 * Draws the map in three passes, with the player drawn between rows. Near a map edge, offsetX
	 * and offsetY are subtracted from every tile and from the player's position, so the map stops
	 * scrolling and the player sprite moves off centre instead.
	 */
	public void paint(Graphics gr) {
		DebugLog.trace.append(" - paint");
		
		gr.setColor(0);
		gr.fillRect(0, 0, screen.screenWidth, screen.screenHeight);
		gr.setColor(0x0FFFFFFF);
		
		int offsetX = 0;
		int offsetY = 0;
		
		// Left clamp: with cameraX 10 and tileSize 24, offsetX is 14, so column 1 is drawn at x 0
		// and column 0 stays hidden.
		if (cameraX < tileSize) {
			offsetX = -(cameraX) + tileSize;
		}
		
		if (cameraY < -tileSize - display.topY) {
			offsetY = -(cameraY) - tileSize - display.topY;
		}
		
		// The right clamp is assigned after the left one, so it wins when both apply.
		if ((cameraX +screen.screenWidth) > tileSize * (tiles[0].length - 1)) {
			offsetX = - ((cameraX + screen.screenWidth) - tileSize * (tiles[0].length - 1));
		}
		
		// The bottom clamp stops at row tiles.length - 2, plus the footer height.
		if ((cameraY + screen.screenHeight) > tileSize * (tiles.length - 2)
				+ display.footerImage.getHeight()) {
			offsetY = - ((cameraY + screen.screenHeight) 
					- (tileSize * (tiles.length - 2)
					+ display.footerImage.getHeight()));
		}
		
		// First pass: the floor is drawn under every non-floor interior cell so it shows beneath
		// the object drawn later. On level 2, cells right of column 8 and above row 10 use floor
		// image floorTile + 1.
		for (int j = 1; j < tiles.length-1; j++) {
			for (int i = 1; i < tiles[0].length-1; i++) {
				if (tiles[j][i] != floorTile) {
					
					if (level == 2) {
						
						if (i > 8 && j < 10) {
							gr.drawImage(tileImages[floorTile + 1],
									- cameraX + tileSize * i - offsetX,
									- cameraY + tileSize * j - offsetY, Graphics.LEFT | Graphics.BOTTOM);
						} else {
							gr.drawImage(tileImages[floorTile],
									- cameraX + tileSize * i - offsetX,
									- cameraY + tileSize * j - offsetY, Graphics.LEFT | Graphics.BOTTOM);
						}
					} else {
						gr.drawImage(tileImages[floorTile],
								- cameraX + tileSize * i - offsetX,
								- cameraY + tileSize * j - offsetY, Graphics.LEFT | Graphics.BOTTOM);
					}
					
				}
				
				// On level 2, tiles 2 to 8 are drawn in this floor layer; the third pass skips
				// them.
				if  (level == 2 && tiles[j][i] >= 2 && tiles[j][i] <= 8) {
					gr.drawImage(tileImages[tiles[j][i]],
							- cameraX + tileSize * i - offsetX,
							- cameraY + tileSize * j - offsetY, Graphics.LEFT | Graphics.BOTTOM);
				}
				
			}
		}
		
		// Second pass: floor cells within the view plus a margin of three tiles left and below and
		// one tile above.
		for (int j = 0; j < tiles.length; j++)
			for (int i = 0; i < tiles[0].length; i++) {
				
				int ix = -cameraX + tileSize * i - offsetX;
				int iy =  -cameraY + tileSize * j - offsetY;
				
				if (ix <= screen.screenWidth && ix >= - tileSize * 3 
						&& iy <= screen.screenHeight + tileSize * 3 && iy >= -tileSize ) {
					
					if (tiles[j][i] != 96 && tiles[j][i] < 90
							&& (tiles[j][i] < 65 || tiles[j][i] > 90)) {
						
						if (tiles[j][i] == floorTile) {
							
							if ( level ==2 && i > 8 && j < 10) {
								gr.drawImage(tileImages[floorTile + 1],
										- cameraX + tileSize * i - offsetX,
										- cameraY + tileSize * j - offsetY, Graphics.LEFT | Graphics.BOTTOM);
							} else {
								gr.drawImage(tileImages[floorTile],
										- cameraX + tileSize * i - offsetX,
										- cameraY + tileSize * j - offsetY, Graphics.LEFT | Graphics.BOTTOM);	
							}
							
						}
						
						if (level == 2 && tiles[j][i] > 1 && tiles[j][i] < 9) {
							gr.drawImage(tileImages[tiles[j][i]],
									- cameraX + tileSize * i - offsetX,
									- cameraY + tileSize * j - offsetY,  Graphics.LEFT | Graphics.BOTTOM);
						} 
					}
					
				}
				
			} //for j
		
		// Third pass, row by row, so lower rows overlap upper ones: items, codes 96 and 90, object
		// tiles and people, with the player drawn after its own row.
		for (int j = 0; j < tiles.length; j++) {
			for (int i = 0; i < tiles[0].length; i++) {
				
				int ix = -cameraX + tileSize * i - offsetX;
				int iy =  -cameraY + tileSize * j - offsetY;
				
				if (tiles[j][i] >= 65 && tiles[j][i] < 90) {
					gr.drawImage(walkLeftFrames[tiles[j][i] - 65], ix, iy, Graphics.LEFT | Graphics.BOTTOM);
				} else  if (tiles[j][i] == 96) {
					
					gr.drawImage(tileImages[specialTile], ix, iy, Graphics.LEFT | Graphics.BOTTOM);	
					
				} else {
					
					if (tiles[j][i] == 90) {
						
						if (floorImage!=null) {
							gr.drawImage(floorImage, ix, iy, Graphics.LEFT | Graphics.BOTTOM);
						}	
					}
					
					if (tiles[j][i] < 90) {
						if (!(level == 2 && tiles[j][i] > 1 && tiles[j][i] < 9)) {
							// Only values above floorTile + 1 count as object tiles; floor
							// variants and people (negative values) fall through.
							if (tiles[j][i] > floorTile + 1) {
								gr.drawImage(tileImages[tiles[j][i]],
										ix, iy, Graphics.LEFT | Graphics.BOTTOM);
							}
							
							// negative tiles hold the people
							if (tiles[j][i] < 0) {
								
								drawIndex = getPerson(peopleState, j, i);
								// The slot comes from the tile value itself: a tile of -103 gives
								// slot 3.
								drawIndex = -(tiles[j][i] + 100);
								
								if (drawIndex != -1) {
									
									// the person being talked to turns to the player
									if (drawIndex == contactEvent - 1) {

										// Within 5 pixels vertically, the person turns toward the
										// side the player stands on. Otherwise it takes frame 0
										// when it is above the player and frame 1 when below.
										if (Math.abs(iy - centerY + offsetY) < 5) {
											
											if (ix > centerX - offsetX - playerImages[0].getWidth() / 2) {
												peopleState[drawIndex][2] = faceTalkLeft;
											} else {
												peopleState[drawIndex][2] = faceTalkRight;
											}
											
										} else {
											
											if ((iy - centerY + offsetY) < 0) {
												peopleState[drawIndex][2] = faceLeft;
											} else {
												peopleState[drawIndex][2] = faceRight;
											}
											
										}
									}
									
									// The clip shows one quarter of the sheet, and the sheet is
									// shifted left by frame times that quarter width, so only the
									// chosen frame shows.
									gr.setClip(ix, 0, personImages[0].getWidth() / 4, screen.screenHeight);
									gr.drawImage(personImages[peopleState[drawIndex][0]],
											ix - personImages[0].getWidth() / 4 * peopleState[drawIndex][2],
											iy,
											Graphics.LEFT | Graphics.BOTTOM);
									gr.setClip(0, 0, screen.screenWidth, screen.screenHeight);
									
								}
							}
						}
					}

				}	
				
			}
			// Drawing the player after row getYSquare(tileSize) - 1 lets objects in the following
			// rows cover the player.
			if (getYSquare(tileSize) - 1 == j || getYSquare(tileSize) == 1) {
				gr.drawImage(playerImages[facing], centerX - offsetX, centerY - offsetY, Graphics.HCENTER | Graphics.BOTTOM);	
			}
			
			if (contactEvent != 0 && symbolImage != null) {
				gr.setClip(centerX - offsetX  - symbolImage.getWidth() / 8, 0, symbolImage.getWidth() / 4, screen.screenHeight);
				// animTick / 10 picks one of four frames of symbolImage, centred on the player and
				// placed above the player's head.
				gr.drawImage(symbolImage, centerX - offsetX - symbolImage.getWidth() / 4 * (animTick / 10) - symbolImage.getWidth() / 8,
						centerY - offsetY - playerImages[facing].getHeight(),
						Graphics.LEFT | Graphics.BOTTOM);
				gr.setClip(0, 0, screen.screenWidth, screen.screenHeight);
			}
		} //for j
		
		if (dialog != null) {
			dialog.paint(gr);
		}
		
	}
	
	/**
	 * Linear search for the slot whose row [1] and column [3] match; returns -1 if none does.
	 */
	public static int getPerson(int[][] peopleState3, int map_y, int map_x) {
		DebugLog.trace.append(" - getPerson");
		
		for (int i = 0; i < peopleState3.length; i++) {
			if (peopleState3[i][1] == map_y && peopleState3[i][3] == map_x) {
				return (i);
			}
		}
		return (-1);
	}
	
	/**
	 * Samples three tiles at the player's left edge minus length pixels and three at the right
	 * edge plus length, at tileSize - 10 and tileSize pixels below the centre.
	 */
	public final void setXPoints(int length) {
		
		DebugLog.trace.append(" - setXPoints");
		
		probeX[0] = tiles[getYSquare(tileSize - 10)][getXSquare(-(length) - playerImages[facing].getWidth() / 2)];
		probeX[1] = tiles[getYSquare(tileSize)][getXSquare(-(length) - playerImages[facing].getWidth() / 2)];
		probeX[2] = tiles[getYSquare(tileSize)][getXSquare(-(length) - playerImages[facing].getWidth() / 2)];
		
		probeX[3] = tiles[getYSquare(tileSize - 10)][getXSquare((length) + playerImages[facing].getWidth() / 2)];
		probeX[4] = tiles[getYSquare(tileSize)][getXSquare((length) + playerImages[facing].getWidth() / 2)];
		probeX[5] = tiles[getYSquare(tileSize)][getXSquare((length) + playerImages[facing].getWidth() / 2)];
		
	}
	
	/**
	 * Samples the right edge, left edge and centre columns, at tileSize - 10 - length and tileSize
	 * + 1 + length pixels below the centre.
	 */
	public final void setYPoints(int length) {
		
		DebugLog.trace.append(" - setYPoints");
		
		probeY[0] = tiles[getYSquare(tileSize - 10 - length)][getXSquare(playerImages[facing].getWidth() / 2)];
		probeY[1] = tiles[getYSquare(tileSize - 10 - length)][getXSquare(-(playerImages[facing].getWidth() / 2))];
		probeY[2] = tiles[getYSquare(tileSize- 10 - length)][getXSquare(0)];
		
		probeY[3] = tiles[getYSquare(tileSize + 1 + length)][getXSquare(playerImages[facing].getWidth() / 2 )];
		probeY[4] = tiles[getYSquare(tileSize + 1 + length)][getXSquare(-(playerImages[facing].getWidth() / 2))];
		probeY[5] = tiles[getYSquare(tileSize + 1 + length)][getXSquare(0)];
		
	}
	
	/**
	 * Map column of the point a pixels right of the player's centre. With centerX 120, cameraX 0
	 * and a 10, (10 + 120) / 24 = 5. Integer division truncates toward zero, so small negative
	 * positions also give 0.
	 */
	public final int getXSquare(int a) {
		DebugLog.trace.append(" - getXSquare");
		
		return ((a + centerX + cameraX) / tileSize);
	}
	
	/**
	 * Map row of the point a pixels below the player's centre, using the same arithmetic.
	 */
	public final int getYSquare(int a) {
		DebugLog.trace.append(" - getYSquare");
		
		return ((a + centerY + cameraY) / tileSize);
	}
	
	/**
	 * Draws what sits over the map: the current dialog line in state 2, the two-item menu in state
	 * 1, and otherwise a prompt strip above the footer for contactEvent. On level 2 with talkState
	 * 1, the prompt branch runs even when state is not 0.
	 */
	public final void postPaint(Graphics gr) {
		
		DebugLog.trace.append(" - postPaint");
		
		if (state != 0 && (talkState != 1 || level != 2)) {

			if (state == 2) {
				
				dialogLines[convoIndex].paint(gr);
				return;
				
			}
			
			if (state == 1) {
				
				// The menu list is built on first display and kept afterwards.
				if (menuItems == null) {
					menuItems = new StringList();
					menuItems.add(display.versionText);
					menuItems.add(display.labelText);
				}
				
				menuY = display.topY + 20;
				
				ValueBoxRenderer.drawBlueBox(gr, GameScreen.cellSize * 2, menuY, GameScreen.cellSize * 16, screen.textRenderer.lineHeight * 4);
				
				menuY -= screen.textRenderer.lineHeight / 2;
									
				menuY += screen.textRenderer.drawTextHeight(gr,
						screen.screenWidth / 2, menuY, texts[69], 1, 0);
				
				menuY += screen.textRenderer.lineHeight;
				
				for (int i = 0; i < menuItems.size(); i++) {
					
					if (selectedIndex == i) {
						display.headerY = menuY;
						display.drawArrows(gr, GameScreen.cellSize * 2, GameScreen.cellSize * 16);
					}
					
					menuY += screen.textRenderer.drawTextHeight(gr,
							screen.screenWidth / 2, menuY, menuItems.get(i), 1, 0);
				}
				
				gr.setClip(0, 0, screen.screenWidth, screen.screenHeight);
			}
			
		} else {
			
			// A black strip one text line high is cleared above the footer before any prompt is
			// drawn.
			if (contactEvent != 0 && dialog == null) {
				gr.setColor(0);
				
				gr.fillRect(0, (screen.screenHeight - display.footerImage.getHeight() - screen.textRenderer.lineHeight - 2),  screen.screenWidth, screen.textRenderer.lineHeight + 2);
			}
			
			if (contactEvent >= 65 && talkState == 0 && dialog == null) {
				// Item codes 65 to 73 share prompt texts[0], 74 uses texts[1] and 75 uses
				// texts[2]; other codes draw nothing.
				switch (contactEvent) {
				case 65:
				case 66:
				case 67:
				case 68:
				case 69:
				case 70:
				case 71:
				case 72:
				case 73:
					
					screen.textRenderer.drawText(gr,
							screen.screenWidth / 2, screen.screenHeight - display.footerImage.getHeight() - 1, texts[0], 1, 2);
					return;
				case 74:
					
					screen.textRenderer.drawText(gr,
							screen.screenWidth / 2, screen.screenHeight - display.footerImage.getHeight() - 1, texts[1], 1, 2);
					return;
				case 75:
					
					screen.textRenderer.drawText(gr,
							screen.screenWidth / 2, screen.screenHeight - display.footerImage.getHeight() - 1, texts[2], 1, 2);
					break;
				default:
					break;
				}
				return;
			} else {
				
				if (contactEvent > 0 && dialog == null) {
					// contactEvent holds slot + 1, so it is lowered here to index people and
					// peopleState, then raised again before returning, because paint and
					// keyPressed read the stored form.
					contactEvent--;
					
					if (talkState == 0) {
						setName();
					}
					
					if (talkState !=  0) {
						
						if (contactEvent !=69 && skipTalk == 0) {
							screen.textRenderer.drawText(gr,
									1, screen.screenHeight - display.footerImage.getHeight() - 1,
									texts[3], 0, 2);
						}
						skipTalk = 0;
					} else {
						
						// Generated men and women get texts[4]. Placed contacts get texts[6] when
						// already listed with [3] cleared, and otherwise their [4] value followed
						// by texts[5].
						if (peopleState[contactEvent][0] != 2) {
							screen.textRenderer.drawText(gr,
									1, screen.screenHeight - display.footerImage.getHeight() - 1,
									speakerName + texts[4], 0, 2);
							
						} else {
							
							if (alreadyInList() && people[contactEvent][3] == 0) {
								screen.textRenderer.drawText(gr,
										1, screen.screenHeight - display.footerImage.getHeight() - 1,
										speakerName + texts[6] + "", 0, 2);
							} else {
								
								screen.textRenderer.drawText(gr,
										1, screen.screenHeight - display.footerImage.getHeight() - 1,
										speakerName + ": " + people[contactEvent][4] + texts[5], 0, 2);

							}
						}
					}
					contactEvent++;	
					return;
				}
			}
		}
	}
	
	/**
	 * Shown menu items.
	 */
	public StringList menuItems;
	
	int talkState = 0;
	
	int casinoFlag = 0;
	
	/**
	 * Builds speakerName for the slot held in contactEvent, which callers have already lowered.
	 * Outside a talk, types 1 and 0 use texts[8] and texts[9] as the first part and others use the
	 * first-name list; the last name always comes from the list, after GameContext.toUnsigned.
	 */
	public final void setName() {
		
		DebugLog.trace.append(" - setName");
		
		if (talkState == 0) {
			if (peopleState[contactEvent][0] == 1) {
				
				speakerName = texts[8];
			} else if (peopleState[contactEvent][0] == 0) {
				speakerName = texts[9];
			} else {
				speakerName = game.firstNames.get(GameContext.toUnsigned(people[contactEvent][0]));	
			}
			
			speakerName = speakerName + " " +  game.lastNames.get(GameContext.toUnsigned(people[contactEvent][1]));
		} else {
			speakerName = game.firstNames.get(GameContext.toUnsigned(people[contactEvent][0])) + " " + game.lastNames.get(GameContext.toUnsigned(people[contactEvent][1]));
		}
	}
	
	public final void makeTutorial() {
		DebugLog.trace.append(" - makeTutorial");
		
		Image face;
		Image image;
		
		StringList text = UiUtils.loadTextFile("/commonFiles/eventTutorial.txt", this);
		for (int i = 0; i < text.size(); i++ ) {
			text.set(i, UiUtils.replace(text.get(i), "TEAM", game.userTeam.name));
		}
		
		dialogLines = new DialogLine[text.size()];

		image = ImageLoader.load("/gameRunning/faces.png");
		
		// third of the seven faces
		face = Image.createImage(image,
				image.getWidth() / 7 * 2,
				0,
				image.getWidth() / 7,
				image.getHeight(), 0);
		
		for (int i = 0; i < dialogLines.length; i++) {
			dialogLines[i] = new DialogLine(text.get(i), texts[10], display,
					face, false);	
		}
		
		state = 2;
		convoIndex = 0;
	}
	
	/**
	 * Routes a key in priority order: inputLocked drops everything, and the right soft key outside
	 * talks and the menu requests screen 2. After that an open popup takes key code 8, and
	 * otherwise the key acts by state.
	 */
	public void keyPressed(int keyCode) {
		DebugLog.trace.append(" - keyPressed");
		
		if (inputLocked != 0) {
			return;
		}
		
		if (talkState == 0 && screen.keyAction == screen.rightSoftKey && state != 1) {
			
			display.nextScreen = 2;
			display.requestMenu = true;
			return;
		}

		if (dialog!= null) {
			
			// Code 8 closes the popup once endFlag is 1 and otherwise advances it.
			if ((keyCode == 8 && dialog.endFlag == 1)) {	
				dialog = null;
				return;
			}
			
			if (keyCode == 8) {
				dialog.advance();
				return;
			}
		} else if (state == 0) {
			
			if (keyCode == 8) {
				
				// Item codes 65 to 73 start a talk with talkState and talkStep set to 1, and 75
				// starts the tutorial; other codes do nothing.
				if (contactEvent >= 65) {
					
					switch (contactEvent) {

						case 65:
						case 66:
						case 67:
						case 68:
						case 69:
						case 70:
						case 71:

							// Level 4 ignores hasTalked and refuses only when visitCount exceeds
							// 8.
							if (level == 4) {
								if (visitCount > 8) {
									dialog = new Popup(display, 92, true, 0);
									return;
								}
								talkState = 1;
								talkStep = 1;
								break;
							}
							
							// On level 3 repeats are allowed, and casinoFlag records which group
							// was used: 1 for 65 to 71, 0 for 72 and 73.
							if (hasTalked && level != 3) {
								dialog = new Popup(display, 92, true, 0);
								return;
							}
							
							talkState = 1;
							talkStep = 1;
							
							hasTalked = true;
							
							if (level == 3) {
								casinoFlag = 1;
							}
							
							break;
							
						case 72:
						case 73:
							if (hasTalked && level != 3) {
								dialog = new Popup(display, 92, true, 0);
								return;
							}
							
							talkState = 1;
							talkStep = 1;
							
							hasTalked = true;
							
							if (level == 3) {
								casinoFlag = 0;
							}
							break;	
						case 75:
							
							makeTutorial();
							break;
						default:
							break;
							
					} //switch (contactEvent) 
					
				} else {
					
					// contactEvent is lowered to the slot index here, before the conversation is
					// built from it.
					if (contactEvent > 0) {
						contactEvent--;
						
						// Generated men and women get the meet script with their own avatar image.
						if (peopleState[contactEvent][0] != 2) {
							Image face = ImageLoader.load("/gameRunning/eventAvatar" + peopleState[contactEvent][0] + ".png");
							makeConvo(meetOptions, face);
							state = 2;
						} else {
							
							state = 2;
							Image face = ImageLoader.load("/gameRunning/person0.png");
							
							// For a contact not yet listed, chatOptions row 5 picks the outcome
							// line: 14 when the list is full, otherwise 5, 4 or 6 for allowTalking
							// results 0, 1 and 2.
							if (!alreadyInList()) {
								
								// blocks entry if full
								if (game.clubProfile.contacts.length == game.clubProfile.getNumberOfContacts()) {
									chatOptions[5][0] = 14;	
								} else {
									if (allowTalking(people[contactEvent]) == 0) {
										chatOptions[5][0] = 5;
										
										// The slot number returned by addContact is passed on to
										// assignPlayersToAgent, and gotItemFlag makes the end of
										// the talk show popup 82.
										int number = game.clubProfile.addContact(people[contactEvent]);
										
										game.clubProfile.assignPlayersToAgent(0, number);
										
										gotItemFlag = 1;
									} else if (allowTalking(people[contactEvent]) == 1) {
										chatOptions[5][0] = 4;
									} else {
										chatOptions[5][0] = 6;
									}
								}
								
								makeConvo(chatOptions, face);
							} else {
								
								// This row is the contact list's own array, so clearing [3] and
								// [15] changes the stored contact and stops findMatchingPerson and
								// loadPeople from matching it to this level. Later visits get the
								// gift script.
								if (people[contactEvent][3] != 0) {
									people[contactEvent][3] = 0;
									people[contactEvent][15] = 0;	
									
									makeConvo(hugOptions, face);
								} else {
									makeConvo(giftOptions, face);
								}
								
							}
						}
					}
				}
			}

			if (keyCode == screen.rightSoftKey) {
				return;
			}
			
		} else if (state == 1) {
			
			// Codes 1 and 6 both toggle between the two menu items.
			if (keyCode == 1 || keyCode == 6) {
				selectedIndex++;
				selectedIndex %= 2;
				return;
			} else if (keyCode == 8) {
				// Item 1 returns to walking with the camera moved down by stepSize and frame 1,
				// from the group used while moving down; item 0 opens the display's menu.
				if (selectedIndex == 1) {
					state = 0;
					
					cameraY += stepSize;

					facing = 1;
					
					selectedIndex = 0;
					return;
				}
				display.openMenu();
				return;
			}
			
		} else if (state == 2) {
			
			// This branch advances on screen.keyAction rather than on keyCode.
			if (screen.keyAction == 8) {
				convoIndex++;
			}
			
			// After the last line the scene returns to walking, and a pending gotItemFlag is
			// consumed.
			if (convoIndex == dialogLines.length) {
				if (convoIndex == dialogLines.length) {
					state = 0;
					if (gotItemFlag == 1) {
						if (Popup.isDisplayed(Popup.indexE)) {
							dialog = new Popup(display, 82, true, 0);
						}
						gotItemFlag = 0;
					}
				}
			}
			
		}
	}

	/**
	 * Builds one DialogLine per script row. The row's value picks a line of eventText.txt holding
	 * '|'-separated variants, one variant is chosen at random, and its placeholders are then
	 * replaced. contactEvent must already be lowered to a slot index.
	 */
	public final void makeConvo(int[][] convoArr, Image convoImage)
	{
		DebugLog.trace.append(" - makeConvo");
		
		int c;
		
		c = findMatchingPerson();
		
		// The meet script becomes meetAltOptions about half the time, and only when
		// findMatchingPerson finds a contact.
		if (convoArr == meetOptions) {
			if (c != -1) {
				
				// 50 % chance
				if (game.random.nextInt() % 2 == 0) {
					convoArr = meetAltOptions;
				}
			}
		}
		
		String replacedText = null;
		
		StringList text = UiUtils.loadTextFile("/commonFiles/eventText.txt", this);
		
		convoIndex = 0;
		dialogLines = new DialogLine[convoArr.length];
		
		setName();
		
		int number;
		
		for (int i = 0; i < dialogLines.length; i++) {
			
			String[] textOptions = UiUtils.split(text.get(convoArr[i][0]), '|', true);
			// The absolute value of nextInt() % n is always 0 to n - 1, so any variant can be
			// picked.
			number = Math.abs(game.random.nextInt() % textOptions.length);
			
			replacedText = textOptions[number];
			
			// fillTemplate runs before the AGENT replacement; otherwise AGENT inside AGENT_NAME
			// would be replaced first and the longer placeholder would no longer match.
			if (convoArr == meetAltOptions && c != -1) {
				replacedText = fillTemplate(replacedText, c);
			}
			
			replacedText = UiUtils.replace(replacedText, "STAR", people[contactEvent][4] + "");
			
			replacedText = UiUtils.replace(replacedText, "TEAM", display.career.userTeam.name);

			replacedText = UiUtils.replace(replacedText, "AGENT", speakerName);
			
			replacedText = UiUtils.replace(replacedText, "NAME", game.clubProfile.clubName);
			
			// the player and the other person take turns
			if (i % 2 == 0) {
				dialogLines[i] = new DialogLine(replacedText, game.clubProfile.clubName, display,
						game.clubProfile.profileIcon, true);	
			} else {
				dialogLines[i] = new DialogLine(replacedText, speakerName, display,
						convoImage, false);
			}
			
		}
	}
	
	/**
	 * Returns the first contact whose [3] equals level and whose day byte [15] is not today, or -1
	 * if there is none.
	 */
	public final int findMatchingPerson() {
		
		int found = 1;
		
		while (found != 0) {
			found = 0;
			
			for (int i = 0; i < game.clubProfile.contacts.length; i++) {
				
				if (game.clubProfile.contacts[i][3] == level
						&& game.clubProfile.contacts[i][15] != display.career.calendar.day) {
					return (i);
				}
			}
		}
		return -1;
	}
	
	/**
	 * Fills AGENT_NAME with contact i's first and last names, and WEEK_DAY with the line of
	 * days.txt indexed by the contact's day byte [15].
	 */
	public final String fillTemplate(String text, int i) {
		
		String replacedText;
		replacedText =  UiUtils.replace(text, "AGENT_NAME",
				game.firstNames.get(game.clubProfile.contacts[i][0]) + " " +
						game.lastNames.get(game.clubProfile.contacts[i][1]));
		
		StringList weekdayText = UiUtils.loadTextFile(
				"/commonFiles/days.txt", this);
		
		replacedText = UiUtils.replace(replacedText, "WEEK_DAY", 
				"" + weekdayText.get(game.clubProfile.contacts[i][15]));
		
		return (replacedText);
	}
	
	public final boolean alreadyInList()
	{
		DebugLog.trace.append(" - alreadyInList");
		
		// By reference: a contact placed on the map is the contact list's own row.
		for (int i = 0; i < game.clubProfile.contacts.length; i++)
		{
			if (people[contactEvent].equals(game.clubProfile.contacts[i]))
			{
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Always returns true, so updateMovement is limited only by its flags.
	 */
	public static boolean allowMove() {
		DebugLog.trace.append(" - allowMove");
		
		return (true);
	}
	
	/**
	 * Right wins over left and down wins over up when both are held, unlike processGameLogic,
	 * where opposite keys cancel.
	 */
	public final void updateMovement() {
		DebugLog.trace.append(" - movement");
		
		if (haltFlag != 1 && waitFlag != 1 && state2 != 1 && lockFlag != 1 && state3 != 1 && moveLocked == 0) {
			
			if (screen.rightHeld == 1) {
				if (allowMove()) {
					moveX++;
				}
			} else if (screen.leftHeld == 1 && allowMove()) {
				moveX--;
			}
			
			if (screen.downHeld == 1) {
				if (allowMove()) {
					moveY++;
				}
			} else if (screen.upHeld == 1 && allowMove()) {
				moveY--;
			}
		}
	}
	
	/**
	 * Places ten 16-byte slots on floor tiles; tiles must already be loaded.
	 */
	public final void initPeople() {
		DebugLog.trace.append(" - loadPeople");
		
		people = new byte[10][16];
		loadPeople(people, floorTile, false, level);
	}
	
	/**
	 * With mode false, it first looks at the first state.length contacts and places, reusing their
	 * rows, those whose [3] equals level and whose day byte is today. Random people then fill the
	 * remaining slots. Each placement writes -100 - slot into tiles, which paint and doContactFind
	 * decode back to the slot.
	 */
	public final void loadPeople(byte[][] state, int type, boolean mode, byte city) {
		
		DebugLog.trace.append(" - loadPeople");
		
		if (mode == false) {
			peopleState = new int[state.length][4];
		}
		
		int cont = 0;
		// speechBox is cleared here, so it holds the count message only when at least one contact
		// is placed; each placement rewrites it with the new count.
		display.speechBox = null;
		
		if (mode != true) {
			for (int i = 0 ; i < game.clubProfile.contacts.length; i++){
				
				if (i == state.length) {
					break;
				}
				
				// contacts living in this city are placed first
				if (game.clubProfile.contacts[i][3] == level) {
					if (game.clubProfile.contacts[i][15] == display.career.calendar.day) {
						
						moveLocked++;
						
						state[cont]= game.clubProfile.contacts[i];
						int n,n2;
						
						display.speechBox = UiUtils.wrapText(screen.textRenderer,
								texts[12] + moveLocked + texts[13], screen.screenWidth / 20 * 15);
						
						// Unlike the random people below, this loop has no try limit and repeats
						// until validTile accepts a cell.
						do {
							// Picks rows 1 to tiles.length - 2: a 12-row map gives 1 + (0 to 9),
							// so 1 to 10 and never the border.
							n = 1 + Math.abs(game.random.nextInt() % (tiles.length - 2));
							n2 = 1 + Math.abs(game.random.nextInt() % (tiles[0].length - 2));
							
						} while (!validTile(n, n2, mode, type));
						peopleState[cont][1] = n;
						peopleState[cont][3] = n2;
						peopleState[cont][0] = 2;
						
						peopleState[cont][2] = 0;
						
						// Slots 0 to 9 give -100 to -109, which fit in a byte and stay below every
						// tile number.
						tiles[n][n2] = (byte) (-100 - cont);
						cont++;
					}
				}
			}	
		}
		
		for ( ; cont < state.length ; cont++){
			// Names are taken from the first half of each name list.
			state[cont][0] = (byte) Math.abs(game.random.nextInt() % (game.firstNames.size() / 2));
			state[cont][1] = (byte) Math.abs(game.random.nextInt() % (game.lastNames.size() / 2));

			state[cont][8] = 0;
			
			if (city != 6) {
				// Value [4] is the city value or one more, except for city 6, which keeps 6.
				state[cont][4] = (byte) (city + Math.abs(game.random.nextInt() % 2));
			} else {
				state[cont][4] = city;
			}
			
			state[cont][2] = 0;
			
			// --ct starting from 100 allows 99 tries. If all of them fail, the slot keeps its old
			// peopleState values and no tile is marked.
			int ct = 100;
			int n;
			int n2;
			// - 2 because they should never be on edge of tiles
			
			while (--ct != 0)
			{ 
				n = 1 + Math.abs(game.random.nextInt() % (tiles.length - 2));
				n2 = 1 + Math.abs(game.random.nextInt() % (tiles[0].length - 2));

				if (validTile(n, n2, mode, type)) {
					
					peopleState[cont][1] = n;
					peopleState[cont][3] = n2;
					
					if (mode == true) {
						peopleState[cont][0] = 2;
					} else {
						peopleState[cont][0] = Math.abs(game.random.nextInt() % 2);
					}
					
					// The starting frame varies by slot: cont % 4 gives 0 to 3.
					peopleState[cont][2] = cont % 4;
					
					tiles[n][n2] = (byte) (-100 - cont);
					
					break;
				}
			}

		}
		
	}
	
	/**
	 * With mode true, any cell equal to type passes. Otherwise the cell must be type and its four
	 * neighbours must be type or a person (negative), so generated people never stand next to
	 * walls or items. Neighbours outside the map are ignored.
	 */
	public final boolean validTile(int y, int x, boolean mode, int type) {
		
		DebugLog.trace.append(" - validTile");
		
		if (mode) {
			if (tiles[y][x] == type) {
				return true;
			} else {
				return false;
			}
			
		}
		if (tiles[y][x] != type) {
			return (false);
		} else {
			
			for (int j = -1; j < 2; j++) {
				// up & down
				if ((y + j) >= 0 && (y + j) < tiles.length
						&& tiles[(y + j)][x] != type && tiles[(y + j)][x] >= 0) {
					return (false);
				}
				
				// left & right
				if ((x + j) >= 0 && (x + j) < tiles[0].length
						&& tiles[(y)][x + j] != type && tiles[y][x + j] >= 0) {
					return (false);
				}
			}
		
		}
		
		return (true);
	}
	
	/**
	 * Runs one tick. It starts a fresh DebugLog.trace, calls playSound and the MIDI player when
	 * volumeMusic is 1 and soundOn is 0, then freezes while a popup is open. Otherwise it derives
	 * the direction (state 0 only), steps the animation, and runs doMove, doItemHit and
	 * doContactFind in that order, so a person found last overrides an item.
	 */
	public void processGameLogic() {
		
		DebugLog.trace = new StringBuffer("processGameLogic");
		
		if (screen.flagC == 1) {
			return;
		}
		
		if (screen.volumeMusic == 1) {
			if (screen.soundOn == 0) {
				screen.playSound();
				if (screen.midiPlayer != null) {
					screen.midiPlayer.play(screen.tempo);
				}
			}
		}
		
		if (dialog != null) {
			return;
		}
		
		animTick++;
		animTick %= 40;
		
		dirX = 0;
		dirY = 0;
		
		if (state == 0) {
			
			if (screen.leftHeld == 1 && screen.rightHeld == 1) {
				dirX = 0;
			} else if (screen.leftHeld == 1) {
				dirX = -1;
			} else if (screen.rightHeld == 1) {
				dirX = 1;
			}
			
			if (screen.upHeld == 1 && screen.downHeld == 1) {
				dirY = 0;
			} else if (screen.upHeld == 1) {
				dirY = -1;
			} else if (screen.downHeld == 1) {
				dirY = 1;
			}
		}
		
		if (dirX == 0 && dirY == 0) {
			// back to the standing frame of the current direction
			if (facing <= 2) {
				// Frames come in groups of three, so facing 7 becomes 6, the standing frame of its
				// group.
				facing = 0;
			} else if (facing <= 5) {
				facing = 3;
			} else if (facing <= 8) {
				facing = 6;
			} else if (facing <= 11) {
				facing = 9;
			}
			walkCounter = 0;
		} else {
			
			if (walkCounter == 200) {
				walkCounter = 0;
			}
			// With stepSize 1, a new frame is taken every 10 ticks, so one four-frame cycle lasts
			// 40 ticks.
			if ((walkCounter % (stepSize * 10) )== 0) {
				
				if (dirY == -1) {
					
					facing = walkDownFrames[frameIndex];
					
					frameIndex++;
					if (frameIndex >= walkDownFrames.length) {
						frameIndex = 0;
					}
					
				} else if (dirY == 1) {
					
					facing = walkLeftFrames2[frameIndex];
					
					frameIndex++;
					if (frameIndex >= walkLeftFrames2.length) {
						frameIndex = 0;
					}
					
				} else if (dirX == -1) {
					
					facing = walkUpFrames[frameIndex];
					
					frameIndex++;
					if (frameIndex >= walkUpFrames.length) {
						frameIndex = 0;
					}
					
				} else if (dirX == 1) {
					
					facing = walkRightFrames[frameIndex];
					
					frameIndex++;
					if (frameIndex >= walkRightFrames.length) {
						frameIndex = 0;
					}
					
				}
				
			}
			
			walkCounter++;
		}
		
		doMove();
		
		doItemHit();
		
		doContactFind();
	}
	
	/**
	 * Checks cells at x offsets -10, 0 and +10, half the player's height below the centre; the
	 * first negative tile sets contactEvent. A tile of -102 gives -1 * (100 - 102) = 2, stored as
	 * 3. Row 0 and column 0 are skipped.
	 */
	public final void doContactFind() {
		
		DebugLog.trace.append(" - doContactFind");
		
		for (int i = -10; i <= 10; i += 10) {
			
			int emx = getXSquare(i);
			int emy = getYSquare(playerImages[facing].getHeight() / 2);
			
			if (emx > 0 && emy > 0) {
				if (tiles[emy][emx] < 0) {
					
					// stored one higher so that 0 means no contact
					contactEvent = -1 * (100 + tiles[emy][emx]);
					contactEvent++;
					return;
				}
			}
		}
	}
	
	/**
	 * Maps code 97 to a level-specific item code: level 2 gives 70, level 3 gives 72 and level 4
	 * gives 65. On level 1, contactEvent is left unchanged.
	 */
	public final void fakeItem() {
		
		DebugLog.trace.append(" - fakeItem");
		
		switch (level) {
		case 2:
			contactEvent = 70;
			break;
		case 3:
			contactEvent = 72;
			break;
			
		case 4:
			contactEvent = 65;
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Probes five pixels beyond the player and takes the first special code: 95 or 96 give the
	 * tutorial (75), 97 goes through fakeItem, 94 gives 65, 74 opens the menu state, and other
	 * codes 65 to 89 are used as they are. X probes come first, 74 is tested before the letter
	 * range, and with no hit contactEvent returns to 0.
	 */
	public final void doItemHit() {
		DebugLog.trace.append(" - doItemHit");
		
		setYPoints(5);
		setXPoints(5);
		
		int i;
		
		for (i = 0; i < probeX.length; i++) {
			if (probeX[i] == 96 || probeX[i] == 95) {
				
				contactEvent = 75;
				return;
			} 
			if (probeX[i] == 97) {
				fakeItem();
				return;
			} 
			if (probeX[i] == 94) {
				contactEvent = 65;
				return;
			}
			if (probeX[i] == 74) {
				state = 1;
				return;
			} 
			
			if (probeX[i] >= 65 && probeX[i] < 90) {
				contactEvent = probeX[i];
				return;
			}
			
		}
		
		for (i = 0; i < probeY.length; i++) {
			if (probeY[i] == 96 || probeY[i] == 95) {
				contactEvent = 75;
				return;
			}
			if (probeY[i] == 97) {
				fakeItem();
				return;
			}
			if (probeY[i] == 94) {
				contactEvent = 65;
				return;
			}
			if (probeY[i] == 74) {
				state = 1;
				return;
			}
			if (probeY[i] >= 65 && probeY[i] < 90) {
				contactEvent = probeY[i];
				
				Character.toUpperCase((char)probeY[i]);
				return;
			}
		}
		contactEvent = 0;
	}
	
	/**
	 * Moves stepSize pixels, one at a time. Both axes are applied, X is undone if blocked, then Y
	 * is undone if blocked. If X was undone, it is tried once more after Y has settled.
	 */
	public final void doMove() {
		
		DebugLog.trace.append(" - doMove");
		
		int i = 0;

		while (i < stepSize)
		{
			cameraX += dirX;
			cameraY += dirY;
			
			int tmpRies = checkX();
			
			setYPoints(0);
			
			// Any sample above collisionLimit blocks: floor, low tiles and people (negative
			// values) pass, while items and higher tiles stop the player.
			if (dirY != 0 && (probeY[3] > collisionLimit || probeY[4] > collisionLimit || probeY[0] > collisionLimit
				|| probeY[1] > collisionLimit || probeY[2] > collisionLimit || probeY[5] > collisionLimit)) {
				cameraY += -dirY;
			}

			if (tmpRies == 1) {
				cameraX += dirX;
				
				checkX();
			}
			
			i++;
		}
	}
	
	/**
	 * Returns 1 after undoing the X step when a side probe hits a blocking tile, and 0 otherwise.
	 */
	public final int checkX() {
		DebugLog.trace.append(" - checkX");
		
		setXPoints(1);

		if (dirX != 0 && (probeX[0] > collisionLimit || probeX[1] > collisionLimit || probeX[2] > collisionLimit
			|| probeX[3] > collisionLimit || probeX[4] > collisionLimit || probeX[5] > collisionLimit)) {
			cameraX += -dirX;
			return 1;
		}
		
		return 0;
	}
	
	/**
	 * Compares twice the person's [4] value with the team's star rating: below -1 gives 1, above 1
	 * gives 2, and otherwise 0 with [3] cleared. Example: [4] of 3 and a rating of 5 give 1, so
	 * the result is 0.
	 */
	public final int allowTalking(byte[] state)
	{
		DebugLog.trace.append(" - allowTalking");
		
		int ct = 0;
		
		int val = (state[4] * 2 - game.userTeam.getStarRating());

		if (val < -1) {
			ct = 1;
		} else if (val > 1) {
			ct = 2;
		} else {
			state[3] = 0;
		}
		
		return (ct);
	}
	
	/**
	 * The select key shows whenever a popup, the menu, a dialog or a contact prompt is up. A
	 * second call draws the menu key whenever the screen is not in the menu and no talk is
	 * running.
	 */
	public void drawSoftKeys(Graphics gr) {
		DebugLog.trace.append(" - drawSoftKeys");
		
		if (inputLocked != 0) {
			return;
		}
		
		if (dialog != null) {
			display.drawSoftkeys(gr, display.noKey, 
					display.keySelect, 
					display.noKey);	
			return;
		}
		
		switch (state) {
		
		case 0:
			
			if (contactEvent != 0) {
				
				display.drawSoftkeys(gr, display.noKey, 
						display.keySelect, 
						display.noKey);
				
			} 
			break;
		case 1:
		case 2:
			
			display.drawSoftkeys(gr, display.noKey, 
					display.keySelect, 
					display.noKey);
			break;
		default:
			break;
		}
		
		if (state != 1 && talkState == 0) {
			
			display.drawSoftkeys(gr, display.keyMenu, 
					display.noKey, 
					display.noKey);	
		}
	}
}

/*
 * Runs the game's frame loop and screen state machine on a MIDP GameCanvas, and holds the
 * game-wide singletons, key flags, audio players and save-game code that other classes read
 * through static fields. start spawns a thread whose run method first loads any saved career, then
 * asks for a repaint about every 50 ms until running is cleared. All per-frame logic happens
 * inside paint, which dispatches on the static state: 5 splash, 4 staged asset loading, 1 menu, 2
 * match or drills, 6 error report. Key callbacks only set static flags that screens poll, and
 * soft-key presses are read through consume methods that clear them. serializeGame packs career
 * progress into a 512-byte buffer, persistSave writes that buffer to record 1 of a record store,
 * and loadGame unpacks it in the same field order.
 */
package com.torvato.novusapp;

import com.spl.Platform;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public final class MatchCanvas extends GameCanvas implements Runnable {

	public static boolean ready = true;

	public static boolean trackingEnabled = true;

	public static boolean hapticsEnabled = true;
	public static boolean debugOverlay = false;
	// when false, the left and right soft key actions are swapped
	public static boolean softKeysNormal = true;

	/**
	 * Sleep length in milliseconds, used only when a frame took 50 ms or more.
	 */
	public static int frameDelay = 40;
	public static Thread t;
	/**
	 * The run loop continues while this is true; the error screen clears it on a right soft key
	 * press.
	 */
	public static boolean running;
	/**
	 * Shared game objects created once when the class loads and reached by other code through
	 * these static fields.
	 */
	public static ScreenUtil text = new ScreenUtil();
	public static CareerData career = new CareerData();
	public static PitchRenderer stadium = new PitchRenderer();
	public static PlayerControl control = new PlayerControl();
	public static PlayerManager animations = new PlayerManager();
	public static Scene3D effects = new Scene3D();
	public static MatchEngine match = new MatchEngine();
	public static Ball ball = new Ball();
	public static MenuScreen options = new MenuScreen();
	public static TrainingDrills drills = new TrainingDrills();

	public static ParticleSystem particles = new ParticleSystem();

	static {
		new Bootstrap();
		// the returned font is not used
		Font.getFont(0, 1, 8);
	}

	// case statement index for canvas state-machine
	public static int state = 5;

	// used for determining source of problems
	public static int errorCode = -1;

	// handle for exception remains in scope
	public static Exception exeExIsThrownAtTheEndOfWorldsAndPigsAreSentDownToHell;

	public MatchCanvas() {
		// Passing false keeps key events flowing to keyPressed and keyReleased instead of
		// suppressing them.
		super(false);
	}

	/**
	 * Each call starts a new thread that executes run.
	 */
	public final void start() {
		running = true;
		t = new Thread(this);
		t.start();
	}

	/**
	 * Set while paint is running, so an overlapping paint call returns at once instead of updating
	 * the game twice.
	 */
	static boolean painting = false;

	public final void run() {
		Runtime.getRuntime();

		// Loaded before the first frame, so saved career values are in place before the splash and
		// menu screens read them.
		MatchCanvas.loadGame();
		long frameTime, startTime;

		while (running) {
			try {
				startTime = System.currentTimeMillis();
				// repaint only queues a paint request; game updates and drawing happen later in
				// paint.
				repaint();

				// for keeping the frame rate at a set limit always
				frameTime = System.currentTimeMillis() - startTime;
				// Keeps about 50 ms between requests: a 12 ms gap sleeps 38 ms, while a 60 ms gap
				// sleeps frameDelay, 40 ms.
				if (frameTime < 50) {
					Thread.sleep(50 - frameTime);
				} else {
					Thread.sleep(frameDelay);
				}

			} catch (Exception e) {
			}
		}

		// Reached only after running goes false, which ends the application.
		NovusMidlet1.instance.shutdown();
	}

	public final static void startMatch(int shouldWin, int home, int away) {
		// Set before the match is set up, so the next paint runs the match branch; the arguments
		// are passed to the engine unchanged.
		state = 2;

		match.startMatch(shouldWin, home, away);
	}

	static int frameCount = 0;

	/**
	 * Counts only live match frames; replays, drills and menus do not advance it.
	 */
	public final static int getFrameCount() {
		return frameCount;
	}

	/**
	 * Set by hideNotify during play so the next frame leaves the match for the setup screen.
	 */
	public static boolean resumePending = false;

	public final void paint(final Graphics g) {
		try {
			if (painting == true)
				return;
			painting = true;
			stadium.setGraphics(g);
			// Any positive error code overrides the current state and shows the red error report
			// from now on.
			if (errorCode > 0)
				state = 6;
			switch (state) {
			case 1: // showing menu
				options.update(0);
				options.render(g, 0);
				break;
			case 2: // playing game
				// Returns to the setup screen when the right soft key is pressed or after the app
				// was hidden; the rest of this frame still updates and draws the match.
				if (consumeSoftKeyRight() || resumePending) {
					resumePending = false;
					options.showSetupScreen();
					state = 1;
				}
				// In demo mode the drills update and draw instead of the match engine.
				if (CareerData.demoMode) {
					drills.update();
					drills.render(g);
				}
				else {
					// While a replay runs, it advances and draws in place of normal match
					// processing, and frameCount stays the same.
					if (match.inReplay) {
						match.stepReplay();
						match.drawReplay(g);
					} else {
						try {
							frameCount++;
						} catch (Exception e) {
							frameCount = 0;
						}
						match.processState();
						match.drawWorld(g);
					}
				}
				// Draws two black-outlined white 6 x 12 bars near the bottom-right of the 176 x
				// 220 screen on every play frame.
				g.setColor(0xffffff);
				g.fillRect(158, 204, 6, 12);
				g.fillRect(166, 204, 6, 12);
				g.setColor(0x000000);
				g.drawRect(158, 204, 6, 12);
				g.drawRect(166, 204, 6, 12);
				break;
			case 4: // loading game assets
				// The background is given the current load step, which counts up to loadStepCount.
				options.drawBackground(g, loadStep);

				// Loading advances one stage per frame; once every stage is done, memory is
				// collected and the menu state starts.
				if (loadNextStage() == true) {
					System.gc();
					state = 1;
				}

				break;
			case 5: // splash screen

				g.setColor(0xffffff);
				g.fillRect(0, 0, 176, 220);
				// Splash drawing starts only after introDelay frames of blank white; it switches
				// to loading once drawSplash reports true.
				if (--introDelay < 0) {
					if (options.drawSplash(g)) {
						state = 4;
					}
				}
				break;

			// render error report on screen
			case 6:
				g.setColor(0xff0000);
				g.fillRect(0, 0, 176, 220);
				g.setColor(0x000000);
				g.drawString("MPSOA:", 2, 2, 20);
				g.drawString("Error code: " + errorCode, 16, 16, 20);
				// Shows the stored exception's message under the error code.
				g.drawString("Exception: "
						+ exeExIsThrownAtTheEndOfWorldsAndPigsAreSentDownToHell
								.getMessage(), 16, 32, 20);
				// A right soft key press here stops the run loop, which then shuts the application
				// down.
				if (consumeSoftKeyRight())
					running = false;
				break;

			}
			painting = false;
		} catch (Exception error) {
			// Clears the guard so a thrown frame does not block all later painting, here and for
			// any other Throwable below.
			painting = false;
			error.printStackTrace();
		} catch (Throwable error) {
			painting = false;
		}

	}

	public final void hideNotify() {
		// Hiding during play schedules the return to setup; on other screens, except loading and
		// menu screens 53, 3 and 58, it marks the game paused. Music stops in every case.
		if (state == 2) {
			resumePending = true;
		} else if (state != 4 && options.screen != 53 && options.screen != 3
				&& options.screen != 58) {
			paused = true;
		}
		stopMusic();
	}

	public static boolean paused = false;

	public final void showNotify() {
		// Clears the held flags for keys 1 to 9, because their release events may have been missed
		// while the canvas was hidden.
		key1Held = false;
		key3Held = false;
		key7Held = false;
		key9Held = false;
		key2Held = false;
		key8Held = false;
		key4Held = false;
		key6Held = false;
		key5Held = false;

	}

	/**
	 * Seeded from the clock, so each run gives a different sequence.
	 */
	static Random random = new Random(System.currentTimeMillis() | 0xFACE0FF);

	/**
	 * Returns a value in 0 to maxInt-1 for positive maxInt, and 0 when maxInt is 0, which avoids a
	 * division by zero.
	 */
	public final static int randomInt(int maxInt) {
		if (maxInt == 0)
			return 0;
		// Java's remainder keeps the sign of the dividend, so negatives are shifted up: a nextInt
		// of -7 with maxInt 5 gives -2, then 3.
		int modRand = (random.nextInt() % maxInt);
		if (modRand < 0)
			modRand += maxInt;
		return modRand;
	}

	static boolean key4Held = false;
	static boolean key6Held = false;
	static boolean key2Held = false;
	static boolean key8Held = false;
	static boolean key5Held = false;
	static boolean key1Held = false;
	static boolean key3Held = false;
	static boolean key7Held = false;
	static boolean key9Held = false;
	static boolean softKeyLeft = false;
	static boolean softKeyRight = false;
	static boolean starHeld = false;
	static boolean hashHeld = false;
	/**
	 * Game action and key code of the most recent event; press and release both overwrite them.
	 */
	static int gameAction;
	static int lastKeyCode;

	protected final void keyPressed(int eventCode) {
		lastKeyCode = eventCode;

		switch (lastKeyCode) {
		// Codes -6 and -7 are the soft keys; pressing one clears the other, so at most one soft
		// flag is set.
		case -6: // left soft key
			softKeyRight = false;
			softKeyLeft = true;
			break;
		case -7: // right soft key
			softKeyRight = true;
			softKeyLeft = false;
			break;
		default:
			// The game action is looked up before the numeric check and is used only for keys that
			// are not digits, star or pound.
			gameAction = getGameAction(lastKeyCode);

			switch (lastKeyCode) {
			// Key 0 is deliberately given no flag.
			case Canvas.KEY_NUM0:
				break;
			case Canvas.KEY_NUM1:
				key1Held = true;
				break;
			case Canvas.KEY_NUM3:
				key3Held = true;
				break;
			case Canvas.KEY_NUM7:
				key7Held = true;
				break;
			case Canvas.KEY_NUM9:
				key9Held = true;
				break;
			case Canvas.KEY_NUM2:
				key2Held = true;
				break;
			case Canvas.KEY_NUM4:
				key4Held = true;
				break;
			case Canvas.KEY_NUM6:
				key6Held = true;
				break;
			case Canvas.KEY_NUM8:
				key8Held = true;
				break;
			case Canvas.KEY_NUM5:
				key5Held = true;
				break;
			case Canvas.KEY_STAR:
				starHeld = true;
				break;
			case Canvas.KEY_POUND:
				hashHeld = true;
				break;
			default:
				// Direction and fire keys reuse the digit flags: UP sets 2, DOWN 8, LEFT 4, RIGHT
				// 6 and FIRE 5, so screens only need to check the digit flags.
				switch (gameAction) {
				case Canvas.UP:
					key2Held = true;
					break;
				case Canvas.DOWN:
					key8Held = true;
					break;
				case Canvas.LEFT:
					key4Held = true;
					break;
				case Canvas.RIGHT:
					key6Held = true;
					break;
				case Canvas.FIRE:
					key5Held = true;
					break;
				}
				break;
			}
			break;

		}

	}

	/**
	 * Called when keys are released.
	 * 
	 * @param eventCode
	 *            int - the key value.
	 */
	protected final void keyReleased(int eventCode) {
		lastKeyCode = eventCode;

		// Releasing either soft key clears both flags, so a press and release that both land
		// between frames is never seen by the consume methods.
		switch (lastKeyCode) {
		case -6: // left soft key
			softKeyRight = false;
			softKeyLeft = false;
			break;
		case -7: // right soft key
			softKeyRight = false;
			softKeyLeft = false;
			break;
		default:
			gameAction = getGameAction(lastKeyCode);

			switch (lastKeyCode) {
			case Canvas.KEY_NUM0:
				break;
			case Canvas.KEY_NUM1:
				key1Held = false;
				break;
			case Canvas.KEY_NUM3:
				key3Held = false;
				break;
			case Canvas.KEY_NUM7:
				key7Held = false;
				break;
			case Canvas.KEY_NUM9:
				key9Held = false;
				break;
			case Canvas.KEY_NUM2:
				key2Held = false;
				break;
			case Canvas.KEY_NUM4:
				key4Held = false;
				break;
			case Canvas.KEY_NUM6:
				key6Held = false;
				break;
			case Canvas.KEY_NUM8:
				key8Held = false;
				break;
			case Canvas.KEY_NUM5:
				key5Held = false;
				break;
			case Canvas.KEY_STAR:
				starHeld = false;
				break;
			case Canvas.KEY_POUND:
				hashHeld = false;
				break;
			default:
				// Mirrors the press mapping so a direction key held and then released leaves its
				// digit flag false.
				switch (gameAction) {
				case Canvas.UP:
					key2Held = false;
					break;
				case Canvas.DOWN:
					key8Held = false;
					break;
				case Canvas.LEFT:
					key4Held = false;
					break;
				case Canvas.RIGHT:
					key6Held = false;
					break;
				case Canvas.FIRE:
					key5Held = false;
					break;
				}
				break;
			}
			break;

		}

	}

	/**
	 * Reads and clears the physical right soft key, ignoring softKeysNormal; a true result is
	 * returned once per press.
	 */
	public static final boolean consumeSoftKeyRight() {
		if (softKeyRight) {

			softKeyRight = false;
			return true;
		}
		return false;
	}

	/**
	 * The logical left action reads the left key normally, or the right key when softKeysNormal is
	 * false, and clears the flag it used.
	 */
	public static final boolean consumeLeftAction() {
		if (softKeysNormal == true) {
			if (softKeyLeft) {
				softKeyLeft = false;
				return true;
			}
		} else if (softKeyRight) {
			softKeyRight = false;
			return true;
		}
		return false;
	}

	/**
	 * Mirror of consumeLeftAction: the right key normally, the left key when the soft keys are
	 * swapped.
	 */
	public static final boolean consumeRightAction() {
		if (softKeysNormal == true) {
			if (softKeyRight) {

				softKeyRight = false;
				return true;
			}
		} else if (softKeyLeft) {
			softKeyLeft = false;
			return true;
		}
		return false;
	}

	/**
	 * Current loading stage and the stage count at which loading reports done.
	 */
	int loadStep = 0;
	int loadStepCount = 100;

	/**
	 * Runs one loading stage per call and returns true once loadStep reaches loadStepCount; paint
	 * calls it once per frame in state 4.
	 */
	public final boolean loadNextStage() {
		try {

			// Stage numbers without a case do nothing except advance, so the stages that do work
			// are spread across the 100 steps.
			switch (loadStep) {

			case 0:
				initAudio();
				break;

			case 4:
				Scene3D.buildSineTable();
				stadium.buildTables();
				break;

			case 5:
				try {
					grassTiles = Platform.instance.loadImage(
							"/RBS6_grasstiles_neutral.png", 1);
				} catch (Exception e) {
					e.printStackTrace();
				}
				stadium.loadTexture(grassTiles);
				animations.placePlayers();

				break;

			case 7:
			case 8:
				// Step 7 jumps to 69 and the increment below makes the next stage 70.
				loadStep = 69;
				break;

			case 70:
				// Each referee direction sprite is stored under its animation index constant with
				// the given frame width and height.
				animations.loadSprite("RBS6_referee_runright_X30_Y42.png", 30,
						42, animRunRight);
				animations.loadSprite("RBS6_referee_rundownright_X26_Y42.png",
						26, 42, animRunDownRight);
				break;

			case 71:
				animations.loadSprite("RBS6_referee_rundown_X22_Y42.png", 22, 42,
						animRunDown);
				animations.loadSprite("RBS6_referee_rundownleft_X27_Y42.png",
						27, 42, animRunDownLeft);
				break;

			case 72:
				animations.loadSprite("RBS6_referee_runleft_X30_Y42.png", 30,
						42, animRunLeft);
				animations.loadSprite("RBS6_referee_runupleft_X26_Y44.png", 26,
						44, animRunUpLeft);
				break;

			case 73:
				animations.loadSprite("RBS6_referee_runup_X22_Y45.png", 22, 45,
						animRunUp);
				animations.loadSprite("RBS6_referee_runupright_X28_Y43.png", 28,
						43, animRunUpRight);
				break;

			case 74:
				animations.loadSprite("RBS6_referee_staticpose_X24_Y46.png", 24,
						46, animStatic);

				break;

			case 76:

				// Stencil data go into effect slots 0 and 1.
				effects.loadSpriteData(0, "/crowd5.stencil");
				effects.loadSpriteData(1, "/ref_blows.stencil");
				break;

			case 78:
				ball.loadSprite("RBS6_ball_X08_Y07.png", 8, 7);
			case 79:
				stadium.loadLeftImage("/RBS6_environment_goalpostbase.png");
				stadium
						.loadPostImage("/RBS6_goalpostbase_X14_Y72.png");
				stadium.loadSkyImage("/RBS6_cornerpost.png");
				break;
			case 80:
				stadium.loadHorizonTile("/RBS6_stadium_crowdtile3.png");
				stadium.loadLampSprite("/RBS6_tunnelsection_02.png");
				break;
			case 81:
				stadium.loadSignSprite("/RBS6_tunnelwall_02.png");
				stadium.loadGroundTile("/RBS6_wallsection_02.png");
				break;
			case 82:
				career.loadIntroBackdrop();
				// The digit sprite uses 8 x 12 frames.
				CareerData.digitSprite = new Sprite(Platform.instance
						.loadImage("/numbers.png", 1), 8, 12);
				break;
			case 83:
				drills.loadSprite();
				break;
			case 84:
				warningIcon = new Sprite((Platform.instance.loadImage(
						"/warning_icon.png", 1)), 28, 28);
				// Reference pixels are set to the frame centre, for example 14,14 for the 28 x 28
				// warning icon, so drawing positions name the sprite's middle.
				warningIcon.defineReferencePixel(warningIcon.getWidth() >> 1,
						warningIcon.getHeight() >> 1);

				passArrow = new Sprite(
						(Platform.instance.loadImage("/pass_to_me_arrow.png",
								1)), 16, 13);
				passArrow.defineReferencePixel(passArrow.getWidth() >> 1,
						passArrow.getHeight() >> 1);

				playerIndicator = new Sprite(
						(Platform.instance.loadImage(
								"/RBS6_playerindicator_X30_Y14.png", 1)), 30,
						14);
				playerIndicator
						.defineReferencePixel(playerIndicator.getWidth() >> 1,
								playerIndicator.getHeight() >> 1);

				superModeIndicator = new Sprite(
						(Platform.instance.loadImage(
								"/RBS6_supermodeindicator.png", 1)), 30,
						14);
				superModeIndicator.defineReferencePixel(superModeIndicator
						.getWidth() >> 1,
						superModeIndicator.getHeight() >> 1);

				blueIndicator = new Sprite(
						(Platform.instance.loadImage(
								"/RBS6_playerindicator_blue.png", 1)), 30,
						14);
				blueIndicator.defineReferencePixel(superModeIndicator.getWidth() >> 1,
						superModeIndicator.getHeight() >> 1);
				break;
				
				case 85:
					flagImage = (Platform.instance.loadImage("/125px-Flag_of_Wales_2.svg.png", 1));
					// The flag image becomes texture 0 of the effects renderer.
					effects.loadTexture(0, flagImage);

					break;

			case 86:

				// The bar sprites are cut into frames of the given widths and heights.
				colouredBar = new Sprite(Platform.instance.loadImage(
						"/RBS6_colouredbar.png", 1), 28, 8);
				balanceBar = new Sprite(Platform.instance.loadImage(
						"/RBS6_newbalancebar.png", 1), 68, 20);
				balanceArrows = new Sprite(Platform.instance.loadImage(
						"/RBS6_newbalancebararrows.png", 1), 12, 7);
				powerBar = new Sprite(Platform.instance.loadImage(
						"/stamina_50x8.png", 1), 50, 8);
				staminaBar = new Sprite(Platform.instance.loadImage(
						"/RBS6_staminabar.png", 1), 58, 16);
				break;

			}

			// An exception in a stage jumps to the catch below and skips this increment, so the
			// same stage runs again on the next frame.
			loadStep++;

			// Example: a call with loadStep at 99 runs no case, moves it to 100 and returns true.
			if (loadStep >= loadStepCount) {
				return true;
			}

		} // try

		catch (Exception e) {
			e.printStackTrace();
		}

		return false;

	}

	/**
	 * Number of blank frames drawn before the splash starts.
	 */
	private int introDelay = 10;

	/**
	 * Checks that the media API class exists and, if it is missing, sets audioDisabled so every
	 * audio method returns early; otherwise it builds the music player once and the three effect
	 * players.
	 */
	private static void initAudio() {
		try {
			// loadClass may throw ClassNotFoundException without declaring it
			if (false) {
				throw new ClassNotFoundException();
			}
			Platform.instance.loadClass("javax.microedition.media.Manager", 1);

		} catch (java.lang.ClassNotFoundException e) {
			audioDisabled = true;
			return;
		}

		try {

			// The null check makes the music player be created only once, even if this method runs
			// again.
			if (musicPlayer == null) {

				NovusMidlet1.instance.getClass();
				resourceStream = Platform.instance.openStream(
						"/theme.mid", 1);
				musicPlayer = Manager.createPlayer(resourceStream,
						"audio/midi");

				musicPlayer.realize();
				musicPlayer.prefetch();
				// A loop count of -1 makes the music repeat until it is stopped.
				musicPlayer.setLoopCount(-1);

			}

		} catch (MediaException e) {
		} catch (IOException e) {
		}

		// Effect players are created but not realized here; a failure on one skips the ones after
		// it and leaves them null.
		try {

			NovusMidlet1.instance.getClass();
			resourceStream = Platform.instance.openStream(
					"/punt.wav", 1);
			sfxPlayers[0] = Manager.createPlayer(resourceStream,
					"audio/x-wav");

			NovusMidlet1.instance.getClass();
			resourceStream = Platform.instance.openStream(
					"/hurrah.wav", 1);
			sfxPlayers[1] = Manager.createPlayer(resourceStream,
					"audio/x-wav");

			NovusMidlet1.instance.getClass();
			resourceStream = Platform.instance.openStream(
					"/whistle.wav", 1);
			sfxPlayers[2] = Manager.createPlayer(resourceStream,
					"audio/x-wav");

		} catch (Exception e) {
		}

	}

	/**
	 * Holds the most recently opened audio resource; each open replaces it.
	 */
	public static InputStream resourceStream;

	/**
	 * Plays effect 0, 1 or 2 when audio is available and effects are on; a null player, an
	 * out-of-range index or a media error is silently ignored.
	 */
	public static final void playSfx(int sfxIndex) {
		if (audioDisabled == true) {
			return;
		}
		try {
			if (MenuScreen.sfxOn == false) {
				return;
			}
			if (sfxPlayers[sfxIndex] != null) {
				sfxPlayers[sfxIndex].start();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Starts the looping music only when audio is available and music is switched on.
	 */
	public static final void startMusic() {
		if (audioDisabled == true) {
			return;
		}
		if (MenuScreen.musicOn == false) {
			return;
		}
		try {
			if (musicPlayer != null) {
				musicPlayer.start();
			}
		} catch (MediaException e) {
		}
	}

	/**
	 * Stops music regardless of the music setting, so hiding the app silences it.
	 */
	public static final void stopMusic() {
		if (audioDisabled == true) {
			return;
		}
		try {
			if (musicPlayer != null) {
				musicPlayer.stop();
			}
		} catch (MediaException e) {
		}
	}

	/**
	 * Vibration is gated on the effects setting, not on audioDisabled.
	 */
	public static final void vibrate(int duration) {
		if (MenuScreen.sfxOn == false)
			return;
		NovusMidlet1.display.vibrate(duration);

	}

	public static Sprite playerIndicator, superModeIndicator, blueIndicator,
			passArrow, warningIcon, colouredBar, balanceBar, balanceArrows,
			powerBar, staminaBar;

	public static Player musicPlayer;

	/**
	 * Indexed by playSfx in the order built in initAudio.
	 */
	public static Player[] sfxPlayers = new Player[3];// max 3 sound effects
	private static boolean audioDisabled = false;

	Image flagImage;
	public static Image grassTiles;

	// animation indices for the referee sprites
	public static int animRunRight = 0;
	public static int animRunDownRight = 1;
	public static int animRunDown = 2;
	public static int animRunDownLeft = 3;
	public static int animRunLeft = 4;
	public static int animRunUpLeft = 5;
	public static int animRunUp = 6;
	public static int animRunUpRight = 7;
	public static int animStatic = 8;

	// SAVE ROUTINES

	private static byte[] saveBuffer = new byte[512];
	/**
	 * Cursor into saveBuffer shared by serializeGame and loadGame; both reset it to 0 before use.
	 */
	private static int saveOffset;
	public static boolean saveLoaded = false;
	private static RecordStore saveStore;

	private static byte scratchByte;
	private static int byte0, byte1, byte2, byte3;

	/**
	 * Fills saveBuffer with a version int of 6, then one byte per boolean and four little-endian
	 * bytes per int, in a fixed order that loadGame must read back identically. Writing past the
	 * 512 bytes throws and is swallowed, leaving a partly filled buffer.
	 */
	public static final void serializeGame() {
		try {
			saveOffset = 0;

			// Version marker that loadGame checks before trusting the rest of the data.
			writeInt(6, saveOffset);
			saveOffset += 4;

			for (int i = 0; i < career.unlocked.length; ++i) {
				if (career.unlocked[i]) {
					saveBuffer[saveOffset++] = 1;
				} else {
					saveBuffer[saveOffset++] = 0;
				}
			}
			for (int i = 0; i < career.mastered.length; ++i) {
				if (career.mastered[i]) {
					saveBuffer[saveOffset++] = 1;
				} else {
					saveBuffer[saveOffset++] = 0;
				}
			}
			for (int i = 0; i < career.visited.length; ++i) {
				if (career.visited[i]) {
					saveBuffer[saveOffset++] = 1;
				} else {
					saveBuffer[saveOffset++] = 0;
				}
			}
			for (int i = 0; i < career.perfect.length; ++i) {
				if (career.perfect[i]) {
					saveBuffer[saveOffset++] = 1;
				} else {
					saveBuffer[saveOffset++] = 0;
				}
			}
			for (int i = 0; i < career.topRowDone.length; ++i) {
				if (career.topRowDone[i]) {
					saveBuffer[saveOffset++] = 1;
				} else {
					saveBuffer[saveOffset++] = 0;
				}
			}
			for (int i = 0; i < career.midRowDone.length; ++i) {
				if (career.midRowDone[i]) {
					saveBuffer[saveOffset++] = 1;
				} else {
					saveBuffer[saveOffset++] = 0;
				}
			}
			for (int i = 0; i < career.bottomRowDone.length; ++i) {
				if (career.bottomRowDone[i]) {
					saveBuffer[saveOffset++] = 1;
				} else {
					saveBuffer[saveOffset++] = 0;
				}
			}

			// Int fields take four bytes each, so every write is followed by a 4-byte advance.
			for (int i = 0; i < career.hitCounts.length; ++i) {
				MatchCanvas.writeInt(career.hitCounts[i], saveOffset);
				saveOffset += 4;
			}

			for (int i = 0; i < career.bonuses.length; ++i) {
				MatchCanvas.writeInt(career.bonuses[i], saveOffset);
				saveOffset += 4;
			}

			// The three-level results array is written with the innermost index changing fastest.
			for (int i = 0; i < CareerData.results.length; ++i) {
				for (int j = 0; j < CareerData.results[i].length; ++j) {
					for (int k = 0; k < CareerData.results[i][j].length; ++k) {
						writeInt(CareerData.results[i][j][k], saveOffset);
						saveOffset += 4;
					}
				}
			}

			writeInt(CareerData.round, saveOffset);
			saveOffset += 4;

			writeInt(CareerData.matchIndex, saveOffset);
			saveOffset += 4;

			writeInt(CareerData.phase, saveOffset);
			saveOffset += 4;

			writeInt(career.matchesPlayed, saveOffset);
			saveOffset += 4;

			writeInt(career.matchesWon, saveOffset);
			saveOffset += 4;

			writeInt(CareerData.selectedPair, saveOffset);
			saveOffset += 4;

			for (int i = 0; i < career.scores.length; ++i) {

				writeInt(career.scores[i], saveOffset);
				saveOffset += 4;

			}

			for (int i = 0; i < career.wins.length; ++i) {
				MatchCanvas.writeInt(career.wins[i], saveOffset);
				saveOffset += 4;
			}

			for (int i = 0; i < career.draws.length; ++i) {
				MatchCanvas.writeInt(career.draws[i], saveOffset);
				saveOffset += 4;
			}

			for (int i = 0; i < career.losses.length; ++i) {
				MatchCanvas.writeInt(career.losses[i], saveOffset);
				saveOffset += 4;
			}

			for (int i = 0; i < career.ranking.length; ++i) {
				MatchCanvas.writeInt(career.ranking[i], saveOffset);
				saveOffset += 4;
			}

			// Banner flags are saved one byte each, after the career table.
			for (int i = 0; i < match.bannerShown.length; ++i) {
				if (match.bannerShown[i]) {
					saveBuffer[saveOffset++] = 1;
				} else {
					saveBuffer[saveOffset++] = 0;
				}
			}

			MatchCanvas.writeInt(MenuScreen.menuIndex, saveOffset);
			saveOffset += 4;

			MatchCanvas.writeInt(
					career.selectedLevel, saveOffset);
			saveOffset += 4;

			MatchCanvas.writeInt(career.selectedRow, saveOffset);
			saveOffset += 4;

		} catch (Exception e) {
		}
	}

	/**
	 * Writes whatever serializeGame last left in the buffer; call serializeGame first. The store
	 * is closed again.
	 */
	public static final void persistSave() {
		// The first save adds a record, which is record 1 in a new store; later saves overwrite
		// record 1 with the whole 512-byte buffer.
		try {
			saveStore = RecordStore.openRecordStore(
					"RBS2009RMS_GameSave", true);

			if (saveStore.getNumRecords() == 0) {
				saveStore.addRecord(saveBuffer, 0, saveBuffer.length);
			} else {
				saveStore.setRecord(1, saveBuffer, 0, saveBuffer.length);
			}
			saveStore.closeRecordStore();

		} catch (Exception e) {
		}
	}

	/**
	 * Fills the career, banner and menu fields from record 1 and returns true, or returns false
	 * when there is no store, no record, a wrong version or a read error.
	 */
	public static final boolean loadGame() {
		try {
			// Passing false means a missing store throws, which the catch turns into a false
			// result.
			saveStore = RecordStore.openRecordStore(
					"RBS2009RMS_GameSave", false);

			if (saveStore.getNumRecords() == 0) {
				saveStore.closeRecordStore();
				return false;
			}
			// The record is copied into saveBuffer from offset 0; a record longer than the buffer
			// throws.
			saveStore.getRecord(1, saveBuffer, 0);

			saveStore.closeRecordStore();

			saveOffset = 0;

			// verify this is a real save which is compatible for loading
			if (readInt(saveOffset) != 6) {
				// The store was already closed above, so returning here leaves nothing open.
				return false;
			}

			saveOffset += 4;

			for (int i = 0; i < career.unlocked.length; ++i) {
				// Only a stored byte of 1 reads as true; every other value reads as false.
				career.unlocked[i] = (saveBuffer[saveOffset++] == 1) ? true
						: false;

			}
			for (int i = 0; i < career.mastered.length; ++i) {
				career.mastered[i] = (saveBuffer[saveOffset++] == 1) ? true : false;

			}
			for (int i = 0; i < career.visited.length; ++i) {
				career.visited[i] = (saveBuffer[saveOffset++] == 1) ? true : false;

			}
			for (int i = 0; i < career.perfect.length; ++i) {

				career.perfect[i] = (saveBuffer[saveOffset++] == 1) ? true : false;

			}
			for (int i = 0; i < career.topRowDone.length; ++i) {

				career.topRowDone[i] = (saveBuffer[saveOffset++] == 1) ? true : false;

			}
			for (int i = 0; i < career.midRowDone.length; ++i) {

				career.midRowDone[i] = (saveBuffer[saveOffset++] == 1) ? true : false;

			}
			for (int i = 0; i < career.bottomRowDone.length; ++i) {
				career.bottomRowDone[i] = (saveBuffer[saveOffset++] == 1) ? true : false;

			}

			for (int i = 0; i < career.hitCounts.length; ++i) {
				career.hitCounts[i] = MatchCanvas.readInt(saveOffset);
				saveOffset += 4;
			}

			for (int i = 0; i < career.bonuses.length; ++i) {
				career.bonuses[i] = MatchCanvas.readInt(saveOffset);
				saveOffset += 4;
			}

			for (int i = 0; i < CareerData.results.length; ++i) {
				for (int j = 0; j < CareerData.results[i].length; ++j) {
					for (int k = 0; k < CareerData.results[i][j].length; ++k) {
						CareerData.results[i][j][k] = readInt(saveOffset);
						saveOffset += 4;
					}
				}
			}

			CareerData.round = readInt(saveOffset);
			saveOffset += 4;

			CareerData.matchIndex = readInt(saveOffset);
			saveOffset += 4;

			CareerData.phase = readInt(saveOffset);
			saveOffset += 4;

			career.matchesPlayed = readInt(saveOffset);
			saveOffset += 4;

			career.matchesWon = readInt(saveOffset);
			saveOffset += 4;

			CareerData.selectedPair = readInt(saveOffset);
			saveOffset += 4;

			for (int i = 0; i < career.scores.length; ++i) {
				career.scores[i] = readInt(saveOffset);
				saveOffset += 4;

			}

			for (int i = 0; i < career.wins.length; ++i) {
				career.wins[i] = MatchCanvas.readInt(saveOffset);
				saveOffset += 4;
			}

			for (int i = 0; i < career.draws.length; ++i) {
				career.draws[i] = MatchCanvas.readInt(saveOffset);
				saveOffset += 4;
			}

			for (int i = 0; i < career.losses.length; ++i) {
				career.losses[i] = MatchCanvas.readInt(saveOffset);
				saveOffset += 4;
			}

			for (int i = 0; i < career.ranking.length; ++i) {
				career.ranking[i] = MatchCanvas.readInt(saveOffset);
				saveOffset += 4;
			}

			for (int i = 0; i < match.bannerShown.length; ++i) {
				match.bannerShown[i] = (saveBuffer[saveOffset++] == 1) ? true
						: false;

			}

			MenuScreen.menuIndex = MatchCanvas.readInt(saveOffset);
			saveOffset += 4;

			career.selectedLevel = MatchCanvas.readInt(
					saveOffset);
			saveOffset += 4;

			career.selectedRow = MatchCanvas.readInt(saveOffset);
			saveOffset += 4;

			// Set only after every field has been read.
			saveLoaded = true;

		} catch (Exception e) {
			// Fields read before a failure keep their new values; the game state may be partly
			// restored.
			e.printStackTrace();
			return false;
		}

		return true;

	}

	// stores value little-endian at index
	private static void writeInt(int value, int index) {
		// Example: 300 is stored as the bytes 44, 1, 0, 0, lowest byte first.
		scratchByte = (byte) (value & 255);
		saveBuffer[index] = scratchByte;
		scratchByte = (byte) (value >> 8 & 255);
		saveBuffer[index + 1] = scratchByte;
		scratchByte = (byte) (value >> 16 & 255);
		saveBuffer[index + 2] = scratchByte;
		scratchByte = (byte) (value >> 24 & 255);
		saveBuffer[index + 3] = scratchByte;
	}

	private static int readInt(int index) {
		try {
			// Java bytes are signed, so each byte is read as -128 to 127 before correction.
			byte0 = saveBuffer[index];
			byte1 = saveBuffer[index + 1];
			byte2 = saveBuffer[index + 2];
			byte3 = saveBuffer[index + 3];

			// Adding 256 restores the unsigned value, for example -56 becomes 200.
			if (byte0 < 0) {
				byte0 += 256;
			}
			if (byte1 < 0) {
				byte1 += 256;
			}
			if (byte2 < 0) {
				byte2 += 256;
			}
			if (byte3 < 0) {
				byte3 += 256;
			}

			// Reassembles the little-endian int, so the bytes 44, 1, 0, 0 give 300.
			return byte0 | byte1 << 8 | byte2 << 16 | byte3 << 24;
		} catch (Exception e) {
		}
		// An index past the buffer end reads as 0.
		return 0;
	}

	/**
	 * True while any key is held or a soft key was pressed; the soft key press is consumed.
	 */
	public static final boolean anyKeyPressed() {
		// Short-circuit evaluation means a consumed left action skips the right check, and held
		// digit keys are only read, never cleared.
		return consumeLeftAction() || consumeRightAction() || key1Held || key2Held || key3Held
				|| key4Held || key5Held || key6Held || key7Held || key8Held || key9Held || starHeld
				|| hashHeld;
	}
}

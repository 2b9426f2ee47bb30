/*
 * Runs a nightclub scene as a stage machine that keyPressed advances and processGameLogic
 * animates. The constructor builds five candidate pickup lines and sets up the map and people. The
 * talk opens at stage 0, 14 or 15 depending on contacts and weekNumber. Paying at stage 3 fades
 * into a VIP area with its own crowd. There, three random lines are offered, and canSelectChoice
 * decides whether a contact is added after a short conversation. inputLocked drives the
 * transitions: 1 fades in, 2 slides the VIP banner, -1 fades out, and 0 accepts keys again.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class NightclubEvent extends EventScreen {

	/**
	 * Set to 1 wherever the scene behind the dialog must be redrawn on the next paint; paint
	 * clears it.
	 */
	int needsRepaint = 0;
	byte stage = 0;
	/**
	 * Camera position before entering the VIP area, restored when leaving it.
	 */
	int savedX, savedZ;

	Image facesImage;
	Image personImage;
	DialogLine bubble;
	/**
	 * Three distinct indexes into choiceTexts, picked at stage 7.
	 */
	int[] choices;
	StringList[] choiceTexts;
	/**
	 * Sum of line counts of the three chosen lines; it sizes the stage 7 bubble and is reset when
	 * a choice is confirmed.
	 */
	int totalLength = 0;

	String[] eventWords;

	public ClubProfile profile;
	int               variant        = 0;

	/**
	 * Filled by loadPeople for the VIP area; row contactEvent - 1 is handed to addContact when the
	 * conversation ends.
	 */
	byte[][] choiceGrid;
	int[][]  savedPeople;
	int       selectedChoice = 0;
	String           eventText;
	int              dir            = 0;
	/**
	 * Vertical slide of the VIP banner, moved from -150 to 150 on entry and back on exit.
	 */
	int              vipOffset      = 0;
	Image            vipImage;

	public NightclubEvent( GameContext game, GlobalSettings screen, GameScreen display ) {
		Trace.trace.append( " - eventNightclub" );
		this.profile  = game.clubProfile;
		this.eventWords = new String[] { texts[25], texts[26], texts[27] };
		this.level      = 2;
		this.display    = display;
		this.game       = game;
		this.screen     = screen;

		// getTeamPositionById is zero-based, so one is added for a place from 1, which also picks
		// the ordinal suffix.
		int prevWins = display.career.season.getTeamPositionById( game.userTeam.attributes[10] ) + 1;
		String str   = texts[28];
		// Places 11 to 13 keep the default suffix; otherwise the last digit picks one. For
		// example, 22 gives 2 and texts[30], while 12 stays on texts[28].
		if ( prevWins != 11 && prevWins != 12 && prevWins != 13 ) {
			switch ( prevWins % 10 ) {
			case 1:
				str = texts[29];
				break;
			case 2:
				str = texts[30];
				break;
			case 3:
				str = texts[31];
				break;
			}
		}

		// The prize has to be updated before the lines are built, because the third line shows
		// game.userTeam.prize.
		game.userTeam.updatePrize( display.career.season.getTeamLeagueById( game.userTeam.attributes[10] ), prevWins, game.clubProfile.trophyCount );
		
		// Five lines; index 1 shows weekNumber and index 2 the place and prize, which
		// canSelectChoice's cases 1 and 2 test.
		String[] lines = new String[] { new StringBuffer().append( texts[32] ).append( game.userTeam.name ).append( texts[33] ).toString(), new StringBuffer().append( texts[34] ).append( UiUtils.formatNumber( game.clubProfile.weekNumber ) ).toString(),
				new StringBuffer().append( texts[35] ).append( prevWins ).append( str ).append( texts[36] ).append( UiUtils.formatNumber( game.userTeam.prize ) ).toString(), texts[37], texts[38] };

		this.choiceTexts = new StringList[lines.length];
		for ( int i = 0; i < lines.length; i++ ) {
			this.choiceTexts[i] = UiUtils.wrapText( screen.textRenderer, lines[i], GameScreen.cellSize * 18 );
		}

		init();
		loadImages();
		loadMap();

		initPeople();
		this.personImage = ImageLoader.load( "/gameRunning/person0.png" );
	}

	@Override
	public final void loadImages() {
		Trace.trace.append( " - loadImages" );
		super.loadImages();
	}

	@Override
	public final void processGameLogic() {
		Trace.trace = new StringBuffer( "processGameLogic" );
		// While screen.musicOn is 1, no game logic advances.
		if ( this.screen.musicOn == 1 ) {
			return;
		}

		if ( this.talkState == 0 ) {
			super.processGameLogic();
		}
		else
		if ( this.talkState == 1 ) {
			if ( this.talkStep == 1 ) {
				// Runs once when talk starts (talkStep 1). A full contact list goes to stage 15.
				// Less than the 100000 charged at stage 3 goes to stage 14, and otherwise stage 0
				// begins the offer.
				this.eventText = new StringBuffer().append( this.eventWords[0] ).append( " ++" ).append( this.eventWords[1] ).append( " ++" ).append( this.eventWords[2] ).toString();

				if ( this.game.clubProfile.getNumberOfContacts() == this.game.clubProfile.contacts.length ) {
					this.stage = 15;
				}
				else
				if ( this.game.clubProfile.weekNumber < 100000 ) {
					this.stage = 14;
				}
				else {
					this.stage = 0;
				}

				nextBubble();
				this.talkStep = 0;
			}
			// Slide phase: entering (stage 5) moves the banner down past 150, leaving moves it up
			// past -150; either end switches to fading out (-1).
			if ( this.inputLocked == 2 ) {
				if ( this.stage == 5 ) {
					this.vipOffset++;
					if ( this.vipOffset > 150 ) {
						this.inputLocked = -1;
					}
				}
				else {
					this.vipOffset--;
					if ( this.vipOffset < -150 ) {
						this.inputLocked = -1;
					}
				}
			}
			else
			if ( this.inputLocked != 0 ) {
				// Fade-in adds 5 per tick, so full black takes 51 ticks; at 255 the scene behind
				// is swapped according to stage.
				this.fadeAlpha += 5 * this.inputLocked;
				if ( this.fadeAlpha > 255 ) {
					this.fadeAlpha = 255;
					if ( this.stage == 3 ) {
						this.stage     = 5;
						this.bubble    = null;
						this.floorImage = ImageLoader.load( new StringBuffer().append( "/gameRunning/nigh/special" ).append( this.variant ).append( ".png" ).toString() );
						this.vipImage    = ImageLoader.load( "/gameRunning/vip.png" );
						this.inputLocked  = 2;
						this.savedX = this.cameraX;
						this.savedZ = this.cameraY;
						// Camera moves up five tiles for the VIP area; the current people are kept
						// in savedPeople for the return.
						this.cameraY -= this.tileSize * 5;
						this.vipOffset = -150;
						this.savedPeople = this.peopleState;

						this.choiceGrid = new byte[5][16];
						loadPeople( this.choiceGrid, this.floorTile + 1, true, (byte)6 );
					}
					else
					if ( this.stage == 9 ) {
						// Failed attempt: the banner slides back from 150 and the main floor's
						// people and camera come back.
						this.stage = 10;
						nextBubble();

						this.vipOffset = 150;
						for ( int i = 0; i < this.peopleState.length; i++ ) {
							this.peopleState[i][0] = Math.abs( this.game.random.nextInt() % 2 );
						}
						this.peopleState = this.savedPeople;
						this.inputLocked  = 2;
						this.cameraY = this.savedZ;
						this.cameraX = this.savedX;
					}
					else {
						for ( int i = 0; i < this.peopleState.length; i++ ) {
							this.peopleState[i][0] = Math.abs( this.game.random.nextInt() % 2 );
						}
						this.peopleState  = this.savedPeople;
						this.inputLocked  = 0;
						this.talkState = 0;
						this.cameraY = this.savedZ;
						this.cameraX = this.savedX;
					}
				}
				else
				if ( this.fadeAlpha < 0 ) {
					this.fadeAlpha = 0;
					this.inputLocked  = 0;
				}
			}

			// Stages 5 and 11 let the player walk in the VIP area once no transition is running.
			if ( ( this.stage == 5 || this.stage == 11 ) && this.inputLocked == 0 ) {
				super.processGameLogic();
				this.needsRepaint = 1;
			}
		}
	}

	private void nextBubble() {
		Trace.trace.append( " - nextBubble" );
		if ( this.facesImage == null ) {
			this.facesImage = ImageLoader.load( "/gameRunning/faces.png" );
			// Keeps only the sixth of seven equal-width columns of the faces sheet, starting at x
			// = width / 7 * 5.
			this.facesImage = Image.createImage( this.facesImage, this.facesImage.getWidth() / 7 * 5, 0, this.facesImage.getWidth() / 7, this.facesImage.getHeight(), 0 );
		}

		// Stages without a case here (4, 5, 11, 12) keep the current bubble.
		switch ( this.stage ) {
		case 0:
			this.bubble = new DialogLine( texts[39], texts[45], this.display, this.facesImage, false );
			break;
		case 1:
			this.bubble = new DialogLine( texts[40], texts[45], this.display, this.facesImage, false );
			break;
		case 2:
			this.bubble = new DialogLine( this.eventText, this.game.clubProfile.clubName, this.display, this.game.clubProfile.profileIcon, true );
			break;
		case 3:
			String txt = "";
			switch( this.variant ) {
			case 0:
				txt = texts[41];
				break;
			case 1:
				txt = texts[42];
				break;
			case 2:
				txt = texts[43];
				break;
			}
			this.bubble = new DialogLine( txt, texts[45], this.display, this.facesImage, false );
			break;
		case 6:
			this.bubble = new DialogLine( texts[44], texts[47], this.display, this.personImage, false );
			break;
		case 7:
			{
				int i = 0;
				String str = "";
				this.choices = new int[3];

				// pick three distinct random choices
				int idx;
				// Draws until three distinct indexes are found; this needs choiceTexts to hold at
				// least three entries, and it holds five.
				while ( i != this.choices.length ) {
					idx = Math.abs( this.game.random.nextInt() % this.choiceTexts.length );
					// Chosen indexes are kept as ",i" in str. With single-digit indexes, one entry
					// can never match part of another.
					if ( str.indexOf( new StringBuffer().append( "," ).append( idx ).toString() ) != -1 ) {
						continue;
					}
					this.totalLength += this.choiceTexts[idx].lineCount();
					str = new StringBuffer().append( str ).append( "," ).append( idx ).toString();
					this.choices[i] = idx;
					i++;
				}
				String s = "";
				// Bubble text is only totalLength + 1 " +" tokens, so its size follows the chosen
				// lines that paint draws over it.
				for ( idx = 0; idx < this.totalLength + 1; ++idx) {
					s = new StringBuffer( s ).append( " +" ).toString();
				}
				this.bubble = new DialogLine( s, this.display.career.clubProfile.clubName, this.display, this.game.clubProfile.profileIcon, true );
			}
			break;
		case 8:
			this.bubble = new DialogLine( texts[48], texts[52], this.display, this.personImage, false );
			break;
		case 10:
			this.bubble = new DialogLine( texts[50], texts[45], this.display, this.facesImage, false );
			break;
		case 13:
			this.bubble = new DialogLine( texts[51], texts[45], this.display, this.facesImage, false );
			break;
		case 9:
			this.bubble = new DialogLine( texts[49], texts[52], this.display, this.personImage, false );
			break;
		case 14:
			this.bubble = new DialogLine( texts[75], texts[45], this.display, this.facesImage, false );
			break;
		case 15:
			this.bubble = new DialogLine( this.display.messages[69], texts[45], this.display, this.facesImage, false );
			break;
		}
	}

	@Override
	public final void paint( Graphics g ) {
		Trace.trace.append( " - paint" );

		// Layers are painted scene first, then bubble, conversation line and menu overlay, so
		// later ones stay on top.
		if ( this.talkState == 1 ) {
			if ( this.needsRepaint == 1 || this.inputLocked != 0 ) {
				super.paint( g );
				this.needsRepaint = 0;
			}

			if ( this.bubble != null ) {
				super.paint( g );
				this.bubble.paint( g );
			}
			if ( this.stage == 12 ) {
				super.paint( g );
				if ( this.dialogLines != null ) {
					this.dialogLines[this.convoIndex].paint( g );
				}
			}

			if ( this.display.requestMenu ) {
				super.paint( g );
			}
			switch ( this.stage ) {
			case 2:
				// Highlight row moves two text lines per variant, matching where each eventWords
				// entry falls in the bubble.
				this.display.headerY = this.bubble.y - DialogLine.padding + this.screen.textRenderer.lineHeight * ( this.variant * 2 );
				this.display.drawArrows( g, GameScreen.cellSize, GameScreen.cellSize * 18 );
				this.screen.textRenderer.drawTextHeight( g, this.display.clipWidth / 2, this.display.headerY, this.eventWords[this.variant], 1, 0 );
				break;
			case 7:
				// Menu starts at the bubble's inner top; each choice takes its wrapped lines plus
				// one blank line.
				this.menuY = this.bubble.y - DialogLine.padding;
				this.screen.textRenderer.swapGlyphSet( 0 );
				for ( int i = 0; i < this.choices.length; i++ ) {
					if ( this.selectedChoice == i ) {
						g.setColor( 12303359 );
						g.fillRect( GameScreen.cellSize * 2, this.menuY, GameScreen.cellSize * 16, this.screen.textRenderer.lineHeight * this.choiceTexts[this.choices[i]].lineCount() );
						g.setColor( 0 );
						g.drawRect( GameScreen.cellSize * 2, this.menuY, GameScreen.cellSize * 16, this.screen.textRenderer.lineHeight * this.choiceTexts[this.choices[i]].lineCount() );
					}

					for ( int j = 0; j < this.choiceTexts[this.choices[i]].lineCount(); j++ ) {
						this.menuY += this.screen.textRenderer.drawText( g, this.display.clipWidth / 2, this.menuY, this.choiceTexts[this.choices[i]].getLine( j ), 1, 0 );
					}
					this.menuY += this.screen.textRenderer.lineHeight;
				}
				this.screen.textRenderer.swapGlyphSet( 0 );
				break;
			case 10:
			case 13:
				this.skipTalk = 1;
				break;
			}
			
			super.postPaint( g );
			if ( this.inputLocked == 2 ) {
				g.setColor( 0 );
				g.fillRect( 0, 0, this.display.clipWidth, this.display.clipHeight );
				g.setClip( 0, this.display.clipHeight / 2 - this.vipImage.getHeight() / 4, 1000, this.vipImage.getHeight() / 2 );
				int idx;
				// nextInt() % 120 lies in -119..119; when idx / 10 is even, dir is recomputed. dir
				// is 1 when vipOffset + idx > 0 and 0 otherwise.
				if ( ( ( idx = this.display.career.random.nextInt() % 120 ) / 10 ) % 2 == 0 ) {
					this.dir = 0;
					if ( this.vipOffset + idx > 0 ) {
						this.dir = 1;
					}
				}
				// Anchor 17 is HCENTER | TOP. Shifting up by half the image height when dir is 1
				// shows the lower half of vipImage through the clip band.
				g.drawImage( this.vipImage, this.display.clipWidth / 2, this.display.clipHeight / 2 - this.vipImage.getHeight() / 4 - this.vipImage.getHeight() / 2 * this.dir, 17 );
				g.setClip( 0, 0, this.display.clipWidth, this.display.clipHeight );
			}
		}
		else {
			super.paint( g );
			super.postPaint( g );
		}

		if ( this.inputLocked == 1 || this.inputLocked == -1 ) {
			super.drawTransition( g );
		}
	}

	@Override
	public final void drawSoftKeys( Graphics g ) {
		if ( this.stage == 0 && this.talkState == 1 ) {
			this.display.drawSoftkeys( g, this.display.keyBack, this.display.keySelect, this.display.noKey );
		}
		else
		if ( this.stage == 5 ) {
			this.display.drawSoftkeys( g, this.display.keyMenu, this.display.noKey, this.display.noKey );
			if ( this.contactEvent != 0 ) {
				this.display.drawSoftkeys( g, this.display.noKey, this.display.keySelect, this.display.noKey );
			}
		}
		else
		if ( this.stage == 2 ) {
			this.display.drawSoftkeys( g, this.display.noKey, this.display.keySelect, this.display.noKey );
			this.display.drawArrows( g, this.display.arrowUp, this.display.arrowDown );
		}
		else {
			super.drawSoftKeys( g );
		}
	}

	@Override
	public final void keyPressed( int keyCode ) {
		Trace.trace.append( " - keyPressed" );

		if ( this.inputLocked != 0 ) {
			return;
		}
		if ( this.talkState == 1 ) {
			// Right softkey in stages 0 and 1 drops the dialog and returns to normal play.
			if ( this.screen.keyAction == this.screen.rightSoftKey && this.stage <= 1 ) {
				this.facesImage  = null;
				this.bubble = null;
				this.talkState = 0;
			}
			else
			if ( this.screen.keyAction == this.screen.rightSoftKey && this.stage == 5 ) {
				this.display.requestMenu = true;
				this.display.nextScreen = 2;
			}
			if ( this.screen.keyAction == 2 || this.screen.keyAction == 5 ) {
				;
			}
			else
			if ( this.screen.keyAction == 6 ) {
				if ( this.stage == 2 ) {
					this.variant++;
					this.variant %= 3;
				}
				else
				if ( this.stage == 7 ) {
					this.selectedChoice++;
					this.selectedChoice %= 3;
				}
			}
			else
			if ( this.screen.keyAction == 1 ) {
				if ( this.stage == 2 ) {
					this.variant--;
					if ( this.variant == -1 ) {
						this.variant = 2;
					}
				}
				else
				if ( this.stage == 7 ) {
					this.selectedChoice--;
					if ( this.selectedChoice == -1 ) {
						this.selectedChoice += 3;
					}
				}
			}
			else
			if ( this.screen.keyAction == 8 ) {
				switch ( this.stage ) {
				case 0:
					this.stage = 1;
					nextBubble();
					break;
				case 1:
					this.stage = 2;
					nextBubble();
					break;
				case 2:
					this.stage = 3;
					nextBubble();
					break;
				case 3:
					// Confirming the offer charges 100000 from weekNumber and starts the fade into
					// the VIP area.
					this.fadeAlpha    = 0;
					this.inputLocked  = 1;
					this.profile.weekNumber -= 100000;
					break;
				case 5:
					if ( this.contactEvent != 0 ) {
						this.stage = 6;
						nextBubble();
					}
					break;
				case 6:
					if ( this.contactEvent != 0 ) {
						this.stage = 7;
						nextBubble();
					}
					break;
				case 7:
					// Stages 5 to 7 and 11 only advance while contactEvent is non-zero.
					if ( this.contactEvent != 0 ) {
						this.totalLength = 0;
						if ( canSelectChoice() ) {
							this.stage       = 8;
						}
						else {
							this.stage = 9;
						}
						nextBubble();
					}
					break;
				case 8:
					// Success lets the player walk again (stage 11) before the conversation
					// starts.
					this.stage  = 11;
					this.bubble = null;
					break;
				case 9:
					this.inputLocked  = 1;
					this.fadeAlpha    = 0;
					break;
				case 10:
					this.talkState = 0;
					break;
				case 13:
					this.inputLocked  = 1;
					this.fadeAlpha    = 0;
					break;
				case 11:
					if ( this.contactEvent != 0 ) {
						// Every speaker other than the club is renamed to the VIP person's name.
						makeConvo( this.hugOptions, ImageLoader.load( "/gameRunning/person0.png" ) );

						for ( int i = 0; i < this.dialogLines.length; i++ ) {
							if ( !this.dialogLines[i].speaker.equals( this.game.clubProfile.clubName )) {
								this.dialogLines[i].speaker = texts[47];
							}
						}
						
						this.stage        = 12;
						this.needsRepaint = 1;
					}
					break;
				case 12:
					// Steps through the conversation; after its last line the contact is added and
					// stage 13 shows the closing bubble.
					if ( this.convoIndex != this.dialogLines.length - 1 ) {
						this.convoIndex++;
						this.needsRepaint = 1;

						break;
					}
					this.dialogLines = null;

					int index = this.game.clubProfile.addContact( this.choiceGrid[this.contactEvent - 1] );
					this.game.clubProfile.assignPlayersToAgent( 0, index );

					this.stage        = 13;
					this.needsRepaint = 1;
					nextBubble();

					break;
				case 14:
				case 15:
					this.talkState = 0;
					this.hasTalked = false;
					break;
				}
				this.needsRepaint = 1;
			}
		}
		else {
			super.keyPressed( keyCode );
		}
	}
	
	private boolean canSelectChoice() {
		Trace.trace.append( " - processText" );

		// Indexes match the lines built in the constructor. Other indexes fall through to true.
		switch ( this.choices[this.selectedChoice] ) {
		case 0:
			if ( this.game.season.getTeamLeagueById( this.game.userTeam.attributes[10] ) != 0 ) {
				return false;
			}
			// nextInt() % 2 is -1, 0 or 1, and only 0 passes, so about half of the attempts fail.
			if ( this.game.random.nextInt() % 2 != 0 ) {
				return false;
			}
			break;
		case 1:
			if ( this.game.clubProfile.weekNumber < 100000000 ) {
				return false;
			}
			break;
		case 2:
			if ( this.game.season.getTeamLeagueById( this.game.userTeam.attributes[10] ) != 0 ) {
				return false;
			}
			// getTeamPositionById is zero-based here, so positions 0 to 10, the top eleven places,
			// pass.
			if ( this.game.season.getTeamPositionById( this.game.userTeam.attributes[10] ) > 10 ) {
				return false;
			}
			break;
		case 3:
		case 4:
			if ( Math.abs( this.game.random.nextInt() % 2 ) != 0 ) {
				return false;
			}
			break;
		}
		return true;
	}
}

/*
 * Shows the end-of-game summary and then an upload code derived from the final score. The
 * constructor loads the screen's text lines and ends the session; it also computes the score and
 * builds the code once. paint then lays out a boxed title, the wrapped mode text and one of two
 * bodies, chosen by currentState. handleInput moves from the results body to the code body on the
 * first confirm key, then leaves the screen on the next one.
 */
import javax.microedition.lcdui.Graphics;

public final class GameEndScreen extends BaseScreen {

	/**
	 * Built once in the constructor; drawUploadCode only prints it.
	 */
	String   code;
	int      score;
	/**
	 * Running vertical position for layout; every paint restarts it, so rows do not drift between
	 * frames.
	 */
	int cursorY;
	int bottomY;

	BitmapFont                     font;
	String[]                       textLines;
	StringList                     menuText;
	GameScreen                    session;
	int                    rating;
	/**
	 * Starts equal to inputState, so the results body shows first; handleInput's increment makes
	 * it equal uploadState.
	 */
	int                    currentState   = 0;
	int                    inputState     = 0;
	int                    uploadState    = 1;
	String[]                       levelTexts;
	String                         levelTextName;

	public GameEndScreen( GlobalSettings gameCanvas, Object o ) {
		Trace.currentMethod   = "gameEnd";
		StringList txt = UiUtils.loadTextFile( "/commonFiles/extGameEnd.txt", this );
		this.textLines  = new String[txt.lineCount()];
		for ( int i = 0; i < this.textLines.length; i++ ) {
			this.textLines[i] = txt.getLine( i );
		}
		// Seven mode texts taken from fixed positions in the text file; gameMode 1 to 7 selects
		// one through index gameMode - 1.
		this.levelTexts = new String[] { this.textLines[10], this.textLines[11], this.textLines[12], this.textLines[13], this.textLines[16], this.textLines[17], this.textLines[18] };
		this.gameCanvas    = gameCanvas;
		this.career    = gameCanvas.career;
		this.font       = gameCanvas.textRenderer;

		gameCanvas.midlet.gameCanvas.loadBackgroundImages();
		this.session = ((GameScreen) o);
		this.session.endGame();

		this.rating   = this.session.getRating();
		this.levelTextName   = this.levelTexts[this.session.gameMode - 1];
		// The placeholder word REPLACE in the mode text becomes the session's target name before
		// wrapping.
		this.levelTextName   = UiUtils.replace( this.levelTextName, "REPLACE", this.session.targetName );
		this.menuText = UiUtils.wrapText( gameCanvas.textRenderer, this.levelTextName, ValueBoxRenderer.boxWidth );
		// Terms are summed with int arithmetic, and 2 * weekNumber / 100 divides after
		// multiplying. Example: rating 2, league 1, matchRecord[0] 5, weekNumber 50000, reputation
		// 300, chapter 1 give 12000 + 400 + 1000 + 1000 + 6 + 2000 = 16406.
		this.score = 6000 * this.rating + 400 * this.session.career.season.getTeamLeagueByTeam( this.career.userTeam ) + 200 * this.career.userTeam.matchRecord[0] + 2 * this.career.clubProfile.weekNumber / 100 + 2
				* this.career.userTeam.reputation / 100 + 1000 * ( this.career.clubProfile.storyChapter + 1 );
		this.score /= 100;
		// Modes other than 1 and 4 get a further tenfold cut; the example's 16406 becomes 164 and
		// then 16.
		if ( this.session.gameMode != 1 && this.session.gameMode != 4 ) {
			this.score /= 10;
		}
		this.code = Integer.toHexString( this.score );

		// check letter from the hex digits of the score
		int i = 0;
		for (int j = 0; j < this.code.length(); j++ ) {
			i += this.code.charAt( j );
		}
		// Sum of the hex characters folded into A..Z. Example: score 26 gives "1a", 49 + 97 = 146,
		// 146 % 26 = 16, and 16 + 65 is 'Q'.
		i = i % 26;
		i += 65;

		// chapter-dependent prefix
		int j = 0;
		// A chapter outside -1 to 4 leaves j at 0, so the prefix is "0".
		if ( this.career.clubProfile.storyChapter == -1 ) j = 153;
		else
		if ( this.career.clubProfile.storyChapter == 0 ) j = 139;
		else
		if ( this.career.clubProfile.storyChapter == 1 ) j = 167;
		else
		if ( this.career.clubProfile.storyChapter == 2 ) j = 164;
		else
		if ( this.career.clubProfile.storyChapter == 3 ) j = 151;
		else
		if ( this.career.clubProfile.storyChapter == 4 ) j = 159;

		// Second letter mixes the prefix value with the first letter. Example: chapter 0 (139)
		// with 'Q' (81) gives 220 % 26 = 12, which is 'M'.
		int k = ( j + i ) % 26;
		k += 65;

		// Layout is prefix hex, mixed letter, dash, score hex, check letter. For the examples
		// above this gives "8bM-1aQ", and upper-casing yields "8BM-1AQ".
		this.code = new StringBuffer().append( Integer.toHexString( j ) ).append( (char) k ).append( "-" ).append( this.code ).append( (char) i ).toString();
		this.code = code.toUpperCase();
	}

	@Override
	public final void paint( Graphics g ) {
		Trace.currentMethod = "paint";

		this.cursorY   = this.gameCanvas.frameLimit + this.gameCanvas.frameLimit;
		// Box height leaves four text lines below it for the body rows and footer.
		this.bottomY = this.gameCanvas.screenHeight - this.cursorY - this.font.lineHeight * 4;

		g.setColor( 16777215 );

		ValueBoxRenderer.drawBlueBox( g, -10, this.cursorY, this.clipWidth + 20, this.bottomY );
		// Title is raised half a line and the offset is undone afterwards, so the following text
		// starts where it would without the shift.
		this.cursorY -= this.font.lineHeight / 2;
		drawUnderline( g, this.textLines[0], 0 );
		this.cursorY += this.font.lineHeight / 2;

		// drawText returns the height it used, which is added to cursorY so each wrapped line goes
		// under the previous one.
		for ( int i = 0; i < this.menuText.lineCount(); i++ ) {
			this.cursorY += this.gameCanvas.textRenderer.drawText( g, this.clipWidth / 2, this.cursorY, this.menuText.getLine( i ), 1, 0 );
		}
		this.cursorY += this.font.lineHeight;
		if ( this.currentState == this.inputState ) {
			drawResults( g );
		}
		else
		if ( this.currentState == this.uploadState ) {
			drawUploadCode( g );
		}

		// Anchor 36 is Graphics.BOTTOM | Graphics.LEFT, so the footer's bottom-left corner sits at
		// the screen's bottom edge.
		g.drawImage( this.session.footerImage, 0, this.gameCanvas.screenHeight, 36 );
		
		drawSoftkeys( g, this.noKey, this.keySelect, this.noKey );
	}

	private void drawResults( Graphics g ) {

		// Each row draws a label and a value at the same centre x with different alignment
		// arguments. Only the value call advances cursorY, so both share one line.
		this.font.drawText( g, this.gameCanvas.screenWidth / 2, this.cursorY, this.textLines[1], 2, 0 );
		this.cursorY += this.font.drawText( g, this.gameCanvas.screenWidth / 2, this.cursorY, new StringBuffer().append( " $" ).append( UiUtils.formatNumber( this.career.clubProfile.weekNumber ) ).toString(
				), 0, 0 );
 
		this.font.drawText( g, this.gameCanvas.screenWidth / 2, this.cursorY, this.textLines[2], 2, 0 );
		this.cursorY += this.font.drawText( g, this.gameCanvas.screenWidth / 2, this.cursorY, new StringBuffer().append( " $" ).append( UiUtils.formatNumber( this.career.userTeam.reputation ) ).toString(),
				 0, 0 );

		this.font.drawText( g, this.gameCanvas.screenWidth / 2, this.cursorY, this.textLines[3], 2, 0 );
		this.cursorY += this.font.drawText( g, this.gameCanvas.screenWidth / 2, this.cursorY, new StringBuffer().append( " " ).append( this.rating ).toString(), 0, 0 );

		this.font.drawText( g, this.gameCanvas.screenWidth / 2, this.cursorY, this.textLines[4], 2, 0 );
		
		if( this.session.career.season.getTeamLeagueByTeam( this.career.userTeam ) == 0 ) {
			this.cursorY += this.font.drawText( g, this.gameCanvas.screenWidth / 2, this.cursorY, this.textLines[7], 0, 0 );
		}
		else
		if( this.session.career.season.getTeamLeagueByTeam( this.career.userTeam ) == 1 ) {
			this.cursorY += this.font.drawText( g, this.gameCanvas.screenWidth / 2, this.cursorY, this.textLines[8], 0, 0 );
		}
		else
		if( this.session.career.season.getTeamLeagueByTeam( this.career.userTeam ) == 2 ) {
			this.cursorY += this.font.drawText( g, this.gameCanvas.screenWidth / 2, this.cursorY, this.textLines[9], 0, 0 );
		}
		
		this.font.drawText( g, this.gameCanvas.screenWidth / 2, this.cursorY, this.textLines[5], 2, 0 );
		this.cursorY += this.font.drawText( g, this.gameCanvas.screenWidth / 2, this.cursorY, new StringBuffer().append( " " ).append( this.career.userTeam.matchRecord[0] ).toString(), 0, 0 );
		
		this.cursorY += this.font.lineHeight;
		
		this.font.drawText( g, this.gameCanvas.screenWidth / 2, this.cursorY, this.textLines[6], 2, 0 );
		this.cursorY += this.font.drawText( g, this.gameCanvas.screenWidth / 2, this.cursorY, new StringBuffer().append( " " ).append( UiUtils.formatNumber( this.score ) ).toString(), 0, 0 );

		g.drawImage( this.session.footerImage, 0, this.gameCanvas.screenHeight, 36 );
		drawSoftkeys( g, this.noKey, this.keySelect, this.noKey );

		g.drawImage( this.session.footerImage, 0, this.gameCanvas.screenHeight, 36 );
		drawSoftkeys( g, this.noKey, this.keySelect, this.noKey );
	}

	private void drawUploadCode( Graphics g ) {
		Trace.currentMethod = "drawUpload";
		this.font.drawText( g, this.gameCanvas.screenWidth / 2, this.cursorY, this.textLines[14], 2, 0 );
		this.cursorY += this.font.drawText( g, this.gameCanvas.screenWidth / 2, this.cursorY, new StringBuffer().append( " " ).append( this.code ).toString(), 0, 0 );
	}

	private void drawUnderline( Graphics g, String text, int i ) {
		Trace.currentMethod = "drawUnderline";
		// cursorY moves past the text first, so the line sits under it, offset upward by i. Its
		// span is the normalizeText value centred on the middle of the clip.
		this.cursorY += this.gameCanvas.textRenderer.drawTextHeight( g, this.clipWidth / 2, this.cursorY - i, text, 1, 0 );
		g.setColor( 16777215 );
		g.drawLine( this.clipWidth / 2 - this.gameCanvas.textRenderer.normalizeText( text ) / 2, this.cursorY - i, this.clipWidth / 2 + this.gameCanvas.textRenderer.normalizeText( text ) / 2, this.cursorY - i );
	}

	@Override
	public final void handleInput() {
		Trace.currentMethod = "input";
		// The first confirm rewraps menuText to the upload instructions and switches to the code
		// body. A later one leaves for screen 2.
		if( this.gameCanvas.keyAction == 8 ) {
			if ( this.currentState == this.inputState ) {
				menuText = UiUtils.wrapText( this.gameCanvas.textRenderer, textLines[15], ValueBoxRenderer.boxWidth );
				this.currentState++;
				return;
			}
			GameCanvasBase.screenManager.switchScreen( (byte)2 );
 		}
	}
}

import javax.microedition.lcdui.Graphics;

//Textbox Class
public final class DynamoInputBox extends Widget {

	//Users Input Text
	public static TextBuffer carBuff;//input buffer containing string
	//Capitalization Options
	public boolean specialCaps = true;//enables auto-capitalization
	public byte capitalizationOption = 1;//stores capitalization mode
	public static byte capitalizeNone = 0;//stores wether to capitalize
	public static byte capitalizeFirst = 1;//stores wether to capitalize the first letter
	public static byte capitalizeWords = 2;//stores wether to capitalize the first letter of each word

	//Line Limit
	public boolean limitLines = false;
	public int maxLines = 0;//lines allowed

	//Last Contents of Buffer
	public String beforeLastEntry;//string containing contents of buffer before last input

	int maxChars;

	//DynamoInputBox Constructor
	public DynamoInputBox(String str, int x, int y, int halfTabWidth, int tabHeight, BitmapFont font) {
		Trace.traceMethod = "dynamoInputBox";

		// The buffer is static, so every box shares it, and each constructor replaces its
		// contents.
		if (carBuff == null)

			//Establish Textbox
			carBuff = new TextBuffer();//initialize text buffer instance if it the instance doesn't exist

		//Format Carriage Buffer
		str = str.toLowerCase();//convert string to lower-case
		carBuff.set(str);//set carriage buffer contents

		//Define Data
		this.width = halfTabWidth;//store width of box
		this.lineCount = tabHeight;//store height of box
		this.font = font;//store font
		this.x = x;//store x-position
		this.y = y;//store y-position

		//Align Buffer Contents by Wrapping
		super.lines = UiUtils.wrapText(this.font,carBuff.toString(), halfTabWidth);//wrap text to a width of halfTabWidth
		super.lines.size();

	}

	//Set Line Limit
	public final void setLineLimit(int maxLines) {

		Trace.traceMethod = "setLineLimit";
		this.limitLines = true;
		this.maxLines = maxLines;
		// The box is sized to the limit at once.
		this.lineCount = maxLines;

	}

	//Set Capitalization Options
	public final void setCaps(int capFlag) {
		Trace.traceMethod = "setCaps";
		if (capFlag == capitalizeNone) {
			specialCaps = false;
			capitalizationOption = capitalizeNone;
		} else {
			specialCaps = true;
			capitalizationOption = (byte)capFlag;
		}
	}

	//Retrieve Contents
	public final String getText() {
		Trace.traceMethod = "getText";
		if (specialCaps) {//if capitalization is enabled
			StringBuffer carBuffer = new StringBuffer(carBuff.toString());//retrieve carbuffer and store it in stringBuffer
			boolean capFlag = true;//stores if first character of word should be uppercase
			for (int i = 0; i < carBuffer.length(); i++) {
				// Any character at or above 'a' is shifted down by 32 while the flag is set.
				// Digits, spaces and periods leave the flag set, so it carries over to the next
				// such character.
				if (carBuffer.charAt(i) >= 97 && capFlag == true) {//if the character in the string is a lowercase alpha
					carBuffer.setCharAt(i,(char)(carBuffer.charAt(i) - 32));//switch to uppercase
					capFlag = false;//flag word as capitalized
				}
				// capitalizeFirst re-arms after '.' and capitalizeWords after ' '. "ab. cd ef"
				// gives "Ab. Cd ef" with the first and "Ab. Cd Ef" with the second.
				if (capitalizationOption == capitalizeFirst)
					if (carBuffer.charAt(i) == '.')//if character is a period, flag next alpha to be capitalized
						capFlag = true;
					if (capitalizationOption == capitalizeWords) {
						if (carBuffer.charAt(i) == ' ')//if character is a space, flag next alpha to be capitalized
							capFlag = true;
					}
			}
			return carBuffer.toString();//return string
		} else
			return carBuff.toString();//return text without capitalizing anything
	}

	//Draw Contents of Buffer to Screen
	public final void paint(Graphics g) {
		Trace.traceMethod = "paint";
		super.paint(g);
		for (int i = 0; i < super.lines.size(); i++)
		{
			//centre of line i, the lines centred in the box as a block
			int lineY = y + (height / 2) + (i * 2 + 1 - super.lines.size()) * font.lineHeight / 2;
			//draw the cursor
			g.setColor(0xffffff);
			// With the cursor inside the text, the underline is moved back by the width of the
			// line's last character.
			if (carBuff.cursor == -1) //if the cursor is at the end of the buffer
				g.fillRect(x + paddingX + font.normalizeText(super.lines.get(i)) , lineY + (font.lineHeight / 2), 10, 1);
			else //if the cursor is in the buffer somewhere
				g.fillRect(x + paddingX + font.normalizeText(super.lines.get(i)) - font.normalizeText("" + super.lines.get(i).charAt(super.lines.get(i).length() - 1)), lineY + (font.lineHeight / 2), 10, 1);

			font.drawAligned(g, x + paddingX, lineY, (Object) super.lines.get(i), 0, 3);
		}
	}

	//Keypress - Add Character
	public final void keyPressed(int keyCode) {
		Trace.traceMethod = "keyPressed";

		// The backup is only needed when a line limit can force an undo.
		if (limitLines) //if there is a limit to how many lines there can be
			beforeLastEntry = carBuff.toString();//backup the carriage buffer contents

		// Only key codes 48-57, the characters '0' to '9', are appended. -8 deletes, and any other
		// key just rewraps.
		if (keyCode > 47 && keyCode < 58)//1,2,3,...,9,0
			carBuff.append(keyCode);//add character to buffer
		else if (keyCode == -8)//backspace
			carBuff.backspace();//delete last character in stringBuffer

		super.lines = UiUtils.wrapText(font,carBuff.toString(), width);//align text to the half tab width
		lineCount = super.lines.size();//store number of lines

		//Limit Textbox Lines
		if (limitLines) { //if lines are limited
			// A key that pushes the text to maxLines+1 lines is undone by restoring the backup and
			// rewrapping.
			if (maxLines + 1 == super.lines.size()) {//if the line limit has been reached by this key press
				carBuff.set(beforeLastEntry);//restore the buffer
				super.lines = UiUtils.wrapText(font,carBuff.toString(), width);//update the lines
				lineCount--;//restore line count
				return;
			}
		} else if (lineCount <= maxChars + 1) {
			lineCount += 1;//increase line count
		}
	}

}

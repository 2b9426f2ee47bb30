/**
 * The text typed into a DynamoInputBox with the phone's digit keys, by multi-tap: a key pressed
 * again within a second steps to its next letter, any other key starts a new letter. cursor is the
 * index of the letter still being chosen, or -1 when there is none.
 */
public final class TextBuffer {

    static final String[] KEY_LETTERS = {" 0", ".,1", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9"};
    static final int TAP_TIME = 1000;

    StringBuffer text = new StringBuffer();
    public int cursor = -1;
    int lastKey = -1;
    long lastTime;

    public final void set(String s) {
        text = new StringBuffer(s);
        // The cursor is cleared, so the next key starts a new letter rather than changing one in
        // the new text.
        cursor = -1;
    }

    public final String toString() {
        return text.toString();
    }

    /**
     * keyCode is '0' to '9'.
     */
    public final void append(int keyCode) {
        // A keyCode outside '0' to '9' throws ArrayIndexOutOfBoundsException.
        String letters = KEY_LETTERS[keyCode - '0'];
        long now = System.currentTimeMillis();
        if (cursor != -1 && keyCode == lastKey && now - lastTime < TAP_TIME) {
            // The letter steps on and wraps around. Five quick taps of '2' give a, b, c, 2 and
            // then a again.
            text.setCharAt(cursor, letters.charAt((letters.indexOf(text.charAt(cursor)) + 1) % letters.length()));
        } else {
            cursor = text.length();
            text.append(letters.charAt(0));
        }
        lastKey = keyCode;
        lastTime = now;
    }

    public final void backspace() {
        if (text.length() > 0) {
            text.setLength(text.length() - 1);
        }
        // Deleting ends the letter being chosen, so the next tap always appends.
        cursor = -1;
    }
}

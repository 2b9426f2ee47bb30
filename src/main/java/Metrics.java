/**
 * Layout sizes shared by the text boxes: insets[1] is the side inset that ScrollingTextBox adds
 * back to its wrap width on each side.
 */
public final class Metrics {

    /**
     * These are zero until something sets them, so by default the inset adds nothing.
     */
    public static int[] insets = {0, 0};
}

import java.util.Vector;

/**
 * A list of text lines: what UiUtils.loadTextFile reads and wrapText makes. getLine and lineCount
 * are the same as get and size.
 */
public class StringList {

    Vector items = new Vector();

    public final void add(String s) {
        items.addElement(s);
    }

    public final String get(int i) {
        return (String) items.elementAt(i);
    }

    public final String getLine(int i) {
        return get(i);
    }

    public final int size() {
        return items.size();
    }

    public final int lineCount() {
        return size();
    }

    public final void prepend(String s) {
        // Every existing line moves up one index.
        items.insertElementAt(s, 0);
    }

    public final void set(int i, String s) {
        // Like Vector, this throws ArrayIndexOutOfBoundsException for an index outside 0 to size()
        // - 1. remove behaves the same way.
        items.setElementAt(s, i);
    }

    public final void remove(int i) {
        items.removeElementAt(i);
    }

    public final void clear() {
        items.removeAllElements();
    }

    public final String[] toArray() {
        // The array is new, so changing it leaves the list as it was.
        String[] lines = new String[items.size()];
        items.copyInto(lines);
        return lines;
    }
}

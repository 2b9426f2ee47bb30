/**
 * The trace holder that nearly every file writes and nothing reads: the name of the method or step
 * last entered, the game-logic trace and the "updating" flags. The files reach it under several
 * class names, which are declared below as names of this one holder.
 */
public class Trace {

    public static String lastMethod, current, traceMethod, location, tag, currentMethod,
            currentFunction, lastCall, title;

    public static StringBuffer trace = new StringBuffer(), log = new StringBuffer();

    public static int updatingFlag, debugFlag, transitionType;
}

/**
 * Debug and DebugLog add nothing, so Debug.tag and Trace.tag are one and the same static field.
 */
class Debug extends Trace {
}

class DebugLog extends Trace {
}

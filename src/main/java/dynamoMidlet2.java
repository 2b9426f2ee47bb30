/*
 * Drives the MIDlet lifecycle around one game canvas: startApp builds and starts a DynamoCanvas on
 * its first call and resumes it on later calls, pauseApp pauses it, and destroyApp tears it down
 * and exits. The canvas field is set only in startApp, so pauseApp and destroyApp expect startApp
 * to have run first.
 */
import com.spl.BaseMidlet;
import com.spl.Platform;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public class dynamoMidlet2 extends BaseMidlet implements CommandListener {

    private Display display;
    public GameCanvasBase gameCanvas;
    protected final String version;

    public dynamoMidlet2() {
        Trace.lastMethod = "dynamoMidlet";
        version = Platform.instance.getProperty("MIDlet-Version", 2);
        Platform.instance.getProperty("SVN-Build-Version", 2);
    }

    public void startApp() {
        Trace.lastMethod = "startApp";
        // A null canvas marks the first start; later starts resume the existing canvas instead of
        // making a second one.
        if (gameCanvas == null) // first time ?
        {
            this.display = Platform.instance.getDisplay();
            gameCanvas = new DynamoCanvas(display, this);
            gameCanvas.start();
        } else {
            gameCanvas.gameResumed();
        }
        Platform.instance.setCurrent(gameCanvas);
    }

    public void pauseApp() {
        Trace.lastMethod = "pauseApp";
        gameCanvas.gamePaused();
    }

    public void destroyApp(boolean unconditional) {
        Trace.lastMethod = "destroyApp";
        // The canvas is reset and released before its reference is dropped, so the garbage
        // collector can reclaim it.
        gameCanvas.reset();
        gameCanvas.release();
        display = null;
        gameCanvas = null;
        Runtime.getRuntime().gc();
        System.gc();
        exitApp();
    }

    public void commandAction(Command c, Displayable s) {
        Trace.lastMethod = "commandAction";
        // Only EXIT commands act; any other command is ignored.
        if (c.getCommandType() == Command.EXIT) {
            destroyApp(true);
            exitApp();
        }
    }

    protected void createGameScreen() {
        throw new AbstractMethodError();
    }
}

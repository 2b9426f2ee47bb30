/**
 * Turns a screen id into a new screen object, stores it as GlobalSettings.gameStatus and sizes it
 * to the full display. Both switch methods pause 10 ms, ignoring any interruption, then write the
 * id to the static pendingScreen and call applyScreen, which sets it back to -1 when done.
 */
public final class ScreenSwitcher
{
    public static int pendingScreen = -1;
    GlobalSettings globals;

    
    public ScreenSwitcher(GlobalSettings settings)
    {
        Trace.current = "gameStateMachine";
        globals = settings;
    }

    public final void switchScreenWithData(byte screenIndex, Object data)
    {
        Trace.current = "changeScreen";
        try
        {
            Thread.sleep(10L);
        }
        catch(Exception e) { }
        pendingScreen = screenIndex;
        applyScreen(data);
    }

    public final void switchScreen(byte screenId)
    {
        Trace.current = "changeScreen";
        try
        {
            Thread.sleep(10L);
        }
        catch(Exception e) { }
        pendingScreen = screenId;
        applyScreen(null);
    }

    /**
     * Ids 0 to 8 each build one screen (0 splash, 1 audio options, 2 help, 3 credits, 4 options, 5
     * game, 6 setup, 7 game end, 8 operator); only id 7 receives the data argument.
     */
    public final void applyScreen(Object data)
    {
        Trace.current = "changeScreen";
		// The previous screen is dropped before the new one is built.
		globals.gameStatus=null;
        switch(pendingScreen)
        {
        default:
            break;

        case 2:
            globals.gameStatus = new HelpScreen(globals);
            break;

        case 1:
            globals.gameStatus = new AudioOptionScreen(globals);
            break;

        case 0:
            globals.gameStatus = new SplashScreen(globals);
            break;

        case 4:
            globals.gameStatus = new OptionsMenu(globals);
            break;

        case 5:
            globals.gameStatus = new GameScreen(globals);
            break;

        case 6:
            globals.gameStatus = new GameSetupScreen(globals);
            break;

        case 3:
            globals.gameStatus = new CreditsScreen(globals);
            break;

        case 7:
            globals.gameStatus = new GameEndScreen(globals, data);
            break;
        case 8:
        	globals.gameStatus=new OperatorScreen(globals);
        }
        globals.gameStatus.clipHeight=globals.screenHeight;
        globals.gameStatus.clipWidth=globals.screenWidth;
        
        pendingScreen = -1;
    }
}

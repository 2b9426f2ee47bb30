/*
 * Holds the state that all screens share: display size, key and soft-key codes, rendering objects,
 * the active screen, audio preferences and a time-seeded Random. The constructor sets defaults,
 * then replaces music volume, effects volume and tempo from the three-byte "PREF" record when one
 * is found. saveSettings writes the same three bytes in the same order. playSound and resetSound
 * manage one MidiPlayer at a time.
 */
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class GlobalSettings extends SaveBuffer
{

    BitmapFont textRenderer;
    int keyAction;
    MidiPlayer midiPlayer;
    int minY;
    int screenHeight;
    byte soundOn;
    int frameA;
    int frameB;
    int frameC;
    int frameD;
    String version;
    byte fxMode;
    byte musicOn;
    byte flagA;
    int keyCode;
    byte flagB;
    byte flagC;
    Graphics canvasGraphics;
    Display display;
    dynamoMidlet2 midlet;
	GameContext career; 
	final Random random=new Random(System.currentTimeMillis());
	byte leftHeld;
	byte rightHeld;
	byte upHeld;
	byte downHeld;
	byte flagH;
	byte rightSoftKey;
	byte leftSoftKey;
	int timer;
	byte volumeMusic;
	byte volumeFx;
	byte tempo;
	byte loopFlag;
	/**
	 * volatile, so a change made on one thread is seen by a loop that reads it on another.
	 */
	volatile boolean running;
	BaseScreen gameStatus;
	int frameCount; 
	int frameLimit;
	// League tables drawn with their rating columns; counted, read by nothing.
	int leagueDrawCount;
	int screenWidth;

    public GlobalSettings()
    {
        version = "";
        soundOn = 1;
        screenWidth = 0;
        screenHeight = 0;
        fxMode = 0;
        musicOn = 0;
        rightSoftKey = -101;
        leftSoftKey = -100;
        keyAction = -999;
        minY = -999;
        keyCode = -999;
        volumeMusic = 0;
        volumeFx = 1;
        tempo = 60;
        loopFlag = 1;
        frameCount=0;
        frameLimit=1000; frameLimit=30;
        Trace.current = "dynamoGlobals";
		super.beginLoad("PREF"); 
		if(super.saveSlot!=-1)
		{
			byte[] b=super.getByteArray(new byte[3]);
			this.volumeMusic=b[0];
			this.volumeFx=b[1];
			this.tempo=b[2];
		}
		super.endLoad();
        
    }

	//saving

    public final void saveSettings()
    {
		Trace.current="save";        
		this.beginSave("PREF");
		byte[] b=new byte[3];
		b[0]=this.volumeMusic;
		b[1]=this.volumeFx;
		b[2]=this.tempo;
		super.addByteArray(b);
		super.doSave();
    }

	//bgm midi playback
	
    public final void playSound()
    {
        Trace.current = "playSound";
        // Opens a player only when none exists and soundOn is 0. With loopFlag 1 it plays
        // theme.mid with setLoops(1); otherwise it plays ambient.mid with setLoops(-1), at the
        // stored tempo.
        if(midiPlayer==null && soundOn==0)
        {
        	InputStream midiFile=null;        	
            if(loopFlag==1)
            {            
	            midiFile=UiUtils.getInputStream("/gameRunning/theme.mid", this);
            }        
            else
            {        
	            midiFile=UiUtils.getInputStream("/gameRunning/ambient.mid", this);
            }
            midiPlayer=new MidiPlayer();
            midiPlayer.open(midiFile, "audio/midi",tempo);
            if(loopFlag==1)
	            midiPlayer.setLoops(1);
            else
            midiPlayer.setLoops(-1);
           
        }
    }

    public final void resetSound()
    {
        Trace.current = "resetSound";
        // Nulling the field lets the next playSound open a fresh player.
        if(midiPlayer!=null)
        {
        	midiPlayer.close();        	
        	midiPlayer=null;        	
        }
    }

}

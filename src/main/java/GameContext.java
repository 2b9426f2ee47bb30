import java.util.Random;

//Globals Class
public final class GameContext extends SaveBuffer {

	//Game Levels
	public byte homeLevel = 2;
	public byte awayLevel = 2;

	public int funds;
	public int fans;
	public int[] stats;
	public int stage = 0;
	public static int[] stageTargets = {3000, 250, 170, 40};
	public final int[] divisionCounts = {3,0};
	public int[] scores = {0,0,0};
	public boolean introShown = false;

	//Storage Modules
	public CalendarTracker calendar;
	public MessageBox inbox;
	public int highestLevel, level;
	
	//Loaded Game Data Files
	ClubProfile clubProfile;
	Team userTeam;
	LeagueSeason season;
	CompetitionConfig competitionConfig;
	Cup cup;

	//Text Files
	public StringList tipsText, helpText;

	// selectedTile is the game board's cursor; mode, which the tutorial's countdown reads, is
	// set by nothing and stays 0.
	public int mode, selectedTile;
	// The names that players, managers and contacts keep as indexes; loadCareer fills them.
	public StringList firstNames, lastNames;

	//Gameboard
	public int[][] grid = new int[5][6];

	//Phase Flags
	byte idlePhase = 0, playPhase = 1, pausePhase = 2, endPhase = 3, resultPhase = 4, exitPhase = 5;

	//Random Number Generator
	public Random random;//generates random numbers

	//Active Phase
	byte currentPhase = 1;//stores the current phase

	//Utilities

	public static int toUnsigned(int value) {
		// Maps a signed byte back to 0-255, so -1 becomes 255; non-negative values pass through.
		Trace.traceMethod = "getInteger";
		if (value < 0)
			return value + 256;
		else
			return value;
	}

	public GameContext()
	{
		Trace.traceMethod = "gameGlobals";
		// At stage 0 the starting level is 3001.
		level = stageTargets[stage] + 1;
		highestLevel = level;
		random = new Random();
		calendar = new CalendarTracker();
	}

	/**
	 * Loads the saved career from the records that buying a club writes (PROFILE, LEAGUE, CAL,
	 * CUP); false, with nothing loaded, when one of them is missing. The competitions are built
	 * from the loaded league, and the user's team is the one profileHeader[8] names.
	 */
	public final boolean loadCareer(GlobalSettings settings) {
		Trace.traceMethod = "loadCareer";
		String[] keys = {"PROFILE", "LEAGUE", "CAL", "CUP"};
		for (int i = 0; i < keys.length; i++) {
			beginLoad(keys[i]);
			endLoad();
			if (saveSlot == -1) return false;
		}
		season = new LeagueSeason(true, false, settings);
		season.load();
		competitionConfig = new CompetitionConfig(season);
		clubProfile = new ClubProfile(season);
		clubProfile.load();
		userTeam = season.getTeamById(clubProfile.profileHeader[8]);
		calendar.loadCalendar();
		Cup.byeTeamId = clubProfile.profileHeader[8];
		cup = new Cup();
		cup.load();
		firstNames = UiUtils.loadTextFile("/commonFiles/firstNames.txt", this);
		lastNames = UiUtils.loadTextFile("/commonFiles/lastNames.txt", this);
		return true;
	}

	//Save game data
	public final void saveGame() {
		Trace.traceMethod = "save";
		beginSave("GGREF");
		// loadGame reads the same order, the phase first and then the 5x6 grid row by row, so both
		// must change together.
		addInteger(currentPhase);//add active phase
		for (int i = 0; i < grid.length; i++) {//iterate through grid contents
			for (int j = 0; j < grid[0].length; j++) {
				addInteger(grid[i][j]);
			}
		}
		doSave();//add to storage
	}

	//Load saved game data
	public final void loadGame() {
		Trace.traceMethod = "load";
		beginLoad("GGREF");
		// With no saved slot the fields keep their current values, and endLoad is skipped.
		if (saveSlot == -1) return;//if nothing was loaded, return
		currentPhase = (byte)getInteger();//Read active game phase
		for (int i = 0; i < grid.length; i++) {//iterate through grid contents
			for (int j = 0; j < grid[0].length; j++) {
				grid[i][j] = getInteger();
			}
		}
		endLoad();//end loading
	}
}

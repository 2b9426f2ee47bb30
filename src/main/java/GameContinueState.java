/**
 * Holds a resumable match snapshot (names, notes, round, turn, and goals and cards for both sides)
 * and writes it to, or reads it from, the "CONT" record.
 */
public final class GameContinueState extends SaveBuffer
{
    int goalsB;
    int cardsA;
    int cardsB;
    int turn;
    int goalsA;
    String notes;
    int round;
    String teamName;
    String playerName;

    public GameContinueState()
    {
        playerName="default";
        teamName="default";
        Trace.current = "gameContinue";
    }

    public final void saveState()
    {
		Trace.current="save";        
		this.beginSave("CONT");
		this.addString(playerName);
		this.addString(teamName);
		this.addString(notes);
		this.addInteger(round);
		this.addInteger(turn);
		this.addInteger(goalsA);
		this.addInteger(goalsB);
		this.addInteger(cardsA);
		this.addInteger(cardsB);
		this.doSave();

	}

    /**
     * Reads the fields in exactly the order saveState writes them; when beginLoad leaves saveSlot
     * at -1, every field keeps its current value.
     */
    public final void loadState()
    {
		Trace.current="load";
		this.beginLoad("CONT");
		if(saveSlot==-1)return;
		playerName=this.getString();
		teamName=this.getString();
		notes=this.getString();
		round=this.getInteger();
		turn=this.getInteger();
		goalsA=this.getInteger();
		goalsB=this.getInteger();
		cardsA=this.getInteger();
		cardsB=this.getInteger();
		this.endLoad();		
    }
}

/*
 * Keeps one managed club's saved state and writes it to, and reads it back from, the SaveBuffer
 * stream. That state covers facility levels and points, counters, a 20-row table of agent
 * contacts, a 10-slot transfer queue, award tallies and story text. Each contact is a 16-byte row:
 * byte 0 is an id, with -1 marking a free row, byte 4 is the contact type, and bytes 9..14 hold
 * three team/player pairs. addAgent builds a row and addContact stores it, then
 * assignPlayersToAgent fills its pairs from the season's teams. load reads fields by position, so
 * its order must match save exactly.
 */
import java.util.Random;

import javax.microedition.lcdui.Image;

public final class ClubProfile extends SaveBuffer
{
   
	public  byte[] statusFlags = { 2, 2, 2, 2 };
   
	public  int morale = 0;
	                                          
	public  int clubLevel = 1;
   
	public  int scoutLevel = 1;
   
	public  int youthLevel = 1;
   
	public  int medicalLevel = 1;
   
	public  int stadiumLevel = 1;
   
	public  int sponsorLevel = 1;
   
	public  int seasonCounter = 0;
   
	public  int matchCounter = 0;
   
	public  int awardCounter = 0;
   
	public  int selectedIndex = 0;
   
	public  int weekNumber = 0;
   
	/**
	 * Twenty 16-byte rows. Byte 0 is an id in 0..99, or -1 when the row is free. Bytes 3 and 4
	 * hold the type, byte 15 holds 0..4, and bytes 9+2i and 10+2i hold pair i (team, player) for i
	 * = 0..2. Used rows are kept packed at the front.
	 */
	public  byte[][] contacts = new byte[20][16];
   
	/**
	 * Up to ten 4-byte entries (team, player and two more bytes). Pushes fill the first null slot
	 * and pops shift the others forward, so live entries stay packed from index 0.
	 */
	public  byte[][] transferList = new byte[10][];
   
	public  String clubName = "";
   
	public  String shortClubName = "";
   
	/**
	 * Byte 6 picks which of six equal vertical strips of the profile sheet load cuts out as
	 * profileIcon.
	 */
	public  byte[] profileHeader = new byte[10];
   
	public  Image profileIcon;
   
	LeagueSeason season;
   
	/**
	 * Ten-entry history with the newest value at index 0, filled by addFanHappiness.
	 */
	public  byte[] fanHappiness = new byte[10];
   
	public  int[] contactTeams = new int[10];
   
	public  int[] contactPositions = new int[10];
   
	public  int[] contactScores = new int[10];
   
	public  int budgetRank = 0;
   
	public  int trophyCount = 0;
   
	public  int fixtureCount = 0;
   
	public  int promotionCount = 0;
   
	public  byte[] awardMarkers = new byte[10];
   
	/**
	 * Four rows indexed by week and ten columns indexed by award number. markAward sets a cell to
	 * 1 and resetAward sets a whole row to -1.
	 */
	public  byte[][] awardGrid = new byte[4][10];
   
	public  byte[] seasonAwards = new byte[10];
   
	public  byte[] totalAwards = new byte[10];
   
	public  byte[] awardFlags = new byte[10];
   
	public static byte SLOT_ZERO = 0;
   
	public static byte SLOT_ONE = 1;
   
	public static byte SLOT_TWO = 2;
   
	public static byte SLOT_THREE = 3;
   
	public static byte SLOT_FOUR = 4;
   
	public static byte SLOT_FIVE = 5;
   
	public static byte SLOT_SIX = 6;
   
	public static byte SLOT_SEVEN = 7;
   
	public static byte SLOT_EIGHT = 8;
   
	public static byte SLOT_NINE = 9;
   
	public  int scoutPoints = 0;
   
	public  int youthPoints = 0;
   
	public  int medicalPoints = 0;
   
	public  int stadiumPoints = 0;
   
	public  byte currentRole;
   
	public  int pendingCount = 0;
   
	public  GlobalSettings currentGameState;
   
	public  int lastUpdate = 0;
   
	public  String[] seasonTitles;
   
	/**
	 * Saved with its length first, so load rebuilds the array at the saved size.
	 */
	public  int[] ratingHistory = new int[4];
   
	public  int budgetLimit;
   
	public  int wageLimit = 0;
   
	public  int ticketPrice;
   
	public  int sponsorPayment = 0;
   
	public  byte seasonPhase = 0;
   
	int maxContacts = 14;
   
	int minMorale = 0;
   
	int scoutBonus = 0;
   
	int youthBonus = 0;
   
	int medicalBonus = 0;
   
	int stadiumBonus = 0;  
           
	int sponsorBonus = 0;
            
	public int storyChapter;
            
	/**
	 * Seven bytes. Byte 3 becomes -22 once a type-6 contact is added, unless it is already -11.
	 * The array's length also sets how many story lines load reads.
	 */
	byte[] flagBytes = new byte[7];       
	byte[] shortFlagBytes = new byte[4];  
	
	public String[] storyLines;
        
	public String[] storyEndings;

	/**
	 * Records award number for week row week in the grid, the season and total tallies and the
	 * flag, and counts every call in awardMarkers[SLOT_NINE]. week must be 0..3 and number 0..9,
	 * or the array access throws. The byte tallies wrap after 127.
	 */
	public final void markAward( int week, byte number )
        {
		Trace.currentMethod = "addAward";

		awardGrid[week][number] = 1;
		seasonAwards[number]++;
		totalAwards[number]++;
		awardFlags[number] = 1;
		awardMarkers[SLOT_NINE]++;
	}


	/**
	 * Scales each value against the largest absolute value, giving -100..100, then halves that
	 * range to -50..50. Example {20,-40,10}: the max is 40, so the first step gives 50,-100,25,
	 * then (v+100)/2 gives 75,0,62, and subtracting 50 gives {25,-50,12}. All-zero input gives all
	 * zeros, and empty input gives an empty array.
	 */
	public static byte[] toPercentValues( int[] arrayA )
        {
		Trace.currentMethod = "getPercentValues";

		byte[] arrayB = new byte[arrayA.length];

		int  maxValue = -1;

		int valueIndex = 0;

		for ( valueIndex = 0; valueIndex < arrayA.length; valueIndex++ )
                {
			if ( Math.abs( arrayA[valueIndex] ) > maxValue )// Use max value to calculate percent values
				maxValue = Math.abs( arrayA[valueIndex] );
		}


		if ( maxValue == 0 )
			maxValue = 1;// Avoid division by zero

		for ( valueIndex = 0; valueIndex < arrayA.length; valueIndex++ )
                {
			arrayB[valueIndex] = (byte)( ( arrayA[valueIndex] * 100 ) / maxValue );

			arrayB[valueIndex] = (byte) ( ( arrayB[valueIndex] + 100 ) / 2 );
                        
			arrayB[valueIndex] -= 50;

		}

		return arrayB;

	}


	/**
	 * Limits a value to -100..100; for example 140 becomes 100 and -250 becomes -100.
	 */
	public static int clampToPercent( int valueA )
        {
		
            Trace.currentMethod = "getInfo";

		if ( valueA > 100 )
			valueA = 100;

		if ( valueA < -100 )
			valueA = -100;

		return valueA;

	}


	/**
	 * Marks every contact row free by putting -1 in the id byte and in the first pair (bytes 8, 9
	 * and 10). The other bytes stay 0.
	 */
	public  ClubProfile( LeagueSeason season )
        {
		Trace.currentMethod = "gamePlayerProfile";

		this.season = season;

		int valueA;

		for ( valueA = 0; valueA < contacts.length; valueA++ )
                {
			contacts[valueA][0] = -1;
			contacts[valueA][8] = -1;
			contacts[valueA][9] = -1;
			contacts[valueA][10] = -1;
		}

		for ( valueA = 0; valueA < fanHappiness.length; valueA++ )
			fanHappiness[valueA] = 0;

	}


	/**
	 * Pushes valueA onto the front and drops the last element, so {5,6,7} with 9 becomes {9,5,6}.
	 * A zero-length array throws at index 0.
	 */
	public static void shiftIntoArray( int valueA, int[] arrayA )
        {
		Trace.currentMethod = "addToArray";

		for ( int valueB = arrayA.length - 1; valueB >= 1; valueB-- )
			arrayA[valueB] = arrayA[valueB - 1];

		arrayA[0] = valueA;

	}


	/**
	 * Same front push as shiftIntoArray, applied to fanHappiness. The new entry is clubLevel / 2
	 * with integer division, so level 5 gives 2.
	 */
	public final void addFanHappiness()
        {
		Trace.currentMethod = "addFanHappiness";

		for ( int valueA =  fanHappiness.length - 1; valueA >= 1; valueA-- )// Add this to the top
			fanHappiness[valueA] = fanHappiness[valueA - 1];

		fanHappiness[0] = (byte)( clubLevel / 2 );		
	}

	/**
	 * Builds a fresh contact row, gives it an id that no stored row uses, and hands it to
	 * addContact. The result is the row index, or -1 when the table is full.
	 */
	public final int addAgent(byte typeA)
        {
            Trace.currentMethod = "addAgent";
            byte[] contactA = new byte[16];
            // The clock is positive, so the remainder gives an id in 0..99. Free rows hold -1
            // there and so never clash with it.
            contactA[0] = (byte) (int) (System.currentTimeMillis() % 100);
            contactA[1] = (byte) (int) ((System.currentTimeMillis() + 25) % 100);
            boolean booleanA = true;
            do
            {
              booleanA = false;
              // The do-loop repeats the whole scan after any bump, because a new id could equal a
              // row already checked. With only 20 rows and 100 ids, a free id is always found.
              for (int indexA = 0; indexA < contacts.length; indexA++) {
                if (contacts[indexA][0] == contactA[0])
                {
                  // Moves the id on by one, wrapping within 0..99, when a stored contact already
                  // uses it; the rows are then checked again.
                  contactA[0] += 1;
                  contactA[0] %= 100;
                  booleanA = true;
                }
              }
            }
            while (booleanA == true);
            contactA[2] = 0;
            contactA[3] = 0;
            contactA[4] = typeA;
            contactA[8] = 0;
            // Overwrites the 0 written to byte 3 two lines above, so the type sits in both byte 3
            // and byte 4.
            contactA[3] = typeA;
            contactA[15] = (byte) (int)(System.currentTimeMillis() % 5L);
            return addContact(contactA);
  }

	/**
	 * Sets pair 0 (bytes 9 and 10) of contact row typeA, keeping only the low byte of each value.
	 */
	public final void assignPlayerToAgent( int typeA, int valueB, int valueC ) 
        {
		Trace.currentMethod = "assignPlayerToAgent";

		contacts[typeA][9] = (byte) valueB;
		contacts[typeA][10] = (byte) valueC;

	}
        
        /**
         * A match requires both the team (byte 0) and the player (byte 1) of a non-null entry;
         * bytes 2 and 3 are ignored.
         */
        private boolean isInTransferList(int teamA, int playerA)
        {

		for ( int indexA = 0; indexA < transferList.length; indexA++ )
                {
			if ( transferList[indexA] != null )
				if ( transferList[indexA][0] == teamA && transferList[indexA][1] == playerA )
					return true;

		}

		return false;

	}
        
        /**
         * Fills row typeA with -1, moves every later row down by one, and puts the cleared array
         * object into the last row. The table keeps 20 row objects and its used rows stay packed.
         * Example: with rows 0..4 in use, removing row 2 moves rows 3 and 4 to 2 and 3, and the
         * cleared row ends at 19.
         */
        public final void removeContact(int typeA)
        {
                Trace.currentMethod = "removeContact";

		for ( int indexA = 0; indexA < 16; indexA++ )
			contacts[typeA][indexA] = -1;// Remove the contact

		byte[] tmp = contacts[typeA];

		for ( int indexA = typeA; indexA < contacts.length - 1; indexA++ )// Shift the other contacts down        
			contacts[indexA] = contacts[indexA + 1];

		contacts[contacts.length - 1] = tmp;
	}
   
	/**
	 * Fills the player pairs from sideA up to pair 2 by drawing random teams (0..59) and random
	 * players. A pick is accepted when its skill is within 3 of twice the contact type. After about
	 * 500 draws the skill check is dropped, so the loop ends. Type-6 contacts draw only from the
	 * first league and accept only skill-10 players.
	 */
	public final void assignPlayersToAgent(int sideA, int indexA) 
        {
            Trace.currentMethod = "assignPlayersToAgent";
            Random randomA = new Random(System.currentTimeMillis());

            int bestOverall = 0;
                    
            int teamA = 0;
                    
            int indexB = sideA;
                    
            int indexC = 0;

            // Move on to the next slot only once a player has been stored in it
            for (indexB = sideA; indexB != 3; )
            {
              // A team id in 0..59 for getTeamById; Math.abs keeps a negative remainder from going
              // below 0.
              teamA = Math.abs(randomA.nextInt() % 60);

              Team tmp = season.getTeamById((byte)teamA);

              // For type-6 contacts the lookup is replaced by one of the first ten teams of league
              // 0, and the stored team id becomes that team's attributes[10].
              if (contacts[indexA][4] == 6)
              {
                Team team = season.leagues[0].teams[Math.abs(randomA.nextInt() % 10)];
                teamA = team.attributes[10];
                tmp = team;
              }

              // A player index in 0..getValidPlayerCount()-1; a team with no valid players would
              // make this remainder divide by zero.
              bestOverall = Math.abs(randomA.nextInt() % tmp.getValidPlayerCount());

              // Counts draws since the last accepted pick, two for each rejected one, so it can
              // pass 1000 without equalling it. Reaching 1000 forces the next acceptance.
              indexC += 1;

              // Example: for type 4 the target skill is 8, so skills 6..10 pass.
              if ((Math.abs(contacts[indexA][4] * 2 - tmp.getPlayerSkillAt((byte) bestOverall)) < 3) || (indexC >= 1000))
              {
                indexC = 0;
                // If a type-6 pick passes the skill test but its skill is not 10, the counter is
                // still reset but nothing is stored, so drawing goes on for the same slot.
                if ((contacts[indexA][4] != 6) || (tmp.getPlayerSkillAt((byte) bestOverall) == 10))
                {
                  // Slot indexB is written at bytes 9+2*indexB and 10+2*indexB; slot 1, for
                  // example, uses bytes 11 and 12.
                  contacts[indexA][(9 + indexB * 2)] = (byte) teamA;
                  contacts[indexA][(10 + indexB * 2)] = (byte) bestOverall;
                  indexB++;
                  indexC += 1;
                }
              }
              else {
            	  indexC += 1;
              }
            }
          }
        
	/**
	 * Returns false when the same team and player are already queued or when all ten slots are
	 * taken. Otherwise it stores a new 4-byte entry in the first null slot and returns true.
	 */
	public final boolean pushPlayerToTransferList(int teamA, int playerA, int indexA, int indexB)
        { 
            Trace.currentMethod = "pushPlayerToTransferList";

            if (isInTransferList(teamA, playerA)) {
              return false;
            }

            for (int i = 0; i < transferList.length; i++) {
              if (transferList[i] == null)
              {
                transferList[i] = new byte[4];
                transferList[i][0] = ((byte)teamA);
                transferList[i][1] = ((byte)playerA);
                transferList[i][2] = ((byte)indexA);
                transferList[i][3] = ((byte)indexB);

                return true;
              }
            }

            return false;
          }

	/**
	 * Writes the pair (valueB, valueC) into slot indexA of contact row typeA, at bytes 9+2*indexA
	 * and 10+2*indexA; indexA 2, for example, writes bytes 13 and 14. A negative row, such as -1
	 * from findContact, is ignored.
	 */
	public final void overWriteTransferList(int typeA, int indexA, byte valueB, byte valueC ) 
        {
		Trace.currentMethod = "overWriteTransferList";

		if ( typeA < 0 )
			return;

		contacts[typeA][9+indexA*2] = valueB;
		contacts[typeA][9+indexA*2 + 1] = valueC;

	}

	/**
	 * Returns the oldest entry and shifts the rest forward, leaving the last slot null. Returns
	 * null when the queue is empty.
	 */
	public final byte[] popPlayerToTransfer()
        {
                Trace.currentMethod = "popPlayerToTransfer";

		if ( transferList[0] == null )
			return null;

		byte[] returnArrayA = transferList[0];

		for ( int indexA = 0; indexA < transferList.length - 1; indexA++ )
			transferList[indexA] = transferList[indexA+1];

		transferList[transferList.length - 1] = null;

			return returnArrayA;

	}

	/**
	 * Checks only rows whose pair 0 team (byte 9) is not -1. Returns the first row where any of
	 * the three pairs matches both the team and the player, or -1 when none does.
	 */
	public final int findContact(int typeA, int valueB)
        {
                Trace.currentMethod = "alreadyInContact";

		for ( int indexA = 0; indexA <contacts.length; indexA++ )
                {
                    if ( getAgentPlayerTeam(indexA, 0 ) != -1 )
			for ( int indexB = 0; indexB < 3; indexB++ )
                        {
                                if ( getAgentPlayerTeam(indexA, indexB ) == typeA )
					if ( getAgentPlayerPosition(indexA, indexB ) == valueB )
						return indexA;

			}
                }
                return -1;
	}

	public final int addContact( byte[] arrayA )
        {
		Trace.currentMethod = "addContact";

		// The -22 mark is set only once, and never replaces -11.
		if ( flagBytes[3] != -11 )
			if ( flagBytes[3] != -22 )
				if ( arrayA[4] == 6 )
					flagBytes[3] = -22;

		// Stores the given array itself in the first row whose id is -1. When no row is free, the
		// table is sorted and nothing is stored.
		for ( int indexA = 0; indexA < contacts.length; indexA++ )
                {
			if ( contacts[indexA][0] == -1 )
                        {
				contacts[indexA] = arrayA;
				return indexA;
			}
		}

		sortContacts();
		return -1;
	}
	
	public final int getAgentPlayerTeam( int indexA, int indexB )
        {
                Trace.currentMethod = "getAgentPlayerTeam";
		return contacts[indexA][9+(indexB*2)];

	}

	public final int getAgentPlayerPosition( int indexA, int indexB )
        {
            Trace.currentMethod = "getAgentPlayerPosition";

		return contacts[indexA][10+(indexB*2)];

	}

	/**
	 * Bubble sort that orders used rows by type byte 4 from highest to lowest, swapping only
	 * neighbouring rows that are both in use. It repeats full passes until a pass makes no swap.
	 */
	private void sortContacts()
        {
            Trace.currentMethod = "sortContacts";
		boolean booleanA = true;

		while ( booleanA )
                {
			booleanA = false;

                        for ( int indexA = 0; indexA < contacts.length - 1; indexA++ )
                            if ( contacts[indexA][0] != -1 && contacts[indexA + 1][0] != -1 )
                                if ( contacts[indexA][4] < contacts[indexA + 1][4] )
                                {
                                        byte[] arrayA = contacts[indexA];
					contacts[indexA] = contacts[indexA + 1];
					contacts[indexA + 1] = arrayA;
					booleanA = true;// We have moved stuff so cycle round again
                                }

		}

	}

	/**
	 * Returns the index of the first free row, which equals the count while used rows are packed
	 * at the front. Returns 20 when every row is used.
	 */
	public final int getNumberOfContacts()
        {
		Trace.currentMethod = "getNumberOfContacts";

		for ( int indexA = 0; indexA < contacts.length; indexA++ )
                {
			if ( contacts[indexA][0] == -1 )
				return indexA;

		}

		return contacts.length;

	}

	/**
	 * Writes the fields under the "PROFILE" tag in a fixed order. weekNumber goes out as a string,
	 * and ratingHistory is written with its length first.
	 */
	public final void save()
        {
		Trace.currentMethod = "save";

		beginSave( "PROFILE" );

		addByteArray( profileHeader );

		addString( clubName );

		addString( weekNumber + "" );

		for ( int indexA = 0; indexA < contacts.length; indexA++ )
			addByteArray( contacts[indexA] );

		addByteArray( statusFlags );

		addByteArray( fanHappiness );

		addInteger( clubLevel );

		addInteger( scoutLevel );

		addInteger( youthLevel );

		addInteger( medicalLevel );

		addInteger( stadiumLevel );

		addInteger( sponsorLevel );

		addInteger( maxContacts );

		addInteger( minMorale );

		addInteger( budgetRank );

		addInteger( storyChapter );

		addInteger( morale );

		addInteger( seasonPhase );

		addInteger( scoutPoints );

		addInteger( youthPoints );

		addInteger( medicalPoints );

		addInteger( stadiumPoints );

		addInteger( sponsorBonus );

		addByteArray( awardMarkers );

		addByteArray( totalAwards );

		addByteArray( seasonAwards );

		addByteArray( awardFlags );

		addByteArray( flagBytes );

		addInteger( budgetLimit );

		addInteger( wageLimit );

		addInteger( ticketPrice );

		addInteger( sponsorPayment );

		addInteger( ratingHistory.length );

		for ( int indexA = 0; indexA < ratingHistory.length; indexA++ )
			addInteger( ratingHistory[indexA] );

		doSave();

	}

	 public final void load()
         {
              Trace.currentMethod = "load";

              beginLoad("PROFILE");

              // Reads fields in exactly the order save wrote them; reordering either method breaks
              // existing saves.
              profileHeader = getByteArray(profileHeader);

              this.clubName = getString();

              // Names longer than 10 characters are shortened to their first space-separated word,
              // or to the first 10 characters if that word is still longer. "Riverside Athletic"
              // becomes "Riverside".
              if (this.clubName.length() > 10)
              {
                this.shortClubName = UiUtils.split(this.clubName, ' ', true)[0];

                if (this.shortClubName.length() > 10) {
                  this.shortClubName = this.clubName.substring(0, 10);
                }

              }
              else
              {
                this.shortClubName = this.clubName;
              }

              // Week was saved as a string, so a non-numeric value throws NumberFormatException
              // here.
              this.weekNumber = Integer.parseInt(getString());
              int valueA;
              for (valueA = 0; valueA < this.contacts.length; valueA++)
              {
                this.contacts[valueA] = getByteArray(this.contacts[valueA]);
              }

              
              this.statusFlags = getByteArray(this.statusFlags);

              
              this.fanHappiness = getByteArray(this.fanHappiness);

              
              this.clubLevel = getInteger();

              
              this.scoutLevel = getInteger();

              
              this.youthLevel = getInteger();

              
              this.medicalLevel = getInteger();

              
              this.stadiumLevel = getInteger();

              
              this.sponsorLevel = getInteger();

              
              this.maxContacts = getInteger();

              
              this.minMorale = getInteger();

              
              this.budgetRank = getInteger();

              
              this.storyChapter = getInteger();

              
              this.morale = getInteger();

              
              this.seasonPhase = ((byte)getInteger());

              
              this.scoutPoints = getInteger();

              
              this.youthPoints = getInteger();

              
              this.medicalPoints = getInteger();

              
              this.stadiumPoints = getInteger();

              
              this.sponsorBonus = getInteger();

              
              this.awardMarkers = getByteArray(this.awardMarkers);

              
              this.totalAwards = getByteArray(this.totalAwards);

              
              this.seasonAwards = getByteArray(this.seasonAwards);

              
              this.awardFlags = getByteArray(this.awardFlags);

              
              this.flagBytes = getByteArray(this.flagBytes);

              
              this.budgetLimit = getInteger();

              
              this.wageLimit = getInteger();

              
              this.ticketPrice = getInteger();

              
              this.sponsorPayment = getInteger();

              this.ratingHistory = new int[getInteger()];
              for (valueA = 0; valueA < this.ratingHistory.length; valueA++)
              {
                this.ratingHistory[valueA] = getInteger();
              }

              
              endLoad();

    
              // The sheet is split into six equal vertical strips and profileHeader[6] selects
              // one. A 180-pixel-wide sheet gives 30-pixel strips, so a header value of 2 starts
              // the crop at x 60.
              this.profileIcon = ImageLoader.load("/gameRunning/profiles.png");

              valueA = this.profileIcon.getWidth() / 6;

              this.profileIcon = Image.createImage(this.profileIcon, valueA * this.profileHeader[6], 0, valueA, this.profileIcon.getHeight(), 0);

              // Requests collection now that only the cropped strip is still referenced, not the
              // full sheet.
              System.gc();

              // A chapter of -1 skips the story text. Otherwise the first seven lines (one per
              // flagBytes entry) become storyLines and the next four become storyEndings.
              if (this.storyChapter != -1)
              {
                StringList textFile = UiUtils.loadTextFile("/commonFiles/senarioText.txt", this);

                this.storyLines = new String[this.flagBytes.length];

                for (int indexA = 0; indexA < this.storyLines.length; indexA++)
                {
                  this.storyLines[indexA] = textFile.getLine(indexA);
                }

                this.storyEndings = new String[4];

                for (int indexA = 0; indexA < this.storyEndings.length; indexA++) {
                  this.storyEndings[indexA] = textFile.getLine(this.storyLines.length + indexA);
                }

              }

       }

       /**
        * Sets every column of row number in awardGrid to -1, so number is a week row index in
        * 0..3.
        */
       public final void resetAward( int number )
       {
		Trace.currentMethod = "resetAward";

		for ( int indexA = 0; indexA < awardGrid[0].length; indexA++ )
			awardGrid[number][indexA] = -1;

       }

       public final void resetAwardMarkers()
       {
		Trace.currentMethod = "resetAwardMarkers";

		for ( int indexA = 0; indexA < awardMarkers.length; indexA++ )
			awardMarkers[indexA] = 0;

       }

       public final void resetSeasonAwards()
       {
		Trace.currentMethod = "resetSeasonAwards";

		// Uses awardMarkers' length as the bound; both arrays hold ten entries.
		for ( int indexA = 0; indexA < awardMarkers.length; indexA++ )
			seasonAwards[indexA] = 0;

       }

}

/*
 * Builds the season's competition objects from two bundled resources. initComps reads
 * pipe-separated rule lines until a '#' line, turns each one-row entry into a league group in
 * comps and each run of rows sharing a type into a multi-group in multiComps, then calls
 * setUpCompetitions. That method fills both arrays' fixture tables from an int stream, in the
 * order the groups were created. Columns 7 to 13 of each row are packed into one rules byte per
 * row. getInitialTeams separately builds team id lists from config.rowWidths and the shared
 * Random.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

public final class CompetitionSetup
{
    CompetitionConfig config;
    InputStream stream;
    DataInputStream dataStream;
    Random random;
    /**
     * One-row competitions in creation order, at most four; setUpCompetitions fills their fixtures
     * in this same order.
     */
    CompetitionGroup[]  comps;
    /**
     * Multi-row competitions, up to six, whose fixtures are read after those of comps.
     */
    CompetitionGroup[]  multiComps;
    int compCount;
    int multiCompCount;

    int tmpCount = 0;

    public CompetitionSetup(CompetitionConfig competitionConfig)
    {
        Debug.currentMethod = "cmCompCtr";
        stream= null;
        dataStream= null;
        random= new Random();
        comps= new CompetitionGroup[4];
        multiComps= new CompetitionGroup[6];
        compCount= 0;
        multiCompCount= 0;
        config= competitionConfig;
    }

    /**
     * Takes the text before each of the first 14 '|' characters, so each line needs at least 14
     * separators and anything after the fourteenth is dropped.
     */
    private static String[] splitFields (String line)
    {
        Debug.currentMethod = "splitCompData";

        String[] ret = new String[14];
        int pos=0;
        int tmp=0;
        int field=0;
        int i=0;

        for (; i < 14; i++)
        {
            tmp= line.indexOf('|', pos);
            ret[field]= line.substring(pos, tmp);
            pos = tmp + 1;
            field++;
        }
        return ret;
    }


    public final void initComps(LeagueSeason season)
    {
        Debug.currentMethod = "initComps";

        int i = 0;
        int k=0;
        String strBufr;
        boolean doLoop;
        String[][] data=null;
        byte[] rules;
        // Room for 27 rule lines; one row is stored per line read before the '#' terminator.
        data= new String[27][14];
        int count= 0;
        byte[] alive = null;

        stream = UiUtils.getInputStream("/commonFiles/compRules.txt",this);
        dataStream = new DataInputStream(stream);

        doLoop= true;
        try
        {
            do
            {
                // Each entry is a length-prefixed modified UTF-8 string as written by
                // DataOutput.writeUTF, not a plain text line.
                strBufr = dataStream.readUTF();

                if (strBufr.compareTo("#") == 0)
                    doLoop= false;
                else
                {
                    data[count] = splitFields(strBufr);
                    count++;
                }

            }
            while (doLoop == true);
            dataStream.close();
            dataStream=null;
            stream=null;
        }
        catch (Exception e)
        {
        }

        int compType = 1;
        int nonGroupStart= 0;
        int saveTmp2 =0;
        for (i=0; i< count; i++)
        {
            // A negative field 2 marks a one-row competition unless field 5, the type, is "7";
            // type-7 rows and non-negative rows go to the grouping branch.
            if ((Integer.parseInt(data[i][2]) < 0) && (data[i][5].compareTo("7") != 0))
            {
                rules= buildRulesBytes(data, i, i+1);
                alive= new byte[1];
                alive[0]= (byte)Integer.parseInt(data[i][2]);
                compType= Integer.parseInt(data[i][5]);

                // Ratings come from the league at index compCount, so one-row entries must appear
                // in the same order as season.leagues.
                short[] teamRatings= new short[season.leagues[compCount].teams.length];
                for (k= 0; k < teamRatings.length; k++)
                    teamRatings[k]= (short)season.leagues[compCount].teams[k].attributes[10];

                boolean iterate= true;
                // Bubble sort into ascending order; passes repeat until one makes no swap.
                while (iterate == true)
                {
                    iterate= false;
                    for (k= 0; k < teamRatings.length-1; k++)
                    {
                        if (teamRatings[k] > teamRatings[k+1])
                        {
                            short tmp= teamRatings[k];
                            teamRatings[k]= teamRatings[k+1];
                            teamRatings[k+1]= tmp;
                            iterate= true;
                        }
                    }
                }

                strBufr = "";
                for (k= 0; k < teamRatings.length; k++)
                    strBufr+= teamRatings[k];

                comps[compCount] = new CompetitionGroup(config, this, alive, rules, compType, teamRatings);
                comps[compCount].setup();
                compCount++;
            }
            else
            {
                compType= Integer.parseInt(data[i][5]);
                nonGroupStart= i;
                // Extends the run while later rows share this type; setting k past count stops at
                // the first different type, leaving nonGroupStart on the run's last row. For rows
                // 3 to 5 of type 2 followed by a type-3 row, nonGroupStart is 5 and alive gets
                // three entries.
                for (k= i+1; k < count; k++)
                {
                    if (Integer.parseInt(data[k][5]) == compType)
                        nonGroupStart= k;
                    else
                        k= count+1;
                }
                alive= new byte[ (nonGroupStart - i)+1 ];
                for (k= i; k <= nonGroupStart; k++)
                    alive[k - i]= (byte)Integer.parseInt(data[k][2]);
                rules= buildRulesBytes(data, i, nonGroupStart+1);
                multiComps[multiCompCount] = new CompetitionGroup(config, this, alive, rules, compType, null);
                // teamOrder starts as 0, 1, … up to the first row's field-2 value minus one.
                for (k= 0; k < alive[0]; k++)
                    multiComps[multiCompCount].teamOrder[k]= (short)k;

                multiCompCount++;
                // Jumps to the run's last row, so the loop increment resumes at the first row of
                // the next type.
                i = nonGroupStart;
            }
        }
        dataStream=null;
        stream=null;
        // Must come after the loops, since fixtures are written straight into the groups they
        // created.
        setUpCompetitions();
    }

    private static byte[] buildRulesBytes(String[][] data, int start, int end)
    {
        Debug.currentMethod = "getRulesFromCompData";
        // Copies columns 7 to 13 of rows start to end-1 into the first seven of eight slots,
        // leaving the last 0, so each packed byte holds the seven flags in bits 7 to 1 with bit 0
        // clear.
        int count= end - start;
        int RULES_S[][] = new int[count][8];
        byte ret[] = new byte[count];
        int i, j;

        for (i=0; i<count; i++)
        {
            for (j=7; j<14; j++)
                RULES_S[i][j-7]= Integer.parseInt(data[i+start][j]);
        }

        for (i = 0; i < count; i++)
            ret[i] = encodeBits(RULES_S[i], 0);

        return ret;
    }

    private void setUpCompetitions()
    {
        Debug.currentMethod = "setUpCompetitions";

        int competitionCount = 0, MC_Count = 0;
        int compData[][]=null;
        int count =0,i;

        boolean iterate = true;

        try
        {
            // Reads blocks of an int count followed by that many ints, narrowed to short: blocks
            // go to comps in order until a count of -999, then to multiComps until a count of 999.
            stream = UiUtils.getInputStream("/commonFiles/fix.txt",this);
            dataStream = new DataInputStream(stream);

            do
            {
                count= dataStream.readInt();

                if (count != -999)
                {
                    for (i= 0; i<count; i++)
                        comps[competitionCount].fixtureData[i]=  (short)dataStream.readInt();
                    competitionCount++;
                }
                else
                    iterate= false;
            }
            while (iterate == true);

            iterate= true;

            do
            {
                count = dataStream.readInt();

                if (count != 999)
                {
                    for (i= 0; i<count; i++)
                        multiComps[MC_Count].fixtureData[i]=  (short)dataStream.readInt();
                    MC_Count++;
                }
                else
                    iterate= false;
            }
            while (iterate == true);

            dataStream.close();
            dataStream=null;
            stream=null;
        }
        catch (Exception e1)
        {
        }

    }

    // packs eight values, most significant first, into one byte
    private static byte encodeBits(int[] array, int offset)
    {

        // Each step shifts left and adds the next value, so values must be 0 or 1 to keep to their
        // own bit; 1,0,0,0,0,0,1,0 gives binary 10000010, which as a signed byte is -126.
        Debug.currentMethod = "encode8";

        byte ret = new Integer(array[offset]).byteValue();

        for (int i = offset + 1; i < 8 + offset; i++)
        {
            ret = new Integer(ret << 1).byteValue();
            ret += new Integer(array[i]).byteValue();
        }

        return ret;
    }

    public final short[] getInitialTeams(int compIndex)
    {
        Debug.currentMethod = "getInitialTeams";

        short teamIds[] = null;
        int offs;

        // Indices 0 to 3 get consecutive ids starting after all earlier rows; with rowWidths 20
        // and 24, index 1 gets ids 20 to 43.
        if (compIndex >= 0 && compIndex < 4)
        {
            teamIds = new short[config.rowWidths[compIndex]];

            offs=0;
            if (compIndex > 0)
            {
                for (int q= 0; q < compIndex; q++)
                {
                    offs += config.rowWidths[q];
                }
            }

            for (int i= 0; i < config.rowWidths[compIndex]; i++)
                teamIds[i]= (short)(offs + i);

            return teamIds;
        }

        // Indices 5 and 6 get 32 slots: every id of row 0 first, then random ids from row 1's
        // range, where repeats can occur; row 0 must hold at most 32 teams.
        if (compIndex == 5 || compIndex == 6)
        {
            teamIds= new short[32];

            offs=0;
            int q;
            for (q= 0; q < config.rowWidths[0]; q++)
                teamIds[q]= (short)q;

            for (; q < 32; q++)
                teamIds[q]= (short)(Math.abs(random.nextInt() % config.rowWidths[1]) + config.rowWidths[0]);

            boolean cGroupCanPlay= false;
            for (int i= 0; i < 32; i++)
            {
                if (teamIds[i] == config.currentGroup)
                    cGroupCanPlay= true;
            }
            // Makes sure config.currentGroup takes part by overwriting the last slot when it was
            // not drawn.
            if (cGroupCanPlay == false)
                teamIds[31]= config.currentGroup;

            return teamIds;
        }

        // Indices 4, 8 and 9 get four zero ids; any other index returns null.
        if (compIndex == 4 || compIndex == 8 || compIndex == 9)
            teamIds= new short[4];

        return teamIds;
    }

}

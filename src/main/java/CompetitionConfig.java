/**
 * Builds a CompetitionSetup that links back to this config for the given league, and offers a
 * helper that splits a byte into its bits.
 */
public final class CompetitionConfig
{
	int[] rowWidths={20,24,24,24};
	CompetitionSetup setup;
	short currentGroup=0;
	short[] groupIds;
	CompetitionConfig(LeagueSeason league)
	{
		short[] groups={0,1,2,3};
		setup=new CompetitionSetup(this);
		setup.initComps(league);
		this.groupIds=new short[4<<3];
	}
	public static void setGroupIds()
	{
		Trace.current="setGroupIDs";
		
	}
	
	/**
	 * Bits come out highest first, so 5 gives {0,0,0,0,0,1,0,1}.
	 */
	public static int[] decode8Bits(byte d)
	{
		Trace.current="decode8";
        int bitweight = 128;
		int[] bits=new int[8];
        
        for (int i = 0; i < 8; i++) {
            if ((bitweight & d) != 0) {
                bits[i]=1;
            } else {
            	bits[i]=0;
            }
            bitweight = bitweight >> 1;
        }		
        return bits;
	}
}

/**
 * One league or multi-stage competition of the season. Its model is later work; until then this
 * holds only the members that CompetitionSetup and LeagueSeason name, so that they compile.
 */
public final class CompetitionGroup {

    // The values read from fix.txt.
    public short[] fixtureData;
    // The pairings of each round: [round][match][0 home id, 1 away id].
    public byte[][][] fixtures;
    public short[] teamOrder;

    public CompetitionGroup(BitStreamCodec config, CompetitionSetup owner, byte[] alive, byte[] rules, int compType, short[] teamIds) {
    }

    public final void setup() {
    }
}

/*
 * Checks that SaveBuffer writes named records of strings, integers and byte arrays to the shared
 * record store and reads them back in write order. It also checks that saving under an existing
 * name replaces that record, and how loading and reading behave when the store holds nothing.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

public class SaveBufferTest {

    @Before
    public void emptyStore() {
        Emulator.start();
        DynamoRms.getInstance().deleteRms();
    }

    /**
     * Writes one record under name. A load must read the fields back in this order: string,
     * integer, byte array.
     */
    private static void save(String name, String text, int number, byte[] bytes) {
        SaveBuffer save = new SaveBuffer();
        save.beginSave(name);
        save.addString(text);
        save.addInteger(number);
        save.addByteArray(bytes);
        save.doSave();
    }

    @Test
    public void savedFieldsLoadBackInOrder() {
        save("GAME", "Owner Name", -123456, new byte[]{-128, -1, 0, 1, 127});

        SaveBuffer load = new SaveBuffer();
        load.beginLoad("GAME");
        assertEquals("Owner Name", load.getString());
        assertEquals(-123456, load.getInteger());
        // getByteArray is passed an array of the written length, five bytes, covering both
        // extremes of the byte range.
        assertArrayEquals(new byte[]{-128, -1, 0, 1, 127}, load.getByteArray(new byte[5]));
        load.endLoad();
        // Record 1 is the first record in the store. Its text begins with the save name and the
        // fields separated by bars.
        assertEquals("GAME|Owner Name||-2n9c|", DynamoRms.getInstance().getRecord(1).substring(0, 23));
    }

    @Test
    public void secondSaveOverwritesItsRecordAndLeavesOthers() {
        save("ONE", "first", 1, new byte[0]);
        save("TWO", "other", 2, new byte[0]);
        save("ONE", "second", 3, new byte[0]);

        // Three saves under two names leave two records, and the second save of ONE replaces its
        // values.
        assertEquals(2, DynamoRms.getInstance().getSize());
        SaveBuffer load = new SaveBuffer();
        load.beginLoad("ONE");
        assertEquals("second", load.getString());
        assertEquals(3, load.getInteger());
        load.beginLoad("TWO");
        assertEquals("other", load.getString());
    }

    @Test
    public void loadWithNoRecordLeavesTheFields() {
        GameContinueState state = new GameContinueState();
        state.round = 7;
        state.loadState();
        // With no record, loadState leaves the fields as constructed or set: saveSlot -1,
        // playerName default, round 7.
        assertEquals(-1, state.saveSlot);
        assertEquals("default", state.playerName);
        assertEquals(7, state.round);
    }

    @Test
    public void readingOutsideTheStoreReturnsTheErrorText() {
        assertEquals(0, DynamoRms.getInstance().getSize());
        // Index 0 is outside the store; getRecord returns an error text rather than throwing.
        assertEquals(true, DynamoRms.getInstance().getRecord(0).startsWith("RMS view exception"));
    }
}

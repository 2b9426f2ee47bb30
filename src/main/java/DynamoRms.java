/*
 * Keeps strings in one MIDP record store named by storeName, reached through one lazily made
 * instance. Each call opens the store, does one read or write and closes it again, so no handle
 * stays open between calls. The recordStore field only carries the handle of the most recent call.
 * Failures are swallowed: getSize gives 0, getRecord gives an error text and the writes do
 * nothing.
 */
import javax.microedition.rms.RecordStore;

public final class DynamoRms {

    public String storeName = "FC";
    private RecordStore recordStore;
    private static DynamoRms instance;

    public static DynamoRms getInstance() {
        Debug.tag = "getInstance";
        if (instance == null) {
            instance = new DynamoRms();
        }
        return instance;
    }

    private DynamoRms() {
        Debug.tag = "dynamoRMS";
    }

    /**
     * Opening with create set to true makes an empty store if none exists, so a store with nothing
     * saved yet gives 0 here.
     */
    public final int getSize() {
        Debug.tag = "getSize";
        int size = 0;
        try {
            recordStore = RecordStore.openRecordStore(storeName, true);
            size = recordStore.getNumRecords();
            recordStore.closeRecordStore();
        } catch (Exception e) {
        }
        return size;
    }

    /**
     * Reads the record at index, counted from 1.
     */
    public final String getRecord(int index) {
        // Record ids in MIDP begin at 1, so 0 is turned away before the store is opened. The bytes
        // are decoded with the platform's default encoding, the same one addRecord encodes with.
        // On any failure the caller gets "RMS view exception" plus the exception text in place of
        // the record.
        Debug.tag = "getRecord";
        try {
            if (index == 0) {
                throw new Exception("RMS index starts at 1");
            }
            recordStore = RecordStore.openRecordStore(storeName, true);
            String record = new String(recordStore.getRecord(index));
            recordStore.closeRecordStore();
            return record;
        } catch (Exception e) {
            try {
                // This close covers a failure after the store was opened. If opening itself
                // failed, this close throws too and that is swallowed.
                recordStore.closeRecordStore();
            } catch (Exception e1) {
            }
            return "RMS view exception" + e;
        }
    }

    public final void addRecord(String data) {
        Debug.tag = "addRecord";
        addRecordBytes(data.getBytes());
    }

    /**
     * Gives 1 on success and -1 on any failure, and addRecord does not look at the result.
     */
    private byte addRecordBytes(byte[] data) {
        Debug.tag = "addRecord";
        try {
            recordStore = RecordStore.openRecordStore(storeName, true);
            recordStore.addRecord(data, 0, data.length);
            recordStore.closeRecordStore();
            return 1;
        } catch (Exception e) {
            try {
                recordStore.closeRecordStore();
            } catch (Exception e1) {
            }
            return -1;
        }
    }

    /**
     * Writes data over the record at index, counted from 1.
     */
    public final void overwriteRecord(byte[] data, int index) {
        Debug.tag = "overwriteRecord";
        try {
            recordStore = RecordStore.openRecordStore(storeName, true);
            // setRecord needs a record with this id to exist already. Otherwise it throws, the
            // exception is caught, and nothing is written.
            recordStore.setRecord(index, data, 0, data.length);
            recordStore.closeRecordStore();
        } catch (Exception e) {
            try {
                recordStore.closeRecordStore();
            } catch (Exception e1) {
            }
        }
    }

    public final void deleteRms() {
        Debug.tag = "deleteRms";
        try {
            // MIDP counts each open of a store, and deleteRecordStore fails while that count is
            // above zero. This loop closes until close throws because the store is no longer open,
            // and only then deletes. If no call has set recordStore yet, the null reference throws
            // at once and goes straight to the delete.
            while (true) {
                recordStore.closeRecordStore();
            }
        } catch (Exception e) {
            try {
                RecordStore.deleteRecordStore(storeName);
            } catch (Exception e1) {
                System.err.println(e1.toString());
            }
        }
    }
}

import javax.microedition.rms.RecordStore;

public final class DynamoRms {

    /**
     * Every operation opens and closes this store by name, creating it if it does not exist.
     */
    public String storeName = "FC"; // 记录存储名称
    private RecordStore recordStore; // RMS存储对象
    private static DynamoRms instance; // 单例实例

    /**
     * 获取单例实例
     *
     * @return DynamoRms实例
     */
    public static DynamoRms getInstance() {
        Debug.tag = "getInstance";
        if (instance == null) {
            instance = new DynamoRms();
        }
        return instance;
    }

    /**
     * 私有构造函数
     */
    private DynamoRms() {
        Debug.tag = "dynamoRMS";
    }

    /**
     * 获取存储中的记录数量
     *
     * @return 记录数量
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
        // Returns 0 if the store cannot be opened.
        return size;
    }

    /**
     * 获取指定索引的记录
     *
     * @param index 记录索引(从1开始)
     * @return 记录内容
     */
    public final String getRecord(int index) {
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
                recordStore.closeRecordStore();
            } catch (Exception e1) {
            }
            // On failure the error text is returned as if it were the record, so callers cannot
            // tell it apart from stored data by its type.
            return "RMS view exception" + e;
        }
    }

    /**
     * 添加字符串记录
     *
     * @param data 要存储的字符串
     */
    public final void addRecord(String data) {
        Debug.tag = "addRecord";
        addRecordBytes(data.getBytes());
    }

    /**
     * 添加字节数组记录
     *
     * @param data 要存储的字节数组
     * @return 操作是否成功
     */
    private byte addRecordBytes(byte[] data) {
        Debug.tag = "addRecord";
        try {
            recordStore = RecordStore.openRecordStore(storeName, true);
            // The record ID that addRecord assigns is not returned to the caller.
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
     * 覆盖指定位置的记录
     *
     * @param data 要存储的字节数组
     * @param index 记录索引(从1开始)
     */
    public final void overwriteRecord(byte[] data, int index) {
        Debug.tag = "overwriteRecord";
        try {
            recordStore = RecordStore.openRecordStore(storeName, true);
            recordStore.setRecord(index, data, 0, data.length);
            recordStore.closeRecordStore();
        } catch (Exception e) {
            try {
                recordStore.closeRecordStore();
            } catch (Exception e1) {
            }
        }
    }

    /**
     * 删除所有记录和存储
     */
    public final void deleteRms() {
        Debug.tag = "deleteRms";
        try {
            // Keeps closing until the call throws. A RecordStore must be fully closed before
            // deleteRecordStore will succeed. If the store was never opened here, the null
            // reference throws at once.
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

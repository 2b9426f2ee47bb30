/**
 * Saves game state as one record-store text record keyed by a game-name prefix and reads it back
 * field by field. beginSave and beginLoad both find the last record starting with that name. The
 * add methods append bytes as chars 0 to 255, strings between '|' marks and integers in base 36,
 * and doSave then adds a new record or overwrites the found one. On load, position starts just
 * past the name and each get call consumes the next field, so reads must mirror the writes in
 * order and type.
 */
public class SaveBuffer
{
    StringBuffer buffer;
    int position;
    int saveSlot= -1;

    public SaveBuffer()
    {
        Debug.currentMethod = "dynamoSavable";
    }

    public final void beginSave (String FullGameName)
    {
        Debug.currentMethod = "beginSave";
        buffer= new StringBuffer(FullGameName);
        position = 0;

        saveSlot = -1;
		DynamoRms store = DynamoRms.getInstance();

        String record;
        // Scans record indices 1 to getSize; the last match wins, and -1 means doSave will add a
        // new record.
        for (int i = 1; i <= store.getSize(); i++)
        {
            record= store.getRecord(i);
            if (record.startsWith(FullGameName))
            {
                saveSlot= i;
            }
        }
    }



    public final void addByteArray (byte[] data)
    {
        Debug.currentMethod = "addByteArray";

        // bytes are stored as unsigned chars
        for (int i= 0; i < data.length; i++)
        {
            // A byte of -56 is stored as char 200; getByteArray casts it back to -56.
            if (data[i] < 0)
                buffer.append((char)(data[i] + 256));
            else
                buffer.append((char)data[i]);
        }
        position+=data.length;
    }

    public final void addString (String value)
    {
        Debug.currentMethod = "addString";

        buffer.append("|" + value + "|");
        position+= value.length();
    }

    public final void addInteger (int value)
    {
        Debug.currentMethod = "addInteger";

        // 100 is written as "2s", so the buffer gains |2s|.
        addString(Integer.toString(value, 36));
    }

    public final void doSave()
    {
        Debug.currentMethod = "doSave";

        /*
         *	Save the buffer to the SaveSlot
         */

		DynamoRms store = DynamoRms.getInstance();

        if (saveSlot == -1)
            store.addRecord(buffer.toString());
        else
            store.overwriteRecord(buffer.toString().getBytes(), saveSlot);

        // The buffer is dropped, so beginSave must run again before more adds.
        buffer= null;
    }

    public final void endLoad()
    {
        Debug.currentMethod = "endLoad";

        buffer= null;
    }

    public final void beginLoad (String FullGameName)
    {
        Debug.currentMethod = "beginLoad";

        buffer= new StringBuffer(FullGameName);
        position = FullGameName.length();

        saveSlot = -1;

        DynamoRms store = DynamoRms.getInstance();
        String record;
        for (int i = 1; i <= store.getSize(); i++)
        {
            record= store.getRecord(i);

            if (record.startsWith(FullGameName))
            {
                saveSlot= i;
            }
        }

        // With no match the buffer holds only the name, leaving nothing after position for the get
        // methods to read.
        if (saveSlot == -1)
            return;

        record = store.getRecord(saveSlot);
        buffer= new StringBuffer(record);
    }

    public final byte[] getByteArray (byte[] data)
    {
        Debug.currentMethod = "getByteArray";

        for (int i= 0; i < data.length; i++)
        {
            data[i] = (byte)buffer.charAt(position);
            position++;
        }
        return data;
    }

    public final String getString()
    {
        Debug.currentMethod = "getString";
        StringBuffer retString = new StringBuffer();

        // assume we are parked on a '|' at the start
        position++;
        // A field cannot contain '|', since the first one ends the read.
        while (buffer.charAt(position) != '|')
        {
            retString.append(buffer.charAt(position));
            position++;
        }
        // step past the end '|'
        position++;
        return retString.toString();
    }

    public final int getInteger()
    {
        Debug.currentMethod = "getInteger";

        return Integer.parseInt(getString(), 36);
    }
}

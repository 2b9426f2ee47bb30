/**
 * Keeps an in-game date as day of week, week and year, plus one byte of OR-ed flag bits for each
 * of 365 day slots. It saves all of this with lastMark in the "CAL" record, and saveCalendar and
 * loadCalendar use the same field order.
 */
public final class CalendarTracker extends SaveBuffer
{
    public byte day;
    public byte[] marks;
    public byte year;
    public byte week;
	public int lastMark=0;

    public CalendarTracker()
    {
        day = 0;
        week = 0;
        year = 0;
        marks = new byte[365];
        for(int c = 0; c < marks.length; c++)
            marks[c] = 0;

    }

    public final void advanceDay()
    {
        day++;
        if(day == 7)
        {
            day = 0;
            week++;
        }
        // Weeks wrap at 49, so a year is 343 days and dayIndex peaks at 6 + 48*7 = 342, which
        // stays inside marks; for example, day 6 of week 48 steps to day 0, week 0 of the next
        // year.
        if(week == 49)
        {
            week = 0;
            year++;
        }
    }

    public final boolean markDay(int mark, int deltaDay)
    {
        if(dayIndex() + deltaDay < marks.length)
        {
            marks[dayIndex() + deltaDay] |= mark;
            return true;
        } else
        {
            return false;
        }
    }

    public final int today()
    {
        return markAt(0);
    }

    public final int markAt(int deltaDay)
    {
        if(dayIndex() + deltaDay >= marks.length)
        {
            // Slots past the end read as -1000, and stored bytes come back sign-extended.
            return -1000;
        } else
        {
            return marks[dayIndex() + deltaDay];
        }
    }

    public final int dayIndex()
    {
        return day + week * 7;
    }

    public final void saveCalendar()
    {
		this.beginSave("CAL");
		this.addByteArray(marks);
		this.addByteArray(new byte[]{day,week,year});
		this.addInteger(lastMark);
		this.doSave();
    }

    public final boolean loadCalendar()
    {
		this.beginLoad("CAL");
		if(super.saveSlot==-1)return false;
		this.getByteArray(marks);
		byte[] x=new byte[3];
		this.getByteArray(x);
		day=x[0];
		week=x[1];
		year=x[2];
		this.lastMark=getInteger();
		super.endLoad();
		return true;
    }

    public final String describe()
    {
        return "" + day + "d " + week + "w " + year + "y" + "  " + marks[dayIndex()];
    }
}

/*
 * Appends the shared room calendar's record for one day to a log file, picking it from the
 * calendar's map by day key.
 */
package dorvivio.manager.neg;

import dorvivio.manager.data.SharedRoomCalendar;
import dorvivio.manager.data.TimeSlot;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class RankLog extends BaseLog 
{
	SharedRoomCalendar _rcal;
	public RankLog(String logfile)
	{
		super(logfile);
	}
	
	public void setSharedCalendar(SharedRoomCalendar rcal) {
		_rcal = rcal;
	}
	
	public void writeLog(TimeSlot ts) throws IOException
	{
		// Opens in append mode, so each call adds a line; setSharedCalendar must be called first,
		// and with no matching day nothing is written.
		try (BufferedWriter buf = new BufferedWriter(new FileWriter(logFilename, true))) {
		HashMap ht = _rcal.getCalVectors();
		Set s = ht.keySet();
		Iterator it = s.iterator();
		while(it.hasNext()) {
			String key = (String)it.next();
			if (key.equals(ts.getDay())) {
				buf.write(ht.get(key)+"\n");
				break;
			}
		}
		}
	}
}

/*
 * Holds one user's meetings keyed by meeting id and answers schedule queries over them. These
 * cover lookups by id or time slot, overlap search, random free-slot sampling, density, and
 * comparisons against another user's calendar. The day hours, day count and calendar bound strings
 * are static and shared by all instances, and the TestInfo constructor rewrites them, so the last
 * such construction sets the range for every calendar. Listeners are told of changes only when a
 * caller invokes updated or a highlight method; adding or deleting meetings does not notify them.
 * addModel must be called before update.
 */
package dorvivio.manager.data;

import dorvivio.manager.sim.MeetingInfo;
import dorvivio.manager.sim.SimParameters;
import dorvivio.manager.sim.TestInfo;
import dorvivio.manager.sim.Utility;
import dorvivio.manager.sys.RManagerIO;
import dorvivio.manager.sys.calendar.Model;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;
import java.util.Vector;

public class Calendar {
	public String myUserId;
	public static String MORNING = "SimpleMorning";
	public static String AFTERNOON = "SimpleAfternoon";
	public static String NONE = "None";
	/**
	 * The MORNING default never survives construction: every constructor path that returns sets
	 * PREFERENCE explicitly.
	 */
	public String PREFERENCE = MORNING;
	public HashMap meetings;
	/**
	 * The bound strings use the "yyyy-MM-dd [HH:mm Z]" form that getRandomFreeSlot parses.
	 */
	public static String CALENDAR_START = "2005-01-01 [8:00 -0500]";  // TODO: fix hardcode!!!
	public static String CALENDAR_END = "2005-01-05 [18:00 -0500]";  // TODO: fix hardcode!!!
	public static int DAY_START_HOUR = 8;
	public static int DAY_END_HOUR = 18;
	/**
	 * NUM_DAYS is passed to Random.nextInt, so it must stay positive for any calendar to be built
	 * or sampled.
	 */
	public static int NUM_DAYS = 1;
	
	Model model;	
	public Vector listeners = new Vector();
	
	public Calendar(String aUserId, String pref) {
		myUserId = aUserId;
		meetings = new HashMap();
		// A null or empty preference means no preference; any unrecognised string ends the
		// process.
		if (pref == null || pref.equals("")) {
			PREFERENCE = NONE;
			return;
		}		
		if (pref.equals(MORNING))
			PREFERENCE = MORNING;
		else if (pref.equals(AFTERNOON))
			PREFERENCE = AFTERNOON;
		else if (pref.equals(NONE))
			PREFERENCE = NONE;		
		else {
			System.out.println("Calendar.java Error: Unknown preference type -- "+pref);
			System.exit(0);
		} 
	}
	
	public Calendar(String userId, String preference, TestInfo ti) {
		this(userId, preference);
		// These assignments change the static range for all existing calendars as well, e.g. start
		// 9, end 17 and 3 days give a range from 9:00 on day 1 to 17:00 on day 3.
		DAY_START_HOUR = ti.getStartHour();
		DAY_END_HOUR = ti.getEndHour();
		NUM_DAYS = ti.getTestDays();
		CALENDAR_START = dayToStartTime(1);
		CALENDAR_END = dayToEndTime(NUM_DAYS);
	}
	
	public void addListener(CalendarListener listener) {
		// Entries are cast to CalendarListener on each notification, so only CalendarListener
		// objects may be added.
		listeners.add(listener);
	}

	public void updated() {
		for (Iterator iter = listeners.iterator(); iter.hasNext();) {
			CalendarListener listener = (CalendarListener) iter.next();
			listener.calendarUpdated(this);
		}
	}

	public void highlightMeeting(Meeting meeting) {
		for (Iterator iter = listeners.iterator(); iter.hasNext();) {
			CalendarListener listener = (CalendarListener) iter.next();
			listener.highlightMeeting(meeting);
		}
	}

	public void unhighlightMeeting(Meeting meeting) {
		for (Iterator iter = listeners.iterator(); iter.hasNext();) {
			CalendarListener listener = (CalendarListener) iter.next();
			listener.unhighlightMeeting(meeting);
		}
	}
	public void highlightTimeSlot(TimeSlot ts) {
		for (Iterator iter = listeners.iterator(); iter.hasNext();) {
			CalendarListener listener = (CalendarListener) iter.next();
			listener.highlightTimeSlot(ts);
		}
	}

	public void unhighlightTimeSlot(TimeSlot ts) {
		for (Iterator iter = listeners.iterator(); iter.hasNext();) {
			CalendarListener listener = (CalendarListener) iter.next();
			listener.unhighlightTimeSlot(ts);
		}
	}

	public boolean isMorningPreference() {
		return PREFERENCE.equals(MORNING);
	}
	
	public boolean isAfternoonPreference() {
		return PREFERENCE.equals(AFTERNOON);
	}
	
	public void addModel(Model mod) {
		model = mod;
	}	
	
	public void update() {
		// Hands the model an iterator over all meetings in HashMap order; without a prior addModel
		// this throws NullPointerException.
		model.updateAll(meetings.values().iterator());
	}
	
	public void printCalendar(RManagerIO log) {
		Meeting smtg;
		TimeSlot ts;
		Vector v;
		log.writeLine("\nCurrent Calendar");
		log.writeLine("----------------");
		// Meetings are printed in HashMap order, not by time, each with its confirmed slot first
		// and then its pending slots.
		for (Iterator i = meetings.values().iterator(); i.hasNext(); ) {
			smtg = (Meeting)i.next();
			ts = smtg.getConfirmedTimeSlot();
			if (ts != null) {
				log.writeLine("Meeting "+smtg.getMeetingId()+" on "+ts.toPrettyString()+" is "+smtg.getTimeSlotStatus(myUserId,ts));
			}
			
			v = smtg.getPendingTimeSlots();
			for (int j = 0; j < v.size(); j++) {
				ts = (TimeSlot)v.elementAt(j);
				log.writeLine("Meeting "+smtg.getMeetingId()+" on "+ts.toPrettyString()+" is "+smtg.getTimeSlotStatus(myUserId,ts));
			}
		}
		log.writeLine("\n");
	}
	
	public int numConfirmedMeetingsInitiator(String userId) {
		Meeting smtg;		
		int count = 0;
		for (Iterator i = meetings.values().iterator(); i.hasNext(); ) {
			smtg = (Meeting)i.next();
			// getInitiator must be non-null for every stored meeting, or this comparison throws.
			if (smtg.getInitiator().equals(userId) && smtg.getConfirmedTimeSlot() != null)
				count++;
		}
		return count;
	}
	
	public String toString() {
		StringBuffer buf = new StringBuffer();
		Meeting smtg;
		buf.append("calendar "+myUserId+"\n");
		for (Iterator i = meetings.values().iterator(); i.hasNext(); ) {
			smtg = (Meeting)i.next();
			TimeSlot ts = smtg.getConfirmedTimeSlot();
			// Only meetings with a confirmed slot appear, each shown by its raw start time string.
			if (ts != null)
			buf.append(smtg.getMeetingId()+" "+ts.startTime+"\n");
		}
		return buf.toString();
	}
	//	 TODO: Separating out confirmed datastructure?
	public boolean isCurrentMeeting(String meetingId) {
		// True whenever the id is stored, whether the meeting is pending, confirmed or in any
		// other status.
		Meeting smtg = getMeeting(meetingId);
		if (smtg != null) {
			return true;
		} 	
		return false;
	}
	
	public boolean isPendingMeeting(String meetingId) {
		Meeting smtg = getMeeting(meetingId);
		if (smtg == null) {
			return false;
		}
		return smtg.isPending();
	}
	
	public boolean isConfirmedMeeting(String meetingId) {
		Meeting smtg = getMeeting(meetingId);
		if (smtg == null) {
			return false;
		}
		return smtg.isConfirmed();
	}
	
	public void setStatusPending(String meetingId) {
		Meeting smtg = getMeeting(meetingId);
		// Unknown ids are ignored without a message.
		if (smtg != null) {
			smtg.setStatus("pending"); // TODO: fix this hardcoding
		}
	}
	
	public Meeting getMeeting(String meetingId) {
		return (Meeting)meetings.get(meetingId);
	}
	
	public Vector getMeetingIds() {		
		// Returns a copy of the keys, so callers can add or delete meetings while walking the
		// result.
		return new Vector(meetings.keySet());
		}
	public String getUserId() {
		return myUserId;
	}
	
	public void addMeeting(Meeting newmeeting) {
		// A duplicate id keeps the meeting already stored and only prints a message.
		if (this.getMeeting(newmeeting.getMeetingId()) == null) {
			meetings.put(newmeeting.getMeetingId(), newmeeting);
		} else {
			System.out.println("Error in Calendar.addMeeting(): adding duplicate meeting to calendar -- "+newmeeting.getMeetingId());
		}
		}
	
	public void deleteMeeting(String meetingId) {
		meetings.remove(meetingId);
		}
	
	public String getMeetingIdFromTimeSlot(TimeSlot ts) {
		Meeting smtg = getMeetingFromTimeSlot(ts);
		if (smtg != null)
			return smtg.getMeetingId();
		else
			return null;
		}
	
	/**
	 * Returns the Meeting which overlaps with this specified timeslot,
	 * regardless of whether it is a confirmed or pending timeslot, and 
	 * returns null if no meeting is found.
	 * @return The Meeting which overlaps with this specified timeslot.
	 */
	public Meeting getOverlapMeetingFromTimeSlot(TimeSlot ts) {
		Meeting smtg;
		Vector v;
		// If several meetings overlap the slot, which one is returned depends on HashMap order.
		for (Iterator i = meetings.values().iterator(); i.hasNext(); ) {
			smtg = (Meeting)i.next();
			TimeSlot ts2 = smtg.getConfirmedTimeSlot();
			if (ts2 != null && ts2.overlaps(ts))
				return smtg;
			v = smtg.getPendingTimeSlots();
			for (int j = 0; j < v.size(); j++)
				if (((TimeSlot)v.elementAt(j)).overlaps(ts))
					return smtg;
		}
		return null;
	}
	
	/**
	 * Returns a Meeting containing a specified timeslot.
	 * @param ts A timeslot to find a Meeting for.
	 * @return A Meeting containing a specified timeslot.  If no
	 * meeting is found, null is returned.  This includes both
	 * confirmed and pending timeslots.
	 */
	public Meeting getMeetingFromTimeSlot(TimeSlot ts) {
		Meeting smtg;
		Vector v;
		for (Iterator i = meetings.values().iterator(); i.hasNext(); ) {
			smtg = (Meeting)i.next();
			TimeSlot ts2 = smtg.getConfirmedTimeSlot();
			// Matches by TimeSlot.equals rather than overlaps, so a slot that only partly covers a
			// booked one is not found here.
			if (ts2 != null && ts2.equals(ts))
				return smtg;
			v = smtg.getPendingTimeSlots();
			for (int j = 0; j < v.size(); j++)
				if (((TimeSlot)v.elementAt(j)).equals(ts))
					return smtg;
		}
		return null;
	}
	
	public static TimeSlot getFullRange() {
		TimeSlot ts = new TimeSlot();
		// Both the allowed window and the actual start and finish are set to the full calendar
		// span.
		ts.earliestStartTime = CALENDAR_START;
		ts.latestFinishTime = CALENDAR_END;
		ts.startTime = CALENDAR_START;
		ts.finishTime = CALENDAR_END;
		return ts;
	}
	
	public static String dayToStartTime(int day) {		
		// The day is zero-padded below 10 but the hour is not, e.g. day 3 with start hour 8 gives
		// "-03 [8:00 -0500]" after the fixed year-month prefix.
		return "2005-01-"+(day < 10 ? "0" : "")+day+" ["+DAY_START_HOUR+":00 -0500]";
	}

	public static String dayToEndTime(int day) {
		return "2005-01-"+(day < 10 ? "0" : "")+day+" ["+DAY_END_HOUR+":00 -0500]";
	}

	/**
	 * The fixed seed makes the sequence of random days repeat on every run and for every instance.
	 */
	Random r = new Random(123456L);
	/**
	 * This draw runs when the instance is built, before the TestInfo constructor body updates
	 * NUM_DAYS, so the first day uses the day count in force at that moment.
	 */
	int cnt = r.nextInt(NUM_DAYS);
	/**
	 * Keeps the whole-calendar window but narrows start and finish to one day, returning the day
	 * drawn earlier and then drawing the next; e.g. cnt 2 yields day 3 from start hour to end
	 * hour.
	 */
	public TimeSlot getFullRangeOnRandomDay() {
		TimeSlot ts = new TimeSlot();
		ts.earliestStartTime = CALENDAR_START;		
		ts.latestFinishTime = CALENDAR_END;		
		ts.startTime = dayToStartTime(cnt+1);
		ts.finishTime = dayToEndTime(cnt+1);		
		cnt =r.nextInt(NUM_DAYS);
		return ts;
	}
	
	public void checkConsistency(RManagerIO log)
	{
	    // Collects every confirmed and pending slot across all meetings; a second occurrence of a
	    // slot, found by Template.indexOf, is reported as double booking.
	    Vector booked = new Vector();

	    for (Iterator i = meetings.values().iterator(); i.hasNext();)
	    {
	        Meeting smtg = (Meeting)i.next();

	        TimeSlot ts = smtg.getConfirmedTimeSlot();
	        if (ts != null) {
	            if (Template.indexOf(booked,ts) < 0)
	                booked.add(ts);
	            else {
	            	log.writeLine("checkCalendarConsistency(): timeslot double booked!");
	            	System.out.println(myUserId+": checkCalendarConsistency(): timeslot double booked!");
	            	log.writeLine(ts.toPrettyString());
	            	// TODO: throw
					printCalendar(log);
	            	// Reporting logs the slot and the whole calendar, then waits for a key press;
	            	// the check continues afterwards instead of stopping.
	            	Utility.waitForKey(true);
	            }
	        }
	        
	        Vector v = smtg.getPendingTimeSlots();
	        for (int j = 0; j < v.size(); j++)
	            {
	                TimeSlot ts2 = (TimeSlot) v.get(j);
	                if (Template.indexOf(booked,ts2) < 0)
	                    booked.add(ts2);
	                else{
	                	log.writeLine(ts2.toPrettyString());
	                	printCalendar(log);
	                	log.writeLine("checkCalendarConsistency(): timeslot double booked!");
	                	System.out.println(myUserId+": checkCalendarConsistency(): timeslot double booked!");
	                	Utility.waitForKey(true);
	                	// TODO: throw
	                }
	            }
	    }
	}

	   public double computeDensity()
	    {
	        // Each hour of each day counts as one slot and each confirmed meeting as one busy
	        // slot, e.g. 8 to 18 over 1 day gives 10 slots, so 3 confirmed meetings yield 0.3.
	        int totalSlots = (DAY_END_HOUR - DAY_START_HOUR) * NUM_DAYS;
	        double totalBusy = 0;
	        Meeting smtg;

	        for (Iterator i = meetings.values().iterator(); i.hasNext(); )
	        {
	            smtg = (Meeting)i.next();
	            if (smtg.getConfirmedTimeSlot() != null)
	                totalBusy++;
	        }

	        // A non-positive span yields 0 instead of dividing by zero or a negative count.
	        if (totalSlots > 0)
	            return (totalBusy / (double)totalSlots);
	        else
	            return 0;
	    }
	   
	   public double sumDistanceOfMovedMeetings(Calendar c2)
	    {
	        double distance = 0.0;
	        Meeting smtg;

	        for (Iterator i = meetings.values().iterator(); i.hasNext();)
	        {
	            smtg = (Meeting)i.next();
	            // The non-short-circuit & evaluates all three tests, which is harmless because
	            // isConfirmedMeeting returns false for unknown ids; the getMeeting call below is
	            // then known to find the meeting in c2.
	            if (smtg.getInitiator().equals(myUserId) & isConfirmedMeeting(smtg.getMeetingId())
	                & c2.isConfirmedMeeting(smtg.getMeetingId()))
	            {
	                TimeSlot ts = smtg.getConfirmedTimeSlot();
	                TimeSlot ts2 = c2.getMeeting(smtg.getMeetingId()).getConfirmedTimeSlot();
	                distance += ts.distance(ts2);
	            }
	        }

	        return distance;
	    }
	   
	   public int numMeetingsMissing(Calendar c2)
	    {
	        Meeting smtg;
	        int c = 0;

	        for (Iterator i = meetings.values().iterator(); i.hasNext(); )
	        {
	            smtg = (Meeting)i.next();
	            // Counts this user's own meetings that c2 does not have confirmed, including those
	            // not confirmed here either.
	            if (smtg.getInitiator().equals(myUserId) && !c2.isConfirmedMeeting(smtg.getMeetingId()))
	                c++;
	        }
	        return c;
	    }
	   
	   public int numMeetingsMissing(Vector mis)
	    {
	        int c = 0;

	        for (int i = 0; i < mis.size(); i++)
	        {
	            MeetingInfo mi = (MeetingInfo)mis.get(i);
	            // NOTE: do we have (mi) confirmed meetings in our calendar?
	            if (mi.getInitiator().equals(myUserId) && !isConfirmedMeeting(mi.getMeetingId()))
	                c++;
	        }
	        return c;
	    }

	   
	   public int numMeetingsMoved(Calendar c2)
	    {
	        int c = 0;
	        Meeting smtg;

	        for (Iterator i = meetings.values().iterator(); i.hasNext();)
	        {
	            smtg = (Meeting)i.next();
	            if (smtg.getInitiator().equals(myUserId) && isConfirmedMeeting(smtg.getMeetingId())
	                && c2.isConfirmedMeeting(smtg.getMeetingId()))

	                if (!smtg.getConfirmedTimeSlot().equals(c2.getMeeting(smtg.getMeetingId()).getConfirmedTimeSlot()))
	                    c++;
	        }
	        return c;
	    }

	    public static TimeSlot getRandomFreeSlot(Calendar c, Vector bookedSlots,
	        Random r)
	    {
	        // Candidates are whole-hour slots from DAY_START_HOUR up to but not including
	        // DAY_END_HOUR on each day, e.g. 8 to 18 over 2 days gives 20 slots.
	        int min = DAY_START_HOUR;
	        int max = DAY_END_HOUR;
	        int ts_count = (max - min) * NUM_DAYS;
	        TimeSlot[] ts = new TimeSlot[ts_count];
	        
	        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd [HH:mm Z]");
	        // Using TimeSlot's time zone keeps the formatted strings in the same form TimeSlot
	        // itself produces, so equals can match them against booked slots.
	        sdf.setTimeZone(TimeSlot.sdf.getTimeZone());
	        java.util.Calendar cal = java.util.Calendar.getInstance(); 
			try {
				cal.setTime(sdf.parse(CALENDAR_START));	
			} catch (Exception ex) {
				System.err.println("Calendar.getRandomFreeSlot() - Parsing failed");
				System.exit(1);
			}	
			
			// The hour is reset to DAY_START_HOUR even if CALENDAR_START names another hour, and
			// minutes are zeroed.
			cal.set(java.util.Calendar.HOUR_OF_DAY, min);
			cal.set(java.util.Calendar.MINUTE, 0);
			
			/*
			 * The calendar is moved to the next day by hand once the hour
			 * reaches max, since only whole hours within a day are wanted.
			 */
			for (int i = 0; i < ts_count; i++)
	        {		
				// E.g. with max 18, the slot after 17:00 is 8:00 on the following day rather than
				// 18:00.
				if ( cal.get(java.util.Calendar.HOUR_OF_DAY) >= max) { // start new day
					cal.set(java.util.Calendar.HOUR_OF_DAY, min);
					cal.add(java.util.Calendar.DAY_OF_YEAR, 1);
				}
				ts[i] = new TimeSlot(sdf.format(cal.getTime()));
				cal.add(java.util.Calendar.HOUR_OF_DAY, 1);
	        }

	        // Here, we store the index into the TimeStamps array, to store
	        // the not busy ones and randomly pick one of them if any are
	        // left.
	        int[] notBusyIndexes = new int[ts.length];
	        int idx = 0;

	        for (int i = 0; i < ts.length; i++)
	        {
	            // A slot is free only if it is not in bookedSlots, as judged by Vector.contains
	            // and equals, and no meeting has a confirmed or pending slot equal to it.
	            if (!bookedSlots.contains(ts[i]))
	                if (c.getMeetingIdFromTimeSlot(ts[i]) == null)
	                    // Not busy, so store the index
	                    notBusyIndexes[idx++] = i;
	        }

	        // If we have at least one that is not busy, we return a
	        // random one,  from 0 to idx-1
	        if (idx > 0)
	            return ts[notBusyIndexes[(((Math.abs(r.nextInt())) % idx))]];

	        // Other wise we return null
	        return null;
	    }
	    /** Returns true if the specified timeslot has no meetings */
	    public boolean isTimeSlotEmpty(TimeSlot ts) {
	    	// Uses exact slot matching, so a meeting that only partly overlaps ts still counts as
	    	// empty here.
	    	return getMeetingFromTimeSlot(ts) == null;
	    }
	    
		public static void main(String[] args) {
			if (args.length != 3) {
				System.out.println("Invalid number of args");
				System.out.println(".agents .meetings .calendar");
				System.exit(1);
			}
			SimParameters params = new SimParameters();
			try {
				// The three files are read in the order agents, meetings, calendar.
				params.parseAgentsFile(args[0]);
				params.parseOldMeetingsFile(args[1]);
				params.parseCalendarFile(args[2]);
			} catch (IOException ex) {
				System.err.println("Error. Quitting.");
				System.exit(1);
			}
			// Only the first parsed calendar is exercised.
			Calendar myCalendar = (Calendar)params.getCalendars().get(0);
			System.out.println(myCalendar.toString());
			Random r = new Random(3452);
			// Draws 100 free slots with a fixed seed as an exercise; the slots are not printed.
			for (int i = 0; i < 100; i++)
				getRandomFreeSlot(myCalendar, new Vector(),r);
			System.out.println("--");
		}
}

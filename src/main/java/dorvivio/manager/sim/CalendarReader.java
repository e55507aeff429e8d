/*
 * Reads the final calendars recorded in a calendar file and compares two such files user by user.
 * parseCalendarFile skips ahead to the "#Final Calendars" marker. For each "calendar <uid>" line
 * it then builds a Calendar with that user's preference type from the agents list, and adds one
 * confirmed Meeting for each following line whose id appears in the old-meetings list. main parses
 * the simulation files, reads the first and second calendar files in that order, and prints
 * misses, moves and distance for each user id found in both.
 */
package dorvivio.manager.sim;

import dorvivio.manager.data.Calendar;
import dorvivio.manager.data.Meeting;
import dorvivio.manager.data.TimeSlot;
import dorvivio.manager.sys.RManagerIOSystem;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

public class CalendarReader
{
  public static Vector parseCalendarFile(String fileName, SimParameters simParameters)
  {
    Vector calendars = new Vector();
    Vector meetings = simParameters.getOldMeetings();
    BufferedReader infile = null;
    String line = null;

    // An unreadable file ends the whole process with exit status 0, so callers never see a failure
    // return.
    try {infile = new BufferedReader(new FileReader(fileName));}
    catch (Exception e)
      {
	System.out.println(e);
	System.out.println("Could not open " + fileName);
	System.exit(0);
      }



    String nextLine = null;
    try {line = infile.readLine();}
    catch (Exception e) { System.out.println(e); return calendars;}

    // skip ahead to the "#Final Calendars" section
    while (line!=null)
      {
	// If the marker never appears, line ends as null and the reader is exhausted, so the next loop
	// reads null at once and no calendars are returned.
	if (line.startsWith("#Final Calendars")) break;
	try {nextLine = infile.readLine();}
	catch (Exception e) { System.out.println(e); break;}
	line = nextLine;
      }

    boolean hasError = false;
    while (hasError == false)
      {
	try {line = infile.readLine();}
	catch (Exception e) {System.out.println(e); hasError = true;}

	if (hasError || line == null) break;

	if (line.startsWith("calendar"))
	  {
	    StringTokenizer tokenizer = new StringTokenizer(line);
	    // Drops the "calendar" keyword; a line without a uid token throws NoSuchElementException.
	    tokenizer.nextToken();
	    String uid = tokenizer.nextToken();

	    // The string "null" is a sentinel for no match; if several agents share the uid, the last
	    // one's preferences win.
	    String pref = "null";
	    Vector agents = simParameters.getAgents();
	    for (int i = 0; i < agents.size(); i++)
	      {
		AgentInfo info = (AgentInfo)agents.get(i);
		if (info.getUserId().equals(uid))
		  pref = info.getUserPrefs();
	      }
	    if (pref.equals("null"))
	      {
		System.out.println(fileName + " Error: No preference type for " + uid );
		System.exit(0);
	      }

	    Calendar calendar = simParameters.getTestInfo() == null ? new Calendar(uid, pref) : new Calendar(uid, pref, simParameters.getTestInfo());
	    boolean finishedMeetings = false;
	    while (finishedMeetings == false)
	      {
		try {line = infile.readLine();}
		catch (Exception e) { System.out.println(e); hasError = true; }
		
		// A blank line or end of file closes the current calendar's block; lines starting with "#"
		// inside it are skipped.
		if ((line == null) || (line.length() == 0))
		  {
		    finishedMeetings = true;
		  }
		else if (!line.startsWith("#"))
		  {
		    StringTokenizer meetingTokenizer = new StringTokenizer(line);
		    String mid = meetingTokenizer.nextToken();

		    // Rejoins the tokens after the id with single spaces, so "m3  a   b" gives id "m3" and
		    // slot text "a b".
		    StringBuffer buf = new StringBuffer();
		    while (meetingTokenizer.hasMoreTokens())
		      {
			buf.append(meetingTokenizer.nextToken());
			if (meetingTokenizer.hasMoreTokens())
			  buf.append(" ");
		      }

		    // Only the first meeting with a matching id is used; ids absent from the list are
		    // dropped without notice.
		    for (int i = 0; i < meetings.size(); i++)
		      {
			MeetingInfo minfo = (MeetingInfo)meetings.elementAt(i);
			if (minfo.getMeetingId().equals(mid))
			  {
			    TimeSlot slot = new TimeSlot(buf.toString());
			    Meeting meeting = new Meeting(uid,minfo.toTemplate());
			    meeting.setTimeSlotStatus(uid,slot, "confirmed");
			    meeting.setConfirmed();
			    for (String key : (Set<String>)minfo.getAttendants().keySet())
			      {
				meeting.addAttendant(key);
				// Initiator and type are set inside the attendant loop, so a meeting with no
				// attendants keeps its defaults.
				meeting.initiator = minfo.getInitiator();
				if (minfo.getType() != null)
				  meeting.type = Meeting.typeStringToInt(minfo.getType());
			      }

			    calendar.addMeeting(meeting);
			    break;
			  }
		      }
		  }
	      }

	    calendar.checkConsistency(new RManagerIOSystem(""));
	    
	    calendars.add(calendar);
	  }
      }

    try {infile.close();}
    catch (IOException e) { System.out.println(e); }
    return calendars;
  }

  /**
   * Assigns attendants, initiator and type to calendar meetings found by id; types[i] is read for
   * meetings element i, so both must share one order.
   */
  public static void putAttendantsInCalendar(Vector meetings, Calendar calendar, int[] types)
  {
    for (int i = 0; i < meetings.size(); i++)
      {
	MeetingInfo info = (MeetingInfo)meetings.elementAt(i);
	Meeting meeting = calendar.getMeeting(info.getMeetingId());
	if (meeting != null)
	  for (String key : (Set<String>)info.getAttendants().keySet())
	    {
		meeting.addAttendant(key);
		meeting.initiator = info.getInitiator();
		meeting.type = types[i];
	    }
      }
  }

  public static void main(String[] args)
  {
    if (args.length != 5)
      {
	System.out.println("Invalid number of args");
	System.out.println(".agents .meetings .calendar .meetings2 .calendar2");
	System.exit(1);
      }

    SimParameters simParameters = new SimParameters();
    
    try {simParameters.parseSimFiles(args[0],args[1],args[2],args[3],args[4]);}
    catch (IOException e)
      {System.err.println("Error. Quitting."); System.exit(1);}

    System.out.println("\n#CalendarDisruption");
    System.out.println("#id\tMisses\tMoves\tDistance");
    System.out.println("--------------------------------");
    Vector calendars = parseCalendarFile(args[2], simParameters);
    Vector meetings = simParameters.getOldMeetings();
    Vector newMeetings = simParameters.getNewMeetings();
    // Appends new meetings to the vector returned by getOldMeetings before the second file is
    // parsed.
    for (int i = 0; i < newMeetings.size(); i++)
      meetings.add((MeetingInfo)newMeetings.get(i));

    Vector calendars2 = parseCalendarFile(args[4], simParameters);
    // Pairs calendars by user id, so a user present in only one file produces no row.
    for (int i = 0; i < calendars.size(); i++)
      {
	Calendar cal1 = (Calendar)calendars.get(i);
	for (int j = 0; j < calendars2.size(); j++)
	  {
	    Calendar cal2 = (Calendar)calendars2.get(j);
	    if (cal1.getUserId().equals(cal2.getUserId()))
	      {
		// Sum of two counts: cal1 checked against cal2, plus cal2 checked against the new-meetings
		// list.
		int misses = cal1.numMeetingsMissing(cal2) + cal2.numMeetingsMissing(simParameters.getNewMeetings());
		int moves = cal1.numMeetingsMoved(cal2);
		double distance = cal1.sumDistanceOfMovedMeetings(cal2);
		System.out.println(cal1.getUserId() + "\t" + misses + "\t" + 
				   moves + "\t" + distance);
	      }
	  }
      }
  }
}

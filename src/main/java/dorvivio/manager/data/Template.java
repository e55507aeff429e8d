package dorvivio.manager.data;

import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.TimeZone;
import java.util.Vector;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class Template
{

  /**
   * Slot status values; getTimeSlotsFromStatus compares them case-insensitively, so "Pending" also
   * matches PENDING.
   */
  public final static String PENDING = "pending";
  public final static String CONFIRMED = "confirmed";
  public final static String POSSIBLE = "possible";
  public final static String IMPOSSIBLE = "impossible";
  public final static String UNKNOWN = "unknown";
  public final static String BUMPED = "bumped";

  /**
   * Starting msgId for every instance, set both by the field initializer and by the no-arg
   * constructor.
   */
  public final static String NEW = "NEW";

  /**
   * Shared by every instance; getStatus uses it to warn when more than one slot exists, and
   * setStatus to report a slot that is not found.
   */
  protected static Logger logger =
    Logger.getLogger(dorvivio.manager.data.Template.class.getName());

  ///////////////member data///////////////
  public String meetingId;
  /**
   * Parsed with the "msg-id" keyword and written back as (msg-id "...") by toLispList.
   */
  public String msgId = NEW;
  /**
   * Kept as preformatted text; the test fillers write it as yyyy-MM-dd [HH:mm Z].
   */
  public String timeStamp;
  public String initiator;
  /**
   * getDurationHr divides this by 3600, and the test fillers store one hour as 3600.0, so it is
   * read as seconds.
   */
  public double duration;

  /**
   * Created at declaration, so the no-arg constructor does not set it; holds TimeSlot objects
   * whose own status field carries the slot's state.
   */
  public Vector timeSlots = new Vector();

  /**
   * Holds attendant inner-class objects in insertion order; getAttendantIds and both serializers
   * walk it in that order.
   */
  public Vector attendants;

  /**
   * Holds purpose inner-class objects; only the first one feeds getPredefinedKind and
   * getExpectedGain, while getDescription joins all of them.
   */
  public Vector purposes;

  protected String templateString = null;

  /**
   * The string fields start as the text "nil", the same text the parsers return for a missing
   * keyword, so an empty template and a parsed one with absent fields look alike.
   */
  public Template()
  {
    this.meetingId = "nil";
    this.msgId = NEW;
    this.timeStamp = "nil";
    this.initiator = "nil";
    this.duration = 0.0;
    this.attendants = new Vector();
    this.purposes = new Vector();
  }

  /**
   * Vector.clone makes shallow copies: the copy gets its own lists, but the TimeSlot, attendant
   * and purpose objects inside them stay shared with t, so changing a slot's status through either
   * template shows in both.
   */
  public Template(Template t)
  {
    this.meetingId = t.meetingId;
    this.msgId = t.msgId;
    this.timeStamp = t.timeStamp;
    this.initiator = t.initiator;
    this.duration = t.duration;
    // Adding or removing slots on the copy does not touch t's list.
    this.timeSlots = (Vector)t.timeSlots.clone();

    this.attendants = (Vector)t.attendants.clone();
    this.purposes = (Vector)t.purposes.clone();
  }

  public String getInitiator()
  {
    return initiator;
  }

  public void setInitiator(String i)
  {
    initiator = i;
  }

  /**
   * Truncates to whole hours, e.g. 5400.0 seconds gives (int)1.5 = 1, and 3599.0 gives 0.
   */
  public int getDurationHr()
  {
    return (int)(duration / 3600.0);
  }

  public double getDuration()
  {
    return duration;
  }

  public void setDuration(double d)
  {
    duration = d;
  }

  public String getMeetingId()
  {
    return meetingId;
  }

  public void setMeetingId(String meetingId)
  {
    this.meetingId = meetingId;
  }

  /**
   * Returns the live Vector, not a copy; changes made through it change this template.
   */
  public Vector getTimeSlots()
  {
    return this.timeSlots;
  }

  /**
   * Stores the caller's Vector by reference; later changes to that Vector show up here.
   */
  public void setTimeSlots(Vector timeSlots)
  {
    this.timeSlots = timeSlots;
  }


  /**
   * Reads only the first purpose; returns the text "nil" when the list is empty.
   */
  public String getPredefinedKind()
  {
    if(purposes.size()>0)
      return  ((purpose)purposes.elementAt(0)).predefinedKind;
    else
      return "nil";
  }

  /**
   * Returns null, not "nil", when there are no purposes or the first purpose never got a gain.
   */
  public String getExpectedGain()
  {
    if(purposes.size()>0)
      return  ((purpose)purposes.elementAt(0)).expectedGain;
    else
      return null;
  }


  /**
   * Appends a new purpose with "nil" description and note instead of replacing one, so if a
   * purpose already exists, getPredefinedKind keeps returning the older, first kind.
   */
  public void setPredefinedKind(String p)
  {
    addPurpose(p,"nil","nil");
  }

  /**
   * Swaps in a fresh Vector, so a Vector obtained earlier from getTimeSlots keeps its elements;
   * prepareBumpedRequest instead empties the shared Vector in place.
   */
  public void clearTimeSlots()
  {
    timeSlots = new Vector();
  }

  /**
   * Linear scan using TimeSlot.equals; returns the index of the first equal entry, or -1 when none
   * matches or v is empty.
   */
  public static int indexOf(Vector v, TimeSlot ts)
  {
    for(int i=0;i< v.size();i++)
      {
	if(((TimeSlot)v.elementAt(i)).equals(ts))
	  return i;
      }
    return -1;
  }

  protected int indexOf(TimeSlot ts)
  {
    return indexOf(this.timeSlots,ts);
  }

  /**
   * Only the first slot's status is reported; extra slots are logged at WARN and otherwise
   * ignored, and an empty list gives null.
   */
  public String getStatus()
  {
    if(timeSlots.size() == 0) return null;
    if(timeSlots.size() > 1) logger.log(Level.WARN,"more than one timeslots: sz="+timeSlots.size());
    return ((TimeSlot)timeSlots.elementAt(0)).getStatus();
  }
  
  /**
   * Both serializers go through this method, so they emit whatever status the slot itself carries.
   */
  public String getStatus(TimeSlot ts)
  {
    return ts.getStatus();
  }

  /**
     Sets the status of the stored time slot that has the same start time,
     finish time and location as the given one.
  */
  public void setStatus(TimeSlot ts, String status)
  {
     // Compares the startTime, finishTime and location fields directly instead of using
     // indexOf/TimeSlot.equals, and keeps scanning after a hit, so when several slots match, the
     // last one is updated.
     Enumeration tss = this.timeSlots.elements();
     TimeSlot t = null;
     while(tss.hasMoreElements())
       {
	 TimeSlot one = (TimeSlot)tss.nextElement();
	    if( one.startTime.equals(ts.startTime) &&
		one.finishTime.equals(ts.finishTime) &&
		one.location.equals(ts.location))
	      t = one;
       }
     // A missing slot is only logged at ERROR; no exception is raised and nothing changes.
     if(t == null)
       {
	 logger.log(Level.ERROR,"Template:"+meetingId+" doesn't have timeslot "+ts);
       }
     else t.setStatus(status);
  }



  /**
   * Joins every purpose description with ", ", e.g. "A" and "B" give "A, B"; with no purposes the
   * result is the empty string.
   */
  public String getDescription()
  {
    StringBuffer buf = new StringBuffer();
    for(int i=0;i<this.purposes.size();i++)
      {
	purpose p =(purpose)purposes.elementAt(i);
	buf.append(p.description);
	if(i+1<purposes.size()) buf.append(", ");
      }
    return buf.toString();
  }

  public String getSubject()
  {
    return getDescription();
  }

  /**
   * The purpose's expectedGain stays null, so getExpectedGain returns null for it and toLispList
   * writes (expected-gain null).
   */
  public void addPurpose(String kind, String desc, String note)
  {
    purpose pur1 = new purpose();
    pur1.predefinedKind = kind;
    pur1.description = desc;
    pur1.specialNote = note;
    this.purposes.add(pur1);
  }

  /**
   * Same as the three-argument form but also records the expected gain text, which
   * getExpectedGainFromString produces as a double rendered by String.valueOf, e.g. "2.0".
   */
  public void addPurpose(String kind, String desc, String note,String expectgain)
  {
    purpose pur1 = new purpose();
    pur1.predefinedKind = kind;
    pur1.description = desc;
    pur1.specialNote = note;
    pur1.expectedGain = expectgain;
    this.purposes.add(pur1);
  }

  /**
   * Removes only the first entry equal to ts; if there is none, the call does nothing.
   */
  public void removeTimeSlot(TimeSlot ts)
  {
    int idx = indexOf(ts);
    if(idx < 0)
      {
        return;
      }
	timeSlots.remove(idx);

  }

  /**
   * Passes the slot's own status back in, so the status is kept while the add/replace rule of the
   * two-argument form still applies.
   */
  public void addTimeSlot(TimeSlot ts)
  {
    addTimeSlot(ts,ts.getStatus());
  }

  public void addTimeSlot(TimeSlot ts, String status)
  {
    // The status is written onto the caller's object before the lookup, so the argument itself is
    // changed even when a copy is what gets stored.
    ts.setStatus(status);
    // a new slot is stored as a copy; a duplicate replaces the existing entry
    int idx = indexOf(ts);
    if(idx <0)
      {
        timeSlots.add(new TimeSlot(ts));
      }
    else
      {
	// The caller's own instance replaces the stored one, so later changes the caller makes to ts
	// show up in this template.
	timeSlots.set(idx,ts);
      }
  }

  /**
   * Uses the two-argument inner constructor, which gives the attendant the enclosing instance it
   * needs.
   */
  public void addAttendant(String id, double level)
  {
    this.attendants.add(new attendant(id, level));
  }

  /**
   * Only slots with exactly the given status (ignoring case) are candidates, and a slot must beat
   * basePrio strictly; e.g. priorities 0.5, 0.9, 0.9 with basePrio 0.2 yield the first 0.9 slot,
   * and basePrio 0.9 yields null.
   */
  public TimeSlot getHighestPriorityTimeSlot(String type, double basePrio)
  {

    Vector collection = getTimeSlotsFromStatus(type);

    double p = basePrio;
    TimeSlot ts = null;

    for(int i=0;i<collection.size();i++)
      {
	TimeSlot temp = (TimeSlot) collection.get(i);
	// Strict comparison keeps the earliest slot on ties, since a later equal priority never
	// replaces it.
	if(temp.priority > p)	    {
	    ts = temp;
	    p = temp.priority;
	  }
      }
    return ts;
  }

  /**
   * Same ranking as the two-argument form, with the threshold fixed at -1, so any candidate with
   * priority above -1 wins and null comes back only when no slot has that status or all are at or
   * below -1.
   */
  public TimeSlot getHighestPriorityTimeSlot(String type)
  {

    Vector collection = getTimeSlotsFromStatus(type);

    double p = -1;
    TimeSlot ts = null;

    for(int i=0;i<collection.size();i++)
      {
	TimeSlot temp = (TimeSlot) collection.get(i);
	if(temp.priority > p)	    {
	    ts = temp;
	    p = temp.priority;
	  }
      }
    return ts;
  }


  /**
   * Builds a new Vector holding the same slot objects; equalsIgnoreCase(null) is false, so slots
   * with a null status are never returned.
   */
  public Vector getTimeSlotsFromStatus(String status)
  {
    Vector status_ts = new Vector();
    for(int i=0;i<this.timeSlots.size();i++)
      {
	TimeSlot ts = (TimeSlot) this.timeSlots.elementAt(i);

	// status is the receiver, so a null status argument throws NullPointerException even when the
	// list is empty of matches.
	if(status.equalsIgnoreCase(ts.getStatus()))
	  {
	    status_ts.add(ts );
	  }
      }
    return status_ts;
  }

  public Vector getPossibleTimeSlots()
  {
    return getTimeSlotsFromStatus(POSSIBLE);
  }
  public Vector getImpossibleTimeSlots()
  {
    return getTimeSlotsFromStatus(IMPOSSIBLE);
  }
  public Vector getPendingTimeSlots()
  {
    return getTimeSlotsFromStatus(PENDING);
  }
  /**
   * Zero confirmed slots gives null and exactly one gives that slot; more than one prints a
   * message and ends the whole JVM with exit code 1 instead of returning.
   */
  public TimeSlot getConfirmedTimeSlot()
  {
    Vector confirmedTimeSlots = getTimeSlotsFromStatus(CONFIRMED);
    if (confirmedTimeSlots.size() > 1 )
      {
	System.out.println("Meeting.java: More than one confirmed timeslot!");
	System.out.println(" Seems like an error...exiting...");
	System.exit(1);
      }
    else if(confirmedTimeSlots.size()==1)
      return (TimeSlot)confirmedTimeSlots.elementAt(0);
    else
      return null;
    return null;  // to avoid compile error
  }

  /**
   * Ids come back in attendant order; duplicates are kept because no check is made.
   */
  public Vector getAttendantIds()
  {
    Vector ids = new Vector();
    for(int i=0;i<this.attendants.size();i++)
      {
	attendant att =(attendant)attendants.elementAt(i);
	ids.add(att.id);
      }
    return ids;
  }


  /**
   * The attendants and timeslots wrapper elements are written only when their lists are non-empty;
   * each slot's own markup comes from TimeSlot.toXMLString given its current status, and the
   * subject is the comma-joined purpose descriptions.
   */
  public String toXMLString()
  {
    StringBuffer str = new StringBuffer();


	str.append("<meeting id=\""+meetingId+"\">\n");
	str.append("\t<message-id>"+msgId+"</message-id>\n");
	str.append("\t<timestamp>"+timeStamp+"</timestamp>\n");
	str.append("\t<subject>"+getSubject()+"</subject>\n");
	str.append("\t<initiator>"+initiator+"</initiator>\n");
	str.append("\t<duration>"+duration+"</duration>\n");
	
	if(attendants.size()>0)  str.append("\t<attendants>\n");
	for(int i=0;i<this.attendants.size();i++)
	  {
	    attendant att =(attendant)attendants.get(i);
	    str.append("\t\t<attendant>");

	    str.append(att.id);
	    
	    str.append("</attendant>\n");
	  }
	if(attendants.size()>0)  str.append("\t</attendants>\n");

	if(timeSlots.size()>0)  str.append("\t<timeslots>\n");
	for(int i=0;i<this.timeSlots.size();i++)
	  {
	    TimeSlot ts = (TimeSlot)timeSlots.get(i);
	    str.append(ts.toXMLString(getStatus(ts)));
	  }
	if(timeSlots.size()>0)  str.append("\t</timeslots>\n");
	
	str.append("</meeting>\n");
	
	return str.toString();
  }

  /**
   * Debug text only; the parsers read the Lisp form from toLispList, not this one.
   */
  public String toString()
  {
    StringBuffer str= new StringBuffer("Template: ");
	str.append("\n  meetingId="+meetingId);
	str.append(",msgId="+msgId);
	str.append(",timeStamp="+timeStamp);
	str.append(",initiator="+initiator);
	str.append(",duration="+duration);

	str.append("\n  timeSlots:");
	for(int i=0;i<this.timeSlots.size();i++)
	  {
	    TimeSlot ts = (TimeSlot)timeSlots.elementAt(i);
	    str.append("\n   timeSlot: ");
	    str.append(",st="+ts.startTime);
	    str.append(",ft="+ts.finishTime);
	    str.append(",status="+getStatus(ts));
	  }

	str.append("\n  attendants: ");
	for(int i=0;i<this.attendants.size();i++)
	  {
	     attendant att =(attendant)attendants.elementAt(i);
	     str.append("\n    attendant: ");
	     str.append("id="+att.id);
	     str.append(",level="+att.level);
	  }

	str.append("\n  purposes: ");
	for(int i=0;i<this.purposes.size();i++)
	  {
	    purpose pur = (purpose)purposes.elementAt(i);
	    str.append("\n    purpose: ");
	    str.append("predefinedKind="+pur.predefinedKind);
	    str.append("expectedGain="+pur.expectedGain);
	    str.append(",description=\""+pur.description + "\"");
	    str.append(",specialNote=\""+pur.specialNote + "\"");
	  }
	
	return str.toString();
  }



  /**
   * Pulls a quoted string value: the key's first occurrence d and the first ')' after it bound the
   * field, and the +1+1 skips the blank and the opening quote while e-1 drops the closing quote.
   * E.g. in x(msg-id "M1") d=2, start=2+6+2=10, e=13, giving "M1". An absent key, a key at index
   * 0, or no ')' after it gives "nil".
   */
  protected static String valueFromKeyword(String s, String key)
  {
    String value = "nil";

    // When key is absent, d is -1 and the ')' search starts from index 0, but d > 0 below still
    // rejects it.
    int d = s.indexOf( key);
    int e = s.indexOf(')', d);

    if( d > 0 && d < e)
      value = s.substring(d+key.length()+1+1, (e-1) ); /// 1 for blank
    return value;
  }


  /**
   * Pulls an unquoted number: with (priority 0.5) at index 0 of "x(priority 0.5)", d=2,
   * start=2+8+1=11, and e is the ')' index, giving "0.5". An absent key, a key at index 0, or text
   * that is not a number gives -1.
   */
  protected static double doubleFromKeyword(String s, String key)
  {
    String value_str;
    double value = -1;

    int d = s.indexOf( key);
    int e = s.indexOf(')', d);

    if( d > 0 && d < e)
      {
	value_str = s.substring(d+key.length()+1, e ); /// 1 for blank
	// on a parse failure the value stays -1
	try
	  {
           // Text such as "null" (what toLispList writes for a missing expected gain) throws
           // NumberFormatException here; it is caught and leaves -1.
           value = new Double(value_str).doubleValue();
	  }
	catch(Exception ex)
	  {

	  }
      }
    return value;
  }


  protected static String getMeetingIdFromString(String s)
  {
    return valueFromKeyword(s,"meeting-id");
  }

   protected static String getMsgIdFromString(String s)
   {
     return valueFromKeyword(s,"msg-id");
   }

   protected static String getTimeStampFromString(String s)
   {
     return valueFromKeyword(s,"timestamp");
   }

   protected static String getInitiatorFromString(String s)
   {
     return valueFromKeyword(s,"initiator");
   }

   protected static double getDurationFromString(String s)
   {
     return  doubleFromKeyword(s,"duration");
   }

   public static String getEarliestStartTimeFromString(String s)
   {
     return valueFromKeyword(s,"earliest-start-time");
   }
   public static String getLatestFinishTimeFromString(String s)
   {
     return valueFromKeyword(s,"latest-finish-time");
   }

   /**
    * The leading "(" keeps this from matching inside "earliest-start-time"; the offset math still
    * works because the "(" is counted in the key length.
    */
   public static String getStartTimeFromString(String s)
   {
     return valueFromKeyword(s,"(start-time");
   }

   /**
    * The leading "(" keeps this from matching inside "latest-finish-time".
    */
   public static String getFinishTimeFromString(String s)
   {
     return valueFromKeyword(s,"(finish-time");
   }

   public static double getPriorityFromString(String s)
   {
     return doubleFromKeyword(s,"priority");
   }

   public static String getStatusFromString(String s)
   {
     return valueFromKeyword(s,"status");
   }


   public static String getIdFromString(String s)
   {
     return valueFromKeyword(s,"id");
   }

   public static double getLevelFromString(String s)
   {
     return doubleFromKeyword(s,"level");
   }

   public static String getPredefinedKindFromString(String s)
   {
     return valueFromKeyword(s,"predefined-kind");
   }
   /**
    * Any negative result, including the -1 for a missing or unparsable value, becomes null;
    * otherwise the double is rendered back to text, so an input of 2 comes out as "2.0".
    */
   public static String getExpectedGainFromString(String s)
   {
     double results = doubleFromKeyword(s,"expected-gain");
     if(results<0) return null;
     return String.valueOf(results);
   }


	public static String getDescriptionFromString(String s)
	{
		return valueFromKeyword(s, "description");
	}

	public static String getSpecialNoteFromString(String s)
	{
		return valueFromKeyword(s, "special-note");
	}

   /**
    * Only the four times and the priority are read; status is left for getTemplateFromString to
    * apply, and fields not parsed here keep TimeSlot's defaults.
    */
   public static TimeSlot getTimeSlotFromString(String s)
   {
     TimeSlot ts = new TimeSlot();
     ts.earliestStartTime = getEarliestStartTimeFromString(s);
     ts.latestFinishTime = getLatestFinishTimeFromString(s);
     ts.startTime =  getStartTimeFromString(s);
     ts.finishTime = getFinishTimeFromString(s);
     ts.priority = getPriorityFromString(s);

     return ts;
   }

   /**
    * Splits the text at each "time-slot" that follows the "time-slots" tag and parses each piece.
    * Every piece ends at the next "time-slot", and the last one runs to the end of s, so it also
    * holds the attendants and purposes; the first-occurrence lookups in getTimeSlotFromString
    * still pick that slot's own fields because they come first.
    */
   public static Vector getTimeSlotsFromString(String s)
   {
     String temp;
     Vector ts_list = new Vector();

     int time_slot_tag = s.indexOf("time-slots");
     if(time_slot_tag > 0)
       {
	 // "time-slots" is 10 characters, so +9 lands on its trailing 's', past where the plural tag's
	 // own "time-slot" begins, so the next search finds the first real slot tag.
	 time_slot_tag += 9;
	 int next_time_slot_tag = s.indexOf( "time-slot", time_slot_tag);
	 int end_next_time_slot_tag = s.indexOf( "time-slot", next_time_slot_tag+1);
	 if(end_next_time_slot_tag <0) end_next_time_slot_tag = s.length();
	 // After the last slot the search returns -1, which ends the loop through the > 0 test.
	 while(next_time_slot_tag > 0 &&
	       next_time_slot_tag < end_next_time_slot_tag)
	   {
	     next_time_slot_tag += 9;
	     // +9 skips the "time-slot" word, so each piece starts at the slot's first field.
	     temp = s.substring(next_time_slot_tag,
				end_next_time_slot_tag);
	     ts_list.add(getTimeSlotFromString(temp));

	     next_time_slot_tag = s.indexOf( "time-slot",
					     next_time_slot_tag+1);
	     end_next_time_slot_tag = s.indexOf( "time-slot", next_time_slot_tag+1);
	     if(end_next_time_slot_tag <0) end_next_time_slot_tag = s.length();
	   }
       }

     if(ts_list.size() == 0)
       {
       }

     return ts_list;
   }

   /**
    * Walks the same pieces as getTimeSlotsFromString, so the n-th status belongs to the n-th
    * parsed slot; a slot without a status field gets "nil".
    */
   public static Vector getTimeSlotStatusFromString(String s)
   {
     String temp;
     Vector ts_status = new Vector();

     int time_slot_tag = s.indexOf("time-slots");
     if(time_slot_tag > 0)
       {
	 time_slot_tag += 9;
	 int next_time_slot_tag = s.indexOf( "time-slot", time_slot_tag);
	 int end_next_time_slot_tag = s.indexOf( "time-slot", next_time_slot_tag+1);
	 if(end_next_time_slot_tag <0) end_next_time_slot_tag = s.length();
	 while(next_time_slot_tag > 0 &&
	       next_time_slot_tag < end_next_time_slot_tag)
	   {
	     next_time_slot_tag += 9;
	     temp = s.substring(next_time_slot_tag,
				end_next_time_slot_tag);
	     ts_status.add(getStatusFromString(temp));

	     next_time_slot_tag = s.indexOf( "time-slot",
					     next_time_slot_tag+1);
	     end_next_time_slot_tag = s.indexOf( "time-slot", next_time_slot_tag+1);
	     if(end_next_time_slot_tag <0) end_next_time_slot_tag = s.length();
	   }
       }
     return ts_status;
   }

   /**
    * attendant is a non-static inner class, so a throwaway Template is built only to serve as its
    * enclosing instance; the same holds in getPurposeFromString.
    */
   public static attendant getAttendantFromString(String s)
   {
     Template a = new Template();
     attendant att = a.new attendant();
     att.id = getIdFromString(s);
     att.level = getLevelFromString(s);
     return att;
   }

   /**
    * Same splitting scheme as getTimeSlotsFromString, using the plural "attendants" tag and each
    * following "attendant" word; each piece's "id" and "level" are read by first occurrence.
    */
   public static Vector getAttendantsFromString(String s)
   {
     String temp;
     Vector attendants = new Vector();

     int attendants_tag = s.indexOf("attendants");
     if(attendants_tag > 0)
       {
	 // "attendants" is 10 characters, so +10 moves just past the plural tag; the singular word is
	 // 9 characters, hence the +9 in the loop.
	 attendants_tag += 10;
	 int next_attendant_tag = s.indexOf( "attendant", attendants_tag);
	 int end_next_attendant_tag = s.indexOf( "attendant", next_attendant_tag+1);
	 if(end_next_attendant_tag <0) end_next_attendant_tag = s.length();
	 while(next_attendant_tag > 0 &&
	       next_attendant_tag < end_next_attendant_tag)
	   {
	     next_attendant_tag += 9;
	     temp = s.substring(next_attendant_tag,
				end_next_attendant_tag);
	     attendants.add(getAttendantFromString(temp));

	     next_attendant_tag = s.indexOf( "attendant",
					     next_attendant_tag+1);
	     end_next_attendant_tag = s.indexOf( "attendant", next_attendant_tag+1);
	     if(end_next_attendant_tag <0) end_next_attendant_tag = s.length();
	   }
       }
     return attendants;
   }


   protected static purpose getPurposeFromString(String s)
   {
     Template a = new Template();
     purpose pur = a.new purpose();
     pur.predefinedKind = getPredefinedKindFromString(s);
     pur.expectedGain =   getExpectedGainFromString(s);
     pur.description = getDescriptionFromString(s);
     pur.specialNote = getSpecialNoteFromString(s);
     return pur;

   }

   /**
    * Same splitting scheme keyed on "purposes" and each following "purpose"; +8 and +7 are the
    * lengths of those two words.
    */
   protected static Vector getPurposesFromString(String s)
   {
     String temp;
     Vector purposes = new Vector();

     int purposes_tag = s.indexOf("purposes");
     if(purposes_tag >0)
       {
	 purposes_tag += 8;
	 int next_purpose_tag = s.indexOf( "purpose", purposes_tag);
	 int end_next_purpose_tag = s.indexOf( "purpose", next_purpose_tag+1);
	 if(end_next_purpose_tag <0) end_next_purpose_tag = s.length();

	 while(next_purpose_tag > 0 && next_purpose_tag < end_next_purpose_tag)
	   {
	     next_purpose_tag += 7;
	     temp = s.substring(next_purpose_tag,
				end_next_purpose_tag);
	     purposes.add(getPurposeFromString(temp));

	     next_purpose_tag = s.indexOf( "purpose",
					   next_purpose_tag+1);
	     end_next_purpose_tag = s.indexOf( "purpose", next_purpose_tag+1);
	     if(end_next_purpose_tag <0) end_next_purpose_tag = s.length();
	   }
       }
     return purposes;

   }

  /**
   * Empties the shared Vector in place, so every holder of that Vector, including a template built
   * with setTimeSlots from it, sees no slots afterwards.
   */
  public void prepareBumpedRequest()
  {
     timeSlots.clear();
  }



   /**
    * Parses the Lisp form from toLispList: scalar fields by keyword, then the slot list, then
    * statuses applied by index. Both slot passes walk the same pieces, so the status list has
    * exactly as many entries as there are slots.
    */
   public static Template getTemplateFromString(String s)
   {
     Template t = new Template();
     t.meetingId = getMeetingIdFromString(s);
     t.msgId = getMsgIdFromString(s);
     t.timeStamp = getTimeStampFromString(s);
     t.initiator = getInitiatorFromString(s);
     t.duration = getDurationFromString(s);
     t.timeSlots = getTimeSlotsFromString(s);

     // statuses are parsed separately and applied to the time slots by position
     Vector newStatus = getTimeSlotStatusFromString(s);
     for(int i=0;i<t.timeSlots.size();i++)
       ((TimeSlot)t.timeSlots.elementAt(i)).setStatus((String)newStatus.elementAt(i));

     t.attendants = getAttendantsFromString(s);
     t.purposes = getPurposesFromString(s);

     return t;
   }



   /**
    * Expects a "templates" wrapper and parses each piece that starts after a "template" word with
    * getTemplateFromString; "templates" is 9 characters and "template" 8, which explains +9 and
    * +8. Without the wrapper, or with it at index 0, the result is empty.
    */
   public static Vector getTemplatesFromString(String s)
   {
     String temp;
     Vector templates = new Vector();
     int templates_tag = s.indexOf("templates");
     if(templates_tag >0)
       {
	 templates_tag += 9;
	 int next_template_tag = s.indexOf( "template", templates_tag);
	 int end_next_template_tag = s.indexOf( "template", next_template_tag+1);
	 if(end_next_template_tag <0) end_next_template_tag = s.length();
	 while(next_template_tag > 0 && next_template_tag < end_next_template_tag)
	   {
	     next_template_tag += 8;
	     temp = s.substring(next_template_tag,
				end_next_template_tag);
	     templates.add(getTemplateFromString(temp));

	     next_template_tag = s.indexOf( "template",
					    next_template_tag+1);
	     end_next_template_tag = s.indexOf( "template", next_template_tag+1);
	     if(end_next_template_tag <0) end_next_template_tag = s.length();
	   }
       }
     if(templates.size() == 0)
       {
       }
     return templates;
   }


   /**
    * Each byte becomes one char by a plain cast, so multi-byte encodings are not decoded. On an
    * IOException a message goes to stderr and whatever was read so far is returned; if the file
    * cannot be opened at all, the result is "".
    */
   public static String FiletoString(String filename)
   {
     int next_char;

     String s = new String("");
     FileInputStream f = null;
     try
       {
	 f = new FileInputStream(filename);
	 next_char = f.read();
	 while (next_char != -1)
	   {
		// Builds a new String for each byte, so reading time grows with the square of the file
		// size.
		s = s + (char)next_char;
		next_char = f.read();
	   }
	 f.close();
       }
     catch(IOException e)
       {
	 System.err.println("unable to read from file: " + filename);
       }
     return s;
   }
   /**
    * Writes the format the *FromString parsers read: string values quoted after one blank for
    * valueFromKeyword, and numbers bare after one blank for doubleFromKeyword.
    */
   public String toLispList()
   {
     StringBuffer str= new StringBuffer("(template ");
	str.append("(meeting-id \""+meetingId+"\") ");
	str.append("(msg-id \""+msgId+"\") ");
	str.append("(timestamp \""+timeStamp+"\") ");
	str.append("(initiator \""+initiator+"\") ");
	// Cast to int, so fractional seconds are dropped: 5400.7 is written as 5400 and parses back as
	// 5400.0.
	str.append("(duration "+(int)duration+") ");

	str.append("(time-slots ");
	for(int i=0;i<this.timeSlots.size();i++)
	  {
	    TimeSlot ts = (TimeSlot)timeSlots.elementAt(i);
	    str.append("(time-slot  ");
	    str.append("(earliest-start-time \""+ts.earliestStartTime+"\") ");
	    str.append("(latest-finish-time \""+ts.latestFinishTime+"\") ");
	    str.append("(start-time \""+ts.startTime+"\") ");
	    str.append("(finish-time \""+ts.finishTime+"\") ");
	    // Priority is written unquoted, e.g. (priority 0.5), so doubleFromKeyword reads it back
	    // directly.
	    str.append("(priority "+ts.priority+") ");
	    str.append("(status \""+getStatus(ts)+"\")) ");
	  }
	str.append(")");

	str.append("(attendants ");
	for(int i=0;i<this.attendants.size();i++)
	  {
	     attendant att =(attendant)attendants.elementAt(i);
	     str.append("(attendant ");
	     str.append("(id \""+att.id+"\") ");
	     str.append("(level "+att.level+")) ");
	  }
	str.append(")");

	str.append("(purposes ");
	for(int i=0;i<this.purposes.size();i++)
	  {
	    purpose pur = (purpose)purposes.elementAt(i);
	    str.append("(purpose ");
	    str.append("(predefined-kind \""+pur.predefinedKind+"\") ");
	    // A null gain is written as (expected-gain null); parsing that fails, gives -1, and
	    // getExpectedGainFromString turns it back into null.
	    str.append("(expected-gain "+pur.expectedGain+") ");
	    str.append("(description \""+pur.description+"\") ");
	    str.append("(special-note \""+pur.specialNote+"\"))");
	  }
	str.append(")");//end purposes

	str.append(")");
	return str.toString();
   }


   /**
    * Overwrites the scalar fields, but adds to the existing slot, attendant and purpose lists
    * rather than clearing them first.
    */
   public void fillInTestData1()
   {
		this.meetingId = "MT4623";
		this.msgId = "MGS1002";
		this.timeStamp = "2003-06-23 [14:08 -0500]";
		this.initiator = "user.one@mail.example";
		this.duration = 3600.0;

		String dateString = "2003-06-25";
		TimeSlot ts = new TimeSlot();
		ts.earliestStartTime = dateString + " [9:00 -0500]";
		ts.latestFinishTime = dateString +" [17:00 -0500]";
		ts.startTime = dateString +" [15:00 -0500]";
		ts.finishTime = dateString +" [16:00 -0500]";
		ts.priority = 1.0;
		addTimeSlot(ts,"possible");

		attendant att1 = new attendant();
		att1.id = "user.two@mail.example";
		att1.level = 1.0;
		this.attendants.addElement(att1);

		attendant att2 = new attendant();
		att2.id = "user.one@mail.example";
		att2.level = 1.0;
		this.attendants.addElement(att2);

		purpose pur1 = new purpose();
		pur1.predefinedKind = "radar-working-meeting";
		pur1.description = "working meeting for the Radar project";
		pur1.specialNote = "nil";

		this.purposes.addElement(pur1);
   }



   public void fillInTestData2()
   {

	   	this.meetingId = "MT4624";
		this.msgId = "MGS1003";
		this.timeStamp = "2003-06-24 [14:08 -0500]";
		this.initiator = "user.one@mail.example";
		this.duration = 3600.0;

		TimeSlot t1 = new TimeSlot();
		t1.earliestStartTime = "2003-06-25 [10:00 -0500]";
		t1.latestFinishTime = "2003-06-25 [11:00 -0500]";
		t1.startTime = "2003-06-25 [10:00 -0500]";
		t1.finishTime = "2003-06-25 [11:00 -0500]";
		t1.priority = 1.0;
		addTimeSlot(t1,"pending");

		// if you have more timeslots, you add them like this
		TimeSlot t2 = new TimeSlot();
		t2.earliestStartTime = "2003-06-25 [13:00 -0500]";
		t2.latestFinishTime = "2003-06-25 [14:00 -0500]";
		t2.startTime = "2003-06-25 [13:00 -0500]";
		t2.finishTime = "2003-06-25 [14:00 -0500]";
		t2.priority = .5;
		addTimeSlot(t2,"pending");

		attendant att1 = new attendant();
		att1.id = "user.two@mail.example";
		att1.level = 1.0;
		this.attendants.addElement(att1);

		attendant att2 = new attendant();
		att2.id = "user.one@mail.example";
		att2.level = 1.0;
		this.attendants.addElement(att2);

		purpose pur1 = new purpose();
		pur1.predefinedKind = "radar-working-meeting";
		pur1.description = "We need to have working meeting for the Radar project";
		pur1.specialNote = "nil";
		this.purposes.addElement(pur1);

	}

public void fillInTestData3_mmv_sfs()
{
	// Uses tomorrow's date in the default time zone, so the sample meeting always lies one day
	// ahead of when it is built.
	Calendar cal = Calendar.getInstance(TimeZone.getDefault());
	cal.add(Calendar.DATE,1);

	// Z prints the local zone offset, e.g. "[14:08 -0500]", while the slot times below always
	// carry a fixed -0500 whatever the local zone is.
	SimpleDateFormat format = new SimpleDateFormat ("yyyy-MM-dd [HH:mm Z]");

	String timeStamp = format.format(cal.getTime());

   this.meetingId = "M2";
   this.msgId = "MGS1004";
   this.timeStamp = timeStamp;
   this.initiator = "user.one@mail.example";
   this.duration = 3600.0;

   TimeSlot ts = new TimeSlot();
   SimpleDateFormat dateformat = new SimpleDateFormat ("yyyy-MM-dd");
   String dateString = dateformat.format(cal.getTime());
   ts.earliestStartTime = dateString +" [10:00 -0500]";
   ts.latestFinishTime = dateString +" [15:00 -0500]";
   ts.startTime = dateString +" [10:00 -0500]";
   ts.finishTime = dateString+" [11:00 -0500]";
   ts.priority=.2;

   ts.priority = 1.0;
   addTimeSlot(ts,"possible");

   attendant att1 = new attendant();
   att1.id = "user.two@mail.example";
   att1.level = 1.0;
   this.attendants.addElement(att1);

   attendant att2 = new attendant();
   att2.id = "user.one@mail.example";
   att2.level = 1.0;
   this.attendants.addElement(att2);

   purpose pur1 = new purpose();
   pur1.predefinedKind = ":faculty-meeting";
   pur1.description = "Urgent meeting for the Radar project";
   pur1.specialNote = "nil";

   this.purposes.addElement(pur1);
   }

	public void fillInTestData3_sfs_pmodi()
	{
		Calendar cal = Calendar.getInstance(TimeZone.getDefault());
		cal.add(Calendar.DATE,1);
		SimpleDateFormat format = new SimpleDateFormat ("yyyy-MM-dd [HH:mm Z]");
		String timeStamp = format.format(cal.getTime());
		this.meetingId = "MT1";
		this.msgId = "MGS1005";
		this.timeStamp = timeStamp;
		this.initiator = "user.two@mail.example";
		this.duration = 3600.0;
		TimeSlot ts = new TimeSlot();
		SimpleDateFormat dateformat = new SimpleDateFormat ("yyyy-MM-dd");
		String dateString = dateformat.format(cal.getTime());
		ts.earliestStartTime = dateString +" [10:00 -0500]";
		ts.latestFinishTime = dateString +" [15:00 -0500]";
		ts.startTime = dateString +" [10:00 -0500]";
		ts.finishTime = dateString+" [11:00 -0500]";
		ts.priority=.2;
		addTimeSlot(ts,"confirmed");
		attendant att1 = new attendant();
		att1.id = "user.two@mail.example";
		att1.level = 1.0;
		this.attendants.addElement(att1);
		attendant att2 = new attendant();
		att2.id = "user.three@mail.example";
		att2.level = 1.0;
		this.attendants.addElement(att2);
		purpose pur1 = new purpose();
		pur1.predefinedKind = ":project-meeting";
		pur1.description = "Discuss Radar Goals [Alex, Sam] NSH 1305";
		pur1.specialNote = "nil";
		this.purposes.addElement(pur1);
	}

	public void fillerMeeting_4()
	{
		Calendar cal = Calendar.getInstance(TimeZone.getDefault());
		cal.add(Calendar.DATE,1);
		SimpleDateFormat format = new SimpleDateFormat ("yyyy-MM-dd [HH:mm Z]");
		String timeStamp = format.format(cal.getTime());
		this.meetingId = "MT4";
		this.msgId = "MGS3432";
		this.timeStamp = timeStamp;
		this.initiator = "user.two@mail.example";
		this.duration = 3600.0;
		TimeSlot ts = new TimeSlot();
		SimpleDateFormat dateformat = new SimpleDateFormat ("yyyy-MM-dd");
		String dateString = dateformat.format(cal.getTime());
		ts.earliestStartTime = dateString +" [14:00 -0500]";
		ts.latestFinishTime = dateString +" [15:00 -0500]";
		ts.startTime = dateString +" [14:00 -0500]";
		ts.finishTime = dateString+" [15:00 -0500]";
		ts.priority=.9;
		addTimeSlot(ts,"confirmed");
		attendant att1 = new attendant();
		att1.id = "user.two@mail.example";
		att1.level = 1.0;
		this.attendants.addElement(att1);
		purpose pur1 = new purpose();
		pur1.predefinedKind = "meeting";
		pur1.description = "Project Meeting, Wean 8220";
		pur1.specialNote = "nil";
		this.purposes.addElement(pur1);
	}

	public void fillerMeeting_5()
	{
		Calendar cal = Calendar.getInstance(TimeZone.getDefault());
		cal.add(Calendar.DATE,1);
		SimpleDateFormat format = new SimpleDateFormat ("yyyy-MM-dd [HH:mm Z]");
		String timeStamp = format.format(cal.getTime());
		this.meetingId = "MT5";
		this.msgId = "MGS1205";
		this.timeStamp = timeStamp;
		this.initiator = "user.two@mail.example";
		this.duration = 3600.0;
		TimeSlot ts = new TimeSlot();
		SimpleDateFormat dateformat = new SimpleDateFormat ("yyyy-MM-dd");
		String dateString = dateformat.format(cal.getTime());
		ts.earliestStartTime = dateString +" [15:00 -0500]";
		ts.latestFinishTime = dateString +" [16:00 -0500]";
		ts.startTime = dateString +" [15:00 -0500]";
		ts.finishTime = dateString+" [16:00 -0500]";
		ts.priority=.2;
		addTimeSlot(ts,"confirmed");
		attendant att1 = new attendant();
		att1.id = "user.two@mail.example";
		att1.level = 1.0;
		this.attendants.addElement(att1);
		purpose pur1 = new purpose();
		pur1.predefinedKind = "special-meeting";
		pur1.description = "Work on paper, NSH 1502";
		pur1.specialNote = "nil";
		this.purposes.addElement(pur1);
	}

	public void fillerMeeting_6()
	{
		Calendar cal = Calendar.getInstance(TimeZone.getDefault());
		cal.add(Calendar.DATE,1);
		SimpleDateFormat format = new SimpleDateFormat ("yyyy-MM-dd [HH:mm Z]");
		String timeStamp = format.format(cal.getTime());
		this.meetingId = "MT6";
		this.msgId = "MGS1205";
		this.timeStamp = timeStamp;
		this.initiator = "user.two@mail.example";
		this.duration = 3600.0;
		TimeSlot ts = new TimeSlot();
		SimpleDateFormat dateformat = new SimpleDateFormat ("yyyy-MM-dd");
		String dateString = dateformat.format(cal.getTime());
		ts.earliestStartTime = dateString +" [15:00 -0500]";
		ts.latestFinishTime = dateString +" [16:00 -0500]";
		ts.startTime = dateString +" [15:00 -0500]";
		ts.finishTime = dateString+" [16:00 -0500]";
		ts.priority=.2;
		addTimeSlot(ts,"confirmed");
		attendant att1 = new attendant();
		att1.id = "user.three@mail.example";
		att1.level = 1.0;
		this.attendants.addElement(att1);
		attendant att2 = new attendant();
		att2.id = "user.one@mail.example";
		att2.level = 1.0;
		this.attendants.addElement(att2);
		purpose pur1 = new purpose();
		pur1.predefinedKind = "special-meeting";
		pur1.description = "Meeting [Alex, Robin] Wean 7123";
		pur1.specialNote = "nil";
		this.purposes.addElement(pur1);
	}
	public void fillerMeeting_7()
	{
		Calendar cal = Calendar.getInstance(TimeZone.getDefault());
		cal.add(Calendar.DATE,1);
		SimpleDateFormat format = new SimpleDateFormat ("yyyy-MM-dd [HH:mm Z]");
		String timeStamp = format.format(cal.getTime());
		this.meetingId = "MT7";
		this.msgId = "MGS1244";
		this.timeStamp = timeStamp;
		this.initiator = "user.two@mail.example";
		this.duration = 3600.0;
		TimeSlot ts = new TimeSlot();
		SimpleDateFormat dateformat = new SimpleDateFormat ("yyyy-MM-dd");
		String dateString = dateformat.format(cal.getTime());
		ts.earliestStartTime = dateString +" [15:00 -0500]";
		ts.latestFinishTime = dateString +" [16:00 -0500]";
		ts.startTime = dateString +" [15:00 -0500]";
		ts.finishTime = dateString+" [16:00 -0500]";
		ts.priority=.2;
		addTimeSlot(ts,"confirmed");
		attendant att1 = new attendant();
		att1.id = "user.three@mail.example";
		att1.level = 1.0;
		this.attendants.addElement(att1);
		attendant att2 = new attendant();
		att2.id = "user.one@mail.example";
		att2.level = 1.0;
		this.attendants.addElement(att2);
		purpose pur1 = new purpose();
		pur1.predefinedKind = "special-meeting";
		pur1.description = "Meeting [Alex, Robin] Wean 7123";
		pur1.specialNote = "nil";
		this.purposes.addElement(pur1);
	}

	public void fillerMeeting_8()
	{
		Calendar cal = Calendar.getInstance(TimeZone.getDefault());
		cal.add(Calendar.DATE,1);
		SimpleDateFormat format = new SimpleDateFormat ("yyyy-MM-dd [HH:mm Z]");
		String timeStamp = format.format(cal.getTime());
		this.meetingId = "MT8";
		this.msgId = "MGS1233";
		this.timeStamp = timeStamp;
		this.initiator = "user.one@mail.example";
		this.duration = 3600.0;
		TimeSlot ts = new TimeSlot();
		SimpleDateFormat dateformat = new SimpleDateFormat ("yyyy-MM-dd");
		String dateString = dateformat.format(cal.getTime());
		ts.earliestStartTime = dateString +" [8:00 -0500]";
		ts.latestFinishTime = dateString +" [9:00 -0500]";
		ts.startTime = dateString +" [8:00 -0500]";
		ts.finishTime = dateString+" [9:00 -0500]";
		ts.priority=.2;
		addTimeSlot(ts,"pending");
		attendant att1 = new attendant();
		att1.id = "user.one@mail.example";
		att1.level = 1.0;
		this.attendants.addElement(att1);
		purpose pur1 = new purpose();
		pur1.predefinedKind = "special-meeting";
		pur1.description = "Work on proposal [Robin] Wean 7123 ";
		pur1.specialNote = "nil";
		this.purposes.addElement(pur1);
	}

	/**
	 * Non-static inner class holding one purpose; its fields are package-private, and the parsers,
	 * serializers and test fillers read and write them directly.
	 */
	protected class purpose
   {
     String predefinedKind;
     String description;
     String specialNote;
     /**
      * Stays null unless set; getExpectedGain then returns null and toLispList writes the word
      * null.
      */
     String expectedGain = null;

   }
   /**
    * Non-static inner class, so creating one needs an enclosing Template, as in
    * getAttendantFromString.
    */
   protected class attendant
   {
     String id;
     double level;

	 /**
	 * Constructor for attendant.
	 */
	public attendant() 
	{
		super();
	}

   /**
    * Takes the id and level as given; no check is made for a null id or for duplicates in the
    * list.
    */
   public attendant(String id, double level)
   {
	this.id=id;
	this.level=level;
	}
	
   }

}

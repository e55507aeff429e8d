package dorvivio.manager.data;

import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * One scheduling slot held as text in the "yyyy-MM-dd [HH:mm Z]" pattern. The earliest/latest
 * bounds sit beside the chosen start/finish, and every numeric view is parsed from those strings
 * on each call.
 */
public class TimeSlot
{
  
  public double priority = 1.0;
  public String location = null;      
  public String startTime;
  public String finishTime;  
  public String earliestStartTime;
  public String latestFinishTime;
  String status = "possible";
  
  public static String _timezoneName = "-0000"; 
  private static Logger logger = Logger.getLogger(TimeSlot.class.getName());
  public static int DEFAULT_MINUTE = 0;
  public static String _DAY_FORMAT = "yyyy-MM-ddZ";
  // shared by all agent threads, so each parse and format holds it alone
  public static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd [HH:mm Z]") {
    public synchronized StringBuffer format(Date d, StringBuffer sb, FieldPosition fp) { return super.format(d, sb, fp); }
    public synchronized Date parse(String s, java.text.ParsePosition pp) { return super.parse(s, pp); }
  };
  static final String TIME_FORMAT = "yyyy-MM-dd [HH:mm Z]";
  
  /**
   * Set timezone for TimeSlot
   * @param tz the first three characters are the timezone id, the rest is stored as the timezone name
   */
  public static void setTimezone(String tz)
  {
    // Needs at least three characters, or substring throws. The zone set here is used by every
    // slot's formatting and field extraction, not just this one.
    _timezoneName = tz.substring(3);
    sdf.setTimeZone(TimeZone.getTimeZone(tz.substring(0,3))); 
  }

  /**
   * Creates a new time slot default.
   * By default, time slot spans the whole calendar (CALENDAR_START - CALENDAR_END).
   *
   */
  public TimeSlot()
  {
    earliestStartTime = Calendar.CALENDAR_START;
    latestFinishTime = Calendar.CALENDAR_END;

    startTime = Calendar.CALENDAR_START;
    finishTime = Calendar.CALENDAR_END;

    priority = 1.0;
    location = "nil";
  }


  /**
   * Creates a new time slot with 1 hour long
   * @param time, String format. For instance, "2005-10-20 [ 8:00 -0500]"
   */
  public TimeSlot(String time)
  {
    this(time, 1, java.util.Calendar.HOUR_OF_DAY);
  }
  
  /**
   * Creates a new time slot with 1 hour long.
   * @param t start time in Unix seconds
   */
  public TimeSlot(long t)
  {
    this(TimeSlot.sdf.format(new java.util.Date(t * 1000)), 1, java.util.Calendar.HOUR_OF_DAY);
  }

  /**
   * Creates a new time slot default with numeric "s" and "e". They represent actual date in numeric properly.
   *
   */
  public TimeSlot(long s, long e) {
    // The location keeps the field default null here, unlike the "nil" set by other constructors,
    // so toXMLString leaves out room-id for these slots.
    earliestStartTime = TimeSlot.sdf.format(new java.util.Date(s * 1000));
    startTime = new String(earliestStartTime);
    
    latestFinishTime = TimeSlot.sdf.format(new java.util.Date(e * 1000));
    finishTime = new String(latestFinishTime);
  }

  /**
   * Creates a new time slot
   * @param time, date in the format of "yyyy-MM-dd [HH:mm Z]" -- for example, 2004-08-18 [10:00 -0400]
   * @param duration number amount (integer)
   */
  public TimeSlot(String time, int duration)
  {
    this(time, duration, java.util.Calendar.HOUR_OF_DAY);
  }

  /**
   * Creates a new time slot
   * @param time representation of time slot in the String form "yyyy-MM-dd [HH:mm Z]" -- for example, 2004-08-18 [10:00 -0400]
   * @param duration number amount (integer)
   * @param unit duration unit: <code>java.util.Calendar.HOUR</code> or <code>HOUR_OF_DAY</code> for hours,
   *        <code>java.util.Calendar.MINUTE</code> for minutes, anything else for seconds
   */
  public TimeSlot(String time, int duration, int unit)
  {
    startTime = new String(time);
    earliestStartTime = new String(time);

    long multi = 0;
    switch(unit)
    {
      case java.util.Calendar.HOUR:
      case java.util.Calendar.HOUR_OF_DAY:
      {
        multi = 3600;
        break;
      }
      case java.util.Calendar.MINUTE:
      {
        multi = 60;
        break;
      }
      default: // 1 sec
        multi = 1;
    }

    // The int duration is multiplied by a long, so the product cannot overflow int. Example:
    // "2004-08-18 [10:00 -0400]" for 2 hours adds 7,200,000 ms. The finish is written in sdf's
    // zone, so its offset can differ from the one in the input.
    long target = parse(startTime).getTime() + duration * multi * 1000;
    finishTime = TimeSlot.sdf.format(new Date(target));

    // assign the same value for the earliest/latest
    latestFinishTime = new String(finishTime);
    
    priority = 1.0;
    location = "nil";
  }
  
  
  /**
   * Creates a new time slot
   * @param s start time, in the String form "yyyy-MM-dd [HH:mm Z]" -- for example, 2004-08-18 [10:00 -0400]
   * @param f finish time, in the String form "yyyy-MM-dd [HH:mm Z]" -- for example, 2004-08-18 [10:00 -0400]
   */
  public TimeSlot(String s, String f)
  {
    // The strings are stored unparsed, so a malformed value only fails when some getter or
    // comparison parses it.
    try {
      this.startTime = s;
      this.finishTime = f;
      
      this.earliestStartTime = s;
      this.latestFinishTime = f;
      
      this.priority = 1.0;
      this.location = "nil";
    } catch(Exception e) {
       System.out.println("ERROR: failed to construct a timeslot for [" + s + "," + f + "]");
    }
  }

  /**
   * Constructor TimeSlot
   *
   * Creates a copy of another TimeSlot.
   *
   */
  public TimeSlot(TimeSlot slot)
  {
    earliestStartTime = slot.earliestStartTime;
    latestFinishTime = slot.latestFinishTime;

    startTime = slot.startTime;
    finishTime = slot.finishTime;

    priority = slot.priority;
    location = slot.location;
    status = slot.status;
  }


  /**
   * Sets earliest starttime
   * @param String s, string representation.
   */
  public void setEST(String s)
  {
    earliestStartTime = s;
  }

  /**
   * Sets latest finish time
   * @param String s, string representation.
   */
  public void setLFT(String s)
  {
    latestFinishTime = s;
  }

  public String getStatus() {return status;}
  public void setStatus(String s) {status = s;}
  public void setLocation(String s) {location = s;}
  
  /**
   * Converting a string representation into a Date object
   * @param time, string representation
   * @return date, date object
   */
  public static Date parse(String time)
  {
    // Returns null when the text cannot be parsed, and callers like getStartTime then throw
    // NullPointerException.
    Date date = null;
    try {
      date = TimeSlot.sdf.parse(time);
    } catch(Exception e) {
      logger.log(Level.ERROR,"can't parse:" + time );
    }
    return date;
  }


  /**
   * Returns the start time of this timeslot. 
   * @return start time in the numeric format (Unix time in seconds)
   */
  public double getStartTime()
  {
    // Whole-second long division happens before widening to double, so the result never has a
    // fractional part.
    return parse(startTime).getTime() / 1000;
  }


  /**
   * Returns the finish time of this timeslot.
   * @return finish time in the numeric format (Unix time in seconds) 
   */
  public double getFinishTime()
  {
    return parse(finishTime).getTime() / 1000;
  }


  /*
   * Returns the start time in String format
   * @return start time in String format YYYY-MM-DD [HH:MM Z] 
   */
  public String getStartTimeString()
  {
    return startTime;
  }

  /*
   * Returns the finish time in String format
   * @return finish time in String format YYYY-MM-DD [HH:MM Z] 
   */
  public String getFinishTimeString()
  {
    return finishTime;
  }

  public void setStartTime(double t)
  {
    // The cast applies to t before the multiply, so fractions are dropped. 1.7 becomes 1000 ms.
    startTime = TimeSlot.sdf.format(new Date((long)t * 1000));
  }

  public void setFinishTime(double t)
  {
    finishTime = TimeSlot.sdf.format(new Date((long)t * 1000));
  }

  public static int parseTimeString(String time, int field)
  {
    try
    {
      // Fields are read in sdf's zone, not in the offset written in the string.
      java.util.Calendar cal = java.util.Calendar.getInstance(sdf.getTimeZone());
      cal.setTime(sdf.parse(time));
      return cal.get(field);
    }
    catch(Exception e)
    {
      e.printStackTrace();
      // An unparsable string ends the whole process. The -1 below only satisfies the compiler.
      System.exit(1);
    }
    return -1;
  }


  public static Date getDate(String timeString) {
    Date d = null;
    try 
    {
      d = TimeSlot.sdf.parse(timeString);
    } catch (Exception e) {
      System.out.println("!!parse error: TimeSlot.getDate() " + timeString);
    }
    return d;
  }
  

  public int length()
  {
    // Whole hours only, with minutes ignored. A slot from 22:00 to 01:00 the next day gives -21.
    return ft() - st();
  }


  public int est()
  {
    return parseTimeString(earliestStartTime, java.util.Calendar.HOUR_OF_DAY);
  }

  public int lft()
  {
    return parseTimeString(latestFinishTime, java.util.Calendar.HOUR_OF_DAY);
  }


  public int st()
  {
    return parseTimeString(startTime, java.util.Calendar.HOUR_OF_DAY);
  }

  public int ft()
  {
    return parseTimeString(finishTime, java.util.Calendar.HOUR_OF_DAY);
  }

  public int st_minute()
  {
    return parseTimeString(startTime, java.util.Calendar.MINUTE);
  }

  public int ft_minute()
  {
    return parseTimeString(finishTime, java.util.Calendar.MINUTE);
  }

  public int day()
  {
    return parseTimeString(startTime, java.util.Calendar.DAY_OF_MONTH);
  }

  public int year()
  {
    return parseTimeString(startTime, java.util.Calendar.YEAR);
  }

  public int month()
  {
    return 1 + parseTimeString(startTime, java.util.Calendar.MONTH);
  }


  /**
   * Calculates the duration of this time slot in seconds.
   *
   * @return duration in seconds
   */
  public long getDurationSecond() {
    try {
      java.util.Date finishDate = sdf.parse(finishTime);
      java.util.Date startDate = sdf.parse(startTime);
      long diff = finishDate.getTime() - startDate.getTime();
      return diff / 1000; //in seconds
    } catch (Exception e) {
      System.err.println("Error in parsing time");
      e.printStackTrace();
    }
    // A parse failure returns 0, the same as a zero-length slot.
    return 0;
  }

  public int distance(TimeSlot o)
  {
    int dayStart = Calendar.DAY_START_HOUR;
    int dayEnd = Calendar.DAY_END_HOUR;
    int dayLength = dayEnd - dayStart;
    // days since the epoch in the slots' zone, so that slots in different months compare
    int thisday = (int) java.time.Instant.ofEpochSecond((long) this.getStartTime()).atZone(sdf.getTimeZone().toZoneId()).toLocalDate().toEpochDay();
    int thatday = (int) java.time.Instant.ofEpochSecond((long) o.getStartTime()).atZone(sdf.getTimeZone().toZoneId()).toLocalDate().toEpochDay();
    int thisst = this.st();
    int thatst = o.st();

    if(thisday == thatday)
      return Math.abs(thisst - thatst);

    else if (thisday > thatday)
    {
      int daysBetween = thisday - thatday;
      return (dayEnd - thatst) + (dayLength * (daysBetween - 1)) + (thisst - dayStart);
    }

    else
    {
      int daysBetween = thatday - thisday;
      return (dayEnd - thisst) + (dayLength * (daysBetween - 1)) + (thatst - dayStart);
    }
  }


  public boolean overlaps(TimeSlot ts)
  {
    // Slots that only touch, where one ends exactly when the other starts, do not overlap.
    if (before(ts.finishTime, startTime) || equals(ts.finishTime, this.startTime))
           return false;
    if (before(finishTime, ts.startTime) || equals(finishTime, ts.startTime))
           return false;
    return true;
  }


  /* 
   * Override the equals() method
   */
  public boolean equals(Object _ts)
  {
    if (!(_ts instanceof TimeSlot))
      return false;
    TimeSlot ts = (TimeSlot) _ts;
    // Compares the stored text, so the same instant written with different offsets is not equal.
    // Equal slots have identical strings, so hashCode stays consistent.
    return ts.startTime.equals(startTime) && ts.finishTime.equals(finishTime) && java.util.Objects.equals(ts.location, location);
  }


  public int hashCode()
  {
    // Calls parseTimeString, so hashing a slot with an unparsable time exits the process.
    return day() * 1000000 + st() * 1000 + ft();
  }


  private String twodigit(int digit)
  {
    // Pads single digits only. 5 gives "05", while 12 and -5 are unchanged.
    String tmp = digit + "";
    if(tmp.length() == 1)
      tmp = "0" + tmp;
    return tmp;
  }


  public String toParseString()
  {
    return toParseString(true);
  }
  

  static String parseTime(String str) {
    String time = "";
    try{
      // Takes the five characters after '[' and drops one leading zero. "[08:30 -0400]" gives
      // "8:30".
      int start = str.indexOf("[")+1;
      time = str.substring(start, start+5);
      if(time.charAt(0) == '0')
          time = time.substring(1);
    }catch(Exception exc){
        exc.printStackTrace();
    }
    return time;
  }
  
  static String parseDate(String str){
      String date = "";
      try{
          // Reads the date straight from the text, keeping the string's own offset. "2004-08-18
          // [..." gives "08.18.2004".
          int i1 = str.indexOf('-');
          int i2 = str.indexOf('-', i1+1);
          int i3 = str.indexOf(' ', i2);
          String year = str.substring(0, i1);
          String month = str.substring(i1+1, i2);
          String day = str.substring(i2+1, i3);
          date = month + "." + day + "." + year;
      }catch(Exception exc){
          exc.printStackTrace();
      }
      return date;
  }

  /**
   * Returns the format of the timeslot in some parse-able string
   * To use this function, please make sure you set the correct timezone. For more
   * information, see this function: TimeSlot.setTimezone(String).
   *
   * @param appendTo whether the start and finish times are separated by " to " instead of a space
   * @return parse-able string representation
   */
  public String toParseString(boolean appendTo)
  {
      try{
          StringBuffer sb = new StringBuffer();
          sb.append( parseDate(startTime) + " ");
          sb.append(parseTime(startTime));
          if(appendTo)
            sb.append(" to ");
          else
              sb.append(" ");
          sb.append(parseTime(finishTime));
          return sb.toString();
      }catch(Exception exc){
          System.out.println("Error in quick fix toParseString()... use old parse()...");
          // Used only when the text split above throws. It rebuilds the same layout from fields
          // converted to sdf's zone, with the hour not zero-padded.
          return toParseString_DLS(appendTo);
      }
  }
  
  public String toString(){
      return startTime + " ~ " + finishTime;
  }

  public String toParseString_DLS(boolean appendTo)
  {
    SimpleDateFormat sdf_date = new SimpleDateFormat("DD.MM.yyyy");
    SimpleDateFormat sdf_time = new SimpleDateFormat("HH:mm");

    sdf_date.setTimeZone(TimeSlot.sdf.getTimeZone());
    sdf_time.setTimeZone(TimeSlot.sdf.getTimeZone());

    StringBuffer sb = new StringBuffer();
    sb.append(twodigit(month()));
    sb.append(".");
    sb.append(twodigit(day()));
    sb.append(".");
    sb.append(year());
    sb.append(" ");
    sb.append(st());
    sb.append(":");
    sb.append(twodigit(st_minute()));

    if(appendTo)
        sb.append(" to ");
    else
        sb.append(" ");
    sb.append(ft());
    sb.append(":");
    sb.append(twodigit(ft_minute()));

    return sb.toString();
  }
  
  public String toPrettyString(){
      // the day and hours in the time zone of sdf, padded to 21 characters like the log's "null"
      SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
      f.setTimeZone(sdf.getTimeZone());
      // substring(11) drops the "yyyy-MM-dd " prefix from the finish, leaving only "HH:mm" after
      // the dash.
      return String.format("%-21s", f.format(parse(startTime)) + "-" + f.format(parse(finishTime)).substring(11));
  }
  
  /**
   * Returns the format of the timeslot in XML.
   *@param status value written into the status element.
   *@return xml String representation.
   */
  public String toXMLString(String status){
      
      StringBuffer buf = new StringBuffer();
      buf.append("\t\t<timeslot>\n");
      buf.append("\t\t\t<start-time>");
      buf.append(startTime);
      buf.append("</start-time>\n");
      
      buf.append("\t\t\t<finish-time>");
      buf.append(finishTime);
      buf.append("</finish-time>\n");
      
      buf.append("\t\t\t<status>");
      // Writes the parameter, which shadows the status field. The field itself is not written.
      buf.append(status);
      buf.append("</status>\n");
      
      // The constructors that set "nil" still produce a room-id element containing "nil".
      if (location != null) {
          buf.append("\t\t\t<room-id>");
          buf.append(location);
          buf.append("</room-id>");
      }
      
      buf.append("\t\t</timeslot>\n");
      
      return buf.toString();
  }

  public boolean before(TimeSlot ts)
  {
    // Strict: a slot ending exactly when ts starts is not before it. after(TimeSlot) does count
    // touching slots.
    return before( finishTime, ts.startTime);
  }


  public static boolean before(String ts1, String ts2)
  {
    // A fresh formatter per call. The offset is in each string, so the instants compared do not
    // depend on the zone.
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd [HH:mm Z]");
    Date d1 = null, d2 = null;
    try
    {
      d1 = sdf.parse(ts1);
      d2 = sdf.parse(ts2);
    }
    catch(Exception e)
    {
      System.err.println("Error parsing dates in TimeSlot.before");
      e.printStackTrace();
    }
    
    // An unparsable string is logged and then throws NullPointerException here. The same holds for
    // equals, after, strictlyAfter and diff.
    return d1.before(d2);
  }

  public static boolean equals(String ts1, String ts2)
  {
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd [HH:mm Z]");
    Date d1 = null, d2 = null;
    try
    {
      d1 = sdf.parse(ts1);
      d2 = sdf.parse(ts2);
    }
    catch(Exception e)
    {
      System.err.println("Error parsing dates in TimeSlot.before");
      e.printStackTrace();
    }
    
    return d1.equals(d2);
  }


  public boolean after(TimeSlot ts)
  {
    return after( startTime, ts.finishTime);
  }

  public static boolean after(String ts1, String ts2)
  {
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd [HH:mm Z]");
    Date d1 = null, d2 = null;
    try
    {
      d1 = sdf.parse(ts1);
      d2 = sdf.parse(ts2);
    }
    catch(Exception e)
    {
      System.err.println("Error parsing dates in TimeSlot.after");
      e.printStackTrace();
    }
    // Inclusive, so equal instants count as after. strictlyAfter is the exclusive form.
    return d1.compareTo(d2) >= 0;
  }

  public static boolean strictlyAfter(String ts1, String ts2)
  {
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd [HH:mm Z]");
    Date d1 = null, d2 = null;
    try
    {
      d1 = sdf.parse(ts1);
      d2 = sdf.parse(ts2);
    }
    catch(Exception e)
    {
      System.err.println("Error parsing dates in TimeSlot.after");
      e.printStackTrace();
    }
    return d1.after(d2);
  }

  public static long diff(String ts1, String ts2)
  {
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd [HH:mm Z]");
    Date d1 = null, d2 = null;
    try
    {
      d1 = sdf.parse(ts1);
      d2 = sdf.parse(ts2);
    }
    catch(Exception e)
    {
      System.err.println("Error parsing dates in TimeSlot.after");
      e.printStackTrace();
    }
    // Positive when ts2 is later. "2005-01-01 [10:00 -0500]" to "2005-01-01 [11:30 -0500]" gives
    // 5400.
    return (d2.getTime() - d1.getTime()) / 1000;
  }

  /**
   * Returns only the date of timeslot.
   * 
   * @return date
   */
  public String getDay()
  {        
      try {
          // Formatted in sdf's zone with the offset appended, for example "2004-08-18-0400".
          // Returns null if startTime cannot be parsed.
          SimpleDateFormat sdfDay = new SimpleDateFormat(TimeSlot._DAY_FORMAT);
          sdfDay.setTimeZone(TimeSlot.sdf.getTimeZone());
          Date d = sdf.parse(startTime);         
          return sdfDay.format(d);
      } catch (Exception e) {
          logger.log(Level.ERROR,"ERROR: getDay() " + startTime);          
      } 
      return null;      
  }
  
  /**
   * Converts a string from source format to target format
   * 
   * @param srcFormat
   * @param targetFormat
   * @param sourceText
   * @return the converted text, or null if it can't be parsed
   */
  public static String convertTimeFormat(String srcFormat, String targetFormat, String sourceText) {
      try{
          // Both formatters use the JVM default zone, so patterns without a zone field are read
          // and written in that zone.
          SimpleDateFormat srcF = new SimpleDateFormat(srcFormat);
          SimpleDateFormat detF = new SimpleDateFormat(targetFormat);
          StringBuffer sb = new StringBuffer(); 
          FieldPosition fp = new FieldPosition(0); //not really used...
          Date src = srcF.parse(sourceText);
          detF.format(src, sb, fp);  
          return sb.toString();
      }catch(Exception exc){
          exc.printStackTrace();
      }
      return null;
  }
 
  /**
   * Test
   * 
   * @param args
   */
  public static void main(String[] args){
      String time1 = "2005-01-01 [10:00 -0500]";
      String time2 = "2005-01-03 [18:00 -0500]";
      
      TimeSlot t1 = new TimeSlot(time1);
      TimeSlot t2 = new TimeSlot(time2);
      System.out.println(t1.distance(t2));
  }
}

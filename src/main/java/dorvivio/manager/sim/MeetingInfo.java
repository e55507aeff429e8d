/*
 * Builds a meeting record from a map of string fields keyed by names such as Id, Duration and
 * Attendants. It parses the numbers, defaults status, type and weight, and splits the attendant
 * list into a name-to-value map. toTemplate then turns the record into a Template dated one day
 * ahead, carrying the preferred slot and every attendant.
 */
package dorvivio.manager.sim;

import dorvivio.manager.data.RoomTemplate;
import dorvivio.manager.data.Template;
import dorvivio.manager.data.TimeSlot;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Set;
import java.util.Vector;

public class MeetingInfo
{
  private String id;
  private int duration;
  private String initiator;
  private String preferredSlot;
  private String type;
  private int weight;
  private ArrayList requirements = new ArrayList();
  
  /**
   * Maps each attendant name to the value string that followed it in the Attendants field.
   */
  HashMap attendants = new HashMap();
  
  String status = "possible";
  
  public MeetingInfo(HashMap minfo)
  {
      id = (String)minfo.get("Id");
      // A missing or non-numeric Duration is fatal, since parseInt also throws
      // NumberFormatException for null; the error is logged with the meeting id and rethrown
      // unchecked.
      try { duration = Integer.parseInt((String)minfo.get("Duration")); }
      catch (NumberFormatException e)
	  {
	      System.out.println("Bad duration field for meeting id: " + 
				 id + " " + minfo.get("Duration"));
	      throw new RuntimeException(e);
	  }
      
      // Unlike duration, a missing or bad Weight quietly falls back to 1.
      try { weight = Integer.parseInt((String)minfo.get("Weight")); }
      catch (NumberFormatException e) { weight = 1; }

      initiator = (String)minfo.get("Initiator");
      preferredSlot = (String)minfo.get("PreferredSlot");
      String a = (String)minfo.get("Attendants");
      status = (String)minfo.get("Status");
      // An explicit Status wins; otherwise the id prefix decides, so __UNKNOWN__7 becomes unknown
      // and an id with neither prefix is confirmed.
      if (status==null) {
          if (id.startsWith("__UNKNOWN__"))
              status = "unknown";
          else if (id.startsWith("__UNAVAILABLE__"))
              status = "impossible";
          else 
              status = "confirmed";
      }
      
      type = (String)minfo.get("Type");
      if (type == null) type = "nil";
      if (!a.equals(""))
      {
          // attendants are stored as name,value pairs
          String[] attendantsToken = a.split(",");
          // Tokens are read two at a time, so "ann,1,bob,0" gives ann to 1 and bob to 0; the field
          // needs an even token count.
          for (int j = 0; j < attendantsToken.length; j+=2)
              attendants.put(attendantsToken[j], attendantsToken[j+1]);
      }
      
      String s = (String)minfo.get("Requirements");
      if (s != null) {
          requirements = RoomTemplate.getRequirementsFromString(s);
      }
  }
  
  
  public ArrayList getRequirements() {
        return requirements;
  }
  
  public String getMeetingId()
  {
    return id;
  }
  public String getStatus()
  {
    return status;
  }
  public int getWeight()
  {
    return weight;
  }
  public int getDuration()
  {
    return duration;
  }
  public HashMap getAttendants()
  {
    return attendants;
  }
  public Vector getAttendantsVector()
  {
    // Returns only the names, as a new Vector.
    return new Vector(attendants.keySet());
  }
  public String getType()
  {
    return type;
  }
  public String getInitiator()
  {
    return initiator;
  }
  public String getPreferredSlot()
  {
    return preferredSlot;
  }

  
  public Template toTemplate()
  {
    Template template = new Template();
    // The timestamp is the current moment moved one day forward, formatted in the time zone of
    // TimeSlot.sdf.
    Calendar prefStart = Calendar.getInstance();
    prefStart.add(Calendar.DAY_OF_MONTH, 1);
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd [HH:mm Z]");
    sdf.setTimeZone(TimeSlot.sdf.getTimeZone());
    String startString = sdf.format(prefStart.getTime());
    
    template.meetingId = id;
    template.timeStamp = startString;
    template.initiator = getInitiator();
    template.duration = duration;
    
    template.setPredefinedKind(type);
    
    if (preferredSlot != null)
    {
	// The preferred slot, when present, is tagged with this meeting's status.
	template.addTimeSlot(new TimeSlot(preferredSlot), this.status);
    }

    
    for (String s : (Set<String>)attendants.keySet())
      {
	// Every attendant gets weight 1.0; the values in the attendants map are not passed on.
	template.addAttendant(s, 1.0);
      }
    
    return template;
  }
  
}

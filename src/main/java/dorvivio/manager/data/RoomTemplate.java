/*
 * Holds one room-scheduling request (meeting id, initiator, duration, candidate time slots,
 * attendants, purposes and a list of room requirements) and converts it between forms. It can be
 * built from and turned back into a radar EventInformation, turned into a Reservation once a slot
 * is confirmed, written as XML, and written as a parenthesized list that getTemplateFromString
 * parses back by keyword search and paren matching through getCloseParenIndex. Beside the request
 * it keeps per-room counts of owner replies still awaited and a list of failed room/time keys.
 * Both start null, so resetRoomOwners (or the matching setters) must run before the count and
 * failed-room methods. getHighestPriorityTimeSlot reads the failed list to skip slots.
 */
package dorvivio.manager.data;

import edu.cmu.cs.radar.integ.ICMRadarProvides.EventInformation;
import edu.cmu.cs.radar.integ.ICMRadarProvides.EventInformation.Preference;
import edu.cmu.cs.radar.integ.ICMRadarRequires.Reservation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Level;

/**
 *
 *	this class will store the template data relative to a 
 *	room-template
 *
 */
public class RoomTemplate extends Template {
	
	/**
	 * Holds Requirement objects (NumericRequirement, MemberRequirement or EnumRequirement);
	 * toXMLString casts every element to Requirement, so nothing else may be added.
	 */
	public ArrayList requirements;
	/**
	 * Room name to Integer count of owner responses still awaited; null until resetRoomOwners or
	 * setOwnersToWait.
	 */
	private HashMap numOwnersToWait = null;
	/**
	 * Keys of the form location + "-" + st(), matching what getHighestPriorityTimeSlot looks up;
	 * null until resetRoomOwners or setFailedRooms.
	 */
	private Vector failedRooms = null;

	public RoomTemplate() {
		requirements=new ArrayList();
	}
	public RoomTemplate(RoomTemplate t) {
	    super(t);
	    // ArrayList.clone is shallow: the copy shares the Requirement objects with t, so editing a
	    // requirement affects both, while adding or removing does not. The owner counts and failed
	    // rooms are not copied and stay null.
	    requirements = (ArrayList) t.requirements.clone();
	}
	
	/**
	 * convert from the EventInformation data structure to the
	 * room-template internal rep
	 */
	public RoomTemplate(EventInformation eventInfo) {
	    
	    // Must run first so requirements exists before requirements are added below.
	    this();  // create RoomTemplate
	    
	    meetingId=eventInfo.getEventId();
	    
	    initiator = eventInfo.getUserId();
	    
	    duration=eventInfo.getDurationPref();

	    // make sure the duration is at least one hour!
	    if (duration < 3600.0) {
		duration = 3600.0;
	    }
	    
	    // create TimeSlots

	    Preference timePref = eventInfo.getStartPref();

	    double intervalStart = 0.0;
	    double intervalStop = 0.0;

	    for (int i=0; i<timePref.getIntervalCount(); i++) {
		// Worked example: with duration 3600 and an interval of [1000, 2000], the stop becomes
		// max(2000, 1000+3600) = 4600, so every slot is at least one duration long.
		intervalStart = timePref.getIntervalStart(i);
		// make sure the interval is greater than the duration
		intervalStop = Math.max(timePref.getIntervalStop(i), intervalStart+duration);
		// All will be considered initially to be possible time slots
		addTimeSlot(new TimeSlot((long) intervalStart, (long) intervalStop),"possible");
	    }
	    
	    // make room requirements
	    ArrayList prefs = eventInfo.getAdditionalPrefs();
	    Iterator pit = prefs.iterator();

	    while (pit.hasNext()) {
		Preference pref = (Preference) pit.next();

		// A requirement needs exactly one [min, max] range; preferences with zero or several
		// intervals are logged and dropped.
		if (pref.getIntervalCount() != 1) {
		    logger.log(Level.ERROR, "preference must have 1 interval " + pref.getName());
		    continue; // discard this pref
		}

		double min = pref.getIntervalStart(0);
		double max = pref.getIntervalStop(0);

		// Hardness and importance are both 1.0, and max is also passed as the optimum; e.g. a
		// "capacity" preference of [10, 30] gives min 10, max 30, optimum 30.
		requirements.add(new NumericRequirement(pref.getName(),
							    1.0, 1.0, min, max, max));
	    }
	    
	    // add initiator as attendee at this point
	    addAttendant(initiator, 1.0);
	    
	    // store expected gain as a purpose
	    addPurpose("conference", "conference", "", String.valueOf(eventInfo.getExpectedGain()));
	}
	
	/**
	 * Reverses the EventInformation constructor only in part: the clamped duration and stretched
	 * intervals stay as they are, and only numeric requirements are carried back.
	 */
	public EventInformation toEventInformation() {
	    
	    java.util.Calendar.getInstance();
	    
	    // store possible times in preference
	    Preference startTimePref = new Preference("start");
  
	    Enumeration it = timeSlots.elements();
	    while(it.hasMoreElements()) {
		TimeSlot t = (TimeSlot)it.nextElement();
		startTimePref.AddInterval(t.getStartTime(),
					  t.getFinishTime());
	    }

	    // set value of utility of this proposed meeting
	    float gain = 9999.0f;
	    String expectedGain = getExpectedGain();
	    // gain stays 9999.0 when no expected gain is recorded, or when the text fails to parse
	    // (the stack trace is printed and execution goes on).
	    if (expectedGain != null) {
		try {
		    gain = Float.parseFloat(expectedGain.trim());
		}
		catch (Exception e) {
		    e.printStackTrace();
		}
	    }

	    // The duration is truncated to a long here, dropping any fraction of a second.
	    EventInformation eventInfo = new EventInformation(initiator,
							      meetingId,
							      startTimePref,
							      (long) duration,
							      gain);
	    
	    // Translate RoomRequirements to Preferences
	    Iterator pit = requirements.iterator();
	    while (pit.hasNext()) {
		Object r = pit.next();
		// Only the name and the min/max range go into the preference; hardness, importance,
		// optimum and any non-numeric requirement are not carried over.
		if (r instanceof NumericRequirement) {
		    NumericRequirement nr = (NumericRequirement) r;
		    Preference pref = new Preference(nr.getName());
		    pref.AddInterval(nr.getMin(), nr.getMax());
		    eventInfo.addAdditionalPref(pref);
		}
	    }
	   
	    return eventInfo;
	}


	/**
	 * convert from the template internal rep to the Reservation data structure
	 */
	public Reservation makeReservation(int eventIndex, Room room)  {
	
	    TimeSlot confirmedTime = getConfirmedTimeSlot();
	    // Returns null until a slot is confirmed, so callers must check for it.
	    if (confirmedTime == null) return null;

	    // The room id comes from the confirmed slot's location, while building and features come
	    // from the room argument.
	    Reservation r = new Reservation(meetingId, confirmedTime.location, room.getBuilding(),
					    confirmedTime.getStartTime(), confirmedTime.getFinishTime(), 
					    room.getFeatures(), eventIndex);
	    return r;
	}
	
	public ArrayList getRequirements() {
		return requirements;
	}

	public void setRoomRequirements(java.util.Map v) {
		requirements = new ArrayList();
		logger.log(Level.ERROR, "setRequirements needs to be implemented! don't know what objects Map got");
	}

	public static boolean isRoomTemplate(String s) {
	    // A plain substring test: any text containing "rtemplate" anywhere counts.
	    if (s.indexOf("rtemplate") != -1) return true;
	    else return false;
	}

	public void setOwnersToWait(HashMap _map) {
	    numOwnersToWait = _map;
	}

	public HashMap getOwnersToWait() {
	    return numOwnersToWait;
	}
    
	public int getNumOwnersToWait(String roomName) {
	    // Unboxing throws a NullPointerException when roomName has no entry or the map has not
	    // been created.
	    return ((Integer) numOwnersToWait.get(roomName)).intValue();
	}
    
	public void setNumOwnersToWait(String roomName, int n) {
	    // Replaces any earlier count for the room.
	    numOwnersToWait.put(roomName, new Integer(n));
	}

	public void incrOwnerResponse(String roomName) {
	    // The read-decrement-write runs under the map's monitor, so callers that lock the same map
	    // see it as one step. Rooms with no entry are ignored, and there is no floor at zero: a
	    // count of 0 becomes -1.
	    synchronized(numOwnersToWait) {
	    Integer i = (Integer) numOwnersToWait.get(roomName);
	    if (i == null) return;
	    int n = i.intValue();
	    n--;
		numOwnersToWait.put(roomName, new Integer(n));
	    }
	}

	public void addFailedRoom(String roomID) {
	    // Requires failedRooms to have been created by resetRoomOwners or setFailedRooms.
	    failedRooms.add(roomID);
	}

	public boolean isFailedRoom(String roomID) {
	    return failedRooms.contains(roomID);
	}

	public Vector getFailedRooms() {
	    return failedRooms;
	}

	public void setFailedRooms(Vector v) {
	    failedRooms = v;
	}

	public void resetRoomOwners() {
	    // Starts a fresh round: earlier counts and failures are discarded, not cleared in place.
	    numOwnersToWait = new HashMap();
	    failedRooms = new Vector();
	}

	public String toXMLString() {
		StringBuffer buff=new StringBuffer();
		buff.append("<rTemplate>\n");
		buff.append("<meeting id=\"").append(meetingId).append("\">\n");
		buff.append("\t<message-id>").append(msgId).append("</message-id>\n");
		buff.append("\t<timestamp>").append(timeStamp).append("</timestamp>\n");
		buff.append("\t<subject>").append(getSubject()).append("</subject>\n");
		buff.append("\t<initiator>").append(initiator).append("</initiator>\n");
		buff.append("\t<duration>").append(duration).append("</duration>\n");
                // The attendants, room-requirements and timeslots wrapper elements are written
                // only when their list is non-empty.
                if (attendants.size() > 0)
		    buff.append("\t<attendants>\n");
		for(int i=0; i<attendants.size(); i++){
			attendant a=(attendant)attendants.get(i);
			buff.append("\t\t<attendant>").append(a.id).append("</attendant>\n");
		}
                if (attendants.size() > 0)
		    buff.append("\t</attendants>\n");
		if (requirements.size()>0)
		    buff.append("\t<room-requirements>\n");
		for(int i=0; i<requirements.size(); i++)
			buff.append(((Requirement)requirements.get(i)).xmlString("\t\t"));
		if (requirements.size()>0)
		    buff.append("\n\t</room-requirements>\n");
		if (timeSlots.size()>0)
		    buff.append("\t<timeslots>\n");
		for(int i=0; i<timeSlots.size(); i++){
			TimeSlot timeslot=(TimeSlot)timeSlots.get(i);
			// Each slot writes its own element, given the status this template records for it.
			buff.append(timeslot.toXMLString(getStatus(timeslot)));
		}
                if (timeSlots.size() > 0)
		    buff.append("\t</timeslots>\n");
		buff.append("</meeting>\n</rTemplate>\n");
		return buff.toString();
	}

	public String toString() {

		StringBuffer buff=new StringBuffer();
		
		buff.append("RoomTemplate: ");

		buff.append("\n  meetingId=").append(meetingId);
		buff.append(",msgId=").append(msgId);
		buff.append(",timeStamp=").append(timeStamp);
		buff.append(",initiator=").append(initiator);
		buff.append(",duration=").append(duration);
		
		buff.append("\n  timeSlots:");
		
		for(int i=0; i<timeSlots.size(); i++){
			TimeSlot timeslot=(TimeSlot)timeSlots.elementAt(i);
			buff.append("\n   timeSlot: ");
            if (timeslot.location != null)
                buff.append("room-id="+timeslot.location);
			buff.append(",st="+timeslot.startTime);
			buff.append(",ft="+timeslot.finishTime);
			buff.append(",status="+getStatus(timeslot));
		}

		buff.append("\n  attendants: ");
		for(int i=0; i<attendants.size(); i++){
			attendant a=(attendant)attendants.elementAt(i);
			buff.append("\n    attendant: ");
			buff.append("id="+a.id);
			buff.append(",level="+a.level);
		}

		buff.append("\n  room-requirements ");
                // The same toString output is embedded in toLispList, where
                // getRequirementsFromString must be able to parse it back.
                for (int i = 0; i < requirements.size(); i++) {
		    buff.append(requirements.get(i).toString());
		}

		buff.append("\n  purposes: ");
		for(int i=0; i<purposes.size(); i++){
			purpose p=(purpose)purposes.elementAt(i);
			buff.append("\n    purpose: ");
			buff.append("predefinedKind="+p.predefinedKind);
			buff.append("expectedGain="+p.expectedGain);
			buff.append(",description=\""+p.description+"\"");
		}

		return buff.toString();
	}

    public static String getLocationFromString(String s) {
	// Reads the value after the "(room-id" keyword through the inherited valueFromKeyword.
	return valueFromKeyword(s, "(room-id");
    }

    /**
     * Every field is found by its own keyword search in the same segment, so a field missing from
     * the segment may match text further on.
     */
    public static TimeSlot getTimeSlotFromString(String s) {
	TimeSlot ts = new TimeSlot();
	ts.location = getLocationFromString(s);
	ts.earliestStartTime = getEarliestStartTimeFromString(s);
	ts.latestFinishTime  = getLatestFinishTimeFromString(s);
	ts.startTime = getStartTimeFromString(s);
	ts.finishTime = getFinishTimeFromString(s);
	ts.priority = getPriorityFromString(s);
	ts.status = getStatusFromString(s);
	return ts;
    }
	
    public static Vector getTimeSlotsFromString(String s) {

	Vector v = new Vector();
		
	// The section is recognised only when "time-slots" occurs after index 0. Adding 9 puts the
	// search on the trailing 's' of "time-slots", so that word is not taken as the first slot.
	int obi = s.indexOf("time-slots");
	if (obi > 0) {
	    obi += 9;
	    int oi = s.indexOf("time-slot", obi);
	    int ci = s.indexOf("time-slot", oi+1);
	    if (ci < 0) 
		ci = s.length();
	    // Each segment runs from just after one "time-slot" to the next occurrence, or to the end
	    // of the text for the last one. The loop ends when no further "time-slot" is found (oi
	    // becomes -1).
	    while (oi > 0 && oi < ci) {
		oi += 9;
		v.add(getTimeSlotFromString(s.substring(oi, ci)));
		oi = s.indexOf("time-slot", oi+1);
		ci = s.indexOf("time-slot", oi+1);
		if (ci < 0) 
		    ci = s.length();
	    }
	}
		
	if (v.size()==0) {
	}

	return v;
    }

    /**
     * Splits on the word "requirement" the same way getTimeSlotsFromString splits slots; 17 is the
     * length of "room-requirements", so the search starts past the section keyword.
     */
    public static ArrayList getRequirementsFromString_Obsolete(String s) {

	ArrayList r = new ArrayList();
		
	int obi = s.indexOf("room-requirements");
	if (obi > 0) {
	    obi += 17;
	    int oi = s.indexOf("requirement", obi);
	    int ci = s.indexOf("requirement", oi+1);
	    if (ci < 0) 
		ci = s.length();
	    while (oi > 0 && oi < ci) {
		oi += 11;
		r.add(getRequirementFromString(s.substring(oi, ci)));
		oi = s.indexOf("requirement", oi+1);
		ci = s.indexOf("requirement", oi+1);
		if (ci < 0) 
		    ci = s.length();
	    }
	}

	if (r.size()==0) {
	}

	return r;
    }


    public static ArrayList getRequirementsFromString(String s) {

	ArrayList r = new ArrayList();

	int lastIndex = s.indexOf("room-requirements");
	// Level counting starts one character into the keyword, so this finds the ')' closing the
	// parenthesized room-requirements section; requirements beyond it are ignored.
	int closeParenIndex = getCloseParenIndex(s, lastIndex+1);

	while (lastIndex >= 0) {
	    // Each pass takes the next '(' after the previous requirement's end; the loop stops at the
	    // section's close or when no '(' remains.
	    int nextIndex = s.indexOf('(', lastIndex);
	    // check to see if nextIndex is outside of tag
	    if (nextIndex > closeParenIndex || nextIndex < 0)
		break;
		    
	    // search for matching closeParen
	    int reqCloseIndex = getCloseParenIndex(s, nextIndex + 1);
	    if (reqCloseIndex < 0) {
		System.out.println("ERROR: check syntax for room-requirements");
		return r;
	    }
	    // The substring keeps both outer parens of the requirement, which getRequirementFromString
	    // expects.
	    String t = s.substring(nextIndex, reqCloseIndex+1);

	    lastIndex = reqCloseIndex + 1;
		    
	    Requirement req = getRequirementFromString(t);
	    if (req != null) r.add(req);
	}


	if (r.size()==0) {
	}

	return r;
    }
	
    // return the index of the matching ")" 
    public static int getCloseParenIndex(String s, int start) {
	// Level starts at 1 because callers pass the index just after an opening paren. Example: s =
	// "(a (b) c)", start 1: '(' at 3 gives 2, ')' at 5 gives 1, ')' at 8 gives 0, so 8 is
	// returned. Returns -1 if unbalanced. Parens inside quoted text are counted too.
	int level = 1;
	for (int i = start; i<s.length(); i++) {
	    switch (s.charAt(i)) {
	    case '(' :
		level ++;
		break;
	    case ')' :
		level --;
		break;
	    }
	    if (level == 0)
		return i;
	}
	return -1;
    }

    private static Requirement getRequirementFromString(String t) {
	try {
	    // Defaults are used unless (importance x) or (hardness x) clauses appear. They are applied
	    // again at the end, so clause order does not matter.
	    double importance = 0.5;
	    double hardness = 1.0;

	    Requirement req = null;
			
	    // Starting at 1 skips the requirement's own opening paren; the word right after it is
	    // never read, and each inner clause is parsed in turn.
	    int oi = t.indexOf('(', 1); // start index
	    int ci;                     // close paren index
	    
	    while (oi + 1 < t.length()) {

		ci = getCloseParenIndex(t, oi+1);
		if (ci < 0) {
		    break;
		}
		String s = t.substring(oi+1, ci);
		oi = t.indexOf('(',ci+1);
		
		StringTokenizer st=new StringTokenizer(s);

		String tag = st.nextToken();

		if (tag.equals("importance")) importance = Double.parseDouble(st.nextToken());
		else if (tag.equals("hardness")) hardness = Double.parseDouble(st.nextToken());
		else {
		    String type = st.nextToken();

		    if ((type.equals(":numeric"))) {
			double[] values = new double[3];
			values[0]=Double.parseDouble(st.nextToken());
			values[1]=Double.parseDouble(st.nextToken());
			values[2]=Double.parseDouble(st.nextToken());
			// Sorting lets the three numbers come in any order: 20 10 15 gives min 10, optimum 15,
			// max 20.
			java.util.Arrays.sort(values);
			double min = values[0];
			double opt = values[1];
			double max = values[2];
			req = new NumericRequirement(tag, hardness, importance, min, max, opt);
		    }
		    else if ((type.equals(":member"))) {
			// The member value is the first parenthesized group inside the clause, kept with its
			// parens.
			int poi = s.indexOf('(');
			String pval = s.substring(poi, getCloseParenIndex(s, poi+1)+1);
			
			req = new MemberRequirement(tag, hardness, importance, pval);
		    }
		    else
			System.out.println("UNKNOWN room requirement["+tag+"] ignored...");
		}
	    }
	    // If several type clauses appear, the last one wins. If none does, req is null, and the
	    // exception this raises is caught below, so null is returned and the caller skips it.
	    req.setImportance(importance);
	    req.setHardness(hardness);
	    return req;
	} catch (Exception e) {
	    System.out.println(t);
	    e.printStackTrace();
	    return null;
	}
    }

    /**
     * Among the slots with the given status, picks the one whose priority is strictly above
     * currentMax and highest, skipping failed room/time keys. On ties the earlier slot is kept.
     * Returns null if no slot beats currentMax.
     */
    public TimeSlot getHighestPriorityTimeSlot(String s, double currentMax) {

	Vector openTimeSlots = getTimeSlotsFromStatus(s);

	double tmp = currentMax;
	TimeSlot bestCandidate = null;
	for (int i = 0; i < openTimeSlots.size(); i++) {
	    TimeSlot ts = (TimeSlot) openTimeSlots.get(i);
	    if (this.isFailedRoom(ts.location + "-" + ts.st())) continue;
	    if (ts.priority > tmp) {
		bestCandidate = ts;
		tmp = ts.priority;
	    }
	}

	return bestCandidate;
    }

    /**
     * Splits on parens and takes the first three non-blank pieces in fixed order: name, type and
     * values; then the importance clause; then the hardness clause. From the last two it reads the
     * second token.
     */
    private static Requirement getRequirementFromString_Obsolete(String s) {
	s.trim();
			
	String[] ts=s.split("[()]");
		
	int i=0;
		
	while(ts[i].matches("[ \t\n]*")){
	    i++;
	}
	String part1=ts[i].trim();
	i++;
	while(ts[i].matches("[ \t\n]*")){
	    i++;
	}
	String part2=ts[i].trim();
	i++;
	while(ts[i].matches("[ \t\n]*")){
	    i++;
	}
	String part3=ts[i].trim();
			
		
	String[] var=part1.split(" ");
		
	String cat=var[0];
			
		
	String type=var[1];	
	float importance=new Float(part2.split(" ")[1]);
	float hardness=new Float(part3.split(" ")[1]);
		
	if(type.equals(":numeric")){
	    double[] values=new double[3];
	    values[0]=(new Double(var[2])).doubleValue();
	    values[1]=(new Double(var[3])).doubleValue();
	    values[2]=(new Double(var[4])).doubleValue();
	    Arrays.sort(values);
	    double min = values[0];
	    double opt = values[1];
	    double max = values[2];

	    return new NumericRequirement(cat, hardness, importance, min, max, opt);
	}
	else if(type.equals(":enum")){
	    int j=0;
	    ArrayList enum_values=new ArrayList();
	    for(j=2; j<var.length; j++){
		String val=var[j];
		// Enum values that start with a quote lose their first and last characters.
		if(val.startsWith("\""))
		    val=val.substring(1,val.length()-1);
		enum_values.add(val);
	    }
	    return new EnumRequirement(cat, hardness, importance, enum_values);
	}
	else if(type.equals(":numeric-k")){
	    System.out.println("ERROR: type ["+type+"] NOT IMPLEMENTED!!!!");
	}
	else if(type.equals(":member")){
	    System.out.println("type ["+type+"] s="+s);
	    return new MemberRequirement(cat, hardness, importance, "");
	}
	else{
	    System.out.println("Unrecognized type");
	}
	return null;
    }
	
    /**
     * The declared type is Template, but the instance is always a RoomTemplate, so callers cast
     * it. Each field is a keyword search over the whole of s.
     */
    public static Template getTemplateFromString(String s){
		
	RoomTemplate rt=new RoomTemplate();
	rt.meetingId=getMeetingIdFromString(s);
	rt.msgId=getMsgIdFromString(s);
	rt.timeStamp=getTimeStampFromString(s);
	rt.initiator=getInitiatorFromString(s);
	rt.duration=getDurationFromString(s);
	rt.timeSlots=getTimeSlotsFromString(s);
	rt.attendants=getAttendantsFromString(s);
	rt.purposes=getPurposesFromString(s);
	rt.requirements=getRequirementsFromString(s);
		
	return rt;
    }
	
    public static Vector getTemplatesFromString(String s){

	Vector v = new Vector();
		
	int obi = s.indexOf("templates");
	// The list is read only when "templates" occurs after index 0. Each segment runs from near the
	// end of one "rtemplate" word to the next occurrence, or to the end of the text.
	if (obi > 0) {
	    obi += 9;
	    int oi = s.indexOf("rtemplate", obi);
	    int ci = s.indexOf("rtemplate", oi+1);
	    if (ci < 0) 
		ci = s.length();
	    while (oi > 0 && oi < ci) {
		oi += 8;
		v.add((RoomTemplate) getTemplateFromString(s.substring(oi, ci)));
		oi = s.indexOf("rtemplate", oi+1);
		ci = s.indexOf("rtemplate", oi+1);
		if (ci < 0) 
		    ci = s.length();
	    }
	}

	if (v.size()==0) {
	}

	return v;
    }
	
	
    /**
     * Produces the text that getTemplateFromString reads back. The duration is cast to int,
     * dropping any fraction.
     */
    public String toLispList() {
	StringBuffer buff=new StringBuffer();

	buff.append("(rtemplate ");

	buff.append("(meeting-id \"").append(meetingId).append("\") ");
	buff.append("(msg-id \"").append(msgId).append("\") ");
	buff.append("(timestamp \"").append(timeStamp).append("\") ");
	buff.append("(initiator \"").append(initiator).append("\") ");
	buff.append("(duration ").append((int)duration).append(") ");
			
	buff.append("(time-slots ");

	for (int i=0; i<timeSlots.size(); i++){
	    TimeSlot ts=(TimeSlot)timeSlots.elementAt(i);
	    buff.append("(time-slot  ");
	    if (ts.location != null)
		buff.append("(room-id \"").append(ts.location).append("\") ");
	    buff.append("(earliest-start-time \"").append(ts.earliestStartTime).append("\") ");
	    buff.append("(latest-finish-time \"").append(ts.latestFinishTime).append("\") ");
	    buff.append("(start-time \"").append(ts.startTime).append("\") ");
	    buff.append("(finish-time \"").append(ts.finishTime).append("\") ");
	    buff.append("(priority ").append(ts.priority).append(") ");
	    // The status written is the one from getStatus, not the slot's own status field.
	    buff.append("(status \"").append(getStatus(ts)).append("\")) ");
	}
	buff.append(")");
			
	buff.append("(attendants ");
	for(int i=0; i<attendants.size(); i++){
	    attendant a=(attendant)attendants.elementAt(i);
	    buff.append("(attendant ");
	    buff.append("(id \"").append(a.id).append("\") ");
	    buff.append("(level ").append(a.level).append(")) ");
	}
	buff.append(")");
			

	// Each requirement's toString supplies its own parentheses inside this section.
	buff.append("(room-requirements");
	for(int i=0; i<requirements.size(); i++){
	    buff.append(requirements.get(i).toString());
	}
	buff.append(")");	
		
	buff.append("(purposes ");
	for(int i=0; i<purposes.size(); i++){
	    purpose p=(purpose)purposes.elementAt(i);
	    buff.append("(purpose ");
	    buff.append("(predefined-kind \"").append(p.predefinedKind).append("\") ");
	    // expected-gain is left out when null, so parsing it back must tolerate its absence.
	    if (p.expectedGain!=null)
		buff.append("(expected-gain ").append(p.expectedGain).append(") ");
	    buff.append("(description \"").append(p.description).append("\") ");
	    buff.append(")");
	}
	buff.append(")");
		
	buff.append(")");
		
	return buff.toString();
    }

    /**
     *for testing
     */
    public void fillInTestData1(){
	// Fixed sample data: one possible slot with priority 1, two attendants at level 1, a purpose,
	// a numeric capacity requirement (min 10, max 20, optimum 15) and an enum requirement.
	meetingId="MT4623";
	msgId="MGS1002";
	timeStamp="2003-06-23 [14:08 -0500]";
	initiator="organizer@mail.example";
	duration=(double)3600;
	TimeSlot t=new TimeSlot();
        t.location = "NSH123";
	t.earliestStartTime="2003-06-25 [9:00 -0500]";
	t.latestFinishTime="2003-06-25 [17:00 -0500]";
	t.startTime="2003-06-25 [15:00 -0500]";
	t.finishTime="2003-06-25 [16:00 -0500]";
	t.priority=1;
	addTimeSlot(t, "possible");

	attendant a = new attendant();
	a.id="participant@mail.example";
	a.level=1f;
	attendants.addElement(a);
	a = new attendant();
	a.id="organizer@mail.example";
	a.level=1f;
	attendants.addElement(a);

	purpose p = new purpose();
	p.predefinedKind="radar-working-meeting";
	p.description="working meeting for the Radar project";
	purposes.addElement(p);
			
	NumericRequirement r=new NumericRequirement("capacity", 0.9f, 0.9f, 10f, 20f, 15f);
	ArrayList al=new ArrayList();
	al.add("computer");
	al.add("overhead");
	EnumRequirement er=new EnumRequirement("projector", 0.9f, 0.9f, al);
	requirements.add(r);
	requirements.add(er);
		
    }
	
    /**
     *for testing
     */
    public static void main(String [] arg) {

	// arg[0] names a file whose list text is parsed, re-serialized, parsed again and printed, so
	// the output shows whether toLispList round-trips through getTemplateFromString.
	String s = Template.FiletoString(arg[0]);
		
	RoomTemplate t=(RoomTemplate)getTemplateFromString(s);
		
	String lisp=t.toLispList();
		
	t=(RoomTemplate)getTemplateFromString(lisp);
		
	System.out.println(t.toLispList());
    }
}

/*
 * Keeps the per-room calendars for a set of rooms and answers queries about them: adding,
 * confirming and removing meetings, finding free rooms, and turning meetings into templates. For
 * simulation it holds a map from meeting id to its true status. It also drives a learner: for each
 * test day it builds a vector with one evidence value per room, runs inference and stores the
 * prediction under the day id. Callers must set the room-id vector and add every room before
 * calling setLearner, and call setLearner before updateTrueStatus or updateEvidence. It can parse
 * room-meeting lists and write the calendar as parse text, iCalendar files or an HTML table.
 */
package dorvivio.manager.data;

import dorvivio.manager.email.parse.EOFMatcher;
import dorvivio.manager.email.parse.EOLMatcher;
import dorvivio.manager.email.parse.Lexer;
import dorvivio.manager.email.parse.OrMatcher;
import dorvivio.manager.email.parse.Parser;
import dorvivio.manager.email.parse.RegexMatcher;
import dorvivio.manager.email.parse.SetMatcher;
import dorvivio.manager.email.parse.StringMatcher;
import dorvivio.manager.ext.Learner;
import dorvivio.manager.ext.MemoryBasedLearner;
import dorvivio.manager.ext.ValuedObject;
import dorvivio.manager.sim.RoomMeetingInfo;
import dorvivio.manager.sim.TestInfo;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Properties;
import java.util.Vector;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Maintains information for all rooms managed by
 * DorviVio.
 */
public class SharedRoomCalendar {


    /**
     * File-name suffixes used by saveFile: the calendar text, the meetings and the id/true-status
     * pairs each go to the shared prefix plus one of these.
     */
    public static final String SC_EXT = ".sharedroomcalendar";
    public static final String MTG_EXT = ".meetings";
    public static final String RSIM_EXT = ".rsim";

    /**
     * Labels that parseRoomMeeting looks for inside a room-meeting block; each one is compared
     * against the matched token text to choose which field to read next.
     */
    private static final String roomIdLabel = "room-id:";
    private static final String meetingIdLabel = "meeting-id:";
    private static final String timeslotLabel = "time:";
    static Logger logger = Logger.getLogger(SharedRoomCalendar.class.getName());

    /**
     * Set in setLearner; updateEvidence and printUpdate need it, and printUpdate casts it to
     * MemoryBasedLearner.
     */
    Learner _learner;
    Vector _id2strV; // maps IDs to Strings
    /**
     * Day id to evidence vector, with one entry per room in _id2strV order, each FREE, TAKEN, null
     * or a status written by the update methods.
     */
    HashMap _calV;
    /**
     * Day id to the HashMap the learner returned for that day's vector, replaced whenever
     * updateEvidence runs inference again.
     */
    HashMap _est;
    TestInfo _info;

    HashMap roomCalendars;  // roomId ===> roomCalendar mapping
    HashMap roomIdRoom; // roomId ===> room mapping
    HashMap trueMeetingStatus; // meeting ID mapping to TRUE status used for simulation purpose

    public static final int DAY = 0;
    public static final int WEEK = 1;
    public static final int MONTH = 2;

    /**
     * Requires setRoomIDMap to have been called first, because _id2strV is null until then.
     */
    public int getNumRooms() {
        return _id2strV.size();
    }
    /**
     * An index at or past the end logs an error and ends the process; a negative index is left to
     * Vector.elementAt to reject.
     */
    public String getRoomId(int i) {
        if(i>=_id2strV.size()){
            logger.log(Level.ERROR," ID exceeds max");
            System.exit(0);
        }
        return (String) _id2strV.elementAt(i);
    }
    
    /**
     * The three maps start empty; the learner fields and the room-id vector stay null until
     * setRoomIDMap and setLearner are called.
     */
    public SharedRoomCalendar() {
        roomCalendars = new HashMap(); // roomId ===> roomCalendar mapping
        roomIdRoom = new HashMap();
        trueMeetingStatus = new HashMap(); // meeting ID mapping to TRUE status used for simulation purpose
    }

    /**
     * Entries of both vectors are cast to Room and passed to addRoom, so any room id repeated
     * across them throws IllegalArgumentException.
     */
    public SharedRoomCalendar(Vector rooms, Vector calEntries) {
        this();

        for (int i = 0; i < rooms.size(); i++)
            addRoom((Room) rooms.get(i));

        for (int i = 0; i < calEntries.size(); i++)
            addRoom((Room) calEntries.get(i));

    }

    /**
     * HashMap.clone copies only the maps, so the RoomCalendar, Room and status objects are shared
     * with src, and changes to a shared RoomCalendar show in both. The learner fields and room-id
     * vector are not copied.
     */
    public SharedRoomCalendar(SharedRoomCalendar src) {
        roomCalendars = (HashMap) src.roomCalendars.clone();
        roomIdRoom = (HashMap) src.roomIdRoom.clone();
        trueMeetingStatus = (HashMap) src.trueMeetingStatus.clone();
    }

    /**
     * The vector is stored as is, not copied; index i names the room whose evidence sits at
     * position i of each day vector.
     */
    public void setRoomIDMap(Vector roomIDs) {
        _id2strV = roomIDs;
    }

    /**
     * Preconditions: the room-id vector is set and every id in it has been added with addRoom, or
     * cal2v fails when it looks up the room. If the start date cannot be parsed, the process ends
     * with status 1.
     */
    public void setLearner(Learner l,TestInfo info) {
        _info = info;
        _learner = l;
        _learner.setId2StrV(_id2strV);
        _calV = new HashMap();
        _est = new HashMap();
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-ddZ");
        java.util.Calendar calender = java.util.Calendar.getInstance();
        
        try {
            calender.setTime(sdf2.parse(info.getStartDate()));
        } catch (Exception e) {
            System.err.println("Calendar Parsing failed");
            e.printStackTrace();
            System.exit(1);
        }
        final int ONE_DAY = 24;
        // One pass per test day: a slot for the day is built from the calendar date, cal2v records
        // the day's evidence in _calV, and the prediction is logged and stored in _est under the
        // same day id. The calendar then moves forward one day.
        for (int i = 0 ; i < info.getTestDays(); i++) {
            // convert calendar to the timeslot of one day
            TimeSlot ts = new TimeSlot(TimeSlot.sdf.format(calender.getTime()),ONE_DAY);
            String dayId = ts.getDay();
            Vector cv = cal2v(ts);
            HashMap predict = _learner.inference(cv,Learner.FREE);
            printUpdate(predict,ts);
            _est.put(dayId, predict);
            calender.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
    }

    /**
     * The status is stored twice: as a string in trueMeetingStatus through
     * HotelCalendarGenerator.getStringStatus, and as a Double at position agentId of the day's
     * evidence vector. The day must already be in _calV, so setLearner must have covered it.
     */
    public void updateTrueStatus(String mid, int agentId, String dayId, Double status) {
        logger.log(Level.INFO, "UPDATE "+mid+" R"+agentId+" "+dayId+" "+status+"******");
        trueMeetingStatus.put(mid,dorvivio.manager.sim.HotelCalendarGenerator.getStringStatus(status));
        Vector v = (Vector) _calV.get(dayId);
        // The vector is changed in place; the put that follows stores the same object again under
        // the same key.
        v.setElementAt(status,agentId);
        _calV.put(dayId,v);
    }
    
    /**
     * Writes the new evidence into the day vector at the index given by the room's getId, then
     * reruns inference on the whole vector and replaces the day's prediction in _est. The room's
     * getId must match its position in _id2strV for the evidence to land on the right room.
     */
    public HashMap updateEvidence(String dayId, String roomIdStr, Object status) {
        Vector v = (Vector)_calV.get(dayId);
        try {
        v.setElementAt(status,((Room)roomIdRoom.get(roomIdStr)).getId());
        HashMap predict = _learner.inference(v,Learner.FREE);
        
        _est.put(dayId,predict);
        java.util.Calendar calender = java.util.Calendar.getInstance();
        try {
            calender.setTime(new SimpleDateFormat("yyyy-MM-ddZ").parse(dayId));
        } catch (Exception e) {
            System.err.println("Calendar Parsing failed");
            e.printStackTrace();
            System.exit(0);
        }
        final int ONE_DAY = 60*60*24;
        // convert calendar to the timeslot of one day
        TimeSlot ts = new TimeSlot(TimeSlot.sdf.format(calender.getTime()),ONE_DAY);
        return predict;
        } catch (Exception e ){
        logger.log(Level.DEBUG,"r="+roomIdStr+" o="+roomIdRoom.get(roomIdStr));
        logger.log(Level.DEBUG,"rid="+((Room)roomIdRoom.get(roomIdStr)).getId());
        logger.log(Level.DEBUG," >=?"+v.size());
        e.printStackTrace();
        System.exit(0);
            return null;
        }
    }

    /**
     * Logs one DEBUG line per room, in the order toSortedVector gives, with the room's predicted
     * value and a mark for each of its meetings in the slot.
     */
    private void printUpdate(HashMap predict, TimeSlot ts) {
        Vector srt = ((MemoryBasedLearner) _learner).toSortedVector(predict);
        Enumeration en = srt.elements();
        while(en.hasMoreElements()){
            ValuedObject o = (ValuedObject) en.nextElement();
            String roomId = (String) _id2strV.elementAt(o.getId());
            Room room = (Room) roomIdRoom.get(roomId);
            LinkedList meetings = getMeetings(room,ts);
            String s = "";
            Iterator iter = meetings.iterator();
            while (iter.hasNext()) {
                Meeting mtg = (Meeting) iter.next();
                String trueStatus = getTrueMeetingStatus(mtg.getMeetingId());
                if (trueStatus == null) {
                    s += "meetings=null "+roomId+" "+mtg.getMeetingId();
                } else {
                    // For example, a meeting whose true status is "possible" and whose own status
                    // is "unknown" is shown as "[ ] ?", and a meeting with any other true status
                    // and a known status as "[X] v".
                    s += (trueStatus.equals("possible")?"[ ]":"[X]") + " " + ((mtg.getStatus().equals("unknown"))?"?":"v");
                }
            }
            logger.log(Level.DEBUG, roomId+":"+o+" t="+s);
            
        }
        
    }

    public HashMap getCalVectors() {
        return _calV;
    }
    
    /**
     * Builds a day's evidence vector with one entry per room in _id2strV order and records it in
     * _calV under the slot's day id. For three rooms, where room 0 has no meetings, room 1 only
     * has meetings whose ids start with "__UNKNOWN__", and room 2 has another meeting, the result
     * is [FREE, null, TAKEN].
     */
    private Vector cal2v(TimeSlot o) {
        String dID = o.getDay();
        int numR = _id2strV.size();
        Vector v = new Vector(numR );
        for (int i = 0 ; i < numR ; i++) {
            String rId = (String) _id2strV.elementAt(i);
            Room ri = (Room) roomIdRoom.get(rId);
            LinkedList meetings = getMeetings(ri,o); // get meetings happening in the timeslot for this room
            if (meetings == null || meetings.size() == 0)  {
                v.add(Learner.FREE );
            } else {
                // null stands for "no evidence" for the learner; it stays null only if every
                // meeting in the slot has an unknown id.
                Double status = null; // only unknown meetings: no evidence
                Iterator ite = meetings.iterator();
                while (ite.hasNext()) {
                    Meeting mtg = (Meeting) ite.next();
                    String mid = mtg.getMeetingId();
                    if(mid.startsWith("__UNKNOWN__")) {
                        continue;
                    } else {
                        status = Learner.TAKEN; // committed meeting
                        break;
                    }
                }
                v.add(status);
            }
        }
        // Stores the vector under the day id, replacing any earlier vector for that day, so later
        // updates change this same object.
        _calV.put(dID,v);
        return v;
    }

    public HashMap getEstimation() {
        return _est;
    }

    public String getTrueMeetingStatus(String mid) {
        return (String)trueMeetingStatus.get(mid);
    }
    
    /**
     * The map is stored by reference, so later addMeeting calls with a status and updateTrueStatus
     * write into the caller's map.
     */
    public void setTrueStatusMap(HashMap tmeetingStatus) {
        trueMeetingStatus = tmeetingStatus;
    }
    
    /**
     * Asks every room calendar to sync itself; the order follows HashMap iteration and is
     * unspecified.
     */
    public void syncAll() {
        Iterator iter = roomCalendars.values().iterator();

        while (iter.hasNext()) {
            RoomCalendar rc = (RoomCalendar) iter.next();

            rc.sync();
        }
    }    
    
    /**
     * Searches the room calendars in HashMap order and returns the meeting from the first schedule
     * entry with that id, or null when no calendar holds it.
     */
    public Meeting getMeetingFromId(String mid) {
        Iterator iter = roomCalendars.values().iterator();

        while (iter.hasNext()) {
            RoomCalendar rc = (RoomCalendar) iter.next();

            LinkedList list = rc.getMeetings(mid);

            if (! list.isEmpty())
                return ((RoomCalendar.RoomSchedInfo) list.getFirst()).getMeeting();
        }

        return null;        
    }

    /**
     * Find the room with id roomId.
     * @param roomId Name of the room.
     * @return Room with given name, null if not found.
     */
    public Room getRoomFromId(String roomId) {

        return (Room) roomIdRoom.get(roomId);
    }

    /**
     * Builds one template per attendant of each scheduled meeting; each template gets that
     * attendant at weight 10.0, the entry's slot marked "confirmed" with the room id as location,
     * and the meeting's kind.
     */
    public ArrayList xxxtoTemplates() {        
        ArrayList templates = new ArrayList();

        for (Iterator iter = roomCalendars.values().iterator(); iter.hasNext();) {
            RoomCalendar rc = (RoomCalendar) iter.next();

            for (Iterator jter = rc.getMeetings().iterator(); jter.hasNext();) {
                RoomCalendar.RoomSchedInfo rsi = (RoomCalendar.RoomSchedInfo) jter.next();                
                Meeting m = rsi.getMeeting();
                RoomTemplate rt = new RoomTemplate();
    
                rt.meetingId = m.meetingId;
                rt.initiator = m.initiator;

                for (int i = 0; i < m.attendants.size(); i++) {                    
                    rt.addAttendant((String)m.attendants.get(i), 10.0);
                    TimeSlot ts = rsi.getTimeSlot();
                    ts.location = rsi.getRoom().getRoomId();
                    rt.addTimeSlot(ts, "confirmed");
                // need to add venue...

                // need to add specifics (testing)...

                    rt.setPredefinedKind(m.getTypeString());
                    
                    templates.add(rt);
                }
            }
        }

        return templates;        
    }

    
    /**
     * Produces one template per schedule entry across all rooms, using the meeting's own
     * conversion, so a meeting held in several entries yields several templates.
     */
    public ArrayList toTemplates() {        
        ArrayList templates = new ArrayList();

        for (Iterator iter = roomCalendars.values().iterator(); iter.hasNext();) {
            RoomCalendar rc = (RoomCalendar) iter.next();
            logger.log(Level.DEBUG,"room["+rc.getRoom().getRoomId()+"] mtgs="+rc.getMeetings().size());
            for (Iterator jter = rc.getMeetings().iterator(); jter.hasNext();) {
                RoomCalendar.RoomSchedInfo rsi = (RoomCalendar.RoomSchedInfo) jter.next();                
                Meeting m = rsi.getMeeting();

                RoomTemplate rt = m.toRoomTemplate();
                templates.add(rt);
                
                logger.log(Level.DEBUG,"m"+m.getMeetingId()+":"+m.getStatus()+","+rt.getStatus()+" md="+m.getDuration()+" td="+rt.getDuration()+" +");
            }
        }

        return templates;        
    }

    /**
     * Builds the RoomTemplate for the given room, meeting, and status.
     */
    public RoomTemplate toTemplate(String roomId, String meetingId, 
                                   String confStatus) {
        // Throws a NullPointerException if roomId has no calendar, because rc is used without a
        // check.
        RoomCalendar rc = (RoomCalendar) roomCalendars.get(roomId);
        LinkedList meetings = rc.getMeetings(meetingId);
        // Two or more entries with the same id in one room is treated as fatal: the error is
        // logged and the process ends.
        if(meetings.size()>1){
            logger.log(Level.ERROR,"WARNING:toTemplate more than one meeting with the same ID "+meetingId);
            System.exit(0);
        }
        for (Iterator iter = meetings.iterator(); iter.hasNext();) {
            RoomCalendar.RoomSchedInfo rsi = (RoomCalendar.RoomSchedInfo) iter.next();
            Meeting m = rsi.getMeeting();
            // Attendants are added with a fixed weight of 10.0, and each one copies the entry's
            // slot, with its location set to the room id.
            RoomTemplate rt = new RoomTemplate();
            rt.meetingId = m.meetingId;
            rt.initiator = m.initiator;

            for (int i = 0; i < m.attendants.size(); i++) {
                rt.addAttendant((String) m.attendants.get(i), 10.0);
                TimeSlot ts = rsi.getTimeSlot();
                ts.location = rsi.getRoom().getRoomId();
                // A "bumped" status leaves the template without any time slot; any other status is
                // attached as given.
                if (!confStatus.equals("bumped")) {
                    rt.addTimeSlot(ts, confStatus);
                }

                // need to add venue ...

                rt.setPredefinedKind(m.getTypeString());
            }
            // Returns after the first entry; null is returned only when the room has no entry with
            // that meeting id.
            return rt;

        }

        return null;
    }

    /**
     * Concatenates the Lisp form of every template from toTemplates with no separator, in the same
     * unspecified room order.
     */
    public String toLispList() throws MultiRoomError {
        ArrayList templates = toTemplates();
        StringBuffer buf = new StringBuffer("");

        for (int i = 0; i < templates.size(); i++) {
            RoomTemplate rt = (RoomTemplate) templates.get(i);

            buf.append(rt.toLispList());
        }

        return buf.toString();
    }
    
    /**
     * Keeps roomCalendars and roomIdRoom in step: both are keyed by the room id and get an entry
     * only here. Adding an id that is already present throws IllegalArgumentException and leaves
     * both maps unchanged.
     */
    public void addRoom(Room room) {
        String rid = room.getRoomId();

        if (roomCalendars.get(rid) != null)
            throw new IllegalArgumentException("Attempting to add room already in calendar." + room.getRoomId());

        RoomCalendar rc = new RoomCalendar(room);
        roomCalendars.put(rid, rc);
        roomIdRoom.put(rid,room);
    }

    /**
     * Returns false when the meeting was removed, after syncing that calendar, and true when the
     * calendar held nothing to remove. The room must already be in the calendar, or rc is null.
     */
    public boolean removeMeeting(Room room, Meeting m) {
        RoomCalendar rc = (RoomCalendar) roomCalendars.get(room.getRoomId());

        if (rc.removeMeeting(m)) {
            rc.sync();

            return false;
        }

        return true;
    }

    /**
     * Removes the meeting with the given id from the first room calendar
     * that holds it.
     * @param meetingId Meeting to remove.
     * @return True if no calendar held the meeting, false otherwise.
     */
    public boolean removeMeeting(String meetingId) {
        // Only the first calendar, in HashMap order, that removes the id is synced; later
        // calendars are not searched.
        Iterator iter = roomCalendars.values().iterator();

        while (iter.hasNext()) {
            RoomCalendar rc = (RoomCalendar) iter.next();

            if (rc.removeMeeting(meetingId)) {
                rc.sync();

                return false;
            }
        }

        return true;
    }


    /**
     * Changes the meeting before adding it: all of its time slots are cleared, ts is marked
     * "confirmed" and the meeting status is set to "confirmed". These changes stay even when the
     * room calendar refuses the meeting, in which case the calendar is synced and false is
     * returned.
     */
    public boolean confirmMeeting(Room room, Meeting m, TimeSlot ts, 
                                  boolean checkForConflicts) {
        RoomCalendar rc = (RoomCalendar) roomCalendars.get(room.getRoomId());
        if (rc == null) {
            throw new IllegalArgumentException(
                    "Trying to add a meeting to room not in calendar: roomid="
                            + room.getRoomId());
        }
        m.clearTimeSlots();
        m.setTimeSlotStatus(ts, "confirmed");
        m.setStatus("confirmed");
        if (!rc.addMeeting(m, ts, checkForConflicts)) {
            rc.sync();

            return false;
        } else
            return true;
    }
    
    
    
    
    /**
     * Returns false, after syncing the room calendar and logging at INFO, when
     * RoomCalendar.addMeeting refuses the meeting, for example when conflicts are checked. An
     * unknown room throws IllegalArgumentException.
     */
    public boolean addMeeting(Room room, Meeting m, TimeSlot ts, 
                                  boolean checkForConflicts) {
        RoomCalendar rc = (RoomCalendar) roomCalendars.get(room.getRoomId());
    
        if (rc == null)
            throw new IllegalArgumentException("Trying to add a meeting to room not in calendar: roomid="+room.getRoomId());

        if (!rc.addMeeting(m, ts, checkForConflicts)) {
            rc.sync();
            logger.log(Level.INFO,"adding meeting failed "+m);
            return false;
        }

        return true;
    }

    public boolean addMeeting(Room room, Meeting m, TimeSlot ts, 
                                  boolean checkForConflicts, String status) {
        // The true status is recorded before the add is tried, so it remains in the map even if
        // the add fails.
        trueMeetingStatus.put(m.getMeetingId(),status);
        return addMeeting(room, m, ts, checkForConflicts);
    }
    
    /**
     * Delegates to the room's calendar; an unknown room throws IllegalArgumentException instead of
     * returning false.
     */
    public boolean isFree(Room room, TimeSlot ts) {
        RoomCalendar rc = (RoomCalendar) roomCalendars.get(room.getRoomId());
        if (rc == null)
            throw new IllegalArgumentException("Trying to get meetings for room not in calendar.");
        
        return rc.isFree(ts);
    }

    /**
     * Returns Room objects, unlike getFreeRooms, which returns room id strings; the order follows
     * HashMap iteration.
     */
    public LinkedList getRooms() {
        Iterator iter = roomCalendars.keySet().iterator();
        LinkedList freeRooms = new LinkedList();

        while (iter.hasNext()) {
            freeRooms.add(roomIdRoom.get(iter.next()));
        }
        
        return freeRooms;
    }

    /**
     * Returns the ids of every room whose calendar reports ts as free; an empty list means no room
     * is free.
     */
    public LinkedList getFreeRooms(TimeSlot ts) {
        Iterator iter = roomCalendars.keySet().iterator();
        LinkedList freeRooms = new LinkedList();

        while (iter.hasNext()) {
            String rid = (String) iter.next();
            RoomCalendar rc = (RoomCalendar) roomCalendars.get(rid);

            if (rc.isFree(ts))
                freeRooms.add(rid);
        }
        
        return freeRooms;
    }
    
    /**
     * An unknown room throws IllegalArgumentException; a null room throws when its id is read.
     */
    public LinkedList getMeetings(Room room, TimeSlot ts) {
        RoomCalendar rc = (RoomCalendar) roomCalendars.get(room.getRoomId());
        if (rc == null)
            throw new IllegalArgumentException("Trying to get meetings for room not in calendar:");
        
        return rc.getMeetings(ts);
    }

    /**
     * The room is chosen from ts.location, not from a separate argument, so the slot must carry
     * the room id.
     */
    public LinkedList getMeetings(TimeSlot ts,String mtgId) {
        RoomCalendar rc = (RoomCalendar) roomCalendars.get(ts.location);
        if (rc == null)
            throw new IllegalArgumentException("Trying to get meetings for room not in calendar:"+ts.location);
        
        return rc.getMeetings(ts, mtgId);
    }
    
    // Parsing 


    /**
     * Parse a TimeSlot out of a Parser.
     * @param p Parser to use.
     * @return Parsed TimeSlot.
     * @throws ParseException
     */
    public static TimeSlot parseTimeSlot(Parser p) throws ParseException {
        // Reads a slot in the form "<date> <start> to <end>" with the date in month.day.year
        // order. The dot in the date pattern matches any character, so another separator also gets
        // past the lexer step, and then SimpleDateFormat must accept it.
        RegexMatcher m_date = new RegexMatcher("\\d\\d.\\d\\d.\\d\\d\\d\\d", "MM.DD.YYYY");
        RegexMatcher m_time = new RegexMatcher("\\d?\\d:\\d\\d", "HH:MM");
        String date = p.nextToken(m_date).toString();
        SimpleDateFormat sdf = new SimpleDateFormat("MM.dd.yyyy");
        sdf.setTimeZone(TimeSlot.sdf.getTimeZone());
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
        sdf2.setTimeZone(TimeSlot.sdf.getTimeZone());
        // The date is reparsed and reformatted as year-month-day in TimeSlot's time zone, so the
        // strings built below match TimeSlot's own format.
        date = sdf2.format(sdf.parse(date));
        String start = p.nextToken(m_time).toString();
        p.nextToken(new StringMatcher("to"));
        String end = p.nextToken(m_time).toString();
        // For start 9:30 and end 11:00 this gives "<date> [9:30 <zone>]" and "<date> [11:00
        // <zone>]", where the zone is TimeSlot._timezoneName.
        String s_start = date+" ["+start+" "+TimeSlot._timezoneName+"]";
        String s_end = date+" ["+end+" "+TimeSlot._timezoneName+"]";
        return new TimeSlot(s_start,s_end);
    }

    /**
     * Parse a RoomMeetingInfo object from the parser.
     * @param p Parser to use.
     * @return Parsed RoomMeetingInfo object.
     * @throws ParseException
     */
    public static RoomMeetingInfo parseRoomMeeting(Parser p) 
               throws ParseException {
        // Any of these values stays null if its label is never read before the closing tag is
        // expected.
        String roomId     = null;
        String meetingId  = null;
        TimeSlot ts = null;

        // Declared but not used; the closing tag that is actually consumed is "</room-meeting>" at
        // the end.
        StringMatcher end_roommtng_l     = new StringMatcher("</room>");
        // Used through filterWhile to skip end-of-line tokens, and tokens made only of '>'
        // characters, before and between fields.
        OrMatcher filter                 = new OrMatcher(new EOLMatcher(),
                                                         new RegexMatcher(">*", "should never be seen"));
        SetMatcher sm                    = new SetMatcher();   
        StringMatcher roomId_l          = new StringMatcher(roomIdLabel);
        StringMatcher meetingId_l       = new StringMatcher(meetingIdLabel);
        StringMatcher time_l            = new StringMatcher(timeslotLabel);

        sm.addMatcher(roomId_l);
        sm.addMatcher(meetingId_l);
        sm.addMatcher(time_l);

        StringMatcher begin = new StringMatcher("<room-meeting>");
        p.filterWhile(filter);  
        
        p.nextToken(begin);        
        p.filterWhile(filter);

        // Labels may appear in any order. Each one is removed from the set once read, so the loop
        // ends after all three have been seen, and a label cannot be read a second time.
        while (!sm.isEmpty()) {
            String s = p.nextToken(sm).toString();

            if (s.equals(roomIdLabel)) {
                // The value runs to the end of the line, so a room or meeting id may contain
                // spaces.
                RegexMatcher m = new RegexMatcher("[^\\n]+", "<room id>");
                roomId = p.nextToken(m).toString();
                sm.removeMatcher(roomId_l);
            } else if (s.equals(meetingIdLabel)) {
                RegexMatcher m = new RegexMatcher("[^\\n]+", "<meeting id>");
                meetingId = p.nextToken(m).toString();
                sm.removeMatcher(meetingId_l);
            } else if (s.equals(timeslotLabel)) {
                // parse the timeslot 
                ts = parseTimeSlot(p);
                sm.removeMatcher(time_l);
            }
            p.filterWhile(filter);
        }

        // Eat the </room-meeting> clause...
        p.nextToken(new StringMatcher("</room-meeting>"));
        return new RoomMeetingInfo(roomId,meetingId,ts);          
    }  

    /**
     * The writer is closed by try-with-resources; an IOException is printed to standard error and
     * not rethrown, so callers cannot tell that the write failed.
     */
    public void writeToFile(String filename) {
        try (BufferedWriter fw = new BufferedWriter(new FileWriter(filename))) {
            fw.write(toParseString() + "\n");
        } catch (IOException e) {
            System.err.println(e);
            System.err.println("SharedRoomCalendar.writeToFile(): Error writing to file: " + filename);
        }        
    }

    public String toParseString() {
        return toParseString(false);
    }
    
    /**
     * Joins each room calendar's parse text in HashMap iteration order, so two calls on equal
     * calendars may list the rooms in different orders.
     */
    public String toParseString(boolean extraInfo) {
        Iterator iter = roomCalendars.values().iterator();
        StringBuffer buf = new StringBuffer();
        while (iter.hasNext()) {
            RoomCalendar rc = (RoomCalendar) iter.next();
            buf.append(rc.toParseString(extraInfo));
        }
        return buf.toString();
    }

    /**
     * For an unknown room a message is printed and the method returns; for a known room the shown
     * code makes no change.
     */
    public void disableRoom(String roomId, String bday, String eday) {
        RoomCalendar rc = (RoomCalendar) roomCalendars.get(roomId);
        
        if (rc == null) {
            System.out.println("DorviVio can't disable unknown room["+roomId+"]");
            return;
        }

    }

    
    /**
     * Loads a list of room meetings
     * @param reader to use.
     * @return LinkedList of RoomMeetingInfo objects loaded.
     * @throws IOException
     */
    public static LinkedList parseMeetingList(BufferedReader reader) 
            throws IOException {

        // Set up the Lexers and Matchers
        Lexer lexer = new Lexer('#' , " \r\t\n\f", ",\\");
        Parser parser = null;
        EOFMatcher eof_m = new EOFMatcher();
        LinkedList rl = new LinkedList();
        OrMatcher filter = new OrMatcher(new EOLMatcher(),
                                         new RegexMatcher(">*", "should never be seen"));

        // The whole reader is lexed into tokens before parsing starts, so the input is read to its
        // end even if an early block fails to parse.
        LinkedList tokens = lexer.lex(reader);

        // Now parse the tokens
        parser = new Parser(tokens);
        parser.filterWhile(filter);

        // Reads room-meeting blocks until tokens run out or the end-of-file token is next. A token
        // error or an invalid date prints where it happened and ends the process with status 1, so
        // a partial list is never returned.
        while (parser.hasTokens() && !parser.headMatches(eof_m)) {
            try {
                RoomMeetingInfo rmi = parseRoomMeeting(parser);
                rl.addLast(rmi);
            } catch(dorvivio.manager.email.parse.ParseException pe) {
                pe.printStackTrace();
                System.out.println("Error parsing room list. Expected " + pe.getExpectedString() + ", but found " + pe.getFoundString() + " at line " + pe.getLineIndex() + " character " + pe.getCharIndex() + ".");
                System.exit(1);
            } catch(ParseException pex) {
                pex.printStackTrace();
                System.out.println("Invalid date at line " + parser.getLineIndex() + " character " + parser.getCharIndex()  );
                System.exit(1);
            }

            parser.filterWhile(filter);

        }
        return rl;
    }
            
    /** 
     * Applies a crisis to every room in the given buildings.
     * For each meeting that overlaps a crisis time window:
     *    a) it is cancelled if it lies entirely inside the window
     *    b) it finishes at the window start if it starts before the window
     *    c) it starts at the window end if it ends after the window
     * Then a new confirmed crisis meeting is added for the window.
     * @param timeWindows crisis time windows
     * @param buildings affected buildings
     * @param meetingTag tag used for the crisis meetings
     * @param idPrefix prefix of the crisis meeting ids
     */
    public void addCrisis(Vector timeWindows, Vector buildings, String meetingTag, String idPrefix) {
        // Numbers the crisis meetings across all rooms and windows, so each gets its own id: with
        // prefix "C", the first two created are "C0" and "C1".
        int count = 0;

        Vector initiators = new Vector();
        initiators.add("Avery");

        Iterator iter = roomCalendars.values().iterator();
        while (iter.hasNext()) {
            RoomCalendar rc = (RoomCalendar) iter.next();
            // Rooms whose building is not in the list are skipped; the test uses the Vector's
            // contains, so it depends on equals of the building value.
            if (!buildings.contains(rc.getRoom().getBuilding()))
                continue;
            
            for (int i = 0; i < timeWindows.size(); i++) {
                // adjust every meeting overlapping the crisis window
                TimeSlot ts = (TimeSlot) timeWindows.elementAt(i);
                double begin = ts.getStartTime();
                double end = ts.getFinishTime();
                // For a window from 10:00 to 12:00: a meeting from 10:30 to 11:30 lies inside it
                // and is removed, a meeting from 9:00 to 11:00 is cut to end at 10:00, and one
                // from 11:00 to 13:00 is moved to start at 12:00. A meeting from 9:00 to 13:00
                // only has its end set to 10:00, because the early-start case is tested first.
                Iterator iter2 = rc.getMeetings(ts).iterator();
                while(iter2.hasNext()) {
                    Meeting mtg = (Meeting) iter2.next();
                    TimeSlot ts0 = mtg.getConfirmedTimeSlot(); 
                    // A meeting in the slot with no confirmed time slot is logged and ends the
                    // process.
                    if (ts0 == null) {
                        logger.log(Level.INFO, "T="+ts+",M="+ts0+" "+mtg.getMeetingId());
                        System.exit(0);
                    }
                    double begin0 = ts0.getStartTime();
                    double end0 = ts0.getFinishTime();
                    // Start and finish times are changed in place on the meeting's confirmed
                    // TimeSlot object, with no call to sync the room calendar.
                    if (begin <= begin0 && end0 <= end) {
                        // cancel the meeting
                        logger.log(Level.INFO,"cancel "+mtg.getMeetingId());
                        rc.removeMeeting(mtg);
                    } else if (begin0 < begin) {
                        // change the end0
                        ts0.setFinishTime(begin);
                        logger.log(Level.INFO,"finish early "+mtg.getMeetingId());
                    } else if (end < end0) {
                        // change the begin0
                        ts0.setStartTime(end);
                        logger.log(Level.INFO,"delay "+mtg.getMeetingId());
                    }

                }

                // now try to add a new meeting in the room
                String crid = idPrefix+(count++);
                // The crisis meeting uses the tag for its name and kind, a type value of -2, a
                // one-name initiator list, and a copy of the window, so the window object itself
                // is not shared.
                Meeting mt = new Meeting(meetingTag,crid,meetingTag,-2,initiators);
                TimeSlot ts2 = new TimeSlot(ts);
                mt.setDuration(ts2.getDurationSecond());
                mt.setTimeSlotStatus(meetingTag,ts2,"confirmed");
                // Conflicts are checked, so the crisis meeting is not added if the room calendar
                // still finds a clash; that failure is only logged by addMeeting.
                addMeeting(rc.getRoom(),mt,ts2,true);
            }
        }
    }
    
    /**
     * Writes the calendar, its meetings and the true meeting statuses
     * to files sharing the given prefix.
     * @param filePrefix
     */
    public void saveFile(String filePrefix) {
        // write out the calendar file
        writeToFile(filePrefix+SC_EXT);
        // write out all the meetings
        Iterator iter = roomCalendars.values().iterator();
        // Each meeting writes itself to the shared meetings file, once for every schedule entry it
        // has across all rooms.
        while(iter.hasNext()) {
            RoomCalendar rc = (RoomCalendar) iter.next();
            LinkedList mtgs = rc.getMeetings();
            Iterator iter2 = mtgs.iterator();
            while(iter2.hasNext()) {
                RoomCalendar.RoomSchedInfo rsi = (RoomCalendar.RoomSchedInfo) iter2.next();
                Meeting mtg = rsi.getMeeting();
                mtg.writeToFile(filePrefix+MTG_EXT,true);
            }
        }
        // write out the rsim file
        try {
            // Writes one line per entry in trueMeetingStatus, "<meeting id> <status>", in HashMap
            // order. Any failure here prints the stack trace and ends the process.
            BufferedWriter bw = new BufferedWriter(new FileWriter(filePrefix+RSIM_EXT));
            Iterator iter2 = trueMeetingStatus.keySet().iterator();
            while(iter2.hasNext()) {
                String mtgId = (String) iter2.next();
                String status = (String) trueMeetingStatus.get(mtgId);
                bw.write(mtgId+" "+status+"\n");
            }
            bw.close();
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(0);
        }
        System.out.println("saved "+filePrefix+SC_EXT+","+MTG_EXT+", "+RSIM_EXT);
    }

    /**
     * Exports the calendar as iCalendar: one file <room-id>.ics a room,
     * a VEVENT a meeting.
     */
    public void saveAsICalendarAll() {
        // local times, in the zone of the calendar's time strings
        SimpleDateFormat local = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
        // The zone id is "GMT" followed by TimeSlot._timezoneName, so DTSTART and DTEND are
        // written as that zone's local clock time, with no zone marker.
        local.setTimeZone(java.util.TimeZone.getTimeZone("GMT"+TimeSlot._timezoneName));
        Iterator iter = roomCalendars.keySet().iterator();
        while(iter.hasNext()) {
            String roomId = (String) iter.next();
            RoomCalendar rc = (RoomCalendar) roomCalendars.get(roomId);
            try {
                // Files are named by room id in the working directory; a failure for one room is
                // logged and the loop goes on with the next room.
                BufferedWriter bw = new BufferedWriter(new FileWriter(roomId+".ics"));
                bw.write("BEGIN:VCALENDAR\r\nVERSION:2.0\r\nPRODID:-//dorvivio//SharedRoomCalendar//EN\r\n");
                Iterator iter2 = rc.getMeetings().iterator();
                while(iter2.hasNext()) {
                    RoomCalendar.RoomSchedInfo rsi = (RoomCalendar.RoomSchedInfo) iter2.next();
                    TimeSlot ts = rsi.getTimeSlot();
                    bw.write("BEGIN:VEVENT\r\n");
                    bw.write("UID:"+rsi.getMeeting().getMeetingId()+"@"+roomId+"\r\n");
                    // The slot times are cast to long seconds and then multiplied by 1000 for
                    // Date's milliseconds; a start of 3600.5 becomes 3600000.
                    bw.write("DTSTART:"+local.format(new java.util.Date((long) ts.getStartTime()*1000))+"\r\n");
                    bw.write("DTEND:"+local.format(new java.util.Date((long) ts.getFinishTime()*1000))+"\r\n");
                    bw.write("SUMMARY:"+rsi.getMeeting().getMeetingId()+"\r\n");
                    bw.write("LOCATION:"+roomId+"\r\n");
                    bw.write("END:VEVENT\r\n");
                }
                bw.write("END:VCALENDAR\r\n");
                bw.close();
            } catch (Exception e) {
                logger.log(Level.ERROR, "cannot write "+roomId+".ics", e);
            }
        }
    }

    public void quickHtml(String filename, Properties props) {
        // Both properties must be present, or trim throws; the exception comes before the try, so
        // it reaches the caller.
        String crisisDay = props.getProperty("dorvivio.crisisdays");
        crisisDay = crisisDay.trim();
        String tzstr = props.getProperty("dorvivio.timezone");
        tzstr = tzstr.trim();
        // Drops the first three characters of the time zone value before it is used in the slot
        // strings.
        tzstr = tzstr.substring(3);
        try {
            BufferedWriter bw = new BufferedWriter(new FileWriter(filename));
            bw.write("<table border=1>\n");
            // Writes one block of rows per comma-separated crisis day, each covering the hours
            // from 7 up to 21, into a single table.
            String[] days = crisisDay.split(",");
            for (int i = 0 ; i < days.length; i++) {
                quickHtmlSub(bw, days[i], 7, 21, tzstr);
            }
            bw.write("</table>\n");
            bw.close();
            logger.log(Level.DEBUG,"HTML file saved into "+filename);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }

    /**
     * Writes a header row of hourly slots and then one row per room. With begin 7 and end 21 that
     * is 14 columns, from 7:00–8:00 to 20:00–21:00.
     */
    public void quickHtmlSub(BufferedWriter bw, String day, int begin, int end,String tzstr) {
        try {
            bw.write("<tr><td>TIME</td>");
            for (int i = begin; i < end; i++) {
                String b = day+" ["+i+":00 "+tzstr+"]";
                String e = day+" ["+(i+1)+":00 "+tzstr+"]";
                TimeSlot ts = new TimeSlot(b,e);
                bw.write("<td>"+ts.toParseString()+"</td>");
            }
            bw.write("</tr>");
            Iterator iter = roomCalendars.values().iterator();
            while (iter.hasNext()) {
                bw.write("<tr>\n");
                RoomCalendar rc = (RoomCalendar) iter.next();
                bw.write("<td>"+rc.getRoom().getRoomId()+"@"+rc.getRoom().getBuilding()+"</td>");
                for (int i = begin; i < end; i++) {
                    String b = day+" ["+i+":00 "+tzstr+"]";
                    String e = day+" ["+(i+1)+":00 "+tzstr+"]";
                    TimeSlot ts = new TimeSlot(b,e);
                    bw.write("<td>");
                    LinkedList mtgs = rc.getMeetings(ts);
                    // An empty cell gets a non-breaking space so the table border still draws;
                    // several meetings in one hour are written side by side with no separator.
                    if (mtgs.size() == 0 ) bw.write("&nbsp;");
                    Iterator mi = mtgs.iterator();
                    while(mi.hasNext()) {
                        Meeting mtg = (Meeting) mi.next();
                        // Cell codes: "U" for ids starting with "__UNAVAILABLE__", "T" for
                        // "__TAKEN__", "?t" or "?f" when a true status is known ("t" only for
                        // "confirmed"), and otherwise the raw meeting id.
                        if (mtg.getMeetingId().startsWith("__UNAVAILABLE__")) {
                            bw.write("U");
                        } else if (mtg.getMeetingId().startsWith("__TAKEN__")) {
                            bw.write("T");
                        } else {
                            String mId = mtg.getMeetingId();
                            String status = getTrueMeetingStatus(mId);
                            if (status != null) {
                                bw.write("?"+(status.equals("confirmed")?"t":"f"));
                            } else {
                                bw.write(mId);
                            }
                        }
                    }
                    bw.write("</td>");
                }
                bw.write("</tr>\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Carries the calendar it was raised for along with the message; the shown code only declares
     * it in toLispList's throws clause.
     */
    public static class MultiRoomError extends Exception {
        private final SharedRoomCalendar owner;

        public MultiRoomError(SharedRoomCalendar owner, String message) {
            super(message);
            this.owner = owner;
        }
    }

    /**
     * Plain holder of a room and a time slot; the getters are package-private, so only code in
     * this package can read the pair.
     */
    public class RoomTimePair {
        private Room room;
        private TimeSlot time;

        public RoomTimePair(Room room, TimeSlot time) {
            this.room = room;
            this.time = time;
        }

        Room getRoom() { return room; }
        TimeSlot getTimeSlot() { return time; }
    }

    
}

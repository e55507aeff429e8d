/*
 * Keeps one room's bookings as entries pairing a meeting with its time slot. Bookings can be
 * added, removed by meeting id, listed by id, by overlapping slot or by slot plus initiator,
 * checked for a free slot, and dumped as text. Every access locks the list itself, so each update
 * is seen whole across threads, and getMeetings() returns a shallow clone rather than the live
 * list. Checked adds insert in order and refuse overlaps, while unchecked adds append at the end,
 * so the list stays ordered only if every add is checked.
 */
package dorvivio.manager.data;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * <p>Title: DorviVio</p>
 * <p>Description: DorviVio</p>
 */
public class RoomCalendar {

  static Logger logger = Logger.getLogger(RoomCalendar.class.getName());

  private Room room;
  /**
   * Holds RoomSchedInfo entries: getMeetings() and getMeetings(id) return these entries, while the
   * slot queries return Meeting objects.
   */
  private LinkedList meetings;

  /**
   * An inner, non-static class, so each entry also refers to its RoomCalendar; its room is the
   * calendar's room.
   */
  public class RoomSchedInfo{
    private Meeting meeting;
    private TimeSlot time;
    private Room room;

    public RoomSchedInfo(Room room,Meeting meeting,TimeSlot time){
      this.meeting = meeting;
      this.time = time;
      this.room = room;
    }

    Meeting getMeeting(){
      return meeting;
    }

    TimeSlot getTimeSlot(){
      return time;
    }

    Room getRoom(){
      return room;
    }
  }

  public RoomCalendar(Room rm) {
    room = rm;
    meetings = new LinkedList();
  }

  /**
   * With chk, entries are scanned in list order. Any overlap rejects the booking and logs both
   * meeting ids. The scan stops at the first entry whose slot is after ts, and the new entry is
   * inserted at that index, or at the end if none is. Entries past the stop point are not checked,
   * so this relies on the list already being ordered.
   */
  public boolean addMeeting(Meeting mt,TimeSlot ts,boolean chk) {
    synchronized (meetings) {
      if (chk) {
        Iterator it;
        int i=0;
        for (it= meetings.iterator(); it.hasNext(); ++i) {
          RoomSchedInfo rm = (RoomSchedInfo)it.next();
          TimeSlot pt = rm.getTimeSlot();
          if (pt.overlaps(ts)) {
            logger.log(Level.ERROR,"Room="+room.getRoomId()+
                       " slot "+ts.toString()+"@"+ts.location+" overlaps with "+
                       pt.toString()+"@"+pt.location+
                       " mt="+mt.getMeetingId()+
                       " info="+rm.getMeeting().getMeetingId());
            return false;
          }
          if (pt.after(ts)) break;
        }
        meetings.add(i,new RoomSchedInfo(room,mt,ts));
       return true;
      }
      // Without chk, the entry is appended with no overlap or order check.
      meetings.add(new RoomSchedInfo(room,mt,ts));
      return true;
    }
  }

  public void sync() {


  }

  /**
   * Only the first entry with a matching meeting id is removed; false means no entry matched.
   */
  public boolean removeMeeting(Meeting mt) {
    synchronized (meetings) {
      for (ListIterator it= meetings.listIterator(); it.hasNext();){
        RoomSchedInfo ele = (RoomSchedInfo)it.next();
        if (mt.getMeetingId().equals(ele.getMeeting().getMeetingId())){
          it.remove();
          return true;
        }
      }
      return false;
    }
  }

  /**
   * Same as the Meeting overload, but matches against the id string directly.
   */
  public boolean removeMeeting(String mt) {
    synchronized (meetings) {
      for (ListIterator it= meetings.listIterator(); it.hasNext();){
        RoomSchedInfo ele = (RoomSchedInfo)it.next();
        if (mt.equals(ele.getMeeting().getMeetingId())){
          it.remove();
          return true;
        }
      }
      return false;
    }
  }

  public LinkedList getMeetings(){
    LinkedList mts = null;
    synchronized (meetings) {
       mts = (LinkedList)meetings.clone();
    }
    return mts;
  }

  public LinkedList getMeetings(String id){
    LinkedList mts = new LinkedList();
    synchronized (meetings) {
      for (ListIterator it= meetings.listIterator(); it.hasNext();){
        RoomSchedInfo ele = (RoomSchedInfo)it.next();
        if (ele.getMeeting().getMeetingId().equals(id))
          mts.addLast(ele);
      }
    }
    return mts;
  }

  /**
   * Returns, in list order, the meeting of every entry whose slot overlaps ts; the list is empty
   * if none do.
   */
  public LinkedList getMeetings(TimeSlot ts){
    LinkedList mts = new LinkedList();
    boolean found = false;
    synchronized (meetings) {
      for (ListIterator it= meetings.listIterator(); it.hasNext();){
        RoomSchedInfo ele = (RoomSchedInfo)it.next();
        if (ele.getTimeSlot().overlaps(ts)) {
          mts.add(ele.getMeeting());
          found = true;
        }

      }
    }
    return mts;
  }

  /**
   * Keeps only overlapping meetings whose initiator equals owner.
   */
  public LinkedList getMeetings(TimeSlot ts, String owner){
    LinkedList mts = new LinkedList();
    synchronized (meetings) {
      for (ListIterator it= meetings.listIterator(); it.hasNext();){
        RoomSchedInfo ele = (RoomSchedInfo)it.next();
        if (ele.getTimeSlot().overlaps(ts)){
          Meeting mt = ele.getMeeting();
          if (mt.initiator.equals(owner)) {
            mts.add(mt);
          }
        }
      }
    }
    return mts;
  }

  /**
   * The slot is free exactly when no stored entry overlaps it.
   */
  public boolean isFree(TimeSlot ts){
    synchronized (meetings) {
      for (Iterator it= meetings.iterator(); it.hasNext();){
        RoomSchedInfo ele = (RoomSchedInfo)it.next();
        if (ele.getTimeSlot().overlaps(ts)) {
          return false;
        }
      }
    }
    return true;
  }

  public Room getRoom(){
    return room;
  }


  public String toParseString() {
    return toParseString(false);
  }

  /**
   * Writes one room-meeting block per entry in list order; hideID writes "unknown" in place of
   * each meeting id.
   */
  public String toParseString(boolean hideID) {
    StringBuffer sb = new StringBuffer();
    synchronized (meetings) {
      for (ListIterator it= meetings.listIterator(); it.hasNext();){
        RoomSchedInfo ele = (RoomSchedInfo)it.next();
        Meeting mt= ele.getMeeting();
        TimeSlot ts= ele.getTimeSlot();
        sb.append("<room-meeting>");
        sb.append("\n\troom-id: "); sb.append(room.getRoomId());
        sb.append("\n\tmeeting-id: ");
        if (hideID)
          sb.append("unknown");
        else
          sb.append(mt.getMeetingId());
        sb.append("\n\ttime: "); sb.append(ts.toParseString());
        sb.append("\n</room-meeting>\n");
      }
    }
    return sb.toString();
  }

}

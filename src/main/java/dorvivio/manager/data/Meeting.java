/*
 * Meeting holds one user's copy of a meeting and keeps two stores of slot statuses: the owner's in
 * the inherited timeSlots, and every other attendee's in responses, keyed by attendee id and slot.
 * Reads and writes that take an attendee id are routed to one store or the other by comparing that
 * id with ownerId. The union and intersection queries read both stores together, and responseBits
 * separately tracks which answers of the current round are still awaited. Conversions copy the
 * shared header into a Template or RoomTemplate, or write the meeting as a .meetings record.
 */
package dorvivio.manager.data;

import java.awt.Color;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Vector;

import org.apache.log4j.Level;

import dorvivio.manager.sim.SimParameters;

/**
 * A meeting as one user (the owner) sees it: the owner's own status of each
 * time slot lives in the inherited time slots, the other attendees' statuses
 * beside them, and the meeting as a whole has a status of its own.
 */
public class Meeting extends Template
{
  /**
   * Names are indexed from FIRST_NAMED_TYPE, so code 4 is "class", 5 is "seminar" and 6 is
   * "conference"; other codes have no name here.
   */
  public static final String[] TYPE_NAMES = {"class", "seminar", "conference"};
  public static final int FIRST_NAMED_TYPE = 4;

  public String ownerId;
  public String status = POSSIBLE;
  /**
   * -1 is the code for a type that is not known, and getTypeString turns it into UNKNOWN.
   */
  public int type = -1;
  public ArrayList requirements = new ArrayList();

  /** slots this meeting was bumped from or taken back at */
  public Vector tabooTimes = new Vector();
  /** ids of the meetings this meeting bumped */
  public Vector bumped = new Vector();
  /** id of the meeting that bumped this one, "" when none */
  public String bumpedBy = "";

  /** the other attendees' statuses, one AttendantResponse per (attendee, slot) */
  Vector responses = new Vector();
  /** the responses expected in this round: status "expected" until it comes */
  Vector responseBits = new Vector();

  /**
   * timeSlots is replaced by an empty Vector after super(t), so the meeting starts with no slots
   * of its own whatever t holds. Requirements are cloned only when t is a RoomTemplate; otherwise
   * the list stays empty.
   */
  public Meeting(String ownerId, Template t)
  {
    super(t);
    this.ownerId = ownerId;
    this.timeSlots = new Vector();
    this.type = typeStringToInt(t.getPredefinedKind());
    if (t instanceof RoomTemplate)
      requirements = (ArrayList) ((RoomTemplate) t).requirements.clone();
  }

  /**
   * Slots and responses are rebuilt with new TimeSlot objects, while requirements, tabooTimes and
   * bumped are shallow clones whose elements stay shared with m. responseBits is not copied, so
   * the new meeting waits on no responses.
   */
  public Meeting(Meeting m)
  {
    super(m);
    ownerId = m.ownerId;
    status = m.status;
    type = m.type;
    requirements = (ArrayList) m.requirements.clone();
    tabooTimes = (Vector) m.tabooTimes.clone();
    bumped = (Vector) m.bumped.clone();
    bumpedBy = m.bumpedBy;
    timeSlots = new Vector();
    for (int i = 0; i < m.timeSlots.size(); i++)
      timeSlots.add(new TimeSlot((TimeSlot) m.timeSlots.get(i)));
    for (int i = 0; i < m.responses.size(); i++)
      {
        AttendantResponse r = (AttendantResponse) m.responses.get(i);
        responses.add(response(r.id, new TimeSlot(r.time), r.status));
      }
  }

  public Meeting(String ownerId, String meetingId, String initiator, int type, Vector attendeeIds)
  {
    // Status defaults to CONFIRMED here, unlike the POSSIBLE that the field initializer gives.
    this(ownerId, meetingId, initiator, type, attendeeIds, CONFIRMED);
  }

  /**
   * addAttendant skips repeated ids, so duplicates in attendeeIds are stored once. The single
   * purpose carries the type name, with "nil" in its other two fields.
   */
  public Meeting(String ownerId, String meetingId, String initiator, int type, Vector attendeeIds, String status)
  {
    this.ownerId = ownerId;
    this.meetingId = meetingId;
    this.initiator = initiator;
    this.type = type;
    this.status = status;
    for (int i = 0; i < attendeeIds.size(); i++)
      addAttendant((String) attendeeIds.get(i));
    addPurpose(getTypeString(type), "nil", "nil");
  }

  public Meeting(String ownerId, String meetingId, String initiator, int type, Vector attendeeIds,
                 ArrayList requirements, String status)
  {
    this(ownerId, meetingId, initiator, type, attendeeIds, status);
    // A non-null list is stored as given, not cloned, so the caller and the meeting share it; null
    // keeps the empty list.
    if (requirements != null)
      this.requirements = requirements;
  }

  private static AttendantResponse response(String id, TimeSlot ts, String status)
  {
    AttendantResponse r = new AttendantResponse(id);
    r.time = ts;
    r.status = status;
    return r;
  }

  /**
   * Linear search that returns the first entry matching both id and TimeSlot.equals, or null; the
   * vector is never modified.
   */
  private static AttendantResponse find(Vector v, String id, TimeSlot ts)
  {
    for (int i = 0; i < v.size(); i++)
      {
        AttendantResponse r = (AttendantResponse) v.get(i);
        if (r.id.equals(id) && r.time.equals(ts))
          return r;
      }
    return null;
  }

  private boolean isOwner(String who)
  {
    // A null id is never the owner, so it falls through to the responses lookup.
    return who != null && who.equals(ownerId);
  }

  ///////////////meeting-level status///////////////

  public String getStatus() { return status; }
  public void setStatus(String s) { status = s; }
  public void setConfirmed() { status = CONFIRMED; }
  public boolean isPossible() { return POSSIBLE.equals(status); }
  public boolean isPending() { return PENDING.equals(status); }
  public boolean isConfirmed() { return CONFIRMED.equals(status); }
  public boolean isBumped() { return BUMPED.equals(status); }

  ///////////////slot statuses///////////////

  public String getTimeSlotStatus(String who, TimeSlot ts)
  {
    // An owner slot that timeSlots does not hold, or an attendee with no recorded response, reads
    // as UNKNOWN rather than null.
    if (isOwner(who))
      {
        int idx = indexOf(ts);
        return idx < 0 ? UNKNOWN : ((TimeSlot) timeSlots.get(idx)).getStatus();
      }
    AttendantResponse r = find(responses, who, ts);
    return r == null ? UNKNOWN : r.status;
  }

  public void setTimeSlotStatus(String who, TimeSlot ts, String status)
  {
    if (isOwner(who))
      {
        setTimeSlotStatus(ts, status);
        return;
      }
    AttendantResponse r = find(responses, who, ts);
    // The first status for an (attendee, slot) pair adds a response built from a new TimeSlot;
    // later calls overwrite that entry's status in place.
    if (r == null)
      responses.add(response(who, new TimeSlot(ts), status));
    else
      r.status = status;
  }

  /** sets the owner's status of a slot; a new slot is stored as the given object */
  public void setTimeSlotStatus(TimeSlot ts, String status)
  {
    // When the slot is new, the caller's own object is mutated and stored, so later changes the
    // caller makes to it show up in the meeting.
    int idx = indexOf(ts);
    if (idx < 0)
      {
        ts.setStatus(status);
        timeSlots.add(ts);
      }
    else
      ((TimeSlot) timeSlots.get(idx)).setStatus(status);
  }

  /** makes the given slot the meeting's one slot, with the meeting's status */
  public void setTimeSlot(TimeSlot slot)
  {
    // Every earlier slot is dropped, and the passed object takes the meeting-level status, not any
    // slot status.
    slot.setStatus(status);
    timeSlots = new Vector();
    timeSlots.add(slot);
  }

  public TimeSlot getBumpedTimeSlot()
  {
    // Returns a new TimeSlot built from the first BUMPED slot, or null when there is none.
    Vector v = getTimeSlotsFromStatus(BUMPED);
    return v.size() == 0 ? null : new TimeSlot((TimeSlot) v.get(0));
  }

  ///////////////response bits///////////////

  public void clearResponseBits()
  {
    // Starts a new round; pairs added since then are the only ones allResponseBitsSet checks.
    responseBits = new Vector();
  }

  public void addResponseBit(String attendee, TimeSlot ts)
  {
    // Repeated pairs are ignored, so each (attendee, slot) is expected once per round.
    if (find(responseBits, attendee, ts) == null)
      responseBits.add(response(attendee, new TimeSlot(ts), "expected"));
  }

  public void setResponseBit(String attendee, TimeSlot ts)
  {
    // A pair that was never added is ignored, not recorded as received.
    AttendantResponse r = find(responseBits, attendee, ts);
    if (r != null)
      r.status = "received";
  }

  public boolean allResponseBitsSet()
  {
    for (int i = 0; i < responseBits.size(); i++)
      if (((AttendantResponse) responseBits.get(i)).status.equals("expected"))
        return false;
    // True when nothing is expected, including right after clearResponseBits.
    return true;
  }

  ///////////////unions and intersections///////////////

  /** every slot the meeting knows: own slots first, then the other attendees' */
  private Vector knownSlots()
  {
    // Entries are the stored objects, not copies. Response slots are deduplicated against what v
    // already holds, but the owner's own slots are not.
    Vector v = new Vector();
    for (int i = 0; i < timeSlots.size(); i++)
      v.add(timeSlots.get(i));
    for (int i = 0; i < responses.size(); i++)
      {
        TimeSlot ts = ((AttendantResponse) responses.get(i)).time;
        if (indexOf(v, ts) < 0)
          v.add(ts);
      }
    return v;
  }

  /** true when every attendee but the owner has marked ts with status */
  private boolean othersAll(TimeSlot ts, String status)
  {
    // Vacuously true when the owner is the only attendee. An attendee with no response reads as
    // UNKNOWN and so fails any other status.
    Vector ids = getAttendantIds();
    for (int i = 0; i < ids.size(); i++)
      {
        String id = (String) ids.get(i);
        if (!isOwner(id) && !status.equals(getTimeSlotStatus(id, ts)))
          return false;
      }
    return true;
  }

  public Vector getAllImpossibleUnion()
  {
    Vector v = new Vector();
    for (int i = 0; i < timeSlots.size(); i++)
      {
        TimeSlot ts = (TimeSlot) timeSlots.get(i);
        if (IMPOSSIBLE.equals(ts.getStatus()))
          v.add(new TimeSlot(ts));
      }
    for (int i = 0; i < responses.size(); i++)
      {
        AttendantResponse r = (AttendantResponse) responses.get(i);
        // Own impossible slots come first, then attendees' impossible slots not already present.
        if (IMPOSSIBLE.equals(r.status) && indexOf(v, r.time) < 0)
          v.add(new TimeSlot(r.time));
      }
    return v;
  }

  /** slots that every attendee but the owner holds as pending; the owner's pending slots come first */
  public Vector getAllPendingIntersection()
  {
    Vector v = new Vector();
    Vector known = knownSlots();
    // Pass 0 collects slots the owner holds as pending and pass 1 the rest. For example, with
    // known slots [A, B], the owner pending only on B and the others pending on both, the result
    // is [B, A].
    for (int pass = 0; pass < 2; pass++)
      for (int i = 0; i < known.size(); i++)
        {
          TimeSlot ts = (TimeSlot) known.get(i);
          boolean ownerPending = PENDING.equals(getTimeSlotStatus(ownerId, ts));
          if (ownerPending == (pass == 0) && othersAll(ts, PENDING))
            v.add(new TimeSlot(ts));
        }
    return v;
  }

  /** own possible slots that every other attendee holds as possible too */
  public Vector getAllPossibleIntersection()
  {
    Vector v = new Vector();
    for (int i = 0; i < timeSlots.size(); i++)
      {
        TimeSlot ts = (TimeSlot) timeSlots.get(i);
        // Only the owner's own slots are tried, so a slot known solely from responses is never
        // returned.
        if (POSSIBLE.equals(ts.getStatus()) && othersAll(ts, POSSIBLE))
          v.add(new TimeSlot(ts));
      }
    return v;
  }

  /** the first own slot that every attendee, owner included, holds as pending */
  public TimeSlot getPendingIntersection()
  {
    for (int i = 0; i < timeSlots.size(); i++)
      {
        TimeSlot ts = (TimeSlot) timeSlots.get(i);
        // Returns the stored slot itself, not a copy, so changing it changes the meeting.
        if (PENDING.equals(ts.getStatus()) && othersAll(ts, PENDING))
          return ts;
      }
    return null;
  }

  ///////////////attendants///////////////

  public void addAttendant(String id)
  {
    // New attendees are added with level 1.0.
    if (!getAttendantIds().contains(id))
      addAttendant(id, 1.0);
  }

  public int getNumAttendants()
  {
    return getAttendantIds().size();
  }

  ///////////////conversions///////////////

  private void copyHeader(Template t)
  {
    // Attendant and purpose vectors are shallow clones. When the meeting has no purposes, the kind
    // is set from the type name instead.
    t.meetingId = meetingId;
    t.msgId = msgId;
    t.timeStamp = timeStamp;
    t.initiator = initiator;
    t.duration = duration;
    t.attendants = (Vector) attendants.clone();
    t.purposes = (Vector) purposes.clone();
    if (purposes.size() == 0)
      t.setPredefinedKind(getTypeString());
  }

  public Template toTemplate()
  {
    Template t = new Template();
    copyHeader(t);
    for (int i = 0; i < timeSlots.size(); i++)
      t.timeSlots.add(new TimeSlot((TimeSlot) timeSlots.get(i)));
    return t;
  }

  /** the meeting as a room template: its slots carry the meeting's status */
  public RoomTemplate toRoomTemplate()
  {
    RoomTemplate t = new RoomTemplate();
    copyHeader(t);
    t.requirements = (ArrayList) requirements.clone();
    for (int i = 0; i < timeSlots.size(); i++)
      {
        TimeSlot ts = new TimeSlot((TimeSlot) timeSlots.get(i));
        // Each copied slot is overwritten with the meeting-level status, so the owner's per-slot
        // statuses do not reach the room template.
        ts.setStatus(status);
        t.timeSlots.add(ts);
      }
    return t;
  }

  /** one record of a .meetings file, without the "---" separator */
  public String toParseString()
  {
    StringBuffer sb = new StringBuffer();
    sb.append("Id ").append(meetingId).append("\n");
    // Duration is truncated to an int.
    sb.append("Duration ").append((int) duration).append("\n");
    sb.append("Initiator ").append(initiator).append("\n");
    sb.append("Type ").append(getTypeString()).append("\n");
    sb.append("Status ").append(status).append("\n");
    sb.append("Attendants ");
    for (int i = 0; i < attendants.size(); i++)
      {
        attendant a = (attendant) attendants.get(i);
        // Attendants form one flat comma list alternating id and level, with no separator after
        // the last pair.
        sb.append(i > 0 ? "," : "").append(a.id).append(",").append(a.level);
      }
    sb.append("\n");
    if (requirements.size() > 0)
      {
        sb.append("Requirements (room-requirements");
        for (int i = 0; i < requirements.size(); i++)
          sb.append(requirements.get(i));
        sb.append(")\n");
      }
    return sb.toString();
  }

  /**
   * x is ignored, so this gives the same text as toParseString().
   */
  public String toParseString(long x)
  {
    return toParseString();
  }

  public void writeToFile(String file, boolean append)
  {
    // The "---" separator precedes each record, so appended meetings stay separable. Write errors
    // are logged, not thrown, and the writer is closed either way.
    try (BufferedWriter out = new BufferedWriter(new FileWriter(file, append)))
      {
        out.write("---\n" + toParseString());
      }
    catch (Exception e)
      {
        logger.log(Level.ERROR, "cannot write meeting " + meetingId + " to " + file, e);
      }
  }

  /** appends "id status" to the true status (.rsim) file */
  public void appendTrueStatusFile()
  {
    // Without a configured true status file, nothing is written.
    if (SimParameters.trueStatusFile == null)
      return;
    try (BufferedWriter out = new BufferedWriter(new FileWriter(SimParameters.trueStatusFile, true)))
      {
        out.write(meetingId + " " + status + "\n");
      }
    catch (Exception e)
      {
        logger.log(Level.ERROR, "cannot append to " + SimParameters.trueStatusFile, e);
      }
  }

  ///////////////types///////////////

  public String getTypeString()
  {
    return getTypeString(type);
  }

  public static String getTypeString(int t)
  {
    if (t >= FIRST_NAMED_TYPE && t < FIRST_NAMED_TYPE + TYPE_NAMES.length)
      return TYPE_NAMES[t - FIRST_NAMED_TYPE];
    if (t == -1)
      return UNKNOWN;
    if (t == -2)
      return "crisis";
    // Any other code becomes its decimal text, which typeStringToInt parses back, so 9 goes to "9"
    // and back to 9.
    return String.valueOf(t);
  }

  /** the code of a type name, in any case; -1 for a name it does not know */
  public static int typeStringToInt(String s)
  {
    if (s == null)
      return -1;
    for (int i = 0; i < TYPE_NAMES.length; i++)
      if (TYPE_NAMES[i].equalsIgnoreCase(s))
        return FIRST_NAMED_TYPE + i;
    if (s.equalsIgnoreCase("crisis"))
      return -2;
    try
      {
        // The text is trimmed before parsing, so " 7 " gives 7, and anything else not numeric
        // gives -1.
        return Integer.parseInt(s.trim());
      }
    catch (NumberFormatException e)
      {
        return -1;
      }
  }

  ///////////////display///////////////

  public Color getColor()
  {
    if (isConfirmed()) return Color.green;
    if (isPending()) return Color.yellow;
    if (isBumped()) return Color.red;
    // Statuses other than confirmed, pending and bumped, possible included, are shown in light
    // gray.
    return Color.lightGray;
  }

  public String getMeetingLabel()
  {
    String subject = getSubject();
    // The meeting id stands in when the subject is empty or the "nil" placeholder that the type
    // constructors put in the purpose.
    return (subject.equals("") || subject.equals("nil")) ? meetingId : subject;
  }
}

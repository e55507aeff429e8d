/*
 * Round-trip and self-check tests of the data classes. Meetings go through a meetings file and
 * SimParameters, room templates through their Lisp list, and Matrix2 through a file; other tests
 * cover Meeting copies and per-attendee statuses, type names, agents-file parsing, TimeSlot zones
 * and distances, and Calendar and RoomCalendar comparisons. Tests that change the static
 * TimeSlot.sdf zone or System.out restore them in finally, so later tests see the defaults.
 */
package dorvivio.manager.data;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import org.junit.Test;

import dorvivio.manager.ext.Matrix2;
import dorvivio.manager.sim.AgentInfo;
import dorvivio.manager.sim.MeetingInfo;
import dorvivio.manager.sim.SimParameters;

public class DataModelTest {

	/**
	 * The name is only the file suffix; each file is deleted when the JVM exits.
	 */
	static File temp(String name) throws Exception {
		File f = File.createTempFile("dorvivio", name);
		f.deleteOnExit();
		return f;
	}

	@Test
	public void selfCheckMainsRunToTheirEnd() throws Exception {
		java.io.PrintStream out = System.out;
		java.io.ByteArrayOutputStream printed = new java.io.ByteArrayOutputStream();
		// The mains print to System.out, so their output is captured (with autoflush) for the
		// checks below and restored even if a main throws.
		System.setOut(new java.io.PrintStream(printed, true));
		try {
			TimeSlot.main(new String[0]);
			AgentInfo.main(new String[0]);
			// The sample paths are relative, so the test must run from the folder that holds
			// samples/.
			Room.main(new String[] {"samples/room/config/dorvivio.rooms", "samples/room/t0.requests"});
			RoomTemplate.main(new String[] {"samples/room/t0.requests"});
			Calendar.main(new String[] {"samples/sched/sim.agents", "samples/sched/old.meetings", "samples/sched/old.calendar"});
		} finally {
			System.setOut(out);
		}
		String s = printed.toString();
		assertTrue(s, s.startsWith("28\n"));
		assertTrue(s, s.contains("(meeting-id \"t0a\")"));
		assertTrue(s, s.contains("(room-requirements ((capacity :numeric 10.0 15.0 20.0)"));
		assertTrue(s, s.contains("calendar alice\n"));
	}

	@Test
	public void meetingGoesThroughTheMeetingsFileAndBack() throws Exception {
		ArrayList reqs = new ArrayList();
		reqs.add(new NumericRequirement("capacity", 0.1, 0.5, 20, 40, 30));
		Vector att = new Vector();
		att.add("agent2");
		att.add("agent3");
		// Type 6 is read back as 6 below, and 6 names "conference" in typeNamesRoundTrip; the
		// second meeting uses type -1 and status "unknown".
		Meeting m = new Meeting("null", "17", "agent2", 6, att, reqs, "confirmed");
		m.setDuration(3600);
		Meeting h = new Meeting("hotelA", "__UNKNOWN__0", "hotelA", -1, new Vector(), "unknown");
		h.setDuration(54000);
		File f = temp(".meetings");
		// The second write passes true and both meetings are read back, so it adds to the file
		// rather than replacing it.
		m.writeToFile(f.getPath(), false);
		h.writeToFile(f.getPath(), true);

		SimParameters sp = new SimParameters();
		sp.parseOldMeetingsFile(f.getPath());
		Vector read = sp.getOldMeetings();
		assertEquals(2, read.size());
		MeetingInfo mi = (MeetingInfo) read.get(0);
		assertEquals("17", mi.getMeetingId());
		assertEquals(3600, mi.getDuration());
		assertEquals("agent2", mi.getInitiator());
		assertEquals(6, Meeting.typeStringToInt(mi.getType()));
		assertEquals("confirmed", mi.getStatus());
		assertEquals(2, mi.getAttendants().size());
		assertEquals(reqs.get(0).toString(), mi.getRequirements().get(0).toString());
		MeetingInfo hi = (MeetingInfo) read.get(1);
		assertEquals("unknown", hi.getStatus());
		assertEquals(-1, Meeting.typeStringToInt(hi.getType()));
	}

	@Test
	public void requirementsGoThroughTheLispListAndBack() {
		RoomTemplate t = new RoomTemplate();
		t.meetingId = "R1";
		t.initiator = "agent7";
		t.duration = 3600;
		t.addTimeSlot(new TimeSlot("2005-01-03 [10:00 -0500]"), "possible");
		t.addAttendant("agent3", 10.0);
		t.setPredefinedKind("conference");
		t.requirements.add(new NumericRequirement("capacity", 0.9, 0.8, 10, 20, 15));
		t.requirements.add(new MemberRequirement("building", 1.0, 0.5, "(\"UC\" \"WEH\")"));
		// getTemplatesFromString reads a (templates ...) list, so the single template's Lisp list
		// is wrapped in one.
		Vector back = RoomTemplate.getTemplatesFromString("(templates \n" + t.toLispList() + "\n)");
		assertEquals(1, back.size());
		RoomTemplate r = (RoomTemplate) back.get(0);
		assertEquals(2, r.getRequirements().size());
		assertEquals(t.requirements.get(0).toString(), r.getRequirements().get(0).toString());
		assertEquals(t.requirements.get(1).toString(), r.getRequirements().get(1).toString());
		// Reading back adds a room-id "nil" field at the start of each time slot, which is the
		// only difference the expected text allows.
		assertEquals(t.toLispList().replace("(time-slot  (earliest", "(time-slot  (room-id \"nil\") (earliest"), r.toLispList());
	}

	@Test
	public void matrixIsSavedAndLoaded() throws Exception {
		Vector rows = new Vector();
		Vector row = new Vector();
		row.add(1.0);
		row.add(0.0);
		// A null cell and a shorter second row must survive save and load; the file's first line
		// is the row's list text.
		row.add(null);
		rows.add(row);
		rows.add(new Vector(row.subList(0, 2)));
		File f = temp(".rank");
		new Matrix2(rows).save(f.getPath());
		assertEquals("[1.0, 0.0, null]", dorvivio.Run.read(f).split("\n")[0]);
		Matrix2 m = new Matrix2(f.getPath());
		assertEquals(2, m.getNumRows());
		assertEquals(3, m.getNumColumns());
		assertEquals(rows, m.getRows());
	}

	@Test
	public void meetingCopyDoesNotShareItsSlots() {
		Meeting m = new Meeting("a", new Template());
		TimeSlot ts = new TimeSlot("2005-01-03 [10:00 -0500]");
		m.setTimeSlotStatus("a", ts, "pending");
		m.setTimeSlotStatus("b", ts, "pending");
		// After the copy changes both attendees' statuses the original still reports pending, so
		// the copy holds its own slot statuses.
		Meeting copy = new Meeting(m);
		copy.setTimeSlotStatus("a", ts, "impossible");
		copy.setTimeSlotStatus("b", ts, "impossible");
		assertEquals("pending", m.getTimeSlotStatus("a", ts));
		assertEquals("pending", m.getTimeSlotStatus("b", ts));
		assertEquals("impossible", copy.getTimeSlotStatus("a", ts));
	}

	@Test
	public void ownerAndAttendeeStatusesStayApart() {
		Template t = new Template();
		t.addAttendant("a", 1.0);
		t.addAttendant("b", 1.0);
		TimeSlot ts = new TimeSlot("2005-01-03 [10:00 -0500]");
		t.addTimeSlot(ts, "pending");
		Meeting m = new Meeting("a", t);
		// The template's pending slot does not set the owner's status.
		assertEquals("the template's statuses are not the owner's", "unknown", m.getTimeSlotStatus("a", ts));
		assertTrue(m.isPossible());
		m.setTimeSlotStatus("a", ts, "pending");
		// The pending intersection stays null until every attendee has the slot pending; one
		// impossible answer then makes a union of one slot.
		assertNull("b has not answered", m.getPendingIntersection());
		m.setTimeSlotStatus("b", ts, "pending");
		assertEquals(ts, m.getPendingIntersection());
		m.setTimeSlotStatus("b", ts, "impossible");
		assertEquals(1, m.getAllImpossibleUnion().size());
		// Adding an attendee who is already there leaves the count at 2.
		m.addAttendant("b");
		assertEquals(2, m.getNumAttendants());
		m.clearResponseBits();
		m.addResponseBit("b", ts);
		assertFalse(m.allResponseBitsSet());
		m.setResponseBit("b", ts);
		assertTrue(m.allResponseBitsSet());
	}

	@Test
	public void typeNamesRoundTrip() {
		// Every type from -2 to 6 survives name and back; names match regardless of case, and
		// "nil" or an unknown keyword gives -1.
		for (int t = -2; t <= 6; t++)
			assertEquals(t, Meeting.typeStringToInt(Meeting.getTypeString(t)));
		assertEquals("conference", Meeting.getTypeString(6));
		assertEquals(4, Meeting.typeStringToInt("CLASS"));
		assertEquals(-1, Meeting.typeStringToInt("nil"));
		assertEquals(-1, Meeting.typeStringToInt(":red"));
	}

	@Test
	public void eachAgentKeepsItsOwnKeysAndEachSizeItsChance() throws Exception {
		File f = temp(".agents");
		FileWriter w = new FileWriter(f);
		// A header line, then agents split by "---"; the closing separator and blank line add no
		// agent, and keys an agent lacks stay null.
		w.write("PortNumber 9000\n---\nUserId a\nAgentType BumpingNeg-java\nUserPrefs SimpleMorning\n---\nUserId b\n---\n\n");
		w.close();
		SimParameters sp = new SimParameters();
		sp.parseAgentsFile(f.getPath());
		assertEquals("a closing separator adds no agent", 2, sp.getAgents().size());
		AgentInfo b = (AgentInfo) sp.getAgents().get(1);
		assertNull(b.getAgentType());
		assertNull(b.getUserPrefs());

		AgentInfo ai = new AgentInfo();
		// Tab-separated fields; each kind-size:probability pair is filed under the type of its
		// kind (class is 4) and keyed by the size after the dash.
		ai.parseProbString2("USER4\t0.3\t[class-small:0.1,class-large:0.2]");
		HashMap sizes = (HashMap) ai.getRoomYesMTypeSizeProb().get(4);
		assertEquals(0.1, (Double) sizes.get("small"), 0);
		assertEquals(0.2, (Double) sizes.get("large"), 0);
	}

	@Test
	public void prettyStringPrintsTheSlotsTime() {
		java.util.TimeZone zone = TimeSlot.sdf.getTimeZone();
		try {
			// toPrettyString formats with the shared TimeSlot.sdf, so its zone is set to the
			// slot's offset and restored afterwards.
			TimeSlot.sdf.setTimeZone(java.util.TimeZone.getTimeZone("GMT-05:00"));
			assertEquals("2005-01-03 10:00-11:00", new TimeSlot("2005-01-03 [10:00 -0500]").toPrettyString());
		} finally {
			TimeSlot.sdf.setTimeZone(zone);
		}
	}

	@Test
	public void pendingOwnMeetingIsNeitherMovedNorDistant() {
		Template t = new Template();
		t.meetingId = "m1";
		t.initiator = "a";
		Meeting own = new Meeting("a", t);
		// Same meeting id in both calendars: pending at one hour in c1 and confirmed at another in
		// c2. A pending meeting must count as neither moved nor distant.
		own.setTimeSlotStatus("a", new TimeSlot("2005-01-03 [10:00 -0500]"), "pending");
		own.setStatus("pending");
		Meeting other = new Meeting("a", t);
		other.setTimeSlotStatus("a", new TimeSlot("2005-01-03 [12:00 -0500]"), "confirmed");
		other.setConfirmed();
		Calendar c1 = new Calendar("a", Calendar.MORNING);
		Calendar c2 = new Calendar("a", Calendar.MORNING);
		c1.addMeeting(own);
		c2.addMeeting(other);
		assertEquals(0.0, c1.sumDistanceOfMovedMeetings(c2), 0);
		assertEquals(0, c1.numMeetingsMoved(c2));
	}

	@Test
	public void roomListWithoutHotelsHasFeatureStatistics() {
		// With an empty hotel map only rooms are read; the statistics are still filled, and the
		// first room's max-capacity normalizes to 0.0.
		Vector rooms = Room.parseRoomList("samples/room/config/dorvivio.rooms", new HashMap());
		assertTrue(Room.getFeatureSize() > 0);
		assertEquals(0.0, ((Room) rooms.get(0)).normalizeFeature("max-capacity"), 0);
	}

	@Test
	public void overlappingRoomMeetingIsRefused() {
		Room r = new Room();
		RoomCalendar rc = new RoomCalendar(r);
		Meeting m = new Meeting("a", new Template());
		assertTrue(rc.addMeeting(m, new TimeSlot("2005-01-03 [10:00 -0500]"), true));
		// A second booking at the same hour is refused even for the same meeting.
		assertFalse(rc.addMeeting(m, new TimeSlot("2005-01-03 [10:00 -0500]"), true));
	}

	@Test
	public void unknownRequirementIsLeftOutAndXmlStaysWellFormed() {
		// Entries of an unknown kind (:shade) and the importance entry are dropped, leaving
		// capacity only; a template without requirements writes no room-requirements element.
		ArrayList reqs = RoomTemplate.getRequirementsFromString(
				"(room-requirements ((capacity :numeric 10.0 15.0 20.0)) ((color :shade 1)) ((importance 0.5)))");
		assertEquals(1, reqs.size());
		RoomTemplate t = new RoomTemplate();
		assertFalse(t.toXMLString(), t.toXMLString().contains("room-requirements"));
		t.requirements = reqs;
		assertTrue(t.toLispList().contains("capacity"));
	}

	@Test
	public void slotTimesDistanceAndEquality() {
		java.util.TimeZone zone = TimeSlot.sdf.getTimeZone();
		String name = TimeSlot._timezoneName;
		try {
			// setTimezone changes both the sdf zone and _timezoneName, so both are restored; st()
			// gives the hour in that zone, 10:00 at -0500 being 15 in UTC.
			TimeSlot.setTimezone("UTC+0000");
			assertEquals("hours come from the configured zone", 15, new TimeSlot("2005-01-03 [10:00 -0500]").st());
		} finally {
			TimeSlot.sdf.setTimeZone(zone);
			TimeSlot._timezoneName = name;
		}
		TimeSlot endOfMonth = new TimeSlot("2005-01-31 [17:00 -0500]");
		TimeSlot nextMonth = new TimeSlot("2005-02-01 [08:00 -0500]");
		// Distance counts working hours only: the hours after 17 to the day's end plus those from
		// the day's start to 8, the same in both directions.
		int across = (Calendar.DAY_END_HOUR - 17) + (8 - Calendar.DAY_START_HOUR);
		assertEquals(across, endOfMonth.distance(nextMonth));
		assertEquals(across, nextMonth.distance(endOfMonth));

		// The numeric constructor takes start and finish seconds; a copy is equal, and comparing
		// with a String gives false rather than an exception.
		TimeSlot numeric = new TimeSlot(1104764400L, 1104768000L);
		assertEquals(numeric, new TimeSlot(numeric));
		assertFalse(numeric.equals("2005-01-03"));
	}
}

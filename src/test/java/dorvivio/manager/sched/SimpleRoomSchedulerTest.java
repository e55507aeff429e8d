/*
 * SimpleRoomScheduler is loaded once with the sample agents, rooms and learned owner chances,
 * given the sample shared calendar, and asked for rooms for one-hour requests on 2006-03-20.
 * options() turns the first reply's pending slots into "room priority" strings in the order
 * returned. The tests pin that order: free rooms at 1.0 first, occupied rooms by learned chance,
 * hotel rooms at 0.5, and no options for the requester's own hours or a confirmed slot.
 */
package dorvivio.manager.sched;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import dorvivio.manager.data.RoomTemplate;
import dorvivio.manager.data.SharedRoomCalendar;
import dorvivio.manager.data.Template;
import dorvivio.manager.data.TimeSlot;
import dorvivio.manager.sim.SimParameters;

public class SimpleRoomSchedulerTest {
	static final String CONFIG = "samples/room/config/";

	/** the shared room calendar of samples/room, as RSimulator reads it */
	public static SharedRoomCalendar sampleCalendar() throws Exception {
		// The timezone is set first, since every time in the sample files is parsed after this
		// call.
		TimeSlot.setTimezone("EST-0500");
		SimParameters sp = new SimParameters();
		sp.parseAgentsFile(CONFIG + "dorvivio.agents");
		sp.parseRoomFile(CONFIG + "dorvivio.rooms", sp.parseExternalBuildings("Flagstaff"));
		sp.parseOldMeetingsFile(CONFIG + "dorvivio.meetings");
		sp.parseSharedRoomCalendarFile(CONFIG + "dorvivio.sharedroomcalendar", CONFIG + "dorvivio.rsim");
		return sp.getSharedRoomCalendar();
	}

	/**
	 * Shared by all tests; the last test swaps in another scheduler and restores this one in
	 * finally.
	 */
	static SimpleRoomScheduler scheduler;

	@BeforeClass
	public static void setUp() throws Exception {
		scheduler = new SimpleRoomScheduler();
		// Order used here: files reset, scheduler started as "dv", then the calendar set.
		scheduler.resetRoomSchedulerFiles(CONFIG + "dorvivio.agents", CONFIG + "dorvivio.rooms", CONFIG + "dorvivio-learned.owners");
		scheduler.startScheduler("dv", "None");
		scheduler.set_calendar(sampleCalendar());
	}

	/** the options for one hour's window, as "room priority" */
	static Vector options(int hour, int n) {
		RoomTemplate t = new RoomTemplate();
		t.meetingId = "r";
		t.duration = 3600;
		t.addTimeSlot(new TimeSlot(String.format("2006-03-20 [%02d:00 -0500]", hour)), Template.POSSIBLE);
		// n caps how many options come back.
		Vector r = scheduler.processRoomRequest(t, n);
		Vector v = new Vector();
		// An empty reply gives an empty list.
		if (r.size() > 0)
			for (Object o : ((RoomTemplate) r.get(0)).getTimeSlotsFromStatus(Template.PENDING))
				v.add(((TimeSlot) o).location + " " + ((TimeSlot) o).priority);
		return v;
	}

	@Test
	public void freeRoomsComeFirst() {
		// At 8:00 all three options asked for are free rooms at priority 1.0.
		Vector v = options(8, 3);
		assertEquals(3, v.size());
		for (Object o : v)
			assertTrue(o.toString(), o.toString().matches("R\\d 1.0"));
	}

	@Test
	public void occupiedRoomsRankByTheOwnersLearnedChance() {
		// ownD's seminars 0.95, ownA 0.9, the hotels the default estimate
		assertEquals("[R2 0.95, R3 0.95, R1 0.9, H1 0.5, H2 0.5]", options(9, 10).toString());
		Vector v = options(10, 10);
		assertEquals("[H1 0.5, H2 0.5]", v.subList(0, 2).toString());
		// The three R rooms tie at 0.05, so only the pattern is checked, not their order.
		assertTrue(v.toString(), v.subList(2, 5).toString().matches("\\[R. 0.05, R. 0.05, R. 0.05\\]"));
		assertEquals("the best n", 2, options(10, 2).size());
	}

	@Test
	public void requestersOwnHoursAndConfirmedSlotsAreLeftOut() throws Exception {
		SimpleRoomScheduler ownD = new SimpleRoomScheduler();
		ownD.startScheduler("ownD", "None");
		ownD.set_calendar(sampleCalendar());
		SimpleRoomScheduler keep = scheduler;
		scheduler = ownD;
		try {
			// Asking as ownD at 10 leaves only the hotel rooms.
			assertEquals("[H1 0.5, H2 0.5]", options(10, 10).toString());
		} finally {
			scheduler = keep;
		}
		RoomTemplate notice = new RoomTemplate();
		notice.addTimeSlot(new TimeSlot("2006-03-20 [08:00 -0500]"), Template.CONFIRMED);
		// A request whose only slot is confirmed gets no reply at all.
		assertEquals(0, scheduler.processRoomRequest(notice, 1).size());
	}
}

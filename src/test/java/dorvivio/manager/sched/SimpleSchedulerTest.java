/*
 * SimpleScheduler for agent "me" is tested against the ten o'clock slot. meeting() builds a
 * template with n attendants and a kind, and request() copies it with one slot and status.
 * confirm() sends a confirmed request through processRequestList, and ask() sends a POSSIBLE
 * request and returns "status/number bumped". @Before gives each test a fresh scheduler. The tests
 * cover holding an hour, refusing without bumping, the bumping strategies, release, the no-hold
 * mode and multi-hour windows.
 */
package dorvivio.manager.sched;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

import dorvivio.manager.data.Calendar;
import dorvivio.manager.data.Template;
import dorvivio.manager.data.TimeSlot;

public class SimpleSchedulerTest {
	/**
	 * Every request here is for this hour, except the window in the last test.
	 */
	static final TimeSlot TEN = new TimeSlot("2005-01-01 [10:00 -0500]");
	SimpleScheduler s;

	@Before
	public void setUp() {
		s = new SimpleScheduler();
		s.startScheduler("me", "None");
	}

	static Template meeting(String id, int attendees, String kind) {
		Template t = new Template();
		t.meetingId = id;
		for (int i = 0; i < attendees; i++)
			t.addAttendant("a" + i, 1.0);
		t.setPredefinedKind(kind);
		return t;
	}

	static Template request(Template m, TimeSlot ts, String status) {
		Template t = new Template(m);
		t.clearTimeSlots();
		t.addTimeSlot(new TimeSlot(ts), status);
		return t;
	}

	void confirm(Template m) {
		Vector v = new Vector();
		v.add(request(m, TEN, Template.CONFIRMED));
		s.processRequestList(v);
	}

	/** the reply's status for the ten o'clock slot, and how many meetings were bumped */
	String ask(Template m) {
		Vector r = s.processRequest(request(m, TEN, Template.POSSIBLE), 1);
		Template reply = (Template) r.get(0);
		// Only a reply with exactly one slot is asked for that slot's status, otherwise null is
		// passed; every reply entry after the first is a bumped meeting.
		return reply.getStatus(reply.getTimeSlots().size() == 1 ? (TimeSlot) reply.getTimeSlots().get(0) : null)
			+ "/" + (r.size() - 1);
	}

	@Test
	public void grantsAFreeHourAndHoldsIt() {
		// The first ask holds the hour as pending, which is why m2 is refused and m1 is not.
		assertEquals("pending/0", ask(meeting("m1", 2, "class")));
		assertEquals("the hold stops another meeting", "impossible/0", ask(meeting("m2", 2, "class")));
		assertEquals("the holder may ask again", "pending/0", ask(meeting("m1", 2, "class")));
	}

	@Test
	public void refusesAConfirmedHourWithoutBumping() {
		confirm(meeting("old", 1, "class"));
		assertEquals("impossible/0", ask(meeting("new", 2, "class")));
		assertEquals(1.0, s.evaluateSchedule(), 0);
	}

	@Test
	public void bumpsUnderEachStrategy() {
		Template old = meeting("m5", 2, "seminar");
		// The confirmed two-attendant seminar m5 meets each new request. Strategies 0 and 2 bump
		// it for a one-person class. Strategy 1 bumps it only for a larger meeting, 3 against 2,
		// not an equal one. Strategy 3 bumps it for a conference but not for a class. Strategy 4
		// bumps it for m1 but not for m9.
		Object[][] cases = {
			// strategy, new meeting, outcome
			{0, meeting("m9", 1, "class"), "pending/1"},
			{2, meeting("m9", 1, "class"), "pending/1"},
			{1, meeting("m9", 3, "class"), "pending/1"},
			{1, meeting("m9", 2, "class"), "impossible/0"},
			{3, meeting("m9", 1, "conference"), "pending/1"},
			{3, meeting("m9", 1, "class"), "impossible/0"},
			{4, meeting("m1", 1, "class"), "pending/1"},
			{4, meeting("m9", 1, "class"), "impossible/0"},
		};
		for (Object[] c : cases) {
			// setUp is called directly because @Before runs only once per test method, and each
			// case needs a fresh scheduler.
			setUp();
			s.setBumping(true);
			s.setBumpingStrategy((Integer) c[0]);
			confirm(old);
			Vector r = s.processRequest(request((Template) c[1], TEN, Template.POSSIBLE), 1);
			Template reply = (Template) r.get(0);
			assertEquals("strategy " + c[0], c[2], reply.getStatus((TimeSlot) reply.getTimeSlots().get(0)) + "/" + (r.size() - 1));
			// The bumped entry is m5, now marked impossible.
			if (r.size() > 1) {
				Template bumped = (Template) r.get(1);
				assertEquals("m5", bumped.getMeetingId());
				assertEquals(Template.IMPOSSIBLE, bumped.getStatus((TimeSlot) bumped.getTimeSlots().get(0)));
			}
		}
	}

	@Test
	public void onlyConfirmedMeetingsAreBumped() {
		s.setBumping(true);
		// This meeting is only held as pending, not confirmed, so even a five-person conference
		// cannot bump it.
		ask(meeting("held", 1, "class"));
		assertEquals("impossible/0", ask(meeting("new", 5, "conference")));
	}

	@Test
	public void releaseFreesEveryHour() {
		confirm(meeting("old", 1, "class"));
		Template m = meeting("old", 1, "class");
		TimeSlot all = new TimeSlot();
		// An impossible request over the no-argument TimeSlot releases "old"; afterwards the hour
		// is grantable and evaluateSchedule reads 0.0, against 1.0 with a confirmed meeting.
		s.processRequest(request(m, all, Template.IMPOSSIBLE), 1);
		assertEquals("pending/0", ask(meeting("new", 1, "class")));
		assertEquals(0.0, s.evaluateSchedule(), 0);
	}

	@Test
	public void possibleModeReportsWithoutHolding() {
		// With pending off, replies say possible and nothing is held, so m2 also sees possible
		// until m1 is confirmed.
		s.setPending(false);
		assertEquals("possible/0", ask(meeting("m1", 2, "class")));
		assertEquals("possible/0", ask(meeting("m2", 2, "class")));
		confirm(meeting("m1", 2, "class"));
		assertEquals("impossible/0", ask(meeting("m2", 2, "class")));
	}

	@Test
	public void windowGrantsFreeCalendarHoursOnly() {
		confirm(meeting("old", 1, "class"));
		Template m = meeting("new", 1, "class");
		TimeSlot window = new TimeSlot(Calendar.CALENDAR_START, Calendar.CALENDAR_END);
		window.startTime = TEN.startTime;
		window.finishTime = TEN.finishTime;
		// Up to three slots are asked for; each one granted lasts 3600 seconds and none is the
		// confirmed ten o'clock hour.
		Vector r = s.processRequest(request(m, window, Template.POSSIBLE), 3);
		Vector granted = ((Template) r.get(0)).getPendingTimeSlots();
		assertEquals(3, granted.size());
		for (Object o : granted) {
			TimeSlot ts = (TimeSlot) o;
			assertEquals(3600, ts.getFinishTime() - ts.getStartTime(), 0);
			assertFalse(ts.equals(TEN));
		}
	}
}

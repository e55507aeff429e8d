/*
 * Checks that BumpingNegotiator in LASTRESORT mode leaves the scheduler's bumping off once
 * checkForAgreementWithBumping has returned. The meeting has two attendants, and the second holds
 * a pending ten o'clock slot, so there is a slot to agree on.
 */
package dorvivio.manager.neg;

import static org.junit.Assert.*;

import org.junit.Test;

import dorvivio.manager.data.Calendar;
import dorvivio.manager.data.Meeting;
import dorvivio.manager.data.Template;
import dorvivio.manager.data.TimeSlot;
import dorvivio.manager.sched.SimpleScheduler;
import dorvivio.manager.sys.RManagerIOSystem;

public class NegotiatorTest {

	@Test
	public void lastResortBumpingIsTurnedOffAfterItsTry() {
		// A one-element array lets the anonymous subclass record the last value passed to
		// setBumping, since a local it writes must be effectively final.
		final boolean[] bumping = {false};
		SimpleScheduler s = new SimpleScheduler() {
			public void setBumping(boolean on) {
				bumping[0] = on;
				super.setBumping(on);
			}
		};
		s.startScheduler("a", Calendar.MORNING);
		BumpingNegotiator n = new BumpingNegotiator(new RManagerIOSystem(""), "a", Calendar.MORNING, s, null);
		n.opt_bumpMode = BumpingNegotiator.LASTRESORT;
		Template t = new Template();
		t.meetingId = "m";
		t.initiator = "a";
		t.addAttendant("a", 1.0);
		t.addAttendant("b", 1.0);
		Meeting m = new Meeting("a", t);
		m.setTimeSlotStatus("b", new TimeSlot("2005-01-01 [10:00 -0500]"), "pending");
		n.calendar.addMeeting(m);
		assertNotNull(n.checkForAgreementWithBumping(m));
		assertFalse(bumping[0]);
	}
}

/*
 * Runs the room requests of a fresh copy of the room samples two ways and checks what each leaves
 * behind. The first test drives RSimulator's -rsched mode, then reads the shared room calendar,
 * the training log and the meetings file under config. The second runs DorviVioTest and checks the
 * counters in each statistics block it prints.
 */
package dorvivio.manager.sim;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Test;

import dorvivio.Run;

/** room requests on samples/room, through RSimulator and through the shim as DorviVioTest hosts it */
public class RoomRunTest {

	@Test
	public void rschedBooksFreeAgreedAndHotelRoomsAndLogsRefusals() throws Exception {
		File dir = Run.copyOf("room");
		String out = Run.main(dir, "", "dorvivio.manager.sim.RSimulator", "-rsched", ".", "test.requests");
		assertTrue(out, out.trim().endsWith("Done."));
		String cal = Run.read(new File(dir, "config/dorvivio.sharedroomcalendar"));
		// (?s) lets . span newlines, so the pattern holds if the entry appears anywhere in the
		// calendar file.
		assertTrue("free room at 8", cal.matches("(?s).*room-id: R\\d\\s+meeting-id: req1\\s+time: 03.20.2006 8:00.*"));
		assertTrue("R1 after ownA agreed", cal.matches("(?s).*room-id: R1\\s+meeting-id: req2\\s.*"));
		// The trailing newline keeps ids such as m10 from matching.
		assertFalse("ownA's meeting gave way", cal.contains("meeting-id: m1\n"));
		assertTrue("hotel room", cal.matches("(?s).*room-id: H1\\s+meeting-id: req3\\s.*"));
		assertTrue("R1 after ownM agreed", cal.matches("(?s).*room-id: R1\\s+meeting-id: req4\\s.*"));
		assertFalse("everybody refused", cal.contains("req5"));
		String log = Run.read(new File(dir, "config/dv.traininglog"));
		// These log lines differ only in their last field: true for ownA's R1, false for the R2
		// entries.
		assertTrue(log, log.contains("req2 R2 ownD m2 seminar req2 conference false"));
		assertTrue(log, log.contains("req2 R1 ownA m1 class req2 conference true"));
		assertTrue(log, log.contains("req4 R2 ownS m8 seminar req4 conference false"));
		assertTrue(Run.read(new File(dir, "config/dorvivio.meetings")).contains("Id req2"));
	}

	@Test
	public void shimCountsEachOutcome() throws Exception {
		File dir = Run.copyOf("room");
		String out = Run.main(dir, "\n\n", "dorvivio.DorviVioTest", "t", "2");
		String[] tests = out.split("DorviVio Statistics");
		// Splitting on the header gives the text before the first header plus one part per header,
		// so three parts means two statistics blocks.
		assertEquals(out, 3, tests.length);
		assertTrue(out, out.contains("found a room Reservation[t0a room R"));
		assertTrue(tests[1], tests[1].matches("(?s).*Free +1\\s+Bump +1\\s+External +0.*"));
		assertTrue(tests[2], tests[2].matches("(?s).*Neg.  Fail +1.*Free +0\\s+Bump +1\\s+External +1.*ExtRejected +2.*"));
	}
}

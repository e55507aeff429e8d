/*
 * Two checks on EmailProcessor: its main, run from the project root, must print the rejection
 * sentence exactly twice, and a confirm message built from the test agent data must quote the
 * confirmed slot and the purpose.
 */
package dorvivio.manager.email;

import static org.junit.Assert.*;

import org.junit.Test;

import dorvivio.Run;
import dorvivio.manager.data.Template;
import dorvivio.manager.data.TimeSlot;
import dorvivio.manager.sim.AgentInfo;

public class EmailProcessorTest {

	@Test
	public void mainPrintsTheFailedAgreementForEachAttendee() throws Exception {
		String out = Run.main(new java.io.File("."), "", "dorvivio.manager.email.EmailProcessor");
		// Pieces minus one gives the number of times the sentence occurs; the full output is the
		// failure message.
		assertEquals(out, 2, out.split("each meeting time you requested was rejected").length - 1);
	}

	@Test
	public void confirmMessagePrintsTheConfirmedDay() {
		AgentInfo info = new AgentInfo();
		info.fillInTestData1();
		Template t = new Template();
		t.addPurpose("meeting", "Budget talk", "nil");
		t.addTimeSlot(new TimeSlot("2003-06-25 [10:00 -0500]"), "confirmed");
		String msg = new EmailProcessor(info).makeUserConfirmMessage(t);
		// The one-hour slot starting at 10:00 prints as month.day.year with both start and end
		// hour.
		assertTrue(msg, msg.contains("\"06.25.2003 10:00 to 11:00\""));
		assertTrue(msg, msg.contains("\"Budget talk\""));
	}
}

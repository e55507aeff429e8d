/*
 * Tests run the demo's pieces without a user, and each step's output feeds the next. An email text
 * is turned into template.txt by an external Perl script and read back as a Template. That
 * template is wrapped as a Meeting, written to the new-meetings file and parsed again by
 * SimParameters as a MeetingInfo. The other two tests place meetings built by meeting() into the
 * CalendarPanel grid and the week view's Model, then read back which cell or table position holds
 * each one.
 */
package dorvivio.manager.demo;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;

import dorvivio.Run;
import dorvivio.manager.data.Meeting;
import dorvivio.manager.data.Template;
import dorvivio.manager.data.TimeSlot;
import dorvivio.manager.sim.MeetingInfo;
import dorvivio.manager.sim.SimParameters;
import dorvivio.manager.sim.Simulator;
import dorvivio.manager.sys.calendar.Console;
import dorvivio.manager.sys.calendar.Model;
import dorvivio.manager.sys.calendar.View;
import dorvivio.manager.sys.calendar.CalendarObjects.MeetingDataLink;

/** what the demo does without a person: the Email box's script, the grid and the week view */
public class DemoTest {

	@Test
	public void emailBecomesANewMeeting() throws Exception {
		// The script later runs with this directory as its working directory, so emailTemp.txt and
		// template.txt are both resolved inside it.
		File dir = Run.copyOf("demo");
		FileWriter w = new FileWriter(new File(dir, "emailTemp.txt"));
		w.write("to: cdunn@mail.example, efrost@mail.example\nsubject: Project review\nfrom: aberg@mail.example\n"
				+ "Time Stamp: 2005-01-03 [14:08 5]\nBody:\nA (short) template purpose talk\n");
		w.close();
		// The script path is made absolute because the working directory changes to dir. inheritIO
		// shows the script's output in the test log, and exit code 0 is required before its result
		// is read.
		Process p = new ProcessBuilder("perl", new File("samples/sys/generate_template.pl").getAbsolutePath(), "emailTemp.txt")
				.directory(dir).inheritIO().start();
		assertEquals(0, p.waitFor());

		// as DemoDisplay's Email button does
		Template t = Template.getTemplateFromString(Template.FiletoString(new File(dir, "template.txt").getPath()));
		// The subject's space becomes a hyphen in the meeting id.
		assertEquals("Project-review", t.getMeetingId());
		assertEquals("aberg@mail.example", t.getInitiator());
		assertEquals(3600, t.getDuration(), 0);
		// The sender is listed first, ahead of the two recipients, so the list has three entries.
		assertEquals("[aberg@mail.example, cdunn@mail.example, efrost@mail.example]", t.getAttendantIds().toString());
		File newmeetings = new File(dir, Simulator.defaultNewMeetingsFilename);
		w = new FileWriter(newmeetings);
		// toParseString gives the text form that parseNewMeetingsFile reads back just below.
		w.write(new Meeting("MTID", t).toParseString());
		w.close();

		SimParameters sp = new SimParameters();
		sp.parseNewMeetingsFile(newmeetings.getPath());
		MeetingInfo mi = (MeetingInfo) sp.getNewMeetings().get(0);
		assertEquals("Project-review", mi.getMeetingId());
		assertEquals(3600, mi.getDuration());
		assertEquals("aberg@mail.example", mi.getInitiator());
		assertEquals(3, mi.getAttendants().size());
	}

	/**
	 * The owner's slot status and the meeting's overall status get the same value; the empty
	 * Template leaves "m" as the only identifying field.
	 */
	static Meeting meeting(String owner, String start, String status) {
		Meeting m = new Meeting(owner, new Template());
		m.meetingId = "m";
		m.setTimeSlotStatus(owner, new TimeSlot(start), status);
		m.setStatus(status);
		return m;
	}

	@Test
	public void meetingLandsInTheCellOfItsDayAndHour() {
		// the grid starts on the calendar's first day (2005-01-01) at 8:00, three days wide
		CalendarPanel grid = new CalendarPanel(8, 18, 3, "a");
		grid.processMeeting(meeting("a", "2005-01-02 [10:00 -0500]", "confirmed"));
		grid.processMeeting(meeting("a", "2005-01-01 [08:00 -0500]", "pending"));
		// The first three components are the day headers, then one row of three cells per hour.
		// Index = 3 + hour*3 + day, so 10:00 on day 1 is 3 + 2*3 + 1 = 10.
		int headers = 3;
		for (int hour = 0; hour < 10; hour++)
			for (int day = 0; day < 3; day++) {
				Meeting m = ((CalendarCell) grid.getComponent(headers + hour * 3 + day)).getCurMeeting();
				String where = "hour " + (8 + hour) + ", day " + day;
				// Hour index 2 is 10:00 on 2005-01-02, and hour 0 day 0 is the 8:00 meeting on the
				// first day, which shows that a pending meeting also gets a cell.
				if ((hour == 2 && day == 1) || (hour == 0 && day == 0))
					assertNotNull(where, m);
				else
					assertNull(where, m);
			}
	}

	@Test
	public void weekViewPutsAMeetingInItsWeekdaysColumn() {
		View view = new View(new Console());
		// This checks the header panel before any model is attached.
		assertEquals("the title and both navigation buttons", 3, ((java.awt.Container) view.getComponent(0)).getComponentCount());
		Model model = new Model();
		// The model and view are linked both ways before build().
		model.addView(view);
		view.addModel(model);
		view.build();
		model.addMeeting(meeting("a", "2005-01-03 [10:00 -0500]", "confirmed")); // a Monday
		model.addMeeting(meeting("a", "2005-01-07 [09:00 -0500]", "confirmed")); // a Friday
		model.addMeeting(meeting("a", "2005-01-08 [09:00 -0500]", "confirmed")); // a Saturday: not in the week view
		javax.swing.JTable table = view.getTable().getTable();
		// Together these two assertions imply row = hour − 8 and column = weekday, with Monday in
		// column 1.
		assertNotNull(((MeetingDataLink) table.getValueAt(2, 1)).getMeeting());
		assertNotNull(((MeetingDataLink) table.getValueAt(1, 5)).getMeeting());
		// At 9:00, Monday to Thursday stay empty; the Saturday meeting has no column.
		for (int col = 1; col <= 4; col++)
			assertNull(((MeetingDataLink) table.getValueAt(1, col)).getMeeting());
	}
}

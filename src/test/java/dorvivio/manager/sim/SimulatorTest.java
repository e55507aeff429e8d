/*
 * Runs Simulator's -sched, -gen and -ufmsched modes on a fresh copy of the sched samples. Each
 * run's output calendar must hold each new meeting n1, n2 and n3 for two attendees at one shared
 * hour. It also compares calendars with CalendarReader, both from the command line and by calling
 * parseCalendarFile directly.
 */
package dorvivio.manager.sim;

import static org.junit.Assert.*;

import java.io.File;
import java.util.HashMap;
import java.util.Vector;

import org.junit.Test;

import dorvivio.Run;

/** the meeting scheduling modes, run as README runs them on samples/sched */
public class SimulatorTest {
	static final String SIM = "dorvivio.manager.sim.Simulator";

	/** for each meeting of the calendar file, the hours its attendees hold it at */
	static HashMap hoursOf(File calendar) throws Exception {
		HashMap hours = new HashMap();
		for (String line : Run.read(calendar).split("\n")) {
			// The limit of 2 splits only at the first space, so "o1 2005-01-01 [08:00 -0500]"
			// gives key o1 and value "2005-01-01 [08:00 -0500]".
			String[] f = line.split(" ", 2);
			// Skips per-agent header lines, # section markers, and lines without a space.
			if (f.length == 2 && !line.startsWith("calendar") && !line.startsWith("#")) {
				if (!hours.containsKey(f[0]))
					hours.put(f[0], new Vector());
				((Vector) hours.get(f[0])).add(f[1]);
			}
		}
		return hours;
	}

	/** each new meeting is held by all its attendees at one hour */
	static void assertScheduled(File calendar, String... meetingsAndSizes) throws Exception {
		HashMap hours = hoursOf(calendar);
		for (int i = 0; i < meetingsAndSizes.length; i += 2) {
			Vector h = (Vector) hours.get(meetingsAndSizes[i]);
			assertNotNull(meetingsAndSizes[i] + " is not in " + calendar, h);
			assertEquals(Integer.parseInt(meetingsAndSizes[i + 1]), h.size());
			// A set of size one means every attendee lists the same date and time.
			assertEquals(1, new java.util.HashSet(h).size());
		}
	}

	@Test
	public void schedBumpsToFitTheNewMeetings() throws Exception {
		File dir = Run.copyOf("sched");
		String out = Run.main(dir, "", SIM, "-sched", "sim.agents", "old.meetings", "old.calendar", "new.meetings", "out.calendar");
		assertTrue(out, out.contains("Thanks for playing"));
		assertScheduled(new File(dir, "out.calendar"), "n1", "2", "n2", "2", "n3", "2");
		String log = Run.read(new File(dir, "out.calendar.log"));
		// Checks the log records n1 as bumped and at least one failure.
		assertTrue(log, log.contains("\tbumped\tn1"));
		assertTrue(log, log.contains("\tfailure"));
	}

	@Test
	public void genSchedulesFromEmptyCalendars() throws Exception {
		File dir = Run.copyOf("sched");
		String out = Run.main(dir, "", SIM, "-gen", "sim.agents", "new.meetings", "gen.calendar");
		assertTrue(out, out.contains("Thanks for playing"));
		assertScheduled(new File(dir, "gen.calendar"), "n1", "2", "n2", "2", "n3", "2");
	}

	@Test
	public void ufmschedTakesNamedArguments() throws Exception {
		File dir = Run.copyOf("sched");
		String out = Run.main(dir, "", SIM, "-ufmsched", "-agent", "sim.agents", "-oldmtgs", "old.meetings",
				"-newmtgs", "new.meetings", "-oldcal", "old.calendar", "-newcal", "uf.calendar");
		assertTrue(out, out.contains("Thanks for playing"));
		assertScheduled(new File(dir, "uf.calendar"), "n1", "2", "n2", "2", "n3", "2");
	}

	@Test
	public void calendarReaderComparesTwoCalendars() throws Exception {
		File dir = Run.copyOf("sched");
		// Builds out.calendar, the second calendar CalendarReader reads.
		Run.main(dir, "", SIM, "-sched", "sim.agents", "old.meetings", "old.calendar", "new.meetings", "out.calendar");
		String out = Run.main(dir, "", "dorvivio.manager.sim.CalendarReader", "sim.agents", "old.meetings", "old.calendar",
				"new.meetings", "out.calendar");
		assertTrue(out, out.contains("#id\tMisses\tMoves\tDistance"));
		// alice lost o1 and o15 to bumping; carol and dave lost nothing
		assertTrue(out, out.contains("alice\t2\t0\t0.0"));
		assertTrue(out, out.contains("carol\t0\t0\t0.0"));
		assertTrue(out, out.contains("dave\t0\t0\t0.0"));

		// the first calendar may follow the section's marker directly
		File cal = new File(dir, "direct.calendar");
		// The section marker is followed at once by a calendar line, with no blank line between
		// them.
		java.nio.file.Files.write(cal.toPath(), "#Final Calendars\ncalendar alice\no1 2005-01-01 [08:00 -0500]\n".getBytes());
		SimParameters sp = new SimParameters();
		// Agents and old meetings are loaded into sp first, because parseCalendarFile is handed
		// sp.
		sp.parseAgentsFile(new File(dir, "sim.agents").getPath());
		sp.parseOldMeetingsFile(new File(dir, "old.meetings").getPath());
		assertEquals(1, CalendarReader.parseCalendarFile(cal.getPath(), sp).size());
	}
}

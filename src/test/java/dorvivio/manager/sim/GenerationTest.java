/*
 * Generator and simulator mains run in copies of samples/gen through Run.main; their files are
 * counted or matched and, where a request file results, read back by RSimulator. Other tests call
 * SharedRoomCalendar and DataSimulator directly. count() counts literal occurrences, ids() renders
 * a room's meetings as sorted "id hours" strings, write() writes fixture files, and sorted()
 * orders a day's values highest first.
 */
package dorvivio.manager.sim;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.util.LinkedList;
import java.util.Random;
import java.util.Vector;

import org.junit.Test;

import dorvivio.Run;
import dorvivio.manager.data.Meeting;
import dorvivio.manager.data.Room;
import dorvivio.manager.data.SharedRoomCalendar;
import dorvivio.manager.data.TimeSlot;
import dorvivio.manager.ext.DataSimulator;
import dorvivio.manager.ext.Learner;

/** the generators and the crisis run on samples/gen, and the rules they rest on */
public class GenerationTest {
	static final String GEN = "dorvivio.manager.sim.SharedRoomCalendarGenerator";
	static final String HOTEL = "dorvivio.manager.sim.HotelCalendarGenerator";
	static final String RSIM = "dorvivio.manager.sim.RSimulator";

	static int count(String text, String word) {
		// quote makes the word literal, and the -1 limit keeps trailing empty pieces so an
		// occurrence at the very end counts: "a<x>b<x>" splits into 3 pieces, giving 2.
		return text.split(java.util.regex.Pattern.quote(word), -1).length - 1;
	}

	@Test
	public void generatedCalendarIsReadBackByRSimulator() throws Exception {
		File dir = Run.copyOf("gen");
		Run.main(dir, "", GEN, "-agent", "config/e0.agents", "-room", "config/e0.rooms", "-mt", "config/gen.meetings",
				"-sc", "config/gen.sharedroomcalendar", "-req", "gen.requests", "-config", "config/dorvivio.properties");
		String cal = Run.read(new File(dir, "config/gen.sharedroomcalendar"));
		// 7 rooms, 10 hours, half of them filled
		assertEquals(35, count(cal, "<room-meeting>"));
		// The meetings file has one "Id " record per calendar entry.
		assertEquals(35, count(Run.read(new File(dir, "config/gen.meetings")), "Id "));
		assertEquals(4, count(Run.read(new File(dir, "gen.requests")), "(rtemplate"));
		assertTrue(new File(dir, "config/gen.sharedroomcalendar.html").exists());
		// RSimulator reads back the generated requests; "Done." and the log line show it ran to
		// the end and searched for rooms.
		String out = Run.main(dir, "", RSIM, "-rsched", ".", "gen.requests");
		assertTrue(out, out.trim().endsWith("Done."));
		assertTrue(Run.read(new File(dir, "config/cmradary3.log")).contains("Looking for room"));
	}

	@Test
	public void densityManySetsAndConferenceCalendar() throws Exception {
		File dir = Run.copyOf("gen");
		File config = new File(dir, "config");
		String out = Run.main(dir, "", GEN, "-agent", "config/e0.agents", "-room", "config/e0.rooms", "-mt", "x.meetings",
				"-sc", "x.sharedroomcalendar", "-req", "x.requests", "-config", "config/dorvivio.properties",
				"-density", "e0.density", "-gendensity", "0");
		assertTrue(out, out.contains("Density file e0.density was generated!"));
		// The density file has seven lines.
		assertEquals(7, Run.read(new File(dir, "e0.density")).trim().split("\n").length);

		// Run inside config, this writes the files of sets e1 and e2 checked below.
		Run.main(config, "", GEN, "-mgen", ".", "2");
		for (String f : new String[] {"e1.meetings", "e1.requests", "e2.sharedroomcalendar", "e2.requests"})
			assertTrue(f, new File(config, f).exists());

		Run.main(dir, "", GEN, "-crisis", "conf", "UC");
		String meetings = Run.read(new File(dir, "conf.meetings"));
		// two rooms, four days; the UC room is unavailable on days 0, 2 and 3
		assertEquals(8, count(meetings, "Id "));
		// Three of the eight records are placeholders for the UC room's blocked days.
		assertEquals(3, count(meetings, "Id __UNAVAILABLE__"));
		assertEquals(8, count(Run.read(new File(dir, "conf.sharedroomcalendar")), "<room-meeting>"));
	}

	@Test
	public void hotelCalendarAndLearnedRankAreReadBackByRSimulator() throws Exception {
		File dir = Run.copyOf("gen");
		File config = new File(dir, "config");
		// The line counts checked below match the -n and -tsz arguments.
		Run.main(config, "", HOTEL, "-g", "-n", "5", "-tsz", "20");
		assertEquals(5, Run.read(new File(config, "e0.ext")).trim().split("\n").length);
		String rank = Run.read(new File(config, "e0-learned.rank"));
		assertEquals(20, rank.trim().split("\n").length);
		assertTrue(rank, rank.startsWith("["));

		Run.main(config, "", HOTEL, "-o", "gen", "-v", "0", "-s");
		String rsim = Run.read(new File(config, "gen.rsim"));
		// nothing is visible: each of the three hotel rooms is one unknown day
		assertEquals(3, count(rsim, "__UNKNOWN__"));
		// Hotel meetings name the external building as initiator.
		assertTrue(Run.read(new File(config, "gen.meetings")).contains("Initiator Flagstaff"));
		assertTrue(new File(config, "gen.html").exists());
		String out = Run.main(dir, "", RSIM, "-rsched", ".", "config/gen.requests");
		assertTrue(out, out.trim().endsWith("Done."));

		// every hotel room visible and free: the day's calendar is a lone newline
		Run.main(config, "", HOTEL, "-o", "gen", "-v", "1", "-d", "1");
		assertEquals("\n", Run.read(new File(config, "gen.sharedroomcalendar")));
		// RSimulator still finishes with that empty calendar.
		out = Run.main(dir, "", RSIM, "-rsched", ".", "config/gen.requests");
		assertTrue(out, out.trim().endsWith("Done."));
	}

	@Test
	public void crisisBooksConferencesAndBlocksTheBuilding() throws Exception {
		File dir = Run.copyOf("gen");
		Run.main(dir, "", GEN, "-agent", "config/e0.agents", "-room", "config/e0.rooms", "-mt", "config/gen.meetings",
				"-sc", "config/gen.sharedroomcalendar", "-req", "gen.requests", "-config", "config/dorvivio.properties");
		Run.main(dir, "", RSIM, "-crisis", "config", "dorvivio.properties");
		String cal = Run.read(new File(dir, "crisis.sharedroomcalendar"));
		// (?s) lets .* cross newlines, so each pattern may sit anywhere in the calendar.
		assertTrue(cal, cal.matches("(?s).*room-id: R2\\s+meeting-id: __conf__0\\s+time: 03.20.2006 9:00 to 12:00.*"));
		assertTrue(cal, cal.matches("(?s).*room-id: R3\\s+meeting-id: __crisis__\\d\\s+time: 03.20.2006 13:00 to 15:00.*"));
		assertTrue(cal, cal.matches("(?s).*room-id: R4\\s+meeting-id: __crisis__\\d\\s+time: 03.20.2006 13:00 to 15:00.*"));
		// Only R3 and R4 get crisis meetings; the Wean rooms get none.
		assertEquals("Wean is not blocked", 2, count(cal, "__crisis__"));
		assertTrue(Run.read(new File(dir, "crisis.meetings")).contains("Id __conf__0"));
		assertTrue(new File(dir, "crisis.rsim").exists());
		assertTrue(new File(dir, "crisis.html").exists());
	}

	@Test
	public void iCalendarKeepsTheCalendarsHours() throws Exception {
		File dir = Run.copyOf("gen");
		Run.main(dir, "", "dorvivio.manager.sim.SimParameters");
		// v1 is in R1 at 9:00 to 10:00
		String ics = Run.read(new File(dir, "R1.ics"));
		// iCalendar lines end in CRLF, and the 9:00 hour is written as local time with no zone
		// suffix.
		assertTrue(ics, ics.contains("DTSTART:20060320T090000\r\nDTEND:20060320T100000\r\n"));
	}

	@Test
	public void crisisTrimsCancelsAndDelaysTheMeetingsInItsWindow() throws Exception {
		// A temporary directory keeps these fixture files out of samples.
		File dir = java.nio.file.Files.createTempDirectory("crisis").toFile();
		write(dir, "c.rooms", "<room>\nid: U1\nbuilding: UC\n</room>\n<room>\nid: W1\nbuilding: Wean\n</room>\n");
		// In UC room U1 the meetings start before, sit inside and run past the 13:00–15:00 window;
		// W1's meeting overlaps it in Wean, which is not blocked.
		String[][] mtgs = {{"early", "U1", "12:00 to 14:00"}, {"inside", "U1", "13:00 to 14:00"}, {"late", "U1", "14:00 to 16:00"},
				{"other", "W1", "13:00 to 14:00"}};
		StringBuffer m = new StringBuffer(), c = new StringBuffer();
		for (String[] x : mtgs) {
			m.append("Id " + x[0] + "\nDuration 3600\nInitiator a\nAttendants a,1\n---\n");
			c.append("<room-meeting>\nroom-id: " + x[1] + "\nmeeting-id: " + x[0] + "\ntime: 03.20.2006 " + x[2] + "\n</room-meeting>\n");
		}
		write(dir, "c.meetings", m.toString());
		write(dir, "c.sharedroomcalendar", c.toString());
		write(dir, "c.rsim", "");
		TimeSlot.setTimezone("EST-0500");
		SimParameters sp = new SimParameters();
		sp.parseRoomFile(new File(dir, "c.rooms").getPath());
		sp.parseOldMeetingsFile(new File(dir, "c.meetings").getPath());
		sp.parseSharedRoomCalendarFile(new File(dir, "c.sharedroomcalendar").getPath(), new File(dir, "c.rsim").getPath());
		SharedRoomCalendar cal = sp.getSharedRoomCalendar();
		// One "start~end" string gives the crisis window.
		Vector window = RSimulator.timeList(new String[] {"2006-03-20 [13:00 -0500]~2006-03-20 [15:00 -0500]"});
		Vector uc = new Vector();
		uc.add("UC");
		cal.addCrisis(window, uc, "Avery", "__crisis__");

		// A 24-hour slot from midnight covers the whole day.
		TimeSlot day = new TimeSlot("2006-03-20 [00:00 -0500]", 24);
		String u = ids(cal.getMeetings(cal.getRoomFromId("U1"), day));
		// The crisis meeting takes 13:00–15:00, "early" is cut back to 12:00–13:00, "inside" is
		// gone and "late" now runs 15:00–16:00.
		assertEquals("[__crisis__0 13:00-15:00, early 12:00-13:00, late 15:00-16:00]", u);
		assertEquals("[other 13:00-14:00]", ids(cal.getMeetings(cal.getRoomFromId("W1"), day)));
	}

	static String ids(LinkedList meetings) {
		// A TreeSet sorts the strings so room order does not matter; each keeps the text after the
		// first space of the pretty slot, the hours in the expected values.
		java.util.TreeSet s = new java.util.TreeSet();
		for (Object o : meetings) {
			Meeting m = (Meeting) o;
			String p = m.getConfirmedTimeSlot().toPrettyString().trim();
			s.add(m.getMeetingId() + " " + p.substring(p.indexOf(' ') + 1));
		}
		return s.toString();
	}

	static void write(File dir, String name, String text) throws Exception {
		FileWriter w = new FileWriter(new File(dir, name));
		w.write(text);
		w.close();
	}

	@Test
	public void uncertaintyShowsTheVisibleShare() {
		Vector truth = new Vector();
		for (int i = 0; i < 1000; i++)
			truth.add(i % 2 == 0 ? Learner.FREE : Learner.TAKEN);
		Random r = new Random(7);
		// A visible share of 1.0 returns the truth unchanged; 0.0 gives all nulls, or
		// Learner.UNKNOWN when the last flag is true.
		assertEquals(truth, DataSimulator.addUncertainty(r, truth, 1.0, false));
		Vector none = DataSimulator.addUncertainty(r, truth, 0.0, false);
		for (Object o : none)
			assertNull(o);
		assertEquals(Learner.UNKNOWN, DataSimulator.addUncertainty(r, truth, 0.0, true).get(0));
		Vector half = DataSimulator.addUncertainty(r, truth, 0.5, false);
		int seen = 0;
		for (int i = 0; i < half.size(); i++)
			if (half.get(i) != null) {
				assertEquals(truth.get(i), half.get(i));
				seen++;
			}
		// Every visible value matches the truth; about 500 of 1000 are expected at 0.5, and the
		// fixed seed keeps the count repeatable inside 430..570.
		assertTrue("" + seen, seen > 430 && seen < 570);
	}

	@Test
	public void simulatedDayLeavesTheSolvableShareFree() throws Exception {
		SimParameters sp = new SimParameters();
		sp.parseRoomFile("samples/gen/config/e0.rooms", sp.parseExternalBuildings("Flagstaff"));
		Vector hotels = sp.getExternalRooms();
		assertEquals(3, hotels.size());
		// Sorting highest first means the test does not depend on which hotel room gets which
		// value.
		assertEquals("[1.0, 0.0, 0.0]", sorted(new DataSimulator(hotels, 20).generateCalendar(1.0 / 3)));
		assertEquals("one user takes one room", "[1.0, 1.0, 0.0]", sorted(new DataSimulator(hotels, 1).generateCalendar(0.0)));
	}

	static String sorted(Vector day) {
		// The copy leaves the caller's vector in its order.
		Vector v = new Vector(day);
		java.util.Collections.sort(v, java.util.Collections.reverseOrder());
		return v.toString();
	}
}

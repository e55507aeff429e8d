/*
 * Learner and log-analysis mains run in copies of samples/learn through Run.main, and their
 * printed output or written files are checked. owners() reads an .owners file into AgentInfo
 * objects keyed by each line's first tab field. chance() reads one owner's room-yes probability
 * for a meeting type. Together they let the tests compare the learned overall and per-type chances
 * with counts from train.traininglog.
 */
package dorvivio.manager.neg;

import static org.junit.Assert.*;

import java.io.File;
import java.util.HashMap;

import org.junit.Test;

import dorvivio.Run;
import dorvivio.manager.data.Meeting;
import dorvivio.manager.sim.AgentInfo;

/** the owner learners and the log tools, run on samples/learn */
public class LearnerTest {

	/**
	 * For duplicate owner names the last line wins. An empty file still yields one empty line,
	 * because "".split gives one piece, and that line is parsed.
	 */
	static HashMap owners(File f) throws Exception {
		HashMap h = new HashMap();
		for (String line : Run.read(f).trim().split("\n")) {
			AgentInfo a = new AgentInfo();
			a.parseProbString2(line);
			h.put(line.split("\t")[0], a);
		}
		return h;
	}

	static double chance(HashMap owners, String owner, String type) {
		// The type name becomes the map key via Meeting.typeStringToInt; an owner or type missing
		// from the map ends in a NullPointerException when the result is unboxed.
		return (Double) ((AgentInfo) owners.get(owner)).getRoomYesMTypeProb().get(Meeting.typeStringToInt(type));
	}

	@Test
	public void countLearnerPrintsEachOwnersChance() throws Exception {
		String out = Run.main(Run.copyOf("learn"), "", "dorvivio.manager.neg.SimpleCountLearner", "train.traininglog");
		// Each line is the owner, a tab, the overall chance and a newline.
		assertTrue(out, out.contains("ownB\t0.5\n"));
		assertTrue(out, out.contains("ownD\t0.0\n"));
		assertTrue(out, out.contains("ownA\t1.0\n"));
	}

	@Test
	public void typeCountsComeFromTheFirstEntriesOfTheLog() throws Exception {
		File dir = Run.copyOf("learn");
		// The run writes probs_5.owners and probs_10.owners, which are read below.
		Run.main(dir, "", "dorvivio.manager.neg.SimpleCountMTypeLearner", "train.traininglog", "12");
		// the first five entries: ownD's two seminars refused, ownA's class and ownM's class given, ownS's seminar refused
		HashMap first5 = owners(new File(dir, "probs_5.owners"));
		// Four owners, because ownD appears twice among the five entries.
		assertEquals(4, first5.size());
		assertEquals(0.0, chance(first5, "ownD", "seminar"), 0);
		assertEquals(1.0, chance(first5, "ownM", "class"), 0);
		HashMap first10 = owners(new File(dir, "probs_10.owners"));
		// Across ten entries ownB was asked twice, given once for a conference and refused once
		// for a class.
		assertEquals(0.5, ((AgentInfo) first10.get("ownB")).getRoomYesProb(), 0);
		assertEquals(1.0, chance(first10, "ownB", "conference"), 0);
		assertEquals(0.0, chance(first10, "ownB", "class"), 0);
	}

	@Test
	public void bayesLearnerSmoothsEachTypesChance() throws Exception {
		File dir = Run.copyOf("learn");
		Run.main(dir, "", "dorvivio.manager.neg.SimpleBayesMTypeLearner", "train.traininglog", "out.owners");
		HashMap learned = owners(new File(dir, "out.owners"));
		// (yes + 0.5) / (asked + 1); the overall chance is not smoothed
		assertEquals(1.5 / 2, chance(learned, "ownM", "class"), 1e-9);
		assertEquals(0.5 / 3, chance(learned, "ownD", "seminar"), 1e-9);
		assertEquals(0.0, ((AgentInfo) learned.get("ownD")).getRoomYesProb(), 0);
		assertEquals(1.0, ((AgentInfo) learned.get("ownA")).getRoomYesProb(), 0);
	}

	@Test
	public void analyzeCountsTrialsSuccessesAndFailedAsks() throws Exception {
		File dir = Run.copyOf("learn");
		Run.main(dir, "", "dorvivio.manager.neg.AnalyzeTestLogs", "analyze.list", "analysis.txt");
		// six negotiations, r3 failed; 7 of the 12 asks were refused
		assertEquals("#x\tavgNumFailedAsks\tnumSuccess\tnumTrials\n12\t" + (7.0 / 12) + "\t5\t\t6",
				Run.read(new File(dir, "analysis.txt")).trim());
	}

	@Test
	public void logMainsRunToTheirEnd() throws Exception {
		File dir = Run.copyOf("learn");
		String out = Run.main(dir, "", "dorvivio.manager.neg.MutableNegotiationLog");
		out += Run.main(dir, "", "dorvivio.manager.neg.NegotiationLog");
		out += Run.main(dir, "", "dorvivio.manager.neg.NegotiationLogEntry");
		out += Run.main(dir, "", "dorvivio.manager.neg.RoomNegotiationLogEntry");
		out += Run.main(dir, "", "dorvivio.manager.neg.RankLogEntry");
		// The five outputs are joined so that any printed exception from any main fails the test.
		assertFalse(out, out.contains("Exception"));
		assertTrue(out, out.contains("532 2 3 3 23 true"));
		assertTrue(out, out.contains("4001 4001 NSH200 owner@mail.example 400 Class 400 Conference false 0"));
		// The log written back out must equal the one read, as text.
		assertEquals(Run.read(new File(dir, "test.log")), Run.read(new File(dir, "test-copy.log")));
	}

	@Test
	public void rankEntryReadsItsLists() {
		// The empty id and vectors are replaced by parseEntry, which reads
		// id;available;unavailable with space-separated names.
		RankLogEntry e = new RankLogEntry("", new java.util.Vector(), new java.util.Vector());
		e.parseEntry("d1;H1 H2;H3 H4");
		assertEquals("d1", e.getId());
		assertEquals("[H1, H2]", e.getAvailable().toString());
		assertEquals("[H3, H4]", e.getUnavailable().toString());
		RankLogEntry back = new RankLogEntry();
		// The entry's toString must parse back to the same id and lists.
		back.parseEntry(e.toString());
		assertEquals("d1", back.getId());
		assertEquals(e.getAvailable(), back.getAvailable());
		assertEquals(e.getUnavailable(), back.getUnavailable());
	}
}

/*
 * Room owner agents are checked against the sample shared room calendar. answer() finds an owner's
 * meetings in R1 at one hour of 2006-03-20 and reports their count and whether the owner agrees to
 * give up the room. The last test checks which table the probability owners read their chance
 * from, and that agrees() follows that chance.
 */
package dorvivio.manager.neg;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Random;

import org.junit.Test;

import dorvivio.manager.data.Meeting;
import dorvivio.manager.data.Room;
import dorvivio.manager.data.SharedRoomCalendar;
import dorvivio.manager.data.TimeSlot;
import dorvivio.manager.sched.SimpleRoomSchedulerTest;

public class RoomOwnerTest {

	/**
	 * Each call parses a fresh calendar, so one answer cannot affect the next.
	 */
	static String answer(RoomOwnerA owner, int hour) throws Exception {
		SharedRoomCalendar cal = SimpleRoomSchedulerTest.sampleCalendar();
		owner.setSharedRCal(cal);
		TimeSlot ts = new TimeSlot(String.format("2006-03-20 [%02d:00 -0500]", hour));
		Room r = cal.getRoomFromId("R1");
		ArrayList mine = owner.myMeetingsForTime(ts, r);
		return mine.size() + (owner.agrees(mine, ts, r) ? " yes" : " no");
	}

	@Test
	public void fixedOwnersAgreeOrRefuse() throws Exception {
		// RoomOwnerA gives up its meeting's room, while RoomOwnerD refuses.
		assertEquals("1 yes", answer(new RoomOwnerA(null, "ownA", null, null, null), 9));
		assertEquals("1 no", answer(new RoomOwnerD(null, "ownD", null, null, null), 10));
	}

	@Test
	public void ownerBAgreesWhenAnotherRoomIsFree() throws Exception {
		// at 10 every room holds a meeting; at 9 the hotel rooms are free
		assertEquals("1 no", answer(new RoomOwnerB(null, "ownD", null, null, null), 10));
		assertEquals("1 yes", answer(new RoomOwnerB(null, "ownA", null, null, null), 9));
	}

	@Test
	public void probabilityOwnersUseTheChanceOfTheirMeetingsType() throws Exception {
		// The meeting's type is 4, the key used in both maps below, with one attendant.
		Meeting small = new Meeting("o", "m", "o", 4, new java.util.Vector());
		small.addAttendant("o");
		HashMap byType = new HashMap();
		byType.put(4, 0.3);
		RoomOwnerSimpMTypeProb m = new RoomOwnerSimpMTypeProb(null, "o", null, null, null, byType);
		assertEquals(0.3, m.chance(small), 0);
		HashMap sizes = new HashMap();
		sizes.put("small", 0.8);
		HashMap bySize = new HashMap();
		// Keys are the type, then a size class; the one-attendant meeting is read under "small".
		bySize.put(4, sizes);
		RoomOwnerSimpleTwoProb two = new RoomOwnerSimpleTwoProb(null, "o", null, null, null, bySize);
		assertEquals(0.8, two.chance(small), 0);
		// A null map falls back to DEFAULT_YES.
		assertEquals("no entry", RoomOwnerSimpMTypeProb.DEFAULT_YES, new RoomOwnerSimpMTypeProb(null, "o", null, null, null, null).chance(small), 0);

		ArrayList mine = new ArrayList();
		mine.add(small);
		// The seed makes the run repeatable; at chance 0.3 the expected 300 yes answers out of
		// 1000 lie well inside 240..360.
		m.rand = new Random(1);
		int yes = 0;
		for (int i = 0; i < 1000; i++)
			if (m.agrees(mine, null, null))
				yes++;
		assertTrue("" + yes, yes > 240 && yes < 360);
	}
}

package dorvivio.manager.neg;

import dorvivio.manager.data.Meeting;
import dorvivio.manager.data.Room;
import dorvivio.manager.data.TimeSlot;
import dorvivio.manager.sched.Scheduler;
import dorvivio.manager.sim.MessageCommunicator;
import dorvivio.manager.sys.RManagerIO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

/**
 * A room owner that gives up the room held by each of its meetings there with
 * the chance that its map gives for the meeting's type (the true owners file,
 * through AgentInfo). Where the map holds a map of sizes for a type, the size
 * of the meeting (small, medium or large by its attendees) picks the chance.
 * A type missing from the map gets DEFAULT_YES.
 */
public class RoomOwnerSimpMTypeProb extends RoomOwnerA {
    public static final double DEFAULT_YES = 0.5;
    public static final int SMALL = 3;
    public static final int MEDIUM = 10;

    HashMap prob;
    Random rand = new Random();

    public RoomOwnerSimpMTypeProb(RManagerIO ioManager, String owner_id, String userPrefs,
				  Scheduler ozone, MessageCommunicator mComm, HashMap prob) {
	super(ioManager, owner_id, userPrefs, ozone, mComm);
	this.prob = prob;
    }

    public static String sizeLabel(Meeting m) {
	int n = m.getNumAttendants();
	return n <= SMALL ? "small" : (n <= MEDIUM ? "medium" : "large");
    }

    /** the chance of yes for meeting m */
    protected double chance(Meeting m) {
	Object p = prob == null ? null : prob.get(new Integer(m.type));
	if (p instanceof HashMap)
	    p = ((HashMap) p).get(sizeLabel(m));
	return p == null ? DEFAULT_YES : ((Double) p).doubleValue();
    }

    protected boolean agrees(ArrayList mine, TimeSlot ts, Room r) {
	for (int i = 0; i < mine.size(); i++)
	    if (rand.nextDouble() >= chance((Meeting) mine.get(i)))
		return false;
	return true;
    }
}

package dorvivio.manager.neg;

import dorvivio.manager.sched.Scheduler;
import dorvivio.manager.sim.MessageCommunicator;
import dorvivio.manager.sys.RManagerIO;

import java.util.HashMap;

/**
 * A room owner that gives up its room with the chance that its map gives for
 * the type and the size (small, medium, large by attendees) of its meeting
 * there: the map of RoomOwnerSimpMTypeProb, always of sizes.
 */
public class RoomOwnerSimpleTwoProb extends RoomOwnerSimpMTypeProb {

    public RoomOwnerSimpleTwoProb(RManagerIO ioManager, String owner_id, String userPrefs,
				  Scheduler ozone, MessageCommunicator mComm, HashMap prob) {
	super(ioManager, owner_id, userPrefs, ozone, mComm, prob);
    }
}

/*
 * A room owner that says no whenever it holds its own meeting in the requested room at that hour;
 * RoomOwnerA still says yes when it holds no meeting there.
 */
package dorvivio.manager.neg;

import dorvivio.manager.data.Room;
import dorvivio.manager.data.TimeSlot;
import dorvivio.manager.sched.Scheduler;
import dorvivio.manager.sim.MessageCommunicator;
import dorvivio.manager.sys.RManagerIO;

import java.util.ArrayList;

/** A room owner that never gives up its room. */
public class RoomOwnerD extends RoomOwnerA {

    public RoomOwnerD(RManagerIO ioManager, String owner_id, String userPrefs,
		      Scheduler ozone, MessageCommunicator mComm) {
	super(ioManager, owner_id, userPrefs, ozone, mComm);
    }

    protected boolean agrees(ArrayList mine, TimeSlot ts, Room r) {
	return false;
    }
}

package dorvivio.manager.neg;

import dorvivio.manager.data.Room;
import dorvivio.manager.data.TimeSlot;
import dorvivio.manager.sched.Scheduler;
import dorvivio.manager.sim.MessageCommunicator;
import dorvivio.manager.sys.RManagerIO;

import java.util.ArrayList;

/**
 * A room owner that gives up its room when another room of the shared
 * calendar is free at that hour, so that its meeting can move there.
 */
public class RoomOwnerB extends RoomOwnerA {

    public RoomOwnerB(RManagerIO ioManager, String owner_id, String userPrefs,
		      Scheduler ozone, MessageCommunicator mComm) {
	super(ioManager, owner_id, userPrefs, ozone, mComm);
    }

    protected boolean agrees(ArrayList mine, TimeSlot ts, Room r) {
	ArrayList free = new ArrayList(sharedRCal.getFreeRooms(ts));
	free.remove(r.getRoomId());
	return free.size() > 0;
    }
}

package dorvivio.manager.neg;

import dorvivio.manager.data.Room;
import dorvivio.manager.data.RoomTemplate;
import dorvivio.manager.data.Template;
import dorvivio.manager.data.TimeSlot;
import dorvivio.manager.sched.Scheduler;
import dorvivio.manager.sim.MessageCommunicator;
import dorvivio.manager.sys.RManagerIO;

import java.util.ArrayList;

/**
 * A room owner that always agrees to give up its room. Like HotelAgent, it
 * answers each request once, sending the one-slot template back to the
 * requester with the slot possible (yes) or impossible (no); an owner with
 * no meeting of its own in that room and hour says yes. The other owners
 * change only the rule, agrees().
 */
public class RoomOwnerA extends AbstractRoomNegotiator {

    public RoomOwnerA(RManagerIO ioManager, String owner_id, String userPrefs,
		      Scheduler ozone, MessageCommunicator mComm) {
	super(ioManager, owner_id, userPrefs, ozone, mComm);
    }

    /** whether this owner gives up room r at ts, where it holds the meetings mine */
    protected boolean agrees(ArrayList mine, TimeSlot ts, Room r) {
	return true;
    }

    public void receive_message(Template msg, String from) {
	TimeSlot ts = (TimeSlot)((RoomTemplate)msg).getTimeSlotsFromStatus("possible").get(0);
	Room r = sharedRCal.getRoomFromId(ts.location);
	ArrayList mine = myMeetingsForTime(ts, r);
	boolean yes = mine.size() == 0 || agrees(mine, ts, r);
	msg.setStatus(ts, yes ? "possible" : "impossible");
	ioManager.writeLine(" -> " + from + " asks for room " + r.getRoomId() + " at " + ts.toPrettyString()
			    + ": " + (yes ? "yes" : "no"));
	mComm.sendMessage(msg.toLispList(), myUserId, from);
    }
}

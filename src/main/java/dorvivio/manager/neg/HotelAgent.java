/*
 * Answers room-booking requests against a shared room calendar. receive_message takes the first
 * "possible" slot from an incoming room template and looks up the room named by that slot's
 * location. It then asks myMeetingsForTime which meetings in that room at that slot this agent
 * initiated and which are confirmed. With none, the slot stays "possible"; otherwise it becomes
 * "impossible", and the same template goes back to the sender.
 */
package dorvivio.manager.neg;

import dorvivio.manager.data.Meeting;
import dorvivio.manager.data.Room;
import dorvivio.manager.data.RoomTemplate;
import dorvivio.manager.data.Template;
import dorvivio.manager.data.TimeSlot;
import dorvivio.manager.sched.Scheduler;
import dorvivio.manager.sim.MessageCommunicator;
import dorvivio.manager.sim.Simulator;
import dorvivio.manager.sys.RManagerIO;

import java.util.ArrayList;
import java.util.LinkedList;

import org.apache.log4j.Logger;

/** HotelAgent is a class that generally processes requests
 *  for hotel room reservations.
*/
public class HotelAgent extends AbstractRoomNegotiator {
    /**
     * The logger is named after Simulator, so its output is filed under that category.
     */
    static Logger logger = Logger.getLogger(Simulator.class.getName());

    public HotelAgent(RManagerIO ioManager, 
		      String owner_id, 
		      Scheduler ozone,
		      MessageCommunicator mComm){
	
	super(ioManager, owner_id, null, ozone, mComm);
    }

    
    /**
     * Returns an ArrayList of existing meetings that are confirmed which
     * "occupy" the room given at a particular timeslot.
     */
    protected ArrayList myMeetingsForTime(TimeSlot ts, Room room){
	ArrayList ts_list = new ArrayList();
	LinkedList l = sharedRCal.getMeetings(room, ts);
	ioManager.writeLine("hotel mtgs "+room.getRoomId()+" "+room.getId()+" for "+ts+" sz="+l.size());
	for(int i=0; i<l.size(); i++){
	    Meeting m = (Meeting)l.get(i);
	    // A meeting occupies the room only if this agent initiated it and its true status is
	    // exactly "confirmed"; other meetings are logged and skipped.
	    if(m.initiator.equals(myUserId)
	       && sharedRCal.getTrueMeetingStatus(m.getMeetingId()).equals("confirmed") ) {
		ioManager.writeLine(" hotel OCCUPIED mt="+m.getMeetingId()+" tst="+ sharedRCal.getTrueMeetingStatus(m.getMeetingId()));
		ts_list.add(m);
	    }
	    else
		ioManager.writeLine(" hotel unknown mt ("+m.initiator+")=("+myUserId+")="+ m.initiator.equals(myUserId)+" "+sharedRCal.getTrueMeetingStatus(m.getMeetingId())+" confirmed?"+sharedRCal.getTrueMeetingStatus(m.getMeetingId()).equals("confirmed")+" tst="+ sharedRCal.getTrueMeetingStatus(m.getMeetingId()));
	}
	return ts_list;
    }

    public void receive_message (Template msg, String from) {
	
	// The message must be a RoomTemplate with at least one "possible" slot, or the cast or get(0)
	// fails; only that first slot is answered.
	TimeSlot ts = (TimeSlot)((RoomTemplate)msg).getTimeSlotsFromStatus("possible").get(0);
	Room r = sharedRCal.getRoomFromId(ts.location);
	ArrayList l = myMeetingsForTime(ts, r);
	if(l.size() == 0)
	    msg.setStatus(ts, "possible");
	else
	    msg.setStatus(ts, "impossible");
	ioManager.writeLine("\n -> Received request...");
	ioManager.writeLine("   * room "+r.getRoomId()+" for "+ts.toParseString());
	ioManager.writeLine("\n");


	// The reply is the incoming template itself, with its slot status updated.
	mComm.sendMessage(msg.toLispList(), myUserId, from);
    }
}

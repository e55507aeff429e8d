/*
 * Adds a shared room calendar to the negotiator base and loads its reservations into the room
 * scheduler. The override of initializeScheduler also runs from the inherited set_calendar and
 * from setSharedRCal, so the shared calendar should be set before those calls. With a
 * SimpleRoomScheduler the calendar is handed over directly. Any other scheduler is fed templates
 * and availability estimates, unless SchedulerInvoker.REUSE_SHARED_CAL is set. The two protected
 * helpers filter the shared calendar's meetings for a room and slot down to those this user
 * initiated.
 */
package dorvivio.manager.neg;

import dorvivio.manager.data.Meeting;
import dorvivio.manager.data.Room;
import dorvivio.manager.data.SharedRoomCalendar;
import dorvivio.manager.data.TimeSlot;
import dorvivio.manager.sched.Scheduler;
import dorvivio.manager.sched.SimpleRoomScheduler;
import dorvivio.manager.sim.MessageCommunicator;
import dorvivio.manager.sys.RManagerIO;
import dorvivio.manager.sys.SchedulerInvoker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

public abstract class AbstractRoomNegotiator extends AbstractNegotiator{

    SharedRoomCalendar sharedRCal;

    public AbstractRoomNegotiator(RManagerIO ioManager, String owner_id, 
				  String logName, Scheduler ozone,
				  MessageCommunicator mComm){
	super(ioManager, owner_id, logName, ozone, mComm);
	sharedRCal = null;
    }
    public AbstractRoomNegotiator(RManagerIO ioManager, String owner_id, 
				  String logName, Scheduler ozone,
				  MessageCommunicator mComm,
				  SharedRoomCalendar sharedRCal){
	super(ioManager, owner_id, logName, ozone, mComm);
	this.sharedRCal = sharedRCal;
    }


    /**
     * Reloads the scheduler right away, so the scheduler always reflects the calendar that was set
     * last.
     */
    public void setSharedRCal(SharedRoomCalendar sharedRCal){
	this.sharedRCal = sharedRCal;
	initializeScheduler();
    }

    public SharedRoomCalendar getSharedRCal(){
	return sharedRCal;
    }

    /**
     * Initialize the room scheduler with the scheduled meetings from the shared room calendar
     */
    public void initializeScheduler(){
	try{
	    if (ozone instanceof SimpleRoomScheduler){
		SimpleRoomScheduler srs = (SimpleRoomScheduler)ozone;
		srs.set_calendar(sharedRCal);
	    }else{
		// A null scheduler skips loading entirely; otherwise sharedRCal must be non-null here, or
		// the exception handler below ends the process.
		if(ozone != null){
		    if (!SchedulerInvoker.REUSE_SHARED_CAL){
			ArrayList roomTemps = sharedRCal.toTemplates();
			Vector initialMeetings = new Vector(roomTemps);
			ozone.processRoomRequestList(initialMeetings);
			HashMap estimation = sharedRCal.getEstimation();
			if (estimation != null){
			    Iterator iter = estimation.keySet().iterator();
			    String key;
			    while(iter.hasNext()){
				// Each estimation value must be a HashMap and ozone a SchedulerInvoker, or the
				// cast throws and the catch exits.
				key = (String)iter.next();
				((SchedulerInvoker)ozone).updateAvailabilityList((HashMap)estimation.get(key), key);
			    }
			}
		    }
		    else{
			System.out.println("Sharedroomcarlenda was initialized in the lisp application for Y2Redo test....");
		    }
		}
	    }
	}catch(Exception e)
	    {
		System.out.println(e);
		e.printStackTrace();
		// Any exception while loading stops the whole process with status 1, so a negotiator never
		// continues with a partly loaded schedule.
		System.exit(1);
	    }
    }

    /**
     *Check if this user has reserved the room for the time slot
     *@param ts TimeSlot
     *@param room Room
     */
    protected boolean ownMeetingForTime(TimeSlot ts, Room room){
	// A meeting counts as this user's when its initiator equals myUserId; the first match ends the
	// scan.
	LinkedList l = sharedRCal.getMeetings(room, ts);
	for(int i=0; i<l.size(); i++){
	    if(((Meeting)l.get(i)).initiator.equals(myUserId))
		return true;
	}
	return false;
    }

    /**
     * A method like ownMeetingForTime but it returns the list of this user's meetings.
     *@param ts TimeSlot
     *@param room Room
     */
    protected ArrayList myMeetingsForTime(TimeSlot ts, Room room){
	ArrayList ts_list = new ArrayList();
	LinkedList l = sharedRCal.getMeetings(room, ts);
	for(int i=0; i<l.size(); i++){
	    if(((Meeting)l.get(i)).initiator.equals(myUserId))
		ts_list.add(l.get(i));
	}
	return ts_list;
    }

}

package dorvivio.manager.neg;

import dorvivio.manager.data.Calendar;
import dorvivio.manager.data.Meeting;
import dorvivio.manager.data.Template;
import dorvivio.manager.data.TimeSlot;
import dorvivio.manager.sim.MessageCommunicator;
import dorvivio.manager.sys.RManagerIO;
import dorvivio.manager.sys.SchedulerInvoker;

import java.util.Vector;

/**
 * Extends the BumpingNegotiator scheme;
 * overloads the method <code>handleMeetingRequest_attendee</code> to
 * call back the initiator with some other pending time slot advice.
 * <p>
 */
public class CPNegotiator extends BumpingNegotiator {

    public CPNegotiator (RManagerIO o, 
			 String owner ,
			 String attachedIds ,
                         SchedulerInvoker ozone ,
			 MessageCommunicator mComm) {
	
        super (o,owner,attachedIds,ozone,mComm);
    }



    /**
     * Answers a meeting request with a counter proposal.
     *
     */
    public boolean handleMeetingRequest_attendee(Meeting existing, Template req) {
	return handleMeetingRequestWithCounterProposal(existing, req);
    }
    
    public boolean handleMeetingRequestWithCounterProposal(Meeting existing, Template req) {
	boolean hasOpen = false;
	Vector confirmedSlots = req.getPendingTimeSlots();
	TimeSlot myTS;
	TimeSlot requestTS;
	for (int i = 0; i < confirmedSlots.size(); i++){
	    requestTS = (TimeSlot)confirmedSlots.get(i);
	    // Same times as requested, free to move within the whole day
	    myTS = new TimeSlot();
	    myTS.earliestStartTime = Calendar.dayToStartTime(requestTS.day());
	    myTS.latestFinishTime = Calendar.dayToEndTime(requestTS.day());
	    myTS.startTime  = requestTS.startTime;
	    myTS.finishTime = requestTS.finishTime;
	    boolean success = reserveOneSlot(existing,myTS, null);
	    if (success){
		hasOpen = true;
	    }
	}
	String source = req.getInitiator();
	printStatus("Responding to "+ source+" with "+
		    existing.getPendingTimeSlots().size()+
		    " pending slots",0);
	mComm.sendMessage(existing.toLispList(), myUserId, source);
	return hasOpen;
    }
}

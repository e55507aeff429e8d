package dorvivio.manager.neg;

import dorvivio.manager.data.Calendar;
import dorvivio.manager.data.Meeting;
import dorvivio.manager.data.Template;
import dorvivio.manager.data.TimeSlot;
import dorvivio.manager.sched.Scheduler;
import dorvivio.manager.sim.MessageCommunicator;
import dorvivio.manager.sim.Utility;
import dorvivio.manager.sys.RManagerIO;
import dorvivio.manager.sys.RManagerIOSystem;

import java.util.HashMap;
import java.util.Random;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * Version of negotiator in which the user is asked to confirm each
 * requested meeting slot.
 */
public class InteractiveNegotiator extends AbstractNegotiator {
    //{{{ TRACE

    private void TRACE(String fun)
    {
    }
    //}}}

    //{{{ Variables
    /** bumping modes */
    public int opt_bumpMode = ALWAYS;
    /**
     * These values are compared with ==, and setOptions also stores the rule types below in
     * opt_bumpMode.
     */
    public static int NEVER  = 0;
    public static int ALWAYS = 1;
    public static int MIXED  = 2;

    /** types of rules */
    public static int NUM_ATTENDEES = 3;
    public static int MTG_ID        = 4;
    public static int PREDEFINED_KIND = 5;
    public static int WEIGHTED_NUM_ATTENDEES = 6;
    public static int PROBABILITY_RULE       = 7;
    public static int LASTRESORT             = 10;

    /** after X rounds begin bumping */
    public int opt_bumpRound = -1;

    /** number of proposed slots to send to scheduler */
    public int opt_pslots = 1;

    /** should we use taboo times during bumping? */
    public int opt_bumpTaboo = 0;

    /** slots the user already rejected or accepted, keyed by slot string */
    Random   RAND            = new Random(666);
    /**
     * These maps live on the negotiator, not on a meeting. A slot answered once is answered the
     * same way for every later meeting. Only the key, the slot's string form, matters; the stored
     * values are null.
     */
    public HashMap rejectedSlots = new HashMap();
    public HashMap acceptedSlots = new HashMap();
    //}}}

    public InteractiveNegotiator(RManagerIO   _ioManager,  String myUserId,
				 String       myCalendarId,
				 Scheduler _ozone,
				 MessageCommunicator mComm)
    {
	super(_ioManager, myUserId, myCalendarId, _ozone, mComm);
	
	negLogger = new MutableNegotiationLog();
    }

    /**
     * Process external message.
     */
    public void receive_message(Template t, String from) {
        System.out.println("receive_message: " + from);

	// Send template to appropriate handler.
	if (t.getInitiator().equals(myUserId)) {
	    handleMessage_initiator(t, from);
	}
	else {
	    handleMessage_attendee(t);
	}

	// The calendar is told it changed after every message, whichever handler ran.
	calendar.updated();
    }

    //{{{ Initiator events

    public void handleMessage_initiator(Template t, String from) {
        System.out.println("handling message from "+from);
	String mId = t.getMeetingId();
	Meeting mtg = calendar.getMeeting(mId);

	if (mtg == null) {
            System.out.println("new meeting");
	    newState_initiator(t);
	}
	else if (mtg.isPending()) {
            System.out.println("old meeting");
	    pendingState_initiator(t, from);
	}
	else if (mtg.isConfirmed() || mtg.isBumped()) {
            System.out.println("isConfirmed or isBumped");
	    confirmedState_initiator(t, from);
	}
	else {
	    //{{{ Unknown state - print error message
	    System.out.println(myUserId + " Initiator: Meeting " + mId +
			" is not in new, pending, confirmed or bumped state! ");
	    System.out.println(myUserId + " Probably failed.");
	    //}}}
	}	
    }
    
    /**
     * Set up reschedulable bumped meeting.
     */
    public void newState_initiator(Meeting bumpedMeeting) {
	TRACE("newState_initiator: meeting");

	// Create taboo time slot information for dummy meeting.
	Meeting r = new Meeting(bumpedMeeting);
	// The copy keeps bumpedBy and takes the lost slot as a taboo time. Taboo times are avoided in
	// later searches only when opt_bumpTaboo is 1.
	r.bumpedBy = bumpedMeeting.bumpedBy;
	TimeSlot tt = bumpedMeeting.getBumpedTimeSlot();
	r.tabooTimes.add(tt);
	logTaboo(r, tt);

	// Add dummy meeting to calendar and initiate meeting.
	calendar.addMeeting(r);
        
	// The copy goes into the calendar first, so the Template overload finds it. It then reuses the
	// copy with its taboo list instead of building a fresh meeting and log entry.
	numBumps++;
	newState_initiator(r.toTemplate());
    }

    
    /**
     * Start scheduling a new meeting without going through user
     * interface.
     */
    public void newState_initiator(Template t) {
	TRACE("newState_initiator: request");
	String mId = t.getMeetingId();
       
	Meeting mtg = calendar.getMeeting(mId);
	// A meeting already in the calendar is reused, for example a rescheduled copy. In that case no
	// new log entry is started here.
	if (mtg == null) {
	    mtg = new Meeting(myUserId, t);
	    calendar.addMeeting(mtg);

	    negLogger.addEntry(mtg.getMeetingId());
	    negLogger.setStartTime(mtg.getMeetingId(), Utility.TimeMS());
	    negLogger.setResult(mtg.getMeetingId(),false);
	}

	logStatusChange(mtg, null);

	openMeetings.add(mtg.getMeetingId());

	// Try to add slots to meeting.
	if (! handleMeetingRequest_initiator(mtg, null)) {
	    printStatus(myUserId + ": Scheduling done for " + mtg.getMeetingId() + "(fail, no slots)", 0);
	    System.out.println(myUserId + ": Scheduling done for " + mtg.getMeetingId() + "(fail, no slots)");

	    negLogger.setResult(mtg.getMeetingId(), false);
	    negLogger.setEndTime(mtg.getMeetingId(), Utility.TimeMS());

	    logFailure(mtg);

	    openMeetings.remove(mtg.getMeetingId());
	}
	else {
	    // Deal with one-attendee meetings.
	    if (mtg.getAttendantIds().size() == 1) {
		confirmMeeting(mtg, checkForAgreement(mtg), false);
		handleBumpedMeetings(mtg);

                negLogger.setResult(mtg.getMeetingId(),true);
		negLogger.setEndTime(mtg.getMeetingId(), Utility.TimeMS());

		openMeetings.remove(mtg.getMeetingId());
	    }
	    else {
		//{{{ Send meeting request to other attendants
                    System.out.println(myUserId+": Initiating meeting "+mtg.getMeetingId());
		    printStatus("Initiating meeting " + mtg.getMeetingId(), 0);
		    
		    // Clear response bits to prepare for other agents' responses.
		    mtg.clearResponseBits();
		    // The initiator expects one response bit per other attendee and per pending slot.
		    // pendingState_initiator waits until every bit is set.
		    Vector aIds = mtg.getAttendantIds();
		    Vector pts  = mtg.getPendingTimeSlots();
		    for (int i=0; i<aIds.size(); i++) {
			String aId = (String) aIds.get(i);
			if (! aId.equals(myUserId)) {
			    for (int j=0; j<pts.size(); j++) {
				mtg.addResponseBit(aId, 
						   (TimeSlot)pts.get(j));
			    }
			}
		    }
		
		sendMeetingRequest(mtg);
		//}}}
	    }
	}
    }

    /**
     * Send meeting request to other agents.
     */
    public void sendMeetingRequest(Meeting mtg) {
	TRACE("sendMeetingRequests");
	
        // Create second meeting template containing properties of this meeting
        // with pending time slots.
        Template t = new Template(mtg.toTemplate());
	t.clearTimeSlots();
	Vector pts = mtg.getPendingTimeSlots();
	for (int i=0; i<pts.size(); i++)
	    t.addTimeSlot((TimeSlot) pts.get(i),"pending");
    	
        // Send to each of the attendees who are not myself.
        Vector aIds = mtg.getAttendantIds();
        for (int j=0; j<aIds.size(); j++) {
             String aId = (String) aIds.get(j);
             if (! aId.equals(myUserId)){
		negLogger.incMessageCount(mtg.getMeetingId());
		mComm.sendMessage(t.toLispList(), myUserId, aId);
	    }
        } 

	TRACE("end sendMeetingRequests");
    }

    /**
     * Process meeting reply from attendant.
     */
    public void pendingState_initiator(Template t, String attendantId) {
	System.out.println("pendingState_initiator");
    	Meeting mtg = calendar.getMeeting(t.getMeetingId());
	System.out.println(" Response for meeting " + mtg.getMeetingId() + " from " + attendantId);
	Vector ts = t.getTimeSlots();
	for (int i=0; i<ts.size(); i++) {
	    TimeSlot slot = (TimeSlot) ts.elementAt(i);
	    System.out.println("setting status to: " + t.getStatus(slot));
	    // Each reply sets the bits only for the slots it names. A round closes once every attendee
	    // has answered for every slot.
	    mtg.setTimeSlotStatus(attendantId, slot, t.getStatus(slot));
	    mtg.setResponseBit(attendantId, slot);
	}

	// See if we have all the replies we need.
	if (! mtg.allResponseBitsSet()) {
	    return;
	}
	// The round count goes up only for a complete round. setBumpingStrategy uses it to switch
	// bumping on in MIXED mode.
	negLogger.incRoundCount(mtg.getMeetingId());

	// See if there is an intersection of suitable pending time slots.
	TimeSlot reservedSlot = checkForAgreement(mtg);
	if (reservedSlot != null) {
	    System.out.println(myUserId + ": Scheduling done for " + mtg.getMeetingId() + "(success)");
	    //{{{ Yay!  We scheduled a meeting.  Now confirm!
	    confirmMeeting(mtg, reservedSlot, true);

	    // Finish up any rescheduling of bumped meetings.
	    handleBumpedMeetings(mtg);

	    negLogger.setResult(mtg.getMeetingId(),true);
	    negLogger.setEndTime(mtg.getMeetingId(), Utility.TimeMS());

	    openMeetings.remove(mtg.getMeetingId());
	    //}}}
	}
	else {
	    //{{{ No intersection was found.  We need to try more pending time slots for attendants.
	    System.out.println(myUserId+": No intersection found.");
	    if (handleMeetingRequest_initiator(mtg, null)) {
		printStatus(" Starting next iteration for meeting " + mtg.getMeetingId() + 
		    " with " + mtg.getPendingTimeSlots().size() + " pending slots", 0);
		System.out.println(myUserId+": Starting next iteration for meeting " + mtg.getMeetingId() + 
		    " with " + mtg.getPendingTimeSlots().size() + " pending slots");
		// Clear out response bits.
		mtg.clearResponseBits();
		Vector aIds = mtg.getAttendantIds();
		Vector pts  = mtg.getPendingTimeSlots();
		for (int i=0; i<aIds.size(); i++) {
		    String aId = (String) aIds.get(i);
		    if (! aId.equals(myUserId)) {
			for (int j=0; j<pts.size(); j++) {
			    mtg.addResponseBit(aId, 
					       (TimeSlot)pts.get(j));
			}
		    }
		}
		
		// Send to each of the attendees who are not myself.
		sendMeetingRequest(mtg);
	    }
	    else {
		// A forced bumping attempt is made before giving up only when opt_bumpMode equals
		// LASTRESORT.
		if (opt_bumpMode == LASTRESORT){
		    // Bump another meeting?
		    // See if there is an intersection of suitable pending time slots.
		    System.out.println(myUserId + ": Unable to find any more slots.");
		    System.out.println(myUserId + ": Trying bumping.");
		    TimeSlot reservedWithBumping = checkForAgreementWithBumping(mtg);
		    if (reservedWithBumping != null) {
			System.out.println(myUserId + ": Scheduling done for " + mtg.getMeetingId() + "(success)");
			//{{{ Yay!  We scheduled a meeting.  Now confirm!
			confirmMeeting(mtg, reservedWithBumping, true);

			// Finish up any rescheduling of bumped meetings.
			handleBumpedMeetings(mtg);

			negLogger.setResult(mtg.getMeetingId(),true);
			negLogger.setEndTime(mtg.getMeetingId(), Utility.TimeMS());

			openMeetings.remove(mtg.getMeetingId());
			return;
			//}}}
		    }
		}
		//{{{ Exhausted all possibilities.  Cancel the meeting
		//    and notify the attendees.  The meeting is a failure.
		printStatus("Unable to find an agreed upon time for " + mtg.getMeetingId() + "!", 0);
		System.out.println(myUserId + ": Scheduling done for " + mtg.getMeetingId() + 
		    "(fail, no intersection and no more slots)");

		negLogger.setResult(mtg.getMeetingId(),false);
                negLogger.setEndTime(mtg.getMeetingId(), Utility.TimeMS());
		logFailure(mtg);
		
		// Free reservations.
		freeReservedSlots(mtg);
		
		Template t2 = new Template(mtg.toTemplate());
		t2.clearTimeSlots();

		// Tell other attendants.
		t2.addTimeSlot(calendar.getFullRange(),"impossible");
		// An impossible status over the calendar's full range tells each other attendee to release
		// whatever it reserved for this meeting.
		Vector aIds = mtg.getAttendantIds();
        	for (int j=0; j<aIds.size(); j++) {
            	    String aId = (String) aIds.elementAt(j);
            	    if (! aId.equals(myUserId)){
			negLogger.incMessageCount(t2.getMeetingId());
			mComm.sendMessage(t2.toLispList(), myUserId, aId);
		    }
        	}
	
		// Finish up any rescheduling of bumped meetings.
		handleBumpedMeetings(mtg);
		// Meetings bumped by this failed one are still reinstated or rescheduled before the
		// meeting is closed.
		openMeetings.remove(mtg.getMeetingId());	    
		//}}}
	    }
	    //}}}	
	}
    }

    /**
     * Handles replies that come back from our attendants who are
     * telling us that our time slot we were originally in has turned
     * impossible.
     */
    public void confirmedState_initiator(Template t, String from) {
        TRACE("confirmedState_initiator");
        
        Vector x = t.getImpossibleTimeSlots();
        if (x.size() == 0) {
            return;
        }
        
        // Delete reserved time slot and clean up.
        TimeSlot bumpedTimeSlot = (TimeSlot) x.elementAt(0);
        // Only the first impossible slot in the reply is compared with the slot this meeting
        // holds.
        Meeting mtg = calendar.getMeeting(t.getMeetingId());
        TimeSlot reservedSlot = mtg.getConfirmedTimeSlot();
	if (reservedSlot == null) {
	    reservedSlot = mtg.getBumpedTimeSlot();
            if (reservedSlot == null){
                // problem
                System.out.println("error line 229");
                Utility.waitForKey(true);
            }
	}
	
        if (reservedSlot.equals(bumpedTimeSlot)) {
            System.out.println(myUserId + ": De-confirming meeting " + mtg.getMeetingId());
            printStatus(" De-confirming meeting " + mtg.getMeetingId(), 0);

            // Free reserved slots and delete the meeting.
	    freeReservedSlots(mtg);
	    calendar.deleteMeeting(mtg.getMeetingId());

	    // Create new meeting and initiate negotiation again.
	    Meeting r = new Meeting(mtg);
	    // The copy remembers that the reporting attendee cannot make the lost slot, and it avoids
	    // that slot as a taboo time.
	    r.setTimeSlotStatus(from, bumpedTimeSlot, "impossible");
	    r.tabooTimes.add(bumpedTimeSlot);
	    logTaboo(r, bumpedTimeSlot);

	    // Add dummy meeting to calendar and initiate meeting.
	    calendar.addMeeting(r);
	    
            // The log entry is restarted under the same meeting id, because the replacement keeps
            // the id.
            negLogger.addEntry(mtg.getMeetingId());
            negLogger.setStartTime(mtg.getMeetingId(), Utility.TimeMS());
            negLogger.setResult(mtg.getMeetingId(),false);
	    
            Template t2 = new Template(mtg.toTemplate());
            t2.clearTimeSlots();
            t2.addTimeSlot(bumpedTimeSlot, "impossible");
	    Vector attendantIds = r.getAttendantIds();
	    // The notice is sent only when there are more than two attendees, this agent included. The
	    // loop also reaches the attendee who reported the conflict.
	    if (attendantIds.size() > 2) {
		for (int i=0; i<attendantIds.size(); i++) {
		    String who = (String) attendantIds.elementAt(i);
		    if (! who.equals(myUserId))
		    {
			negLogger.incMessageCount(t2.getMeetingId());
			mComm.sendMessage(t2.toLispList(), myUserId, who);
		    }
		}
	    }
            
            numBumps++;
            newState_initiator(r.toTemplate());
        }
    }

    /**
     * Lets the scheduler reserve one slot within a search range.  If
     * no bumped slot is given, the full range of the calendar is used;
     * otherwise the search range keeps the calendar's full range but
     * the bumped slot's start and finish times.
     */
    public boolean handleMeetingRequest_initiator2(Meeting mtg, 
						   TimeSlot bumpedSlot) {
        TRACE("handleMeetingRequest_initiator2");
	TimeSlot searchRange;
	// With no bumped slot, the search covers the full range on a random day. Otherwise it keeps
	// the calendar's full window but uses the bumped slot's start and finish.
	if (bumpedSlot == null) {
	    searchRange = calendar.getFullRangeOnRandomDay();
	}
	else {
	    TimeSlot x = bumpedSlot;
	    TimeSlot y = calendar.getFullRange();
	    
	    searchRange = new TimeSlot();
	    searchRange.earliestStartTime = y.earliestStartTime;
	    searchRange.latestFinishTime  = y.latestFinishTime;
	    searchRange.startTime         = x.startTime;
	    searchRange.finishTime        = x.finishTime;
	}
	
	
	// Get list of times to avoid.
        Vector ignoreTimes = mtg.getAllImpossibleUnion();
        if (opt_bumpTaboo == 1) {
            for (int i=0; i<mtg.tabooTimes.size(); i++) {
                TimeSlot tt = (TimeSlot) mtg.tabooTimes.get(i);
                if (! ignoreTimes.contains(tt)) {
                    ignoreTimes.add(tt);
                }
            }
        }
        // Success is judged by a change in the number of pending slots, not by reserveOneSlot's
        // return value.
        int n = mtg.getPendingTimeSlots().size();
	reserveOneSlot(mtg, searchRange, ignoreTimes);
	int m = mtg.getPendingTimeSlots().size();

	// Check for success.
	return (n != m ? true : false);
    }

    /**
     * Reserves time slots for meeting.  Picks a random free slot and
     * reserves it; if there is none and bumping is allowed, lets the
     * scheduler choose a slot instead.
     */
    public boolean handleMeetingRequest_initiator(Meeting mtg, 
						  TimeSlot requestedSlot) {
	TRACE("handleMeetingRequest_initiator");
	
	// Get taboo slots.
	Vector ignoreTimes = mtg.getAllImpossibleUnion();
	if (opt_bumpTaboo == 1) {
	    for (int i=0; i<mtg.tabooTimes.size(); i++) {
		TimeSlot tt = (TimeSlot) mtg.tabooTimes.get(i);
		if (! ignoreTimes.contains(tt)) {
		    ignoreTimes.add(tt);
		}
	    }
	}
	
	// Get free slot.
	TimeSlot freeSlot = Calendar.getRandomFreeSlot(calendar,
				ignoreTimes, RAND);
	
	// Should we clear a time slot?
	boolean doClear = false;

	if (doClear) {
	    return handleMeetingRequest_initiator2(mtg, requestedSlot);
	}
	else if (freeSlot == null && opt_bumpMode != NEVER) {
	    // When no free slot exists and bumping is not NEVER, the scheduler searches instead. Both
	    // callers pass null here, so that search covers the random-day range.
	    return handleMeetingRequest_initiator2(mtg, requestedSlot);
	}
	else if (freeSlot == null) {
	    return false;
	}
	else {
	    int n = mtg.getPendingTimeSlots().size();
	    // reserveOneSlot returns false without asking the scheduler when the slot is already
	    // pending.
	    if (! reserveOneSlot(mtg, freeSlot, ignoreTimes)) {
		System.out.println("Requested free slot " + 
				   freeSlot.toPrettyString() + 
				   " not reserved by scheduler.");
		System.out.println(mtg.toTemplate().toString());
		calendar.printCalendar(new RManagerIOSystem(""));
		Utility.waitForKey(true);
	    }
	    int m = mtg.getPendingTimeSlots().size();
	    
	    // Check for success.
	    return (n != m ? true : false);
	}
    }
    //}}}

    //{{{ Attendee events

    // build up string to confirm meeting request
    private String confirmStringFromTemplate(Template t, int n)
    {

	Vector ts = t.getTimeSlots();
	System.out.println("size: " + ts.size());

	String x = "Accept this meeting?\n\n";
	x += "Initiator: " + t.getInitiator() + "\n";
	// n must be a valid index into the template's time slots. The caller looks it up from one of
	// the template's own pending slots.
	x += "Start time: "+ ((TimeSlot) ts.get(n)).startTime +"\n";
	x += "Finish time: "+ ((TimeSlot) ts.get(n)).finishTime;
	return x;
    }

    // reject requested slot
    private void rejectMeetingRequest(Meeting mtg, 
				Template t, 
				TimeSlot jSlot)
    {
	//create template to be sent back to initiator
	t.addTimeSlot(jSlot, "impossible");

        System.out.println("template after reject: \n"+t);
	    
        // send to meeting initiator
        mComm.sendMessage(t.toLispList(), myUserId, t.getInitiator());

        System.out.println("status after reject: "+t.getStatus(jSlot));	    
    }
    
    // confirm requested slot
    private void confirmMeetingRequest(Meeting mtg, Template t)
    {
	System.out.println("confirmMeetingRequest");

	Vector slotsFromInitiator = t.getPendingTimeSlots();
	boolean accepted = false;

         // add attendee states into the meeting's time slot list, confirm with user, and send back reply
 
        for (int i=0; i<slotsFromInitiator.size(); i++) {
     	    System.out.println("CONFIRM SIZE: " + slotsFromInitiator.size());
	    TimeSlot el = (TimeSlot) slotsFromInitiator.get(i);

            // create dialog window with confirm text
            String mess = confirmStringFromTemplate(t, Template.indexOf(t.getTimeSlots(), el));

            int agree = 1; 
            // A slot rejected earlier is marked impossible on both the template and the meeting
            // without showing a dialog again.
            if(rejectedSlots.containsKey(el.toString()))
            {
                // already asked about this slot
                System.out.println("already asked about this one");
		t.addTimeSlot(el, "impossible");
		mtg.setTimeSlotStatus(myUserId, el, "impossible"); // an accepted slot's reply is the meeting's
            } else if (!acceptedSlots.containsKey(el.toString()))  {
                
		// The dialog is modal and blocks until the user answers. Any answer but YES, including
		// closing the dialog, counts as a rejection.
		agree =  JOptionPane.showConfirmDialog(null,mess,
					myUserId+": Confirm Meeting" ,JOptionPane.YES_NO_OPTION); 
			
		// Check for bumping
		if (agree == JOptionPane.YES_OPTION && !calendar.isTimeSlotEmpty(el)) {
		    // Accepting a slot that already holds a meeting needs a second YES, agreeing to bump
		    // that meeting.
		    String title = "Confirm Meeting";
		    String msg   = "Time slot is full.  Bump current meeting?";
		    agree = JOptionPane.showConfirmDialog(null, 
							  msg, 
							  title, 
							  JOptionPane.YES_NO_OPTION); 
		} 
		
		if(agree == JOptionPane.YES_OPTION)//accept
	        {
		    // A slot accepted earlier is skipped without a dialog and does not set accepted on
		    // later requests. If every slot is like that, the template goes back unchanged.
		    acceptedSlots.put(el.toString(),null); // so we wont ask again
		    accepted = true;
		}
		else // rejected
		{
		    System.out.println("rejecting: "+el.toPrettyString());
		    t.addTimeSlot(el, "impossible");
		    mtg.setTimeSlotStatus(myUserId, el, "impossible");
		    rejectedSlots.put(el.toString(),null); // so we wont ask again
		}
		
		
	    } 
	}

	// Once any slot is accepted, the attendee handler makes the reply, built from the meeting
	// rather than t. No second message is sent from here.
	if (accepted) {
	    // the attendee handler reserves the accepted slots and sends the reply
	    handleMeetingRequest_attendee(mtg, t);
	    return;
	}
        // send back to meeting initiator
        mComm.sendMessage(t.toLispList(), myUserId, t.getInitiator());
    }

    /**
     * Process external message.
     */
    public void handleMessage_attendee(Template t) {
	printStatus("Received message about meeting " + t.getMeetingId(), 0);
	
	TRACE("handleMessage_attendee");
	Meeting mtg = calendar.getMeeting(t.getMeetingId());
	
	if (mtg == null) {
	    newState_attendee(t);

	}
	else if (mtg.isPossible()) {
	    possibleState_attendee(t);
	  
	}
	else if (mtg.isPending()) {
	    pendingState_attendee(t);
	}
	else if (mtg.isConfirmed() || mtg.isBumped()) {
	    confirmedState_attendee(t);
	}
	else {
	    printStatus("Don't know what I did! ", 0);
	    System.out.println(myUserId + " Attendee: Don't know what I did! ");
	}
    }

    /**
     * Handle meeting request from initiator.  Actually ask user if
     * the request slot is ok.
     */
    public void newState_attendee(Template t) {

	// TRACE has an empty body, but the string concatenation for its argument is still built.
	TRACE(myUserId + ": newState_attendee");
	System.out.println("newState_attendee");
	Meeting mtg = calendar.getMeeting(t.getMeetingId());
	if (mtg == null) {
	        System.out.println("adding meeting to calendar");
    	    	mtg = new Meeting(myUserId,t);
	    	calendar.addMeeting(mtg);
        }
	confirmMeetingRequest(mtg, t);
    }
  
    /**
     * Either ask user to confirm time slot in possible state or pass
     * message.
     */
    public void possibleState_attendee(Template t) {
	System.out.println("possibleState_attendee");

	Meeting mtg = calendar.getMeeting(t.getMeetingId());

	//If in possible state, free up any reservations we made
	Vector impossibleSlots = t.getImpossibleTimeSlots();
	if (impossibleSlots.size() > 0) {
	    freeReservedSlots(mtg);
	    calendar.deleteMeeting(mtg.getMeetingId());
	    return;
	}       
	
	// In case message has 0 pending slots.
	Vector pendingSlots2 = t.getPendingTimeSlots();
	if (pendingSlots2.size() == 0) {
	    printStatus("   No slots requested. ", 0);
	    return;
	}

	confirmMeetingRequest(mtg, t);
	System.out.println("we never do this");
    }

    /**
     * Process probe to resolve intersection of meeting time slot.
     */
    public void pendingState_attendee(Template t) {
	TRACE("pendingState_attendee");
	System.out.println("pendingState_attendee");

    	Meeting mtg = calendar.getMeeting(t.getMeetingId());
	printStatus(" In case Pen: " + mtg.getMeetingId(), 0);

	// Deal with reserved slots that should be confirmed.
	TimeSlot reservedSlot = t.getConfirmedTimeSlot();
	// A confirmed slot is honoured only if the calendar already holds this meeting in it. It is
	// checked before impossible slots, so a message carrying both is treated as a confirmation.
	if (reservedSlot != null) {
	    String tId = calendar.getMeetingIdFromTimeSlot(reservedSlot);
	    if (tId == null) {
		System.out.println("Error 248");
		Utility.waitForKey(true);
	    }
	    else if (! tId.equals(mtg.getMeetingId())) {
                System.out.println("Error 252");
		//error
		Utility.waitForKey(true);
	    }
	    else {	
		printStatus(" Confirming meeting " + mtg.getMeetingId(), 0);
		confirmMeeting(mtg, reservedSlot, true);
		handleBumpedMeetings(mtg);
	    }
	    return;
	}
       
	//If in possible/impossible state, free up any reservations we made
	Vector impossibleSlots = t.getImpossibleTimeSlots();
	// An impossible slot in this state cancels the whole meeting for this attendee. Meetings it
	// had bumped are then reinstated or rescheduled.
	if (impossibleSlots.size() > 0) {
	    printStatus(" Deleting pending meeting " + mtg.getMeetingId(), 0);
	    freeReservedSlots(mtg);
	    calendar.deleteMeeting(mtg.getMeetingId());
	    // Reschedule any bumped meetings which can be rescheduled.
	    handleBumpedMeetings(mtg);
	    return;
	}
       
	// New pending slots must be confirmed with the user again.
	Vector pendingSlots2 = t.getPendingTimeSlots();
	if (pendingSlots2.size() > 0) {
		confirmMeetingRequest(mtg, t);
	}
    }
   
    /**
     * De-confirm any meetings scheduled where our time slot is
     * impossible.
     */
    public void confirmedState_attendee(Template t) {

	System.out.println("confirmedState_attendee");
	Meeting mtg = calendar.getMeeting(t.getMeetingId());
	
	Vector x = t.getImpossibleTimeSlots();
	TimeSlot y = mtg.getConfirmedTimeSlot();
	if (y == null) {
            y = mtg.getBumpedTimeSlot();
            if (y == null){
                // problem
                System.out.println("error line 275");
                Utility.waitForKey(true);
            }
        }
	    
	// Every impossible slot is compared with the slot held. A match frees the reservations and
	// deletes the meeting.
	for (int i=0; i<x.size(); i++) {
	    printStatus(" In case ConCan: " + mtg.getMeetingId(), 0);
	    printStatus(" reservedslot: " + y.toPrettyString(), 0);

            TimeSlot jSlot = (TimeSlot) x.elementAt(i);
	    printStatus(" impossible: " + jSlot.toPrettyString(), 0);
	    if (y.equals(jSlot)) {
		printStatus(" Deleting confirmed meeting " + mtg.getMeetingId(), 0);
		freeReservedSlots(mtg);
		calendar.deleteMeeting(mtg.getMeetingId());
	    }
       	}
    }
	    
    /**
     * Handle request from initiator to add a pending time slot.  Also
     * handles series of requests.
     */
    public boolean handleMeetingRequest_attendee(Meeting mtg, Template t) {
	System.out.println("handleMeetingRequest_attendee");
	Vector slotsFromInitiator = t.getPendingTimeSlots();
	
	// Add slots from initiator.
	boolean freeF = false;
	for (int i=0; i<slotsFromInitiator.size(); i++) {
     	    TimeSlot el = (TimeSlot) slotsFromInitiator.get(i);

	    ioManager.writeLine("Received request for time " +
			      el.toPrettyString());
	    // No ignore list is passed, so the scheduler is told no impossible times for the
	    // attendee's reservation.
	    if (reserveOneSlot(mtg, el, null)) {
		freeF = true;
	    }
	}

        // Send a response back to the initiator
	String initiatorId = t.getInitiator();
	printStatus("Responding to " + initiatorId + " with " + 
	    mtg.getPendingTimeSlots().size() + " pending slots(" + freeF + ")", 0);
        // A reply goes out even when nothing could be reserved, so the initiator's response bit
        // for each slot still gets set.
        mComm.sendMessage(mtg.toLispList(), myUserId, initiatorId);
        return freeF;
    }
//}}}

    /**
     * Enables bumping in MIXED mode once the meeting we initiated has
     * gone through enough rounds.  Returns true if bumping was enabled.
     */
    public boolean setBumpingStrategy(Meeting mref)
    {
	TRACE("setBumpingStrategy");
	boolean bumpingOn = false;
	// Bumping is switched on here only in MIXED mode and only for meetings this agent initiated.
	// For example, with round=3 it turns on once three full rounds have passed.
	if (opt_bumpMode == MIXED && mref.getInitiator().equals(myUserId)) {
    	    int numRounds = negLogger.getRoundCount(mref.getMeetingId());
	    if (numRounds >= opt_bumpRound) {
	    	ozone.setBumping(true);
            	System.out.println(myUserId+": Enabling bumping for " + 
                			 mref.getMeetingId() + " (" + numRounds + ")");
		bumpingOn = true;
	    }
        }
	
	return bumpingOn;
    }

    /**
     * Tries bumping and reschedules other meeting if possible.
     */
    public TimeSlot checkForAgreementWithBumping(Meeting mref) {
	TRACE("checkForAgreementWithBumping");

	Vector intersection = mref.getAllPendingIntersection();

	if (intersection.size() == 0) {
	    //there is no intersection 
	    return null;
	}

	for (int i=0; i<intersection.size(); i++) {

	    TimeSlot el = (TimeSlot) intersection.get(i);
	    
	    String id = calendar.getMeetingIdFromTimeSlot(el);
	    
	    // Check to make sure the meeting_id is not in the calendar slot
	    boolean alreadyReserved = (mref.getTimeSlotStatus(myUserId, el).equals("pending") ? true : false);
	    
	    if (alreadyReserved) {
		return el;
	    }
	    else if (id == null || ! id.equals(mref.getMeetingId())) {
		// We can reserve it
		ozone.setBumping(true);
		// Bumping is forced on for this attempt and switched back off only in NEVER mode.
		reserveOneSlot(mref, el, null);
		if (opt_bumpMode == NEVER) {
		    ozone.setBumping(false);
		}

		// After bumping, check to see if we reserved the time slot.
		alreadyReserved = (mref.getTimeSlotStatus(myUserId, el).equals("pending") ? true : false);
		if (alreadyReserved) {
		    return el;
		}
	    }
	}
	
	// There is no intersection.
	return null;
    }

    /**
     * See if there is an intersection of suitable pending time slots.
     */
    public TimeSlot checkForAgreement(Meeting mref) {
	TRACE("checkForAgreement");

	// Get the slots that are pending for all attendants.
	Vector intersection = mref.getAllPendingIntersection();

	if (intersection.size() == 0) {
	    //there is no intersection 
	    return null;
	}

	for (int i=0; i<intersection.size(); i++) {

	    TimeSlot el = (TimeSlot) intersection.get(i);
	    
	    String id = calendar.getMeetingIdFromTimeSlot(el);
	    
	    // Check to make sure the meeting_id is not in the calendar slot
	    boolean alreadyReserved = (mref.getTimeSlotStatus(myUserId, el).equals("pending") ? true : false);
	    
	    // The first common slot this agent already holds as pending wins. A slot held in the
	    // calendar by this meeting but not pending is skipped.
	    if (alreadyReserved) {
		return el;
	    }
	    else if (id == null || ! id.equals(mref.getMeetingId())) {
		// We can reserve it
		System.out.println(" unproposed interesction found "+el.toPrettyString());

		// A common slot not yet proposed by this agent is offered to the scheduler, then checked
		// again to see whether the reservation took.
		reserveOneSlot(mref, el, null);

		// Check to see if we reserved the time slot.
		alreadyReserved = (mref.getTimeSlotStatus(myUserId, el).equals("pending") ? true : false);
		if (alreadyReserved) {
		    return el;
		}
	    }
	   // else ignore
	}
	
	// There is no intersection.
	return null;
    }

    /**
     * Schedule meeting in local UI and reschedules any meeting which
     * was bumped.
     */
    public void confirmMeeting(Meeting mref,
			       TimeSlot intersectionSlot, 
			       boolean reschedule_from_confirm) {
	System.out.println("confirmMeeting");
	System.out.println("status: " + mref.getTimeSlotStatus(myUserId, intersectionSlot));
	System.out.println("slot: " + intersectionSlot.toString());
	mref.setTimeSlotStatus(myUserId, intersectionSlot, "confirmed");
	logStatusChange(mref, intersectionSlot);
	logEvent(mref, "confirmed", intersectionSlot);
	mref.setConfirmed();
        
	// The other pending slots are downgraded to possible before the scheduler is sent only the
	// confirmed slot.
	Vector unused = mref.getPendingTimeSlots();
	for (int i=0; i<unused.size(); i++) {
	    mref.setTimeSlotStatus(myUserId, (TimeSlot) unused.get(i), "possible");
	    logStatusChange(mref, (TimeSlot) unused.get(i));
	    logEvent(mref, "unreserved", (TimeSlot) unused.get(i));
	}
        Template t = new Template(mref.toTemplate());
        t.clearTimeSlots();
	
        t.addTimeSlot(intersectionSlot, "confirmed");
		
	ozone.processRequest(t, opt_pslots); 

	calendar.checkConsistency(ioManager);

	// Print status.
	printStatus("Meeting " + mref.getMeetingId() + 
             " successfully scheduled.\n", 0);
		
	// Send the meeting (with the processed proposed time slots to
	// all the attendants).
	if (mref.getInitiator().equals(myUserId) && reschedule_from_confirm) {
	    // Only the initiator broadcasts, and only when asked to. One-attendee meetings and
	    // reinstated bumped meetings skip the broadcast.
	    Vector attendantIds = mref.getAttendantIds();
	    for (int i=0; i<attendantIds.size(); i++) {
		String who = (String) attendantIds.elementAt(i);
		if (! who.equals(myUserId))
		{
		    negLogger.incMessageCount(mref.getMeetingId());
		    mComm.sendMessage(mref.toLispList(), myUserId, who);
		}
	    }
	}
    }
    
    /**
     * Clears the reserved slots of a meeting.
     */
    public void freeReservedSlots(Meeting mref) {
	TRACE("freeReservedSlots");

	// Free confirmed time slot.
	TimeSlot confirmedTimeSlot = mref.getConfirmedTimeSlot();
	if (confirmedTimeSlot != null) {
	    mref.setTimeSlotStatus(myUserId, confirmedTimeSlot, "possible");
	}

	// Free any pending time slot(s).
	Vector pts = mref.getPendingTimeSlots();
	for (int i=0; i<pts.size(); i++) {
	    mref.setTimeSlotStatus(myUserId, (TimeSlot)pts.get(i), "possible");
	    logStatusChange(mref, (TimeSlot) pts.get(i));
	    logEvent(mref, "unreserved", (TimeSlot) pts.get(i));

	}
	mref.setStatus("possible");

	// Send to scheduler.
        Template t = new Template(mref.toTemplate());
        t.clearTimeSlots();
        // An impossible status over the full range makes the scheduler drop every hold it keeps
        // for this meeting.
        t.addTimeSlot(calendar.getFullRange(), "impossible");
        ozone.processRequest(t, opt_pslots);
    }
    
    /**
     * Reserves slots for a meeting.
     */
    public boolean reserveSlots(Meeting mref, Vector _slots, Vector ignoreTimes) {
	TRACE("reserveSlots");

        // Send to scheduler.
        Template t = new Template(mref.toTemplate());
        t.clearTimeSlots();

	// To scheduler: Add the requested times by the attendees as possible.
	for (int i=0; i<_slots.size(); i++) {
	    t.addTimeSlot((TimeSlot) _slots.get(i), "possible");
	}

	// To scheduler: Add the old pending slots as pending
	Vector pending = mref.getPendingTimeSlots();
	for (int i=0; i<pending.size(); i++) {
	    TimeSlot e = (TimeSlot) pending.elementAt(i);
	    // Pending slots that are not being requested again go in as pending, so the scheduler
	    // keeps holding them rather than treating them as free.
	    if (Template.indexOf(_slots,e) < 0) {
		t.addTimeSlot(e, "pending");
	    }
	}

	// To scheduler: Add the previously met impossible times as impossible.
	if (ignoreTimes != null) {
	    for (int i=0; i<ignoreTimes.size(); i++) {
		TimeSlot e = (TimeSlot) ignoreTimes.get(i);
		// An ignored time that this meeting already holds as pending is not marked impossible, so
		// its own hold is not cancelled.
		if (Template.indexOf(pending,e) < 0) {
		    t.addTimeSlot(e, "impossible");
		}
	    }
	}

	// To scheduler: Set bumping if necessary
	boolean bumpingSet = setBumpingStrategy(mref);

	// To scheduler: Propose a (set of) meeting(s)
	Vector schedReturn = ozone.processRequest(t, opt_pslots);
	// Bumping switched on for this one request is switched off again, so it does not leak into
	// later requests.
	if (bumpingSet) {
	    ozone.setBumping(false);
	}


	// From scheduler: Process the return value.
        Template schedPas = (Template) schedReturn.elementAt(0);
        
	// From scheduler: Handle any rescheduled meetings
	if (schedReturn.size() > 1) {
	  // Element 0 of the scheduler's reply answers for mref. Every later element is a meeting the
	  // scheduler bumped to make room, so it must already be a confirmed meeting in this calendar.
	  for (int i=1; i<schedReturn.size(); i++) {
		Template tj = (Template) schedReturn.elementAt(i);
		Meeting r = calendar.getMeeting(tj.getMeetingId());
		
		if (r == null) {
		    System.out.println(myUserId+": Scheduler returned bumped meeting that is not in my calendar.");
                    System.out.println("\t Meeting: "+
				((Template) schedReturn.elementAt(i)).getMeetingId());
		    calendar.printCalendar(new RManagerIOSystem(""));
		    System.out.println(myUserId+": ErrorScheduler ");
		    Utility.waitForKey(true);
		}
		else if (!r.isConfirmed()) {
		    System.out.println(myUserId+": Scheduler returned bumped meeting that is not confirmed.");
		    System.out.println(myUserId+": ErrorScheduler ");
		    for (int x=0; x<schedReturn.size(); x++) {
			Template tx = (Template) schedReturn.elementAt(x);
			System.out.println(myUserId+" " + tx.toLispList());
		    }
		    
		    Utility.waitForKey(true);
		}
		else if (opt_bumpMode == NEVER) {
		    System.out.println(myUserId+": Scheduler returned bumped meeting but bumping is supposed to be off!.");
		    System.out.println(myUserId+": ErrorScheduler ");
		    Utility.waitForKey(true);
		}
		else {
		    // Change meeting status to bumped.
		    TimeSlot ts = r.getConfirmedTimeSlot();
		    
		    r.setTimeSlotStatus(myUserId, ts, "bumped");
		    r.setStatus("bumped");
		    // Recording the bump in mref.bumped is what lets handleBumpedMeetings reinstate or
		    // reschedule this meeting once mref is settled.
		    r.bumpedBy = mref.getMeetingId();

		    // Make note to reschedule the bumped meeting.
		    // Add to list of meetings to reschedule after
		    // finishing with this meeting.
		    mref.bumped.add(r.getMeetingId());
		
		    logStatusChange(r, ts);
		    logEvent(r, "bumped  ", ts);
		}
	    }
	}

	// Flag will be set to true only if we accept the pending
	// time slots returned by the scheduler which are different
	// from our existing pending time slots.
        boolean newSlotsF = false;

	// From scheduler: Update the meeting with the new proposed slots.
        Vector sPending = schedPas.getPendingTimeSlots();
	Vector sImpossible = schedPas.getImpossibleTimeSlots();
	Vector pendingNow = mref.getPendingTimeSlots();

	// Sets impossible time slots.
        for (int i=0; i<_slots.size(); i++) {
	    TimeSlot e = (TimeSlot) _slots.get(i);
	    if (Template.indexOf(sImpossible,e) >= 0) {
		mref.setTimeSlotStatus(myUserId, e, "impossible");
		logStatusChange(mref, e);
		logEvent(mref, "rejected", e);
	    }
	    else {
		// This time slot is either possible or pending.
		// We have to deal with each differently.
		if (Template.indexOf(sPending,e) >= 0) {
		    // If the slot is pending, then set the
		    // pending time slot only if it was not
		    // previously pending.
		    if (Template.indexOf(pendingNow,e) < 0) {
                	// set the search range to the slot itself
			newSlotsF = true;
			// Narrowing the window to the slot itself fixes the reservation in time. For example,
			// a slot from 10 to 11 with a window of 9 to 13 is stored with a window of 10 to 11.
			TimeSlot e2 = new TimeSlot(e);
			e2.earliestStartTime = e2.startTime;
			e2.latestFinishTime = e2.finishTime;
			mref.setTimeSlotStatus(myUserId, e2, "pending");
			mref.setStatus("pending");
			logStatusChange(mref, e2);
			logEvent(mref, "reserved", e2);
		    }
		}
	    }
	}
        
	// From scheduler: Now any new proposed meetings.
	Vector pendingOld = mref.getPendingTimeSlots();
        for (int i=0; i<sPending.size(); i++) {
            TimeSlot e = (TimeSlot) sPending.elementAt(i);
	    String id = calendar.getMeetingIdFromTimeSlot(e);
	    if (id != null && ! id.equals(mref.getMeetingId())) {
		System.out.println(myUserId+": Pending slot received from scheduler but slot already has a meeting in it!");
		System.out.println(mref.getMeetingId() + " " + e.toPrettyString());
		calendar.printCalendar(new RManagerIOSystem(""));
		for (int x=0; x<schedReturn.size(); x++) {
		    Template tx = (Template) schedReturn.elementAt(x);
		    System.out.println(tx.toString());
		}
		
		Utility.waitForKey(true);
	    }
	    else if ((e.st() < Calendar.DAY_START_HOUR
		      || e.ft() > Calendar.DAY_END_HOUR)
		     || (e.st() > Calendar.DAY_END_HOUR
			 || e.ft() < Calendar.DAY_START_HOUR)
		     || e.day() > Calendar.NUM_DAYS) {
		// A slot counts as outside the calendar if it starts before DAY_START_HOUR, ends after
		// DAY_END_HOUR, or falls on a day beyond NUM_DAYS.
		System.out.println(myUserId+": Slot received from scheduler but slot is outside of calendar range!");
		System.out.println(mref.getMeetingId() + " " + e.toPrettyString());
		System.out.println("request: " + t.toLispList());
		for (int x=0; x<schedReturn.size(); x++) {
		    Template tx = (Template) schedReturn.elementAt(x);
		    System.out.println(tx.toString());
		}
		Utility.waitForKey(true);
	    }
	    else if (Template.indexOf(pendingOld, e) < 0) {
		// Unlike the loop over _slots above, this one changes the scheduler's own slot in place
		// rather than a copy.
		newSlotsF = true;
		// We need to set the pending time slot only if it
		// was not previously pending.
 		e.earliestStartTime = e.startTime;
		e.latestFinishTime = e.finishTime;
		mref.setTimeSlotStatus(myUserId, e, "pending");
		mref.setStatus("pending");
		logStatusChange(mref, e);
		logEvent(mref, "reserved", e);
		
	    } 	
	}

	return newSlotsF;
    }

    /**
     * Reserves one slot for a meeting.
     */
    public boolean reserveOneSlot(Meeting mref, TimeSlot el, Vector ignoreTimes){
	TRACE("reserveOneSlot");

	// Nothing to do if the slot is already pending.
	if (mref.getTimeSlotStatus(myUserId, el).equals("pending")) {
	    // Callers that count pending slots see no change in this case.
	    return false;
	}
	Vector slots = new Vector();
        slots.add(el);
	
	return reserveSlots(mref, slots, ignoreTimes);
    }

    /**
     * Pick up meetings on the bumped list and reschedule them if
     * possible.
     */
    public void handleBumpedMeetings(Meeting mref) {
	TRACE("handleBumpedMeetings");

	// The loop walks a copy because reinstating a meeting removes its id from mref.bumped while
	// the loop runs. Ids of meetings that are gone or no longer bumped are skipped and stay in the
	// list.
	Vector bumpedClone = (Vector) mref.bumped.clone();
	for (int i=0; i<bumpedClone.size(); i++) {

	    String mtgId = (String) bumpedClone.elementAt(i);
	    Meeting mtg = calendar.getMeeting(mtgId);
	    if (mtg != null && mtg.isBumped()) {
		TimeSlot bumpedTime = mtg.getBumpedTimeSlot();
		if (bumpedTime == null) {
		    System.out.println(myUserId+": No bumped time slot in bumped meeting");
		    System.out.println(mtg.toTemplate());
		    Utility.waitForKey(true);
		}
		
		// The meeting gets its old slot back only if no meeting now holds it. It is then confirmed
		// without a broadcast. Otherwise it has to be negotiated again.
		if (calendar.getMeetingIdFromTimeSlot(bumpedTime) == null) {
		    confirmMeeting(mtg, bumpedTime, false);
		    mtg.bumpedBy = "";
		    mref.bumped.remove(mtg.getMeetingId());
		}
		else {
		    // Need to reschedule!
		    rescheduleBumpedMeeting(mtg);
		}
	    }
	}
    }
    
    /**
     * Sets up bumped meeting to be renegotiated.
     */
    public void rescheduleBumpedMeeting(Meeting mref) {
	TRACE("rescheduleBumpedMeeting");

	// Free reservations.
	freeReservedSlots(mref);
	calendar.deleteMeeting(mref.getMeetingId());

	// Send meeting request to initiator of meeting that won over meeting
        Template t = new Template(mref.toTemplate());
	t.clearTimeSlots();
        // This is read after freeReservedSlots on purpose: that call resets only the confirmed and
        // pending slots, so the bumped slot is still recorded here.
        TimeSlot timeSlot = mref.getBumpedTimeSlot();
	t.addTimeSlot(timeSlot, "impossible");
	
	logReschedule(mref);
	logEvent(mref, "un-confirmed", timeSlot);
	
	// The initiator restarts the negotiation itself, logging which meeting caused the bump. An
	// attendee only tells the initiator that the slot is lost.
	if (t.getInitiator().equals(myUserId)) {
	    printStatus("De-confirming meeting " + mref.getMeetingId(), 0);
	    System.out.println(myUserId+": De-confirming meeting " + mref.getMeetingId());

            // This log entry must exist before newState_initiator runs, because that path finds
            // the meeting already in the calendar and skips creating one.
            negLogger.addEntry(mref.getMeetingId());
	    negLogger.setBumpId(mref.getMeetingId(), mref.bumpedBy);
            negLogger.setStartTime(mref.getMeetingId(),Utility.TimeMS());
       	    negLogger.setResult(mref.getMeetingId(),false);

	    Vector attendantIds = t.getAttendantIds();
	    for (int i=0; i<attendantIds.size(); i++) {
		String who = (String) attendantIds.elementAt(i);
		if (! who.equals(myUserId))
		{
		    negLogger.incMessageCount(t.getMeetingId());
		    mComm.sendMessage(t.toLispList(), myUserId, who);
		}
	    }
	    
	 
	    // Start negotiations.
	    newState_initiator(mref);
	}
	else {
	    mComm.sendMessage(t.toLispList(), myUserId, t.getInitiator());
	}
    }
    
    // {{{ setOptions

    /**
     * Set options for negotiator.
     */
    public void setOptions(String options) {
	TRACE("setOptions");
	// Bump mode, round and scheduler bumping are reset on every call, but taboo and pslots keep
	// any earlier value.
	opt_bumpMode = ALWAYS;

	opt_bumpRound    = -1;
        ozone.setBumping(false);

	if (options.equals("")) {
	    return;
	}

	// The format is key=value pairs joined by colons, for example "bumpmode=2:round=3:pslots=2". A
	// non-numeric round, taboo or pslots value makes the Integer parse throw.
	String[] opts = options.split(":");
	for (int i=0; i<opts.length; i++) {
	    String[] opt = opts[i].split("=");
	    if (opt.length != 2)
		printOptionsErrorandExit(options);
	    
	    if (opt[0].equals("bumpmode")) {
		if (opt[1].equals("0")) {
		    opt_bumpMode = NEVER;
		    ozone.setBumping(false);
		    ozone.setBumpingStrategy(0);
		}
		else if (opt[1].equals("1")) {
		    opt_bumpMode = ALWAYS;
		    ozone.setBumping(true);
		    ozone.setBumpingStrategy(2);
		}
		else if (opt[1].equals("2")) {
		    opt_bumpMode = MIXED;
		}
		else if (opt[1].equals("3")) {
		    // Modes 3 to 7 store the rule type in opt_bumpMode and turn scheduler bumping on with
		    // the given strategy number.
		    opt_bumpMode = NUM_ATTENDEES;
		    ozone.setBumping(true);
		    ozone.setBumpingStrategy(1);
		}
		else if (opt[1].equals("4")) {
		    opt_bumpMode = MTG_ID;
		    ozone.setBumping(true);
		    ozone.setBumpingStrategy(4);
		}
		else if (opt[1].equals("5")) {
		    opt_bumpMode = PREDEFINED_KIND;
		    ozone.setBumping(true);
		    ozone.setBumpingStrategy(3);
		}
		else if (opt[1].equals("6")) {
		    opt_bumpMode = WEIGHTED_NUM_ATTENDEES;
		    ozone.setBumping(true);
		    ozone.setBumpingStrategy(3);
		}
		else if (opt[1].equals("7")) {
		    opt_bumpMode = PROBABILITY_RULE;
		    ozone.setBumping(true);
		    ozone.setBumpingStrategy(3);
		}
		else
		    printOptionsErrorandExit(options);
	    }
	    else if (opt[0].equals("round"))
		opt_bumpRound = new Integer(opt[1]).intValue();
	    else if (opt[0].equals("taboo"))
		opt_bumpTaboo = new Integer(opt[1]).intValue();
	    else if (opt[0].equals("pslots"))
		opt_pslots = new Integer(opt[1]).intValue();
	    else {
		printOptionsErrorandExit(options);
	    }
	}
	
	// MIXED mode needs a round of zero or more. The default of -1 is refused.
	if (opt_bumpMode == MIXED && opt_bumpRound < 0) {
	    printOptionsErrorandExit(options);
	}
    }
    //}}}

    // {{{ printOptionsErrorandExit

    public void printOptionsErrorandExit(String options) {
	System.out.println("Unknown options to InteractiveNegotiator!");
	System.out.println("Given option string: "+options);
	System.out.println("\n\nOptions: bumpmode -- 0 means NEVER, 1 means ALWAYS, 2 means MIXED\n");
	System.out.println("round -- number of rounds after which to enable bumping when bumpmode==MIXED\n"); 
	System.out.println("Exiting...");
	// This ends the whole JVM with status 1. The help text lists only modes 0 to 2.
	System.exit(1);
    }
    //}}}

}

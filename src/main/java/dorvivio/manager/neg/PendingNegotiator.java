package dorvivio.manager.neg;

import dorvivio.manager.data.Calendar;
import dorvivio.manager.data.Meeting;
import dorvivio.manager.data.Template;
import dorvivio.manager.data.TimeSlot;
import dorvivio.manager.sched.Scheduler;
import dorvivio.manager.sched.SimpleScheduler;
import dorvivio.manager.sim.MessageCommunicator;
import dorvivio.manager.sim.Utility;
import dorvivio.manager.sys.RManagerIO;
import dorvivio.manager.sys.RManagerIOSystem;

import java.util.Random;
import java.util.Vector;

/** Negotiator that proposes possible slots to all attendants, collects
 *  their responses and confirms a slot once all of them agree. Meetings
 *  may be bumped by the scheduler depending on the bump mode.
 */
public class PendingNegotiator extends AbstractNegotiator {

    /**
     * setOptions resets this to NEVER before parsing, so this initial value holds only until
     * options are set. NEVER and ALWAYS are shared with opt_pendMode.
     */
    public int opt_bumpMode = ALWAYS;
    public static int NEVER = 0;
    public static int ALWAYS = 1;
    public static int MIXED = 2;
    public static int NUM_ATTENDEES = 3;
    public static int MTG_ID = 4;
    public static int PREDEFINED_KIND = 5;
    public static int WEIGHTED_NUM_ATTENDEES = 6;
    /**
     * setOptions never assigns this value. The last-resort bumping branch in
     * proposedState_initiator runs only if opt_bumpMode is set to it directly.
     */
    public static int LASTRESORT = 10;
    /**
     * A value of -1 means no round is given; setOptions rejects MIXED in that case.
     */
    public int opt_bumpRound = -1;
    /**
     * This value is passed with every request to the scheduler.
     */
    public int opt_pslots = 1;
    /**
     * Only the value 1 adds the meeting's taboo slots to the forbidden list when new slots are
     * sought.
     */
    public int opt_bumpTaboo = 0;
    public int opt_pendMode = NEVER;
    /**
     * The fixed seed makes the random slot choice repeat identically from run to run.
     */
    Random RAND = new Random(666);

    // STATES
    public String PROPOSED = "proposed";

    public PendingNegotiator(RManagerIO aManagerIO, 
                              String my_user_id, 
                              String aCoordDomain,
                              Scheduler ozone,
                              MessageCommunicator mComm) {
        super(aManagerIO, my_user_id, aCoordDomain, ozone, mComm);
        this.negLogger = new MutableNegotiationLog();
    }

    //    - receive requests
    public void receive_message(Template t, String sender_id) {
        // Dispatch depends on who initiated the meeting, not on who sent the message. Messages
        // about our own meetings always take the initiator path.
        if (t.getInitiator().equals(myUserId)) {
            this.handleMessage_initiator(t, sender_id);
        }
        else {
            this.handleMessage_attendee(t);
        }
    }

    public void handleMessage_initiator(Template t, String sender_id) {
        String mtgId = t.getMeetingId();
        Meeting m = calendar.getMeeting(mtgId);

        if (m == null) {
            this.newState_initiator(t);
        }
        else {
            if (m.getStatus().equals(PROPOSED)) {
                this.proposedState_initiator(t, sender_id);
            }
            else if (m.isConfirmed() || m.isBumped()){
                this.confirmedState_initiator(t, sender_id);
            }
            else {
                // Any other status, such as "possible" as set by reserveSlots or
                // freeReservedSlots, is only reported and the message is dropped.
                System.out.println(myUserId + " Initiator: Meeting " + mtgId + 
                                 " is not in new, proposed, confirmed or bumped state! ");
                System.out.println(myUserId + " Probably failed.");
                System.out.println(myUserId + ": " + m.getStatus());
            }
        }
    } 

    /** Restarts negotiation for a meeting that was bumped: the slot it
        was bumped from becomes a taboo slot of a fresh copy of the
        meeting, which is then requested again.
    */
    public void newState_initiator(Meeting m) {
        // bump mode:
        //  * copy the old meeting.
        //  * add bump taboo slot to new meeting. 
        //  * request meeting
        
        Meeting newMeeting = new Meeting(m);
        // bumpedBy is set on the copy so the restarted negotiation still carries the id of the
        // meeting that bumped it.
        newMeeting.bumpedBy = m.bumpedBy;
        TimeSlot tabooTime = m.getBumpedTimeSlot();
        // The slot the meeting was bumped from becomes taboo; it is excluded from new proposals
        // only when opt_bumpTaboo is 1.
        newMeeting.tabooTimes.add(tabooTime);
        this.logTaboo(newMeeting, tabooTime);
        
        // The copy is added to the calendar before the Template overload runs. That overload then
        // finds it and does not create a fresh Meeting or a new log entry, so the taboo slot is
        // kept.
        calendar.addMeeting(newMeeting);
        this.numBumps++;
        this.newState_initiator(newMeeting.toTemplate());
    }
    
    public void newState_initiator(Template t) {
        Meeting m = calendar.getMeeting(t.getMeetingId());
        // Callers that rebuilt a meeting have already added it to the calendar. Only a meeting
        // heard of for the first time gets a new entry and a log entry.
        if (m == null) {
            m = new Meeting(myUserId, t);
            calendar.addMeeting(m);
            negLogger.addEntry(m.getMeetingId());
            negLogger.setStartTime(m.getMeetingId(), Utility.TimeMS());
            // The result starts as false and is set true only on a successful confirmation.
            negLogger.setResult(m.getMeetingId(), false);
        } 
        this.logStatusChange(m, null);
        // Every path that ends the negotiation removes the meeting from openMeetings again.
        this.openMeetings.add(m.getMeetingId());

        // We've heard about a new meeting or are retrying. 
        // See if we can get a suitable slot. If we can, 
        // send a proposal or confirmation; otherwise the meeting fails.

        if (!(handleMeetingRequest_initiator(m, null))) {
            this.printStatus(myUserId + ": Scheduling done for "+ m.getMeetingId() + 
                             "(fail, no slots)", 0);
            System.out.println(myUserId + ": Scheduling done for "+ m.getMeetingId() + 
			     "(fail, no slots)");
            negLogger.setResult(m.getMeetingId(), false);
            negLogger.setEndTime(m.getMeetingId(), Utility.TimeMS());
            this.logFailure(m);
            this.openMeetings.remove(m.getMeetingId());
            return;
        }
        
        // meetings with ourselves as the only attendant
        if (m.getAttendantIds().size() == 1) {
            this.confirmMeeting(m, checkForAgreement(m), false);
            this.handleBumpedMeetings(m);
            negLogger.setResult(m.getMeetingId(), true);
            negLogger.setEndTime(m.getMeetingId(), Utility.TimeMS());
            this.openMeetings.remove(m.getMeetingId());
            return;
        }

        System.out.println(myUserId + ": Initiating meeting " + m.getMeetingId() + " with " + m.getPossibleTimeSlots().size() + " possible slots."); 
        this.printStatus("Initiating meeting " + m.getMeetingId(), 0);
        m.setStatus(PROPOSED);
        // Expected replies are reset to one bit per other attendant per possible slot.
        // proposedState_initiator waits until every bit is set. For example, the initiator plus
        // two attendants with 2 possible slots gives 4 bits.
        m.clearResponseBits();
        Vector aIDs = m.getAttendantIds();
        Vector pSlots = m.getPossibleTimeSlots();
        for (int i = 0; i < aIDs.size(); i++) {
            String aID = (String) aIDs.get(i);
            if (aID.equals(this.myUserId)) continue;
            for (int k = 0; k < pSlots.size(); k++) {
                m.addResponseBit(aID, (TimeSlot) pSlots.get(k));
            }
        }
        m.setStatus(PROPOSED);

        this.sendMeetingRequest(m);
    }//end newState_initiator
    
    public void sendMeetingRequest(Meeting m) {
        // copy meeting and all possible slots
        Template sendMe = new Template(m.toTemplate());
        // Only this user's possible slots are sent, each labelled "possible". Pending, confirmed
        // or impossible states are not passed on.
        sendMe.clearTimeSlots();
        Vector pTSlots = m.getPossibleTimeSlots();
        if (pTSlots.size() == 0) {
            System.out.println(this.myUserId+": sending proposal with zero possible timeslots.");
            System.out.println(m.toLispList());
            Utility.waitForKey(true);
        }
        for (int i = 0; i < pTSlots.size(); i++) {
            // add as "possible"
            sendMe.addTimeSlot((TimeSlot) pTSlots.get(i), "possible");
        }
        Vector currentAttendants = m.getAttendantIds();
        for (int i = 0; i < currentAttendants.size(); i++) {
            String aID = (String) currentAttendants.get(i);
            if (aID.equals(this.myUserId)) continue;
            // The message count grows by one per recipient, not once per proposal.
            this.negLogger.incMessageCount(m.getMeetingId());
            mComm.sendMessage(sendMe.toLispList(), this.myUserId, aID);
        }
        return;
    }
    
    /** Received an answer to a proposal. 
     */
    public void proposedState_initiator(Template t, 
					String sender_id) {
        int i;
        Meeting m = this.calendar.getMeeting(t.getMeetingId());

	this.printStatus(" Response for meeting "+m.getMeetingId()+
			 " from "+sender_id, 0);

        // update the states of all timeslots and the flags
        // indicating that a response bit has become set for 
        // this meeting_id and this user id
        Vector returnedTSlots = t.getTimeSlots();
        for (i = 0; i < returnedTSlots.size(); i++) {
            TimeSlot cSlot = (TimeSlot) returnedTSlots.elementAt(i);
            // Each returned slot records the sender's status for it and marks that sender's reply
            // as received.
            m.setTimeSlotStatus(sender_id, 
                                cSlot, 
                                t.getStatus(cSlot));
            m.setResponseBit(sender_id, cSlot);
        }

        // until every timeslot for every attendant has 
        // received an answer, we cannot proceed 
        // with the rest of this method: we must wait for
        // all the answers. 

        if (!m.allResponseBitsSet()) { return; }

        // The round is counted only once all replies are in. In MIXED mode setBumpingStrategy
        // compares this count with opt_bumpRound.
        this.negLogger.incRoundCount(m.getMeetingId());

        // OK, we got all the answers. First see if we really
        // have a complete agreement (successful negotiation)

        TimeSlot w;
        // Agreement means a slot possible for everyone that is free in our calendar or held only
        // by this meeting.
        if ((w = checkForAgreement(m)) != null) {
            // confirm successful negotiation.
            boolean okSuccess = confirmMeeting(m, w, true);

            // confirmMeeting returns false when the slot was stolen. handleStolenSlot has then
            // already removed the meeting from openMeetings and restarted it, so the result and
            // openMeetings must not be touched here.
            if (okSuccess) {
                System.out.println(myUserId+": Scheduling done for "+ m.getMeetingId() + "(success)");
            }

            // deal with any meeting that may have been bumped in the process.
            this.handleBumpedMeetings(m);

            // Success is recorded and the meeting closed only when the confirmation went through.
            // A stolen slot leaves the restarted negotiation open.
            if (okSuccess) {
                negLogger.setResult(m.getMeetingId(), true);
                negLogger.setEndTime(m.getMeetingId(), Utility.TimeMS());
                this.openMeetings.remove(m.getMeetingId());
            }
            return;

        }
        // m does not have full agreement. Try to reserve
        // another time slot and propose again.

        System.out.println(myUserId+": No intersection found.");
        // A newly reserved slot means another round; otherwise the meeting either fails or, in
        // LASTRESORT mode, tries bumping.
        if (this.handleMeetingRequest_initiator(m, null)) {
            // go to start, clearing responses and retrying
            printStatus(" Starting next iteration for meeting "+
                        m.getMeetingId() + " with " + m.getPossibleTimeSlots().size() + " proposed slots", 0);
            System.out.println(myUserId+": Starting next iteration for meeting "+
                        m.getMeetingId() + " with " + m.getPossibleTimeSlots().size() + " proposed slots");
            // A new round starts from scratch. Every attendant is asked again about all possible
            // slots, old ones included, and every reply bit must be set once more.
            m.clearResponseBits();
            Vector aIDs = m.getAttendantIds();
            Vector pSlots = m.getPossibleTimeSlots();
            for (i = 0; i < aIDs.size(); i++) {
                String aID = (String) aIDs.get(i);
                if (aID.equals(this.myUserId)) continue;
                for (int k = 0; k < pSlots.size(); k++) {
                    m.addResponseBit(aID, (TimeSlot) pSlots.get(k));
                }
            }
            m.setStatus(PROPOSED);
        
            this.sendMeetingRequest(m);
            return;
        }
        else{
            // No more slots could be found. As a last resort, try
            // bumping other meetings out of the pending intersection.

            if (opt_bumpMode == this.LASTRESORT) { //only do if bump!
                System.out.println(myUserId+": Unable to find any more slots.");
                System.out.println(myUserId+": Trying bumping.");
		// This searches the slots pending for everyone, reserving with bumping forced on if
		// needed.
		if ((w = this.checkForAgreementWithBumping(m)) != null) {
		    System.out.println(myUserId+": Scheduling done for "+ m.getMeetingId() + "(success)");
		    // a slot has been found, confirm it !
		    this.confirmMeeting(m, w, true);
                    // deal with any meeting that may have been bumped in the process.
                    this.handleBumpedMeetings(m);
		    negLogger.setResult(m.getMeetingId(), true);
		    negLogger.setEndTime(m.getMeetingId(), Utility.TimeMS());
		    this.openMeetings.remove(m.getMeetingId());
                    return;
		}                    
            }
        }

        // Ok, this meeting cannot be scheduled.
        // Free our reservations and tell all attendants.

        this.printStatus("Unable to find an agreed upon time for "+
                         m.getMeetingId()+"!", 0);
	System.out.println(myUserId+": Scheduling done for "+ m.getMeetingId() + 
                          "(fail, no intersection and no more slots)");
        negLogger.setResult(m.getMeetingId(), false);
	negLogger.setEndTime(m.getMeetingId(), Utility.TimeMS());
        this.logFailure(m);
        // Our own reservations are released before the attendants are told.
        this.freeReservedSlots(m);
        Template rejectTemplate = new Template(m.toTemplate());
        rejectTemplate.clearTimeSlots();
        // The full range marked impossible makes attendants drop the meeting.
        // proposedState_attendee deletes a pending meeting on any impossible slot.
        rejectTemplate.addTimeSlot(Calendar.getFullRange(), "impossible");
        Vector aIDs = m.getAttendantIds();
        for (i = 0; i < aIDs.size(); i++) {
            String aID = (String) aIDs.elementAt(i);
            if (aID.equals(this.myUserId)) continue;
            this.negLogger.incMessageCount(rejectTemplate.getMeetingId());
            mComm.sendMessage(rejectTemplate.toLispList(), this.myUserId, aID);
        }
        // deal with any meeting that may have been bumped in the process.
        this.handleBumpedMeetings(m);
        this.openMeetings.remove(m.getMeetingId());
        return;
    }

    public void confirmedState_initiator(Template t, 
                                            String sender_id) {
        // Only the first impossible slot is examined. A message with none, such as a late reply
        // after confirmation, is ignored.
        Vector impossibleSlots = t.getImpossibleTimeSlots();
        if (impossibleSlots.size() == 0) { return; } 
        TimeSlot impSlot = (TimeSlot) impossibleSlots.elementAt(0);

        Meeting m = this.calendar.getMeeting(t.getMeetingId());

        // check that it is the confirmed timeslot in the meeting that
        // is being rejected.

        TimeSlot confirmedTSlot = m.getConfirmedTimeSlot();
        // A bumped meeting has no confirmed slot, so the slot it was bumped from is compared
        // instead.
        if (confirmedTSlot == null) {
            confirmedTSlot = m.getBumpedTimeSlot();
            if (confirmedTSlot == null) {
                System.out.println("error line 229");
                Utility.waitForKey(true);
            }
        }
        // A rejection of any slot other than the held one changes nothing.
        if (confirmedTSlot.equals(impSlot)) {
            System.out.println(this.myUserId + ": De-confirming meeting(3) " + m.getMeetingId());
            this.printStatus(" De-confirming meeting "+m.getMeetingId(), 0);
            this.freeReservedSlots(m);
            calendar.deleteMeeting(m.getMeetingId());
            // The copy is made after the old meeting is freed and deleted. It records the sender's
            // rejection and makes the rejected slot taboo.
            Meeting rebuiltMeeting = new Meeting(m);
            rebuiltMeeting.setTimeSlotStatus(sender_id, 
                                             impSlot, 
                                             "impossible");
            rebuiltMeeting.tabooTimes.add(impSlot);
            this.logTaboo(rebuiltMeeting, impSlot);
            calendar.addMeeting(rebuiltMeeting);
            
            // A fresh log entry under the same meeting id starts timing the renegotiation, with
            // the result false until it succeeds.
            negLogger.addEntry(m.getMeetingId());
            negLogger.setStartTime(m.getMeetingId(), Utility.TimeMS());
            negLogger.setResult(m.getMeetingId(), false);

            // Tell the other attendants that the confirmed slot
            // is now impossible. 
            Template rejectTemplate = new Template(m.toTemplate());
            rejectTemplate.clearTimeSlots();
            rejectTemplate.addTimeSlot(impSlot, "impossible");
            // send message to attendants
            Vector aIDs = rebuiltMeeting.getAttendantIds();
            for (int i = 0; i < aIDs.size(); i++) {
                String aID = (String) aIDs.elementAt(i);
                if (aID.equals(this.myUserId)) continue;
                this.negLogger.incMessageCount(rejectTemplate.getMeetingId());
                mComm.sendMessage(rejectTemplate.toLispList(), this.myUserId, aID);
            }
            this.numBumps++;
            // newState_initiator finds the rebuilt meeting in the calendar and reuses it.
            this.newState_initiator(rebuiltMeeting.toTemplate());
        }
    } // end confirmedState_initiator

    
    /** handleMeetingRequest_initiator2()
        Asks the scheduler to reserve a slot anywhere in the full
        range (or in the forced range, if given), excluding the slots
        already known to be impossible and, if opt_bumpTaboo is set,
        the taboo slots. Returns whether a new possible slot was gained.
    */
    public boolean handleMeetingRequest_initiator2(Meeting m, TimeSlot forcedTimeRange) {
        TimeSlot retry;
        if (forcedTimeRange == null) {
            // Without a forced range a random day's full range is offered to the scheduler.
            retry = calendar.getFullRangeOnRandomDay();
        }
        else {
            TimeSlot forcedslot = forcedTimeRange;
            TimeSlot ts = Calendar.getFullRange();
            // The forced slot's start and finish are kept, but the earliest start and latest
            // finish are widened to the full range.
            retry = new TimeSlot();
            retry.earliestStartTime = ts.earliestStartTime;
            retry.latestFinishTime = ts.latestFinishTime;
            retry.startTime = forcedslot.startTime;
            retry.finishTime = forcedslot.finishTime;
        }
        
        Vector impossibleSlots = m.getAllImpossibleUnion(); 

        //look in taboo times of m for trying again already bumped slots
        if (this.opt_bumpTaboo == 1){
            for (int i = 0; i<m.tabooTimes.size(); i++){
                TimeSlot mT = (TimeSlot) m.tabooTimes.get(i);
                if (!(impossibleSlots.contains(mT))){
                    impossibleSlots.add(mT);
                }
            }
        }

        // Success is measured by whether the count of possible slots grew, not by reserveOneSlot's
        // return value. For example, 3 possible slots before and 3 after means the call returns
        // false.
        int previousPossSlotsNum = m.getPossibleTimeSlots().size();
        this.reserveOneSlot(m, retry, impossibleSlots);  
        int afterProposalPossSlotsNum = m.getPossibleTimeSlots().size();

        if (previousPossSlotsNum == afterProposalPossSlotsNum){
            //we did not receive any new possible slot
            System.out.println(myUserId+": "+m.getMeetingId()+", No new slots found");
            System.out.println(myUserId+": "+m.toLispList());
            this.calendar.printCalendar(new RManagerIOSystem(""));
            Utility.waitForKey(true);
            return false;
        }
        else return true;
    }

    /** Tries to add a new possible slot to the meeting: picks a random
        free slot in the calendar that is neither impossible, taboo (if
        opt_bumpTaboo is set) nor already possible, and asks the
        scheduler to reserve it. If no free slot exists and bumping is
        enabled, falls back to handleMeetingRequest_initiator2().
        Returns whether a new possible slot was gained.
    */
    public boolean handleMeetingRequest_initiator(Meeting m, TimeSlot forceRange) {
        Vector impossibleSlots = m.getAllImpossibleUnion(); 

        //look in taboo times of m for trying again already bumped slots
        if (this.opt_bumpTaboo == 1){
            for (int i = 0; i<m.tabooTimes.size(); i++){
                TimeSlot mT = (TimeSlot) m.tabooTimes.get(i);
                if (!(impossibleSlots.contains(mT))){
                    impossibleSlots.add(mT);
                }
            }
        }

        Vector possibleSlots = m.getPossibleTimeSlots();
        for (int i = 0; i<possibleSlots.size(); i++){
            TimeSlot mT = (TimeSlot) possibleSlots.get(i);
            if (!(impossibleSlots.contains(mT))){
                impossibleSlots.add(mT);
            }
        }

        // A free slot outside every impossible, taboo and already possible slot is picked, so any
        // slot found is new for this meeting.
        TimeSlot potentialTS = Calendar.getRandomFreeSlot(this.calendar,
                                                          impossibleSlots,
							  RAND);
        if (false){
            // disabled: always use the range search
            return this.handleMeetingRequest_initiator2(m, forceRange);
        }
        else if (potentialTS == null && opt_bumpMode != this.NEVER){
            // no free slot in the calendar; search the whole range,
            // where the scheduler may bump other meetings.
            return this.handleMeetingRequest_initiator2(m, forceRange);
        }

        // Reached when no free slot exists and the mode is NEVER, since any other mode falls back
        // to the range search.
        if (potentialTS == null) {
            // Hopeless case, we cannot find anything
            return false;
        }

        // at this point, we found a free slot and we are ready
        // to reserve and propose it.
        int previousPossSlotsNum = m.getPossibleTimeSlots().size();
        // A refused reservation is only reported; whether the meeting gained a slot is decided by
        // the count below.
        if (!(this.reserveOneSlot(m, potentialTS, impossibleSlots))) {
            System.out.println(myUserId+": Requested free slot "+potentialTS.toPrettyString()+
                               " not reserved by scheduler.");
	    System.out.println(m.toTemplate().toString());
	    this.calendar.printCalendar(new RManagerIOSystem(""));
	    Utility.waitForKey(true);
        }
        int afterProposalPossSlotsNum = m.getPossibleTimeSlots().size();

        if (previousPossSlotsNum == afterProposalPossSlotsNum){
            //we did not receive any new possible slot
            return false;
        }
        else 
            return true;

    } // end handleMeetingRequest_initiator

    public void handleMessage_attendee(Template t) {
        this.printStatus("Received message about meeting "+t.getMeetingId(), 0);
        Meeting m = this.calendar.getMeeting(t.getMeetingId());

        if (m == null) {
            this.newState_attendee(t);
            return;
        }
        if (m.getStatus().equals(PROPOSED)) {
            this.proposedState_attendee(t);
        }
        else if (m.isConfirmed() || m.isBumped()){
            this.confirmedState_attendee(t);
        }
        else {
            // This should not happen; catch all case.
            this.printStatus("Don't know what I did! ", 0);
            System.out.println(this.myUserId + " Attendee: Don't know what I did! ");
        }
    } // end handleMessage_attendee

    public void newState_attendee(Template t) {
        // Being presented with a new meeting. 
        // Try to reserve the requested time slots and answer
        // the initiator. The meeting is only kept if at least
        // one slot could be reserved.

        Meeting m = new Meeting(this.myUserId, t);
        this.printStatus(" In case New: "+m.getMeetingId(), 0);

        // A proposal with no possible slots is neither stored nor answered.
        if (t.getPossibleTimeSlots().size() == 0) {
            this.printStatus("   No slots requested. ", 0);
            return;
        }
        
        final boolean success;
        // The reply to the initiator is sent even when nothing was reserved, so the initiator's
        // reply bits still get set. The meeting is kept only on success, so a later message about
        // it comes back here as new.
        success = this.handleMeetingRequest_attendee(m, t);
        if (success) {
            // keep it
            calendar.addMeeting(m);
            m.setStatus(PROPOSED);
        }
        if (!success) {    
            this.printStatus("   No slots found. ", 0);
        }
        else {
            this.printStatus("   Slot(s) found. ", 0);
        }
        return;
    } // end newState_attendee

    public void proposedState_attendee(Template t) {
        Meeting m = this.calendar.getMeeting(t.getMeetingId());
        this.printStatus(" In case Pen: "+m.getMeetingId(), 0);

        // A confirmation takes priority over any impossible slots in the same message.
        TimeSlot confirmedTSlot = t.getConfirmedTimeSlot();
        if (confirmedTSlot != null) {
            // confirmed tslot 
            this.printStatus(" Confirming meeting "+m.getMeetingId(), 0);
            this.confirmMeeting(m, confirmedTSlot, true);
            // deal with any meeting that may have been bumped in the process.
            this.handleBumpedMeetings(m);
            return;
        }
        Vector impossibleSlots = t.getImpossibleTimeSlots();
        // Any impossible slot cancels the whole pending meeting, matching the initiator's failure
        // message, which marks the full range impossible.
        if (impossibleSlots.size() > 0) {
            // If we have any impossible tslot in this template
            // then we delete the meeting.
            this.printStatus(" Deleting pending meeting "+m.getMeetingId() , 0);
            this.freeReservedSlots(m);
            calendar.deleteMeeting(m.getMeetingId());
            // deal with any meeting that may have been bumped in the process.
            this.handleBumpedMeetings(m);
            return;
        }
        // These are proposals from a later round; each is reserved and answered again.
        if (t.getPossibleTimeSlots().size() > 0) {
            // Try to reserve the newly proposed timeslots.
            this.handleMeetingRequest_attendee(m, t);
        }
    }

    public void confirmedState_attendee(Template t) { 
        Meeting m = this.calendar.getMeeting(t.getMeetingId());
        Vector impossibleSlots = t.getImpossibleTimeSlots(); 

        // As on the initiator side, a bumped meeting is compared by the slot it was bumped from.
        TimeSlot rslot = m.getConfirmedTimeSlot();
        if (rslot == null) {
            rslot = m.getBumpedTimeSlot();
            if (rslot == null) {
                System.out.println("error line 275");
                Utility.waitForKey(true);
            }
        }
        
        for (int i = 0; i < impossibleSlots.size(); i++) {
            this.printStatus(" In case ConCan: "+m.getMeetingId(), 0);
            this.printStatus(" reservedslot: "+rslot.toPrettyString(), 0);
            TimeSlot rejectedslot = (TimeSlot) impossibleSlots.elementAt(i);
            this.printStatus(" impossible: "+rejectedslot.toPrettyString(), 0);
            // Only a rejection of the held slot deletes the meeting; no reply is sent.
            if (rslot.equals(rejectedslot)) {
                this.printStatus(" Deleting confirmed meeting "+m.getMeetingId() , 0);
                this.freeReservedSlots(m);
                calendar.deleteMeeting(m.getMeetingId());
            }
        }
    }

    /** Tries to reserve every proposed slot, then answers the
        initiator. Returns whether at least one slot was reserved.
    */
    public boolean handleMeetingRequest_attendee(Meeting m, Template t) {
        Vector pTSlots = t.getPossibleTimeSlots();
        boolean foundSlot = false;
        // Every proposed slot is tried, not just up to the first success, so the reply reports
        // each one.
        for (int i = 0; i < pTSlots.size(); i++) { 
            // there needs to be at least one slot among all of those
            // we are trying that we succeed at putting:
            if (this.reserveOneSlot(m, (TimeSlot) pTSlots.get(i), null)) {
                foundSlot = true;
            }
        }
        String initiatorID = t.getInitiator();
        this.printStatus("Responding to "+initiatorID+" with "+ m.getPossibleTimeSlots().size() + " possible slots("+foundSlot+")", 0);
        m.setStatus(PROPOSED);
	
        // The full meeting is sent, carrying this user's status for every slot.
        mComm.sendMessage(m.toLispList(), this.myUserId, initiatorID);	
        return foundSlot;
    }

    /** In MIXED mode, enables bumping in the scheduler for meetings we
        initiated once opt_bumpRound negotiation rounds have passed.
        Returns whether bumping was enabled, so the caller can reset it.
    */
    public boolean setBumpingStrategy(Meeting m) {
        // Only meetings this user initiated can switch bumping on, and only in MIXED mode. The
        // round count starts at 0 and grows by one per completed reply round. With round=2,
        // requests made after the second full round of replies are sent with bumping on.
        boolean reset = false;
        if (opt_bumpMode == this.MIXED) {
            if (m.getInitiator().equals(myUserId)) {
                int rnd = negLogger.getRoundCount(m.getMeetingId());
                if (rnd >= opt_bumpRound) {
                    this.ozone.setBumping(true);
		    System.out.println(myUserId+": Enabling bumping for "+
				       m.getMeetingId()+" ("+rnd+")");
                    reset = true;
                }
            }
        }
        // The caller turns bumping off again right after its single scheduler request, so MIXED
        // never leaves bumping switched on.
        return reset;
    }

    public TimeSlot checkForAgreementWithBumping(Meeting m) {
        // Searching for successful negotiation.

        Vector intersection = m.getAllPendingIntersection();

        // easy case, no agreement at all 
        if (intersection.size() == 0) {
            return null;
        }
        for(int i = 0; i < intersection.size(); i++) {
            TimeSlot rebuiltMeetingTimeSlot = (TimeSlot) intersection.get(i);
            String mtgId = this.calendar.getMeetingIdFromTimeSlot(rebuiltMeetingTimeSlot);
            // A slot already pending for this user is agreed upon without any new reservation.
            if (m.getTimeSlotStatus(myUserId, rebuiltMeetingTimeSlot).equals("pending")){
                //we have found our pending slot.
                return rebuiltMeetingTimeSlot;
            }
            // A slot that is free or held by another meeting is reserved with bumping switched on.
            // Afterwards bumping is switched off only in NEVER mode.
            if (mtgId == null || !mtgId.equals(m.getMeetingId())) {
                // try reserving with bumping and then see if we have succeeded
                this.ozone.setBumping(true);
                this.reserveOneSlot(m, rebuiltMeetingTimeSlot, null);
                if (opt_bumpMode == this.NEVER) {
                    this.ozone.setBumping(false);
                }
                //check if we have a pending now for this slot
                if (m.getTimeSlotStatus(myUserId, rebuiltMeetingTimeSlot).equals("pending")){
                    return rebuiltMeetingTimeSlot;
                }
            }//end if reserve and bump
        }//end for all elements in intersection
        return null;
    }

    public TimeSlot checkForAgreement(Meeting m) {
        Vector intersection = m.getAllPossibleIntersection();

        // easy case, no agreement at all 
        if (intersection.size() == 0) {
            return null;
        }

        for(int i = 0; i < intersection.size(); i++) {
            TimeSlot rebuiltMeetingTimeSlot = (TimeSlot) intersection.get(i);
            String mtgId = this.calendar.getMeetingIdFromTimeSlot(rebuiltMeetingTimeSlot);
            // The first slot in the intersection that is free, or held only by this meeting, wins,
            // so the intersection order decides the choice.
            if (mtgId == null || m.getMeetingId().equals(mtgId)){
                //we have found an "empty slot" - slot is not in use, or it is only in ours.
                return rebuiltMeetingTimeSlot;
            }
        }//end for
        return null;
    }

    public boolean confirmMeeting(Meeting m, 
                                  TimeSlot conslot, 
                                  boolean rtell) {
        // The slot may have been taken by another meeting in the
        // meantime. In that case the meeting is handled as stolen.
        String mtgId = this.calendar.getMeetingIdFromTimeSlot(conslot);
        // Another meeting now holds the slot. The meeting is restarted or reported instead of
        // confirmed.
        if (mtgId != null && !m.getMeetingId().equals(mtgId)) {
            // my slot was stolen from under my feet.
	    System.out.println(myUserId + ": Stolen slot - "+m.getMeetingId());
            this.handleStolenSlot(m, conslot);
            // return because the meeting will be reinitiated
            return false;
        }
        else {
            m.setTimeSlotStatus(myUserId, conslot, "confirmed");
        }

        this.logStatusChange(m, conslot);
        this.logEvent(m, "confirmed", conslot);
        m.setConfirmed();

        // set each remaining pending time slot back to possible
        
        Vector pendingTimeSlots = m.getPendingTimeSlots();
        // Every other slot this user held pending goes back to possible once one slot is
        // confirmed.
        for (int i = 0; i < pendingTimeSlots.size(); i++) {
            m.setTimeSlotStatus(this.myUserId, 
                                (TimeSlot) pendingTimeSlots.get(i), 
                                "possible");
            this.logStatusChange(m, (TimeSlot) pendingTimeSlots.get(i));
            this.logEvent(m, "unreserved", (TimeSlot) pendingTimeSlots.get(i));
        }

        Template internT = new Template(m.toTemplate());
        internT.clearTimeSlots();
        internT.addTimeSlot(conslot, "confirmed");

        // register the confirmed slot with the scheduler
        this.ozone.processRequest(internT, opt_pslots);
        
        calendar.checkConsistency(ioManager);
        
        // if we are the initiator, confirm to all attendants
        this.printStatus("Meeting "+m.getMeetingId()+" successfully scheduled.\n", 0);
        // Only the initiator with rtell set tells attendants. Attendants, single-person meetings
        // and meetings confirmed again after a bump send nothing.
        if (m.getInitiator().equals(myUserId) && rtell) {
            Vector aIDs = m.getAttendantIds();
            for (int i = 0; i < aIDs.size(); i++) {
                // loop on all attendants and send-back
                String aID = (String) aIDs.elementAt(i);
                if (aID.equals(this.myUserId)) continue;
                this.negLogger.incMessageCount(m.getMeetingId());
                mComm.sendMessage(m.toLispList(), this.myUserId, aID);
            }
        }
        return true;
    }

    
    /** freeReservedSlots()
        Remove all references to a meeting from the scheduler and
        unreserve all confirmed or pending timeslots.
    */
    
        public void freeReservedSlots(Meeting m) {
        TimeSlot rebuiltMeetingTimeSlot = null;
        // remove commitment to confirmed time slot
        rebuiltMeetingTimeSlot = m.getConfirmedTimeSlot();
        // The confirmed slot goes back to possible without a log entry; pending slots below are
        // logged.
        if (rebuiltMeetingTimeSlot != null) {
            m.setTimeSlotStatus(this.myUserId, 
                                rebuiltMeetingTimeSlot, "possible");
        }
        Vector pendingTimeSlots = m.getPendingTimeSlots();
        for (int i = 0; i < pendingTimeSlots.size(); i++) {
            // remove commitment to all other pending slots
            m.setTimeSlotStatus(this.myUserId, 
                                (TimeSlot)pendingTimeSlots.get(i), "possible");
            this.logStatusChange(m, (TimeSlot) pendingTimeSlots.get(i));
            this.logEvent(m, "unreserved", (TimeSlot) pendingTimeSlots.get(i));
        }
        // now remove the meeting's reservations in the scheduler
        // by marking the full range impossible.
        m.setStatus("possible");

        Template internT = new Template(m.toTemplate());
        internT.clearTimeSlots();
        // Marking the full range impossible makes the scheduler drop every reservation of this
        // meeting.
        internT.addTimeSlot(Calendar.getFullRange(), "impossible");

        ozone.processRequest(internT, opt_pslots);
    }

    /** reserveOneSlot()
        Convenience version of reserveSlots() for a single slot.
    */
    public boolean reserveOneSlot(Meeting m, 
				  TimeSlot slot,
                                  Vector impossibleSlotList_) {
        // impossibleSlotList_ may be null, meaning nothing is forbidden.
        Vector possibleSlotList = new Vector();
        possibleSlotList.add(slot);
        
        // the timeslots in possibleSlotList are the template
        // times that we reserve on the scheduler. 
        // impossibleSlotList_ (may be null) is forbidden time
        // passed on to the scheduler.

        return this.reserveSlots(m, possibleSlotList, impossibleSlotList_);
    }  

    public boolean reserveSlots(Meeting m, 
				Vector possibleSlotList,
                                Vector impossibleSlotList_) {
        int i;
	
        // Build a template from the meeting that contains the slots we
        // want to reserve as possible and the forbidden slots as
        // impossible, and let the scheduler process it.
	
        Template hackTemplate = new Template(m.toTemplate());
        // The template keeps the meeting's details but only the slots given here, so the scheduler
        // sees nothing else.
        hackTemplate.clearTimeSlots();

	for (i = 0; i < possibleSlotList.size(); i++) {
            // We make the slot known as "possible" so that it makes it 
            // to the scheduler and we can examine whether it was bumped,
            // already known as pending, etc.
            hackTemplate.addTimeSlot((TimeSlot) possibleSlotList.get(i),  
                                     "possible");
        }

        Vector alreadyPossible = m.getPossibleTimeSlots();

        // Add the forbidden slots as impossible, except those that
        // are already possible for this meeting.
        if (impossibleSlotList_ != null) {
            for (i = 0; i < impossibleSlotList_.size(); i++) {
                TimeSlot impossibleSlot = (TimeSlot) impossibleSlotList_.get(i);
                // The exclusion list built in handleMeetingRequest_initiator also holds every slot
                // the meeting already has as possible. Skipping those here keeps the scheduler
                // from being told to forbid slots this meeting already holds.
                if (Template.indexOf(alreadyPossible, impossibleSlot) >= 0) {
                    continue;
                }
                hackTemplate.addTimeSlot(impossibleSlot,  "impossible");
            }
        }
        
        // In MIXED mode, bumping may be enabled for this request only.
        boolean reset = this.setBumpingStrategy(m);

        // Bumping is turned off again right after the request if setBumpingStrategy turned it on.
        Vector schedulerResponses = this.ozone.processRequest(hackTemplate, opt_pslots);
        if (reset) {
            this.ozone.setBumping(false);
        }

        // The first response is the processed request; any further
        // ones are meetings that were bumped.

        Template schedulerTemplate = (Template) schedulerResponses.elementAt(0);

        // The first response is the processed request; each further one is a meeting the scheduler
        // bumped.
        if (schedulerResponses.size() > 1) {
            // some meeting(s) were bumped!
            for (i = 1; i < schedulerResponses.size(); i++) {
                Meeting bumpedMeeting = calendar.getMeeting(((Template) schedulerResponses.elementAt(i)).getMeetingId());
                // get bumped meeting in memory
                if (bumpedMeeting == null) { 
                    System.out.println(myUserId+": Scheduler returned bumped meeting that is not in my calendar.");
                    System.out.println(myUserId+": ErrorScheduler ");
                    Utility.waitForKey(true);
                }
                else if (!bumpedMeeting.isConfirmed()) { 
                    System.out.println(myUserId+": Scheduler returned bumped meeting that is not confirmed.");
                    System.out.println(myUserId+": ErrorScheduler ");
                    for(int kl = 0 ; kl < schedulerResponses.size(); kl++){
                        Template nT = (Template) schedulerResponses.elementAt(kl);
                        System.out.println(myUserId+" "+nT.toLispList());
                    }
                    Utility.waitForKey(true);
                }
                else if (opt_bumpMode == this.NEVER) {
                    System.out.println(myUserId+": Scheduler returned bumped meeting but bumping is supposed to be off!.");
                    System.out.println(myUserId+": ErrorScheduler ");
                    Utility.waitForKey(true);
                }
                else {
                    // A confirmed meeting that was bumped is marked as bumped and recorded in
                    // m.bumped, which handleBumpedMeetings later works through.
                    TimeSlot bumpedSlot = bumpedMeeting.getConfirmedTimeSlot();
                    bumpedMeeting.setTimeSlotStatus(this.myUserId, bumpedSlot, "bumped");
                    bumpedMeeting.setStatus("bumped");
                    bumpedMeeting.bumpedBy = m.getMeetingId();
                    m.bumped.add(bumpedMeeting.getMeetingId());
                    this.logStatusChange(bumpedMeeting, bumpedSlot);
                    this.logEvent(bumpedMeeting, "bumped  ", bumpedSlot);
                }
            }
        }
        
        // Check which of the slots we tried to reserve came back
        // impossible or possible from the scheduler.

        boolean newPossible = false;
        Vector possibleTimeSlots = schedulerTemplate.getPossibleTimeSlots();
        Vector impossibleTimeSlots = schedulerTemplate.getImpossibleTimeSlots();
        Vector meetingPossibleSlots = m.getPossibleTimeSlots();

        for (i = 0; i < possibleSlotList.size(); i++) {
            TimeSlot maybeSlot = (TimeSlot) possibleSlotList.get(i);
            // A slot listed as both impossible and possible counts as impossible.
            if (Template.indexOf(impossibleTimeSlots, maybeSlot) >= 0) {
                // slot was rejected by the scheduler
                m.setTimeSlotStatus(this.myUserId, 
                                    maybeSlot, 
                                    "impossible");
                this.logStatusChange(m, maybeSlot);
                this.logEvent(m, "rejected", maybeSlot);
            }
            else if ((Template.indexOf(possibleTimeSlots, maybeSlot) >= 0) &&
                     (Template.indexOf(meetingPossibleSlots, maybeSlot) < 0)){
                // A slot counts as new only if the meeting did not already list it as possible.
                // For example, with possible slots {A} and a request for A that the scheduler
                // accepts, nothing new is added and the method returns false.
                newPossible = true;
                // potential slot is possible.
                // Add to meeting's list of possible timeslots,
                // narrowed to its exact start and finish.
                TimeSlot new_s = new TimeSlot(maybeSlot);
                new_s.earliestStartTime = new_s.startTime;
                new_s.latestFinishTime = new_s.finishTime;
                m.setTimeSlotStatus(this.myUserId, new_s, "possible");

                m.setStatus("possible");
                this.logStatusChange(m, new_s);
                this.logEvent(m, "reserved", new_s);
            }


        }

        // Add any further possible slots returned by the scheduler,
        // checking that they are valid and not held by another meeting.
        meetingPossibleSlots = m.getPossibleTimeSlots();
        // The scheduler may return possible slots beyond those requested; each is checked and
        // added here.
        for (i = 0; i < possibleTimeSlots.size(); i++) {
            TimeSlot mSlot = (TimeSlot) possibleTimeSlots.elementAt(i);
            
            String foundMtgId = 
                calendar.getMeetingIdFromTimeSlot(mSlot);
            
            // A slot held by another meeting in the calendar is reported rather than added.
            if (foundMtgId != null && !foundMtgId.equals(m.getMeetingId())) {
                //telling me something is possible when the
                //slot is already taken
                System.out.println(myUserId+": Possible slot received from scheduler but slot already has a meeting in it!");
                System.out.println(m.getMeetingId()+" "+mSlot.toPrettyString());
                this.calendar.printCalendar(new RManagerIOSystem(""));
                for(int k = 0 ; k < schedulerResponses.size(); k++){
                    Template nT = (Template) schedulerResponses.elementAt(k);
                    System.out.println(nT.toString());
                }
                Utility.waitForKey(true);
            }
            else if (mSlot.ft() < Calendar.DAY_START_HOUR ||
		mSlot.st() > Calendar.DAY_END_HOUR ||
		mSlot.ft() > Calendar.DAY_END_HOUR ||
		mSlot.st() < Calendar.DAY_START_HOUR ||
		(mSlot.day() > Calendar.NUM_DAYS)||
		(mSlot.ft() - mSlot.st() != 1)){
                // A slot is accepted only if it lies within DAY_START_HOUR to DAY_END_HOUR, on a
                // day no later than NUM_DAYS, and is exactly one unit long (ft - st == 1).
                System.out.println(myUserId+": Slot received from scheduler is invalid!");
                System.out.println(m.getMeetingId()+" "+mSlot.toPrettyString());
                System.out.println("request: "+hackTemplate.toLispList());
                for(int k = 0 ; k < schedulerResponses.size(); k++){
                    Template nT = (Template) schedulerResponses.elementAt(k);
                    System.out.println(nT.toString());
                }
                Utility.waitForKey(true);
            }
            else {
                if (Template.indexOf(meetingPossibleSlots, mSlot) < 0) {
                    newPossible = true;
                    // Unlike above, the returned slot itself is narrowed rather than a copy.
                    mSlot.earliestStartTime = mSlot.startTime;
                    mSlot.latestFinishTime = mSlot.finishTime;
                    m.setTimeSlotStatus(this.myUserId, 
                                        mSlot, 
                                        "possible");
                    m.setStatus("possible");
                    this.logStatusChange(m, mSlot);
                    this.logEvent(m, "reserved", mSlot);
                }
            }
        }
        
        if (newPossible) { 
            return true; 
        }
        return false;
    }
    
    public void handleBumpedMeetings(Meeting m) {
        int i;
        // Check whether our meeting bumped some others and handle
        // each of them. Iterate over a copy since the list may change.
        
        Vector bumpedMeetingList = (Vector) m.bumped.clone();
        
        for (i = 0; i < bumpedMeetingList.size(); i++) {
            Meeting bumpedMeeting = this.calendar.getMeeting((String) bumpedMeetingList.elementAt(i));
            // Meetings deleted or no longer bumped since being recorded are skipped.
            if (bumpedMeeting == null || !(bumpedMeeting.isBumped())) continue;
            TimeSlot bumpedTimeSlot = bumpedMeeting.getBumpedTimeSlot();
            if (bumpedTimeSlot == null) {
                System.out.println(myUserId+": No bumped time slot in bumped meeting");
		System.out.println(bumpedMeeting.toTemplate());
		Utility.waitForKey(true);
            }
            String mtgId = this.calendar.getMeetingIdFromTimeSlot(bumpedTimeSlot);
            // The slot is free again, so the bumped meeting is confirmed back into it without
            // messages. It is then dropped from m.bumped, which is why the loop uses a copy.
            if (mtgId == null){
                    // the slot is free again: re-confirm the bumped meeting.
                    this.confirmMeeting(bumpedMeeting, bumpedTimeSlot, false);
                    bumpedMeeting.bumpedBy = "";
                    m.bumped.remove(bumpedMeeting.getMeetingId());
            }
            else if (!(mtgId.equals(bumpedMeeting.getMeetingId()))){
                // Another meeting holds the slot now, so the bumped meeting is rescheduled; a slot
                // still held by the bumped meeting needs nothing.
                System.out.println(myUserId+": Handling bumped meeting "+bumpedMeeting.getMeetingId());
                System.out.println(myUserId+": Bumped by: "+bumpedMeeting.bumpedBy);
                // the slot now belongs to another meeting, so the
                // bumped meeting has to be rescheduled.
                this.rescheduleBumpedMeeting(bumpedMeeting);
            }

            // else the slot still belongs to the bumped meeting
        }

        return;
    }


    public void rescheduleBumpedMeeting(Meeting m) {
        // Remove a bumped meeting from the calendar and scheduler.
        // The initiator tells the attendants and restarts negotiation;
        // an attendant reports the lost slot to the initiator.

        this.freeReservedSlots(m);
        // The meeting leaves the calendar before rescheduling; the initiator's path adds a fresh
        // copy in newState_initiator(Meeting).
        this.calendar.deleteMeeting(m.getMeetingId());

        // the slot the meeting was bumped from is sent as impossible.
        
        TimeSlot bumpedTimeSlot = m.getBumpedTimeSlot();
        Template rebuiltMeetingTemplate = new Template(m.toTemplate());
        rebuiltMeetingTemplate.clearTimeSlots();
        rebuiltMeetingTemplate.addTimeSlot(bumpedTimeSlot, "impossible");
        this.logReschedule(m);
        this.logEvent(m, "un-confirmed", bumpedTimeSlot);
         
        // The initiator logs a new negotiation that records which meeting bumped it, tells
        // attendants, and restarts with the bumped slot as taboo.
        if (rebuiltMeetingTemplate.getInitiator().equals(myUserId)) {
            this.printStatus("De-confirming meeting "+m.getMeetingId(), 0);
	    System.out.println(this.myUserId + ": De-confirming(2) meeting " + m.getMeetingId());
            this.negLogger.addEntry(m.getMeetingId());
            this.negLogger.setBumpId(m.getMeetingId(), m.bumpedBy);
            this.negLogger.setStartTime(m.getMeetingId(), Utility.TimeMS());
            this.negLogger.setResult(m.getMeetingId(), false);
            // tell everyone that the bumped slot is impossible
            Vector aIDs = rebuiltMeetingTemplate.getAttendantIds();
            for (int i = 0; i < aIDs.size(); i++) {
                String aID = (String) aIDs.elementAt(i);
                if (aID.equals(this.myUserId)) continue;
                negLogger.incMessageCount(rebuiltMeetingTemplate.getMeetingId());
                mComm.sendMessage(rebuiltMeetingTemplate.toLispList(), this.myUserId, aID);
            }
            this.newState_initiator(m);
        }
        else {
            // An attendant sends the lost slot as impossible to the initiator, which de-confirms
            // in confirmedState_initiator if it matches.
            mComm.sendMessage(rebuiltMeetingTemplate.toLispList(), this.myUserId, rebuiltMeetingTemplate.getInitiator());
        }
        return;
    }

    public void handleStolenSlot(Meeting m, TimeSlot stolenSlot) {
        // m's slot was taken by another meeting. The initiator
        // restarts negotiation; an attendant reports the stolen
        // slot as impossible to the initiator.

        this.freeReservedSlots(m);
        calendar.deleteMeeting(m.getMeetingId());
        // newState_initiator adds the meeting to openMeetings again on the initiator's path.
        this.openMeetings.remove(m.getMeetingId());
        this.logEvent(m, "stolen", stolenSlot);
        this.logStolen(m, stolenSlot);

        if (m.getInitiator().equals(myUserId)) {
            System.out.println(myUserId+": Handling stolen meeting "+m.getMeetingId());
            this.negLogger.addEntry(m.getMeetingId());
            this.negLogger.setStartTime(m.getMeetingId(), Utility.TimeMS());
            this.negLogger.setResult(m.getMeetingId(), false);
            // Unlike a bumped meeting, the restarted copy gets no taboo slot.
            Meeting newM = new Meeting(m);
            this.calendar.addMeeting(newM);
            this.newState_initiator(newM.toTemplate());
        }
        else {
            TimeSlot oldSlot = m.getBumpedTimeSlot();

            Template rebuiltMeetingTemplate = new Template(m.toTemplate());
            rebuiltMeetingTemplate.clearTimeSlots();
            rebuiltMeetingTemplate.addTimeSlot(stolenSlot, "impossible");
            // The attendant reports the stolen slot as impossible so the initiator can de-confirm
            // and restart.
            mComm.sendMessage(rebuiltMeetingTemplate.toLispList(),
                              this.myUserId, 
                              rebuiltMeetingTemplate.getInitiator());
        }
    }

    // set options, also configuring the scheduler
    public void setOptions(String options) {
        String[] opts, opt;
        int i;
        // Defaults are reset before parsing, so an empty string yields NEVER, no round and bumping
        // off. opt_pendMode is not reset and keeps its current value.
        this.opt_bumpMode = this.NEVER;
        this.opt_bumpRound = -1;
        this.ozone.setBumping(false);
        if (this.ozone instanceof SimpleScheduler) // tell the scheduler the default pend mode, NEVER
            ((SimpleScheduler)this.ozone).setPending(this.opt_pendMode == PendingNegotiator.ALWAYS);

        if (options.equals("")) { return; }
        // string is key=value pairs separated by ':'
        opts = options.split(":");
        for (i = 0; i < opts.length; i++) {
            opt = opts[i].split("=");
            // Each item must split into exactly one key and one value. Anything else, such as
            // "taboo" or "a=b=c", ends the process.
            if (opt.length != 2) { printOptionsErrorandExit(options); }
            if (opt[0].equals("pendmode")) {
                if (opt[1].equals("0")) { 
                    this.opt_pendMode = PendingNegotiator.NEVER; 
                    if (this.ozone instanceof SimpleScheduler) ((SimpleScheduler)this.ozone).setPending(false);
                }
                else if (opt[1].equals("1")) { 
                    this.opt_pendMode = PendingNegotiator.ALWAYS; 
                    if (this.ozone instanceof SimpleScheduler) ((SimpleScheduler)this.ozone).setPending(true);
                }
            }
            else if (opt[0].equals("bumpmode")) {
                if (opt[1].equals("0")) { 
                    this.opt_bumpMode = PendingNegotiator.NEVER; 
                    this.ozone.setBumping(false);
                    this.ozone.setBumpingStrategy(0);
                }
                else if (opt[1].equals("1")) { 
                    this.opt_bumpMode = PendingNegotiator.ALWAYS; 
                    this.ozone.setBumping(true);
                    this.ozone.setBumpingStrategy(2);
                }
                else if (opt[1].equals("2")) { 
                    // MIXED leaves scheduler bumping off here; setBumpingStrategy switches it on
                    // per request once enough rounds have passed.
                    this.opt_bumpMode = PendingNegotiator.MIXED; 
                }
                else if (opt[1].equals("3")) { 
                    this.opt_bumpMode = PendingNegotiator.NUM_ATTENDEES; 
                    this.ozone.setBumping(true);
                    this.ozone.setBumpingStrategy(1);
                }
                else if (opt[1].equals("4")) { 
                    this.opt_bumpMode = PendingNegotiator.MTG_ID; 
                    this.ozone.setBumping(true);
                    this.ozone.setBumpingStrategy(4);
                }
                else if (opt[1].equals("5")) { 
                    this.opt_bumpMode = PendingNegotiator.PREDEFINED_KIND; 
                    this.ozone.setBumping(true);
                    // Modes 5 and 6 pass the same strategy value to the scheduler; they differ
                    // only in opt_bumpMode.
                    this.ozone.setBumpingStrategy(3);
                }
                else if (opt[1].equals("6")) { 
                    this.opt_bumpMode = PendingNegotiator.WEIGHTED_NUM_ATTENDEES; 
                    this.ozone.setBumping(true);
                    this.ozone.setBumpingStrategy(3);
                }
                else {
                    printOptionsErrorandExit(options);
                }
            }
            else if (opt[0].equals("round")) {
                // A non-numeric value makes the Integer constructor throw NumberFormatException.
                this.opt_bumpRound = new Integer(opt[1]).intValue();
            }
            else if (opt[0].equals("taboo")) {
            this.opt_bumpTaboo = new Integer(opt[1]).intValue();
            }
            else if (opt[0].equals("pslots")) {
                this.opt_pslots = new Integer(opt[1]).intValue();
            }
            else {
                printOptionsErrorandExit(options);
            }
        }
        // MIXED needs an explicit non-negative round. The default of -1 would satisfy the round
        // check on every request.
        if (this.opt_bumpMode == this.MIXED) {
            if (this.opt_bumpRound < 0) {
                printOptionsErrorandExit(options);
            }
        }
        return;
    }

    public void printOptionsErrorandExit(String options) {
        System.out.println("Unknown options to PendingNegotiator!");
        System.out.println("Given option string: "+options);
        System.out.println("\n\nOptions: bumpmode -- 0 means NEVER, 1 means ALWAYS, 2 means MIXED\n");
        System.out.println("round -- number of rounds after which to enable bumping when bumpmode==MIXED\n");
        System.out.println("Exiting...");
        // Any option error ends the whole process with status 1.
        System.exit(1);
    }
}

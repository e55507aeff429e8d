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

import java.util.Random;
import java.util.Vector;

public class BumpingNegotiator extends AbstractNegotiator
{
    //Options
    public int opt_bumpMode = ALWAYS; //0 means never, 1 means always, 2 means mixed
    public static int NEVER = 0;
    public static int ALWAYS = 1;
    public static int MIXED = 2;

    /**
     * These codes are selected by bumpmode=3 to bumpmode=7, and each one also picks a scheduler
     * strategy in setOptions.
     */
    public static int NUM_ATTENDEES = 3;
    public static int MTG_ID = 4;
    public static int PREDEFINED_KIND = 5;
    public static int WEIGHTED_NUM_ATTENDEES = 6;
    public static int PROBABILITY_RULE = 7;
    
    public static int LASTRESORT = 10;
    /**
     * This is the round count from which MIXED switches bumping on. The default of -1 is rejected
     * for MIXED.
     */
    public int opt_bumpRound = -1;
    public int opt_pslots = 1; //passed to the scheduler with every request
    /**
     * Taboo is enabled only when this is 1.
     */
    public int opt_bumpTaboo = 0; //0 means disabled.

    Random RAND = new Random(666);

    public BumpingNegotiator(RManagerIO ioManager, String userId, String OzoneId,
                             Scheduler ozone, MessageCommunicator mComm)
    {
        super(ioManager, userId, OzoneId, ozone, mComm);
        negLogger = new MutableNegotiationLog();
    }

    public void receive_message(Template msg, String from)
    {
        // The role is decided by the template's initiator. The calendar is marked updated after
        // every message.
        if (msg.getInitiator().equals(myUserId))
        {
            handleMessage_initiator(msg, from);
        }
        else
        {
            handleMessage_attendee(msg);
        }
        calendar.updated();
    }

    public void handleMessage_initiator(Template msg, String from)
    {
        String mtgId = msg.getMeetingId();
        Meeting mtg = calendar.getMeeting(mtgId);

        if (mtg == null){
            newState_initiator(msg);
        }else if (mtg.isPending()) {
            pendingState_initiator(msg, from);
        } else if (mtg.isConfirmed() || mtg.isBumped()) {
            confirmedState_initiator(msg, from);
        } else {
            // else error!
            System.out.println(myUserId+" Initiator: Meeting "+mtgId+" is not in new, pending, confirmed or bumped state! ");
            System.out.println(myUserId+" Probably failed.");
        }
    }

    /**
     * This is the path for a bumped meeting whose initiator renegotiates it. The bumped slot
     * becomes taboo and the bump is counted. The meeting is already in the calendar when the
     * Template overload runs, so no new log entry is started there.
     */
    public void newState_initiator(Meeting newMeeting) {
        Meeting mtg = new Meeting(newMeeting);
        mtg.bumpedBy = newMeeting.bumpedBy;
        TimeSlot tabooTime = newMeeting.getBumpedTimeSlot();
        mtg.tabooTimes.add(tabooTime);
        logTaboo(mtg, tabooTime);
        calendar.addMeeting(mtg);
        numBumps++;

        newState_initiator(mtg.toTemplate());

    }

    public void newState_initiator(Template msg)
    {
        Meeting mtg = calendar.getMeeting(msg.getMeetingId());

        if (mtg == null){
            mtg = new Meeting(myUserId, msg);
            calendar.addMeeting(mtg);

            // The log entry starts as a failure and is set to true only when the meeting is
            // confirmed.
            negLogger.addEntry(mtg.getMeetingId());
            negLogger.setStartTime(mtg.getMeetingId(), Utility.TimeMS());
            negLogger.setResult(mtg.getMeetingId(), false);
        }
        logStatusChange(mtg, null);
        openMeetings.add(mtg.getMeetingId());
        // A first slot must be reserved before any request is sent. False means that no slot could
        // be reserved.
        if (!handleMeetingRequest_initiator(mtg, null)) {
            // Oops, no slots left to propose
            printStatus(myUserId+": Scheduling done for "+mtg.getMeetingId()+"(fail, no slots)", 0);
            System.out.println(myUserId+": Scheduling done for "+mtg.getMeetingId()+"(fail, no slots)");

            negLogger.setResult(mtg.getMeetingId(), false);
            negLogger.setEndTime(mtg.getMeetingId(), Utility.TimeMS());

            logFailure(mtg);

            openMeetings.remove(mtg.getMeetingId());
            return;
        }
        // With no other attendee there is nobody to ask, so the intersection is just this user's
        // own pending slots.
        if (mtg.getAttendantIds().size() == 1) {
            // only me, so directly schedule
            TimeSlot confirmedts = checkForAgreement(mtg);
            confirmMeeting(mtg, confirmedts, false);
            handleBumpedMeetings(mtg);

            negLogger.setResult(mtg.getMeetingId(), true);
            negLogger.setEndTime(mtg.getMeetingId(), Utility.TimeMS());
            openMeetings.remove(mtg.getMeetingId());
            return;
        }
        
        // if we're here, more processing is to take place
        System.out.println(myUserId+": Initiating meeting "+mtg.getMeetingId());
        printStatus("Initiating meeting "+mtg.getMeetingId(), 0);

        // There is one response bit per attendee other than this user, per pending slot.
        // allResponseBitsSet holds the round back until every one of them is set.
        mtg.clearResponseBits();
        Vector<String> attendants = mtg.getAttendantIds();
        Vector<TimeSlot> myTimes = mtg.getPendingTimeSlots();
        
        for (int i = 0; i < attendants.size(); i++) {
            String att = attendants.get(i);
            if (att.equals(myUserId))
                continue;
            for (int j = 0; j < myTimes.size(); j++) {
                mtg.addResponseBit(att, myTimes.get(j));
            }
        }

        sendMeetingRequest(mtg);

        return;
    }

    public void sendMeetingRequest(Meeting mtg) {
        Template req = new Template(mtg.toTemplate());

        //Add all slots as pending
        req.clearTimeSlots();
        Vector<TimeSlot> myTs = mtg.getPendingTimeSlots();
        for (int i = 0; i < myTs.size(); i++)
            req.addTimeSlot(myTs.get(i), "pending");

        // send messages to people
        Vector<String> attendants = mtg.getAttendantIds();
        for (int i = 0; i < attendants.size(); i++) {
            String attendant = attendants.get(i);
            if (!attendant.equals(myUserId)) {
                negLogger.incMessageCount(mtg.getMeetingId());
                mComm.sendMessage(req.toLispList(), myUserId, attendant);
            }
        }
    }

    public void pendingState_initiator(Template msg, String from)
    {
        Meeting mtg = calendar.getMeeting(msg.getMeetingId());

        printStatus(" Response for meeting "+mtg.getMeetingId()+" from "+from, 0);

        //Mark this user's bits with their given time slot status
        Vector s = msg.getTimeSlots();
        // Each sender's status is recorded per slot, and a response bit is set for every slot
        // named in its reply.
        for (int i = 0; i < s.size(); i++) {
            TimeSlot ts = (TimeSlot)s.elementAt(i);
            mtg.setTimeSlotStatus(from, ts, msg.getStatus(ts));
            mtg.setResponseBit(from, ts);
        }

        //If all response bits are not set, then just return, as we are waiting for more responses
        if (!mtg.allResponseBitsSet())
            return;

        // Rounds are counted only once all responses are in. MIXED mode compares this count
        // against opt_bumpRound.
        negLogger.incRoundCount(mtg.getMeetingId());
        //Otherwise, try to find agreed upon time
        TimeSlot ts = checkForAgreement(mtg);
        if (ts != null) {
            //If we have one, then confirm the meeting and send out msgs to all people
            System.out.println(myUserId+": Scheduling done for "+mtg.getMeetingId()+"(success)");

            confirmMeeting(mtg, ts, true);
            handleBumpedMeetings(mtg);

            negLogger.setResult(mtg.getMeetingId(), true);
            negLogger.setEndTime(mtg.getMeetingId(), Utility.TimeMS());
            openMeetings.remove(mtg.getMeetingId());
            return;
        }else{
            System.out.println(myUserId+": No intersection found.");
        }

        //No agreed time found, propose more slots and start another round
        if (handleMeetingRequest_initiator(mtg, null)) {
            printStatus(" Starting next iteration for meeting "+mtg.getMeetingId()+
                        " with "+mtg.getPendingTimeSlots().size()+" pending slots", 0);

            System.out.println(myUserId+": Starting next iteration for meeting "+mtg.getMeetingId()
                               +" with "+mtg.getPendingTimeSlots().size()+" pending slots");

            mtg.clearResponseBits();
            Vector<String> attendants = mtg.getAttendantIds();
            Vector<TimeSlot> myTimes = mtg.getPendingTimeSlots();

            for (int i = 0; i < attendants.size(); i++) {
                String att = attendants.get(i);
                        if (att.equals(myUserId))
                            continue;
                        for (int j = 0; j < myTimes.size(); j++) {
                            mtg.addResponseBit(att, myTimes.get(j));
                        }
                    }
            
            sendMeetingRequest(mtg);

            return;
        }else{
            // Bumping through the pending intersection is tried only in LASTRESORT mode.
            if(opt_bumpMode == LASTRESORT){
                System.out.println(myUserId+": Unable to find any more slots.");
                System.out.println(myUserId+": Trying bumping.");
                // try to do a bumping-based scheduling as last resort
                TimeSlot ts1 = checkForAgreementWithBumping(mtg);
                if (ts1 != null) { //found a suitable bumping
                    System.out.println(myUserId+": Scheduling done for "+mtg.getMeetingId()+"(success)");
                    confirmMeeting(mtg, ts1, true);
                    handleBumpedMeetings(mtg);

                    negLogger.setResult(mtg.getMeetingId(), true);
                    negLogger.setEndTime(mtg.getMeetingId(), Utility.TimeMS());

                    openMeetings.remove(mtg.getMeetingId());
                    return;
                } 
            }

            //Really, the last resort.
            printStatus("Unable to find an agreed upon time for "+mtg.getMeetingId()+"!", 0);

            System.out.println(myUserId+": Scheduling done for "+mtg.getMeetingId()+"(fail, no intersection and no more slots)");

            negLogger.setResult(mtg.getMeetingId(), false);
            negLogger.setEndTime(mtg.getMeetingId(), Utility.TimeMS());
            logFailure(mtg);

            // On failure, this user's reservations are freed and every other attendee gets the
            // full range marked impossible. Attendees delete a possible or pending meeting on any
            // impossible slot.
            freeReservedSlots(mtg);

            //Notify all with impossible
            Template errmsg = new Template(mtg.toTemplate());
            errmsg.clearTimeSlots();
            errmsg.addTimeSlot(Calendar.getFullRange(), "impossible");
            Vector<String> attendants = mtg.getAttendantIds();
            for (int i = 0; i < attendants.size(); i++) {
                String attendant = attendants.elementAt(i);
                if (!attendant.equals(myUserId)) {
                    negLogger.incMessageCount(errmsg.getMeetingId());
                    mComm.sendMessage(errmsg.toLispList(), myUserId, attendant);
                }
            }
            //Handle all bumped meetings (will reschedule (and send messages) if necessary)
            handleBumpedMeetings(mtg);
            openMeetings.remove(mtg.getMeetingId());
            return;
        }
    }

    public void confirmedState_initiator(Template msg, String from)
    {
        //We will receive impossible slots that have been bumped, but what to do in that case?
        Vector<TimeSlot> impossTimeSlots = msg.getImpossibleTimeSlots();
        // Only the first impossible slot is examined. The meeting is de-confirmed only if that
        // slot equals its confirmed slot, or its bumped slot when it has none.
        if (impossTimeSlots.size() == 0)
            return;
        TimeSlot c = impossTimeSlots.elementAt(0);

        Meeting mtg = calendar.getMeeting(msg.getMeetingId());
        TimeSlot reservedslot = mtg.getConfirmedTimeSlot();
        if (reservedslot == null){
            reservedslot = mtg.getBumpedTimeSlot();
            if(reservedslot == null){
                System.out.println("error line 229");
                Utility.waitForKey(true);
            }
        }
        if (reservedslot.equals(c)) {
            System.out.println(myUserId+": De-confirming meeting "+mtg.getMeetingId());
            printStatus(" De-confirming meeting "+mtg.getMeetingId(), 0);

            freeReservedSlots(mtg);
            calendar.deleteMeeting(mtg.getMeetingId());
            //Here we re-add the meeting in state new state
            Meeting mtg2 = new Meeting(mtg);
            // The sender's impossible status for c feeds getAllImpossibleUnion, which keeps c out
            // of the next proposal.
            mtg2.setTimeSlotStatus(from, c, "impossible"); //keep bumped slot
            mtg2.tabooTimes.add(c);

            logTaboo(mtg2, c);
            
            calendar.addMeeting(mtg2);

            // A new log entry under the same meeting id tracks the renegotiation.
            negLogger.addEntry(mtg.getMeetingId());
            negLogger.setStartTime(mtg.getMeetingId(), Utility.TimeMS());
            negLogger.setResult(mtg.getMeetingId(), false);
            //Send message to all that it is no longer confirmed!
            Template deConfMsg = new Template(mtg.toTemplate()); //built from the original meeting, mtg2 has the updated status
            deConfMsg.clearTimeSlots();
            deConfMsg.addTimeSlot(c, "impossible");
            Vector<String> aids = mtg2.getAttendantIds();
            if(aids.size() > 2){ // no one else needs to know about deconfirmation of a 2-person meeting
                for (int i = 0; i < aids.size(); i++) {
                    String aid = aids.elementAt(i);
                    if (!aid.equals(myUserId)) {
                        negLogger.incMessageCount(deConfMsg.getMeetingId());
                        mComm.sendMessage(deConfMsg.toLispList(), myUserId, aid);
                    }
                }
            }

            numBumps++;
            newState_initiator(mtg2.toTemplate());
        }
    }

    public boolean handleMeetingRequest_initiator2(Meeting mtg, TimeSlot pslot) {
        // let the scheduler pick a slot within the requested range
        TimeSlot ts;
        // Without pslot, the scheduler may place the meeting anywhere in the full range of a
        // random day. With pslot, the bounds span the full range while the start and finish come
        // from pslot.
        if (pslot == null) {
            ts = calendar.getFullRangeOnRandomDay();
        } else {
            TimeSlot fullRange = Calendar.getFullRange();
            ts = new TimeSlot(); // full range bounds with the given slot's times
            ts.earliestStartTime = fullRange.earliestStartTime;
            ts.latestFinishTime = fullRange.latestFinishTime;

            ts.startTime = pslot.startTime;
            ts.finishTime = pslot.finishTime;
        }

        Vector<TimeSlot> impos = mtg.getAllImpossibleUnion();

        //Add in taboo times if enabled
        if (opt_bumpTaboo == 1) {
            for (int i = 0; i < mtg.tabooTimes.size(); i++) {
                TimeSlot taboo = (TimeSlot)mtg.tabooTimes.get(i);
                if (!impos.contains(taboo))
                    impos.add(taboo);
            }
        }

        // Success is judged by whether the pending count grew, not by what reserveOneSlot
        // returned.
        int numOldPendingSlots = mtg.getPendingTimeSlots().size();
        reserveOneSlot(mtg, ts, impos);

        if (numOldPendingSlots != mtg.getPendingTimeSlots().size()) {
            return true;
        }
        return false; //cannot find any more slots!
    }

    public boolean handleMeetingRequest_initiator(Meeting mtg, TimeSlot pslot) {
        Vector<TimeSlot> impos = mtg.getAllImpossibleUnion();
        //Add in taboo times if enabled
        
        if (opt_bumpTaboo == 1) {
            for (int i = 0; i < mtg.tabooTimes.size(); i++) {
                TimeSlot taboo = (TimeSlot)mtg.tabooTimes.get(i);
                if (!impos.contains(taboo))
                    impos.add(taboo);
            }
        }

        boolean bumpingDone = false;
        // RAND is seeded with a fixed value, so runs pick the same random free slots. A null
        // result means there is no free slot outside impos.
        TimeSlot ts = Calendar.getRandomFreeSlot(calendar, impos, RAND);

        if(bumpingDone){
            return handleMeetingRequest_initiator2(mtg, pslot);
        }
        //If no free time exists and we can't bump, just return
        //'impossible' to be sent to initiator.
        if (ts == null && opt_bumpMode == NEVER)
            return false;

        // In every other mode the scheduler is asked for a whole range instead, so a slot that is
        // already taken can still be considered.
        if (ts == null) {
            return handleMeetingRequest_initiator2(mtg, pslot);
        }

        int numOldPendingSlots = mtg.getPendingTimeSlots().size();

        if (!reserveOneSlot(mtg, ts, impos)) {
            //Requested to reserve a currently free slot, but failed. Hence SOMETHING IS WRONG!
            System.out.println("Requested free slot "+ts.toPrettyString()+" not reserved by scheduler.");
            System.out.println(mtg.toTemplate().toString());
            calendar.printCalendar(new RManagerIOSystem(""));
            Utility.waitForKey(true);
        }

        if (numOldPendingSlots != mtg.getPendingTimeSlots().size()) {
            return true;
        }
        return false; //cannot find any more slots!
    }

    public void handleMessage_attendee(Template msg)
    {
        printStatus("Received message about meeting "+msg.getMeetingId(), 0);
        Meeting mtg = calendar.getMeeting(msg.getMeetingId());

        if (mtg == null){
            newState_attendee(msg);
        }else if (mtg.isPossible()) {
            possibleState_attendee(msg);
        }else if (mtg.isPending()) {
            pendingState_attendee(msg);
        }else if (mtg.isConfirmed() || mtg.isBumped()) {
            confirmedState_attendee(msg);
        }else {
            printStatus("Don't know what I did! ", 0);
            System.out.println(myUserId+" Attendee: Don't know what I did! ");
            return;
        }
    }

    public void newState_attendee(Template msg)
    {
        Meeting mtg = calendar.getMeeting(msg.getMeetingId());
        if (mtg == null) {
            mtg = new Meeting(myUserId, msg);
            calendar.addMeeting(mtg);
        }
        possibleState_attendee(msg);
    }

    public void possibleState_attendee(Template msg)
    {
        Meeting mtg = calendar.getMeeting(msg.getMeetingId());

        // Any impossible slot means the initiator gave up on the meeting.
        if (msg.getImpossibleTimeSlots().size() > 0) {
            //delete and return
            printStatus(" Deleting possible meeting "+mtg.getMeetingId(), 0);
            freeReservedSlots(mtg);
            calendar.deleteMeeting(mtg.getMeetingId());
            return;
        }

        Vector<TimeSlot> reqTs = msg.getPendingTimeSlots();
        if (reqTs.size() == 0) {
            printStatus("   No slots requested. ", 0);
            return;
        }
        if (!handleMeetingRequest_attendee(mtg, msg))
            printStatus("   No slots found. ", 0);
        else
            printStatus("   Slot(s) found. ", 0);
    }

    public void pendingState_attendee(Template msg)
    {
        Meeting mtg = calendar.getMeeting(msg.getMeetingId());
        printStatus(" In case Pen: "+mtg.getMeetingId(), 0);

        //Possible updates:
        // - Confirmed a time
        // - All slots impossible; delete

        TimeSlot confirmedts = msg.getConfirmedTimeSlot();

        // The confirmed slot must already be held in this calendar by this same meeting; otherwise
        // processing stops at waitForKey.
        if (confirmedts != null)
        {
            String meetingId = calendar.getMeetingIdFromTimeSlot(confirmedts);
            //Should be the same meeting
            if(meetingId == null){
                System.out.println("Error 248");
                Utility.waitForKey(true);
            }else if(!meetingId.equals(mtg.getMeetingId())){
                System.out.println("Error 252");
                Utility.waitForKey(true);
            }else{
                printStatus(" Confirming meeting "+mtg.getMeetingId(), 0);
                
                confirmMeeting(mtg, confirmedts, true);
                
                //Handle bumped
                handleBumpedMeetings(mtg);
            }
            return;
        }

        // Deleting a pending meeting can release slots, so meetings it bumped are handled next.
        if (msg.getImpossibleTimeSlots().size() > 0) {
            //Delete and return
            printStatus(" Deleting pending meeting "+mtg.getMeetingId(), 0);
            freeReservedSlots(mtg);
            calendar.deleteMeeting(mtg.getMeetingId());
            //Handle bumped
            handleBumpedMeetings(mtg);
            return;
        }

        if (msg.getPendingTimeSlots().size() > 0) {
            handleMeetingRequest_attendee(mtg, msg);
        }
    }

    // Received a message about a confirmed (or bumped) meeting. If one of the
    // impossible slots is the meeting's reserved slot, the meeting is freed
    // and deleted from the calendar.
    public void confirmedState_attendee(Template msg)
    {
        Meeting mtg = calendar.getMeeting(msg.getMeetingId());
        Vector<TimeSlot> impossibleSlots = msg.getImpossibleTimeSlots();
        TimeSlot reservedslot = mtg.getConfirmedTimeSlot();
        if (reservedslot == null){
            reservedslot = mtg.getBumpedTimeSlot();
            if(reservedslot == null){
                System.out.println("error line 275");
                Utility.waitForKey(true);
            }
        }

        // The meeting is freed and deleted only if one of the impossible slots is its reserved
        // slot.
        for (int i = 0; i < impossibleSlots.size(); i++) {
            printStatus(" In case ConCan: "+mtg.getMeetingId(), 0);
            printStatus(" reservedslot: "+reservedslot.toPrettyString(), 0);

            TimeSlot ts = impossibleSlots.elementAt(i);
            printStatus(" impossible: "+ts.toPrettyString(), 0);

            if (reservedslot.equals(ts)) {
                printStatus(" Deleting confirmed meeting "+mtg.getMeetingId(), 0);

                freeReservedSlots(mtg);
                calendar.deleteMeeting(mtg.getMeetingId());
            }
        }
    }


    //Attendee received a message asking to reserve some slots
    public boolean handleMeetingRequest_attendee(Meeting mtg, Template msg)
    {
        //Try to reserve each requested timeslot as pending
        Vector<TimeSlot> reqslots = msg.getPendingTimeSlots();
        boolean ret = false;


        // Each requested slot is tried on its own. The result is true if at least one became newly
        // pending. Passing null adds no extra impossible slots.
        for(int i = 0; i < reqslots.size(); i++) {
            TimeSlot reqslot = reqslots.get(i);
            
            ioManager.writeLine("Received request for time "+reqslot.toPrettyString());

            if (reserveOneSlot(mtg, reqslot, null))
                ret = true;
        }

        //Respond to the initiator whether or not slots were found,
        //so it receives this attendee's current view of the meeting.
        String from = msg.getInitiator();
        printStatus("Responding to "+from+" with "+mtg.getPendingTimeSlots().size()+" pending slots("+ret+")", 0);
        // The reply carries this user's whole view of the meeting, not only the requested slots.
        mComm.sendMessage(mtg.toLispList(), myUserId, from);
        
        return ret;
    }

    public boolean setBumpingStrategy(Meeting mtg) {
        boolean bumpingDone = false;
        
        // Bumping is switched on only once round is greater than or equal to opt_bumpRound.
        // setOptions rejects MIXED with a negative round.
        if(opt_bumpMode == MIXED && mtg.getInitiator().equals(myUserId)){ // mixed bumping has to be started by the initiator
            int round = negLogger.getRoundCount(mtg.getMeetingId());
            if (round >= opt_bumpRound) {
                //Turn on bumping for just this reserve request
                ozone.setBumping(true);
                System.out.println(myUserId+": Enabling bumping for "+mtg.getMeetingId()+" ("+round+")");
                bumpingDone = true;
            }
        }
        return bumpingDone;
        
    }
    public TimeSlot checkForAgreementWithBumping(Meeting mtg)
    {
        Vector<TimeSlot> tss = mtg.getAllPendingIntersection();

        if (tss.size() == 0)
            return null;
        for (int i = 0; i < tss.size(); i++) {
            TimeSlot ts = tss.get(i);
            String mtgId = calendar.getMeetingIdFromTimeSlot(ts);
            // An intersection slot that this user already holds as pending is accepted at once.
            // Slots that are free, or held by another meeting, are reserved with bumping on.
            if (mtg.getTimeSlotStatus(myUserId, ts).equals("pending")) {
                return ts;
            }else if (mtgId == null ||!mtgId.equals(mtg.getMeetingId())) {
                ozone.setBumping(true);
                reserveOneSlot(mtg, ts, null);
                if(opt_bumpMode == NEVER || opt_bumpMode == LASTRESORT) ozone.setBumping(false); // turns off bumping so that other meetings cannot be bumped
                if (mtg.getTimeSlotStatus(myUserId, ts).equals("pending"))
                    return ts;
            }
        }
        return null;
    }

    //Iterates through all time slots common to all attendees
    //(from the current local copy of the meeting only)
    // and checks if any are reserved by this meeting; if so,
    // it returns this timeslot as the agreed time.
    // Otherwise tries to reserve unreserved intersections one by one.
    public TimeSlot checkForAgreement(Meeting mtg)
    {
        Vector<TimeSlot> tss = mtg.getAllPendingIntersection();

        if (tss.size() == 0)
            return null;
        for (int i = 0; i < tss.size(); i++) {
            TimeSlot ts = tss.get(i);
            String mtgId = calendar.getMeetingIdFromTimeSlot(ts);
            // An intersection slot that this user already holds as pending is accepted at once.
            if (mtg.getTimeSlotStatus(myUserId, ts).equals("pending")) {
                return ts;
            }else if (mtgId == null ||!mtgId.equals(mtg.getMeetingId())) {
                System.out.println(" unproposed interesction found "+ts.toPrettyString());

                reserveOneSlot(mtg, ts, null);
                if (mtg.getTimeSlotStatus(myUserId, ts).equals("pending"))
                    return ts;
            }
        }
        return null;
    }


    public void confirmMeeting(Meeting mtg, TimeSlot ts, boolean sendMessages)
    {
        //Mark all pending slots as free (an unconfirm), and mark ts as confirm
        mtg.setTimeSlotStatus(myUserId, ts, "confirmed");
        logStatusChange(mtg, ts);
        logEvent(mtg, "confirmed", ts);
        mtg.setConfirmed();
        Vector<TimeSlot> pending = mtg.getPendingTimeSlots();
        for (int i = 0; i < pending.size(); i++) {
            //Free up all -other- slots
            mtg.setTimeSlotStatus(myUserId, pending.get(i), "possible");
            logStatusChange(mtg, pending.get(i));
            logEvent(mtg, "unreserved", pending.get(i));
        }

        //Tell Ozone about the confirmed slot
        Template confirmOzoneMsg = new Template(mtg.toTemplate());
        confirmOzoneMsg.clearTimeSlots();
        confirmOzoneMsg.addTimeSlot(ts, "confirmed"); //Only note 'confirmed'
        ozone.processRequest(confirmOzoneMsg, opt_pslots);

        // The calendar is checked for consistency after every confirmation.
        calendar.checkConsistency(ioManager);

        printStatus("Meeting "+mtg.getMeetingId()+" successfully scheduled.\n", 0);

        //Notify all people
        if (mtg.getInitiator().equals(myUserId) && sendMessages)
        {
            //Send out the message that the meeting is confirmed
            Vector<String> aids = mtg.getAttendantIds();
            for (int i = 0; i < aids.size(); i++) {
                String aid = aids.elementAt(i);
                if (!aid.equals(myUserId)) {
                    negLogger.incMessageCount(mtg.getMeetingId());
                    mComm.sendMessage(mtg.toLispList(), myUserId, aid);
                }
            }
        }
    }

    //Marks the confirmed slot and all pending slots as possible again
    //and tells the scheduler to free them.
    public void freeReservedSlots(Meeting mtg)
    {
        TimeSlot confirmed = mtg.getConfirmedTimeSlot();
        if (confirmed != null) {
            mtg.setTimeSlotStatus(myUserId, confirmed, "possible");
        }

        Vector<TimeSlot> pending = mtg.getPendingTimeSlots();
        for (int i = 0; i < pending.size(); i++) {
            mtg.setTimeSlotStatus(myUserId, pending.get(i), "possible");
            logStatusChange(mtg, pending.get(i));
            logEvent(mtg, "unreserved", pending.get(i));
        }

        //All possible, usually when changing from failed, pending, or confirm to possible
        mtg.setStatus("possible");

        //Make sure to delete from ozone
        Template freeMsg = new Template(mtg.toTemplate());
        freeMsg.clearTimeSlots();
        freeMsg.addTimeSlot(Calendar.getFullRange(), "impossible");
        ozone.processRequest(freeMsg, opt_pslots);
    }

    //Sends request to scheduler to schedule this meeting with input time slots
    public boolean reserveSlots(Meeting mtg, Vector<TimeSlot> slotsToReserve, Vector<TimeSlot> impos)
    {
        // Layout of the request: the slots to reserve are sent as "possible", this meeting's other
        // pending slots as "pending" so they are kept, and the rest as "impossible".
        Template req = new Template(mtg.toTemplate());
        
        req.clearTimeSlots();

        //Add in the slots to reserve as possible
        for (int i = 0; i < slotsToReserve.size(); i++)
            req.addTimeSlot(slotsToReserve.get(i), "possible");

        //Now add in all other slots that are not reserved as pending
        Vector<TimeSlot> slots = mtg.getPendingTimeSlots();
        for (int i = 0; i < slots.size(); i++) {
            TimeSlot ts = slots.elementAt(i);
            if (Template.indexOf(slotsToReserve, ts) < 0) {
                req.addTimeSlot(ts, "pending");
            }
        }

        //Now add in all other impossible slots
        if (impos != null) {
            for (int i = 0; i < impos.size(); i++) {
                TimeSlot ts = impos.get(i);
                // An impossible slot that this meeting already holds as pending is not sent as
                // impossible.
                if (Template.indexOf(slots, ts) < 0) {
                    req.addTimeSlot(ts, "impossible");
                }
            }
        }

        //Send to scheduler
        boolean usedBumping = setBumpingStrategy(mtg);
        Vector<Template> response = ozone.processRequest(req, opt_pslots);
        if(usedBumping) ozone.setBumping(false); // we must turn off bumping, we only want to turn on bumping for one meeting

        // Element 0 is the scheduler's answer for this meeting. Every later element is a meeting
        // that the scheduler bumped to make room for it.
        Template toMe = response.elementAt(0);

        // further templates in the response are meetings bumped by the scheduler
        if (response.size() > 1) {
            for (int i=1; i < response.size(); i++){

                Template templateBumpedMb = response.elementAt(i);
                Meeting bumpedMeeting = calendar.getMeeting(templateBumpedMb.getMeetingId());
                if(bumpedMeeting == null){
                    System.out.println(myUserId+": Scheduler returned bumped meeting that is not in my calendar.");
                    System.out.println("\t Meeting: "+ templateBumpedMb.getMeetingId());
                    calendar.printCalendar(new RManagerIOSystem(""));
                    System.out.println(myUserId+": ErrorScheduler ");

                    Utility.waitForKey(true);
                }else{
                    // At this point the scheduler should have returned a bumped meeting
                    // which is in my calendar.
                    if(!bumpedMeeting.isConfirmed()){
                        System.out.println(myUserId+": Scheduler returned bumped meeting that is not confirmed.");
                        System.out.println(myUserId+": ErrorScheduler ");
            	
                        for (int k = 0; k < response.size(); k++) {
                            Template msg = response.elementAt(k);
                            System.out.println(myUserId+" "+msg.toLispList());
                        }

                        Utility.waitForKey(true);
                    }else{
                        if(opt_bumpMode == NEVER){
                            System.out.println(myUserId+": Scheduler returned bumped meeting but bumping is supposed to be off!.");
                            System.out.println(myUserId+": ErrorScheduler ");
                            Utility.waitForKey(true);
                        }else{
                            // The bumped meeting keeps its old slot, marked "bumped". It records
                            // who bumped it, and the bumping meeting lists it in mtg.bumped, so
                            // handleBumpedMeetings can later reconfirm or reschedule it.
                            TimeSlot bumpedTimeSlot = bumpedMeeting.getConfirmedTimeSlot();
                            bumpedMeeting.setTimeSlotStatus(myUserId,bumpedTimeSlot,"bumped");
                            bumpedMeeting.setStatus("bumped");
                            bumpedMeeting.bumpedBy = mtg.getMeetingId(); // remember by whom it was bumped

                            mtg.bumped.add(bumpedMeeting.getMeetingId()); //add to bumped list of newly added reservation meeting

                            logStatusChange(bumpedMeeting, bumpedTimeSlot);
                            logEvent(bumpedMeeting, "bumped  ", bumpedTimeSlot);
                        }
		    }
                }
                
            }
        }
        
        // Cycle through new pending slots and responsive slots, and try and update the mtg status

        boolean changed = false;

        // a double check that all wanted slots knows the response from scheduler, either impossible or changed to pending
        Vector<TimeSlot> schedulerPending = toMe.getPendingTimeSlots();
        Vector<TimeSlot> schedulerImpossible = toMe.getImpossibleTimeSlots(); 
        Vector<TimeSlot> toMePending = mtg.getPendingTimeSlots();

        for (int i = 0; i < slotsToReserve.size(); i++) {
            TimeSlot wanted = slotsToReserve.get(i);
            if (Template.indexOf(schedulerImpossible, wanted) >= 0) {
                mtg.setTimeSlotStatus(myUserId, wanted, "impossible");
                logStatusChange(mtg, wanted);
                logEvent(mtg, "rejected", wanted);
            }else if (Template.indexOf(schedulerPending, wanted) >= 0) {
                if (Template.indexOf(toMePending, wanted) < 0) {

                    changed = true;
                    // The copy's bounds are narrowed to the chosen times, so the pending slot is
                    // an exact interval. For example, a wanted window of 9 to 12 with a chosen
                    // time of 10 to 11 becomes a slot bounded by 10 to 11.
                    TimeSlot cts = new TimeSlot(wanted);// copy of wanted, with its bounds narrowed to the chosen times
                    cts.earliestStartTime = cts.startTime;
                    cts.latestFinishTime = cts.finishTime;
                    mtg.setTimeSlotStatus(myUserId, cts, "pending");
                    mtg.setStatus("pending");
                    logStatusChange(mtg, cts);
                    logEvent(mtg, "reserved", cts);
                }
            }

            //else wanted: impossible, bumped. it's fine, no change is needed
        }

        // double check all responded pending slots from scheduler, just need to be processed.
        Vector<TimeSlot> hasPending = mtg.getPendingTimeSlots(); // must get it again to include the changes above
        for (int i = 0; i < schedulerPending.size(); i++) {
            TimeSlot possible = schedulerPending.elementAt(i);
            String mtgId = calendar.getMeetingIdFromTimeSlot(possible);
            //make sure possible isn't already scheduled
            if (mtgId != null && !mtgId.equals(mtg.getMeetingId())) {
                System.out.println(myUserId+": Pending slot received from scheduler but slot already has a meeting in it!");
                System.out.println(mtg.getMeetingId()+" "+possible.toPrettyString());
                calendar.printCalendar(new RManagerIOSystem(""));
                for (int k = 0; k < response.size(); k++) {
                    Template msg = response.elementAt(k);
                    System.out.println(msg.toString());
                }
                Utility.waitForKey(true);
            }else if (possible.st() < Calendar.DAY_START_HOUR || possible.ft() > Calendar.DAY_END_HOUR ||
                      possible.st() > Calendar.DAY_END_HOUR || possible.ft() < Calendar.DAY_START_HOUR ||
                      possible.day() > Calendar.NUM_DAYS) {
                System.out.println(myUserId+": Slot received from scheduler but slot is outside of calendar range!");
                System.out.println(mtg.getMeetingId()+" "+possible.toPrettyString());
                System.out.println("request: "+req.toLispList());
                for (int k = 0; k < response.size(); k++) {
                    Template msg = response.elementAt(k);
                    System.out.println(msg.toString());
                }
                Utility.waitForKey(true);
            }else if (Template.indexOf(hasPending, possible) < 0) {
                changed = true;
                // This narrows the scheduler's own slot object in place, the same way as the copy
                // above.
                possible.earliestStartTime = possible.startTime;
                possible.latestFinishTime = possible.finishTime;
                mtg.setTimeSlotStatus(myUserId, possible, "pending");
                mtg.setStatus("pending");
                logStatusChange(mtg, possible);
                logEvent(mtg, "reserved", possible);
            }
        }

        // The result is true only if at least one slot became newly pending; a rejection alone
        // returns false.
        if (changed)
            return true;
        else
            return false;
    }

    //Send request to Ozone to a single time slot
    //Function just used to simplify code
    public boolean reserveOneSlot(Meeting mtg, TimeSlot reqSlot, Vector<TimeSlot> impos)
    {
        // A slot that is already pending is not sent to the scheduler again. The call returns
        // false and the pending count stays the same.
        if (mtg.getTimeSlotStatus(myUserId, reqSlot).equals("pending"))
            return false;		
        Vector<TimeSlot> vec = new Vector<TimeSlot>();
        vec.add(reqSlot);
        return reserveSlots(mtg, vec, impos);
    }


    //Iterate through all meetings bumped by mtg: reconfirm those whose
    //bumped slot is free again, reschedule the others.
    public void handleBumpedMeetings(Meeting mtg)
    {
        // The loop walks over a copy, because reconfirming a meeting removes it from mtg.bumped
        // while the loop is still running.
        Vector<String> orig = (Vector<String>)mtg.bumped.clone();
        for (int i = 0; i < orig.size(); i++) {
            Meeting m = calendar.getMeeting(orig.elementAt(i));
            if (m != null && m.isBumped()) {
                TimeSlot ts = m.getBumpedTimeSlot();
                
                if (ts == null) {
                    System.out.println(myUserId+": No bumped time slot in bumped meeting");
                    System.out.println(m.toTemplate());
                    Utility.waitForKey(true);
                }
                String mId = calendar.getMeetingIdFromTimeSlot(ts);
                
                // No meeting holds the bumped slot any more, so the meeting takes it back without
                // negotiating. No messages are sent.
                if (mId == null)  {
                    // the bumped slot is free again, so just reconfirm it
                    confirmMeeting(m, ts, false);
                    m.bumpedBy = "";
                    mtg.bumped.remove(m.getMeetingId());
                } else {
                    // Another meeting holds the slot, so this one is freed and negotiated again.
                    // It stays in mtg.bumped.
                    rescheduleBumpedMeeting(m);
                }
            }
        }
    }

    //Mark all current time slots as free, and reschedule the meeting
    //Note this currently assumed we are not processing this meeting
    //Thus, we have to send out the impossible message to ozone
    public void rescheduleBumpedMeeting(Meeting bumpedmtg)
    {
        //First, mark current slots as free
        freeReservedSlots(bumpedmtg);
        calendar.deleteMeeting(bumpedmtg.getMeetingId());

        //Mark bumped slot as 'impossible'
        TimeSlot c = bumpedmtg.getBumpedTimeSlot();

        Template msg = new Template(bumpedmtg.toTemplate());
        msg.clearTimeSlots();
        msg.addTimeSlot(c, "impossible");

        logReschedule(bumpedmtg);
        logEvent(bumpedmtg, "un-confirmed", c);

        // The initiator tells the other attendees that the bumped slot is impossible, then
        // renegotiates the meeting with that slot taboo.
        if (msg.getInitiator().equals(myUserId)) {
            //If I am the initiator, then immediately reschedule
            //the bumped meeting
            printStatus("De-confirming meeting "+bumpedmtg.getMeetingId(), 0);
            System.out.println(myUserId+": De-confirming meeting "+bumpedmtg.getMeetingId());
            negLogger.addEntry(bumpedmtg.getMeetingId());
            negLogger.setBumpId(bumpedmtg.getMeetingId(), bumpedmtg.bumpedBy);
            negLogger.setStartTime(bumpedmtg.getMeetingId(), Utility.TimeMS());
            negLogger.setResult(bumpedmtg.getMeetingId(), false);
            // send the de-confirmation to the other attendees, then handle it as a new meeting
            Vector<String> aids = msg.getAttendantIds();
            for (int i = 0; i < aids.size(); i++) {
                String aid = aids.elementAt(i);
                if (!aid.equals(myUserId)) {
                    negLogger.incMessageCount(msg.getMeetingId());
                    mComm.sendMessage(msg.toLispList(), myUserId, aid);
                }
            }
            newState_initiator(bumpedmtg);

        }else{
            // Send message to original initator requesting
            // he treat it like a new meeting
            mComm.sendMessage(msg.toLispList(), myUserId, msg.getInitiator());
        }
    }

    // ========================================================================================== //
    // Code to deal with options for the bumping negotiator
    // ========================================================================================== //

    public void setOptions(String optstring)
    {
        //Reset all options to defaults..
        opt_bumpMode = NEVER;
        opt_bumpRound = -1;
        ozone.setBumping(false);

        if (optstring.equals("")) return; //our default values will work just nicely.

        // The option string is a list of key=value pairs separated by ':', for example
        // "bumpmode=2:round=3:taboo=1". Any pair without exactly one '=' exits.
        String[] optsv = optstring.split(":");
        for (int i = 0; i < optsv.length; i++) {
            String[] optpair = optsv[i].split("=");
            if (optpair.length != 2)
                printOptionsErrorandExit(optstring);

            if (optpair[0].equals("bumpmode")) {
                if (optpair[1].equals("0")) {
                    // Each bump mode also sets the scheduler's bumping switch and strategy. Modes
                    // 5, 6 and 7 share strategy 3.
                    opt_bumpMode = NEVER; ozone.setBumping(false); ozone.setBumpingStrategy(0);
                } else if (optpair[1].equals("1")) {
                    opt_bumpMode = ALWAYS; ozone.setBumping(true); ozone.setBumpingStrategy(2);
                } else if (optpair[1].equals("2")) {
                    // MIXED leaves the scheduler alone; bumping is switched on per request in
                    // setBumpingStrategy.
                    opt_bumpMode = MIXED;
                }else if (optpair[1].equals("3")){
                    opt_bumpMode = NUM_ATTENDEES; ozone.setBumping(true); ozone.setBumpingStrategy(1);
                }else if (optpair[1].equals("4")){
                    opt_bumpMode = MTG_ID; ozone.setBumping(true); ozone.setBumpingStrategy(4);
                }else if (optpair[1].equals("5")){
                    opt_bumpMode = PREDEFINED_KIND; ozone.setBumping(true); ozone.setBumpingStrategy(3);
                }else if (optpair[1].equals("6")){
                    opt_bumpMode = WEIGHTED_NUM_ATTENDEES; ozone.setBumping(true); ozone.setBumpingStrategy(3);

                }else if (optpair[1].equals("7")){
                    opt_bumpMode = PROBABILITY_RULE; ozone.setBumping(true); ozone.setBumpingStrategy(3);
                }else {
                    printOptionsErrorandExit(optstring);
                }
            } else if (optpair[0].equals("round")) {
                // A value that is not a number makes new Integer throw NumberFormatException.
                opt_bumpRound = (new Integer(optpair[1])).intValue();
            } else if (optpair[0].equals("taboo")) {
                opt_bumpTaboo = (new Integer(optpair[1])).intValue();
            } else if (optpair[0].equals("pslots")) {
                opt_pslots = (new Integer(optpair[1])).intValue();
            } else {
                printOptionsErrorandExit(optstring);
            }
        }
        // MIXED needs a round of zero or more.
        if (opt_bumpMode == MIXED && opt_bumpRound < 0)
            printOptionsErrorandExit(optstring);
    }

    public void printOptionsErrorandExit(String o)
    {
        System.out.println("Unknown options to BumpingNegotiator!");
        System.out.println("Given option string: "+o);
        System.out.println("\n\nOptions: bumpmode -- 0 means NEVER, 1 means ALWAYS, 2 means MIXED\n");
        System.out.println("round -- number of rounds after which to enable bumping when bumpmode==MIXED\n");
        System.out.println("Exiting...");
        System.exit(1);
    }	
}

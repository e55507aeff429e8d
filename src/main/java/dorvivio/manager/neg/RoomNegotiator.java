/*
 * Negotiates a meeting room for a user's request, handling one active request at a time. A new
 * request is stored in reqMap and copied into request. The scheduler (ozone) is then asked for
 * candidate time/room slots, which become the request's "possible" options. findRoom picks the
 * best option above threshold. For a hotel room it asks the room's agent; for a local room it asks
 * the initiator of each meeting occupying it; a free local room is taken at once. Replies arrive
 * through receive_message and go to handleOwnerResponse, which counts votes for each
 * room-and-start key and marks denied options impossible. When the last vote for a pending option
 * arrives, it calls processResult, which books the room, reports to radar and calls reset so the
 * next message starts a new request.
 */
package dorvivio.manager.neg;

import dorvivio.manager.data.Meeting;
import dorvivio.manager.data.Room;
import dorvivio.manager.data.RoomTemplate;
import dorvivio.manager.data.SharedRoomCalendar;
import dorvivio.manager.data.Template;
import dorvivio.manager.data.TimeSlot;
import dorvivio.manager.ext.Learner;
import dorvivio.manager.sched.Scheduler;
import dorvivio.manager.sim.MessageCommunicator;
import dorvivio.manager.sim.RSimulator;
import dorvivio.manager.sim.SimParameters;
import dorvivio.manager.sim.Utility;
import dorvivio.manager.sys.RManagerIO;
import dorvivio.manager.sys.SchedulerInvoker;

import edu.cmu.cs.radar.integ.ICMRadarRequires;
import edu.cmu.cs.radar.integ.IRadarServices;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * While request is non-null, every incoming message is treated as a reply about that request
 * rather than a new one.
 */
public class RoomNegotiator extends AbstractRoomNegotiator
{
    /**
     * Original request templates keyed by meeting id; getMoreOptionsFromOzone re-sends the stored
     * original to the scheduler, and processResult removes the entry.
     */
    HashMap reqMap = new HashMap();

    // Current request we are working on, null if none
    RoomTemplate request        = null;
    /**
     * Id of the active request, used as the negotiation id and as the prefix of each log entry id.
     */
    String requestId;
    /**
     * Per-request counter appended to requestId in log entries, so entries read id-1, id-2 and so
     * on; handleNewRequest sets it back to 1.
     */
    int    iteration            = 1;
    SimpleDateFormat sfd        = new SimpleDateFormat("MMMd-kk:mm:ss") ;
    Date modifiedDate           = new Date();
    /**
     * Minimum priority an option needs for findRoom to try it; set by the "threshold" or "prob"
     * option.
     */
    double threshold            = 0;
    /**
     * Upper bound on options asked of the scheduler, reduced by rooms already declined: with 10
     * and 3 failed rooms, 7 are requested.
     */
    int numOptions              = 10;
    long waitTime               = 20;
    
    /**
     * Rank training log; it receives the shared calendar in setSharedRCal and is written for hotel
     * results and by logLastCalendar.
     */
    RankLog rLogger;

    static Logger logger = Logger.getLogger(RoomNegotiator.class.getName());
    /**
     * When set, processResult hands each finished reservation to it.
     */
    IRadarServices _radar;

    /**
     * Both training logs are named after the user id inside the request directory; iWantToLog is
     * set so finish writes the negotiation log.
     */
    public RoomNegotiator(RManagerIO i, String u, String r,
			  Scheduler s, MessageCommunicator c)
    {
	super(i, u, r, s, c);
	String logFileName = RSimulator.REQUEST_DIR + File.separator + myUserId + ".traininglog";
	negLogger = new MutableNegotiationLog(logFileName);
	
	rLogger =
	    new RankLog(RSimulator.REQUEST_DIR + File.separator + myUserId + "-rank.traininglog");
	iWantToLog = true;
    }
    /**
     * @param sharedRCal The sharedRCal to set.
     */
    public void setSharedRCal(SharedRoomCalendar sharedRCal)
    {
        this.sharedRCal = sharedRCal;
        // The rank logger shares the calendar the negotiator uses, and the scheduler is
        // initialized only after the calendar is stored.
        rLogger.setSharedCalendar(sharedRCal);
        initializeScheduler();
    }
    
    public void setRadarHandle(IRadarServices myRadar) {_radar = myRadar;}
    
    public void set_threshold(double t) {threshold = t;}
    
    /**
     * Resets the meeting we are working on
     *
     */
    private void reset()
    {
        // With request null, receive_message treats the next message as a new request.
        request = null;
        openMeetings = new Vector();
    }

    public void setNumOptions(int opt) {numOptions = opt;}

    public boolean isRequestActive()
    {
	if (request == null) {
	    return false;
	} else {
	    return true;
	}
    }

    public void printOptionsErrorandExit(String optionString) {
	System.out.println("Bad options to RoomNegotiator!");
	System.out.println("Given option string: " + optionString);
	System.out.println("\n\n" +
			   "Option: threshold -- (double) priority below which to not ask for room" +
			   "\n");
	System.out.println("Exiting...");
	System.exit(1);
    }

    /**
     * Parses colon-separated key=value pairs. For example, "threshold=0.4:prob=0.2" sets threshold
     * to 0.4 and then to 0.2, so the last pair wins. An empty string keeps the defaults. An
     * unknown key, a pair without exactly one '=' or a non-numeric value ends the process.
     */
    public void setOptions(String optionString) {
	if (optionString.equals("")) {
	    return;
	}
	String options[] = optionString.split(":");
	for (int i=0; i<options.length; i++) {
	    String option[] = options[i].split("=");
	    if (option.length != 2) {
		printOptionsErrorandExit(optionString);
	    }

	    if (option[0].equals("threshold")) {
		try {
		    set_threshold((new Double(option[1])).doubleValue());
		} catch (NumberFormatException e) {
		    printOptionsErrorandExit(optionString);
		}
	    // "prob" also sets the threshold
	    } else if (option[0].equals("prob")) {
		try {
		    threshold = (new Double(option[1])).doubleValue();
		} catch (NumberFormatException e) {
		    printOptionsErrorandExit(optionString);
		}
	    } else {
		printOptionsErrorandExit(optionString);
	    }
	}
    }
    
    /**
     * Routes by whether a request is active: with none, the template is a new request; otherwise
     * it is a reply and message holds the sender's id.
     */
    public void receive_message(Template template, String message)
    {
        RoomTemplate roomTemplate = (RoomTemplate) template;
        
        // In debug mode the simulation pauses for a key press before and after each message.
        if (RSimulator.debugmode) Utility. waitForKey(true);
        
        if (request == null)
        {
            // We don't have a request active. Any message that comes
            // in should be a new request.
            // if it's a pending update message received at a later time, ignore.
            if (roomTemplate.getMeetingId().equals("nil")) {
        	ioManager.writeLine("received obsolete response message from " + message + "... ignore...");
        	return;
            }
            handleNewRequest(roomTemplate);
        }
        else
        {
            // We already have a request active. Any message that comes
            // in should be a response from one of our other peers.
            handleOwnerResponse(roomTemplate, message);
        }
        if (RSimulator.debugmode) Utility. waitForKey(true);
    }
    public void updateWaitTime(long inst)
    {
	System.out.println("!!!IMPLEMENT update wait time model... inst=" + inst);
    }
    // returns true if the scheduler was asked for options and returned some
    //          false if no more options are needed or nothing is found
    private boolean getMoreOptionsFromOzone(RoomTemplate newroom) {

	logger.log(Level.DEBUG, "Get more options from Ozone: " + newroom.getMeetingId());
	RoomTemplate origRequest = (RoomTemplate) reqMap.get(newroom.getMeetingId());
	if (origRequest == null) {
	    logger.log(Level.ERROR, "request not found! " + newroom.getMeetingId());
	    System.exit(0);
	}
        
	// checking if more options are needed.
	int numDeclined = request.getFailedRooms().size();
	int ask = numOptions - numDeclined;
	if (ask <= 0) {
	    return false;
	}
	Vector rooms = ozone.processRoomRequest(origRequest, ask);

	// if the scheduler found no options, give up.
	if (rooms.size() == 0) {
	    ioManager.writeLine("\n");
	    ioManager.writeLine("I (" + myUserId +") got no options from scheduler: \n\n");
	    if (ov != null) ov.appendMsg("No options from scheduler. The probability of getting a room is too low to try.");
	    logger.log(Level.INFO, "No options from scheduler. The probability of getting a room is too low to try.");
	    return false;
	}
    
	// Only the first returned template is used; its pending slots are the candidate options.
	RoomTemplate newOption = (RoomTemplate) rooms.get(0);
	Vector possibleTimeSlots = newOption.getTimeSlotsFromStatus("pending");
	// Earlier slots are discarded, so findRoom only sees the scheduler's latest options.
	request.clearTimeSlots();
	for (int i=0; i<possibleTimeSlots.size(); i++) {
	    TimeSlot f = (TimeSlot)possibleTimeSlots.get(i);
	    request.addTimeSlot(f, "possible");
	}
	
	Vector opt = request.getTimeSlotsFromStatus("possible");
	ioManager.writeLine(" -> Scheduler found the following [" + opt.size() + "] options for "+ request.getMeetingId() + "(" + request.duration/3600.0 + "hrs)" + ":");
	logger.log(Level.INFO, " -> Scheduler found the following [" + opt.size() + "] options for "+ request.getMeetingId() + "(" + request.duration/3600.0 + "hrs)" + ":");
	
	for (int i=0; i<opt.size(); i++) {
	    TimeSlot f = (TimeSlot)opt.get(i);
	    // The owner lookup here feeds only the log messages.
	    Vector owners = getAllOwnersFromTimeRoom(f, sharedRCal.getRoomFromId(f.location));
	    if (owners.contains(myUserId)) {
		logger.log(Level.ERROR, "this is my meeting!!!!! " + f.location);
	    } else {
		String owners_str = "";
		for (Enumeration e = owners.elements(); e.hasMoreElements();) {
		    String owner = (String)e.nextElement();
		    owners_str += " " + owner;
		}
		logger.log(Level.DEBUG, "   * room "+f.location+"@"+f.startTime+" with priority " + f.priority + " (owner "+owners_str+")");
	    }
	}
	logger.log(Level.DEBUG, "***options(" + request.duration/3600.0 + "hrs) = " + opt.size());

	// An empty option list counts as a no-op in the simulator, yet the method still returns true
	// and findRoom then fails the request.
	if (opt.size() == 0) {
	    ((RSimulator)mComm).incrNoop();
	    logger.log(Level.DEBUG, "NO OPTIONS? " + request);
	}
	
	return true;
    }

    private void handleNewRequest(RoomTemplate template)
    {
        // The original is kept in reqMap, while a copy with cleared slots and room owners becomes
        // the active request that options are written into.
        reqMap.put(template.getMeetingId(), template);
        // Store our request locally
	request = new RoomTemplate(template);
	// Any meeting already in the shared calendar under this id is removed before options are
	// sought.
	sharedRCal.removeMeeting(request.getMeetingId());
	request.clearTimeSlots();
	request.resetRoomOwners();
        requestId = request.getMeetingId();
        iteration = 1;
        openMeetings.add(request);
	
	// Print the times and requirements of the request.
        ioManager.writeLine("\n");
	ioManager.writeLine("  -> Looking for room with the following requirements:");
        for (TimeSlot time: (Vector<TimeSlot>)template.getTimeSlots())
	    ioManager.writeLine("Time: " + time.getStartTimeString() + " - " +
				time.getFinishTimeString());
        ioManager.writeLine("Duration:\t" + template.duration / 3600.0);
	ArrayList reqList = template.getRequirements();	
	for (int i = 0; i < reqList.size(); i++)
	    ioManager.writeLine("   " + reqList.get(i).toString()); 
	ioManager.writeLine("\n");
	if (ov != null) ov.appendMsg("  -> Looking for room with the following requirements:");
        if (ov != null) ov.appendMsg("Duration:\t" + template.duration / 3600.0);
	for (int i = 0; i < reqList.size(); i++)
	    if (ov != null)   ov.appendMsg("   " + reqList.get(i).toString()); 
	if (ov != null)  ov.appendMsg("\n");
	// The return value is ignored; if no options came back, findRoom finds nothing possible and
	// reports failure.
	getMoreOptionsFromOzone(request);

	findRoom();
    }

    /**
     * Adds one training entry for each meeting the given user holds at slot t. Each entry gets the
     * next iteration number. The response is recorded as true unless the slot's status is
     * "impossible".
     */
    private void addLogEntry(TimeSlot t, String user) {
	LinkedList meetings = sharedRCal.getMeetings(t, user);
	for (Iterator i = meetings.iterator(); i.hasNext();) {
	    Meeting m = (Meeting)i.next();
	RoomNegotiationLogEntry logEntry = new RoomNegotiationLogEntry();
	    logEntry.setRequestId(requestId + "-" + iteration++);
	    logEntry.setNegId(requestId);
	    logEntry.setRoomId(t.location);
	    logEntry.setOwnerId(user);
	    logEntry.setCurrMeetingId(m.getMeetingId());
	    logEntry.setCurrMeetingType(m.getTypeString());
	    logEntry.setNewMeetingId(request.getMeetingId());
	    logEntry.setNewMeetingType(request.getPredefinedKind());
	    logEntry.setResponse(!t.getStatus().equals("impossible"));
	    negLogger.addEntry(logEntry);
	}
    }    
    
    public void logLastCalendar()
    {
	try
        {
            rLogger.writeLog();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            logger.log(Level.ERROR,"fail to log");
        }
    }

    /**
     * Finishes the active request. Result 2 means failure and books nothing. Every other code
     * books room r at slot t: findRoom uses 0 for a free local room, and handleOwnerResponse uses
     * 1 for a local room won by votes and 3 for a hotel room. In all cases the simulator counts
     * the result, a reservation is built, radar is told if present, and reset clears the request.
     */
    public void  processResult(String req_id, Room r, TimeSlot t, int result)
    {
        logger.log(Level.INFO,"**** Process result: " + req_id + " " + ICMRadarRequires.Reservation.getStringStatus(result) + " room=" + ((r==null)?"null":r.getRoomId()));
	reqMap.remove(req_id);
	// For any result other than 2, r and t must be non-null because they are dereferenced.
	if (result != 2)	    
	{
	    if (r.isHotel())
	    {
	        sharedRCal.updateTrueStatus(req_id, r.getId(), t.getDay(), 
	                (result != 2) ? Learner.FREE: Learner.TAKEN);
            try
            {
                rLogger.writeLog(t);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                logger.log(Level.ERROR,"fail to log");
            }
	    }
	
	    // The slot is confirmed on the request and on a new meeting owned by this user before it
	    // is added to the shared calendar; a failed add is only logged.
	    request.setStatus(t, "confirmed");
	    Meeting m = new Meeting(myUserId, request);
	    m.setTimeSlotStatus(myUserId, t, "confirmed");
	    m.setStatus("confirmed");
	    if (!sharedRCal.confirmMeeting(r, m, t, true)) {
		logger.log(Level.ERROR, "Could not add meeting ["+m.getMeetingId()+"] to shared room calendar at time "+t.toParseString());
	    }

	    // Tell Ozone to reserve the room and create the meeting in its local calendar
	    ozone.processRoomRequest(request, 1);
	    sharedRCal.writeToFile(SimParameters.outCalendarsFile);
	    m.writeToFile(SimParameters.outMeetingsFile, true);
	    m.appendTrueStatusFile();
	}
	((RSimulator) mComm).incrCount(result);

	// On failure, t may be null when the request has no impossible slot, and the reservation is
	// then made with a null room.
	Room rm = (t == null) ? null : sharedRCal.getRoomFromId(t.location);
	ICMRadarRequires.Reservation res = request.makeReservation(result, rm);
	if (_radar != null) {
	    ioManager.writeLine("foundRoom: " + res + "\n");
	    ((RSimulator) mComm).saveStat();
	    _radar.foundRoom(res);
	}
	reset();
    }

    /*
     * This method is called when a peer responds to our request for a particular room. We analyze
     * the response and keep track of which peers have given authorization to use their owned
     * meeting's time/room. When the system has heard back from all peers, we take action on using the
     * room by processing the result and sending out new messages.
     * 
     * A response is a template with a single TimeSlot; the sender is passed separately.
     */
    private void handleOwnerResponse(RoomTemplate template, String message)
    {
	Vector responseTimeSlots = template.getTimeSlots();
	// A reply with zero or several slots ends the process.
	if (responseTimeSlots.size() != 1)
	{
	    System.out.println("Multiple timeslots in owner response.");
	    System.exit(0);
	}

	TimeSlot rt = (TimeSlot) responseTimeSlots.elementAt(0);
	logger.log(Level.DEBUG, "handleOwnerResponse:"+message+" "+ rt.toParseString() + " " + rt.getStatus());
	String roomId = rt.location;
	String originWithST = roomId + "-" + String.valueOf(rt.st());
	Room m = sharedRCal.getRoomFromId(rt.location);

	/**
	 * if the option has already failed, ignore the response. we don't care about the result for failed options anymore.
	 */

	if (request.isFailedRoom(originWithST))
	{
	    boolean is_possible = template.getTimeSlotsFromStatus("possible").size() > 0;
	    ((RSimulator) mComm).incrLocalRequests(is_possible);
	    logger.log(Level.DEBUG, "Obsolete reponse ignored..." + originWithST + " sender="+message);
	    return;
	}
	// Count this owner's response for the proposed option.
	request.incrOwnerResponse(originWithST);

	// If that was the last response vote we were waiting for, then take action.
	boolean lastVote = false;

	int numToWait = 0;
	// If the remaining count cannot be read, the reply is dropped without further action.
	try {
	    numToWait = request.getNumOwnersToWait(originWithST);
	    lastVote = (numToWait == 0) ? true : false;
	} catch (Exception e) {
	    logger.log(Level.DEBUG, "request was reset....finished?");
	    return;
	}
	logger.log(Level.DEBUG, originWithST+":numToWait = "+numToWait+" <<<<<<<<<<<<<<<<<<<< ");
       
	// Check and see what happened with our initial request
        int numh = 0;
	ioManager.writeLine("\n");
	ioManager.writeLine(" -> Response received from " + message);
	Vector imposVec = template.getTimeSlotsFromStatus("impossible");
	// Each denied slot is added to the failed-room list and marked impossible. For a hotel room,
	// the sender's meetings there are confirmed and sent to the scheduler, the room is recorded as
	// taken for that day, and a SchedulerInvoker gets the new availability map. For a local room,
	// a training entry is logged.
	for (int i = 0; i < imposVec.size(); i++)
	{
	    TimeSlot f = (TimeSlot)imposVec.get(i);
	    ioManager.writeLine("   * request for room "+f.location+" was denied.");
	    if (ov != null) ov.setRequestStatus(message, 3);
	    if (m.isHotel())
	    {
              logger.log(Level.DEBUG, ">>>>>>RoomNeg: ext room "+ m.getRoomId() +" was taken. confirmation/update sent to ozone");

              LinkedList meetings = sharedRCal.getMeetings(f, message);
              for (Iterator j = meetings.iterator(); j.hasNext();) {
                  Meeting mm = (Meeting)j.next();
                  mm.setStatus("confirmed");
                  RoomTemplate roommeeting = mm.toRoomTemplate();
                  // Tell Ozone to create the meeting in its local calendar
                  ozone.processRoomRequest(roommeeting, 1);
              }

	        String day = f.getDay();
            logger.log(Level.DEBUG, " updateEvidence: "+day+" "+m.getRoomId()+" taken");
	        HashMap availabilityMap = sharedRCal.updateEvidence(day, m.getRoomId(), Learner.TAKEN);
            logger.log(Level.DEBUG, " updateEvidence: "+day+" "+m.getRoomId()+" taken DONE");
            if (ozone instanceof SchedulerInvoker) ((SchedulerInvoker)ozone).updateAvailabilityList(availabilityMap, day);
            
                numh++;
	        ((RSimulator) mComm).incrExternalRequests(false);
	    }
	    else
	    {
	        // local room failed. log and record
            logger.log(Level.DEBUG, "LOCAL ROOM LOG: " + message +" room=" + m + ":h="+m.isHotel());
	    
	    addLogEntry(f, message);
	    	((RSimulator) mComm).incrLocalRequests(false);
	    }
	    request.addFailedRoom(originWithST);
	    
	    /**
	     * failed meetings are garbage after this point
	     */
	    request.setStatus(f, "impossible");
	    logger.log(Level.DEBUG, "** "+request.getMeetingId()+":Option "+originWithST+" failed ... ]]]]]]]]]]]]]]]] s="+f.getStatus());
	}
    // A denied hotel room makes the negotiator fetch fresh options and choose again; returning
    // here skips the accepted-slot handling for this reply.
    if (numh > 0) 
    {
	        logger.log(Level.DEBUG,"*** GET MORE OPTION AFTER UPDATE ****");
      	        getMoreOptionsFromOzone(request);
		findRoom();
	    return;
    }
	Vector okVec = template.getTimeSlotsFromStatus("possible");
	// Accepted slots become pending. For a hotel room, the sender's meetings in that room are
	// removed from the shared calendar at once; for a local room, a training entry is logged.
	for (int i = 0; i < okVec.size(); i++)
	{
	    TimeSlot f = (TimeSlot)okVec.get(i);
	    logger.log(Level.DEBUG, "   * request for room "+f.location+" was accepted. hotel=?" + m.isHotel()+" sender="+message);
	    if (ov != null) ov.setRequestStatus(message, 2);
	    // Try to reserve this room and put it in our local calendar
	    request.setStatus(f, "pending");
	    if (m.isHotel())
	    {
	        for (Iterator j = sharedRCal.getMeetings(f, message).iterator(); j.hasNext();)
	            sharedRCal.removeMeeting(m, (Meeting) j.next());
		((RSimulator) mComm).incrExternalRequests(true);   
	    } else {
            logger.log(Level.DEBUG, "LOCAL ROOM LOG: " + message+" room=" + m + ":h="+m.isHotel());
	    	addLogEntry(f, message);
	    	((RSimulator) mComm).incrLocalRequests(true);
	    }
	}

	// Only the first pending slot is checked, since i stays 0. Until its last vote arrives, the
	// method returns and waits. Once it does, the meetings occupying the slot are removed and the
	// result is 3 for a hotel room or 1 for a local one.
	Vector pendingTimes = request.getTimeSlotsFromStatus("pending");
	int i = 0;
	if (i < pendingTimes.size())
	{
	    TimeSlot f = (TimeSlot) pendingTimes.get(i);
	    Room rr = sharedRCal.getRoomFromId(f.location);
	    if (lastVote) {
		ArrayList meetings = meetingsForTime(f, rr);
		for (int j = 0; j < meetings.size(); j++) {
		    Meeting mt = (Meeting)meetings.get(j);
		    sharedRCal.removeMeeting(rr, mt);
		}

		processResult(request.getMeetingId(), m, f, (rr.isHotel()) ? 3 : 1);
	    }
	    return;
	}

	// No option is pending any more, so try the next best room available.
	findRoom();
    }

    /**
     * Tries the highest-priority possible option above threshold. If none is left, the request
     * fails, reporting the highest-priority impossible slot, which may be null.
     */
    protected void findRoom()
    {
	TimeSlot best_opt = request.getHighestPriorityTimeSlot("possible", threshold);
	if (best_opt == null) {
	    best_opt = request.getHighestPriorityTimeSlot("impossible");
	    processResult(request.getMeetingId(), null, best_opt, 2);
	    return;
	}

	Room m = sharedRCal.getRoomFromId(best_opt.location);

	logger.log(Level.DEBUG, "findRoom()"+request.getMeetingId()+" TRYING "+best_opt+" " + best_opt.location+" "+"<<<<<<<<\n");	

    // A hotel room waits for exactly one vote, from the room's agent, sent a one-slot template of
    // the same kind.
    if (m.isHotel())
        {
	    String peerName = m.getAgentName();
	    logger.log(Level.INFO, "***TRY Hotel room:" + m.getRoomId()+" <<<<<<<<<<");
	    RoomTemplate r = new RoomTemplate();
	    r.clearTimeSlots();
            r.setPredefinedKind(request.getPredefinedKind());
	    r.addTimeSlot(best_opt, "possible");

	    String originWithST = best_opt.location + "-" + String.valueOf(best_opt.st());
	    request.setNumOwnersToWait(originWithST, 1);

	    ((RSimulator) mComm).incrExternalRequests();

	    mComm.sendMessage(r.toLispList(), myUserId, peerName);
	} else {
	    
        // Votes are counted per occupying meeting, not per person, so an initiator holding two
        // meetings there is sent two requests and must answer twice.
        ArrayList owners = meetingsForTime(best_opt, m);
        // A local room with no meetings at that time is booked immediately, with result 0.
        if (owners.size() == 0) {
            processResult(request.getMeetingId(), m, best_opt, 0);
		return;
	    }
	    String originWithST = best_opt.location + "-" + String.valueOf(best_opt.st());
	    request.setNumOwnersToWait(originWithST, owners.size());

	    // TODO: handle non-radar owner case
	    // Send messages to owners requesting for them to vote on whether we can
	    // take their owned virtual meeting's time/room
        logger.log(Level.DEBUG, "local room bumping " + owners.size() + " mtgs");
	    for (int i = 0; i < owners.size(); i++) {
		Meeting mn = ((Meeting)owners.get(i));
	    	String peerName = mn.getInitiator();
	    	logger.log(Level.INFO, "TRY local "+peerName+" <<<<<<<<<<<<<");
		if (!peerName.equals(myUserId)) {
		    ioManager.writeLine("\n");
	            ioManager.writeLine("  -> Requesting...");
	            ioManager.writeLine("   * room " + best_opt.location + " from owner " + peerName);
		    ioManager.writeLine("\n");
		    SchedulerInvoker.RADAR_BUMPING_COUNT++;
		    if (ov != null) {
			ov.appendMsg("Requesting a room " + best_opt.location + " from owner " + peerName);
			ov.setRequestStatus(peerName, 1);
		    }
		    RoomTemplate r = new RoomTemplate();
		    r.clearTimeSlots();
                    r.setPredefinedKind(request.getPredefinedKind());
		    r.addTimeSlot(best_opt, "possible");
		    ((RSimulator) mComm).incrLocalRequests();
		    mComm.sendMessage(r.toLispList(), myUserId, peerName);
		} else {
		    logger.log(Level.ERROR, "STILL initiator is myself??????????????????????? "+peerName.equals(myUserId));
		    // A meeting this user initiated counts as an immediate vote, so the wait count can
		    // still reach zero.
		    request.incrOwnerResponse(originWithST); // no vote is asked of myself
		}
	    }
	}
    }

    /**
     * Copies the shared calendar's meetings for the room and time into a new list, so callers can
     * remove meetings from the calendar while iterating.
     */
    protected ArrayList meetingsForTime(TimeSlot t, Room room) {
	ArrayList res = new ArrayList();
	LinkedList meetings = sharedRCal.getMeetings(room, t);
	for (int i=0; i<meetings.size(); i++) {
	    Meeting mm = (Meeting)meetings.get(i);
	    res.add(meetings.get(i));
	}

	return res;
    }

    /*
     * Returns the initiator of the first meeting at the given time and room,
     * or null if the room is free then.
     */
    protected String getOwnerFromTimeRoom(TimeSlot t, Room r)
    {
	ArrayList mArray = meetingsForTime(t, r);
	if (mArray.size() == 0) return null;
	return ((Meeting)mArray.get(0)).getInitiator();
    }
    
    /**
     * One entry per occupying meeting, so an initiator with several meetings appears several
     * times.
     */
    protected Vector getAllOwnersFromTimeRoom(TimeSlot t, Room r) {
	Vector reply = new Vector();
	ArrayList mArray = meetingsForTime(t, r);
	for (int i=0; i<mArray.size();i++) {
	    reply.add(((Meeting)mArray.get(i)).getInitiator());
	}
	return reply;
    }

    /**
     * Writes the negotiation training log when logging is on; a write error is printed and not
     * rethrown.
     */
    public void finish() {
	if (iWantToLog) {
	    try {
		logger.log(Level.DEBUG, "Writing log file...");
		negLogger.writeLog();
	    } catch (Exception e) {
		e.printStackTrace();
		System.out.println("Error writing log file...");
	    }
	}
    }    
}

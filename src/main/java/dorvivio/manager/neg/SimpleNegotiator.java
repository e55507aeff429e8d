package dorvivio.manager.neg;

import dorvivio.manager.data.Calendar;
import dorvivio.manager.data.Meeting;
import dorvivio.manager.data.Template;
import dorvivio.manager.data.TimeSlot;
import dorvivio.manager.sched.Scheduler;
import dorvivio.manager.sim.MessageCommunicator;
import dorvivio.manager.sys.RManagerIO;

import java.util.HashMap;
import java.util.Vector;

/**
 * SimpleNegotiator is an attempt at writing a basic peer-to-peer protocol
 *
 */
public class SimpleNegotiator extends AbstractNegotiator {

	// Map of <Meeting_id, Vector(response_sender_Ids)>
	HashMap responses = new HashMap();

	/**
	 * Initial constructor
	 *
	 */
	public SimpleNegotiator(RManagerIO rmIO, String name, String email, Scheduler sc,
		MessageCommunicator mc){
		super(rmIO, name, email, sc, mc);
		negLogger = new MutableNegotiationLog();
	}

	/**
	 * Handle an incoming message from another RManager
	 *
	 */
	public void receive_message(Template m, String sender){
		String initiator = m.getInitiator();
		// SimpleNegotiator handles all messages.

		// If you are re-sending your own meeting.
		if(initiator.equals(myUserId) && !calendar.isCurrentMeeting(m.getMeetingId())){
			initiateMeeting(new Meeting(myUserId, m), mComm);

		} // else if this is a new meeting, process request
		else if(!calendar.isCurrentMeeting(m.getMeetingId())){
			handleInitiateRequest(m, mComm);

		} // else if this is an attendants response to your meeting.
		else if(initiator.equals(myUserId)){
			handleAttendeeResponse(m, sender, mComm);

		}// else if this is a request to confirm a pending meeting.
		else if(calendar.isPendingMeeting(m.getMeetingId())){
			handleConfirmationRequest(m, mComm);

		}
	}

	/**
	 * Initiate a meeting by finding possible times and sending request.
	 *
	 */
	public void initiateMeeting(Meeting m, MessageCommunicator mc){
		// Send request to ozone
		Template t = new Template(m.toTemplate());
		t.clearTimeSlots();
		t.addTimeSlot(Calendar.getFullRange(), "possible");
		Vector ozone_response = ozone.processRequest(t);
		Template ozoneTemplate = (Template)ozone_response.elementAt(0);
		Meeting ozoneMeeting = new Meeting(myUserId, ozoneTemplate);
		// Add meeting to schedule
		calendar.addMeeting(ozoneMeeting);
		// Set status to pending
		Vector pending = ozoneTemplate.getPendingTimeSlots();
		if(pending.size() == 0){
			Vector impossible = ozoneTemplate.getImpossibleTimeSlots();
			TimeSlot tempTimeSlot;
			for(int i=0; i < impossible.size(); i++){
				tempTimeSlot = (TimeSlot)impossible.elementAt(i);
				ozoneMeeting.setTimeSlotStatus(myUserId, tempTimeSlot,
					"impossible");
				// Log status
				logStatusChange(ozoneMeeting, tempTimeSlot);
			}
			// Output that we were not successful in scheduling.
			printStatus("Unable to find an open time for meeting " +
				ozoneMeeting.getMeetingId() + "!", 0);
		}
		else{
			ozoneMeeting.setStatus("pending");
			TimeSlot tempTimeSlot;
			for(int i=0; i < pending.size(); i++){
				tempTimeSlot = (TimeSlot)pending.elementAt(i);
				ozoneMeeting.setTimeSlotStatus(myUserId, tempTimeSlot,
					"pending");
				// Log status
				logStatusChange(ozoneMeeting, tempTimeSlot);
			}
			// Record own response in the response list
			Vector v = new Vector();
			v.add(myUserId);
			responses.put(ozoneMeeting.getMeetingId(), v);

			// Send meeting request to attendants
			Vector attendants = ozoneMeeting.getAttendantIds();
			String aID;
			for(int i=0; i < attendants.size(); i++){
				aID = (String)attendants.get(i);
				// Make sure you don't send a message to yourself
				if(!aID.equals(myUserId)){
					// Send template
					printStatus("Initiating meeting " + ozoneMeeting.getMeetingId() +
						" with " + aID, 0);
					mc.sendMessage(ozoneMeeting.toLispList(), myUserId, aID);
				}
			}
		}
	}

	/**
	 * Handle meeting requests
	 *
	 */
	public void handleInitiateRequest(Template t, MessageCommunicator mc){
		// Output that we received a new request
		printStatus("Received request for meeting " +
			t.getMeetingId() + " from " + t.getInitiator(),
			0);
		// Create Meeting
		Meeting m = new Meeting(myUserId, t);
		// Decide which time slots are possible/impossible
		TimeSlot tempTimeSlot;
		Vector tempTimeSlots = t.getTimeSlots();
		for(int i=0; i < tempTimeSlots.size(); i++){
			tempTimeSlot = (TimeSlot)tempTimeSlots.get(i);
			// If the timeslot is currently open, set it pending
			if(calendar.getMeetingIdFromTimeSlot(tempTimeSlot) == null){
				m.setTimeSlotStatus(myUserId, tempTimeSlot, "pending");
				// Log this
				logStatusChange(m, tempTimeSlot);
			} // else set it impossible
			else{
				m.setTimeSlotStatus(myUserId, tempTimeSlot, "impossible");
				// Log this
				logStatusChange(m, tempTimeSlot);
			}
		}
		calendar.addMeeting(m);
		calendar.setStatusPending(m.getMeetingId()); // waits for the initiator's confirmation
		// send possible time slot response template
		String initiator = t.getInitiator();
		mc.sendMessage(m.toLispList(), myUserId, initiator);
	}

	/**
 	* Handle incoming template from attendant.
 	*
 	*/
	public void handleAttendeeResponse(Template t, String sender, MessageCommunicator mc){
		// Get current meeting in calendar
		Meeting m = calendar.getMeeting(t.getMeetingId());
		// Add sender_name to responses
		((Vector)responses.get(m.getMeetingId())).add(sender);

		// Check sender's timeslots and add them to m.
		Vector newTimeSlots = t.getTimeSlots();
		TimeSlot receivedTimeSlot;
		for(int i=0; i < newTimeSlots.size(); i++){
			receivedTimeSlot = (TimeSlot)newTimeSlots.elementAt(i);
			m.setTimeSlotStatus(sender, receivedTimeSlot,
				t.getStatus(receivedTimeSlot));
		}

		// Once all attendants have responded, send confirmation template
		// to all attendants.
		boolean meetingConfirmed = checkForAllConfirmation(m, mc);
		if(meetingConfirmed || allAttendantsResponded(m)){
			if(!meetingConfirmed && allAttendantsResponded(m)){
				printStatus("Unable to find an agreed upon time for " +
					m.getMeetingId() + "!", 0);
			}
		} // else wait for all responses.
	}

	/**
 	* Handle incoming confirmation template.
 	*
 	*/
	public void handleConfirmationRequest(Template t, MessageCommunicator mc){
		// Get local version of meeting
		Meeting m = calendar.getMeeting(t.getMeetingId());
		// Get confirmedTimeSlot
		TimeSlot confirmedTimeSlot = t.getConfirmedTimeSlot();
		// Make sure this isn't null
		if(confirmedTimeSlot == null){
			System.out.println(" handleConfirmation(): No confirmed time!");
			return;
		}
		// Update meeting status to confirmed
		m.setTimeSlotStatus(myUserId, confirmedTimeSlot, "confirmed");
		// Log status
		logStatusChange(m, confirmedTimeSlot);
		// Mark meeting confirmed
		m.setConfirmed();
		// Send confirmed template to ozone
		Template ozTemplate = new Template(m.toTemplate());
		ozTemplate.clearTimeSlots();
		ozTemplate.addTimeSlot(confirmedTimeSlot, "confirmed");
		ozone.processRequest(ozTemplate);
		// Set unconfirmed to open
		Vector pendingOpen = m.getPendingTimeSlots();
		TimeSlot tempTimeSlot;
		for(int i=0; i < pendingOpen.size(); i++){
			tempTimeSlot = (TimeSlot)pendingOpen.get(i);
			m.setTimeSlotStatus(myUserId, tempTimeSlot, "possible");
			// Log this
			logStatusChange(m, tempTimeSlot);
		}
		// print status
		printStatus("Meeting " + m.getMeetingId() +
			" successfully scheduled.\n", 0);

		calendar.printCalendar(ioManager);
		calendar.checkConsistency(ioManager);
	}

	/**
	 * Check to see if all users have confirmed
	 *
	 */
	public boolean checkForAllConfirmation(Meeting m, MessageCommunicator mc){
		// Get intersection of the pending time slots
		TimeSlot ts = m.getPendingIntersection();
		if(ts == null){
			return false;
		}

		// Use the intersection as the confirmed time slot.
		TimeSlot confirmedTimeSlot = ts;
		// Mark confirmed in local calendar
		m.setTimeSlotStatus(myUserId, confirmedTimeSlot, "confirmed");
		// Log this
		logStatusChange(m, confirmedTimeSlot);
		// Mark meeting confirmed
		m.setConfirmed();

		// Send confirmed timeslot to ozone
		Template confirmationTemplate = new Template(m.toTemplate());
		confirmationTemplate.clearTimeSlots();
		confirmationTemplate.addTimeSlot(confirmedTimeSlot, "confirmed");
		ozone.processRequest(confirmationTemplate);

		// Open unconfirmed possible time slots
		TimeSlot tempTimeSlot;
		Vector pendingOpen = m.getPendingTimeSlots();
		for(int i=0; i < pendingOpen.size(); i++){
			tempTimeSlot = (TimeSlot)pendingOpen.get(i);
			m.setTimeSlotStatus(myUserId, tempTimeSlot, "possible");
			// Log this
			logStatusChange(m, tempTimeSlot);
		}

		// Send confirmed template to all attendants
		Vector attendants = m.getAttendantIds();
		String aID;
		for(int i=0; i < attendants.size(); i++){
			aID = (String)attendants.elementAt(i);
			// Make sure you don't send a message to yourself
			if(!aID.equals(myUserId)){
				mc.sendMessage(m.toLispList(), myUserId, aID);
			}
		}
		// print status
		printStatus("Meeting " + m.getMeetingId() +
			" successfully scheduled.\n", 0);

		calendar.printCalendar(ioManager);
		calendar.checkConsistency(ioManager);
		return true;
	}

	/**
	 * Check to see if all attendants have responded.
	 *
	 */
	public boolean allAttendantsResponded(Meeting m){
		Vector response_list = (Vector)responses.get(m.getMeetingId());
		Vector attendants = m.getAttendantIds();
		String aID;
		for(int i=0; i < attendants.size(); i++){
			aID = (String)attendants.elementAt(i);
			// Skip yourself
			if(!myUserId.equals(aID) && response_list.indexOf(aID) < 0){
				return false;
			}
		}
		return true;
	}
	/**
	 * Function to set user selectable options in the class.
	 *
	 */
	public void setOptions(String options){
		System.out.println("No options to set.");
	}

}

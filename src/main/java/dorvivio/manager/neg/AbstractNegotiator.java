package dorvivio.manager.neg;

import dorvivio.manager.data.Calendar;
import dorvivio.manager.data.Meeting;
import dorvivio.manager.data.OwnersViewer;
import dorvivio.manager.data.Template;
import dorvivio.manager.data.TimeSlot;
import dorvivio.manager.sched.Scheduler;
import dorvivio.manager.sim.MessageCommunicator;
import dorvivio.manager.sim.RadarLogger;
import dorvivio.manager.sim.Utility;
import dorvivio.manager.sys.RManagerIO;

import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * An abstract class that implements the basic operations and data structures
 * of an R-Manager.
 */

public abstract class AbstractNegotiator {
    static Logger logger = Logger.getLogger(AbstractNegotiator.class.getName());
    String myUserId;
    public Calendar calendar;

    /**
     * Keeps track of the meetings that were initiated and are currently open.
     */
    public Vector openMeetings;
    
    Scheduler ozone;
    RManagerIO ioManager;
    public RadarLogger nLog = null;
    protected MutableNegotiationLog negLogger;
    protected boolean iWantToLog = false;
    MessageCommunicator mComm;


    public boolean calendarIsSet = false;
    public int numBumps = 0;
    //Default is one second
    int responseTime = 1000;
    public double initQ = 0;

    OwnersViewer ov;
    
    /** Filler for text line returns */
    public static final String tabspace = 
	      "                 ";


  /**
   * Constructor for an Negotiator agent.  Sets up the R-Manager object and creates a Calendar
   * object for the assigned user.
   * @param ioManager an RManagerIO object for this object
   * @param owner_id the user id for whom this object will negotiate
   * @param logName a name passed on to the user's Calendar
   * @param ozone a Scheduler to use for this object.
   * @param mComm a MessageCommunicator object to use in order to send messages between
   * this object and others;
   */
  public AbstractNegotiator(RManagerIO ioManager, String owner_id, 
			    String logName, Scheduler ozone,
			    MessageCommunicator mComm) {
      this.openMeetings = new Vector();
      set_owner_id(owner_id);
      this.calendar = new Calendar(owner_id, logName);
      this.ioManager = ioManager;
      this.ozone = ozone;
      this.mComm = mComm;
  }

    /**
     * Default constructor
     */
    public AbstractNegotiator(){
	this.openMeetings = new Vector();
    }


    /**
     * Receive a message to process.  This is the main thread of the R-Manager
     * negotiation process.
     *
     * @param msg received message;
     * @param from whom the the message was received
     */
    public abstract void receive_message (Template msg, String from) ;

    
    /**
     * Sets the response time used in the negotiation.
     */
    public void setResponseTime(int milliseconds){
	this.responseTime = milliseconds;
    }

    /**
     * Sets the options for this manager.  The format for the string passed in is not predefined
     * (for future flexibility), so each implementor should provide their own mechanism for handling
     * options.
     */
    public void setOptions(String options){
	//do nothing unless overloaded.
    }

    /**
     * Sets an IOManager object for the R-Manager to use for writing messages
     */
    public void setIOManager(RManagerIO manager){
	this.ioManager = manager;
    }

    /**
     * Sets the OwnersViewer object that negotiators can use to interact with
     * any GUI components in the system.
     * @see dorvivio.manager.data.OwnersViewer
     */
    public void setOwnersViewer(OwnersViewer ov){
	this.ov = ov;
    }
  /**
   * Set the calendar to use for this negotiator
   */
  public void set_calendar(Calendar c){
      this.calendar = c;
      initializeScheduler();
      calendarIsSet = true;
  }

    /**
     * Initialize the scheduler with the scheduled meetings from the calendar
     */
    public void initializeScheduler(){
	Vector initialMeetings = new Vector();
	Meeting confirmed;
	TimeSlot confirmedTimeSlot;
	Template processed;
	for (Iterator i = calendar.meetings.values().iterator(); i.hasNext(); ) {
	    confirmed = (Meeting)i.next();
	    confirmedTimeSlot = confirmed.getConfirmedTimeSlot();
	    if (confirmedTimeSlot != null){
		processed = new Template(confirmed.toTemplate());
		processed.clearTimeSlots();
		processed.addTimeSlot(confirmedTimeSlot, "confirmed");
		initialMeetings.add(processed);
	    }
	}
	    
	ozone.processRequestList(initialMeetings);
	printStatus("All initial meetings  successfully scheduled.\n",0);
	this.initQ = ozone.evaluateSchedule();
    }


  /**
   * Sets the owner`s id for this object.
   */
  public void set_owner_id(String owner_id){ myUserId = owner_id;}

  /**
   * Returns this negotiator`s user id
   */
    public String getUserId(){ return this.myUserId;}

  /**
   * A negotiator is in quiescence if there are no open meetings that have not been closed.
   * @return whether or not there are any open meetings.
   */
    public boolean inQuiescence(){
	if (openMeetings.size() == 0)
	    return true;
	else return false;
    }

    public int getNumOpenMeetings(){
	return openMeetings.size();
    }

    /** @return whether meeting was successfully scheduled or not 
     * @see Calendar#isConfirmedMeeting*/
    public boolean success(String meetingId) {return calendar.isConfirmedMeeting(meetingId);}

    /** @return the number of successful negotiations **/
    public int numSuccess() {return negLogger.getTotalSuccess();}

    /** @return the number of unsuccessful negotiations **/
    public int numFailure() {return negLogger.getTotalFailure();}

    /** @return the total number of rounds that have gone on in this negotiation **/
    public int numRounds() {return negLogger.getTotalRoundCount();}

    /** @return the number of rounds it took to resolve the specified meeting **/
    public int rounds(String meetingId) {return negLogger.getRoundCount(meetingId);}

    /** @return the number of successfully scheduled meetings in this negotiation for this user **/
    public int numMeetings() {return calendar.numConfirmedMeetingsInitiator(this.myUserId);}

    /**@return float of schedule quality**/
    public double evaluateSchedule() {return ozone.evaluateSchedule();}

    public void resetRoomScheduler(String schedRoomFile, String schedTimeFile,
				   String logFile){
	ozone.resetRoomSchedulerFiles(schedRoomFile, schedTimeFile, logFile);
    }

    /** @return Quality of initial schedule**/
    public double initialQuality() {return initQ;}


  /**
   * Return this negotiator object`s Scheduler.
   */
  public Scheduler getScheduler() { return ozone;}

  /**
   * Builds the given message indented by the given number of spaces;
   * nothing is printed.
   */
  public void printStatus(String toPrint, int tabs){
      StringBuffer fout = new StringBuffer();
       for (int i = 0; i < tabs; i++) fout.append(" ");
       fout.append(">> " + toPrint);
  }

  public void finish() {
      if (iWantToLog) {
	  try {
	      negLogger.writeLog();
	  } catch(Exception e) { 
	      e.printStackTrace(); 
	      System.out.println("Error writing log file..."); 
	  }
      }
  }

    public void set_logger(RadarLogger nLog) {
	this.nLog = nLog;
    }



    public void logStatusChange(Meeting agentMeeting, TimeSlot timeslot) {
	if( nLog != null) {
	    String meetingId = agentMeeting.getMeetingId();
	    String participant = this.myUserId;
	    String timeSlotStr;
	    String status = "new";
	    if(timeslot != null) {
		timeSlotStr = timeslot.toPrettyString();
		status = agentMeeting.getTimeSlotStatus(this.myUserId,timeslot);
	    }
	    else {
		timeSlotStr = "null                 ";
	    }
	    if(status.equals("impossible")) {
		Meeting blocking = calendar.getMeetingFromTimeSlot(timeslot);
		if(blocking != null) {
		    nLog.printToLogln(Utility.TimeString() + "\t" + meetingId + "\t" + participant + "\t" + timeSlotStr + "\t" +
				      status + "\t" + agentMeeting.getNumAttendants() + " " + blocking.getNumAttendants() + "\t" + agentMeeting.getTypeString() + " " + blocking.getTypeString());
		}
	    }
	    else {
		nLog.printToLogln(Utility.TimeString() + "\t" + meetingId + "\t" + participant + "\t" + timeSlotStr + "\t" +
				  status + "\t" + agentMeeting.bumpedBy);
	    }

	}
    }

    public void logReschedule(Meeting agentMeeting) {
	if( nLog != null) {
	    String meetingId = agentMeeting.getMeetingId();
	    String participant = this.myUserId;
	    String timeSlotStr = "null                 ";
	    String status = "reschedule";

	    Meeting blocking = calendar.getMeeting(agentMeeting.bumpedBy);
	    nLog.printToLogln(Utility.TimeString() + "\t" + meetingId + "\t" +
			      participant + "\t" + timeSlotStr + "\t" +
			      status + "\t" +
			      agentMeeting.bumpedBy + "\t" +
			      agentMeeting.getNumAttendants() + " " +
			      ((blocking == null) ? -1 : blocking.getNumAttendants()) + "\t" +
			      agentMeeting.getTypeString() + " " +
			      ((blocking == null) ? "-1" : blocking.getTypeString()));
	}
    }

    public void logFailure(Meeting agentMeeting) {
	if( nLog != null) {
	    String meetingId = agentMeeting.getMeetingId();
	    String participant = this.myUserId;
	    String timeSlotStr = "null                 ";
	    String status = "failure";

	    Meeting blocking = calendar.getMeeting(agentMeeting.bumpedBy);
	    nLog.printToLogln(Utility.TimeString() + "\t" + meetingId + "\t" +
			      participant + "\t" + timeSlotStr + "\t" +
			      status);
	}
    }
    
    public void logTaboo(Meeting agentMeeting, TimeSlot taboo){
	if (nLog != null){
	    String meetingId = agentMeeting.getMeetingId();
	    String participant = this.myUserId;
	    String timeSlotStr = "null                 ";
	    String status = "taboo";
	    
	    if (taboo != null)
		timeSlotStr = taboo.toPrettyString();
	    nLog.printToLogln(Utility.TimeString() + "\t" + meetingId + "\t" +
			      participant + "\t" + timeSlotStr + "\t" + 
			      status);

	}
    }

    public void logStolen(Meeting agentMeeting, TimeSlot timeslot){
	if (nLog != null){
	    String meetingId = agentMeeting.getMeetingId();
	    String participant = this.myUserId;
	    String timeSlotStr = "null                 ";
	    String status = "stolen";
	    
	    if (timeslot != null)
		timeSlotStr = timeslot.toPrettyString();
	    nLog.printToLogln(Utility.TimeString() + "\t" + meetingId + "\t" +
			      participant + "\t" + timeSlotStr + "\t" + 
			      status);

	}


    }
    

    //// Log logic to write to the logger.
    public void logEvent(Meeting agentMeeting, String evt,TimeSlot timeslot){
	String meetingId = agentMeeting.getMeetingId();
	String participant = this.myUserId;
	String timeSlotStr = timeslot.toPrettyString();
	String status = evt;
	StringBuffer buf = new StringBuffer();
	
	buf.append(participant + "\t" + status + "\t" + "time  " + timeSlotStr +
		   "\t" + "for meeting " + meetingId);
	logger.log(Level.INFO, buf.toString());
    }
}

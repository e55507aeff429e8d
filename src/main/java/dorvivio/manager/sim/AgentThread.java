/*
 * Turns one simulated agent's description into a working negotiator and, for most agent types, a
 * scheduler, then feeds that negotiator the messages queued for the agent. The agent type string
 * selects which pair is built: exact "-java" names get in-process schedulers, and other names fall
 * back to a SchedulerInvoker on the agent's port with prefix matching. An owners viewer must be
 * set before init for RoomNegotiator agents to receive it, and init must run before any method
 * that delegates to the negotiator. Callers drive message handling through runOneCycle or
 * processOneMessage, and poll inQuiescence to see when the agent has gone idle.
 */
package dorvivio.manager.sim;

import dorvivio.manager.data.Calendar;
import dorvivio.manager.data.OwnersViewer;
import dorvivio.manager.data.RoomTemplate;
import dorvivio.manager.data.SharedRoomCalendar;
import dorvivio.manager.data.Template;
import dorvivio.manager.neg.AbstractNegotiator;
import dorvivio.manager.neg.AbstractRoomNegotiator;
import dorvivio.manager.neg.BumpingNegotiator;
import dorvivio.manager.neg.HotelAgent;
import dorvivio.manager.neg.InteractiveNegotiator;
import dorvivio.manager.neg.PendingNegotiator;
import dorvivio.manager.neg.RoomNegotiator;
import dorvivio.manager.neg.RoomOwnerA;
import dorvivio.manager.neg.RoomOwnerB;
import dorvivio.manager.neg.RoomOwnerD;
import dorvivio.manager.neg.RoomOwnerSimpMTypeProb;
import dorvivio.manager.neg.RoomOwnerSimpleTwoProb;
import dorvivio.manager.neg.SimpleNegotiator;
import dorvivio.manager.sched.Scheduler;
import dorvivio.manager.sched.SimpleRoomScheduler;
import dorvivio.manager.sched.SimpleScheduler;
import dorvivio.manager.sys.RManagerIO;
import dorvivio.manager.sys.RManagerIOFrame;
import dorvivio.manager.sys.RManagerIOLogger;
import dorvivio.manager.sys.SchedulerInvoker;

import java.io.BufferedWriter;
import java.util.LinkedList;
import java.util.NoSuchElementException;

/**
 *AgentThread now is really just an object wrapper for a Negotiator/RoomNegotiator and a Scheduler/RoomScheduler
 *The scheduler is controlled via the RManagerIO object. AgentThreads are not really threads, but rather decision-makers.
 */
public class AgentThread extends Thread {
	AgentInfo myInfo;
	MessageCommunicator mComm;
	RManagerIO ioManager;
	AbstractNegotiator negotiator;
	/**
	 * Milliseconds slept between queue checks in runAsynch.
	 */
	int pollTime = 500;
	/**
	 * Overwritten by both constructors with the agent's own port; only the SchedulerInvoker
	 * fallback in init uses it.
	 */
	int port = 9998;
	/**
	 * Stays null for agents built without a scheduler, such as RoomOwnerM-java and
	 * RoomOwnerMS-java in the four-argument init.
	 */
	Scheduler ctl = null;
	/**
	 * Only read inside init, and only handed to RoomNegotiator instances, so setting it after init
	 * has no effect.
	 */
	OwnersViewer ov;

	/**
	 * Holds only the most recent thread started by set_calendar_and_return; earlier ones are not
	 * joined.
	 */
	SetCalendarThread sct;

	/**
	 * Each call moves the shared Simulator.x and Simulator.y counters by 30, so windows cascade:
	 * starting from 100, this frame opens at 130 and the next at 160. If writer is non-null,
	 * initLogFile replaces the frame as ioManager with a logger.
	 */
	public AgentThread(MessageCommunicator pMComm, AgentInfo pMyInfo,BufferedWriter writer) {
		mComm = pMComm;
		myInfo = pMyInfo;
		port = pMyInfo.getPortNumber();
		RManagerIOFrame ioframe = new RManagerIOFrame(myInfo.getUserId(), myInfo
				.getUserId(), Simulator.x += 30, Simulator.y += 30,500,500);
		ioframe.showCalendar = false;
		ioManager = ioframe;
		initLogFile(writer);
	}
	public Scheduler getScheduler(){
		return ctl;
	}
	public AbstractNegotiator getNegotiator() {
		return negotiator;
	}
	public String getAgentName() {
		return myInfo.getUserId();
	}
	public void setOwnersViewer(OwnersViewer ov) {
		this.ov=ov;
	}

	/**
	 * A null writer keeps the current ioManager. Because an existing negotiator is re-pointed at
	 * the new logger, this can also be called after init.
	 */
	public void initLogFile(BufferedWriter writer) {
		if(writer==null) return;
		ioManager = new RManagerIOLogger(myInfo.getUserId(),writer,null);
		if(negotiator!=null){
			negotiator.setIOManager(ioManager);
		}
		
	}

	public void closeLogFile() {
		if(ioManager!=null){
			ioManager.closeLogFile();
		}
	}

	/**
	 * Uses the supplied RManagerIO directly and writes to it at once, so rmio must not be null.
	 */
	public AgentThread(MessageCommunicator pMComm, AgentInfo pMyInfo, RManagerIO rmio) {
		mComm = pMComm;
		myInfo = pMyInfo;
		port = pMyInfo.getPortNumber();
		ioManager = rmio;
		ioManager.writeLine("running...");
	}

	/**
	 * The agent type is split on a literal question mark. For example, "RoomOwnerA-java?x" gives
	 * type "RoomOwnerA-java" and options "x", while "SimpleNeg" gives empty options; with "A?b?c"
	 * only "b" is kept. Every scheduler built here has its room files reset from a, b and c before
	 * it is started.
	 */
	public void init(String a,String b,String c, String penaltyFile) {
		 
		String[] atype=myInfo.getAgentType().split("\\?");
		String atypeit = atype[0];
		String options;
		if(atype.length>1)
			options=atype[1];
		else
			options="";
		// The exact name "BumpingNeg" also lands here with an in-process scheduler; longer names
		// such as "BumpingNeg-x" fall through to the SchedulerInvoker branch.
		if ( atypeit.equals("BumpingNeg-java") || atypeit.equals("BumpingNeg")) {
			ctl = new SimpleScheduler();
            ctl.resetRoomSchedulerFiles(a, b, c);
			ctl.startScheduler(myInfo.getUserId(), myInfo.getUserPrefs());
			negotiator = new BumpingNegotiator(ioManager, myInfo.getUserId(),
					myInfo.getUserPrefs(), ctl, mComm);
		}
        else if ( atypeit.equals("PendingNeg-java")) {
            ctl = new SimpleScheduler();
            ctl.resetRoomSchedulerFiles(a, b, c);
            ctl.startScheduler(myInfo.getUserId(), myInfo.getUserPrefs());
            negotiator = new PendingNegotiator(ioManager, myInfo.getUserId(),
                    myInfo.getUserPrefs(), ctl, mComm);
        }
        else if ( atypeit.equals("InteractiveNeg")) {
            ctl = new SimpleScheduler();
            ctl.resetRoomSchedulerFiles(a, b, c);
            ctl.startScheduler(myInfo.getUserId(), myInfo.getUserPrefs());
            negotiator = new InteractiveNegotiator(ioManager, myInfo.getUserId(),
                    myInfo.getUserPrefs(), ctl, mComm);
        }

		else if ( atypeit.equals("RoomNegotiator-java")) {
			ctl = new SimpleRoomScheduler();
            ctl.resetRoomSchedulerFiles(a, b, c);
			ctl.startScheduler(myInfo.getUserId(), myInfo.getUserPrefs());
			negotiator = new RoomNegotiator (ioManager, myInfo.getUserId(),
					myInfo.getUserPrefs(), ctl, mComm);
			if (ov != null) {
				negotiator.setOwnersViewer(ov);
			}
		}
		else if ( atypeit.equals("RoomOwnerA-java")) {
			ctl = new SimpleRoomScheduler();
            ctl.resetRoomSchedulerFiles(a, b, c);
			ctl.startScheduler(myInfo.getUserId(), myInfo.getUserPrefs());
			negotiator = new RoomOwnerA (ioManager, myInfo.getUserId(),
					myInfo.getUserPrefs(), ctl, mComm);
		}
		else if ( atypeit.equals("RoomOwnerB-java")) {
			ctl = new SimpleRoomScheduler();
            ctl.resetRoomSchedulerFiles(a, b, c);
			ctl.startScheduler(myInfo.getUserId(), myInfo.getUserPrefs());
			negotiator = new RoomOwnerB (ioManager, myInfo.getUserId(),
					myInfo.getUserPrefs(), ctl, mComm);
		}
		else if ( atypeit.equals("RoomOwnerD-java")) {
			ctl = new SimpleRoomScheduler();
            ctl.resetRoomSchedulerFiles(a, b, c);
			ctl.startScheduler(myInfo.getUserId(), myInfo.getUserPrefs());
			negotiator = new RoomOwnerD (ioManager, myInfo.getUserId(),
					myInfo.getUserPrefs(), ctl, mComm);
		}
		else if ( atypeit.equals("RoomOwnerM-java")) {
			// No scheduler is made. The probability comes from getRoomYesMTypeProb or
			// getRoomYesMTypeSizeProb depending on which flag is set; with neither flag set, only
			// the agent info is printed and no negotiator is assigned here.
			ctl = null;
			if (myInfo.isRoomYesMType())
				negotiator = new RoomOwnerSimpMTypeProb(ioManager, myInfo.getUserId(),
					myInfo.getUserPrefs(), ctl, mComm, myInfo.getRoomYesMTypeProb());
			else if (myInfo.isRoomYesMTypeSize())
				negotiator = new RoomOwnerSimpMTypeProb(ioManager, myInfo.getUserId(),
					myInfo.getUserPrefs(), ctl, mComm, myInfo.getRoomYesMTypeSizeProb());
			else {
				System.out.println("myInfo="+myInfo);
			}
		}
		else if ( atypeit.equals("RoomOwnerMS-java")) {
			ctl = null;
			negotiator = new RoomOwnerSimpleTwoProb(ioManager, myInfo.getUserId(),
					myInfo.getUserPrefs(), ctl, mComm, myInfo.getRoomYesMTypeSizeProb());
		}
		else if ( atypeit.equals("HotelAgent-java")) {
			// No scheduler is created and no preferences are passed; ctl keeps whatever value it
			// already had, which is null on a first call.
			negotiator = new HotelAgent(ioManager, myInfo.getUserId(), ctl, mComm);
		}
		else {
			// Fallback for every other name: the scheduler runs through the agent's port, and the
			// bumping penalty file is set between the file reset and the start. This branch is the
			// only place the penalty file is set.
			ctl = new SchedulerInvoker(myInfo.getUserId(), ioManager, port);
            ctl.resetRoomSchedulerFiles(a, b, c);
			((SchedulerInvoker)ctl).setBumpingPenaltyFile(penaltyFile);
			ctl.startScheduler(myInfo.getUserId(), myInfo.getUserPrefs());

			// Prefix matches are tested in order after the exact "SimpleNeg" check, so
			// "RoomNegotiator-remote" becomes a RoomNegotiator backed by the invoker. Any
			// unmatched name ends the whole process with status 1.
			if(atypeit.equals("SimpleNeg")) {
				negotiator = new SimpleNegotiator(ioManager, myInfo.getUserId(), myInfo.getUserPrefs(),
                        ctl, mComm);
			} else if ( atypeit.startsWith("BumpingNeg")) {
				negotiator = new BumpingNegotiator(ioManager, myInfo.getUserId(),
						myInfo.getUserPrefs(), ctl, mComm);
			}
			else if ( atypeit.startsWith("RoomNegotiator")) {
				negotiator = new RoomNegotiator (ioManager, myInfo.getUserId(),
						myInfo.getUserPrefs(), ctl, mComm);
				if (ov != null) {
					negotiator.setOwnersViewer(ov);
				}
			}
			else if ( atypeit.startsWith("RoomOwnerA")) {
				negotiator = new RoomOwnerA (ioManager, myInfo.getUserId(),
						myInfo.getUserPrefs(), ctl, mComm);
			}
			else if ( atypeit.startsWith("RoomOwnerB")) {
				negotiator = new RoomOwnerB (ioManager, myInfo.getUserId(),
						myInfo.getUserPrefs(), ctl, mComm);
			}
			else if ( atypeit.startsWith("RoomOwnerD")) {
				negotiator = new RoomOwnerD (ioManager, myInfo.getUserId(),
						myInfo.getUserPrefs(), ctl, mComm);
			}
			else {
				System.out.println("AgentThread: Unknown negotiation type -- " +
						atypeit);
				System.exit(1);
			}
		}

		if(negotiator==null)System.out.println("AGENTTYPE="+atypeit);
		// The 5000 response time is applied only by this overload; the no-argument init leaves it
		// unset.
		negotiator.setOptions(options);
		negotiator.setResponseTime(5000);
	}

	/**
	 * Same dispatch without resetting room files or setting a penalty file. Here RoomOwnerM-java
	 * and RoomOwnerMS-java get a SimpleRoomScheduler, RoomOwnerM always uses getRoomYesMTypeProb,
	 * and "HotelAgent-java" has no branch, so it reaches the unknown-type exit.
	 */
	public void init() {
		String[] atype=myInfo.getAgentType().split("\\?");
		String atypeit = atype[0];
		String options;
		if(atype.length>1)
			options=atype[1];
		else
			options="";
		if ( atypeit.equals("BumpingNeg-java") || atypeit.equals("BumpingNeg")) {
			ctl = new SimpleScheduler();
			ctl.startScheduler(myInfo.getUserId(), myInfo.getUserPrefs());
			negotiator = new BumpingNegotiator(ioManager, myInfo.getUserId(),
					myInfo.getUserPrefs(), ctl, mComm);
		}
        else if ( atypeit.equals("PendingNeg-java")) {
            ctl = new SimpleScheduler();
            ctl.startScheduler(myInfo.getUserId(), myInfo.getUserPrefs());
            negotiator = new PendingNegotiator(ioManager, myInfo.getUserId(),
                    myInfo.getUserPrefs(), ctl, mComm);
        }
        else if ( atypeit.equals("InteractiveNeg")) {
            ctl = new SimpleScheduler();
            ctl.startScheduler(myInfo.getUserId(), myInfo.getUserPrefs());
            negotiator = new InteractiveNegotiator(ioManager, myInfo.getUserId(),
                    myInfo.getUserPrefs(), ctl, mComm);
        }

		else if ( atypeit.equals("RoomNegotiator-java")) {
			ctl = new SimpleRoomScheduler();
            ctl.startScheduler(myInfo.getUserId(), myInfo.getUserPrefs());
			negotiator = new RoomNegotiator (ioManager, myInfo.getUserId(),
					myInfo.getUserPrefs(), ctl, mComm);
			if (ov != null) {
				negotiator.setOwnersViewer(ov);
			}
		}
		else if ( atypeit.equals("RoomOwnerA-java")) {
			ctl = new SimpleRoomScheduler();
            ctl.startScheduler(myInfo.getUserId(), myInfo.getUserPrefs());
			negotiator = new RoomOwnerA (ioManager, myInfo.getUserId(),
					myInfo.getUserPrefs(), ctl, mComm);
		}
		else if ( atypeit.equals("RoomOwnerB-java")) {
			ctl = new SimpleRoomScheduler();
            ctl.startScheduler(myInfo.getUserId(), myInfo.getUserPrefs());
			negotiator = new RoomOwnerB (ioManager, myInfo.getUserId(),
					myInfo.getUserPrefs(), ctl, mComm);
		}
		else if ( atypeit.equals("RoomOwnerD-java")) {
			ctl = new SimpleRoomScheduler();
            ctl.startScheduler(myInfo.getUserId(), myInfo.getUserPrefs());
			negotiator = new RoomOwnerD (ioManager, myInfo.getUserId(),
					myInfo.getUserPrefs(), ctl, mComm);
		}
		else if ( atypeit.equals("RoomOwnerM-java")) {
			ctl = new SimpleRoomScheduler();
            ctl.startScheduler(myInfo.getUserId(), myInfo.getUserPrefs());
			negotiator = new RoomOwnerSimpMTypeProb(ioManager, myInfo.getUserId(),
					myInfo.getUserPrefs(), ctl, mComm, myInfo.getRoomYesMTypeProb());
		}
		else if ( atypeit.equals("RoomOwnerMS-java")) {
			ctl = new SimpleRoomScheduler();
            ctl.startScheduler(myInfo.getUserId(), myInfo.getUserPrefs());
			negotiator = new RoomOwnerSimpleTwoProb(ioManager, myInfo.getUserId(),
					myInfo.getUserPrefs(), ctl, mComm, myInfo.getRoomYesMTypeSizeProb());
		}
		else {
			ctl = new SchedulerInvoker(myInfo.getUserId(), ioManager, port);
			ctl.startScheduler(myInfo.getUserId(), myInfo.getUserPrefs());

			if ( atypeit.equals("SimpleNeg")) {
				negotiator = new SimpleNegotiator(ioManager, myInfo.getUserId(),
						myInfo.getUserPrefs(), ctl, mComm);
			} else if ( atypeit.startsWith("BumpingNeg")) {
				negotiator = new BumpingNegotiator(ioManager, myInfo.getUserId(),
						myInfo.getUserPrefs(), ctl, mComm);
			}
			else if ( atypeit.startsWith("RoomNegotiator")) {
				negotiator = new RoomNegotiator (ioManager, myInfo.getUserId(),
                		myInfo.getUserPrefs(), ctl, mComm);
				if (ov != null) {
					negotiator.setOwnersViewer(ov);
				}
			}
			else if ( atypeit.startsWith("RoomOwnerA")) {
				negotiator = new RoomOwnerA (ioManager, myInfo.getUserId(),
                		myInfo.getUserPrefs(), ctl, mComm);
			}
			else if ( atypeit.startsWith("RoomOwnerB")) {
				negotiator = new RoomOwnerB (ioManager, myInfo.getUserId(),
						myInfo.getUserPrefs(), ctl, mComm);
			}
			else if ( atypeit.startsWith("RoomOwnerD")) {
				negotiator = new RoomOwnerD (ioManager, myInfo.getUserId(),
                		myInfo.getUserPrefs(), ctl, mComm);
			}
			else {
				System.out.println("AgentThread: Unknown negotiation type -- " +
						atypeit);
				System.exit(1);
			}
		}
		negotiator.setOptions(options);
	}

	public void set_logger(RadarLogger l) {
		negotiator.set_logger(l);
	}

	public void set_calendar(Calendar c) {
		negotiator.set_calendar(c);
	}

	/**
	 * Works only when init produced an AbstractRoomNegotiator subclass; for any other negotiator
	 * the cast throws ClassCastException.
	 */
	public void set_sharedroomcalendar(SharedRoomCalendar c) {
		((AbstractRoomNegotiator) negotiator).setSharedRCal(c);
	}
	 /**
	  * Hands the calendar to a separate thread and returns without waiting, so the negotiator may
	  * not have the calendar yet when this returns.
	  */
	 public void set_calendar_and_return(Calendar c)
	    {
        		sct = new SetCalendarThread(negotiator, c);
        		sct.start();
    	}

	public String getUserId() {
		return myInfo.getUserId();
	}

	public void start() {
		// The launched thread executes run, which returns immediately, so starting does no
		// negotiation work.
		super.start();
	}

	public void finish() {
		negotiator.finish();
	}

	/**
	 * Drains this agent's queue in arrival order and keeps going until getMessage returns null, so
	 * messages queued while earlier ones are handled are processed in the same cycle.
	 */
	public void runOneCycle() {
		Message currentMessage = null;
		currentMessage = mComm.getMessage(myInfo.getUserId());
		while (currentMessage!=null) {
			processOneMessage(currentMessage);
			currentMessage = mComm.getMessage(myInfo.getUserId());
		}
	}

	/**
	 * A null result from the room parser means the text is not a room template, and the plain
	 * Template parser is tried instead. Whatever results, including null, is passed on to the
	 * negotiator.
	 */
	public void processOneMessage(Message cm) {
		// room templates first, plain templates as fallback
		Template t = RoomTemplate.getTemplateFromString(cm.getMessage());
		if (t == null) {
			t = Template.getTemplateFromString(cm.getMessage());
		}
		negotiator.receive_message(t, cm.getSender());
	}

	/**
	 * Consumes the given list from the front, parsing each entry only as a plain Template. The
	 * NoSuchElementException from an empty list marks the end, so an empty list processes nothing.
	 */
	public void xxxprocessLoop(LinkedList mList) {
		Message currentMessage = null;
		try {
			currentMessage = (Message)mList.removeFirst();
		} catch(NoSuchElementException nse) {
			currentMessage = null;
		}
		while (currentMessage!=null) {
			negotiator.receive_message(Template.getTemplateFromString(currentMessage.getMessage()),
					currentMessage.getSender());
			try {
				currentMessage = (Message)mList.removeFirst();
			} catch(NoSuchElementException nse) {
				currentMessage = null;
			}
		}
	}

	/**
	 * Never returns. It handles at most one message per poll, so a backlog of n messages takes
	 * about n times pollTime. Interruptions during sleep are ignored, and messages are parsed only
	 * as plain templates.
	 */
	public void runAsynch() {
		ioManager.writeLine("Waiting for incoming message...");
		while (true) {
			try {
				Thread.sleep(pollTime);
			} catch(Exception e) {
			}
			Message currentMessage = null;
			currentMessage = mComm.getMessage(myInfo.getUserId());
			if (currentMessage!=null) {
				negotiator.receive_message(Template.getTemplateFromString(currentMessage.getMessage()),
						currentMessage.getSender());
			}
		}
	}

	/**
	 * Returns at once; all work happens when other code calls runOneCycle or processOneMessage on
	 * this object.
	 */
	public void run() {
		return;
	}

	/**
	 * Both conditions are needed: an idle negotiator with messages still queued for this agent is
	 * about to become busy again.
	 */
	public boolean inQuiescence() {
		int msgsQueued = mComm.getNumMessages(myInfo.getUserId());
		return (negotiator.inQuiescence() && (msgsQueued == 0));
	}

	/**
	 * Each entry gets a leading space, so ["m1","m2"] gives " m1 m2" and an empty list gives "".
	 * Entries are cast to String, so they must be strings.
	 */
	public String openMeetings() {
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < negotiator.openMeetings.size(); i++) {
			String s = (String)negotiator.openMeetings.get(i);
			result.append(" " + s);
		}
		return result.toString();
	}

	public boolean success(String title) {
		return negotiator.success(title);
	}

	public int rounds(String title) {
		return negotiator.rounds(title);
	}

	public double evaluateSchedule() {
		return negotiator.evaluateSchedule();
	}
    /**
     * Goes through the negotiator rather than ctl, so it works even for agent types where ctl is
     * null.
     */
    public void resetRoomScheduler(String a, String b, String c) {
        negotiator.resetRoomScheduler(a, b, c);
    }

	public double initialQuality() {
		return negotiator.initialQuality();
	}
	public String printCalendar(){
		return negotiator.calendar.toString();
	}
	public boolean isRequestActive() {
		// The instanceof test also accepts subclasses of RoomNegotiator; every other negotiator
		// reports false.
		if ( negotiator instanceof RoomNegotiator ) {
			return ((RoomNegotiator)negotiator).isRequestActive();
		} else {
			return false;
		}
	}
}

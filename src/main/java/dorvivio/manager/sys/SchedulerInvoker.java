/*
 * Drives an external scheduler process by sending it parenthesised command strings over a TCP
 * socket on localhost and reading back its text replies. Every command goes through
 * sendToScheduler(String), which opens a fresh connection, writes one line, reads until the peer
 * closes the stream and then disconnects, so each request costs one connection. The request
 * methods build these strings from Template and RoomTemplate objects or plain flags, and those
 * returning Vectors parse the reply back into templates and keep the latest list in currentResult.
 * startScheduler launches the scheduler executable only when nothing answers on the port yet, so
 * the paths set by resetRoomSchedulerFiles and setBumpingPenaltyFile must be in place before it
 * runs. Static flags such as LOG, REUSE_SHARED_CAL, EXITLISP and RADAR_BUMPING_COUNT are shared by
 * all instances and read each time a command is built.
 */
package dorvivio.manager.sys;

import dorvivio.manager.data.Calendar;
import dorvivio.manager.data.RoomTemplate;
import dorvivio.manager.data.Template;
import dorvivio.manager.data.TimeSlot;
import dorvivio.manager.sched.Scheduler;
import dorvivio.manager.sim.RSimulator;
import dorvivio.manager.sim.Simulator;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Set;
import java.util.Vector;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class SchedulerInvoker implements Scheduler 
{
    static Logger logger = Logger.getLogger(SchedulerInvoker.class.getName());

	String myUserId;
	String schedulerHost           = "localhost";
	Socket schedulerSocket         = null;
	int schedulerPort              = 9998;
	PrintWriter out                = null;
	BufferedReader in              = null;
	RManagerIO ioManager           = null;
	/**
	 * Serves as the choice level when processRequest(Template) and processRequestList(Vector) are
	 * called without one; nothing in this class assigns it after the declaration, so it stays 1.
	 */
	int numSlots                   = 1;
	
	// Final set of ROOM data files
	String agentFile;
	String roomFile;
	String ownerFile;
	/**
	 * Set by setBumpingPenaltyFile and passed as :penalty at launch, while the three files above
	 * come from resetRoomSchedulerFiles; startScheduler concatenates all four as they stand, so
	 * one still null appears in the command as the text null.
	 */
	String bumpingPenaltyFile;
	
	/**
	 * True only between a successful connect and the next disconnect; while it is set, connect
	 * opens no new socket.
	 */
	boolean connected              = false;
	/**
	 * Last template list stored by processRequest(Template, int) or
	 * processRoomRequest(RoomTemplate, int); getCurrentResult hands it back, and it is null until
	 * one of them stores a list.
	 */
	private Vector currentResult;

	/**
	 * Static, so processes launched by every instance collect here for destroyLispProcesses;
	 * startScheduler adds to it only when EXITLISP is set.
	 */
	static Vector processes = new Vector();
	
	// Flag for churning or not
	public static boolean LEARNING = false;
	
	// Box/agent preference mode
	public static final String RANDOM = "r";
	public static final String TRUE = "t";
	public static final String LEARNED = "l";
	public static String PREFMODE = TRUE;
	
	// Port on which scheduler listens in test mode
	public static int TESTPORT = -1;	
	public static final String RADAR_HOME = "f:/ozone/src/models/radar/";

	//	Scheduler logging flag
	public static boolean LOG = false;	
	//	Exit lisp processes at end
	public static boolean EXITLISP = true;	
	//	Share calendars if possible
	public static boolean REUSE_SHARED_CAL = false;
	
	//	How much bumping
	public static int RADAR_BUMPING_COUNT = 0;
	
	/**
	 * Batch size used by processRoomRequestList(Vector) to split long room lists.
	 */
	private final static int __NUM_MEETINGS = 1000;
	
	/**
	 * Static and not final, so it can be pointed at another executable before startScheduler
	 * builds its command.
	 */
	public static String SCHED_EXE = "c:/dorvivio/scheduler/dorvivio-room.exe";
	
	
	
	/**
	 * The port replaces the 9998 default; a port of zero or less keeps connect from opening any
	 * socket, so every command then yields null or an empty result.
	 */
	public SchedulerInvoker(String userId, RManagerIO ioMan, int port)
	{
		myUserId = userId;
		ioManager = ioMan;
		schedulerPort = port;

	}

	/**
	 * Returns true at once when already connected. A host or I/O failure is reported through
	 * ioManager and turned into false rather than thrown, so callers only test the boolean.
	 */
	public boolean connect()
	{
	    // only connect if not connected, AND port is >0
	    if (!connected && schedulerPort > 0)
		{
			try
			{
				//create a socket to connect to the scheduler server
				schedulerSocket = new Socket(schedulerHost, schedulerPort);
				//create an output writer for the socket
				out = new PrintWriter(schedulerSocket.getOutputStream(), true);
				in = new BufferedReader(new InputStreamReader(schedulerSocket.getInputStream()));
				connected = true;
			}
			catch (UnknownHostException e) 
			{
				ioManager.writeLine("Don't know about host: " + schedulerHost);
				connected = false;
			}
			catch  (IOException e)
			{
				ioManager.writeLine("1Couldn't connect to Scheduler on: " + schedulerHost + " " + schedulerPort);
				connected = false;
			}
		}

        logger.log(Level.DEBUG,"connected to scheduler " + schedulerPort + ":" + connected);
		return connected;
	}

	/**
	 * Must follow a successful connect: with no socket ever opened, the first line throws
	 * NullPointerException. Clearing connected lets the next connect open a new socket.
	 */
	public void disconnect() throws IOException
	{
		    schedulerSocket.close();
		    in.close();
		    out.close();
		    connected = false;
	}

	/**
	 * Joins every reply line with no separator, e.g. lines "(a 1" and " b)" give "(a 1 b)".
	 * Returns null when no connection is made or the peer closes before any line; after a read
	 * error it returns whatever was gathered, possibly an empty string.
	 */
	public String sendToScheduler(String toSend)
	{
		String result = null;
		StringBuffer buffer = new StringBuffer();
		int i = 0;

		if (connect())
		{
			out.println(toSend);
			out.flush();

			// Read the result of the scheduling
			try
			{
				// read in a line at a time
				String line = in.readLine();
				if (line == null) { disconnect(); return null; } // closed without a reply
				buffer.append(line);
				// The loop ends only when the peer closes its side, so readLine blocks this call
				// for as long as the scheduler keeps the socket open.
				while (line != null) 
				{
					line = in.readLine();
					if (line != null)
					{
						buffer.append(line);
					}
				}
				disconnect();
			}
			catch (IOException e) 
			{
				ioManager.writeLine("sendToScheduler(): Read from socket failed");
				e.printStackTrace();
				try { disconnect(); } catch (IOException x) { connected = false; }
			}
			result = buffer.toString();
		}
		return result;
	}

	/**
	 * Sends each element of accum as its own request through sendToScheduler(String), which
	 * reconnects after each disconnect, and appends the non-null replies in order. Returns "" if
	 * the first connect fails; a non-String element throws ClassCastException, which is logged and
	 * leaves the replies gathered so far.
	 */
	public String sendToScheduler(Vector accum)
	{
		String result = "";
		StringBuffer buffer = new StringBuffer();
		int i = 0;

		if (connect())
		{
			try
			{
                logger.log(Level.INFO, "Sending " + accum.size() + " requests to scheduler");
				for(Enumeration e = accum.elements();e.hasMoreElements();)
				{
					// the scheduler answers one request a connection
					String line = sendToScheduler((String) e.nextElement());
					if (line != null)
						buffer.append(line);
				}
				disconnect();
			}
			catch (Exception e) 
			{
				ioManager.writeLine("sendToScheduler(Vector): Read from socket failed");
				e.printStackTrace();
			}
			result = buffer.toString();
		}
		return result;
	}
	
	/**
	 * For list "(m)" and level 1 the command is "( process-meeting-request  (m) 1 )"; the raw
	 * reply, or null when none came, goes back unparsed.
	 */
	public String processRequest(String lispList, int schedChoiceLevel)
	{
		String result = null;
		Template mtg = null;
		
		StringBuffer lisp = new StringBuffer("( process-meeting-request  ");
		lisp.append(lispList + " " + schedChoiceLevel + " )");
		//
		// send to the scheduler and get back a result
		//
		result = sendToScheduler(lisp.toString());
		return result;
	}

	/**
	 * Appends the static bump count and the LOG flag as t or nil after the choice level; with
	 * RADAR_BUMPING_COUNT 0, LOG false and level 2 the command ends "2 0 nil )".
	 */
	public String processRoomRequest(String lispList, int schedChoiceLevel)
	{
		String result = null;
		Template mtg = null;
	
	StringBuffer lisp = new StringBuffer("( process-room-request-bcount  ");
	
lisp.append(lispList + " " + schedChoiceLevel + " " + RADAR_BUMPING_COUNT +  " " + (LOG ? "t" : "nil") + " )");

	//
	// send to the scheduler and get back a result
	//
		result = sendToScheduler(lisp.toString());
		return result;
	}

	/**
	 * Never returns null: a null reply stores a new empty Vector in currentResult, which is then
	 * returned.
	 */
	public Vector processRoomRequest(RoomTemplate room, int schedChoiceLevel)
	{
		String result = null;
		String lispList = room.toLispList();
		
		logger.log(Level.DEBUG, "Before sending a request to OZONE "+room.getMeetingId()+"(" + room.getInitiator() +")");

		result = processRoomRequest(lispList, schedChoiceLevel);

		if (result != null)
		{			
			logger.log(Level.DEBUG, "SCHEDULER RETURNED...\n" + result);

			currentResult = RoomTemplate.getTemplatesFromString(result);
		}
		else
		{
			logger.log(Level.INFO, "result was NULL"); 
			currentResult = new Vector();
		}
		
		return currentResult;
	}
	

	/**
	 * Skips rooms whose status is "unknown", sends the rest in batches, discards every reply and
	 * returns null in all cases.
	 */
	public Vector processRoomRequestList(Vector rooms)
	{
		
		RoomTemplate room;

         
        try
                {
                        logger.log(Level.INFO,"sending " + rooms.size() +" .....................");
					StringBuffer result = new StringBuffer("(");
					int total_batches = 0;
					for (int j = 0; j < rooms.size(); j++)
			{
				room = (RoomTemplate) rooms.get(j);
	
				TimeSlot conf = room.getConfirmedTimeSlot();
		
				if (!room.getStatus().equals("unknown"))
					{
						result.append(room.toLispList()+"\n");					
	
					// send in batches so that OZONE does not get very large template lists at once
					if(j%__NUM_MEETINGS == 0){		
						result.append(")");
						
						processRoomRequestList(result.toString());
						logger.log(Level.DEBUG,"sending " + (total_batches++) + " ...");
						System.gc();
						result = new StringBuffer("(");
					}
				}
			}
					// Sends the remainder; when the last flush happened at the final index, this
					// sends the empty list "()".
					result.append(")");
					processRoomRequestList(result.toString());
					logger.log(Level.DEBUG,"sending LAST ... ");
					System.gc();
 
		}
	catch (Exception e)
			{
				logger.log(Level.ERROR, "Error in saving calendar: "+e.toString());
			}
		
		return null;
	}
	
	/**
	 * One room R at 0.5 for initiator A gives ( update-availability-list (("R" 0.5)) "A"). Every
	 * value must be a Double or the cast throws ClassCastException; rooms follow the HashMap's
	 * iteration order, and the nonzero count is only logged.
	 */
	public String updateAvailabilityList(HashMap hotels, String initiator)
	{
		int nz = 0;
		
		StringBuffer result = new StringBuffer("( update-availability-list (");
		String entry;
		double avail;
		for (String nextRoom : (Set<String>)hotels.keySet())
		{
			avail = ((Double)hotels.get(nextRoom)).doubleValue();
			entry = String.valueOf(avail);
			if (avail != 0)
				nz++;
			result.append("(\"" + nextRoom + "\" " + entry + ")");
		}
		result.append(") \"" + initiator +"\")");
		
		logger.log(Level.DEBUG,result.toString());
		String res = sendToScheduler(result.toString());
		logger.log(Level.DEBUG, "NONZERO availability hotels = " + nz);
		return res;
	}
	/**
	 * Writes each template's lisp list, one per line, inside a single pair of parentheses, then
	 * ends the whole JVM with System.exit(0) once the file is closed; a failure is only logged and
	 * the method returns.
	 */
	static public void sharedCalToTemplates(Vector sharedCal, String savefile)
	{
        RoomTemplate _room;
        try
                {
                        // write all templates into the file as one lisp list
			BufferedWriter fw = new BufferedWriter(new FileWriter(savefile));
			fw.write("(");
                        logger.log(Level.INFO,"--- saving templates into "+savefile);
                        for (int j = 0; j < sharedCal.size(); j++)
			{
				_room = (RoomTemplate) sharedCal.get(j);
			fw.write(_room.toLispList()+"\n");
			}
			fw.write(")");
			fw.close();
		logger.log(Level.INFO, "QUIT!!");                 
		System.exit(0);
}
catch (Exception e)
                {
                        logger.log(Level.ERROR,"Error in saving calendar: "+e.toString());
                }
	}

	/**
	 * Appends :log nil whatever LOG holds, so list "()" sends "( process-room-request-list () :log
	 * nil)".
	 */
	public String processRoomRequestList(String lispList)
	{
		String result = null;
		Template mtg = null;
		
		logger.log(Level.DEBUG,"sending template list to OZNOE");
		
		StringBuffer lisp;
		lisp = new StringBuffer("( process-room-request-list ");
		
		lisp.append(lispList + " :log nil)");

	//
	// send to the scheduler and get back a result
	//
		result = sendToScheduler(lisp.toString());
		return result;
	}
	
	/**
	 * The reply must be bare number text: a null reply, when no connection is made, makes the
	 * Double constructor throw NullPointerException, and a non-numeric one NumberFormatException.
	 */
	public double evaluateSchedule()
	{
		String result = null;		
		StringBuffer lisp = new StringBuffer("( evaluate-schedule )");
		result = sendToScheduler(lisp.toString());
		Double d = new Double(result);
		return d.doubleValue();
	}
	
	/**
	 * Any reply, even an empty string, counts as success; only null, from a failed connect or a
	 * connection closed before a line, counts as failure.
	 */
	public boolean testCommunication()
	{
		String result = null;		
		StringBuffer lisp = new StringBuffer("( test-communicate )");
		result = sendToScheduler(lisp.toString());
		if (result == null)
		{
			return false;
		}
		return true;
	}
	
	/**
	 * filename is appended verbatim with no quotes added, unlike resetRoomScheduler, which quotes
	 * each path.
	 */
	public void resetScheduler(String filename)
	{		
		StringBuffer lisp = new StringBuffer("( radar-init ");
		
		lisp.append(filename + " )");
		sendToScheduler(lisp.toString());
	}
	
	/**
	 * Only stores the paths for the next startScheduler; nothing is sent to the scheduler.
	 */
	public void resetRoomSchedulerFiles(String _agentFile, String _roomFile, String _ownerFile)
	{
		agentFile = _agentFile;
		roomFile = _roomFile;
		ownerFile = _ownerFile;
	}	
	
	
	public void setBumpingPenaltyFile(String _penaltyFile)
	{
		bumpingPenaltyFile = _penaltyFile;
	}
	
	/**
	 * Uses the parameters, which shadow the stored fields, and leaves out each keyword whose
	 * argument is null; the hotel list is fixed and :fast-load follows REUSE_SHARED_CAL.
	 */
	public void resetRoomScheduler(String agentFile, String roomFile, String ownerFile)
	{		
		StringBuffer lisp = new StringBuffer("(radar-init-room ");
		
 lisp.append("\"" +myUserId+"\" ");
		 
		if (agentFile != null)
lisp.append(":agent-file \"" + agentFile + "\" ");
		if (roomFile != null)
lisp.append(":room-file \"" + roomFile + "\" ");
		if (ownerFile != null)
lisp.append(":owner-file \"" + ownerFile + "\" ");
	
	lisp.append(" :hotels \"(list \\\"Flagstaff\\\")\" ");
	lisp.append(":fast-load "+(REUSE_SHARED_CAL ? "t":"nil")+" ");
	lisp.append(":subdir \""+RSimulator.REQUEST_DIR+"\"");
	
	if (LOG)	lisp.append(":log t ");
	
lisp.append(" )");		
		sendToScheduler(lisp.toString());
	}
	
	public void setBumping(boolean useBumping)
	{
		StringBuffer lisp;
		
		if (useBumping)
		{
			lisp = new StringBuffer("( bumping  t )");
		}
		else
		{
			lisp = new StringBuffer("( bumping  nil )");
		}
		sendToScheduler(lisp.toString());
	}


	/**
	 * Sends the same command text as saveModel.
	 */
	public void setSaveModel()
	{
		StringBuffer lisp = new StringBuffer("(save-model t)");
		sendToScheduler(lisp.toString());
	}
	
	public void saveModel()
	{
		StringBuffer lisp = new StringBuffer("(save-model t)");
		sendToScheduler(lisp.toString());
	}
	
	//  send over the strategy used to pick meetings to bump:
	//   1 = :num-attendees
	//   3 = :predefined-kind
	//   4 = :mtg-id
	//   0 (default) and 2 send nothing
	//
	public void setBumpingStrategy(int strategy)
	{
		StringBuffer lisp;
		
		if (strategy == 3)
		{
			lisp = new StringBuffer("( bumping-strategy :predefined-kind )");
		}
		else if (strategy == 1)
		{
			lisp = new StringBuffer("( bumping-strategy :num-attendees )");
		}
		else if (strategy == 4)
		{
			lisp = new StringBuffer("( bumping-strategy :mtg-id )");
		}
		else if (strategy == 2)
		{
			// nothing to send
			return;
		}
		else if (strategy == 0)
		{
			// default, nothing to send
			return;
		}
		else
		{
			logger.log(Level.WARN, "Unknown strategy in setBumpingStrategy(): " + strategy);
			return;
		}
		
		sendToScheduler(lisp.toString());
	}

	/**
	 * Uses numSlots, which stays 1, as the choice level.
	 */
	public Vector processRequest(Template mtg)
	{
		return processRequest(mtg, numSlots);
	}
	
	/**
	 * Concatenates each template's lisp list with no separator inside one pair of parentheses and
	 * sends it with choice level numSlots; the reply is dropped and null is returned.
	 */
	public Vector processRequestList(Vector mtgList)
	{
		StringBuffer buffer;
		
		// Transform into lisp representation
		buffer = new StringBuffer();
		buffer.append("(");
		for (int m=0; m < mtgList.size(); m++)
		{
			Template mtg = (Template)mtgList.get(m);
			buffer.append(mtg.toLispList());
		}
		buffer.append(")");
		
		processRequestList(buffer.toString(), numSlots);
		
		return null;
	}
	
	/**
	 * Same shape as processRequest(String, int) but sends process-meeting-request-list, returning
	 * the raw reply or null.
	 */
	public String processRequestList(String lispList, int schedChoiceLevel)
	{
		String result = null;
		Template mtg = null;
		StringBuffer lisp = new StringBuffer("( process-meeting-request-list  ");
		lisp.append(lispList + " " + schedChoiceLevel + " )");
		//
		// send to the scheduler and get back a result
		//
		result = sendToScheduler(lisp.toString());
		return result;
	}

	/**
	 * Returns null when no reply came. Otherwise it parses the reply, marks later templates that
	 * repeat an earlier meeting id, drops templates for other meetings that list no impossible
	 * time slots, and returns what remains, also stored in currentResult.
	 */
	public Vector processRequest(Template mtg, int schedChoiceLevel)
	{
		String result = null;
		if (mtg.timeSlots.size() > 1)
		{
		}

		result = processRequest(mtg.toLispList(), schedChoiceLevel);
		if (result != null)
		{
			currentResult = Template.getTemplatesFromString(result);
			//Now clean up template list - one template necessary per meeting
			Vector vRemove = new Vector();
			// With ids A, B, A, only the pair at indexes 0 and 2 matches, so the second A is
			// marked; each pair is compared once, so the pass grows with the square of the list
			// size.
			for (int i=0; i<currentResult.size(); i++)
			{
				Template tiTemplate1 = (Template)currentResult.elementAt(i);
				for (int j=i+1; j<currentResult.size(); j++)
				{
					Template tiTemplate2 = (Template)currentResult.elementAt(j);
					if (tiTemplate1.getMeetingId().equals(tiTemplate2.getMeetingId())) 
					{
						logger.log(Level.WARN, "Seems like an error: two templates" +
												"with same meeting id received...ignoring one of them. ");
						vRemove.add(tiTemplate2);
					}
				}
			}
			//Remove the extra templates
			for (int i=0; i<vRemove.size(); i++)
			{
				Template tiRemove = (Template)vRemove.elementAt(i);
				currentResult.remove(tiRemove);
			}
			//Templates for other meetings that come back from bumping without
			//any "impossibleTimeSlots" are ignored
			Vector vRemove2 = new Vector();
			// Only templates for other meetings are tested, so the requested meeting's own
			// template is kept even with no impossible slots.
			for (int i=0; i<currentResult.size(); i++)
			{
				Template tiTemplate1 = (Template)currentResult.elementAt(i);
				if (!tiTemplate1.getMeetingId().equals(mtg.getMeetingId()))
				{
				  if (tiTemplate1.getImpossibleTimeSlots().size() == 0)
				  {
					logger.log(Level.WARN, "Seems like an error: bumping template" +
										  " received with no impossible slots...removing !!!! ");
					vRemove2.add(tiTemplate1);
				  }
				}
			}
			//Remove the templates
			for (int i=0; i<vRemove2.size(); i++)
			{
				Template tiRemove2 = (Template)vRemove2.elementAt(i);
				currentResult.remove(tiRemove2);
			}
			if (currentResult.size() == 0)
			{
				Template.getTemplatesFromString(result);
				for (int i=0; i<vRemove2.size(); i++)
				{
					Template tiRemove2 = (Template)vRemove2.elementAt(i);
				}
			}
			System.out.println("\n>>>>2mtgs:currentResultsz="+currentResult.size());
		}
		else
		{
			return null;
		}
		return currentResult;
	}
	
	/**
	 * Returns the stored Vector itself, so changes a caller makes show in later calls; a null
	 * reply to processRequest(Template, int) leaves the previous list in place.
	 */
	public Vector getCurrentResult()
	{
		return currentResult;
	}
	
	/**
	 * Maps MORNING to "1", AFTERNOON to "2" and NONE to "nil"; any other string logs a fatal error
	 * and ends the JVM, and a null preference throws NullPointerException.
	 */
	public static String toSchedPref(String _pref)
	{
		String sched_pref = "";
		
		if (_pref.equals(Calendar.MORNING))
		{
			sched_pref = "1";
		}
		
		else if (_pref.equals(Calendar.AFTERNOON))
		{
			sched_pref = "2";
		}
		
		else if (_pref.equals(Calendar.NONE))
		{
			sched_pref = "nil";
		}
		
		else
		{
			logger.log(Level.FATAL, "Error: Unknown preference type -- " + _pref);
			System.exit(0);
		}
		
		return sched_pref;
	}
	
	/// kill all lisp processes
	public static void destroyLispProcesses()
	{
		// Does nothing unless EXITLISP is set; destroyed processes stay in the list, so a second
		// call destroys them again.
		if (EXITLISP)
			{
		for (Enumeration e = processes.elements(); e.hasMoreElements();) 
			{
				((Process)e.nextElement()).destroy();
				logger.log(Level.INFO, "Close lisp...");				
		}
		}
	}
	static private String hostName = null;
	public static void setHostName(String newHostName)
	{
		hostName = newHostName;
	}
	/**
	 * Probes the port first, so a scheduler that already answers is reused and nothing is
	 * launched. Otherwise it runs the command and polls with testCommunication every 6 seconds,
	 * ending the JVM after the fifth failed probe, about 30 seconds in; a launch error also ends
	 * it.
	 */
	public void startScheduler(String userId, String pref)
	{
		// Set user id and check the preference
		myUserId = userId;
		// Run for its check: an unknown preference ends the program before any process starts.
		String sched_pref = toSchedPref(pref);
String lisp_package = "opis";
		// The command selects the lisp package, initialises the room scheduler with the stored
		// file fields and static flags, sets the log level from Simulator, and last calls demo
		// with schedulerPort, the port the probes then use.
		String executeString = "\"" + SCHED_EXE + "\" " + "+cx " +

        "-e \"(setf *package* (find-package :" + lisp_package +"))\" " +
		"-e '(" + lisp_package + "::radar-init-room " +
					" \"" + myUserId+ "\" " +						
					" :agent-file \"" + agentFile + "\"" +
					" :room-file \"" + roomFile + "\"" +
					" :owner-file \"" + ownerFile + "\"" + 
	  " :fast-load "+(REUSE_SHARED_CAL ? "t":"nil")+
	  " :subdir \"" + RSimulator.REQUEST_DIR + "\"" +

					" :log " + (LOG ? "t" : "nil") +
					" :hotels \"(list \\\"Flagstaff\\\")\"" +
					" :penalty \"" + bumpingPenaltyFile + "\" " +
							 ")' " +

			"-e \"(setf "+lisp_package+"::*radar-log-level* "+Simulator.schedulerLogLevel+")\" "+

		"-e \"(" + lisp_package+"::demo " + schedulerPort + ")\""
		;
		
		logger.log(Level.DEBUG, "Starting scheduler with command: \n\t" + executeString);
		int i = 0;
		boolean started = testCommunication();
		if (!started)
		{
			try 
			{
				p = Runtime.getRuntime().exec(executeString);
				// drain the scheduler's output so that it never blocks on a full pipe
				drain(p.getInputStream());
				drain(p.getErrorStream());
				//Make sure the lisp process is shut down
				//when we exit
				if (EXITLISP)
					{
					SchedulerShutdown shutdown = new SchedulerShutdown(p);
					Runtime.getRuntime().addShutdownHook(shutdown);
					processes.add(p);
					}
			} 
			catch (Exception e)
			{
				e.printStackTrace();
				System.exit(0);
			}
				
			int attemptCount = 0;
			
			while (!started)
			{
				attemptCount++;
				logger.log(Level.DEBUG, "sleep for a sec...");	
				try 
				{
					// Waits 6000 ms before each probe; an interrupt only cuts the wait short.
					Thread.sleep(6000);
				}
				catch (Exception e)
				{
				}
				
				started = testCommunication();		
				
				if (started)
				{
					break;
				}
				
				// Checked after the probe, so five waits and five probes run before giving up.
				if (attemptCount == 5)
				{
					logger.log(Level.FATAL,"Failure to connect to Scheduler.");
					System.exit(0);
				}
			}
		}
		// Written both when an existing scheduler was reused and when a new one answered.
		ioManager.writeLine("Scheduler started.");
	}
	/**
	 * Handle of the process this instance launched last; it is also kept in processes when
	 * EXITLISP is set.
	 */
	Process p;

	/**
	 * Copies the stream into a null sink on its own thread until it ends, discarding all output; a
	 * read error just ends the thread quietly.
	 */
	static void drain(java.io.InputStream s)
	{
		Thread t = new Thread(() -> { try { s.transferTo(java.io.OutputStream.nullOutputStream()); } catch (IOException e) { } });
		t.setDaemon(true); // the drain never keeps this program from ending
		t.start();
	}
	
	/**
	 * Starts a scheduler on port 9998 with preference "None", reinitialises it with fixed room
	 * files and sends one test room at choice level 1, printing the raw reply.
	 */
	public static void testRoom()
	{
		System.out.println("I am ROOM SchedulerInvoker");
		RManagerIOFrame io = new RManagerIOFrame("A", "A", 30, 30, 500, 500);
		io.showCalendar = false;
		SchedulerInvoker sIn = new SchedulerInvoker("A", io, 9998);
		sIn.startScheduler("A","None");
	
	RoomTemplate room = new RoomTemplate();
	room.fillInTestData1();
	
	RoomTemplate room1 = new RoomTemplate();
	room1.fillInTestData1();
	
	String lispList = room.toLispList();
	System.out.println("\n---------------\n");
	System.out.println(lispList+"\n---------------\n");
	System.out.flush();
	
	sIn.resetRoomScheduler("dorvivio.agents", "empty.rooms", "dorvivio.owners");
	
	String ans = sIn.processRoomRequest(lispList, 1);
	
	System.out.println("ANS1="+ans+"\n.............\n");
	
	}
	
	/**
	 * Any argument selects the room test; otherwise it starts a scheduler on port 8888, sets
	 * bumping options and sends sample meeting requests, printing the templates returned for the
	 * second one.
	 */
	public static void main(String args[])
	{

	if (args.length > 0)
	{
		testRoom();
		return;
	}

		System.out.println("I am SchedulerInvoker");
		RManagerIOFrame io = new RManagerIOFrame("A", "A", 30, 30, 500, 500);
		io.showCalendar = false;
		SchedulerInvoker sIn = new SchedulerInvoker("A", io, 8888);
		sIn.startScheduler("USL1","None");
		sIn.setBumping(false);
		sIn.setBumpingStrategy(1);
		sIn.setBumpingStrategy(3);
		Template t = new Template();
		t.meetingId="10001";
		t.initiator="A";
		t.addAttendant("A", 1.0);
		TimeSlot aSlot = new TimeSlot();
		aSlot.earliestStartTime="2004-06-25 [8:00 -0500]";
		aSlot.latestFinishTime="2004-06-25 [9:00 -0500]";
		aSlot.startTime="2004-06-25 [8:00 -0500]";
		aSlot.finishTime="2004-06-25 [9:00 -0500]";
		t.addTimeSlot(aSlot, "possible");
		t.addPurpose("13","nil","nil");
		Vector finalMeetings = sIn.processRequest(t);

		t = new Template();
		t.meetingId="41";
		t.initiator="A";
		t.addAttendant("A", 1.0);
		t.addAttendant("B", 1.0);
		t.addAttendant("C", 1.0);
		aSlot = new TimeSlot();
		aSlot.earliestStartTime="2004-06-25 [8:00 -0500]";
		aSlot.latestFinishTime="2004-06-25 [9:00 -0500]";
		aSlot.startTime="2004-06-25 [8:00 -0500]";
		aSlot.finishTime="2004-06-25 [9:00 -0500]";
		t.addTimeSlot(aSlot, "possible");
		t.addPurpose("14","nil","nil");
		finalMeetings = sIn.processRequest(t);

		for (int i=0; i<finalMeetings.size(); i++)
			{
				Template tiTemplate = (Template)finalMeetings.elementAt(i);
				System.out.println(i+" "+ tiTemplate.toString());
			}
		// Bumping is switched on before the third request, which offers a possible 9:00 slot and a
		// pending 8:00 slot.
		sIn.setBumping(true);
		t = new Template();
		t.meetingId="1";
		t.initiator="A";
		t.addAttendant("A", 1.0);
		aSlot = new TimeSlot();
		aSlot.earliestStartTime="2004-06-25 [9:00 -0500]";
		aSlot.latestFinishTime="2004-06-25 [10:00 -0500]";
		aSlot.startTime="2004-06-25 [9:00 -0500]";
		aSlot.finishTime="2004-06-25 [10:00 -0500]";
		t.addTimeSlot(aSlot, "possible");
		aSlot = new TimeSlot();
		aSlot.earliestStartTime="2004-06-25 [8:00 -0500]";
		aSlot.latestFinishTime="2004-06-25 [9:00 -0500]";
		aSlot.startTime="2004-06-25 [8:00 -0500]";
		aSlot.finishTime="2004-06-25 [9:00 -0500]";
		t.addTimeSlot(aSlot, "pending");
		finalMeetings = sIn.processRequest(t);
		
		System.exit(0);
		
		t = new Template();
		t.meetingId="3";
		t.initiator="A";
		t.addAttendant("A", 1.0);
		aSlot = new TimeSlot();
		aSlot.earliestStartTime="2004-06-25 [11:00 -0500]";
		aSlot.latestFinishTime="2004-06-25 [12:00 -0500]";
		aSlot.startTime="2004-06-25 [11:00 -0500]";
		aSlot.finishTime="2004-06-25 [12:00 -0500]";
		t.addTimeSlot(aSlot, "confirmed");
		sIn.processRequest(t);
		
		System.out.println("eval: " + sIn.evaluateSchedule());
		
		t = new Template();
		t.meetingId="4";
		t.initiator="A";
		t.addAttendant("A", 1.0);
		aSlot = new TimeSlot();
		aSlot.earliestStartTime="2004-06-25 [9:00 -0500]";
		aSlot.latestFinishTime="2004-06-25 [12:00 -0500]";
		aSlot.startTime="2004-06-25 [9:00 -0500]";
		aSlot.finishTime="2004-06-25 [12:00 -0500]";
		t.addTimeSlot(aSlot, "possible");
		String res = sIn.processRequest(t.toLispList(), 1);
		io.writeLine(res);
		}
	
}

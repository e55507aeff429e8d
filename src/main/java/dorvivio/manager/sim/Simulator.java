/*
 * Runs a meeting-scheduling simulation in which one AgentThread per agent negotiates by exchanging
 * string messages through per-agent FIFO queues held in this simulator. The constructor does the
 * whole run: it opens the log files, builds the threads and their queues, loads calendars, waits
 * for new meetings, hands each meeting template to its initiator, steps or polls the agents until
 * they go quiet or time runs out, then writes statistics and exits the JVM. The synchronized
 * sendMessage and getMessage methods are the only paths that touch the queues, and they share the
 * mutex flag and the message counter. main chooses the input files from the command line and then
 * builds a Simulator.
 */
package dorvivio.manager.sim;

import dorvivio.manager.data.Calendar;
import dorvivio.manager.data.Meeting;
import dorvivio.manager.data.Template;
import dorvivio.manager.demo.DemoController;
import dorvivio.manager.demo.DemoDisplay;
import dorvivio.manager.sys.RManagerIOSystem;

import java.awt.Rectangle;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.Vector;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * The simulation environment for agents. This class parses the simulation
 * parameters specified by the user and handles the creation of
 * <code>AgentThread</code>s for each agent; it also handles the creation of
 * <code>DemoController</code> and <code>DemoDisplay</code> objects for demo
 * mode.
 * <P>
 * If <code>newMeetingsFileExists</code> is <code>true</code>, then the simulator
 * sends a new meeting template to the initiator after all the agents' calendars
 * are set; else, the simulator waits until the flag becomes <code>true</code>,
 * then parses the default new meetings file and sends out the new meetings.
 * <P>
 * The simulator offers two running modes: synchronous running mode, in which
 * every agent is run every cycle and only one message is handled by an agent
 * per cycle; and asynchronous mode, in which agents are run concurrently as
 * separate threads.
 *
 */
public class Simulator implements MessageCommunicator {
    /**
     * Parsed run inputs; supplies the agents, calendars, new meetings and the output calendars
     * file name.
     */
    SimParameters params;

    /**
     * One thread per agent, in the same order as params.getAgents(); index i also picks the i-th
     * calendar for a demo display.
     */
    AgentThread[] threads;

    /**
     * Created only in demo mode; the synchronous loop calls its tryWait before each agent step.
     */
    DemoController controller;

    /**
     * Starts as SYNC; the constructor, printExecutionStatus and printSummary each branch on it.
     */
    Mode mode = Mode.SYNC;

    /**
     * Number of synchronous rounds so far; each round steps every agent once.
     */
    int cycleCnt = 0;

    /**
     * Maps each agent user id to its LinkedList of pending Message objects; filled by
     * addMsgReceiver.
     */
    Hashtable msgQs = null;

    /**
     * Count of visible messages queued; hidden messages are not counted, and the deadlock checks
     * compare it between status reports.
     */
    int msgCnt = 0;

    /**
     * Set while a queue is being read or written and cleared before sendMessage or getMessage
     * returns.
     */
    boolean mutex = false;

    /**
     * Wall-clock milliseconds at the start of scheduling; timeout and elapsed time are measured
     * from it.
     */
    long timeStart;

    /**
     * Wall-clock milliseconds after all threads have finished.
     */
    long timeEnd;

    int pollTime = 500; // millisecond sleep time

    int timeMax = 3600; // seconds

    /**
     * Set by timeout() once the limit passes and written as the timeout column of the final
     * statistics.
     */
    boolean timeoutCondition = false;

    /**
     * Taken from the first agent's port number while the threads are built.
     */
    static int port = 9998;

    static int x = 50;

    static int y = 50;

    /**
     * Log writer for the run; created in setUpLogFile and passed to every agent thread.
     */
    RadarLogger simLog = null;

    static Logger logger = Logger.getLogger(Simulator.class.getName());

    /** Simulator schedulerLogLevel */
    public static int schedulerLogLevel = 0;

    /**
     * QueueListeners told about visible messages as getMessage removes them.
     */
    private Vector listeners = new Vector();

    /**
     * True when agents get DemoDisplay windows and a DemoController instead of the plain IO
     * system.
     */
    boolean demo = false;

    /**
     * Flag indicating the existence of new meetings file. If true, then the
     * simulator sends the new meeting template to the initiator after all the
     * agents' calendars are specified.
     *
     */
    public static volatile boolean newMeetingsFileExists = false;

    /**
     * The default new meetings filename that we are looking for.
     */
    public static String defaultNewMeetingsFilename = "newmeetings";

    // Statistics
    double elapsed = 0.0;

    StringBuffer timeSeries = new StringBuffer(); // time series of run statistics

    /**
     * Class constructor.
     */
    public Simulator() {
    }

    /**
     * Class constructor.
     *
     * @param params
     *            The parameters of the run.
     * @param demo
     *            Whether we are running a demo.
     * @param args
     *            Parameters from command line.
     */
    public Simulator(SimParameters params, boolean demo, String[] args) {
        // The log file is opened first so simLog already exists when init_calendars hands it to
        // the threads.
        this.params = params;
        this.demo = demo;
        setUpLogFile();

        // Prepare the simulation events log file
        {
            // Opening a FileWriter and closing it at once creates the events file, or truncates
            // it, so it starts empty for this run.
            FileWriter fstream = null;
            PrintWriter out = null;
            String outCalendarLogEventsFile = SimParameters.outCalendarsFile
                    + ".events";
            try {
                fstream = new FileWriter(outCalendarLogEventsFile);
                out = new PrintWriter(fstream);
                out.close();
            } catch (IOException e) {
                System.out.println("Error in opening "
                        + outCalendarLogEventsFile + " for logging");
                System.out.println("Exiting.");
                // Without this file the run stops with exit status 1.
                System.exit(1);
            }
        }

        if (this.demo)
            controller = new DemoController(demo);
        // Queues are keyed by agent user id; every agent gets its queue in the loop below before
        // any message is sent.
        msgQs = new Hashtable(Collections.synchronizedMap(new Hashtable()));

        System.out.println("Begin Simulator run...");
        System.out.print(" Initializing agents and calendars...");
        Utility.TimeMS();

        Vector agents = this.params.getAgents();
        Vector calendars = this.params.getCalendars();
        threads = new AgentThread[agents.size()];

        System.out.println(agents.size());

        // Each agent gets an AgentThread bound to this simulator; in demo mode its IO goes to a
        // DemoDisplay window, otherwise to an RManagerIOSystem for that user id.
        for (int i = 0; i < agents.size(); i++) {
            AgentInfo ai = (AgentInfo) agents.elementAt(i);
            if (this.demo) {
                // Allocate a display region...
                Rectangle bounds = new Rectangle(400 + 30 * i, 20 + 30 * i,
                        350, 550);
                DemoDisplay fm = new DemoDisplay(ai.getUserName(), ai.getUserId(), bounds,
                        this, ((Calendar) calendars.get(i)));
                threads[i] = new AgentThread(this, ai, fm);
            } else {
                RManagerIOSystem fm = new RManagerIOSystem(ai.getUserId());
                threads[i] = new AgentThread(this, ai, fm);
            }
            if (i == 0) {
                port = ai.getPortNumber();
            }
            addMsgReceiver(ai.getUserId());
        }

        // initialize the calendars of all the active threads
        this.init_calendars(this.params);

        // When main could not load new meetings, the run spins until the volatile flag turns true,
        // then reads the default file; exit status 0 ends the run if that read fails.
        if (newMeetingsFileExists == false) {
            while (newMeetingsFileExists == false) {
                // busy waiting
            }

            try {
                this.params
                        .parseNewMeetingsFile(defaultNewMeetingsFilename);
            } catch (Exception e) {
                System.out.println("Could not read file "
                        + defaultNewMeetingsFilename);
                System.exit(0);
            }
        }

        System.out.println("Begin Scheduling...");
        timeStart = Utility.TimeMS();

        // mode picks the loop: stepping agents in turn in this thread, or starting them as threads
        // and polling.
        if (mode.isSync()) {
            runSynchronousMode();
        } else if (mode.isAsync()) {
            runAsynchronousMode();
        }

        // Each thread is finished before timeEnd is read, so the reported time covers the whole
        // run.
        for (int i = 0; i < threads.length; i++) {
            threads[i].finish();
        }

        timeEnd = Utility.TimeMS();
        // Milliseconds become seconds, e.g. 2500 ms gives 2.5.
        elapsed = ((double) timeEnd - (double) timeStart) / 1000;
        printExecutionStatus();
        System.out.println("Done.");

        logFinalStats();
        printSummary();
        // The constructor never returns normally; the process ends here after the statistics and
        // summary are written.
        System.exit(0);
    }

    /**
     * Hands each thread its calendar by matching user ids, then blocks until every negotiator
     * reports its calendar as set.
     */
    private void init_calendars(SimParameters params) {
        boolean done = false;
        int i, j;
        Calendar c;
        Vector calendars;

        calendars = params.getCalendars();

        long startTime = Utility.TimeMS();

        // load in the appropriate calendar for each agent thread and
        // initialize it
        for (i = 0; i < this.threads.length; i++) {
            // Each thread is initialised and given the shared logger before its calendar arrives.
            threads[i].init();
            threads[i].set_logger(simLog);
            for (j = 0; j < calendars.size(); j++) {
                c = (Calendar) calendars.get(j);
                // Every calendar with a matching user id is passed in, so an agent with two
                // calendars receives both, in list order.
                if (c.myUserId.equals(threads[i].getUserId())) {
                    threads[i].set_calendar_and_return(c);
                    c.updated();
                }
            }
        }

        // wait until every agent has its calendar set
        while (!done) {
            // Polls every pollTime milliseconds; the loop ends only when no thread is left with
            // calendarIsSet false.
            boolean allSet = true;

            for (i = 0; i < this.threads.length; i++) {
                if (!threads[i].negotiator.calendarIsSet) {
                    allSet = false;
                    break;
                }
            }

            if (allSet)
                done = true;
            else {
                try {
                    Thread.sleep(pollTime);
                } catch (Exception e) {
                }
            }
        }

        long endTime = Utility.TimeMS();
        // Integer division of long milliseconds prints whole seconds, so 1999 ms shows as 1.
        System.out.println("Done. Time(sec) elapsed: "
                + (endTime - startTime) / 1000);
    }

    /**
     * Returns true when the file has length 0, which java.io.File also reports for a file that
     * does not exist.
     */
    private static boolean isFileEmpty(String filename) {
        File f = new File(filename);
        if (f.length() == 0)
            return true;

        return false;
    }

    /**
     * Hands each new meeting to its initiator, then runs rounds in which every agent handles one
     * cycle, until all agents are quiet with empty queues or the time limit passes, before
     * starting the next meeting.
     */
    public void runSynchronousMode() {
        int lastMsgCnt = -1;

        Template t;

        // A first statistics row tagged "00000" records the state before any meeting is handed
        // out.
        elapsed = ((double) Utility.TimeMS() - (double) timeStart) / 1000;
        logCurrentStats("00000");

        // Loop through the meetings list and schedule each one
        Vector nm = params.getNewMeetings();
        for (int i = 0; i < nm.size(); i++) {
            MeetingInfo mi = (MeetingInfo) nm.elementAt(i);
            t = mi.toTemplate();

            System.out.println("Sim: Initiate meeting " + t.getMeetingId()
                    + " to " + t.getInitiator());
            for (int j = 0; j < threads.length; j++) {
                if (threads[j].getUserId().equals(t.getInitiator())) {
                    // The template is queued hidden, from the initiator to itself, so starting a
                    // meeting does not raise msgCnt.
                    sendMessage(t.toLispList(), threads[j].getUserId(),
                            threads[j].getUserId(), false);
                }
            }

            while (!quiescenceDetected() && !timeout()) {
                cycleCnt++;
                for (int j = 0; j < threads.length; j++) {
                    if (demo)
                        controller.tryWait();
                    threads[j].runOneCycle();
                }

                // Every tenth round the status is printed and msgCnt is compared with its value
                // ten rounds ago; no change, e.g. 42 at round 10 and still 42 at round 20, is
                // reported as a deadlock and waits for a key. Starting lastMsgCnt at -1 keeps the
                // first check from matching.
                if ((cycleCnt % 10) == 0) {
                    printExecutionStatus();
                    if (msgCnt == lastMsgCnt) {
                        System.out.println("Deadlock detected!");
                        Utility.waitForKey(true);
                    }
                    lastMsgCnt = msgCnt;
                }
            }
        }
    }

    /**
     * Starts every agent thread once, then for each meeting queues the template to its initiator
     * and sleeps in pollTime steps until quiescence or timeout before moving on.
     */
    public void runAsynchronousMode() {
        int lastMsgCnt = -1;

        Template t;

        for (int i = 0; i < threads.length; i++) {
            threads[i].start();
        }

        // Loop through the meetings list and schedule each one
        Vector nm = params.getNewMeetings();
        for (int i = 0; i < nm.size(); i++) {
            MeetingInfo mi = (MeetingInfo) nm.elementAt(i);
            t = mi.toTemplate();

            System.out.println("Sim: Initiate meeting " + t.getMeetingId()
                    + " to " + t.getInitiator());
            for (int j = 0; j < threads.length; j++) {
                if (threads[j].getUserId().equals(t.getInitiator())) {
                    sendMessage(t.toLispList(), threads[j].getUserId(),
                            threads[j].getUserId(), false);
                }
            }

            int tick = 0;
            while (!quiescenceDetected() && !timeout()) {
                try {
                    Thread.sleep(pollTime); // Let each cycle run
                    // to completion!

                    tick++;
                    // The counter wraps at 10, so the status check runs every tenth sleep, about
                    // every 5 seconds at 500 ms; a stalled msgCnt is only reported here.
                    tick = tick % 10;
                    if (tick == 0) {
                        printExecutionStatus();
                        if (msgCnt == lastMsgCnt) {
                            System.out.println("Deadlock detected!");
                        }
                        lastMsgCnt = msgCnt;
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * compute whether or not all agent are quiescent and no messages are
     * pending
     */
    public boolean quiescenceDetected() {
        for (int i = 0; i < threads.length; i++) {
            if (!threads[i].inQuiescence()) {
                return false;
            }
            String id = threads[i].getUserId();
            if (((LinkedList) msgQs.get(id)).size() > 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Print out the status of the current run.
     */
    public void printExecutionStatus() {
        // Synchronous runs report cycles, asynchronous runs report seconds since timeStart; both
        // report msgCnt.
        if (mode.isSync()) {
            String cyclesElapsedLabel = "  cycles elapsed";
            System.out.println(cyclesElapsedLabel
                    + Utility.fillerString(cyclesElapsedLabel) + cycleCnt);

            String msgCommunicatedLabel = "  total msgs communicated";
            System.out.println(msgCommunicatedLabel
                    + Utility.fillerString(msgCommunicatedLabel) + msgCnt);

            for (int i = 0; i < threads.length; i++) {
                LinkedList q;
                String id = threads[i].getUserId();
                q = (LinkedList) msgQs.get(id);
            }
        } else if (mode.isAsync()) {
            double t;

            t = ((double) Utility.TimeMS() - (double) timeStart) / 1000;
            String timeElapsedLabel = "  time elapsed(sec)";
            System.out.println(timeElapsedLabel
                    + Utility.fillerString(timeElapsedLabel) + t);

            String msgCommunicatedLabel = "  total msgs communicated";
            System.out.println(msgCommunicatedLabel
                    + Utility.fillerString(msgCommunicatedLabel) + msgCnt);
        }

        // FileWriter truncates the output calendars file, so each call leaves only the latest
        // snapshot of all calendars.
        try {
            // write the calendars to a file
            PrintWriter os = new PrintWriter(new FileWriter(
                    params.getOutCalendarsFile()));
            os.println("#Final Calendars \n#-----------------------------------------");
            for (int i = 0; i < threads.length; i++) {
                os.println(threads[i].printCalendar());
            }
            os.close();
        } catch (IOException e) {
            System.err
                    .println("Unable to open the output calendars file for writing.");
            e.printStackTrace();
        }
    }

    /**
     * Print out the summary of the simulation run.
     */
    public void printSummary() {
        // Uses elapsed from the end of the run in async mode and cycleCnt in sync mode.
        if (mode.isAsync()) {
            System.out.println("********* TotalTime (secs) " + elapsed
                    + " *********");
        } else if (mode.isSync()) {
            System.out.println("********* TotalCycles " + cycleCnt + " *********");
        }

        System.out.println("********* TotalMsgsSent " + msgCnt + " *********");
        System.out.println("********* Thanks for playing ************");
    }

    /**
     * Compares seconds since timeStart with timeMax; e.g. 3600.5 seconds exceeds 3600, prints the
     * time, sets timeoutCondition and returns true.
     */
    public boolean timeout() {
        double t;

        t = ((double) Utility.TimeMS() - (double) timeStart) / 1000;
        if (t > timeMax) {
            String maxTimeLabel = "  Max Time Elapsed";
            System.out.println(maxTimeLabel + Utility.fillerString(maxTimeLabel)
                    + t);
            timeoutCondition = true;

            return true;
        }

        return false;
    }

    /**
     * Create a new log file and put the first line into it.
     */
    public void setUpLogFile() {
        FileWriter fstream = null;
        PrintWriter out = null;
        // The log name is the output calendars file name plus ".log"; a failure to open it ends
        // the process with status 1.
        String outCalendarLogFile = SimParameters.outCalendarsFile + ".log";
        try {
            fstream = new FileWriter(outCalendarLogFile);
            out = new PrintWriter(fstream);
        } catch (IOException e) {
            System.out.println("Error in opening " + outCalendarLogFile
                    + " for logging");
            System.out.println("Exiting.");
            System.exit(1);
        }
        this.simLog = new RadarLogger(out);
        // Header naming the tab-separated columns of the log.
        String firstLine = "#time\tmtg_id\tagent_id\tslot\tstatus\tquality\n#-----------------------------------------";
        this.simLog.printToLogln(firstLine);
    }

    /**
     * Sums each thread's negotiator counters and appends one tab-separated row to timeSeries:
     * cycles, messages, rounds, elapsed, bumps, successes, failures, the tag, and meeting count.
     */
    public void logCurrentStats(String tag) {
        int Bumps = 0;
        int Success = 0;
        int Failure = 0;
        int NumRnds = 0;
        int NumMeetings = 0;

        for (int i = 0; i < threads.length; i++) {
            Bumps += threads[i].negotiator.numBumps;
            Success += threads[i].negotiator.numSuccess();
            Failure += threads[i].negotiator.numFailure();
            NumRnds += threads[i].negotiator.numRounds();
            NumMeetings += threads[i].negotiator.numMeetings();
        }
        timeSeries.append("\n" + cycleCnt + "\t" + msgCnt + "\t" + NumRnds
                + "\t" + elapsed + "   " + "\t" + Bumps + "\t" + Success
                + "\t" + Failure + "\t" + tag + "\t" + NumMeetings);
    }

    /**
     * Writes the buffered time series, then one totals row summed over all negotiators, then has
     * every thread evaluate its schedule and initial quality, and last rewrites the output
     * calendars file.
     */
    public void logFinalStats() {
        // Write timeseries
        simLog.printToLogln("\n\nTime Series Stats: \n===================\n");

        simLog.printToLogln("#cyc\tmsgs\trounds\ttime(sec)\tbumps\tsuccess\tfailure\tmid\n#-----------------------------------------------------------------------");

        simLog.printToLogln(timeSeries.toString());

        // Write the final stats
        simLog.printToLogln("\n\nFinal Stats: \n===================\n");

        int Bumps = 0;
        int Success = 0;
        int Failure = 0;
        int NumRnds = 0;

        for (int i = 0; i < threads.length; i++) {
            Bumps += threads[i].negotiator.numBumps;
            Success += threads[i].negotiator.numSuccess();
            Failure += threads[i].negotiator.numFailure();
            NumRnds += threads[i].negotiator.numRounds();

        }

        // The row also records whether the time limit was hit and the output calendar file prefix,
        // so runs can be told apart in the log.
        simLog.printToLogln("\n#cyc\tmsgs\trounds\ttime(sec)\tbumps\tsuccess\tfailure\ttimeout\trun\n#-----------------------------------------------------------------------\n#"
                + cycleCnt
                + "\t"
                + msgCnt
                + "\t"
                + NumRnds
                + "\t"
                + elapsed
                + "    "
                + "\t"
                + Bumps
                + "\t"
                + Success
                + "\t"
                + Failure
                + "\t"
                + timeoutCondition
                + "\t"
                + SimParameters.outCalendarFilePrefix);

        // Log the overall schedule quality
        for (int i = 0; i < threads.length; i++) {
            threads[i].evaluateSchedule();
            threads[i].initialQuality();
        }

        try {
            // write the calendars to a file
            PrintWriter os = new PrintWriter(new FileWriter(
                    params.getOutCalendarsFile()));
            os.println("#Final Calendars \n#-----------------------------------------");
            for (int i = 0; i < threads.length; i++) {
                os.println(threads[i].printCalendar());
            }
            os.close();
        } catch (IOException e) {
            System.err
                    .println("Unable to open the output calendars file for writing.");
            e.printStackTrace();
        }
    }

    /**
     * Writes the meeting id, time, message count and success value as one tab-separated line, and
     * does nothing before setUpLogFile has created simLog.
     */
    public void logSimLogLine(SimLogLine l) {
        if (simLog != null) {
            String mtgid = l.mtgid;
            long time = l.time;
            int msgs = l.msgs;
            int success = l.success;
            String tmpStr = mtgid + "\t" + time + "\t" + msgs + "\t" + success;
            simLog.printToLogln(tmpStr);
        }
    }

    public void addQueueListener(QueueListener l) {
        listeners.add(l);
    }

    /**
     * Registers an empty queue for the user id; a repeated id replaces the old queue and drops its
     * messages.
     */
    public void addMsgReceiver(String uid) {
        LinkedList msgQs = new LinkedList(Collections
                .synchronizedList(new LinkedList()));
        this.msgQs.put(uid, msgQs);
    }

    /**
     * Messages sent this way are visible, so they count in msgCnt.
     */
    public void sendMessage(String obj, String from, String to) {
        this.sendMessage(obj, from, to, true);
    }

    // only visible messages are counted; invisible ones are queued as hidden
    public synchronized void sendMessage(String obj, String from, String to, boolean visible) {
        // Sleeps in 10 ms steps while mutex is set, then holds it until the message is queued or
        // reported.
        while (mutex) {
            // Wait until the queues are free
            try {
                Thread.sleep(10);
            } catch (Exception e) {
            }
        }

        mutex = true;

        LinkedList msgQ = (LinkedList) msgQs.get(to);
        if (msgQ != null) {
            // addLast here and removeFirst in getMessage make each queue first-in, first-out.
            msgQ.addLast(new Message(obj, from, to, !visible));
            if (visible) {
                msgCnt++;
            }
        } else {
            // A recipient with no queue gets nothing queued and nothing counted; the message is
            // logged and passed to sendMessageToEnvironmentManager.
            logger.log(Level.INFO,
                    "Simulator.sendMessage(): Unknown agent name: " + to
                            + " m=" + obj + " from " + from);
            sendMessageToEnvironmentManager(obj, from, to);
        }

        mutex = false;
    }

    /**
     * Only prints the recipient; the message itself goes nowhere.
     */
    public void sendMessageToEnvironmentManager(String obj, String from,
            String to) {
        System.out.println("!!!!sendMessageToEnvironmentManager to " + to);
    }

    /**
     * The id must have a queue from addMsgReceiver, as the size is read straight from the lookup
     * result.
     */
    public int getNumMessages(String to) {
        LinkedList msgQ = (LinkedList) msgQs.get(to);
        return msgQ.size();
    }

    /**
     * get the next message destined for to.
     *
     * @param to
     *            the uid of the process whose message queue is to be polled
     * @return null if no message was waiting
     */
    public synchronized Message getMessage(String to) {
        while (mutex) {
            // Wait until the queues are free
            try {
                Thread.sleep(10);
            } catch (Exception e) {
            }
        }

        mutex = true;

        // An empty queue makes removeFirst throw NoSuchElementException, which is turned into a
        // null result.
        LinkedList msgQ = (LinkedList) msgQs.get(to);
        if (msgQ != null) {
            Message m;

            try {
                m = (Message) msgQ.removeFirst();
            } catch (NoSuchElementException e) {
                m = null;
            }

            if (m != null) {
                // Only visible messages are announced: each listener gets an ADD event and then a
                // REMOVE event for the same message, in listener order.
                if (!m.isHidden()) {
                    QueueEvent event = new QueueEvent(to, m, QueueEvent.ADD_EVENT);
                    for (Iterator i = listeners.iterator(); i.hasNext();) {
                        ((QueueListener) i.next()).queueChanged(event);
                    }

                    event = new QueueEvent(to, m, QueueEvent.REMOVE_EVENT);
                    for (Iterator i = listeners.iterator(); i.hasNext();) {
                        ((QueueListener) i.next()).queueChanged(event);
                    }
                }

                // mutex is cleared on both return paths so the next send or get can proceed.
                mutex = false;
                return m;
            } else {
                // No messages were waiting
            }
        } else {
            System.out
                    .println("Simulator.getMessage(): Unknown agent name: " + to);
        }

        mutex = false;
        return null;
    }

    /**
     * Usage text for the -gen, -sched and -rgen options.
     */
    private static void printCLIParams() {
        System.out.println("Usage:\n");
        System.out
                .println("Simulator\n"
                        + "\t\t  -gen agents newmeetings newcalendars\n"
                        + "\t\t| -sched agents oldmeetings calendar newmeetings newcalendars\n"
                        + "\t\t| -rgen agents newcalendars newmeetings\n");
    }

    /**
     * Usage text for the -ufmsched option and its flags.
     */
    private static void printUFParams() {
        System.out.println("Usage:\n");
        System.out
                .println("Simulator\n"
                        + "\t\t| -ufmsched \n"
                        + "\t-agent [.agents file]\n"
                        + "\t-oldmtgs [old meetings file]\n"
                        + "\t-newmtgs [new meetings file]\n"
                        + "\t-oldcal [old calendar file]\n"
                        + "\t-newcal [new calendar file]\n\n\n");
    }

    /**
     * The main function where the program starts. There are multiple startup
     * options for the command line.
     * <ul>
     * <li><code>Simulator -gen agents newmeetings newcalendar</code>: For
     * generating new meetings.
     * <li><code>Simulator -sched agents oldmeetings oldcalendar newmeetings newcalendar [-demo] </code>:
     * For scheduling the new meetings with existing ones.
     * <li><code>Simulator -ufmsched [-agent agentfile] [-oldmtgs old_meetings_file] [-newmtgs new_meetings_file] [-oldcal old_calendar_file] [-newcal new_calendar_files]</code>
     * <li><code>Simulator -rgen</code>, <code>-rgen2</code>, <code>-rgen3</code>: Not supported.
     * </ul>
     *
     * @param args
     *            the command line arguments
     */
    public static void main(String[] args) {
        boolean demo = false;

        if (args.length == 0) {
            printCLIParams();

            System.exit(1);
        }

        SimParameters params = new SimParameters();

        try {
            if (args[0].equals("-gen")) {
                // -gen needs exactly three file names after the option.
                if (args.length != 4) {
                    printCLIParams();
                    System.exit(1);
                }

                // Run -gen
                params.parseSimFiles(args[1], args[2], args[3]);
                newMeetingsFileExists = true;
                new Simulator(params, demo, args);
                return;
            } else if (args[0].equals("-sched")) {
                if (args.length != 6 && args.length != 7) {
                    printCLIParams();
                    System.exit(1);
                }

                // -demo is accepted at any position and only switches on demo mode.
                for (int i = 0; i < args.length; i++) {
                    if (args[i].equals("-demo")) {
                        demo = true;
                    }
                }

                // With -demo and six arguments there is no new meetings file: args[4] is the new
                // calendars file and the flag stays false, so the constructor waits for it. Seven
                // arguments, or six without -demo, read args[4] as new meetings and args[5] as new
                // calendars.
                if (demo && args.length == 6) {
                    params.parseSimFiles(args[1], args[2], args[3], null,
                            args[4]);
                    newMeetingsFileExists = false;
                } else {
                    params.parseSimFiles(args[1], args[2], args[3], args[4],
                            args[5]);
                    newMeetingsFileExists = true;
                }

                new Simulator(params, demo, args);
                return;

            } else if (args[0].equals("-rgen")) {
                System.out.println("-rgen no longer supported");
                return;
            } else if (args[0].equals("-rgen2")) {
                return;
            } else if (args[0].equals("-rgen3")) {
                System.out.println("-rgen3 no longer supported");
                return;
            } else if (args[0].equals("-ufmsched")) {
                String agent = null;
                String oldmtgs = null;
                String newmtgs = null;
                String oldcal = null;
                String newcal = null;
                // Each flag takes the next argument by pre-incrementing i, which also skips that
                // value; a flag at the end leaves its file null, and an unknown argument prints
                // usage without stopping.
                for (int i = 1; i < args.length; i++) {
                    if (args[i].equals("-agent")) {
                        if (args.length > ++i)
                            agent = args[i];
                    } else if (args[i].equals("-oldmtgs")) {
                        if (args.length > ++i)
                            oldmtgs = args[i];
                    } else if (args[i].equals("-newmtgs")) {
                        if (args.length > ++i)
                            newmtgs = args[i];
                    } else if (args[i].equals("-oldcal")) {
                        if (args.length > ++i)
                            oldcal = args[i];
                    } else if (args[i].equals("-newcal")) {
                        if (args.length > ++i)
                            newcal = args[i];
                    } else {
                        printUFParams();
                    }
                }
                params.parseSimFiles(agent, oldmtgs, oldcal, newmtgs,
                        newcal);
                newMeetingsFileExists = true;

                new Simulator(params, demo, args);
                return;
            }

            else {
                printCLIParams();
                System.exit(1);
                return;
            }
        } catch (IOException e) {
            // An IOException while reading the input files ends main with only this message.
            System.err.println("Error starting simulator. Quitting.");
        }
    }

    /**
     * Values for one log line, read by logSimLogLine.
     */
    private class SimLogLine {
        String mtgid = "0";

        String initiator;

        long time = 0;

        int msgs = 0;

        int success = 0;
    }
}

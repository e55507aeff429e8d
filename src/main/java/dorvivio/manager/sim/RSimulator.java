/*
 * Runs a room-scheduling simulation. It loads a properties file under a root directory, builds the
 * simulation parameters and a shared room calendar with a learner, and creates one agent thread
 * per configured agent. It then sends room requests to agents as self-addressed messages and steps
 * every thread in rounds until the inherited quiescence or timeout check ends the loop. configure
 * must run first, because requestRoom, runSynchronousMode, done, setRadarHandle and loadCrisis
 * read the params, threads and room-negotiator agent it sets up. The incr methods bump outcome
 * counters, which printStat and saveStat report, and main chooses between a request-file run and a
 * crisis-generation run.
 */
package dorvivio.manager.sim;

import dorvivio.manager.data.Meeting;
import dorvivio.manager.data.OwnersViewer;
import dorvivio.manager.data.Room;
import dorvivio.manager.data.RoomTemplate;
import dorvivio.manager.data.SharedRoomCalendar;
import dorvivio.manager.data.TimeSlot;
import dorvivio.manager.ext.Matrix2;
import dorvivio.manager.ext.MemoryBasedLearner;
import dorvivio.manager.neg.RoomNegotiator;
import dorvivio.manager.sys.SchedulerInvoker;

import edu.cmu.cs.radar.integ.IRadarServices;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class RSimulator extends Simulator implements MessageCommunicator {
    /**
     * Filled by configure from _configFile, and passed to the calendar's HTML export at the end of
     * loadCrisis.
     */
    Properties config;
    /**
     * Set by main when the first argument merely contains "debug", so a flag such as
     * "-rsched-debug" turns it on.
     */
    public static boolean debugmode = false;
    /**
     * Static and overwritten by the one-argument constructor with the config directory minus its
     * trailing slash, so root "/sim" gives "/sim/config".
     */
    public static String REQUEST_DIR = ".";

    private static String SC_TEMPLATES = null;
    public static boolean OV_DEMO = false;

    private OwnersViewer ov;
    /**
     * The agent thread whose type starts with "RoomNegotiator". If several match, the last one
     * wins. It stays null unless configure(true) finds one, and requestRoom, done, setRadarHandle
     * and getDorviVioAgentName all rely on it.
     */
    private AgentThread dorvivioAgent = null;

    private static final String DORVIVIO_DELIM = "*^^*";

    // stats
    private int nRoomRequests;
    /**
     * Each one is bumped by incrCount according to its type code: 0 free, 1 bump, 3 external
     * building.
     */
    private int nFree, nBump, nExt;
    /**
     * Bumped by incrCount(2). printStat and saveStat report it split into negotiation failures
     * (nFail minus nNoop) and preference failures (nNoop).
     */
    private int nFail;
    /**
     * Counted only by incrNoop and never by incrCount, so the reported negotiation failures go
     * negative if incrNoop runs more often than incrCount(2).
     */
    private int nNoop;
    /**
     * Query totals kept apart from the accepted and rejected tallies below. Nothing ties them
     * together, so LocQueried need not equal LocAccepted plus LocRejected.
     */
    private int nReqLocal, nReqExt;
    /**
     * Bumped only by the boolean overloads of incrLocalRequests and incrExternalRequests.
     */
    private int nReqLocalT, nReqLocalF, nReqExtT, nReqExtF;

    /**
     * Named after the Simulator class, so log4j settings for that category also govern this
     * class's output.
     */
    static Logger logger = Logger.getLogger(Simulator.class.getName());

    /**
     * After either constructor, _root ends with "/". _configDir keeps "config/" for the
     * one-argument constructor and is emptied by the two-argument one, so the derived files then
     * sit directly under root.
     */
    String _root, _configDir = "config/";
    String _configFile;

    /**
     * Opened by configure(true) as cmradary3.log and shared with every agent thread. initLogFile
     * may replace it with an appending writer.
     */
    BufferedWriter logFile;

    public RSimulator() {}

    /**
     * Normalises the root to end in "/", so "/sim" and "/sim/" both give the config file
     * "/sim/config/dorvivio.properties", then configures with agents.
     */
    public RSimulator(String rootDir) {
        _root = rootDir;
        if (!_root.endsWith("/"))
            _root += "/";

        // for DorviVio
        _configFile = _root + _configDir + "dorvivio.properties";

        // _configDir still ends in "/" here, so the trim below always removes exactly that one
        // slash.
        REQUEST_DIR = _root + _configDir;
        if (REQUEST_DIR.endsWith("/"))
            REQUEST_DIR = REQUEST_DIR.substring(0, REQUEST_DIR.length() - 1);

        configure();
    }

    /**
     * The config file name is taken relative to root itself. Clearing _configDir puts every
     * derived file beside it, and configure(false) builds params and the calendar but no agent
     * threads.
     */
    public RSimulator(String rootDir, String configFileName) {
        // special way to add in the dorvivio
        _root = rootDir;
        if (!_root.endsWith("/"))
            _root += "/";

        _configFile = _root + configFileName;
        _configDir = "";

        configure(false);
    }

    /**
     * Forwards the handle to the room-negotiator agent's negotiator. It is usable only after
     * configure(true) has picked that agent.
     */
    public void setRadarHandle(IRadarServices t) {
        ((RoomNegotiator) dorvivioAgent.getNegotiator()).setRadarHandle(t);
    }

    /**
     * Construct a configure for dorvivio and other agents
     */
    public void configure() {
        configure(true);
    }

    /**
     * Any exception while loading or parsing prints a stack trace and ends the JVM with status 0,
     * so a bad configuration never returns to the caller. Passing false skips creating agents,
     * queues for them and the agent log.
     */
    public void configure(boolean bUseAgents) {
        logger.log(Level.INFO, "____________CONFIGURE____________");
        // A fresh Properties object, so a repeated call keeps no keys from an earlier file.
        config = new Properties();

        try {
            // THIS IS REQUIRED FOR ANY KIND OF SIMULATION
            FileInputStream infile = new FileInputStream(_configFile);
            config.load(infile);
            infile.close();

            // Replaces any earlier params, so state parsed before this call, such as a request
            // file, is dropped.
            params = new SimParameters();

            // general
            String agentfile = _root + _configDir + config.getProperty("dorvivio.agents", "dorvivio").trim() + ".agents";
            String roomfile = _root + _configDir + config.getProperty("dorvivio.rooms", "dorvivio").trim() + ".rooms";
            // Unlike the other files, the penalty file gets no suffix appended.
            String hpfile = _root + _configDir + config.getProperty("dorvivio.penalty", "bumping-penalty.lisp").trim();
            String ownersfile = _root + _configDir + config.getProperty("dorvivio.trueowners", "dorvivio").trim() + ".owners";
            String learnedOwnersFile = _root + _configDir + config.getProperty("dorvivio.learnedowners", "dorvivio-learned").trim()
                                       + ".owners";
            String external = config.getProperty("dorvivio.hotels", "Flagstaff").trim();
            // Both reads have defaults, so they are never null. A non-numeric value makes parseInt
            // below throw, which reaches the outer catch and exits.
            String logLevelStr = config.getProperty("dorvivio.schedulerLogLevel", "0");
            String numstr = config.getProperty("dorvivio.numOptions", "10");

            // locate the scheduler
            String sched = config.getProperty("dorvivio.SchedulerExe", "scheduler/dorvivio-room.exe");

            // A path containing ':' (for example a drive letter) is used as given. Any other path
            // is prefixed with root, so the default becomes "/sim/scheduler/dorvivio-room.exe".
            if (sched.indexOf(":") < 0) {
                sched = _root + sched;
            }

            // A static setting, so it affects every SchedulerInvoker use in the JVM.
            SchedulerInvoker.SCHED_EXE = sched;

            // Set before any of the parse calls below, so they all run under this zone.
            TimeSlot.setTimezone(config.getProperty("dorvivio.timezone", "EST-0500").trim());

            // Agents get the learned owners file, while the true owners file goes only to
            // params.parseOwnersFile.
            String[] ownersInfo = new String[3];
            int numOptions = 10;

            ownersInfo[0] = agentfile;
            ownersInfo[1] = roomfile;
            ownersInfo[2] = learnedOwnersFile;

            // shared calendar
            String sharecal = _root + _configDir + config.getProperty("dorvivio.sharedcal", "dorvivio").trim();
            String rsim = sharecal + ".rsim";
            String oldmeetings = sharecal + ".meetings";
            String sharedcal = sharecal + ".sharedroomcalendar";

            // Fills the scheduler log level that the class inherits.
            if (logLevelStr != null)
                schedulerLogLevel = Integer.parseInt(logLevelStr.trim());
            if (numstr != null) {

                numOptions = Integer.parseInt(numstr.trim());
            }

            // Parse all file for dorvivio
            try {

                // External buildings must be parsed before the room file, because parseRoomFile
                // takes them as an argument. The shared calendar comes last, after agents, rooms,
                // owners and old meetings.
                params.parseConfigFile(_configFile);

                params.parseAgentsFile(agentfile);

                Vector exbuildings = params.parseExternalBuildings(external);
                params.parseRoomFile(roomfile, exbuildings);
                params.parseOwnersFile(ownersfile);
                // The learned owners file name is only recorded here, not parsed.
                params.setOwnersFileName(learnedOwnersFile);

                // backgrounds
                params.parseOldMeetingsFile(oldmeetings);

                params.parseSharedRoomCalendarFile(sharedcal, rsim);
            } catch (Exception ex) {
                ex.printStackTrace();
                logger.log(Level.ERROR, "parsing input file");
                // Exits with status 0 even though parsing failed.
                System.exit(0);
            }

            // learned rank
            MemoryBasedLearner learner = null;
            // String concatenation never yields null, so the check below always passes and ".rank"
            // is appended to the trimmed name.
            String learnedRank = _root + _configDir + config.getProperty("dorvivio.rank", "dorvivio");

            if (learnedRank != null) {
                learnedRank = learnedRank.trim() + ".rank";

                // When the rank file exists the learner is seeded from its matrix. Otherwise the
                // learner is created empty below.
                if (new File(learnedRank).exists()) {
                    learner = new MemoryBasedLearner(new Matrix2(learnedRank));
                }
            }

            if (learner == null) // no prior, starts from ground 0
                learner = new MemoryBasedLearner();

            // The learner goes to the shared calendar together with the parameters' test info.
            params.getSharedRoomCalendar().setLearner(learner, params.getTestInfo());

            Vector rooms = params.getRooms();
            SharedRoomCalendar shared = params.getSharedRoomCalendar();

            logger.log(Level.INFO, "local roomsz=" + rooms.size());

            // create queues in message server
            msgQs = new Hashtable<>(Collections.synchronizedMap(new Hashtable()));

            if (bUseAgents) {
                // One thread slot per agent, in the order the agents file lists them.
                Vector agents = params.getAgents();

                // create agents
                threads = new AgentThread[agents.size()];
                logger.log(Level.INFO, "AGENTS=" + threads.length);
                // logFile
                try {
                    // Opened without append, so each configure truncates the log. If opening
                    // fails, logFile stays null and writeLog then does nothing.
                    logFile = new BufferedWriter(new FileWriter(_root + _configDir + "cmradary3.log"));
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

                // config agents
                for (int i = 0; i < agents.size(); i++) {
                    AgentInfo ai = (AgentInfo) agents.elementAt(i);
                    // Per agent the steps run in this order: construct, attach viewer, init with
                    // agent, room and learned-owner files plus penalty file, record port, register
                    // its message queue by user id, attach shared calendar.
                    threads[i] = new AgentThread(this, ai, logFile);
                    threads[i].setOwnersViewer(ov);
                    threads[i].init(ownersInfo[0], ownersInfo[1], ownersInfo[2], hpfile);

                    // The port comes only from the first agent listed.
                    if (i == 0) {
                        // store the port number
                        port = ai.getPortNumber();
                    }

                    // start p2p msg
                    addMsgReceiver(ai.getUserId());

                    // add shared calendar
                    threads[i].set_sharedroomcalendar(shared);

                    // A prefix match. Only the matched agent gets the configured numOptions.
                    if (ai.getAgentType().startsWith("RoomNegotiator")) {
                        dorvivioAgent = threads[i];

                        ((RoomNegotiator) dorvivioAgent.getNegotiator()).setNumOptions(numOptions);
                    }
                }

                // Marks the start time once the agents are ready. requestRoom and
                // runSynchronousMode later reset or read it.
                timeStart = Utility.TimeMS();
            } // end bAgent
        } catch (Exception e) {
            e.printStackTrace();
            logger.log(Level.ERROR, _configFile);
            System.exit(0);
        }

        logger.log(Level.INFO, "DorviVio configured! -------------------");
    }

    /**
     * Begin execution of configuration.
     */
    public void requestRoom(RoomTemplate template) {
        // Resets the timer, so timeout checks count from this request.
        timeStart = Utility.TimeMS();

        // first, try negotiator and check whether active
        int cnt = 0; // avoid deadlock
        // Waits up to 60 one-second sleeps while the negotiator is busy, then sends anyway. A
        // request active for 90 s therefore gets the new one queued after about 60 s.
        while (dorvivioAgent.isRequestActive()) {
            logger.log(Level.INFO, "request active!");

            try {
                Thread.sleep(1000);
            } catch (Exception e) {}

            cnt++;
            if (cnt == 60) // 60s
                break;
        }

        // Sender and recipient are both the negotiator's user id, so the template reaches it as a
        // self-addressed Lisp-list message.
        sendMessage(template.toLispList(), dorvivioAgent.getUserId(), dorvivioAgent.getUserId(), false);

        // Each round runs one cycle of every thread in array order. Rounds repeat until the
        // inherited quiescence or timeout check stops them.
        while (!quiescenceDetected() && !timeout()) {
            cycleCnt++;

            // each turn incr cycleCnt once
            for (int i = 0; i < threads.length; i++) {
                threads[i].runOneCycle();
            }
        }
    }

    /**
     * The total rises on every call, even for unknown codes. For example, incrCount(5) bumps only
     * nRoomRequests, so Total can exceed Free+Bump+Fail+External.
     */
    public void incrCount(int type) {
        nRoomRequests++;

        switch (type) {
            case 0:
                nFree++;
                break;

            case 1:
                nBump++;
                break;

            case 2:
                nFail++; // fail
                break;

            case 3:
                nExt++; // external bldg
                break;
            default:
                break;
        }
    }

    public void incrNoop() {
        nNoop++;
    }

    public void incrLocalRequests() {
        nReqLocal++;
    }

    public void incrExternalRequests() {
        nReqExt++;
    }

    /**
     * Does not touch nReqLocal, so it counts separately from incrLocalRequests().
     */
    public void incrLocalRequests(boolean accepted) {
        if (accepted)
            nReqLocalT++;
        else
            nReqLocalF++;
    }

    /**
     * Likewise independent of nReqExt.
     */
    public void incrExternalRequests(boolean accepted) {
        if (accepted)
            nReqExtT++;
        else
            nReqExtF++;
    }

    public int numRequestsLocal() {
        return nReqLocal;
    }

    public int numRequestsLocal(boolean accepted) {
        return accepted ? nReqLocalT : nReqLocalF;
    }

    public int numRequestsExternal() {
        return nReqExt;
    }

    public int numRequestsExternal(boolean accepted) {
        return accepted ? nReqExtT : nReqExtF;
    }

    public int numRequests() {
        return nRoomRequests;
    }

    public int numFailedRequests() {
        return nFail;
    }

    public int numFree() {
        return nFree;
    }

    public int numBump() {
        return nBump;
    }

    public int numExt() {
        return nExt;
    }

    public int numNoop() {
        return nNoop;
    }

    /**
     * Derived lines: with total 10, nFail 3 and nNoop 1, it prints Neg. Fail 2, Pref. Fail 1 and
     * Success 7.
     */
    public void printStat() {
        PrintStream o = System.out;

        o.println("[" + new Date().toString() + "] DorviVio Statistics");
        o.println("Total       " + numRequests());
        o.println("Neg.  Fail  " + (numFailedRequests() - numNoop()));
        o.println("Pref. Fail  " + numNoop());
        o.println("Success     " + (numRequests() - numFailedRequests()));
        o.println("----------------------------------");
        o.println("Rooms obtained:");
        o.println("Free        " + numFree());
        o.println("Bump        " + numBump());
        o.println("External    " + numExt());
        o.println("-----------------------------------");
        o.println("Local Rooms");
        o.println("LocQueried  " + numRequestsLocal());
        o.println("LocAccepted " + numRequestsLocal(true));
        o.println("LocRejected " + numRequestsLocal(false));
        o.println("-----------------------------------");
        o.println("External Rooms");
        o.println("ExtQueried  " + numRequestsExternal());
        o.println("ExtAccepted " + numRequestsExternal(true));
        o.println("ExtRejected " + numRequestsExternal(false));
    }

    /**
     * Appends the same report as printStat to dorvivio-stat.log under the config dir. Any
     * exception is printed and not rethrown.
     */
    public void saveStat() {
        try {
            BufferedWriter fout = new BufferedWriter(new FileWriter(_root + _configDir + "dorvivio-stat.log", true));

            fout.write("[" + new Date().toString() + "] DorviVio Statistics\n");
            fout.write("Total       " + numRequests() + "\n");
            fout.write("Neg.  Fail  " + (numFailedRequests() - numNoop()) + "\n");
            fout.write("Pref. Fail  " + numNoop() + "\n");
            fout.write("Success     " + (numRequests() - numFailedRequests()) + "\n");
            fout.write("----------------------------------\n");
            fout.write("Rooms obtained:\n");
            fout.write("Free        " + numFree() + "\n");
            fout.write("Bump        " + numBump() + "\n");
            fout.write("External    " + numExt() + "\n");
            fout.write("-----------------------------------\n");
            fout.write("Local Rooms\n");
            fout.write("LocQueried  " + numRequestsLocal() + "\n");
            fout.write("LocAccepted " + numRequestsLocal(true) + "\n");
            fout.write("LocRejected " + numRequestsLocal(false) + "\n");
            fout.write("-----------------------------------\n");
            fout.write("External Rooms\n");
            fout.write("ExtQueried  " + numRequestsExternal() + "\n");
            fout.write("ExtAccepted " + numRequestsExternal(true) + "\n");
            fout.write("ExtRejected " + numRequestsExternal(false) + "\n");
            fout.close();
        } catch (Exception exx) {
            exx.printStackTrace();
        }
    }

    // modified methods for DorviVio
    public String getDorviVioAgentName() {
        return dorvivioAgent.getAgentName();
    }

    /**
     * Checks only the negotiator: it must have no active request and an empty queue. Queues of
     * other agents are not consulted.
     */
    public boolean done() {
        RoomNegotiator neg = (RoomNegotiator) dorvivioAgent.getNegotiator();
        int numMsgs = getNumMessages(dorvivioAgent.getUserId());

        // done when no request is active and the queue is empty
        return !neg.isRequestActive() && (numMsgs == 0);
    }

    /**
     * closeLogFile closes only the agents' logs, not this object's logFile. Each thread is then
     * started, run directly and finished, in array order.
     */
    public void dieGracefully() {
        closeLogFile();

        for (int i = 0; i < threads.length; i++) {
            threads[i].start(); // In case not initiated
            threads[i].run(); // In case not initiated
            threads[i].finish();
        }

        System.out.println("Done.");
    }

    /**
     * Does nothing without a log, and swallows write errors. Output is buffered, so it may not
     * appear until the writer is flushed or closed.
     */
    public void writeLog(String msg) {
        if (logFile == null)
            return;

        try {
            logFile.write(msg + "\n");
        } catch (Exception ioex) {}
    }

    /**
     * Opens the named file for append, writes a run banner and hands the new writer to every
     * thread, so threads must already exist from configure(true). The writer set up by configure
     * is replaced.
     */
    public void initLogFile(String logFileName) {
        if (logFileName != null) {
            try {
                logFile = new BufferedWriter(new FileWriter(logFileName, true));
                logFile.write("\n[" + (new Date()).toString() + "]----BEGINNING NEW RUN----\n");

                System.out.println("using logfile: " + logFileName);

                for (int i = 0; i < threads.length; i++)
                    threads[i].initLogFile(logFile);
            } catch (IOException ioex) {
                logger.log(Level.ERROR, "Unable to open manager log file. Continuing without log.");
            }
        } else {
            System.out.println("initLogFile: logFileName is null!");
        }
    }

    public void closeLogFile() {
        for (int i = 0; i < threads.length; i++) {
            threads[i].closeLogFile();
        }
    }

    // sharedroomcalendar used for building calendar and neg./ranking
    private void init_calendars(SimParameters params) {
        long start = Utility.TimeMS();

        System.out.print(" Initializing shared calendars...");

        SharedRoomCalendar global = params.getSharedRoomCalendar();

        if (global == null) {
            logger.log(Level.ERROR, "local calendar is null!!!");
        }

        for (int i = 0; i < threads.length; i++) {
            threads[i].set_sharedroomcalendar(global);
        }

        long end = Utility.TimeMS();

        System.out.println("done. [Time elapsed: " + ((end - start) / 1000) + " seconds.]");
    }

    //------------------------------
    // Run methods
    //------------------------------

    public void requestRoom(String recipient, String sender, String meetingid, int time) {
    }

    /**
     * synchronous mode
     */
    public void runSynchronousMode() {
        // Measured once, before any request is sent.
        elapsed = (double) (Utility.TimeMS() - timeStart) / 1000.0; // in seconds

        // Requests come from params, so parseRequestFile must have run after configure replaced
        // params.
        Vector requests = params.getRequests();

        // for all data
        for (int i = 0; i < requests.size(); i++) {
            // send out the request for initiator
            RoomTemplate template = (RoomTemplate) requests.elementAt(i);
            // Templates are handled strictly one at a time, in list order.
            logger.log(Level.INFO, "Sim: Initiate request " + template.getMeetingId() + " to " + template.getInitiator());

            for (int j = 0; j < threads.length; j++) {
                // The first thread whose user id matches the initiator gets the request. With no
                // match nothing is sent, but the cycle loop below still runs.
                if (threads[j].getUserId().equals(template.getInitiator())) {
                    // first, try negotiator and check whether active
                    int cnt = 0; // avoid deadlock
                    // Same bounded wait as requestRoom: at most about 60 s before sending
                    // regardless.
                    while (threads[j].isRequestActive()) {
                        try {
                            Thread.sleep(1000);
                        } catch (Exception e) {}

                        cnt++;
                        if (cnt == 60) // 60s
                            break;
                    }

                    sendMessage(template.toLispList(), threads[j].getUserId(), threads[j].getUserId(), false);

                    break;
                }
            }

            // Runs the agents to quiescence or timeout after every single request, so one request
            // settles before the next is sent.
            while (!quiescenceDetected() && !timeout()) {
                cycleCnt++;

                // each turn incr cycleCnt once
                for (int j = 0; j < threads.length; j++) {
                    threads[j].runOneCycle();
                }
            }
        }
    }

    /**
     * print out current execution status;
     * used in non-gui mode;
     */
    public void printExecutionStatus() {
        // Prints only in sync mode, showing the inherited cycle and message counters after padded
        // labels.
        if (mode.isSync()) {
            final String cycleCapStr = "  cycles elapsed";
            System.out.println(cycleCapStr + Utility.fillerString(cycleCapStr) + cycleCnt);

            final String msgCapStr = "  total msgs communicated";
            System.out.println(msgCapStr + Utility.fillerString(msgCapStr) + msgCnt);

            for (int i = 0; i < threads.length; i++) {
                String userId = threads[i].getUserId();
                LinkedList q = (LinkedList) msgQs.get(userId);
            }
        } // no need to do this for async mode
    }

    /**
     * Copies one character at a time through a reader and writer, so the default charset applies.
     * The target is overwritten, and errors are only logged.
     */
    public static void copyFile(String fromFileName, String toFileName) {
        try {
            File fromFile = new File(fromFileName);
            File toFile = new File(toFileName);

            FileReader from = null;
            FileWriter to = null;
            from = new FileReader(fromFile);
            to = new FileWriter(toFile);
            int c;
            while ((c = from.read()) != -1)
                to.write(c);

            if (from != null)
                from.close();
            if (to != null)
                to.close();
        } catch (Exception e) {
            logger.log(Level.ERROR, "Error.RSimulator.copyFile() " + e.toString());
        }
    }

    /**
     * Each non-empty entry must hold "start~end" and becomes one TimeSlot. Empty entries are
     * skipped, which covers "".split(",") returning one empty string. For example, "a~b,,c~d"
     * yields two slots.
     */
    public static Vector timeList(String[] dates) {
        Vector result = new Vector();

        for (int i = 0; i < dates.length; i++) {
            if (dates[i].length() == 0) continue; // no such dates configured
            // each entry is "start~end"
            String[] startends = dates[i].split("~");
            TimeSlot ts = new TimeSlot(startends[0], startends[1]);
            result.add(ts);
        }

        return result;
    }

    /**
     * Reads crisis settings, clears each listed conference room for each conference slot and books
     * a conference meeting there, adds crisis slots for the listed buildings, then saves the
     * calendar and writes HTML. A missing or unreadable file exits with status 0.
     */
    public void loadCrisis(String configfile) {
        SharedRoomCalendar shared = params.getSharedRoomCalendar();
        logger.log(Level.INFO, "Loading crisis from " + configfile + " src=" + shared);

        Properties crisisconfig = new Properties();

        try {
            FileInputStream infile = new FileInputStream(configfile);
            crisisconfig.load(infile);
            infile.close();
        } catch (Exception ex) {
            logger.log(Level.ERROR, configfile + ": file not found.");
            System.exit(0);
        }

        // load crisis config
        String conferences = crisisconfig.getProperty("dorvivio.conference", "");
        String crisises = crisisconfig.getProperty("dorvivio.crisis", "");
        String confs = crisisconfig.getProperty("dorvivio.conferenceRoom", "");
        String bldgStr = crisisconfig.getProperty("dorvivio.crisisBuilding", "UC");

        String[] cDates = conferences.split(",");
        String[] crDates = crisises.split(",");
        String[] confRooms = confs.split(",");
        String[] crisisBuilding = bldgStr.trim().split(",");

        Vector confTSs = timeList(cDates);
        Vector crisisTSs = timeList(crDates) ;
        Vector bldgs = new Vector();
        Vector attendees = new Vector();
        // The single fixed attendee also serves as initiator and owner of every generated meeting
        // and crisis entry.
        attendees.add("Morgan");

        for (int i = 0; i < crisisBuilding.length; i++) {
            bldgs.add(crisisBuilding[i]);
        }

        // Starts at -1 so the pre-increment yields __conf__0, __conf__1 and so on across all rooms
        // and slots. Two rooms with two slots each give __conf__0 to __conf__3.
        int ccount = -1; // conference

        for (int j = 0; j < confRooms.length; j++) {
            Room confroom = shared.getRoomFromId(confRooms[j]);
            logger.log(Level.INFO, "R" + confroom.getRoomId());

            for (Iterator ts = confTSs.iterator(); ts.hasNext(); )
            {
                TimeSlot t = (TimeSlot) ts.next();
                // remove first
                List lst = shared.getMeetings(confroom, t);
                Iterator liter = lst.iterator();

                while (liter.hasNext()) {
                    Meeting toRemove = (Meeting) liter.next();
                    shared.removeMeeting(confroom, toRemove);
                }

                Meeting confMeeting = new Meeting("Morgan", "__conf__" + (++ccount), "Morgan", 6, attendees);
                // Duration is the slot's length in seconds.
                confMeeting.setDuration(t.getDurationSecond());
                confMeeting.setTimeSlotStatus("Morgan", t, "confirmed"); // hack

                shared.confirmMeeting(confroom, confMeeting, t, true);
                logger.log(Level.INFO, "  TS=" + t.toParseString() + " conf=" + confMeeting.getMeetingId());
            }
        }

        // add this to shared.
        shared.addCrisis(crisisTSs, bldgs, "Morgan", "__crisis__");
        shared.saveFile("crisis"); // use diff name
        logger.log(Level.INFO, "generation done. saving into html. may take a few seconds.");
        // Uses the config loaded by configure, and runs after the save above.
        shared.quickHtml("crisis.html", config);
    }

    /**
     * Lists the two run modes main accepts.
     */
    private static void printCLIParams() {
        System.out.println("Usage:" + "\n");
        System.out.println("RSimulator" + "\n" + "\t\t| -rsched configFile requestFile" + "\n" + " OR " + "\n"
                           + "\t\t| -crisis rootDir configFile" + "\n");
    }

    /**
     * log4j is configured from radar.properties in the working directory. Mode flags are matched
     * as substrings of the first argument, and "-rsched" is tested before "-crisis".
     */
    public static void main(String args[]) {
        if (args.length == 0) {
            printCLIParams();
            System.exit(1);
        }

        PropertyConfigurator.configure("radar.properties");

        Properties config = new Properties();
        SimParameters params = new SimParameters();

        if (args[0].indexOf("debug") >= 0)
            debugmode = true;

        if (args[0].indexOf("-rsched") >= 0) {
            logger.log(Level.INFO, "conf=" + args[1]);

            RSimulator rsim = new RSimulator(args[1]);
            // The request file is parsed only after construction, because configure replaces
            // params. args[1] is the root directory and args[2] the request file.
            rsim.params.parseRequestFile(args[2]);

            rsim.runSynchronousMode();
            rsim.dieGracefully();
        } else if (args[0].indexOf("-crisis") >= 0) {
            // Here args[1] is the root and args[2] the config file relative to it. Crisis settings
            // are read from crisis.properties in the working directory.
            RSimulator rsim = new RSimulator(args[1], args[2]);
            rsim.loadCrisis("crisis.properties");
        } else {
            printCLIParams();
            System.exit(1);
        }
    }
}

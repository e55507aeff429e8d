/*
 * Reads simulation inputs from text files into collections held on one instance: agents, old and
 * new meetings, rooms, room densities, room request templates, per-agent calendars and a shared
 * room calendar. Output file names and the current input file are kept in static fields, so every
 * instance sees the most recent values. Order of calls matters: rooms must be parsed before
 * densities or the shared room calendar, old meetings before the shared room calendar, and agents
 * before the owners file. Each parseSimFiles overload loads a complete input set and sets the
 * mode. Many parse failures end the process with System.exit(0) rather than returning an error.
 */
package dorvivio.manager.sim;

import dorvivio.manager.data.Meeting;
import dorvivio.manager.data.Room;
import dorvivio.manager.data.RoomTemplate;
import dorvivio.manager.data.SharedRoomCalendar;
import dorvivio.manager.data.Template;
import dorvivio.manager.data.TimeSlot;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Properties;
import java.util.Random;
import java.util.Vector;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class SimParameters
{
    private TestInfo testInfo;
    /**
     * AgentInfo records in file order; each is built with its position in the agents file as its
     * index.
     */
    private Vector agents = new Vector();
    private Vector oldMeetings = new Vector();
    private Vector newMeetings = new Vector();
    private Vector roomList;
    private Vector extRooms;
    private Vector requests = new Vector();
    /**
     * Room id to Room; filled only through Room.parseRoomList and read by findRoom,
     * parseDensityFile and parseSharedRoomCalendarFile.
     */
    HashMap roomMap;
    /**
     * Null until parseSharedRoomCalendarFile runs; each call to that method replaces it with a
     * newly built calendar.
     */
    private SharedRoomCalendar rCal;
    private Vector calendars = new Vector();
    /**
     * Filled by Room.parseRoomList together with roomMap, then handed to the shared room calendar
     * as its room id map.
     */
    Vector _id2strV;

    static Logger logger = Logger.getLogger(SimParameters.class.getName());
    /**
     * Stays SIM_MODE_NONE unless one of the parseSimFiles overloads sets it.
     */
    private int mode = SIM_MODE_NONE;
    /**
     * no simulation
     */
    public static final int SIM_MODE_NONE = 0;
    /**
     * generation mode
     */
    public static final int SIM_MODE_GEN = 1;
    /**
     * schedule simulation mode
     */
    public static final int SIM_MODE_SCHED = 2;
    /**
     * Static, so the last parse that sets it wins for all instances; it may be left null by the
     * scheduling overload.
     */
    public static String simFile;

    public static String ownersFile;
    public static String outCalendarFilePrefix;
    public static String outCalendarsFile; //shared room calendar
    public static String outMeetingsFile;
    public static String trueStatusFile;

    /**
     * Swaps in fresh empty vectors for old meetings, new meetings and requests. Rooms, agents,
     * calendars and rCal are kept, and vectors handed out earlier by the getters keep their old
     * contents.
     */
    public void resetSharedRoomCal()
    {
        oldMeetings = new Vector();
        newMeetings = new Vector();
        requests = new Vector();
    }

    public SimParameters()
    {
        roomList = new Vector();
        extRooms = new Vector();
        roomMap = new HashMap();
        _id2strV = new Vector();
    }

    /**
     * The first whitespace-separated token is the key and the rest are joined by single spaces.
     * For example, "Duration   2  hours" gives ["Duration", "2 hours"], and a single token gives
     * an empty value. A whitespace-only line splits into zero tokens and returns null, which the
     * callers report as a parse error. A line with leading whitespace yields an empty key.
     */
    private String[] parseKeyValueString(String s)
    {
        String[] fields = s.split("\\s+");
        String[] pair = new String[2];

        if (fields.length == 0)
            return null;

        if (fields.length > 0)
            pair[0] = fields[0];

        StringBuffer sb = new StringBuffer("");
        for (int i = 1; i < fields.length; i++)
        {
            if (i > 1) sb.append(" ");
            sb.append(fields[i]);
        }

        pair[1] = sb.toString();
        return pair;
    }

	/**
	 * The block is split on any whitespace, so line breaks act as ordinary separators. Token 0 is
	 * the "Start" marker, token 1 is the key, and every later token up to the first exact "End"
	 * token is appended with a leading space. For example, "Start Notes\nfoo bar\nEnd\n" gives
	 * ["Notes", " foo bar"].
	 */
	private String[] parseKeyValueStringMultipleLines(String s)
	{
        String[] lines = s.split("\\s+");
        String[] pair = new String[2];

        if(lines.length < 2)
            return null;

        StringBuffer sb = new StringBuffer();
        pair[0] = lines[1];
        int i=2;

        while(!lines[i].equals("End"))
        {
            sb.append(" " + lines[i]);
            i++;
        }
        
        pair[1] = sb.toString();

        return pair;
	}

    /**
     * An optional section from "--config--" to "--agents--" is skipped. Key/value lines up to the
     * first "---" become defaults shared by every agent. Each later block between "---" lines
     * becomes one AgentInfo built from those defaults and its own keys.
     */
    private void processAgents(BufferedReader inReader) throws IOException
    {
        String s = inReader.readLine();
        HashMap defaults = new HashMap();
        HashMap keys = new HashMap();
        int count = 0;

        // The empty-string test comes first so that charAt(0) is never reached on an empty line.
        while (s.equals("") || s.charAt(0) == '#')
            s = inReader.readLine();

        if (s.equals("--config--"))
        {
            while (!s.equals("--agents--"))
                s = inReader.readLine();
            s = inReader.readLine();
        }

        // read the default values
        while (!s.equals("---"))
        {
            if (s.equals("") || s.charAt(0) == '#')
            {
                s = inReader.readLine();
                continue;
            }

            // A null or one-element result throws inside the try, which is how malformed lines end
            // the process.
            String[] fields = parseKeyValueString(s);
            try
            {
                defaults.put(fields[0], fields[1]);
            }
            catch (Exception e)
            {
                System.out.println("Parse error in line: " + s);
                System.exit(0);
            }
            s = inReader.readLine();
        }

        // Each pass reads one block. The loop ends when readLine returns null at end of file.
        while (s != null)
        {
            keys = new HashMap();
            s = inReader.readLine();
            while (s != null && !s.equals("---"))
            {
                if (s.equals("") || s.charAt(0) == '#')
                {
                    s = inReader.readLine();
                    continue;
                }

                String[] fields = parseKeyValueString(s);
                try
                {
                    keys.put(fields[0], fields[1]);
                }
                catch (Exception e)
                {
                    System.out.println("Parse error in line: " + s);
                    System.exit(0);
                }

                s = inReader.readLine();
            }
            // Empty blocks, such as two "---" lines in a row or a trailing separator, add no agent
            // and do not advance count.
            if (keys.isEmpty()) continue; // nothing after the last separator
            agents.add(new AgentInfo(defaults, keys, count));
            count++;
        }
    }

    /**
     * Meetings are blocks separated by "---". A line beginning with "Start" opens a multi-line
     * value that runs through the next line beginning with "End". A block is kept only if it has
     * an "Id" key, so an empty trailing block or a block without Id is dropped.
     */
    private void processMeetings(BufferedReader inReader, Vector mtgVector) throws IOException
    {
        // A non-null starting value lets the outer loop run at least once.
        String s = "dummy";

        while (s != null)
        {
            HashMap keys = new HashMap();
            s = inReader.readLine();
            while (s != null && !s.equals("---"))
            {
                if (s.equals("") || s.charAt(0) == '#')
                {
                    s = inReader.readLine();
                    continue;
                }

				String[] fields;

				if (s.startsWith("Start"))
				{
					// Handle the case where the line is part of a multiline string instead of a single line.
					StringBuffer lines = new StringBuffer();

					// The "End" line itself ends this loop, so it is appended separately below so
					// the parser can find its closing token.
					while (s != null && !s.startsWith("End"))
					{
						lines.append(s + "\n");
						s = inReader.readLine();
					}
					// Dont forget to add the end line.
					lines.append(s + "\n");

					fields = parseKeyValueStringMultipleLines(lines.toString());
				}
				else
				{
					fields = parseKeyValueString(s);
				}

                try
                {
                    keys.put(fields[0], fields[1]);
                }
                catch (Exception e)
                {
                    // A later key in the same block overwrites an earlier one; only a missing key
                    // or value reaches this branch.
                    logger.log(Level.ERROR, "Parse error in line: " + s + " currentKeys=" + keys + " fields=" + fields);
                    System.exit(0);
                }
                s = inReader.readLine();

            }

            // if not end of file
            if (keys.get("Id") != null)
                mtgVector.add(new MeetingInfo(keys));
        }
    }

    /**
     * Splits on commas and trims each name, so "A, B ,C" gives [A, B, C]. An empty input gives a
     * single empty entry.
     */
    public Vector parseExternalBuildings(String buildingList)
    {
        Vector buildings = new Vector();

        String[] buildingArray = buildingList.split(",");

        for (int i = 0; i < buildingArray.length; i++)
        {
            buildingArray[i] = buildingArray[i].trim();
            buildings.add(buildingArray[i]);
        }

        return buildings;
    }

    /**
     * Any failure to open or load the properties file prints the trace and exits. Otherwise
     * TestInfo is built from the loaded properties.
     */
    public void parseConfigFile(String fileName)
    {
        Properties p = new Properties();
        try
        {
            FileInputStream fis = new FileInputStream(fileName);
            p.load(fis);
            fis.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            System.exit(0);
        }

        testInfo = new TestInfo(p);
    }

    /**
     * Any IOException is replaced by a new one with a generic message, so the original cause is
     * not attached.
     */
    public void parseAgentsFile(String fname) throws IOException
    {
        try
        {
            BufferedReader readIn = new BufferedReader(new FileReader(fname));
            this.processAgents(readIn);
        }
        catch (IOException e)
        {
            System.err.println("Error reading agents file: " + fname);
            throw new IOException("Error reading agents");
        }
    }

    /**
     * The first old meetings file read becomes the output meetings file, unless another name was
     * already set.
     */
    public void parseOldMeetingsFile(String fname) throws IOException
    {
        parseMeetingsFile(fname, oldMeetings);
        outMeetingsFile = (outMeetingsFile == null ? fname : outMeetingsFile);
    }

    public void parseNewMeetingsFile(String fname) throws IOException
    {
        SimParameters.simFile = fname;
        parseMeetingsFile(fname, newMeetings);
    }

    /**
     * Try-with-resources closes the reader even when parsing throws.
     */
    public void parseMeetingsFile(String fname, Vector mtgVector) throws IOException
    {
        try (BufferedReader readIn = new BufferedReader(new FileReader(fname)))
        {
            this.processMeetings(readIn, mtgVector);
        }
        catch (IOException e)
        {
            System.err.println("Error reading meetings file: " + fname);
            e.printStackTrace();
            throw new IOException("Error reading new meetings");
        }
    }


    /**
     * Each line is split on whitespace into a key and a value, so "a b c" maps a to b and extra
     * tokens are ignored. A repeated key keeps its last value. A line with fewer than two tokens,
     * including a blank line, ends the process.
     */
    public HashMap parseTrueStatusFile(String fname) throws IOException
    {
        try
        {
            HashMap trueStatusMap = new HashMap();

            BufferedReader readIn = new BufferedReader(new FileReader(fname));
            String s = readIn.readLine();

            while (s != null)
            {
                String[] tokenArray = s.split("\\s+");
                if (tokenArray.length < 2)
                {
                    logger.log(Level.ERROR, "syntax error in .rsim file:" + s);
                    System.exit(0);
                }

                trueStatusMap.put(tokenArray[0], tokenArray[1]);
                s = readIn.readLine();
            }

            readIn.close();

            return trueStatusMap;
        }
        catch (IOException e)
        {
            logger.log(Level.ERROR, "reading meetings file: " + fname);
            e.printStackTrace();
            throw new IOException("Error reading new meetings");
        }
    }

    /**
     * The static parseCalendarFile does the work and its result replaces calendars. The
     * constructed CalendarReader is discarded.
     */
    public void parseCalendarFile(String fname)
    {
        new CalendarReader();
        calendars = CalendarReader.parseCalendarFile(fname, this);
    }

    /**
     * Replaces all requests with the templates parsed from the whole file text and records this
     * file as simFile.
     */
    public void parseRequestFile(String fname)
    {
        String reqStr = Template.FiletoString(fname);
        requests = RoomTemplate.getTemplatesFromString(reqStr);
        simFile = fname;
    }

    /**
     * Appends one template parsed from the file, without touching simFile.
     */
    public void addRequestFile(String fname)
    {
        String reqStr = Template.FiletoString(fname);
        RoomTemplate t = (RoomTemplate) RoomTemplate.getTemplateFromString(reqStr);
        requests.add(t);
    }

    public void clearRequestFiles()
    {
        requests.clear();
    }

    /**
     * Same as the two-argument form with no exterior buildings.
     */
    public void parseRoomFile(String fname) throws IOException
    {
        parseRoomFile(fname, new Vector());

    }

    /**
     * Passes this instance's room collections to Room.parseRoomList. This is the only place in
     * this class where roomMap and _id2strV receive entries.
     */
    public void parseRoomFile(String fname, Vector exteriorBuildings) throws IOException
    {
        Room.parseRoomList(fname, roomList, extRooms, exteriorBuildings, roomMap, _id2strV);
    }

    public Vector getExternalRooms()
    {
        return extRooms;
    }

    /**
     * Each line holds a room id and a density separated by a single tab or space. An unknown room
     * is printed and skipped. Any exception, such as a missing token or a bad number, prints a
     * trace and stops reading the remaining lines.
     */
    public void parseDensityFile(String densityFile)
    {
        try
        {
            BufferedReader br = new BufferedReader(new FileReader(densityFile));
            String line = br.readLine();
            while (line != null)
            {
                String[] tokenArray = line.split("[\t ]");
                Room r = findRoom(tokenArray[0]);
                double d = Double.parseDouble(tokenArray[1]);
                if (r == null)
                    System.out.println("Room[" + tokenArray[0] + "] not found");
                else
                    r.setDensity(d);
                line = br.readLine();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The first token of each line is a user id, and the matching agent parses the whole line.
     * Lines for unknown users are skipped silently, so agents must be loaded first.
     */
    public void parseOwnersFile(String fileName) throws IOException
    {
        logger.log(Level.DEBUG, "ownerFile=[" + fileName + "]");
        BufferedReader br = new BufferedReader(new FileReader(fileName));
        String line = br.readLine();
        while (line != null)
        {
            String[] tk = line.split("[\t ]");

            AgentInfo a = this.findAgent(tk[0]);
            if (a != null)
                a.parseProbString2(line);

            line = br.readLine();
        }
    }

    public void setOwnersFileName(String fileName)
    {
        SimParameters.ownersFile = fileName;
    }

    /**
     * Linear scan that returns the first agent whose user id matches, or null.
     */
    private AgentInfo findAgent(String userId)
    {
        for (int i = 0; i < agents.size(); i++)
        {
            AgentInfo a = (AgentInfo) agents.get(i);
            if (a.getUserId().equals(userId))
            {
                return a;
            }
        }
        return null;
    }

    private Room findRoom(String roomId)
    {
        return (Room) roomMap.get(roomId);
    }


    /**
     * Example: normalize(0.5, 0, 1, 0.05, 0.9) = 0.05 + 0.5 * 0.85 = 0.475. With doubles, equal
     * bounds give a zero divisor, so the result is NaN or infinite rather than an exception.
     */
    public static double normalize(double x, double minX, double maxX, double min, double max)
    {
        // linear mapping of x from [minX, maxX] to [min, max]
        return min + (x - minX) * (max - min) / (maxX - minX);
    }

    public final static int UNIFORM = 0, NORM = 1;

    /**
     * Writes one tab-separated line per room: id, density and the room's "cost" feature. A raw
     * value in [0,1) is mapped into [0.05, 0.9). For NORM every room gets 0.475; any unknown type
     * behaves like UNIFORM.
     */
    public void generateDensityFile(String filename, int type)
    {
        Random rand = new Random();
        try
        {
            StringBuffer sb = new StringBuffer();
            Iterator itr = roomList.iterator();
            while (itr.hasNext())
            {
                Room r = (Room) itr.next();
                double d = 0.5;
                switch (type)
                {
                    case UNIFORM:
                        d = rand.nextDouble();
                        break;
                    case NORM:
                        // keeps the fixed value 0.5
                        break;

                    default:
                        d = rand.nextDouble();
                        break;
                }

                d = normalize(d, 0, 1, 0.05, 0.9);
                sb.append(r.getRoomId() + "\t" + String.valueOf(d) + "\t" + r.getFeature("cost") + "\n");
            }
            BufferedWriter out = new BufferedWriter(new FileWriter(filename));
            out.write(sb.toString());
            out.close();
        }
        catch (Exception e)
        {
            System.out.println("Error in writing density file: " + e.toString());
            e.printStackTrace();
            System.exit(0);
        }
    }

    /**
     * Builds the shared room calendar first, because the true status map is attached to the rCal
     * that call creates. A null status file is only logged, and the calendar is kept without a
     * map.
     */
    public void parseSharedRoomCalendarFile(String sharedCalFile, String trueStatusFile) throws IOException
    {
        SimParameters.trueStatusFile = trueStatusFile;
        parseSharedRoomCalendarFile(sharedCalFile);

        if (trueStatusFile != null)
        {
            HashMap trueStatusMap = parseTrueStatusFile(trueStatusFile);
            rCal.setTrueStatusMap(trueStatusMap);
        }
        else
        {
            logger.log(Level.ERROR, "true status file is null");
        }

        logger.log(Level.INFO, "rcal=" + this.rCal);
    }

    /**
     * Builds a new SharedRoomCalendar in three passes. Every room in roomMap is added, every old
     * meeting is converted to a Meeting keyed by its id, and each room-meeting entry from the file
     * gets its room id set as the slot location and is added to the calendar. A duplicate old
     * meeting id keeps the last meeting read.
     */
    public void parseSharedRoomCalendarFile(String sharedCalFile) throws IOException
    {
        logger.log(Level.INFO, "sharedCalFile=[" + sharedCalFile + "]");
        BufferedReader br = new BufferedReader(new FileReader(sharedCalFile));
        LinkedList mtgList = SharedRoomCalendar.parseMeetingList(br);

        Iterator itr = roomMap.values().iterator();
        Iterator mtgItr = oldMeetings.iterator();
        Iterator roomMtgItr = mtgList.iterator();

        HashMap meetingMap = new HashMap();
        rCal = new SharedRoomCalendar();
        rCal.setRoomIDMap(this._id2strV);
        // Keeps an output name set earlier; otherwise the input file is overwritten on save.
        outCalendarsFile = (outCalendarsFile == null ? sharedCalFile : outCalendarsFile);

        while (itr.hasNext())
        {
            Room r = (Room) itr.next();
            rCal.addRoom(r);
        }

        while (mtgItr.hasNext())
        {
            MeetingInfo m = (MeetingInfo) mtgItr.next();

            // Attendant ids are taken from the keys of the meeting's attendant map.
            Vector attList = new Vector(m.getAttendants().keySet());
            ArrayList reqList = m.getRequirements();

            Meeting cm = new Meeting("null", m.getMeetingId(), m.getInitiator(),
                    Meeting.typeStringToInt(m.getType()), new Vector(attList), reqList,
                    m.getStatus());

            cm.setDuration(m.getDuration());
            meetingMap.put(m.getMeetingId(), cm);
        }
        while (roomMtgItr.hasNext())
        {
            RoomMeetingInfo rm = (RoomMeetingInfo) roomMtgItr.next();

            Meeting cm = (Meeting) meetingMap.get(rm.getMeetingId());
            TimeSlot slot = rm.getTimeSlot();

            // Every meeting referenced in the calendar file must come from the old meetings parsed
            // before this call, or the process ends.
            if (cm == null)
            {
                logger.log(Level.ERROR, "INPUT ERROR: Unknown Meeting " + rm.getMeetingId() + " used in shared room calendar file.");
                System.exit(0);
            }

            slot.setLocation(rm.getRoomId());
            cm.setTimeSlot(slot);

            Room r = (Room) roomMap.get(rm.getRoomId());
            if (r == null)
            {
                logger.log(Level.ERROR, "Room [" + rm.getRoomId() + "] not defined in .rooms file rmap sz=" + roomMap.size());
                System.exit(0);
            }

            rCal.addMeeting(r, cm, slot, false);
        }
    }

    /**
     * Generation mode: loads agents and new meetings and gives each agent an empty Calendar.
     * Unlike the scheduling overload, the output names here are overwritten unconditionally.
     */
    public void parseSimFiles(String anfName, String rsbName, String rscfName) throws IOException
    {
        parseAgentsFile(anfName);
        parseMeetingsFile(rsbName, newMeetings);
        for (int i = 0; i < agents.size(); i++) // every agent starts from an empty calendar
            calendars.add(new dorvivio.manager.data.Calendar(((AgentInfo) agents.get(i)).getUserId(), ((AgentInfo) agents.get(i)).getUserPrefs()));
        SimParameters.simFile = rsbName;
        outMeetingsFile = rsbName;
        outCalendarsFile = rscfName;
        // For example, "out/cal.ics" gives the prefix "out/cal".
        outCalendarFilePrefix = toPrefix(outCalendarsFile);
        this.mode = SIM_MODE_GEN;
    }

    /**
     * Scheduling mode: loads agents, old meetings and their calendars, and optionally new
     * meetings. Output names are set only if still null. simFile becomes null when no new meetings
     * file is given.
     */
    public void parseSimFiles(String anfName, String oldMeetingsFname, String calendarFname,
                              String newMeetingFname, String calFname) throws IOException
    {
        parseAgentsFile(anfName);
        parseMeetingsFile(oldMeetingsFname, oldMeetings);
        parseCalendarFile(calendarFname);
        if (newMeetingFname != null)
            parseMeetingsFile(newMeetingFname, newMeetings);
        outCalendarsFile = (outCalendarsFile == null ? calFname : outCalendarsFile);
        outMeetingsFile = (outMeetingsFile == null ? oldMeetingsFname : outMeetingsFile);
        this.mode = SIM_MODE_SCHED;
        simFile = newMeetingFname;
        outCalendarFilePrefix = toPrefix(outCalendarsFile);
    }

    public int getMode()
    {
        return mode;
    }

    public TestInfo getTestInfo()
    {
        return testInfo;
    }

    public void setTestInfo(TestInfo testInfo)
    {
        this.testInfo = testInfo;
    }

    public Vector getAgents()
    {
        return agents;
    }

    public Vector getOldMeetings()
    {
        return oldMeetings;
    }

    public Vector getNewMeetings()
    {
        return newMeetings;
    }

    public Vector getRooms()
    {
        return roomList;
    }

    public SharedRoomCalendar getSharedRoomCalendar()
    {
        return rCal;
    }

    public Vector getCalendars()
    {
        return calendars;
    }

    public Vector getRequests()
    {
        return requests;
    }

    public String getOutCalendarsFile()
    {
        return outCalendarsFile;
    }

    /**
     * Removes everything from the last dot onward, so "cal.v1.txt" gives "cal.v1" and a name
     * without a dot is returned unchanged. A dot in a directory name also counts, so "run.1/cal"
     * gives "run". A null name throws and ends the process.
     */
    public static String toPrefix(String fname)
    {
        try{
            int e = fname.lastIndexOf('.');
            fname.split("\\.");
            return e < 0 ? fname : fname.substring(0, e);
        }
        catch(Exception e)
        {
            System.out.println("fname=" + fname);
            e.printStackTrace();
            System.exit(0);
            return "";
        }
    }

    /**
     * Loads rooms, then old meetings, then the shared room calendar from the working directory, in
     * the order the lookups require, and exports the calendar with saveAsICalendarAll.
     */
    public static void main(String[] args)
    {
        SimParameters sp = new SimParameters();
        try
        {
            sp.parseRoomFile("dorvivio.rooms");
            sp.parseOldMeetingsFile("v1.1.s.meetings");
            sp.parseSharedRoomCalendarFile("v1.1.s.sharedroomcalendar");
            sp.getSharedRoomCalendar().saveAsICalendarAll();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}

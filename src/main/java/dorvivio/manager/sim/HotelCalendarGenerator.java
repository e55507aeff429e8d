/*
 * Builds a simulated shared room calendar in which external rooms carry placeholder meetings
 * derived from simulated availability, and writes the result to files. main loads
 * dorvivio.properties, reads command-line flags, parses config, agents and rooms, and then creates
 * or loads a DataSimulator. With a positive -tsz it writes only training data and a learned rank
 * file, then stops. Otherwise, for each test day, it draws true availability and a partly revealed
 * copy. It then gives each external room a placeholder meeting whenever the revealed status is
 * unknown or the true status is not free. Finally it adds room requests and writes the calendar,
 * the true status of each placeholder, the meetings and the requests.
 */
package dorvivio.manager.sim;

import dorvivio.manager.data.Meeting;
import dorvivio.manager.data.Room;
import dorvivio.manager.data.RoomTemplate;
import dorvivio.manager.data.SharedRoomCalendar;
import dorvivio.manager.data.TimeSlot;
import dorvivio.manager.ext.DataSimulator;
import dorvivio.manager.ext.Learner;
import dorvivio.manager.ext.Matrix2;
import dorvivio.manager.ext.MemoryBasedLearner;

import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.Vector;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class HotelCalendarGenerator extends SharedRoomCalendarGenerator
{
    static Logger logger = Logger.getLogger(HotelCalendarGenerator.class.getName());
    /**
     * Starts at -1 so the first pre-incremented name ends in 0; being static, the counter keeps
     * names unique across every generator in the process.
     */
    static int _unknownMtgCnt = -1;
    static String _unknown = "__UNKNOWN__";
    static String _taken = "__TAKEN__";
    
    public HotelCalendarGenerator(Vector localRooms, Vector externalRooms) {
        calendar = new SharedRoomCalendar(localRooms, externalRooms);
        meetings = new HashMap<String, Meeting>();
    } 
    
    /**
     * Names the placeholder "__UNKNOWN__n" when the revealed status is "unknown" and "__TAKEN__n"
     * otherwise, then records it both in the shared calendar, together with the actual status, and
     * in the meetings map keyed by meeting id.
     */
    public Meeting createUnknownMeeting(Room r, String uid, TimeSlot ts, String revealedStatus, String actualStatus) {
        String name = (revealedStatus.equals("unknown")? _unknown : _taken) + (++_unknownMtgCnt);
        Vector attend = new Vector();
        attend.add(uid);
        
        Meeting m = new Meeting(uid, name,uid,-1, attend, revealedStatus);
        
        // Mutates the passed slot's location and status, so each call needs its own TimeSlot.
        ts.setLocation(r.getRoomId());
        ts.setStatus(revealedStatus);
        m.setDuration(ts.getDurationSecond());
        calendar.addMeeting(r, m, ts, true, actualStatus);
        meetings.put(m.getMeetingId(), m);
        return m;
    }
    
    /**
     * Maps learner values to calendar statuses: null or UNKNOWN gives "unknown", FREE gives
     * "possible", TAKEN gives "confirmed", and any other value gives null.
     */
    public static String getStringStatus(Double d) {
        if (d==null) {
            return "unknown";
        }
        if (d.equals(Learner.FREE)) return "possible";
        if (d.equals(Learner.TAKEN)) return "confirmed";
        if (d.equals(Learner.UNKNOWN)) return "unknown";
        return null;
    }
    
    public static void main(String[] args) {
        PropertyConfigurator.configure("radar.properties");
        
        Properties prop = new Properties();
        try {
            FileInputStream in = new FileInputStream("dorvivio.properties");
            prop.load(in);
            in.close();
        } catch (Exception e) {
            logger.log(Level.ERROR, "dorvivio.properties: file not found.");
            System.exit(0);
        }
        
        // Defaults; rooms, prefFile, agentsFile and visibility are overwritten just below from the
        // properties.
        int numPerson = 10;
        int trainSize = -1;
        double visibility;
        double solvability = 0.9;
        boolean randomDensity = false;
        boolean isTest = false;
        String rooms = "dorvivio.rooms";
        String prefFile = "dorvivio.ext";
        String agentsFile = "dorvivio.agents";
        String output = "test";
        boolean generateExtCal = false;
        boolean gen = false;
        boolean htmlOutput = false;
        int i=0;
        Vector hotelsVec = new Vector();
        //default init
        rooms = prop.getProperty("dorvivio.rooms").trim();
        prefFile = prop.getProperty("dorvivio.pref").trim() + ".ext";
        agentsFile = prop.getProperty("dorvivio.agents").trim() + ".agents";
        visibility = Double.parseDouble(prop.getProperty("dorvivio.visibility").trim());
        TimeSlot.setTimezone(prop.getProperty("dorvivio.timezone","EST-0500").trim());
        String hotels = prop.getProperty("dorvivio.hotels").trim();
        
        // -config changes only the file given to parseConfigFile; the properties above always come
        // from dorvivio.properties.
        String configFile = "dorvivio.properties";
        // parameter handling
        while (i<args.length) {
            if (args[i].equals("-room")) {
                if (args.length > ++i)
                    rooms =  args[i];
            } else if (args[i].equals("-config")) {
                if (args.length > ++i)
                    configFile =  args[i];
            } else if (args[i].equals("-agent")) {
                if (args.length > ++i)
                    agentsFile =  args[i]+".agents";
            } else if (args[i].equals("-o")) {
                if (args.length > ++i)
                    output =  args[i];
            } else if (args[i].equals("-g")) {
                generateExtCal = true;
            } else if (args[i].equals("-c")) {
                gen = true;
            } else if (args[i].equals("-l")) {
                generateExtCal = false;
            } else if (args[i].equals("-f")) {
                if (args.length > ++i)
                    prefFile =  args[i]+".ext";
            } else if (args[i].equals("-v")) {
                if (args.length > ++i)
                    visibility =  Double.parseDouble(args[i]);
            } else if (args[i].equals("-t")) {
                isTest = true;
            } else if (args[i].equals("-d")) {
                // A negative -d value switches to a fresh random density drawn each test day.
                if (args.length > ++i) {
                    solvability =  Double.parseDouble(args[i]);
                    if (solvability <0) {
                        randomDensity = true;
                    }
                }
            } else if (args[i].equals("-n")) {
                if (args.length > ++i) {
                    try {
                        numPerson =  Integer.parseInt(args[i]);
                    } catch (Exception e) {
                        logger.log(Level.ERROR, "arg: -n number");
                        System.exit(0);
                    }
                }
            } else if (args[i].equals("-tsz")) {
                if (args.length > ++i) {
                    try {
                        trainSize =  Integer.parseInt(args[i]);
                    } catch (Exception e) {
                        logger.log(Level.ERROR, "arg: -tsz number");
                        System.exit(0);
                    }
                }
            } else if (args[i].equals("-s")) {
                htmlOutput = true;
            }
            
            i++;
        }
        
        // parse the hotel list string to a Vector.
        for(String tmp : hotels.split(",")) hotelsVec.add(tmp.trim());
        SimParameters simParams = new SimParameters();
        
        try {
            simParams.parseConfigFile(configFile);
            simParams.parseAgentsFile(agentsFile);
            simParams.parseRoomFile(rooms+".rooms",hotelsVec);
        } catch (Exception e) {
            e.printStackTrace();
            logger.log(Level.ERROR, "parsing .agents file");
            System.exit(0);
        }
        
        Vector externalrooms = simParams.getExternalRooms();
        Vector localrooms = simParams.getRooms();
        HotelCalendarGenerator generator = new HotelCalendarGenerator(localrooms, externalrooms);
        
        DataSimulator sim;
        // -g generates numPerson users and saves them to prefFile; otherwise the users are loaded
        // from prefFile.
        if (generateExtCal==true) {
            sim = new DataSimulator(externalrooms, numPerson);
            sim.saveUsers(prefFile);
            logger.log(Level.INFO, "users saved into "+prefFile);
        } else {
            sim = new DataSimulator(externalrooms, prefFile);
        }
        
        // Training mode: writes "<rooms>.traindata" and "<rooms>-learned.rank", then returns
        // before any calendar is built.
        if (trainSize>0) {
            Vector training=null;
            training = sim.generateTrainData(trainSize, rooms+".traindata", visibility);
            
            new MemoryBasedLearner(new Matrix2(training)).save(rooms+"-learned.rank");
            
            logger.log(Level.INFO, "Output saved: " + rooms+".traindata" + ", " + rooms+"-learned.rank");
            return;
        }
        TestInfo testInfo = simParams.getTestInfo();
        int startHour = testInfo.getStartHour();
        int endHour = testInfo.getEndHour();
        // Because duration spans the whole window, the slot loop yields exactly one slot when
        // endHour exceeds startHour; with startHour 9 and endHour 17 that is one 9–17 slot, after
        // which h2 equals 17.
        int duration = endHour-startHour;
        logger.log(Level.INFO, "start="+startHour +" dur="+duration +"!!!");
        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        try {
            // Expects a date followed by a zone offset, such as a date ending "-0500"; start and
            // end both begin on that date at startHour, and only their hour fields change per
            // slot.
            start.setTime(new SimpleDateFormat("yyyy-MM-ddZ").parse(testInfo.getStartDate()));
            start.set(Calendar.HOUR_OF_DAY, startHour);
            start.set(Calendar.MINUTE, 0);
            
            end.setTime(new SimpleDateFormat("yyyy-MM-ddZ").parse(testInfo.getStartDate()));
            end.set(Calendar.HOUR_OF_DAY, startHour);
            end.set(Calendar.MINUTE, 0);
        } catch (ParseException e) {
            System.err.println("Calendar Parsing failed");
            e.printStackTrace();
            System.exit(1);
            
        }
        
        // pick the hotel agent.
        AgentInfo agent = null;
        Vector agents = simParams.getAgents();
        // Picks the first agent whose type contains "Hotel"; one must exist, since its user id is
        // read right after the loop.
        for (int p=0;p<agents.size();p++) {
            AgentInfo info = (AgentInfo)agents.get(p);
            if (info.getAgentType().indexOf("Hotel") >=0) {
                agent = info;
                break;
            }
        }
        String hotelUid = agent.getUserId();
        // store original status info
        HashMap simCalendar = new HashMap();
        
        Random rand = new Random();
        for (int day=0; day<testInfo.getTestDays(); day++) {
            if (randomDensity==true) solvability = rand.nextDouble();
            
            Vector preferences = sim.generateCalendar(solvability);
            // localVector is the partly revealed view of preferences, controlled by visibility and
            // the -t flag.
            Vector localVector = DataSimulator.addUncertainty(rand,preferences, visibility,isTest);
            
            for (int h=0;h<externalrooms.size();h++) {
                Room eroom = (Room) externalrooms.elementAt(h);
                // Preferences are indexed by position, so a room's id is expected to equal its
                // index; a mismatch is only printed.
                if (eroom.getId()!= h)
                    System.out.println("Oops. ID doesn't match.");
                String realStatus = getStringStatus((Double)preferences.elementAt(h));
                String localStatus = getStringStatus((Double)localVector.elementAt(h));
                
                if (!localStatus.equals("unknown")) {
                    logger.log(Level.DEBUG, "revealed : "+eroom.getRoomId() + " " + localStatus + " " + realStatus);
                }
                // convert preference info to memory meetings in a calendar.
                int h2=0;
                for (h2=startHour; h2+duration<=endHour; h2=h2+duration) {
                    
                    start.set(Calendar.HOUR_OF_DAY,h2);
                    end.set(Calendar.HOUR_OF_DAY, h2+duration);
                    // TimeSlot takes epoch seconds, hence the division of milliseconds by 1000.
                    TimeSlot cand = new TimeSlot(start.getTime().getTime()/1000, end.getTime().getTime()/1000);
                    // Reduces to: hidden, or true status not "possible". For example, hidden gives
                    // an __UNKNOWN__ meeting, revealed "confirmed" gives a __TAKEN__ one, and
                    // revealed and truly "possible" gives none.
                    if (localStatus.equals("unknown") ||
                            (!localStatus.equals("unknown")&&!realStatus.equals("possible"))) {
                        Meeting m = generator.createUnknownMeeting(eroom, hotelUid, cand, localStatus, realStatus);
                        simCalendar.put(m.getMeetingId(), realStatus);
                    }
                }
                // in case, the endHour can't be divisible by "duration".
                if (h2!=endHour) {
                    start.set(Calendar.HOUR_OF_DAY,h2);
                    end.set(Calendar.HOUR_OF_DAY,endHour);
                    TimeSlot cand = new TimeSlot(start.getTime().getTime()/1000, end.getTime().getTime()/1000);
                    if (localStatus.equals("unknown") ||
                            (!localStatus.equals("unknown")&&!realStatus.equals("possible"))) {
                        Meeting m = generator.createUnknownMeeting(eroom, hotelUid, cand, localStatus, realStatus);
                        simCalendar.put(m.getMeetingId(), realStatus);
                    }
                }
            }
            // Moves both calendars to the next test day while keeping the hour fields.
            start.add(Calendar.DAY_OF_YEAR,1);
            end.add(Calendar.DAY_OF_YEAR,1);
        }
        logger.log(Level.INFO, "ext");
        
        if (gen==true) {
            // -c adds random entries to the local calendar through the inherited generator.
            generator.generateRandomCalendar(simParams, null, false);
        }
        logger.log(Level.INFO, "local");
        
        generator.generateRoomRequests(simParams);
        logger.log(Level.INFO, "requests");
        
        try {
            BufferedWriter out = new BufferedWriter(new
                    FileWriter(output+".sharedroomcalendar"));
            out.write(generator.getCalendar().toParseString() + "\n");
            out.close();
            
            BufferedWriter out2 = new BufferedWriter(new
                    FileWriter(output+".rsim"));
            // One line per placeholder: meeting id, a space, then its true status.
            for (String status : (Set<String>)simCalendar.keySet()) {
                String s = (String)simCalendar.get(status);
                out2.write(status + " " +s + "\n");
            }
            out2.close();
            BufferedWriter out3 = new BufferedWriter(new
                    FileWriter(output+".meetings"));
            for (int n = 0; n<generator.getMeetings().size(); n++) {
                Meeting m = (Meeting)generator.getMeetings().get(n);
                // Meetings whose toParseString(0L) is null are left out; "---" follows each
                // written entry except the one at the last index.
                String str = m.toParseString(0L);
                if (str!=null) {
                    out3.write(m.toParseString());
                    if (n!=generator.getMeetings().size()-1) {
                        out3.write("---\n");
                    }
                }
            }
            out3.close();
            
            BufferedWriter requestsout = new BufferedWriter(new
                    FileWriter(output+".requests"));
            StringBuffer requests_sb = new StringBuffer();
            // Requests are written as one Lisp-style list headed "templates", one template per
            // line.
            requests_sb.append("(templates \n");
            for (int m=0; m<generator.getRequests().size(); m++) {
                RoomTemplate req = (RoomTemplate)generator.getRequests().get(m);
                requests_sb.append(req.toLispList() + "\n");
            }
            requests_sb.append(")");
            requestsout.write(requests_sb.toString());
            requestsout.close();
            
            // -s also writes an HTML view of the shared calendar using the loaded properties.
            if (htmlOutput==true) {
                logger.log(Level.INFO, "generation done. saving into html. may take a few seconds.");
                generator.calendar.quickHtml(output + ".html", prop);
            }
            
            logger.log(Level.INFO, "Output saved:" + 
                    output+".sharedroomcalendar" + ", "+output+".meetings" +
                    (htmlOutput==true? (", " + output+".html (for a quick view)"):"") );
            
            
        } catch (Exception e) {e.printStackTrace();}
    }
}

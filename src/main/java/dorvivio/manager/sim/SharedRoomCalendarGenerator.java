/*
 * Generates simulated room-booking data. It fills each room's hourly grid with one-hour meetings
 * up to a target fill rate, records them in a SharedRoomCalendar and a meeting map, and then
 * builds random RoomTemplate requests. generate parses options and loads config, agents and rooms
 * through SimParameters. It then runs generateRandomCalendar before generateRoomRequests, because
 * the latter reuses the agents and possibleTimes fields the former sets, and writes the meetings,
 * calendar and requests files. The -mgen mode calls generate repeatedly with derived file names,
 * while createCrisis separately fills every room with fixed day-long meetings and writes its own
 * calendar and meetings files.
 */
package dorvivio.manager.sim;

import dorvivio.manager.data.EnumRequirement;
import dorvivio.manager.data.Meeting;
import dorvivio.manager.data.NumericRequirement;
import dorvivio.manager.data.Requirement;
import dorvivio.manager.data.Room;
import dorvivio.manager.data.RoomTemplate;
import dorvivio.manager.data.SharedRoomCalendar;
import dorvivio.manager.data.TimeSlot;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Random;
import java.util.Vector;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 *  Creates random meetings for the rooms in the room file,
 *  also creates the associated shared room calendar.
 *  
 *  Also creates random requests.
 */
public class SharedRoomCalendarGenerator {
   
    static Logger logger = Logger.getLogger(HotelCalendarGenerator.class.getName());   
    
    /** must be inserted into sharedRoomCalendar
     * meetingId -> Meeting
     */
    protected HashMap meetings;
    /**
     * Receives every generated meeting; createCrisis replaces it with a fresh calendar and
     * setCalendar can swap it.
     */
    SharedRoomCalendar calendar;
    /**
     * Null until generateRoomRequests runs, which replaces it with a new Vector on each call.
     */
    Vector requests; //RoomTemplate
    /**
     * Hourly start slots for the whole test window, indexed like the second dimension of the
     * occupancy grid; set by generateRandomCalendar, or on demand by generateRoomRequests.
     */
    private TimeSlot possibleTimes[];

    /**
     * Filled from SimParameters; generateRoomRequests makes the last element the initiator of
     * every request.
     */
    Vector agents;
    /**
     * Row order of the occupancy grid and of the HTML table follows this Vector's order.
     */
    Vector rooms;

	Random rand = new Random();
	/**
	 * Next numeric suffix for ids; both meetings and requests advance it, so within one instance
	 * all ids form one increasing sequence.
	 */
	int mtgIdCnt = 1;
    
	/**
	 * Static, so a -mid value also applies to the recursive runs made in -mgen mode.
	 */
	static String mtgIdPrefix = "";

    /**
     * The array index serves as the requirement type in generateRoomRequests, whose usedTypes
     * array is sized from this length.
     */
    public static RequirementInfo[] requirementList = {
        new RequirementInfo("capacity",5,1200, true),
        new RequirementInfo("ConferenceCapacity",5,70, true),
        new RequirementInfo("ClassroomCapacity",5,425, true),
        new RequirementInfo("TheaterCapacity",5,800, true),
        new RequirementInfo("HollowSqCapacity",5,120, true),
        new RequirementInfo("UShapeCapacity",5,80, true),
        new RequirementInfo("BanquetCapacity",5,700, true),
        new RequirementInfo("ReceptionCapacity",5,1200, true),
    };

  
    /**
     * Number of random probe rounds chooseRandomFreeTime makes before it gives up with -1.
     */
    static int NUMTRY = 3;
    /**
     * Separate static generator used only for request durations, shared by all instances.
     */
    public static Random durRand = new Random();  
    
    /**
     * Leaves the calendar without rooms; createCrisis adds its own rooms after loading the room
     * file.
     */
    public SharedRoomCalendarGenerator() {
        calendar = new SharedRoomCalendar();
        meetings = new HashMap();
        
        
    }
    
    /**
     * Registers every room in the given order; an element that is not a Room throws
     * ClassCastException.
     */
    public SharedRoomCalendarGenerator(Vector rooms) {
        calendar = new SharedRoomCalendar();       
        meetings = new HashMap();
        for (int i=0; i < rooms.size(); i++) {
            calendar.addRoom((Room)rooms.get(i));
        }
    }
    
    /**
     * Builds a new Vector from the map values on each call, so the order follows HashMap
     * iteration, not creation order.
     */
    public Vector getMeetings() { return new Vector(meetings.values()); }
    public SharedRoomCalendar getCalendar() { return calendar; }
    public void setCalendar(SharedRoomCalendar c) { calendar = c; }
    
    public Vector getRequests() { return requests; }

   
    
    /** get utilization rate for a room */
    public double getDensity(Room rm, TestInfo testInfo) {
        // The room argument is ignored and every room shares the test's fill percentage, which is
        // why generateRandomCalendar passes null.
        return testInfo.getPctFilled();
    }
     
    /**
     * Return a list of possible time slots at which a room can book. Based on tInfo.
     */
    public TimeSlot[] getPossibleTimes(TestInfo tInfo) {
               
        int startHour = tInfo.getStartHour();
        int endHour = tInfo.getEndHour();
        logger.log(Level.INFO, "start="+startHour+" end="+endHour);
        // One slot per hour per day; for example, start 8, end 18 and 3 test days give 30 slots.
        int span = (endHour-startHour)*tInfo.getTestDays();
        
        TimeSlot[] timeslots = new TimeSlot[span];
        
        //generate all possible start hour time
        Calendar c = Calendar.getInstance();
        try {
            // The start date must match the pattern of date followed by an RFC 822 zone; on a
            // parse failure the JVM exits with status 1.
            c.setTime((new SimpleDateFormat("yyyy-MM-ddZ")).parse(tInfo.getStartDate()));
        } catch (ParseException e) {
            System.err.println("Calendar Parsing failed");
            e.printStackTrace();
            System.exit(1);            
        }
        c.set(Calendar.HOUR_OF_DAY,startHour);
        c.set(Calendar.MINUTE,0);
        
        // generate the possible array of times.
        for (int i=0; i<span;i++) {
            // Checked before each slot, so the hour rolls to startHour on the next day once it
            // reaches endHour; start 8, end 10 and 2 days give hours 8, 9, 8, 9.
            if (c.get(Calendar.HOUR_OF_DAY) >= endHour) {
                c.add(Calendar.DAY_OF_YEAR,1);
                c.set(Calendar.HOUR_OF_DAY,startHour);
            }
            // TimeSlot gets epoch seconds; HOUR_OF_DAY is set in the JVM's default time zone,
            // since Calendar.getInstance uses it.
            timeslots[i] = new TimeSlot(c.getTime().getTime()/1000); // ms -> sec
            c.add(Calendar.HOUR_OF_DAY,1);
            
        }
        return timeslots;
    }
 
    /** try to find free time slot that is starting by a possible start time... */
    public int chooseRandomFreeTime(String[][] calendar, int rmNum) {
       
       boolean found = false;
       int trycnt = 0;
       int timeNum = -1;
       // Up to NUMTRY rounds; each round draws one random index and, if that cell is taken, scans
       // a small window around it.
       while (!found && trycnt++ < NUMTRY) {
          // try a random possible time
          timeNum = Math.abs(rand.nextInt()) % calendar[rmNum].length;

          // A free random pick is returned at once.
          if (isFree(calendar[rmNum][timeNum])) {
              found = true;
              return timeNum;
          } else { //try other times
              // The sign of this coin flip picks the scan direction; odd negative values give -1,
              // so each direction has an even chance.
              if (rand.nextInt() % 2 == 0) {
                  // Scans from timeNum+1 down to timeNum-2, clamped to the row; timeNum 5 checks
                  // 6, 5, 4, 3 and returns the first free one.
                  for (int j = Math.min(timeNum+2,calendar[rmNum].length)-1; j >= Math.max(0,timeNum-2);j--) {
                     if (isFree(calendar[rmNum][j])) {
                        return j;
                     }
                  }
              } else {
                  // Same window scanned upward; timeNum 5 checks 3, 4, 5, 6.
                  for (int j = Math.max(0,timeNum-2); j < Math.min(timeNum+2,calendar[rmNum].length);j++) {
                     if (isFree(calendar[rmNum][j])) {
                        return j;
                     }
                  }
               }
          }
     
       }
       if (found) {
           return timeNum;
       }
       // -1 tells generateRandomCalendar to count a failed try and draw again.
       return -1;
     }
    
    /** find the number of slots filled for the room */
    public int numSlotsFilled(int rmNum, String[][] calendar) {
      // Counts the non-null cells in the room's row, which is the number of meetings placed there.
      int filledCount = 0;
      for (int j=0; j < calendar[rmNum].length; j++) {
         if (!isFree(calendar[rmNum][j])) {
              filledCount++;
         }
     }
     return filledCount;      
   }
     
    /** check if time slot is free */
    public boolean isFree(String slot) {
        // A slot is free exactly when it holds no meeting id; any non-null string, even an empty
        // one, counts as taken.
        if (slot == null) return true;
        return false;
    }

    
    /**
     *  Swaps around elements in the list.
     */
    private void shuffleList(LinkedList l) {
        // Swaps each position with a uniformly chosen position; on a LinkedList, get and set walk
        // the list, so each pass costs linear time per step.
        for (int i=0; i < l.size(); i++) {
            Object o1 = l.get(i);
            int r = rand.nextInt(l.size());
            l.set(i,l.get(r));
            l.set(r,o1);
        }
    }   
    
    
    /**
     *  Creates one hour meetings until each room's calendar is filled to the test density.
     * If fillAll is true then will generate a meeting every hour.
     * If mtgFile is given, an html view of the calendar is written to mtgFile.html.
     */
    public void generateRandomCalendar(SimParameters params, String mtgFile, boolean fillAll) {
        TestInfo testInfo = params.getTestInfo();
        
        // Stored in fields, because writeCalendarHtml and generateRoomRequests read them later;
        // this method must run first for them to be set.
        agents = params.getAgents();
        rooms = params.getRooms();
        
        Meeting m;
        
        possibleTimes = getPossibleTimes(testInfo);
        //set up the calendar
        String[][] calendar = new String[rooms.size()][possibleTimes.length];
 
        // Java already starts array elements at null; this loop makes the all-free starting grid
        // explicit.
        for (int i=0; i < rooms.size(); i++) {
            for (int j=0; j < possibleTimes.length; j++) {
               calendar[i][j] = null;
            }
        }
  
        
        for (int i=0; i < rooms.size(); i++) {
            Room rm = (Room) rooms.get(i);
            // Truncated toward zero; 30 slots at 0.5 give 15, and at 0.49 give 14.
            int numToFill = (int)(possibleTimes.length * getDensity(null,testInfo));
            if (fillAll)  numToFill = possibleTimes.length;
            int taken = 0;
            
            //Build Calendar
            int maxTries = numToFill * 3;
            // Each pass of the loop below consumes one try, whether or not it places a meeting.
            int numTries = 0;
                 
         while (taken < numToFill) {
            
            
            // After more than numToFill*3 tries the room is left under-filled and the achieved
            // ratio taken/numToFill is logged; if numToFill is 0, the loop never runs.
            if (numTries++ > maxTries) {
                logger.log(Level.INFO,"stop app="+((double) taken / numToFill));
                break;
            }
                               
            int index = chooseRandomFreeTime(calendar,i);
            // An index past the grid ends the JVM with status 0.
            if (index >= possibleTimes.length) {
                System.out.println("Invalid time "+index+" "+possibleTimes.length);
                System.exit(0);
            }
            // -1 still used up a try, so rooms that are hard to fill stop at the try budget.
            if (index < 0) continue;
            
            m = null;
            
             
                int capacity = 0;               
                
                // Needs at least one agent; nextInt throws IllegalArgumentException on a zero
                // bound.
                int aIndex = rand.nextInt(agents.size());
                String occupant = ((AgentInfo)agents.get(aIndex)).getUserId();
                String agentType = ((AgentInfo)agents.get(aIndex)).getAgentType();

                // the organizer is never one of the last two agents
                int guestAgentIndex = rand.nextInt(agents.size()-2);
                // The bound agents.size()-2 needs at least three agents, or nextInt throws
                // IllegalArgumentException.
                String meetingOrganizer = ((AgentInfo)agents.get(guestAgentIndex)).getUserId();
                
                int type = getRandomMeetingType();
                                
                // The id is the prefix plus the counter; with an empty prefix and a counter of 7
                // the id is "7".
                m = new Meeting("null", mtgIdPrefix+mtgIdCnt++,meetingOrganizer,type,new Vector());
                m.addAttendant(meetingOrganizer);              
                            
                // Storing the id marks the cell as taken for chooseRandomFreeTime and
                // numSlotsFilled.
                calendar[i][index] = m.getMeetingId();
           
                
                TimeSlot timeSlot = new TimeSlot(possibleTimes[index]); 
                
                m.setTimeSlotStatus(meetingOrganizer, timeSlot, "confirmed");                //make it confirmed                 
                // The duration comes from the slot's own length in seconds.
                m.setDuration(timeSlot.getDurationSecond());
                
                this.calendar.addMeeting(rm ,m,timeSlot,true);

                // Ids come from the shared counter, so each put adds a new entry.
                meetings.put(m.getMeetingId(),m);
                       
                taken++; //for while check
            }
            
            logger.log(Level.INFO,"R:"+rm.getRoomId()+" numToFill = "+numToFill+" taken="+taken);
                                   
        }//for all rooms
        
          for (int i=0; i < rooms.size(); i++) {       
            Room rm = (Room) rooms.get(i);

            // Achieved fill fraction; 14 filled cells out of 30 give about 0.467, logged next to
            // the goal.
            double appr = (numSlotsFilled(i,calendar) * 1.0) / possibleTimes.length;
             
            logger.log(Level.DEBUG,"Room "+rm.getRoomId()+"'s calendar is filled to pct:"
                                 +appr+", goal: "+getDensity(rm,testInfo));
        }
          
        if (mtgFile != null) {
            try {
               // The file name is mtgFile plus ".html"; generate passes the calendar file name, so
               // the preview sits beside it. Write errors are printed, not thrown.
               BufferedWriter calWriter = new BufferedWriter(new FileWriter(mtgFile+".html"));  
                 String calHtml = writeCalendarHtml(calendar, testInfo);
                 calWriter.write(calHtml);
                 calWriter.close();
            } catch (Exception e) {
                System.out.println("Error in writing calendar into html: "+e.toString());
            }
        }
    }

    /**
     * Reads the rooms and possibleTimes fields, so it needs a prior generateRandomCalendar; free
     * cells are green and taken cells show the meeting id.
     */
    public String writeCalendarHtml(String[][] calendar, TestInfo tInfo) {
        int numFree = 0;
        int numTaken = 0;
       StringBuffer str = new StringBuffer("<html>");
	   int startHour = tInfo.getStartHour();
       int endHour = tInfo.getEndHour();
       str.append("start="+startHour+" end="+endHour+"<br>\n");

       str.append("<table border=1>\n");
	   int numHoursADay = endHour-startHour;
  
        //header
        str.append("<tr><td>Rooms\\Time</td>\n");
        str.append("<td bgcolor=red>&nbsp;</td>");         
        // The header has a red separator before the first day and after each day's hour columns.
        for (int j=0; j < tInfo.getTestDays(); j++) {
            for (int i=0; i < numHoursADay; i++) {
                str.append("<td>").append(i+startHour).append("</td>");
            }
            str.append("<td bgcolor=red>&nbsp;</td>");         
        }
        str.append("</tr>\n");
        
        for (int i=0; i < rooms.size(); i++) {
            Room rm = (Room) rooms.get(i);
            str.append("<tr><td>").append(rm.getRoomId()).append("</td>\n");            
            for (int j=0; j < possibleTimes.length; j++) {
                // possibleTimes holds exactly numHoursADay slots per day, so this is true at each
                // day boundary; with 10 hours a day, red cells precede columns 0, 10 and 20.
                if (j % numHoursADay == 0) {
                    str.append("<td bgcolor=red>&nbsp;</td>");
                }
                if (calendar[i][j] == null){
                    str.append("<td bgcolor=green>&nbsp;</td>");
                    numFree++;
                } else {
                   str.append("<td>").append(calendar[i][j]).append("</td>");
                    numTaken++;
                }
            }
             str.append("</tr>\n");
           
        }
        str.append("</table>");
        // The totals count grid cells, so free plus taken equals rooms times slots.
        str.append("Free:").append(numFree).append(",taken:").append(numTaken);
        str.append("</html>");
        return str.toString();
    }
    
    /** creates the random requests for rooms to these agents   
     * DO AFTER creating the calendar */
    public void generateRoomRequests(SimParameters params) {
        // Score given to the single attendant of each request.
        final double MAXSCORE = 10.0;
        requests = new Vector(); 
        TestInfo testInfo = params.getTestInfo();
        int numRequests = testInfo.getNumNewRequests();
        // These fallbacks let requests be built without a calendar; otherwise they reuse the state
        // left by generateRandomCalendar.
        if (agents == null) agents = params.getAgents(); // no calendar was generated
        if (possibleTimes == null) possibleTimes = getPossibleTimes(testInfo);
        // An empty agent list makes lastElement throw NoSuchElementException.
        String initiator = ((AgentInfo)agents.lastElement()).getUserId();
        RoomTemplate rt;   
        Requirement newReq;
        
             
       for (int i = 0; i < numRequests; i++) {                  
           
          //choose a random attendant, the last agent initiates all requests
           rt = new RoomTemplate();
           
           // Any agent may be drawn, including the initiator itself.
           int aIndex = rand.nextInt(agents.size());
           String attendant = ((AgentInfo)agents.get(aIndex)).getUserId();                
           String agentType = ((AgentInfo)agents.get(aIndex)).getAgentType();

           rt.initiator = initiator;
           rt.msgId = "NEW";
           // Continues the meeting counter; after 15 meetings the counter is 16, so the first
           // request id is the prefix plus "16".
           rt.meetingId = mtgIdPrefix+mtgIdCnt++;

           rt.addAttendant(attendant,MAXSCORE);

           
           int mtgType = getRandomMeetingType();
           rt.setPredefinedKind(Meeting.getTypeString(mtgType));
           // The start is drawn uniformly over all days and hours of the test window.
           int startTimeIndex = rand.nextInt(possibleTimes.length);
           // One to six hours, drawn from durRand.
           int dur = durRand.nextInt(6)+1;
            
           //keep the slot within the day
           int daystart = possibleTimes[startTimeIndex].st() ;
           // Capped by endHour minus the value from st(); with endHour 18 and a value of 15, a
           // draw of 5 becomes 3.
           dur = Math.min(dur,testInfo.getEndHour()-daystart);
           rt.addTimeSlot(new TimeSlot(possibleTimes[startTimeIndex].getStartTimeString(),dur), "possible");
           // Seconds, so 3 hours give 10800.
           rt.setDuration(dur * 3600);

           // variable sized requirements arrays
           boolean[] usedTypes = new boolean[requirementList.length]; // init to false, all not used
           // Repeated draws of a type are skipped, so a request can get fewer requirements than
           // requested; the draws 2, 5, 2 yield two.
           for (int z=0; z < testInfo.getRequestFieldsRequired(); z++) {
               int reqType = rand.nextInt(usedTypes.length);
               RequirementInfo ri = requirementList[reqType];
               if (!usedTypes[reqType]) {
                  newReq = generateRandomRequirement(reqType);  
                  rt.requirements.add(newReq);
                  usedTypes[reqType] = true;
               } 
           }

           // and put in the vector
           requests.add(rt);
       } //for all requests

    }
    
    /** generate value */
    private Requirement generateRandomRequirement(int type) {
        RequirementInfo ri = requirementList[type];
        int min, max, tgt;
        double minr, maxr;

        // Enum branch: one random value is taken, and AVAILABLE also admits IN_ROOM; the
        // requirement gets a fixed 0.7 and a random float in [0,1).
        if (ri.enumVals != null)  {
                //generate a indefinite enum value
           
            ArrayList option = new ArrayList();
            option.add(ri.enumVals[rand.nextInt(ri.enumVals.length)]);
              
            if (option.contains("AVAILABLE")) {
                option.add("IN_ROOM");              
            }
              
           return new EnumRequirement(ri.name,0.7f,rand.nextFloat(),option);
        } else {
            // Equal bounds give a fixed requirement with min, max and target all the same.
            if (ri.max == ri.min) { //fixed target
                min = ri.max; max = ri.max; tgt = ri.max;
            } else {
                // Each draw lies in [ri.min, ri.max-1], so the listed max is never produced; with
                // 5..70, draws 40 and 12 give min 12, max 40 and a target in [12,39]. A max below
                // min makes nextInt throw.
                minr =  (rand.nextInt(ri.max - ri.min) + ri.min);
                maxr =  (rand.nextInt(ri.max - ri.min) + ri.min);
                min = (int)(Math.min(minr,maxr));
                max = (int)(Math.max(minr,maxr));
                if (min != max)
                    tgt = min + rand.nextInt(max-min); // between min and max
                else tgt = min; // min==max, then picks that
            }
            
            // Numeric requirements get a fixed 0.1 and a random float.
            return new NumericRequirement(ri.name, 0.1f,rand.nextFloat(),min,max,tgt);
           
        }
    }
    
    /**
     * Picks one of three type codes with equal chance; requests turn the same code into a kind
     * with Meeting.getTypeString.
     */
    public int getRandomMeetingType() {
        int[] types = {5,4,6};      
        return types[rand.nextInt(types.length)];
    }

    /**
     * The target lies in [10,99] and is used as min, max and target alike.
     */
    public NumericRequirement getRandomCapacityReq() {
       int maxCap = 100; int minCap = 10;
       int tgt = rand.nextInt(maxCap - minCap) + minCap;
       return new NumericRequirement("capacity", .5, .5, tgt, tgt, tgt); 
    }
    
    /**
     * Picks one of two projector values with equal chance; the score is a tenth from 0.0 to 0.9.
     */
    public EnumRequirement getRandomProjectorReq() {
        String[] projectors = { "STATIONARY","MOVABLE"};
        String option;
        int index = rand.nextInt(projectors.length);       
        {
            option = projectors[index];
            if (option.equals("NONE")) {
                return null;
            }
            ArrayList al = new ArrayList();
            al.add(option);
             
            double score = rand.nextInt(10)/10.0;            
            return new EnumRequirement("projector",1.0f,(float)score,al);
        }
    }
    
       
      /**
       * Returns one of two room type strings with equal chance.
       */
      public String getRandomRoomType() {
        String[] roomType = {  "CLASSROOM",  "CONFERENCE"};
        return roomType[rand.nextInt(roomType.length)];
    }
        

    /**
     * An existing file ends the JVM with status 0, so outputs are never overwritten; in -mgen mode
     * this stops the whole batch at the first existing name.
     */
    public static void checkFileExists(String s) {
        try {
            File f = new File(s);
            if (f.exists()) {
                System.out.println(s+" already exists.");
                System.out.println("Please remove file or specify a different output file .");
                System.exit(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public final static String usage = "Usage:\n\tSharedRoomCalendarGenerator\n"+
                    "\t   -gen in_agents in_rooms out_meetings out_sharedroomcalendar out_requests \n"+
                    " or \n\t   -gen in_agents in_rooms out_meetings out_sharedroomcalendar out_requests in_owners\n"+
                    " or \n\t   -mgen [directory-name] [N:# of requests]\n"+
                    "\t(Note: in -mgen mode the directory must already contains\n\t"+
			    	 "<e0.agents> file and <e0.rooms> file. \n\tRunning this will generate \n\t"+
                     "<N> .requests, .sharedroomcalendar, and .meetings files)";
    
    
    public static void generate(String argv[]) {

		// Either six or more arguments, or exactly "-mgen dir N".
		if (argv.length < 6 && !(argv.length == 3 && argv[0].equals("-mgen"))) {
            System.out.println(usage);
			System.exit(1);
		}
		
		int cnt = 0;		
        String agentsFName = null;
        String roomsFName = null;
        String mtgFName = null;
        String ownerName=null;
        String densityFName=null;
        String meetingsFName = null;
        String calendarFName = null;
        String requestsFName = null;  
        String configFName = "dorvivio.properties";
        
        int hotelTest=0;
        boolean genDensity = false;
        int testCount = 0;
        
        for (int i=0; i < argv.length; i++) {
            // Recurses once per k with e<k>.meetings, e<k>.sharedroomcalendar and e<k>.requests in
            // dir. Each run gets a new generator, so ids restart at 1 and the default config file
            // is used. Any exception, such as a non-numeric N, is printed with the usage text.
            if (argv[i].equals("-mgen")) {
                String fdirName = "e"; 
                try {  
                    String dirName = argv[1]; //dirName
                    fdirName = "e";
                    int times = Integer.parseInt(argv[2]);
                    String[] newargv = {"-agent", null, "-room", null, "-mt", null, "-sc", null, "-req", null};
                    newargv[1] = dirName+File.separator+"e0.agents";
                    newargv[3] = dirName+File.separator+"e0.rooms";
                    for (int k=1; k <= times; k++) {
                    	String newFNameBase = fdirName+String.valueOf(k)+".";
                    	newargv[5] = dirName+File.separator+newFNameBase+"meetings"; 
                    	newargv[7] = dirName+File.separator+newFNameBase+"sharedroomcalendar"; 
				    	newargv[9] = dirName+File.separator+newFNameBase+"requests";
				    	generate(newargv);
                    } 
                } catch (Exception e) {                    
                    e.printStackTrace();
                    String msg =
                    "\n\nUSAGE: -mgen [directory-name] [N:# of requests]\n\n" 
                    +"Note: The directory must already contains <e0.agents> file and <e0.rooms> file. "
                    + "Running this will generate N .requests, .sharedroomcalendar, and .meetings files";
              
                    System.out.println(msg);
                }
                return;
               
            } else if (argv[i].equals("-mid")) {
                // Each value option takes the next argument; when none is left, the option is
                // ignored.
                ++i;
                if (i < argv.length) mtgIdPrefix = argv[i];
            }
            else if (argv[i].equals("-agent")) {
                ++i;
                if (i < argv.length) agentsFName = argv[i];
            }
            else if (argv[i].equals("-room")) {
                ++i;
                if (i < argv.length) roomsFName = argv[i];
            }
            else if (argv[i].equals("-density")) {
                ++i;
                if (i < argv.length) densityFName = argv[i];
            }
            
            else if (argv[i].equals("-owner")) {
                ++i;
                if (i < argv.length) ownerName = argv[i];         
            }
            else if (argv[i].equals("-discount")) {
                ++i;
                // Sets the static Room.lambda for the whole JVM.
                if (i < argv.length)  Room.lambda = Double.parseDouble(argv[i]);         
            }
            else if (argv[i].equals("-config")) {
                ++i;
                if (i < argv.length) configFName = argv[i];         
            }
            else if (argv[i].equals("-mt")) {
                ++i;
                if (i < argv.length) {
                   meetingsFName = argv[i];
                   checkFileExists(meetingsFName);
                }
            }
            else if (argv[i].equals("-sc")) {
                ++i;
                if (i < argv.length) {
                   calendarFName = argv[i];
                   checkFileExists(calendarFName);
                }
            }
            else if (argv[i].equals("-req")) {
                ++i;
                if (i < argv.length) {
                   requestsFName = argv[i];
                   checkFileExists(requestsFName);
                }
            }
            else if (argv[i].equals("-hotel")) {
                hotelTest = 1;
            }
            else if (argv[i].equals("-gendensity")) {
                ++i;
                if (i < argv.length) {
                    genDensity = true;
                    testCount = Integer.parseInt(argv[i]);
                }
                //generate density file with testCount tests
            }
        }
        // These five files are required, whatever other options were given.
        if (agentsFName == null || roomsFName == null || meetingsFName == null
                || calendarFName == null || requestsFName == null) {
            System.out.println(usage);
            System.exit(1);
        }
        try {
            SimParameters sp = new SimParameters();
           
        	System.out.print("parsing...");System.out.flush();
            // Config is parsed first, then agents, then rooms; the generator is then built from
            // the parsed rooms.
            sp.parseConfigFile(configFName);
            sp.parseAgentsFile(agentsFName);
            sp.parseRoomFile(roomsFName);
            System.out.println(" done.");System.out.flush();

			SharedRoomCalendarGenerator scg = new SharedRoomCalendarGenerator(sp.getRooms());
           
			if(genDensity) {

                // Density generation ends the JVM before any calendar or request is built.
                sp.generateDensityFile(densityFName, testCount);
			    System.out.println("Density file "+densityFName+" was generated!");
			    System.exit(0);
           }  

           // if there is a density file, use it.
		   if(densityFName!=null) {
			    // Parsed before generateRandomCalendar reads sp.
			    sp.parseDensityFile(densityFName);
           }
           
           // fillAll is false, so the fill rate decides how many slots each room gets.
           scg.generateRandomCalendar(sp, calendarFName, false); 
           
           System.out.println("generated shared cal...");
           // Must follow the calendar step, which sets the agents and possibleTimes that request
           // generation reuses.
           scg.generateRoomRequests(sp);
          
           
           // write the files to disk.
           BufferedWriter bw = new BufferedWriter(new FileWriter(meetingsFName));
           // Meetings are separated by "---" lines, with no separator after the last index; a
           // meeting whose toParseString is null is skipped.
           for (int i=0; i < scg.getMeetings().size(); i++) {
           		Meeting m = (Meeting) scg.getMeetings().get(i);
          		if (m.toParseString()  != null) {           
                   bw.write(m.toParseString());
                   if (i != scg.getMeetings().size()-1) bw.write("---\n");
          		}
           }
           bw.close();
           
          // save the shared room calendar
          BufferedWriter bwParse = new BufferedWriter(new FileWriter(calendarFName));
          bwParse.write(scg.getCalendar().toParseString()+"\n");
          bwParse.close();          
          scg.setCalendar(scg.getCalendar());
              
         
          //save requests
          bw = new BufferedWriter(new FileWriter(requestsFName));
          StringBuffer sb = new StringBuffer();
          // The requests file is "(templates", then each template's Lisp form on its own line,
          // then ")".
          sb.append("(templates \n");
          for (int i=0;i < scg.getRequests().size(); i++) {
             RoomTemplate r = (RoomTemplate) scg.getRequests().get(i);
             sb.append(r.toLispList()+"\n");
          }
          sb.append(")");
          bw.write(sb.toString());
          bw.close();          
     
        }
        catch (IOException ioe) {
            // IO errors are printed and the method returns without exiting.
            System.err.println(ioe);
            System.err.println("Error generating calendars in SharedRoomCalendarGenerator. Quitting.");
            
        }
       
    }
    
    /**
     * Fills every room with an all-day meeting on each of four days; rooms in
     * theBuilding are marked unavailable on days 0, 2 and 3.
     * meetingId all starts with prefix
     */
    public void createCrisis(String roomsFile, String mtgPrefix, String owner, String outputFNameBase,String theBuilding) {
            try {
            int type = 6;
            Meeting m;
            int cnt = 0;
       
            // Each index pairs a start string with an end string, one pair per day for four days.
            String[] eventStArray = {"2006-03-20 [07:00 -0500]", "2006-03-21 [07:00 -0500]",
                                     "2006-03-22 [07:00 -0500]", "2006-03-23 [07:00 -0500]" };
            String[] eventEtArray = {"2006-03-20 [21:00 -0500]", "2006-03-21 [21:00 -0500]",
                                     "2006-03-22 [21:00 -0500]", "2006-03-23 [21:00 -0500]" };
           
            // Day indices 0, 2 and 3 mark the unavailable days.
            Vector crisisDays = new Vector();
            crisisDays.add(new Integer(0));
            crisisDays.add(new Integer(2));
            crisisDays.add(new Integer(3));
           
            SimParameters sp = new SimParameters();
            sp.parseRoomFile(roomsFile);
            // Replaces the rooms, calendar and meetings fields, discarding any earlier generated
            // state.
            rooms = sp.getRooms();
            
            calendar = new SharedRoomCalendar();       
            meetings = new HashMap();
            for (int i=0; i < rooms.size(); i++) {
                calendar.addRoom((Room)rooms.get(i));
            }
          
             // for each room.
             Room rm;
            for (Enumeration en=rooms.elements(); en.hasMoreElements();) {
                rm = (Room) en.nextElement();
                    for (int i=0; i < eventStArray.length; i++) {
                        // The count runs across all rooms and days; with prefix conf, the second
                        // room's first day is conf4.
                        String title = mtgPrefix+(cnt++);
                        // Only rooms whose building equals theBuilding get the marker, for example
                        // __UNAVAILABLE__conf4.
                        if (crisisDays.contains(new Integer(i)) && rm.getBuilding().equals(theBuilding)) {
                            title = "__UNAVAILABLE__"+title;
                        }
                        m = new Meeting(owner, title, owner, type, new Vector());
                        m.addAttendant(owner);
                        TimeSlot timeSlot = new TimeSlot(eventStArray[i],eventEtArray[i]);
                        m.setTimeSlotStatus(owner, timeSlot, "confirmed");
                        // Only a diagnostic; the meeting is still added.
                        if (m.getConfirmedTimeSlot() == null) {
                          System.out.println("no confirmed slot?"+m.toString());
                        }

                        calendar.addMeeting(rm, m, timeSlot, true);
                        meetings.put(m.getMeetingId(),m);
                     }
                 
            }//for all rooms
                     
           
		   // write out the shared room calendar
            BufferedWriter bw = new BufferedWriter(new FileWriter(outputFNameBase+".sharedroomcalendar"));
            bw.write(getCalendar().toParseString()+"\n");
            bw.close();

            // Same "---" separated format that generate writes.
            bw = new BufferedWriter(new FileWriter(outputFNameBase+".meetings"));
            // write out the meetings
            for (int i=0; i < getMeetings().size(); i++) {
            		Meeting om = (Meeting) getMeetings().get(i);
            		if (om.toParseString(0L)  != null) {
                		bw.write(om.toParseString());
                		if (i != getMeetings().size()-1) bw.write("---\n");
             		}
            }
            bw.close();
                  
        } catch (Exception e) {
            // Any failure, including a bad rooms file, is printed and the method returns.
            e.printStackTrace();
        }
    }
    
    public static void main(String argv[]) {
    	// argv[0] is read at once, so at least one argument is required; -crisis uses the fixed
    	// rooms file conference.rooms and prefix conf, with argv[1] as the output base and argv[2]
    	// as the building.
    	if (argv[0].equals("-crisis")) {
            	new SharedRoomCalendarGenerator().createCrisis("conference.rooms","conf","Robin",argv[1], argv[2]);
            } else {
               generate(argv);
    		}		
    }
}

/*
 * Rooms are built either with random numbered features or by parsing a tagged text file of
 * field:value lines. The fields id, description, building and room-type go into strings, and every
 * other field must be numeric and goes into a feature map. After a batch is loaded, static
 * per-feature minima and maxima are gathered from it, and normalizeFeature scales values against
 * them. Those statics are shared by all rooms and are set only through generateRandomRooms or
 * parseRoomList. Density orders rooms, highest first, and together with lambda sets the odds of
 * the random availability check.
 */
package dorvivio.manager.data;

import dorvivio.manager.sim.SimParameters;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Random;
import java.util.Vector;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * <p>Title: DorviVio</p>
 * <p>Description: DorviVio</p>
 */
public class Room implements Comparable {

  public static final String AUDITORIUM= "AUDITORIUM";
  public static final String CLASSROOM = "CLASSROOM";
  public static final String CONFERENCE = "CONFERENCE";
  public static final String RECEPTION = "RECEPTION";
  public static final String [] roomTypes = new String[]{AUDITORIUM, CLASSROOM, CONFERENCE, RECEPTION};

  private static Logger logger = Logger.getLogger(Room.class.getName());
  /**
   * Per-feature minima and maxima of the last collected batch, keyed by feature name with Double
   * values; being static, each collectStat run replaces them for every room.
   */
  static HashMap maxs, mins;

  public static final String STATIONARY_PROJECTOR = "STATIONARY";
  public static final String MOVABLE_PROJECTOR = "MOVABLE";
  public static final String NO_PROJECTOR = "NONE";
  public static final String[] projTypes = new String[]{STATIONARY_PROJECTOR, MOVABLE_PROJECTOR, NO_PROJECTOR};

  public static final String NONE = "NONE";
  public static final String AVAILABLE= "AVAILABLE";
  public static final String IN_ROOM = "IN_ROOM";
  public static final String[] availTypes = new String[]{NONE, AVAILABLE, IN_ROOM};


  /**
   * Rooms are equal when their roomId strings match; the numeric id and the features play no part.
   */
  public boolean equals(Object obj) {
	return ((Room)obj).roomId.equals(roomId);
}

public static final String idLabel = "id:";
  /**
   * Stays -1 unless the random constructor sets it or parseRoomList numbers the room as a hotel
   * room.
   */
  protected int id = -1;
  protected String roomId;
  protected String desc, type, building;
  protected HashMap nVars;
  protected boolean hotel=false;
  protected String agentName;

  /**
   * Serves both as the sort key in compareTo and as the base probability in isAvailable.
   */
  protected double density = 0.5;
  Random rgen = new Random();
  /**
   * Shared decay factor: each further availability query multiplies the probability by another
   * lambda.
   */
  public static double lambda = 0.7;
  /**
   * Starts at -1 so the first isAvailable() call passes 0 and gets the undecayed probability.
   */
  private int count = -1;

  public Room() {
    nVars = new HashMap();
  }

  /**
   * The roomId is the decimal form of i, and the n features are named "0" to "n-1" with uniform
   * random values in [0,1).
   */
  public Room(int i,int n, Random rand) {
    id = i;
    roomId = String.valueOf(i);
    nVars = new HashMap();
    for (int j = 0; j < n; j++)
      nVars.put(String.valueOf(j),new Double(rand.nextDouble()));
  }

  public static Vector generateRandomRooms(int n,int k){
    Random rand = new Random();
    Vector rooms = new Vector();
    for (int i = 0; i < n; i++){
      Room r = new Room(i,k,rand);
      rooms.add(r);
    }
    collectStat(rooms);
    return rooms;
  }

  public boolean isHotel() {
    return hotel;
  }

  /**
   * Known field names are matched ignoring case; any other value that Double cannot parse prints
   * the field name and ends the process.
   */
  private void addFeature(String f, String v){
    if (f.equalsIgnoreCase("id"))
      roomId= v;
    else if (f.equalsIgnoreCase("description"))
      desc = v;
    else if (f.equalsIgnoreCase("building"))
      building= v;
   else if (f.equalsIgnoreCase("room-type"))
     type= v;
   else
      try {
        nVars.put(f,new Double(v));
      }catch (Exception e) {
        System.out.println("f="+f);
        System.exit(0);
      }
    if (f.equals("id")) roomId = v;
  }


  public double getFeature(String f){
    return getDouble(roomId,nVars,f);
  }

  /**
   * A missing feature is logged and read as 0, so callers get 0 rather than an exception.
   */
  private static double getDouble(String id,HashMap hm,String f){
    Double val = (Double)hm.get(f);
    if (val == null) {
      logger.log(Level.ERROR, "feature "+f+" not found in room "+id);
      return 0;
    }
    return val.doubleValue();
  }

  public HashMap getFeatures(){
    return nVars;
  }

  public int getId(){
    return id;
  }

  public String getRoomId(){
    return roomId;
  }

  public String getBuilding(){
    return building;
  }

  /**
   * Capacities are stored as doubles and truncated here; a room lacking the feature reports 0.
   */
  public int getMinCapacity(){
    return (int)getFeature("min-capacity");
  }

  public int getMaxCapacity() {
    return (int)getFeature("max-capacity");
  }

  private static void syntaxError(String got, int linenum,boolean exist) {
    String val = (exist ? "expected" : "not expected");
    System.exit(0);
  }

  /**
   * Seeds mins and maxs with copies of the first room's features, then, for each feature name of
   * that first room, scans every room and widens the bounds. Names absent from the first room get
   * no bounds, and a room lacking one of its features counts as 0. An empty vector leaves the
   * earlier statistics in place.
   */
  private static void collectStat(Vector rooms){
    if (rooms.size()==0) return;
    Room room = (Room)rooms.elementAt(0);
    mins = new HashMap(room.nVars);
    maxs = new HashMap(room.nVars);
    for (Iterator it = room.nVars.keySet().iterator(); it.hasNext();) {
      String f= (String)it.next();
      for (Enumeration en = rooms.elements(); en.hasMoreElements();) {
        room = (Room)en.nextElement();
        double d = room.getFeature(f);
        double min = getDouble("",mins,f);
        double max = getDouble("",maxs,f);
        if (d < min)
          mins.put(f,new Double(d));
        else if (d > max)
          maxs.put(f,new Double(d));
      }
    }
  }

  /**
   * Counts the feature names recorded by the last collectStat; mins is null until some batch has
   * been collected.
   */
  public static int getFeatureSize(){
    return mins.size();
  }

  /**
   * Maps the value from the batch's [min, max] onto the target range 0 to 1 through
   * SimParameters.normalize.
   */
  public double normalizeFeature(String f){
    double d = getFeature(f);
    double nd = SimParameters.normalize(d,getDouble("",mins,f),
                                        getDouble("",maxs,f),0,1);
    return nd;
  }

  /**
   * rmLib gets every parsed room keyed by roomId, so a later room with the same id replaces the
   * earlier entry.
   */
  public static Vector parseRoomList(String filename,HashMap rmLib){
    Vector rooms = new Vector();
    // no hotels: the feature statistics are collected from the rooms themselves
    return parseRoomList(filename,rooms,rooms,new Vector(),rmLib,new Vector());
  }

  /**
   * Non-hotel rooms go into rooms, which is returned. Rooms whose building is listed in hotels go
   * into rmHot, and their ids go into allHotelID. An exception is printed, and the rooms read
   * before it are kept.
   */
  public static Vector parseRoomList(String filename,Vector rooms,Vector rmHot,Vector hotels, HashMap rmLib,Vector allHotelID){
    Integer linenum= new Integer(1);

    try (BufferedReader br = new BufferedReader(new FileReader(filename))) {
    // Comments of both kinds are skipped, and line ends come back as tokens so parseRoom can count
    // lines and end values. Quoted strings come back as one token, and '/' is made ordinary so
    // "</" arrives as separate '<' and '/' tokens.
    StreamTokenizer stk = new StreamTokenizer(br);
    stk.slashSlashComments(true);
    stk.slashStarComments(true);
    stk.eolIsSignificant(true);
    stk.quoteChar('\"');
    stk.ordinaryChar('/');
    Room rm;
    // Hotel rooms are numbered 0, 1, 2 and so on in reading order; other parsed rooms keep id -1.
    int hid = -1;
    while ((rm =parseRoom(stk,linenum)) != null) {
      // rooms of hotel buildings are numbered separately and kept apart
      if (hotels.contains(rm.building)) {
        rm.id = ++hid;
        rm.agentName =rm.building;
        rm.hotel= true;
        rmHot.add(rm);
        allHotelID.add(rm.getRoomId());
      }
      else rooms.add(rm);
      rmLib.put(rm.getRoomId(),rm);
    }
    }catch (Exception ex) {
      ex.printStackTrace();
    }
    // Only hotel rooms feed the statistics here; the two-argument overload passes the main vector
    // in this slot.
    collectStat(rmHot);
    return rooms;
  }

  // state: 0 start, 1 after '<', 2 after "</", 3 expecting a field name, 4 expecting a value, 5 value read
  private static Room parseRoom(StreamTokenizer stk,Integer linenum){
    // Example: "<room>", "id: 101", "max-capacity: 40" and "</room>", each on its own line. '<'
    // sets state 1, the tag name is skipped, and '>' sets state 3. "id" sets state 4, and ':'
    // keeps it. 101 is stored and sets state 5, and the line end sets state 3 again. After "</",
    // the '>' returns the room.
    String fval="";
    int live = 0;
    int lnum = linenum.intValue();
    Room rm = new Room();

    try {
    while (stk.nextToken() != stk.TT_EOF) {
      switch (stk.ttype) {
        case StreamTokenizer.TT_EOL:
          // Only a line break ends a value, so each field needs its own line; a further word in
          // state 5 reaches the error branch and exits.
          if (live == 5) live= 3;
          lnum++;
          continue;
        case StreamTokenizer.TT_NUMBER:
          if (live==4) {
            // Numbers arrive as doubles, so a numeric id 101 becomes roomId "101.0".
            rm.addFeature(fval,String.valueOf(stk.nval));
            live=5;
          } else {
            logger.log(Level.ERROR,"unexpected "+
                       String.valueOf(stk.nval)+
                       "@L"+lnum);
            System.exit(0);
          }
          continue;
        case StreamTokenizer.TT_WORD:
        case '\"':
          // Tag names after '<' or "</" are skipped, so any tag name opens or closes a record.
          if (live == 1 || live==2)
            continue;
          else if (live==3) {
            fval = stk.sval;
            live=4;
          }
          else if (live==4) {
            rm.addFeature(fval,stk.sval);
            live=5;
          } else {
            logger.log(Level.ERROR,"unexpected "+
                       stk.sval+
                       ", lev="+live+"@L"+lnum);
            System.exit(0);
          }
          continue;

        case ':':
          if(live!=4){
            logger.log(Level.ERROR,"unexpected : lev="+live+" @L"+lnum);
            System.exit(0);
          }
          continue;
        case '<':
          // A '<' is accepted only at the start of a record or between fields.
          if (live != 0 && live != 3) {
            logger.log(Level.ERROR,"expects TAGNAME or '>' lev="+live+
                       " @L"+lnum);
            System.exit(0);
          }
          live = 1;
          continue;
        case '>':
          if (live == 1) {
            live = 3;
          }
          else if (live == 2) {
            int lno = lnum;
            linenum = new Integer(lno);
            // The tokenizer is left just past this '>', so the next call starts on the following
            // record.
            return rm;
          }
          else {
            logger.log(Level.ERROR,"unexpected > @L"+lnum);
            System.exit(0);
          }
          continue;
        case '/':
          // A '/' in any other state is ignored.
          if (live == 1) live=2;
          continue;
        default:
          logger.log(Level.INFO, "ignoring "+stk.ttype);
      }
    }
    }catch (Exception ex) {
    	ex.printStackTrace();
    }
    // End of input or an exception returns null, which ends parseRoomList's loop; a record without
    // its closing tag is dropped.
    return null;
  }

  /**
   * Each field is written as tab and newline, the name, space and newline, then the value and a
   * newline.
   */
  protected String outField(String f,String v){
    StringBuffer sb = new StringBuffer();
    sb.append("\t\n");
    sb.append(f);
    sb.append(" \n");
    sb.append(v);
    sb.append("\n");
    return sb.toString();
  }

  /**
   * Only numeric features are written; roomId, description, building and type are left out.
   */
  public String toParseString() {
    StringBuffer sb = new StringBuffer("<room>\n");

    for (Iterator it= nVars.keySet().iterator(); it.hasNext();){
      String key = (String)it.next();
      sb.append(outField(key,String.valueOf(((Double)nVars.get(key)).doubleValue())));
    }
    sb.append("</room>");
    return sb.toString();
  }

  public Vector toTableLabel(){
    Vector v = new Vector();
    return v;
  }

  public Vector toTableData(){
    Vector row = new Vector();
    return row;
  }

public String getAgentName() {
	return this.agentName;
}

public void setDensity(double density) {
	this.density = density;
}

public double getDensity() {
	return density;
}

/**
 * The reversed argument order sorts by descending density: densities 0.9 and 0.3 put the 0.9 room
 * first.
 */
public int compareTo(Object other) {
	return Double.compare(((Room)other).density, this.density);
}


/**
 * Each call decays the odds: with density 0.5 and lambda 0.7, successive calls succeed with
 * probability 0.5, 0.35, 0.245 and so on.
 */
public boolean isAvailable() {
  count++;
  return isAvailable(count);
}

public boolean isAvailable(int count) {
  // True when a uniform draw in [0,1) does not exceed lambda^count × density.
  if (rgen.nextDouble()> Math.pow(lambda,count) * density) return false;
  return true;
}

/**
 * args[0] names the room file and args[1] the template file; the template text is read whole,
 * split into RoomTemplate objects, and a header and count are printed per template.
 */
public static void main(String[] args) {
    String filename = args[0];
    String templateFilename = args[1];
    HashMap allrooms = new HashMap();
    Vector rooms = parseRoomList(filename,allrooms);
    StringBuffer templateSB = new StringBuffer();
    try (BufferedReader br = new BufferedReader(new FileReader(args[1]))) {
        String line;
        while ((line = br.readLine()) != null) {
            templateSB.append(line);
            templateSB.append("\n");
        }
    } catch (IOException e) {
        System.out.println("Unable to open rooms file "+filename);
        e.printStackTrace();
        // A failed template read ends the process with status 1.
        System.exit(1);
    }
    Iterator i = new LinkedList(RoomTemplate.getTemplatesFromString(templateSB.toString())).listIterator();
    int rtemplateindex = 0;
    while (i.hasNext()) {
        System.out.println("Result rooms for request "+rtemplateindex+":");
        RoomTemplate template = (RoomTemplate)i.next();
        template.getRequirements();
        int roomcount=0;
        for (Iterator j = rooms.iterator();j.hasNext();){
            Room room = (Room)j.next();
        }
        System.out.println("Request "+rtemplateindex+
                " found "+roomcount+" matches.");
        rtemplateindex++;
    }
}

}

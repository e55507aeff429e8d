/*
 * Models a simulated user who scores rooms by a weighted sum of per-feature utilities and keeps
 * them ranked best first. Random constructors draw one weight per feature and divide by the total
 * so weights sum to 1, and pick a utility shape; eval combines getWeight and getUtility, and
 * sortRooms applies eval to every room. The avg arrays hold one statistic per strategy, reset by
 * clearStat and divided by mean.
 */
package dorvivio.manager.ext;

import dorvivio.manager.data.Room;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;
import java.util.Vector;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

class RUser {
  
  static Logger logger = Logger.getLogger(RUser.class.getName());
  int id;
  HashMap weightH; //weight<feature,weight>
  Vector pref;
  int type;
  static Random typeRandom = new Random();
  public static final int LINEAR = 0;
  public static final int EXPO = 1;
  public static final int COS = 2;
  public static final int SIN = 3;
  public static final int UNIF = 4;
  public static final int SZ = 5;
  public static final int MIXED = -3;
  
  public static final double DONTCARE = .5;
  public static final int SELF = 0;
  public static final int AVAIL = 1;
  public static final int COMB = 2;
  public static final int RAND = 3;

  public static final int[] strategies = {SELF, AVAIL, COMB, RAND};
  public static final String[] strategynames = {"SELF", "AVAIL", "COMB", "RAND"};

  /**
   * Indexed in the order of strategies, so slot 0 is SELF and slot 3 is RAND.
   */
  public double avgQ[] = {0, 0, 0, 0};
  public double avgNT[] = {0, 0, 0, 0};
  public double avgR[] = {0, 0, 0, 0};
  
  public RUser(int id, Vector sortedRooms) {
    this.id = id;
    this.pref = sortedRooms;
  }

  /**
   * Puts pref and weightH into fresh containers; the statistic arrays start at zero rather than
   * being copied.
   */
  public RUser(RUser r) {
    id = r.id;
    type = r.type;
    pref = r.pref == null ? null : new Vector(r.pref);
    weightH = r.weightH == null ? null : new HashMap(r.weightH);
  }

  public RUser(int id, HashMap features, Random r) {
    this.id = id;
    double n = 0.0;
    // nextInt(5) yields 0 to 4, so only LINEAR through UNIF are drawn.
    type = typeRandom.nextInt(5);
    weightH = new HashMap(features);
    for (Iterator it = weightH.keySet().iterator(); it.hasNext(); ) {
      Object o = it.next();
      double q = r.nextDouble();
      weightH.put(o, new Double(q));
      n += q;
    }
    //normalization
    for (Iterator it = weightH.keySet().iterator(); it.hasNext(); ) {
      Object o = it.next();
      // Example: raw draws 0.2 and 0.6 give n = 0.8 and weights 0.25 and 0.75.
      double q = ((Double) weightH.get(o)).doubleValue();
      weightH.put(o, new Double(q / n));
    }
  }

  public RUser(int id, int dim, Random r) {
    this.id = id;
    double n = 0.0;
    type = typeRandom.nextInt(5);
    weightH = new HashMap();
    for (int i = 0; i < dim; i++) {
      double q = r.nextDouble();
      weightH.put(String.valueOf(i), new Double(q));
      n += q;
    }
    //normalization
    for (Iterator it = weightH.keySet().iterator(); it.hasNext(); ) {
      Object o = it.next();
      double q = ((Double) weightH.get(o)).doubleValue();
      weightH.put(o, new Double(q / n));
    }
  }

  public RUser(int id, int type, HashMap weightH) {
    this.id = id;
    this.type = type;
    this.weightH = weightH;
  }

  /**
   * Equal weights of 1/dim, e.g. 0.25 each for dim 4; id and type stay 0, so the user is linear.
   */
  public RUser(int dim) {
    double n = 1.0 / dim;
    weightH = new HashMap();
    for (int i = 0; i < dim; i++) {
      weightH.put(String.valueOf(i), new Double(n));
    }
  }

  public int getId() {
    return id;
  }

  /**
   * Divides each statistic in place, so calling it twice divides twice.
   */
  public void mean(double n) {
    for (int i = 0; i < strategies.length; i++) {
      avgQ[i] = avgQ[i] / n;
      avgNT[i] = avgNT[i] / n;
      avgR[i] = avgR[i] / n;
    }
  }

  public void clearStat() {
    for (int i = 0; i < strategies.length; i++) {
      avgQ[i] = 0.0;
      avgNT[i] = 0.0;
      avgR[i] = 0.0;
    }
  }

  public String toString() {
    return "id:" + id + "(" + getTypeName() + ")";
  }

  public String getTypeName() {
    switch (type) {
      case EXPO:
        return "Exp";
      case COS:
        return "Cos";
      case SIN:
        return "Sin";
      case UNIF:
        return "Uni";
      // Covers LINEAR and any value outside the named types.
      default:
        return "Lin";
    }
  }

  /**
   * A feature missing from weightH yields null, so the unboxing throws; the error is logged and
   * the process exits, so -1 is not returned in practice.
   */
  public double getWeight(String s) {
    try {
      return ((Double) weightH.get(s)).doubleValue();
    }
    catch (Exception e) {
      logger.log(Level.ERROR, "feature [" + s + "] not found in user " + id + " wH=" + weightH);
      e.printStackTrace();
      System.exit(1);
    }
    return -1;
  }

  /**
   * Every feature of the room needs a weight, or getWeight ends the process.
   */
  public double eval(Room r) {
    HashMap fH = r.getFeatures();
    double sum = 0;
    for (Iterator it = fH.keySet().iterator(); it.hasNext(); ) {
      String s = (String) it.next();
      double val = r.normalizeFeature(s);
      sum += getWeight(s) * getUtility(val);
    }
    return sum;
  }

  public double getUtility(double l) {
    double v = 0.0;
    double s;
    // EXPO gives e^l/3, COS and SIN the trigonometric value, UNIF a constant 0.5, and any other
    // type l itself.
    switch (type) {
      case EXPO:
        s = Math.exp(l) / 3;
        break;
      case COS:
        s = Math.cos(l);
        break;
      case SIN:
        s = Math.sin(l);
        break;
      case UNIF:
        s = 0.5;
        break;
      default:
        s = l;
    }
    return s;
  }

  /**
   * Replaces pref with one ValuedObject per room, sorted by the reverse of its natural order so
   * the highest eval comes first.
   */
  public Vector sortRooms(Vector rooms) {
    pref = new Vector();
    for (Enumeration enm = rooms.elements(); enm.hasMoreElements(); ) {
      Room r = (Room) enm.nextElement();
      ValuedObject o = new ValuedObject(r.getId(), r.getRoomId(), eval(r));
      pref.add(o);
    }

    Collections.sort(pref, Collections.reverseOrder());
    return pref;
  } //of sortRooms

  public Vector getSortedRooms() {
    return pref;
  }
  public static Vector generateRandomUsers(int n, int dim) {
    Vector v = new Vector();
    // generate random users
    Random r = new Random();
    // One Random per batch draws the weights while types come from the static typeRandom; ids run
    // 0 to n-1.
    for (int i = 0; i < n; i++) {
      RUser u = new RUser(i, dim, r);
      v.add(u);
    }
    return v;
  }
  public static Vector generateRandomUsers(int n, HashMap features) {
    Vector v = new Vector();
    // generate random users
    Random r = new Random();
    for (int i = 0; i < n; i++) {
      RUser u = new RUser(i, features, r);
      v.add(u);
    }
    return v;
  }
}

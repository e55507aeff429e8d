package dorvivio.manager.ext;

import dorvivio.manager.data.Room;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Simulates the availability of the hotel rooms: simulated users (RUser),
 * each with its own weights over the rooms' features, book their favourite
 * free rooms. A day's truth is a Vector of Learner.FREE or TAKEN, one entry a
 * room in the order of the rooms' ids.
 */
public class DataSimulator {
  static Logger logger = Logger.getLogger(DataSimulator.class.getName());

  Vector rooms;
  Vector users = new Vector();
  Random rand = new Random();

  public DataSimulator(Vector rooms, int numPerson) {
    this.rooms = rooms;
    HashMap features = rooms.size() == 0 ? new HashMap() : ((Room) rooms.get(0)).getFeatures();
    users = RUser.generateRandomUsers(numPerson, features);
  }

  /** loads the users that saveUsers wrote: id type feature=weight ... a line */
  public DataSimulator(Vector rooms, String prefFile) {
    this.rooms = rooms;
    try {
      BufferedReader in = new BufferedReader(new FileReader(prefFile));
      String line;
      while ((line = in.readLine()) != null) {
        StringTokenizer st = new StringTokenizer(line);
        if (st.countTokens() < 2)
          continue;
        int id = Integer.parseInt(st.nextToken());
        int type = Integer.parseInt(st.nextToken());
        HashMap weightH = new HashMap();
        while (st.hasMoreTokens()) {
          String[] fw = st.nextToken().split("=");
          weightH.put(fw[0], Double.valueOf(fw[1]));
        }
        users.add(new RUser(id, type, weightH));
      }
      in.close();
    } catch (Exception e) {
      logger.log(Level.ERROR, "cannot read users from " + prefFile, e);
    }
  }

  public void saveUsers(String prefFile) {
    try {
      PrintWriter out = new PrintWriter(new FileWriter(prefFile));
      for (int i = 0; i < users.size(); i++) {
        RUser u = (RUser) users.get(i);
        StringBuffer sb = new StringBuffer(u.id + " " + u.type);
        for (Iterator it = u.weightH.keySet().iterator(); it.hasNext();) {
          Object f = it.next();
          sb.append(" ").append(f).append("=").append(u.weightH.get(f));
        }
        out.println(sb);
      }
      out.close();
    } catch (Exception e) {
      logger.log(Level.ERROR, "cannot write users to " + prefFile, e);
    }
  }

  /**
   * one day's true availability: the users, in random order, each take their
   * favourite free room until the share of rooms left free is solvability
   */
  public Vector generateCalendar(double solvability) {
    Vector day = new Vector();
    for (int i = 0; i < rooms.size(); i++)
      day.add(Learner.FREE);
    int toTake = (int) Math.round((1.0 - solvability) * rooms.size());
    Vector order = new Vector(users);
    Collections.shuffle(order, rand);
    for (int u = 0; u < order.size() && toTake > 0; u++) {
      Vector pref = ((RUser) order.get(u)).sortRooms(rooms);
      for (int j = 0; j < pref.size(); j++) {
        int id = ((ValuedObject) pref.get(j)).getId();
        if (day.get(id).equals(Learner.FREE)) {
          day.set(id, Learner.TAKEN);
          toTake--;
          break;
        }
      }
    }
    return day;
  }

  /** n days with a random share of free rooms, fully observed; also written to file, a row a line */
  public Vector generateTrainData(int n, String file, double visibility) {
    Vector rows = new Vector();
    for (int i = 0; i < n; i++)
      rows.add(generateCalendar(rand.nextDouble()));
    new Matrix2(rows).save(file);
    logger.log(Level.INFO, n + " training days; a test day shows " + visibility + " of the rooms");
    return rows;
  }

  /**
   * what a user sees of the truth: each room's status with the chance
   * visibility, otherwise null (Learner.UNKNOWN in a test)
   */
  public static Vector addUncertainty(Random r, Vector truth, double visibility, boolean isTest) {
    Vector v = new Vector();
    for (int i = 0; i < truth.size(); i++)
      v.add(r.nextDouble() < visibility ? truth.get(i) : (isTest ? Learner.UNKNOWN : null));
    return v;
  }
}

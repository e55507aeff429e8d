package dorvivio.manager.ext;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * A learner of room availability: from the known statuses of some rooms
 * (FREE, TAKEN, or null when unknown) it infers the chance of each room's
 * status. Rooms are indexed as in the id-to-room-id vector.
 */
public abstract class Learner {
  public static final Double FREE = new Double(1.0);
  public static final Double TAKEN = new Double(0.0);
  public static final Double UNKNOWN = new Double(-1.0);

  protected Matrix2 _table;
  protected Vector _id2strV = new Vector();

  public Learner() {
    _table = new Matrix2(new Vector());
  }

  public Learner(Matrix2 m) {
    _table = m;
  }

  /** the room ids by index; an empty table gets one column a room */
  public void setId2StrV(Vector v) {
    _id2strV = v;
    if (_table.getNumRows() == 0)
      _table.numColumns = v.size();
  }

  public String id2str(int i) {
    return (String) _id2strV.elementAt(i);
  }

  /** the chance that each room (by room id) has the value val, given the evidence */
  public abstract HashMap inference(Vector evidence, Object val);

  /** the rooms of an inference result as ValuedObjects, best first */
  public Vector toSortedVector(HashMap h) {
    Vector v = new Vector();
    for (Iterator it = h.keySet().iterator(); it.hasNext();) {
      String key = (String) it.next();
      v.add(new ValuedObject(_id2strV.indexOf(key), key, ((Double) h.get(key)).doubleValue()));
    }
    Collections.sort(v, Collections.reverseOrder());
    return v;
  }
}

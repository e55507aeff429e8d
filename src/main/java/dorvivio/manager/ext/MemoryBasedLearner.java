/*
 * Estimates, for each column of a table of past records, how often it holds a given value among
 * rows that agree with a partial evidence vector, where null entries act as wildcards. When fewer
 * than five rows match, inference nulls one TAKEN evidence entry, chosen by relaxIndex through
 * matchCount, and recurses; it falls back to getMarginal when nothing can be relaxed.
 */
package dorvivio.manager.ext;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class MemoryBasedLearner extends Learner {
   
  static Logger logger = Logger.getLogger(MemoryBasedLearner.class.getName());
  private static Double _default_p = new Double(.5);

  public MemoryBasedLearner() {
    super();
  }

  public MemoryBasedLearner(String fname) {
    this(new Matrix2(fname));
  }

  /**
   * Stores the matrix in _table, which save and every counting method read.
   */
  public MemoryBasedLearner(Matrix2 m) {
    super(m);
    _table = m;
  }

  public void save(String fname) {
    _table.save(fname);
  } // of save

  /**
   * Returns the TAKEN entry whose removal lets the most rows match, or -1 when no entry is TAKEN
   * or every removal leaves zero matches, since max starts at 0; ties keep the earliest index.
   */
  public int relaxIndex(Vector v) {
    int max = 0, index = -1;
    for (int i = 0; i < v.size(); i++) {
      Double d = (Double) v.elementAt(i);
      if (d == null || !d.equals(TAKEN)) {
        continue;
      }
      Vector vv = new Vector(v);
      vv.setElementAt(null, i);
      int c = matchCount(vv);
      if (c > max) {
        max = c;
        index = i;
      }
    }
    return index;
  } // of relaxIndex() 				

  /**
   * Maps each column name to the share of rows holding FREE there, e.g. 3 of 4 rows gives 0.75; an
   * empty table yields NaN.
   */
  public HashMap getMarginal() {
    HashMap h = new HashMap();
    int rows = _table.getNumRows();
    Vector vv = _table.getRows();
    for (int j = 0; j < _table.getNumColumns(); j++) {
      double cnt = 0;
      Enumeration e = vv.elements();
      while (e.hasMoreElements()) {
        Vector v = (Vector) e.nextElement();
        if (v.elementAt(j).equals(FREE)) {
          cnt += 1;
        }
      }
      h.put(id2str(j), new Double(cnt / rows));
    }
    return h;
  } // of getMarginal()

  /**
   * A row counts when it agrees with v wherever both are non-null; rows are walked in step with v,
   * so each needs at least v.size() entries.
   */
  private int matchCount(Vector v) {
    Vector vv = _table.getRows();
    int cnt = 0;
    for (int i = 0; i < vv.size(); i++) {
      boolean match = true;
      Enumeration e = ((Vector) vv.elementAt(i)).elements();
      Enumeration ev = v.elements();

      while (ev.hasMoreElements()) {
	
        Object o1 = ev.nextElement();
	
        Object o2 = e.nextElement();
	
        if (o1 == null || o2 == null) {
          continue;
        }
        if (!o2.equals(o1)) {
          match = false;
        }

        if (!match) {
          break;
        }

      }

      if (match) {
        cnt++;
      }
    }

    return cnt;
  } // of matchCount() 	

  public HashMap inference(Vector vv, Object val) {
    int nAttr = _table.getNumColumns();
    int nRecords = _table.getNumRows();
    HashMap h = new HashMap(nAttr);
    // With no records every column gets the fixed 0.5.
    if (nRecords == 0) {
      for (int i = 0; i < nAttr; i++) {
        h.put(id2str(i), _default_p);
      }
      return h;
    }

    Vector vect = _table.getRows();
    double pXEv = 0.0;
    double[] pEvXjPa = new double[nAttr];
    for (int k = 0; k < nAttr; k++) {
      pEvXjPa[k] = 0.0;
    }

    for (int i = 0; i < vect.size(); i++) {
      boolean match = true;
      Vector v = (Vector) vect.elementAt(i);
      for (int j = 0; j < vv.size(); j++) {
	
        if (vv.elementAt(j) == null || v.elementAt(j) == null) {
          continue;
        }

        if (!v.elementAt(j).equals(vv.elementAt(j))) {
          match = false;
          break;
        }
	
      }
      if (match) {
	
        pXEv += 1;
	
        for (int k = 0; k < nAttr; k++) {
          if (v.elementAt(k) != null && v.elementAt(k).equals(val)) {
            pEvXjPa[k] += 1;
          }
        }
      }
    } // for i 

    // too few matching records: drop one taken attribute from the evidence and retry
    if (pXEv < 5) {
      // Each recursive call nulls one more TAKEN entry, so recursion ends once none is left or no
      // relaxation finds a row.
      int index = relaxIndex(vv);
      if (index < 0) {
        return getMarginal();
      }
      Vector vRelax = new Vector(vv);
      vRelax.setElementAt(null, index);
      Double relaxedValue = (Double) vv.elementAt(index);
      logger.log(Level.DEBUG, "warning:never seen this before ... " + vv + " erased [" + index + "]");
      HashMap hRelax = inference(vRelax, val);
      double d = 1.0;
      // relaxIndex only picks TAKEN entries, so the erased attribute is reported as 0, overriding
      // the recursive estimate.
      if (relaxedValue.equals(TAKEN)) {
        d = 0.0;
      }
      hRelax.put(id2str(index), new Double(d));
      return hRelax;
    }

    // Both counts are divided by nRecords, so each result is matches-with-val over matches: 20
    // rows, 8 matching, 6 holding val give 0.3 / 0.4 = 0.75.
    pXEv = pXEv / nRecords;
  
    for (int j = 0; j < nAttr; j++) {
      pEvXjPa[j] = pEvXjPa[j] / nRecords;
      pEvXjPa[j] = pEvXjPa[j] / pXEv;
      h.put(id2str(j), new Double(pEvXjPa[j]));
    }
    return h;
  } // of inference 
}

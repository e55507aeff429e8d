/*
 * Keeps a table of Double rows with null where a value is unknown, and loads it from or saves it
 * to a text file of one bracketed row a line.
 */
package dorvivio.manager.ext;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Rows of Doubles (null where unknown). A .rank file holds one row a line
 * in the form that Vector.toString and RankLog write, e.g. [1.0, 0.0, null].
 */
public class Matrix2 {
  static Logger logger = Logger.getLogger(Matrix2.class.getName());

  Vector rows;
  /**
   * Counted from the first row only; Learner sets it directly when the table has no rows.
   */
  int numColumns;

  public Matrix2(Vector rows) {
    this.rows = rows;
    numColumns = rows.size() == 0 ? 0 : ((Vector) rows.elementAt(0)).size();
  }

  public Matrix2(String fname) {
    this(new Vector());
    try {
      BufferedReader in = new BufferedReader(new FileReader(fname));
      String line;
      while ((line = in.readLine()) != null) {
        // Brackets, commas, spaces and tabs all split tokens, so [1.0, 0.0, null] reads as 1.0,
        // 0.0 and null.
        StringTokenizer st = new StringTokenizer(line, "[], \t");
        Vector row = new Vector();
        while (st.hasMoreTokens()) {
          String s = st.nextToken();
          row.add(s.equals("null") ? null : Double.valueOf(s));
        }
        // Blank lines give no tokens and are skipped.
        if (row.size() > 0)
          rows.add(row);
      }
      in.close();
    } catch (Exception e) {
      logger.log(Level.ERROR, "cannot read " + fname, e);
    }
    // Counted again because the delegated constructor counted the table while it was still empty.
    numColumns = rows.size() == 0 ? 0 : ((Vector) rows.elementAt(0)).size();
  }

  public void save(String fname) {
    try {
      PrintWriter out = new PrintWriter(new FileWriter(fname));
      for (int i = 0; i < rows.size(); i++)
        out.println(rows.elementAt(i));
      out.close();
    } catch (Exception e) {
      logger.log(Level.ERROR, "cannot write " + fname, e);
    }
  }

  public int getNumRows() {
    return rows.size();
  }

  public int getNumColumns() {
    return numColumns;
  }

  public Vector getRows() {
    return rows;
  }
}

/*
 * Holds an integer id, a string id and a changeable double value, compares instances by value, and
 * treats any two with the same id as equal.
 */
package dorvivio.manager.ext;

import java.util.Vector;

public class ValuedObject implements Comparable {
  int id;
  String sid;
  double val;
  public Vector extra = new Vector();

  public ValuedObject(int id, double val) {
    this.id = id;
    // The string id defaults to the id's decimal form, e.g. 7 gives "7".
    sid = String.valueOf(id);
    this.val = val;
  }

  public ValuedObject(int id, String sid, double val) {
    this.id = id;
    this.sid = sid;
    this.val = val;
  }

  public int getId() {
    return id;
  }

  public String getStringId() {
    return sid;
  }
  public double getValue() {
    return val;
  }

  public void setValue(double val) {
    this.val = val;
  }

  public boolean equals(Object o) {
    ValuedObject other = (ValuedObject) o;
    // Only the id counts; sid, val and extra are ignored.
    return other.id == id;
  }

  public int compareTo(Object o) {
    ValuedObject other = (ValuedObject) o;
    // Sorts ascending by value: 1.5 against 2.0 gives a negative result.
    return new Double(val).compareTo(new Double(other.val));
  }
  public String toString() {
    return id + ":" + sid + "(" + String.valueOf(val) + ")";
  }
}

/*
 * A requirement on a number, kept as min, opt and max and written in the Lisp form and as XML
 * attributes.
 */
package dorvivio.manager.data;

/** a number that must lie between min and max, best at opt */
public class NumericRequirement extends Requirement
{
  protected double min;
  protected double max;
  protected double opt;

  public NumericRequirement(String name, double hardness, double importance, double min, double max, double opt)
  {
    super(name, hardness, importance);
    this.min = min;
    this.max = max;
    this.opt = opt;
  }

  public double getMin() { return min; }
  public double getMax() { return max; }

  protected String valueString()
  {
    // The Lisp order is min, opt, max: min 10, max 20 and opt 15 give :numeric 10.0 15.0 20.0.
    return ":numeric " + min + " " + opt + " " + max;
  }

  protected String xmlValues()
  {
    return "type=\"numeric\" min=\"" + min + "\" max=\"" + max + "\" opt=\"" + opt + "\"";
  }
}

package dorvivio.manager.data;

/**
 * A room requirement of a request: a named condition with a hardness (how
 * strictly it must hold) and an importance. toString gives the Lisp form
 * that RoomTemplate.getRequirementFromString reads back:
 * ((name :kind values) (importance x) (hardness y))
 */
public abstract class Requirement
{
  protected String name;
  protected double hardness;
  protected double importance;

  public Requirement(String name, double hardness, double importance)
  {
    this.name = name;
    this.hardness = hardness;
    this.importance = importance;
  }

  public String getName() { return name; }
  public void setHardness(double h) { hardness = h; }
  public void setImportance(double i) { importance = i; }

  /** the kind and values, e.g. ":numeric 10.0 15.0 20.0" */
  protected abstract String valueString();

  /** the kind and values as XML attributes */
  protected abstract String xmlValues();

  public String toString()
  {
    return " ((" + name + " " + valueString() + ") (importance " + importance + ") (hardness " + hardness + "))";
  }

  public String xmlString(String indent)
  {
    return indent + "<requirement name=\"" + name + "\" " + xmlValues()
      + " importance=\"" + importance + "\" hardness=\"" + hardness + "\"/>\n";
  }
}

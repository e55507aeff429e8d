/*
 * A requirement met by one of a list of values, written both in the Lisp form and as XML
 * attributes.
 */
package dorvivio.manager.data;

import java.util.ArrayList;

/** one of a list of values, e.g. the kinds of projector */
public class EnumRequirement extends Requirement
{
  protected ArrayList values;

  public EnumRequirement(String name, double hardness, double importance, ArrayList values)
  {
    super(name, hardness, importance);
    this.values = values;
  }

  protected String valueString()
  {
    StringBuffer sb = new StringBuffer(":enum");
    // Values a and b give :enum "a" "b"; an empty list leaves only :enum.
    for (int i = 0; i < values.size(); i++)
      sb.append(" \"").append(values.get(i)).append("\"");
    return sb.toString();
  }

  protected String xmlValues()
  {
    return "type=\"enum\" values=\"" + values + "\"";
  }
}

package dorvivio.manager.data;

/** membership in a set, kept as its Lisp list text, e.g. ("UC" "WEH") */
public class MemberRequirement extends Requirement
{
  protected String values;

  public MemberRequirement(String name, double hardness, double importance, String values)
  {
    super(name, hardness, importance);
    this.values = values;
  }

  protected String valueString()
  {
    return ":member " + (values.equals("") ? "()" : values);
  }

  protected String xmlValues()
  {
    return "type=\"member\" values=\"" + values.replace("\"", "&quot;") + "\"";
  }
}

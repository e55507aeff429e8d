/*
 * Holds an identifier for a log entry; formatString here always returns an empty string.
 */
package dorvivio.manager.neg;

public class LogEntry
{
    String id;

    public LogEntry()
    {
    }

    public LogEntry(String Id)
    {
      id = Id;
    }

    public String getId()
    {
      return id;
    }

    public String formatString()
    {
        return "";
    }

}

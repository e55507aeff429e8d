package dorvivio.manager.neg;

/**
 * <p>Title: LogInterface</p>
 *
 * <p>Description: This is the simple interface for parsing a log. </p>
 */
public interface LogInterface
{
    public void parseEntry(String logEntryString);
}

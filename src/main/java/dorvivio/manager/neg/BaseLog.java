package dorvivio.manager.neg;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;

/**
 * <p>Title: BaseLog</p>
 * <p>Description: This class is to write log file from an array
 * of LogEntry objects.</p>
 * @see dorvivio.manager.neg.LogEntry
 */
public class BaseLog
{
    String logFilename;
    protected HashMap entryList = new java.util.LinkedHashMap(); // in the log's order



    public BaseLog ()
    {
    }

    public BaseLog(String filename)
    {
        logFilename = filename;
    }

    /**
     * setFilename - sets the filename that the log will write to if <code>writeLog ()</code> is
     * called.
     * @param filename String
     */
    public void setFilename (String filename)
    {
        logFilename = filename;
    }

    /**
     * getEntryList -
     *
     * @return HashMap
     */
    protected HashMap getEntryList ()
    {
        return entryList;
    }

    public void addEntry (LogEntry entry)
    {
        entryList.put (entry.getId(), entry);
    }

    /**
     * writeLog - this routine writes out a file made out of toStrings from the LogEntry objects given
     * in entryList.  Note: this fails to automatically write out 0 entries, since it uses the first
     * entry it finds to figure out the format of the log.
     *
     * @throws IOException
     */
    public void writeLog () throws IOException
    {
        BufferedWriter out = new BufferedWriter(new FileWriter(logFilename, true));
        Vector entries = new Vector(entryList.values());

        if(entries.size() >0){
            //Guesstimate on the format of the other entries in the log file.
            out.write(((LogEntry)(entries.elementAt(0))).formatString());
        }
        for(int i=0; i<entries.size(); i++) {
            out.write(((LogEntry)entries.get(i)).toString());
            out.write("\n");
        }
        out.close();
    }
}

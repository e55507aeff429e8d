package dorvivio.manager.neg;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

public class NegotiationLog extends BaseLog
{
	
	static final public int __roomneglog = 0;
	static final public int __neglog = 1;
	// there are two types of negotiation log entries. one exists for the agent 
	// and another for the rooms. the structure of negotiation log entry 
	// will be different in the two types of log, but reading various fields from 
	// entry will be same. that is why negotiation log is same for both. and 
	// i use the _negType to distinguish the logs. when reading log from the 
	// buffered reader, i use the _negType to create the appropriate entry
	int _negType;
	
	public NegotiationLog()
	{
		super();
		_negType = __roomneglog;
	}
	public NegotiationLog(String logfile)
	{
		super(logfile);
		_negType = __roomneglog;
	}
	public NegotiationLog(BufferedReader br) throws IOException 
	{
		// since i donot know the type of log, i just assume it to be room log
		this(br, __roomneglog);
	}
	/**
	 * Any negtype other than __neglog falls back to room entries, but _negType keeps the value
	 * passed in.
	 */
	public NegotiationLog(BufferedReader br, int negtype) throws IOException
	{
		_negType = negtype;
		String str;
		while ((str=br.readLine())!=null)
		{
			// The empty check must come before charAt(0), which would throw on a blank line.
			if ((str.equals("")) || (str.charAt(0)=='#')) continue;
			NegotiationLogEntry rnle = null;
			switch(negtype) {
				case __neglog:
					rnle = new NegotiationLogEntry();	
					break;
				case __roomneglog:
				default:
					rnle = new RoomNegotiationLogEntry();
					break;
			}
			rnle.parseEntry(str);
			this.addEntry(rnle);
		}
	}

	// returns the total round count considering all the entries
	public int getTotalRoundCount()
	{
		int tc = 0;
		// The keys are copied into a new Vector before the loop; an empty log gives 0.
		Vector v = new Vector(entryList.keySet());
		for(int i = 0; i < v.size(); i++)
		{
			String key = (String)v.get(i);
			tc += getRoundCount(key); 
		}
		return tc;
	}

	// returns number of successful negotiations
	public int getTotalSuccess()
	{
		// Each entry counts in exactly one of this and getTotalFailure, so the two always add up
		// to the number of entries.
		int success = 0;
		Vector v = new Vector(entryList.keySet());
		for(int i = 0; i < v.size(); i++)
		{
			String key = (String)v.get(i);
			if (getResult(key)) { success++; }
		}	
		return success;
	}

	// returns number of failed negotiations
	public int getTotalFailure()
	{
		int failure = 0;
		Vector v = new Vector(entryList.keySet());
		for(int i = 0; i < v.size(); i++)
		{
			String key = (String)v.get(i);
			if (!getResult(key)) { failure++; }
		}	
		return failure;
	}

	/**
	 * Each getter throws NullPointerException when no entry exists for meetingId.
	 */
	public int getRoundCount(String meetingId)
	{
		NegotiationLogEntry nle = (NegotiationLogEntry)this.getEntryList().get(meetingId);
		return nle.getRoundCount();
	}

	public int getMessageCount(String meetingId)
	{
		NegotiationLogEntry nle = (NegotiationLogEntry)this.getEntryList().get(meetingId);
		return nle.getMessageCount();
	}

	public String getBumpId(String meetingId)
	{
		NegotiationLogEntry nle = (NegotiationLogEntry)this.getEntryList().get(meetingId);
		return nle.getBumpId();
	}

	public long getTime(String meetingId)
	{
		NegotiationLogEntry nle = (NegotiationLogEntry)this.getEntryList().get(meetingId);
		return nle.getTime();
	}

	public boolean getResult(String meetingId)
	{
		NegotiationLogEntry nle = (NegotiationLogEntry)this.getEntryList().get(meetingId);
		return nle.getResult();
	}

	public static void main(String[] args)
	{
		// Reads test.log as a room log and writes the same entries to test-copy.log;
		// try-with-resources closes the reader.
		try (BufferedReader br = new BufferedReader(new FileReader("test.log")))
		{
			NegotiationLog nl = new NegotiationLog(br);
			nl.setFilename("test-copy.log");
			nl.writeLog();
		}
		catch (IOException ie) { System.out.println("Error copying test.log: " + ie); }
	}
}

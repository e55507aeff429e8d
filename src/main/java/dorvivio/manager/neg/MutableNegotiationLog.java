/*
 * Extends the negotiation log with operations that create, merge and modify entries held in the
 * inherited map keyed by meeting id. Entries come from a reader, from explicit field values, or as
 * empty placeholders. The per-field setters then look an entry up by meeting id and change it in
 * place, so a caller must add an entry for a meeting before calling any setter for it.
 */
package dorvivio.manager.neg;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.HashMap;

public class MutableNegotiationLog extends NegotiationLog {
	public MutableNegotiationLog() {
		super();
	}
	public MutableNegotiationLog(String logfile) {
		super(logfile);
	}
	/*
	 * read from a BufferedReader
	 */
	public MutableNegotiationLog(BufferedReader br) throws IOException {
		// Every non-blank line not starting with '#' is parsed as a room entry, since this
		// constructor takes no type argument and the implicit super() leaves the type as room log.
		String str;
		while ((str=br.readLine())!=null) {
			if ((str.equals("")) || (str.charAt(0)=='#')) continue;
			RoomNegotiationLogEntry rnle = new RoomNegotiationLogEntry();
			rnle.parseEntry(str);
			this.addEntry(rnle);
		}
	}
	
	
	public void addEntry(String meetingId, int messageCount, int roundCount, 
			String bumpId, int endTime, boolean result) {
		NegotiationLogEntry nle = new NegotiationLogEntry(meetingId, messageCount, roundCount, bumpId, endTime, result);
		// put overwrites any entry already stored under the same meeting id.
		this.getEntryList().put(meetingId, nle);
	}
	
	public void addEntry(String meetingId) {
		HashMap ht = this.getEntryList();
		// An existing entry is left untouched, so repeated calls for one meeting keep its counts.
		if (ht.containsKey(meetingId)==false) {
			NegotiationLogEntry nle = new NegotiationLogEntry();
			nle.setMeetingId(meetingId);
			ht.put(meetingId,nle);
		}
	}
	
	public void mergeLog(NegotiationLog log) {
		HashMap ht = this.getEntryList();
		// Where both logs hold a meeting id, the entry from log replaces this one; the entry
		// objects themselves are shared, not copied.
		ht.putAll(log.getEntryList());
		System.out.println("logs merged");
	}
	
	public void setRoundCount(String meetingId, int roundCount) {
		// If meetingId has no entry, get returns null and the next call throws
		// NullPointerException; the same holds for every setter below.
		NegotiationLogEntry nle = (NegotiationLogEntry)this.getEntryList().get(meetingId);
		nle.setRoundCount(roundCount);
	}
	
	public void incRoundCount(String meetingId) {
		NegotiationLogEntry nle = (NegotiationLogEntry)this.getEntryList().get(meetingId);
		nle.incRoundCount();
	}
	
	public void setMessageCount(String meetingId, int messageCount) {
		NegotiationLogEntry nle = (NegotiationLogEntry)this.getEntryList().get(meetingId);
		nle.setMessageCount(messageCount);
	}
	
	public void incMessageCount(String meetingId) {
		NegotiationLogEntry nle = (NegotiationLogEntry)this.getEntryList().get(meetingId);
		nle.incMessageCount();
	}
	
	public void setStartTime(String meetingId, long startTime) {
		NegotiationLogEntry nle = (NegotiationLogEntry)this.getEntryList().get(meetingId);
		nle.setStartTime(startTime);
	}
	
	public void setEndTime(String meetingId, long endTime) {
		NegotiationLogEntry nle = (NegotiationLogEntry)this.getEntryList().get(meetingId);
		nle.setEndTime(endTime);
	}
	
	public void setBumpId(String meetingId, String bumpId) {
		NegotiationLogEntry nle = 
			(NegotiationLogEntry)this.getEntryList().get(meetingId);
		nle.setBumpId(bumpId);
	}
	
	public void setResult(String meetingId, boolean result) {
		NegotiationLogEntry nle = 
			(NegotiationLogEntry)this.getEntryList().get(meetingId);
		nle.setResult(result);
	}
	
	public static void main(String[] args) {
		// Builds one room entry by hand and writes it to test.log, the file NegotiationLog.main
		// reads back.
		MutableNegotiationLog mnlog = new MutableNegotiationLog();
		RoomNegotiationLogEntry rnle = new RoomNegotiationLogEntry();
		rnle.setRequestId("4001");
		rnle.setRoomId("NSH200");
		rnle.setOwnerId("owner@mail.example");
		rnle.setCurrMeetingId("400");
		rnle.setCurrMeetingType("Class");
		rnle.setNewMeetingId("400");
		rnle.setNewMeetingType("Conference");
		rnle.setResponse(false);
		mnlog.addEntry(rnle);
		try {
			mnlog.setFilename("test.log");
			mnlog.writeLog();
		}
		catch (IOException ie) { System.out.println("Error writing test.log: " + ie); }
	}
}

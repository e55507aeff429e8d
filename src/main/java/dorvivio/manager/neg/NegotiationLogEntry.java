/*
 * Holds one negotiation's statistics and converts them to and from a single space-separated log
 * line. toString writes meeting id, message count, round count, bump id, elapsed seconds and
 * result, and parseEntry reads the same six tokens back, so the two must change together. Elapsed
 * time is kept in milliseconds as endTime minus startTime and written in whole seconds, so a
 * parsed entry stores seconds times 1000 in endTime with startTime at 0.
 */
package dorvivio.manager.neg;

import java.util.StringTokenizer;

public class NegotiationLogEntry extends LogEntry implements LogInterface
{
	
	private String meetingId;
	private int messageCount;
	private int roundCount;
	private String bumpId;
	protected long startTime;
	protected long endTime;
	private boolean result;
	/**
	 * parseEntry splits on this and toString writes the same single space, so no field value may
	 * contain a space.
	 */
	protected static final String delimiter = " ";

	public NegotiationLogEntry(String meetingId, int messageCount, int roundCount, 
			String bumpId, long endTime, boolean result)
	{
		this.messageCount = messageCount;
		this.roundCount = roundCount;
		this.bumpId = bumpId;
		this.meetingId = meetingId;
		// just endtime is passed
		this.startTime = 0;
		this.endTime = endTime;
		this.result = result;
		// Copies the meeting id into the inherited id field, as parseEntry does; the no-argument
		// constructor does not assign it.
		this.id = meetingId;
	}
	
	public NegotiationLogEntry()
	{
		this.meetingId = "-1";
		this.messageCount = 0;
		this.roundCount = 0;
		this.bumpId = "-1";
		this.startTime = 0;
		this.endTime = 0;
		this.result = false;
	}

	/*
	 * parses the entry and initializes the fields
	 * this should be exact opposite of what toString is doing. 
	 */
	public void parseEntry(String estring)
	{
		// Tokens are read by position: fewer than six throws NoSuchElementException, and a
		// non-numeric count or time throws NumberFormatException after earlier fields are already
		// overwritten.
		StringTokenizer st = new StringTokenizer(estring, delimiter);
		// order: meetingId, messageCount, roundCount, bumpId, endTime, result (true/false)
		this.meetingId = st.nextToken();
		this.id = this.meetingId;
		this.messageCount =  Integer.parseInt(st.nextToken());
		this.roundCount =  Integer.parseInt(st.nextToken());
		this.bumpId = st.nextToken();
		this.startTime = 0;
		this.endTime = Long.parseLong(st.nextToken());
		// The log stores seconds, so token 23 becomes endTime 23000, which toString turns back
		// into 23.
		this.endTime = this.endTime * 1000;
		// Any token other than true, ignoring case, yields false.
		this.result =  Boolean.valueOf(st.nextToken()).booleanValue();
	}
	
	/*
	 * return format string for this class. this is written as a comment in 
	 * log file
	 */
	public String formatString()
	{
		return "#mtgid msgs rounds bumpid time result\n";
	}
	
	/*
	 * format negotiation log entry into string. 
	 * order is meetingId, messageCount, roundCount, bumpId, totalTime, result(true/false)
	 */
	
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(this.meetingId + " ");
		sb.append(this.messageCount + " ");
		sb.append(this.roundCount + " ");
		sb.append(this.bumpId + " ");
		// Integer division truncates, so 1999 ms prints as 1.
		sb.append((this.endTime - this.startTime)/1000 + " ");
		sb.append(this.result);
		return sb.toString();
	}

	
	public void setMeetingId(String meetingId) {
		this.meetingId = meetingId;
	}
	public String getMeetingId() {
		return this.meetingId;
	}
	
	public void setRoundCount(int roundCount) {
		this.roundCount = roundCount;
	}
	public int getRoundCount() {
		return this.roundCount;
	}
	public void incRoundCount() {
		this.roundCount++;
	}
	
	public void setMessageCount(int messageCount) {
		this.messageCount = messageCount;
	}
	public int getMessageCount() {
		return this.messageCount;
	}
	public void incMessageCount() {
		this.messageCount++;
	}
	
	public void setStartTime(long startTime) {
		this.startTime = startTime;
		// Resetting endTime makes getTime return 0 until setEndTime is called, so setStartTime
		// must come first.
		this.endTime = startTime;
	}
	
	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}
	
	public long getTime() {
		return (this.endTime - this.startTime);
	}
	
	public void setBumpId(String bumpId) {
		this.bumpId = bumpId;
	}
	public String getBumpId() {
		return this.bumpId;
	}
	
	public void setResult(boolean result) {
		this.result = result;
	}
	public boolean getResult() {
		return this.result;
	}
	
	public static void main(String[] args)
	{
		NegotiationLogEntry nle = new NegotiationLogEntry();
		nle.parseEntry("532 2 3 3 23 true");
		System.out.println(nle.toString());
	}
}

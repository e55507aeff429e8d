/*
 * Extends the negotiation entry with the ids and meeting types of a room request and writes them
 * as one space-separated line of ten tokens. The String constructor and parseEntry both read the
 * tokens in the order toString writes them, ending with the response flag and elapsed seconds, so
 * all three must change together. Inherited meeting fields keep the defaults of the base
 * no-argument constructor, which runs implicitly, and only endTime is set from the line.
 */
package dorvivio.manager.neg;

import java.util.StringTokenizer;

public class RoomNegotiationLogEntry extends NegotiationLogEntry implements LogInterface
{
	
	private String requestId;
	private String negId;
	private String roomId;
	private String ownerId;
	private String currMeetingType;
	private String currMeetingId;
	private String newMeetingType;
	private String newMeetingId;
	private boolean response;
	public static String delimeter = ",";

	/**
	 * Every id starts as "-1" and response as false; the base no-argument constructor runs first
	 * and sets startTime and endTime to 0.
	 */
	public RoomNegotiationLogEntry()
	{
		this.requestId = "-1";
		this.negId = "-1";
		this.roomId = "-1";
		this.ownerId = "-1";
		this.currMeetingType = "-1";
		this.currMeetingId = "-1";
		this.newMeetingType = "-1";
		this.newMeetingId = "-1";
		this.response = false;
	}
	
	/**
	 * Parses a log line at construction, with the same token order, exceptions and
	 * seconds-to-milliseconds conversion as parseEntry.
	 */
	public RoomNegotiationLogEntry(String estring)
	{
		StringTokenizer st = new StringTokenizer(estring, " ");
		this.requestId = st.nextToken();		
		this.negId = st.nextToken();
		this.roomId =  st.nextToken();
		this.ownerId = st.nextToken();
		// Meeting id comes before meeting type, here and in toString, which is the reverse of the
		// field declarations.
		this.currMeetingId = st.nextToken();
		this.currMeetingType = st.nextToken();
		this.newMeetingId = st.nextToken();
		this.newMeetingType = st.nextToken();
		this.response = Boolean.valueOf(st.nextToken()).booleanValue();
		this.endTime = Long.parseLong(st.nextToken());
		// startTime stays 0, so toString prints the same seconds back; in main the trailing 0
		// gives endTime 0 and prints 0.
		this.endTime = this.endTime * 1000;
	}
	
	/*
	 * parses the entry and initializes the fields
	 * this should be exact opposite of what toString is doing. 
	 */
	public void parseEntry(String estring)
	{
		StringTokenizer st = new StringTokenizer(estring, " ");
		this.requestId = st.nextToken();		
		this.negId = st.nextToken();
		this.roomId =  st.nextToken();
		this.ownerId = st.nextToken();
		this.currMeetingId = st.nextToken();
		this.currMeetingType = st.nextToken();
		this.newMeetingId = st.nextToken();
		this.newMeetingType = st.nextToken();
		this.response = Boolean.valueOf(st.nextToken()).booleanValue();
		// Unlike the base parse, the time token here is the tenth, after the response flag.
		this.endTime = Long.parseLong(st.nextToken());
		this.endTime = this.endTime * 1000;
	}
	

	public String formatString()
	{
		return "#requestid negid roomid ownerid currmeetingid currmeetingtype newmeetingid newmeetingtype\n";
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(this.requestId + " ");
		sb.append(this.negId + " ");
		sb.append(this.roomId + " ");
		sb.append(this.ownerId + " ");
		sb.append(this.currMeetingId + " ");
		sb.append(this.currMeetingType + " ");
		sb.append(this.newMeetingId + " ");
		sb.append(this.newMeetingType + " ");
		sb.append(this.response + " ");
		// The last token has no trailing space, and elapsed milliseconds are divided down to whole
		// seconds.
		sb.append((this.endTime - this.startTime)/ 1000);
		return sb.toString();
	}

	/**
	 * Uses the request id as this entry's id instead of the inherited id field.
	 */
	public String getId()
	{
		return getRequestId();
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}
	public String getRequestId() {
		return this.requestId;
	}
		
	public void setNegId(String negId) {
		this.negId = negId;
	}
	public String getNegId() {
		return this.negId;
	}
	
	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}
	public String getRoomId() {
		return this.roomId;
	}
	
	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}
	public String getOwnerId() {
		return this.ownerId;
	}
	
	
	public void setCurrMeetingId(String currMeetingId) {
		this.currMeetingId = currMeetingId;
	}
	public String getCurrMeetingId() {
		return this.currMeetingId;
	}
	
	public void setCurrMeetingType(String currMeetingType) {
		this.currMeetingType = currMeetingType;
	}
	public String getCurrMeetingType() {
		return this.currMeetingType;
	}
	
	public void setNewMeetingId(String newMeetingId) {
		this.newMeetingId = newMeetingId;
	}
	public String getNewMeetingId() {
		return this.newMeetingId;
	}
	
	public void setNewMeetingType(String newMeetingType) {
		this.newMeetingType = newMeetingType;
	}
	public String getNewMeetingType() {
		return this.newMeetingType;
	}	
	
	public void setResponse(boolean response) {
		this.response = response;
	}
	public boolean getResponse() {
		return this.response;
	}	
	
	public static void main(String[] args)
	{
		RoomNegotiationLogEntry rnle = 
			new RoomNegotiationLogEntry("4001 4001 NSH200 owner@mail.example 400 Class 400 Conference false 0");
		System.out.println(rnle.toString());
	}
}

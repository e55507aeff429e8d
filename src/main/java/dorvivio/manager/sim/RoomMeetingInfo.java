/*
 * Pairs a room id and a meeting id with a TimeSlot, set once in the constructor and read through
 * getters.
 */
package dorvivio.manager.sim;

import dorvivio.manager.data.TimeSlot;

public class RoomMeetingInfo
{
	private String roomId;
	private String meetingId;
	private TimeSlot timeslot;
	
	public RoomMeetingInfo(String rId, String mId, TimeSlot t)
	{
		roomId = rId;
		meetingId = mId;
		timeslot = t;
	}

	public String getRoomId()
	{
		return roomId;
	}

	public String getMeetingId()
	{
		return meetingId;
	}

	public TimeSlot getTimeSlot()
	{
		return timeslot;
	}
}

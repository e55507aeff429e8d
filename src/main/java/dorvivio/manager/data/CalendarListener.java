/*
 * Callback contract for calendar changes and for meetings or time slots gaining or losing
 * highlight.
 */
package dorvivio.manager.data;

public interface CalendarListener {

	void calendarUpdated(Calendar calendar);

	void highlightMeeting(Meeting meeting);

	void unhighlightMeeting(Meeting meeting);

	void highlightTimeSlot(TimeSlot ts);

	void unhighlightTimeSlot(TimeSlot ts);

}

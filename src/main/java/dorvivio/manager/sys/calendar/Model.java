package dorvivio.manager.sys.calendar;

import dorvivio.manager.data.Meeting;
import dorvivio.manager.data.TimeSlot;
import dorvivio.manager.sys.calendar.CalendarObjects.MeetingDataLink;

import java.awt.Color;
import java.util.Iterator;

public class Model {

	private String localhost = "localhost";
	private String port = "1234";
	
	private View view;

	public void addView(View view) {
		this.view = view;
	}

	public void initialize() {
		for (int i = 0; i < this.view.getTable().getTable().getRowCount(); i++ ) {
			for (int j = 1; j < Table.numCols; j++) {
				MeetingDataLink t = new MeetingDataLink(null,Color.white);
				this.view.getTable().getTable().setValueAt(t,i,j);
			}
		}
	}

	/** Adds all of the meetings from the iterator to the view's calendar. */
	public void updateAll(Iterator iterator) {	
			
		while (iterator.hasNext()) {
			addMeeting((Meeting)iterator.next());
		}
	}
    

	/** Adds a meeting to the view's calendar. */
	public void addMeeting(Meeting meeting) {

		// Get the timeslots from the meeting and show it.
		
		// General info:  Each meeting should only have 1 confirmed timeslot, and only 1 timeslot 
		// should be displayed per day on the calendar.
	
		boolean foundTime = false;
		TimeSlot timeSlot = meeting.getConfirmedTimeSlot();
		if(timeSlot != null) {
			String time = parseTimeSlot(timeSlot.startTime);
			String day = parseDay(timeSlot.startTime);
			int weekday = java.time.LocalDate.parse(day).getDayOfWeek().getValue(); // Monday is column 1
			
			for (int i = 0; i < this.view.getTable().TIMES.length; i++) {
					
				if (time.equals(this.view.getTable().TIMES[i]) && weekday < Table.numCols) {
					this.view.getTable().getTable().setValueAt(
							new MeetingDataLink(meeting, meeting.getColor()),i,weekday);
					foundTime = true;
				} 			
			}
		}
		if(!foundTime) {
			// Failed to find a confirmed time for this meeting.
			System.out.println("Sorry, failed to add meeting " + meeting.getMeetingId() + " into display.");
			System.out.println("Could be caused a misformatted time string (e.g., 9:00 instead of 09:00).");
			System.out.println("See dorvivio.manager.sys.calendar.Model.addMeeting() for the brain-dead code that caused this warning. ");
		}
	}

	/** Takes the timeslot string from the meeting, and creates a time format string that
	 * the view's table can use. */
	private String parseTimeSlot(String slot) {
		String time = "";
		boolean use = false;
		for (int i = 0; i < slot.length(); i++) {
			if (slot.charAt(i) == ' ' || slot.charAt(i) == '-') {
				use = false;
			}
			if (use) {
				time += slot.charAt(i);
			}
			if (slot.charAt(i) == '[') {
				use = true;
			} 
		}
		return time;
	}

	private String parseDay(String slot) {
		String day = "";
		for (int i = 0; i < slot.length(); i++) {
			if (slot.charAt(i) == ' ') return day;
			day += slot.charAt(i);
		}
		return day;
	}
}

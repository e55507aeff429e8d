/*
 * Stands in for the scheduler with fixed results: evaluateSchedule returns a constant quality, and
 * processRequestxxx returns a copy of the given template holding blank time slots, one per hour of
 * the calendar's preferred morning or afternoon block. Each slot is marked pending when the
 * calendar maps it to no meeting and impossible otherwise.
 */
package dorvivio.manager.sys;

import dorvivio.manager.data.Calendar;
import dorvivio.manager.data.Template;
import dorvivio.manager.data.TimeSlot;

import java.util.Vector;

/** <p>
 * This is a facility for mocking the scheduler.</p>
 * <p>
 * Obtain a fixed schedule quality from evaluateSchedule().</p> 
 * */
public class SchedulerInvokerOverride {
	
	/**
	 * Returns a fixed schedule quality.
	 */
	public static double evaluateSchedule() {
		return 2.0;
	}

	public static Template processRequestxxx(Template template, Calendar managerCal) {

		Vector slotsSuggested;

		// If the calendar has neither preference, both bounds stay zero, the inner loop never runs
		// and the template gets no slots.
		int firstHourOfWorkDay = 0;
		int lastHourOfWorkDay = 0;
		// First and last day are equal, so the outer loop runs exactly once.
		int firstDayOfWeek = 1;
		int lastDayOfWeek = 1;

		slotsSuggested = new Vector();

		// Set the working-hour bounds from the calendar's preference.
		if (managerCal.isMorningPreference()) {
			firstHourOfWorkDay = 8;
			lastHourOfWorkDay = 12;
		}
		else if (managerCal.isAfternoonPreference()) {
			firstHourOfWorkDay = 13;
			lastHourOfWorkDay = 17;
		}

		for (int day = firstDayOfWeek; day < lastDayOfWeek + 1; day++) {
			// The upper bound is exclusive, so a morning preference gives hours 8 to 11, four
			// slots in all.
			for (int hour = firstHourOfWorkDay; hour < lastHourOfWorkDay; hour++) {
				// The loop variables are not passed in, so they only decide how many slots are
				// made.
				TimeSlot timeSlot = new TimeSlot();
				slotsSuggested.add(timeSlot);
			}
		}

		Template outboundTemplate = null;
		outboundTemplate = new Template(template);
		// The copy's slot vector is replaced by an empty one, so only the slots added below appear
		// in it.
		outboundTemplate.timeSlots = new Vector();

		for (int i = 0; i < slotsSuggested.size(); i++) {
			TimeSlot ts = (TimeSlot) (slotsSuggested.elementAt(i));
			TimeSlot t = ts;
			
			if (managerCal.getMeetingIdFromTimeSlot(t) == null) {
				outboundTemplate.addTimeSlot(t, "pending");
			}
			else {
				outboundTemplate.addTimeSlot(t, "impossible");
			}
		}

		return outboundTemplate;
	}
}

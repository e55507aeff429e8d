/*
 * Passes a calendar to a negotiator's set_calendar when the thread runs.
 */
package dorvivio.manager.sim;

import dorvivio.manager.data.Calendar;
import dorvivio.manager.neg.AbstractNegotiator;

class SetCalendarThread extends Thread
{
	AbstractNegotiator negotiator;
    Calendar calendar;
	public SetCalendarThread(AbstractNegotiator negotiator, Calendar calendar)
	{
		this.negotiator = negotiator;
		this.calendar = calendar;
	}

	/**
	 * Runs on a new thread only when started with start().
	 */
	public void run()
	{
		negotiator.set_calendar(calendar);
	}

}

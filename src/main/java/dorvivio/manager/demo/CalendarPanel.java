package dorvivio.manager.demo;

import dorvivio.manager.data.Meeting;
import dorvivio.manager.data.TimeSlot;

import java.awt.Color;
import java.awt.GridLayout;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * 
 * UI Component that renders a grid of meetings
 * 
 */
public class CalendarPanel extends JComponent {

	/**
	 * first hour that is rendered
	 */
	private int start;

	/**
	 * hour after the last one that is rendered
	 */
	private int end;

	/**
	 * number of columns in rendered calendar
	 */
	private int days;

	/**
	 * Calendar representing the start time of this calendar grid
	 */
	private Calendar startCal;

	/**
	 * 2d Array of cells that this View is composed of.
	 * Addressed First by time then by date
	 */
	private CalendarCell[][] cells;
	
	/**
	 * Names of days of the week, starting with Monday
	 */
	private String [] names = {"MON", "TUE", "WED", "THU", "FRI", "SAT", "SUN"}; 
	/**
	 * Creates a CalendarPanel showing hours start (inclusive) to end (exclusive)
	 * of each day over the specified number of
	 * days
	 * @param start
	 * @param end
	 * @param days
	 */
	public CalendarPanel(int start, int end, int days, String owner) {
		this.start = start;
		this.end = end;
		this.days = days;
		GridLayout gr = new GridLayout(this.end - this.start + 1, this.days);
		cells = new CalendarCell[this.end - this.start][this.days];
		startCal = java.util.Calendar.getInstance();
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd [HH:mm Z]");
		Date dt = null;
		try {
			dt = fmt.parse(dorvivio.manager.data.Calendar.CALENDAR_START);
		} catch (ParseException e) {
			System.err.println("Error parsing calendar start date");
			e.printStackTrace();
			System.exit(0);
		}
		startCal.setTime(dt);
		setLayout(gr);
		int daymd = startCal.get(java.util.Calendar.DAY_OF_WEEK);
		for(int i = 0; i < this.days; i++) {
			// DAY_OF_WEEK counts from Sunday = 1; shift so that Monday maps to index 0
			JLabel jl =  new JLabel(names[(daymd + 5 + i) % 7], JLabel.CENTER);
			jl.setBackground(Color.WHITE);
			add(jl);
		}
		
		for(int i = 0; i < this.end - this.start; i++) {
			for(int j = 0; j < this.days; j++) {
				cells[i][j] = new CalendarCell(owner);
				cells[i][j].setBorder(BorderFactory.createEmptyBorder(3, 2, 2, 2));
				add(cells[i][j]);
			}
		}
	}

	/**
	 * adds a given TimeSlot to the Grid iff the slot falls into the range of this panel
	 * @param mt
	 * @param ts
	 */
	private void processTime(Meeting mt, TimeSlot ts) {
		Calendar ctl = (Calendar) startCal.clone();
		int y = ts.year();
		int m = ts.month();
		int d = ts.day(); 
		int st = ts.st();
		for(int i = 0; i < days; i++) {
			int y2 = ctl.get(java.util.Calendar.YEAR);
			int m2 = ctl.get(java.util.Calendar.MONTH);
			int d2 = ctl.get(java.util.Calendar.DATE);
			ctl.get(java.util.Calendar.HOUR_OF_DAY);
			if(y == y2 &&
			   m - 1 == m2 &&
			   d == d2 &&
			   st >= start &&
			   st < end) {
				cells[st - start][i].useMeeting(mt);
			}
			ctl.add(java.util.Calendar.DATE, 1);
		}
	}

	/**
	 * adds given meeting to the GridPanel to be rendered
	 * @param mt
	 */
	public void processMeeting(Meeting mt) {
		Vector ts = mt.getPendingTimeSlots();
		Iterator i = ts.iterator();
		while(i.hasNext()) {
			processTime(mt, (TimeSlot) i.next());
		}
		TimeSlot sl;
		sl = mt.getBumpedTimeSlot();
		if(sl != null) {
			processTime(mt, sl);
		}
		sl = mt.getConfirmedTimeSlot();
		if (sl != null) {
			processTime(mt, sl);
		}
	}
	
	/**
	 * Alerts the CalendarPanel that it has finished
	 * processing a bulk update 
	 */
	public void endUpdate() {
		for(int i = 0; i < days; i++) {
			for(int j = start; j < end; j++) {
				cells[j - start][i].cleanup();
			}
		}
		repaint();
	}

	/**
	 * Highlights a given timeslot, assuming timeslot falls into this panel
	 * @param t
	 */
	public void highlightTimeSlot(TimeSlot t) {
		Calendar ctl = (Calendar) startCal.clone();
		int y = t.year();
		int m = t.month();
		int d = t.day(); 
		int st = t.st();
		for(int i = 0; i < days; i++) {
			int y2 = ctl.get(java.util.Calendar.YEAR);
			int m2 = ctl.get(java.util.Calendar.MONTH);
			int d2 = ctl.get(java.util.Calendar.DATE);
			ctl.get(java.util.Calendar.HOUR_OF_DAY);
			if(y == y2 &&
			   m - 1 == m2 &&
			   d == d2 &&
			   st >= start &&
			   st < end) {
				cells[st - start][i].setHighlighted(true);
			}
			ctl.add(java.util.Calendar.DATE, 1);
		}
	}

	/**
	 * Unhighlights a given timeslot, assuming timeslot falls into this panel
	 * @param t
	 */
	public void unhighlightTimeSlot(TimeSlot t) {
		Calendar ctl = (Calendar) startCal.clone();
		int y = t.year();
		int m = t.month();
		int d = t.day(); 
		int st = t.st();
		for(int i = 0; i < days; i++) {
			int y2 = ctl.get(java.util.Calendar.YEAR);
			int m2 = ctl.get(java.util.Calendar.MONTH);
			int d2 = ctl.get(java.util.Calendar.DATE);
			ctl.get(java.util.Calendar.HOUR_OF_DAY);
			if(y == y2 &&
			   m - 1 == m2 &&
			   d == d2 &&
			   st >= start &&
			   st < end) {
				cells[st - start][i].setHighlighted(false);
			}
			ctl.add(java.util.Calendar.DATE, 1);
		}
	}
}

/*
 * Sorts each calendar update between two panels by meeting status: "possible" meetings go only to
 * the meeting list, "pending" ones go to both the list and the calendar panel, and any other
 * status goes only to the calendar panel. The list is cleared before the pass and both panels get
 * endUpdate after it, so each update rebuilds the list from scratch. The highlight methods forward
 * to one panel and repaint it at once.
 */
package dorvivio.manager.demo;

import dorvivio.manager.data.Calendar;
import dorvivio.manager.data.CalendarListener;
import dorvivio.manager.data.Meeting;
import dorvivio.manager.data.TimeSlot;

import java.util.Iterator;

public class MeetingDispatcher implements CalendarListener {
  private CalendarPanel calPanel;
  private MeetingListPanel mlPanel;

  public MeetingDispatcher(CalendarPanel p1, MeetingListPanel p2) {
    calPanel = p1;
    mlPanel = p2;
  }

  public void calendarUpdated(Calendar c) {
    Iterator mi = c.getMeetingIds().iterator();
    Meeting m;
    String s;

    mlPanel.clear();

    while(mi.hasNext()) {
      m = c.getMeeting((String)mi.next());

      // Holds the meeting's lock while its status is read and it is handed to the panels, so other
      // code locking the same meeting cannot change it midway.
      synchronized(m) {
        s = m.getStatus();

        if(s.equals("possible")) {
          mlPanel.addMeeting(m);
        }
        else if(s.equals("pending")) {
          mlPanel.addMeeting(m);

          calPanel.processMeeting(m);
        }
        else {
          calPanel.processMeeting(m);
        }
      }
    }

    mlPanel.endUpdate();
    calPanel.endUpdate();
  }

  public void setStatusString(String s) {
  }

  public void highlightMeeting(Meeting m) {
    mlPanel.highlightMeeting(m);
    mlPanel.repaint();
  }

  public void unhighlightMeeting(Meeting m) {
    mlPanel.unhighlightMeeting(m);
    mlPanel.repaint();
  }

  public void highlightTimeSlot(TimeSlot s) {
    calPanel.highlightTimeSlot(s);
    calPanel.repaint();
  }

  public void unhighlightTimeSlot(TimeSlot s) {
    calPanel.unhighlightTimeSlot(s);
    calPanel.repaint();
  }
}

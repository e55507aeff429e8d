/*
 * Keeps a list of calendar cells, one per meeting added, drawn by a MeetingRenderer, and can
 * highlight or unhighlight the cell of a given meeting.
 */
package dorvivio.manager.demo;

import dorvivio.manager.data.Meeting;

import java.awt.Dimension;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;

public class MeetingListPanel extends ListPanel {
  private String owner;

  public MeetingListPanel(String owner) {
    data = Collections.synchronizedList(new LinkedList());
    rend = new MeetingRenderer();
    ((MeetingRenderer)rend).isInMeetingListPanel = true;

    this.owner = owner;
  }

  public void clear() {
    data.clear();
  }

  public void addMeeting(Object m) {
    // Each meeting is wrapped in a new CalendarCell for this panel's owner, so data holds cells
    // rather than Meetings.
    CalendarCell c = new CalendarCell(owner);
    c.useMeeting((Meeting)m);
    data.add(c);
  }

  public void endUpdate() {
    repaint();
  }

  public Dimension getPreferredSize() {
    return new Dimension(1000, 50);
  }

  public void highlightMeeting(Meeting w) {
    Iterator i = data.iterator();
    CalendarCell cell;

    while(i.hasNext()) {
      cell = (CalendarCell)i.next();

      // Only the first cell whose meeting equals w changes, and later duplicates keep their state.
      if(cell.getCurMeeting().equals(w)) {
        cell.setHighlighted(true);

        break;
      }
    }
  }


  public void unhighlightMeeting(Meeting w) {
    Iterator i = data.iterator();
    CalendarCell cell;

    while(i.hasNext()) {
      cell = (CalendarCell)i.next();

      if(cell.getCurMeeting().equals(w)) {
        cell.setHighlighted(false);

        break;
      }
    }
  }
}

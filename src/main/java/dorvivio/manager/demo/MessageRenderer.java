/*
 * Draws a message as the sender's picture in a square as tall as the row, followed by the meeting
 * parsed from the message text and drawn by a MeetingRenderer. The preferred width is the row
 * height plus that meeting's width.
 */
package dorvivio.manager.demo;

import dorvivio.manager.data.Meeting;
import dorvivio.manager.data.Template;
import dorvivio.manager.sim.Message;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;

public class MessageRenderer implements Renderer {
  MeetingRenderer rend = new MeetingRenderer();

  public void render(Graphics2D g, Object item, Rectangle rect, String ownerId) {
    Message m = (Message)item;
    Template t = Template.getTemplateFromString(m.getMessage());
    Meeting meeting = new Meeting(ownerId, t);
    CalendarCell cell = new CalendarCell(ownerId);
    cell.useMeeting(meeting);
    Image img = DemoUserImages.get(m.getSender()).getImage();
    int h = (int)rect.getHeight();

    g.drawImage(img, (int)rect.getX(), (int)rect.getY(), h, h, null);
    // The strip is 20 pixels high, starts 4 pixels inside the picture's right edge and sits on the
    // row's bottom. For example, a rect at (0,0) with height 40 gives Rectangle(36, 20, w, 20).
    rend.render(g, cell, new Rectangle((int)(rect.getX() + h - 4),
				       (int)(rect.getY() + h - 20),
				       meetingWidth(g, item, h, ownerId), 20), ownerId);
  }

  /**
   * Rebuilds the meeting from the message text the same way render does, so width and drawing
   * agree.
   */
  private int meetingWidth(Graphics2D g, Object item, int height,
			   String ownerId) {
    Message m = (Message)item;
    Template t = Template.getTemplateFromString(m.getMessage());
    Meeting meeting = new Meeting(ownerId, t);
    CalendarCell cell = new CalendarCell(ownerId);
    cell.useMeeting(meeting);

    return rend.preferredWidth(g, cell, height, ownerId);
  }

  public int preferredWidth(Graphics2D g, Object item, int height,
			    String ownerId) {
    return  height + meetingWidth(g, item, height, ownerId);
  }
}

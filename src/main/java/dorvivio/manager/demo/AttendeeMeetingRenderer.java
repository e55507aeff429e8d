/*
 * Draws a calendar cell through a wrapped MeetingRenderer, then writes the initials of the current
 * meeting's other attendees just after the meeting text. Preferred width is passed straight to the
 * wrapped renderer, and the attendee initials come from DemoUserImages.
 */
package dorvivio.manager.demo;

import dorvivio.manager.data.Meeting;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.Vector;

public class AttendeeMeetingRenderer implements Renderer {
	
	MeetingRenderer meetingRend = new MeetingRenderer();

	
	/* (non-Javadoc)
	 * @see dorvivio.manager.demo.Renderer#preferredWidth(java.awt.Graphics2D, java.lang.Object, int, java.lang.String)
	 */
	public int preferredWidth(Graphics2D g, Object t,  int h, String owner) {
		return meetingRend.preferredWidth(g, t, h, owner);
	}
	
	
	private String attendeeList(Meeting mt, String owner) {
		String ret = "";
		boolean doJoin = false;
		// Builds a comma-separated list, such as "U1, AB", adding the separator only before the
		// second and later entries.
		for(String id : (Vector<String>) mt.getAttendantIds()){
			String ini = DemoUserImages.getInitials(id);
			// Leaves out the owner and any id whose initials are empty, such as the "default"
			// entry.
			if(!id.equals(owner) && !ini.equals("")) {
				if(doJoin){
					ret += ", ";
				} else {
					doJoin = true;
				}
				ret += ini;
			}
		}
		return ret;
	}

	/* (non-Javadoc)
	 * @see dorvivio.manager.demo.Renderer#render(java.awt.Graphics2D, java.lang.Object, java.awt.Rectangle, java.lang.String)
	 */
	public void render(Graphics2D g, Object t, Rectangle b, String owner) {
		CalendarCell cc = (CalendarCell) t;
		meetingRend.render(g, t, b, owner);
		
		// Attendees are drawn only when the cell has a current meeting and no bumped meeting.
		if(cc.getBumpedMeeting() != null || cc.getCurMeeting() == null) {
			return;
		}
		
		String ats = attendeeList(cc.getCurMeeting(), owner);
		
		if(!ats.equals("")) {
			ats = "- " + ats;
		}
		
		// The text starts 4 pixels left of where the meeting text's preferred width ends, for
		// example x 10 plus width 80 gives 86.
		Rectangle nb = new Rectangle((int) b.getX() + meetingRend.preferredWidth(g, t, (int) b.getHeight(), owner) - 4, (int) b.getY(), (int) b.getWidth(), (int) b.getHeight());
		meetingRend.drawLeftText(g, ats, nb);
	}

}

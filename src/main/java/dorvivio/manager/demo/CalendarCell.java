package dorvivio.manager.demo;

import dorvivio.manager.data.Meeting;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.JComponent;

/**
 * 
 * Cell in a CalendarPanel that renders current and bumped meetings
 * 
 */
public class CalendarCell extends JComponent {

	/**
	 * Renderer Object used to render meetings
	 */
	private static Renderer rend = new AttendeeMeetingRenderer();

	/**
	 * Current meeting in this slot
	 */
	private Meeting curMeeting = null;
	
	/**
	 * Current meeting's status
	 */
	private String curStatus = null;

	/**
	 * Current bumped meeting in this slot
	 */
	private Meeting bumpedMeeting = null;
    
    private String owner = "";
	
	/**
	 * true iff this time slot is highlighted
	 */
	private boolean highlighted = false;

    /**
     * Creates a cell for a given owner
     * @param owner ID of the owner
     */
    public CalendarCell(String owner) {
        this.owner = owner;
    }

	/**
	 * Erases stored meeting and sets highlighting to false
	 */
	public void empty() {
		if(curMeeting != null || bumpedMeeting != null) {
			curMeeting = null;
			bumpedMeeting = null;
			curStatus = null;
		}
		highlighted = false;
	}

	private boolean curTouched = false;
	private boolean bumpTouched = false;

	/**
	 * checks whether there's an active meeting, and empties if appropriate
	 */
	public void cleanup() {
		if(!bumpTouched) {
			if(!curTouched) {
				empty();
			} else {
				bumpedMeeting = null;
			}
		} else {
			if(!curTouched) {
				curMeeting = null;
				curStatus = null;
			}
		}
		curTouched = false;
		bumpTouched = false;
	}

	/**
	 * @param b whether this time slot is highlighted
	 */
	public void setHighlighted(boolean b) {
		highlighted = b;
		repaint();
	}

	/**
	 * @return true iff this timeslot is highlighted
	 */
	public boolean isHighlighted() {
		return highlighted;
	}

	/**
	 * @return Current meeting assigned to this cell
	 */
	public Meeting getCurMeeting() {
		return curMeeting;
	}

	/**
	 * @return Current bumped meeting assigned to this cell
	 */
	public Meeting getBumpedMeeting() {
		return bumpedMeeting;
	}

	/**
	 * @param me Meeting to place in this cell
	 */
	public void useMeeting(Meeting me) {
		if(me.getStatus().equals("bumped")) {
			if(!me.equals(bumpedMeeting)) {
				bumpedMeeting = me;
			}
			bumpTouched = true;
		} else {
			if(!me.equals(curMeeting)) {
				curMeeting = me;
				curStatus = me.getStatus();
			} else {
				if(curStatus != me.getStatus()) {
					curStatus = me.getStatus();
				}
			}
			curTouched = true;
		}
	}

	/* (non-Javadoc)
	 * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
	 */
	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g.create();
		rend.render(g2, this, new Rectangle(0, 0, getWidth(), getHeight()), owner);
		g2.dispose();
	}
}

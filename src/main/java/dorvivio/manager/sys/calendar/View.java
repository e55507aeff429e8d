/*
 * Builds the calendar screen, with a centred label between left and right arrow buttons above the
 * Table grid. makeTheObjects must create the buttons, label and table before doTheLayout places
 * them and before the constructor registers this panel as the arrows' listener. The Model arrives
 * later through addModel, and build asks it to reset the grid cells.
 */
package dorvivio.manager.sys.calendar;

import dorvivio.manager.sys.calendar.CalendarObjects.Button;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class View extends JPanel implements ActionListener {

	String title = "Calendar Date: ";
	Model model;
	
	public View(Console console) {
		this.console = console;
		makeTheObjects();
		doTheLayout();
		yesterday.addActionListener  ( this );
		tomorrow.addActionListener   ( this );
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	public void addModel(Model model) {
		this.model = model;
	}

	public void makeTheObjects() {
		// createImageIcon returns null when the resource is missing, so a button may be built with
		// a null icon.
		ImageIcon leftButtonIcon  = createImageIcon("CalendarObjects/arrowleft.gif","");
        ImageIcon rightButtonIcon = createImageIcon("CalendarObjects/arrowright.gif","");

		yesterday = new Button(leftButtonIcon);   
		tomorrow = new Button(rightButtonIcon);

		Calendar calendar = Calendar.getInstance(TimeZone.getDefault());

		// Moves the calendar one day ahead, then formats it as day name, month, day number and
		// year.
		calendar.add(Calendar.DATE, +1);	
		setTitle(new SimpleDateFormat("EEE MMM d yyyy").format(calendar.getTime()));

		// Wrapping in html makes the JLabel render the title as HTML.
		date = new JLabel("<html>" + title + "</html>", SwingConstants.CENTER);
		date.setBorder(BorderFactory.createEtchedBorder());

		today = new Date();
		// The label built next uses this fixed title and replaces the earlier one, so the header
		// shows this text.
		setTitle("One Week Calendar");
		
		date = new JLabel("<html>" + title + "</html>", SwingConstants.CENTER);
		date.setBorder(BorderFactory.createEtchedBorder());

		// The table receives the same console, which its day-column cell editors use.
		this.table = new Table(this.console);
	}

	public void doTheLayout() {
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(date,BorderLayout.CENTER);
		panel.add(yesterday,BorderLayout.WEST);
		panel.add(tomorrow,BorderLayout.EAST);

		JPanel panel2 = new JPanel();

		setLayout(new BorderLayout());
		add(panel,BorderLayout.NORTH);
		add(table,BorderLayout.CENTER);
	}
	
	public void build() {
		// addModel must have been called first, or this throws NullPointerException.
		this.model.initialize();
	}
	
	public void paint(Graphics g) {

		super.paint(g);

	}
	
	public void actionPerformed(ActionEvent ae) {        
		// Casts the event source to Button, so only Button sources may have this listener.
		Button b = (Button) ae.getSource();
		if ( b.getName().equals("<-")) {
		}
	}

	public Table getTable() {
		return this.table;
	}

	JLabel date;
	Button yesterday;
	Button tomorrow;
	Date today;
	Console console;
	Table table;
	
	/**
	 * Returns an ImageIcon, or null if the path was invalid.
	 */
	protected static ImageIcon createImageIcon(String path, String description) {
		// A relative path is resolved against View's package, so the arrow images must be in a
		// CalendarObjects folder beside this class.
		URL imgURL = View.class.getResource(path);
		if (imgURL != null) {
			return new ImageIcon(imgURL, description);
		} else {
			System.err.println("createImageIcon(): Couldn't find file: " + path);
			return null;
		}
	}
}

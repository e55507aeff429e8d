/*
 * Builds the weekly calendar grid as a JTable. initialize makes one row per entry in TIMES: a time
 * label followed by Monday to Friday cells that each hold an empty MeetingDataLink. doTheLayout
 * then wraps that data in the table and gives each day column the panel renderer and editor.
 */
package dorvivio.manager.sys.calendar;

import dorvivio.manager.sys.calendar.CalendarObjects.MeetingDataLink;
import dorvivio.manager.sys.calendar.CalendarObjects.PanelEditor;
import dorvivio.manager.sys.calendar.CalendarObjects.PanelRenderer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JTable;

public class Table extends JPanel {

	public Table(Console console) {
		super(new BorderLayout());

		this.console = console;
		
		// Must come first, because doTheLayout reads data, columnNames and numCols, which
		// initialize sets.
		initialize();
		doTheLayout();
		
		// Only a single selection at a time
		table.setSelectionMode(0); 
		
		// Disable cell selection
		table.setCellSelectionEnabled(false);

		// Selected cells use the same white foreground and background as each other.
		table.setSelectionForeground(Color.white);
		table.setSelectionBackground(Color.white);
	}

	public void addModel(Model model) {
		this.model = model;
	}
	
	/**
	 * Static and zero until a Table has been initialized, so Model's column loops do nothing
	 * before then.
	 */
	public static int numCols = 0;
	
	public void initialize() {
		
		data = new Vector();
		
		columnNames = new Vector();
		columnNames.add("Timeslots");
		columnNames.add("Monday");
		columnNames.add("Tuesday");
		columnNames.add("Wednesday");
		columnNames.add("Thursday");
		columnNames.add("Friday");
		// The time column plus five weekdays, so day columns are indices 1 to 5, matching
		// getDayOfWeek values Monday=1 to Friday=5 as used by Model.
		numCols = 6;
		
		for (int i = 0; i < TIMES.length; i++) {
			Vector row = new Vector();
			row.add(" " + TIMES[i]);
			for (int j = 1; j < numCols; j++) {
				row.add(new MeetingDataLink(null, Color.blue));
			}
			data.add(row);
		}
		
	}

	public JTable getTable() {
		return table;
	}

	public void doTheLayout() {
		table = new JTable(data, columnNames);
		// Starting at 1 leaves the time-label column with the default renderer and editor.
		for (int i = 1; i < numCols; i++) {
			table.getColumnModel().getColumn(i).setCellRenderer(new PanelRenderer(true));
			table.getColumnModel().getColumn(i).setCellEditor(new PanelEditor(console));
		}
		add(table.getTableHeader(),BorderLayout.NORTH);
		add(table,BorderLayout.CENTER);
		repaint();
	}

	String[] status = {"Timeslot", "Confirmed", "Pending"};
	/**
	 * Model compares parsed times to these strings exactly, so "9:00" would not match "09:00".
	 */
	String[] TIMES = {"08:00", "09:00", "10:00", "11:00", "12:00", "13:00", "14:00", "15:00", "16:00", "17:00"};

	Model model;

	Console console;
	
	Vector columnNames, data;
	JTable table;
}

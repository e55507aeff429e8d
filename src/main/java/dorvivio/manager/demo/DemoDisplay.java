/*
 * A per-user Swing window. It has a header with the user's name, picture, calendar start date and
 * an incoming-message panel fed by the MessageCommunicator. Below that are a three-day calendar
 * grid and an unscheduled-meeting list, both fed by a MeetingDispatcher registered on the
 * Calendar, and a read-only text log. It also serves as RManagerIO: write and writeLine append to
 * the log, and readLine reads standard input. The Email button runs external commands to build a
 * Template, wraps it in a Meeting, writes that meeting's parse string to the simulator's
 * new-meetings file and raises the simulator's flag.
 */
package dorvivio.manager.demo;

import dorvivio.manager.data.Calendar;
import dorvivio.manager.data.Meeting;
import dorvivio.manager.data.Template;
import dorvivio.manager.sim.MessageCommunicator;
import dorvivio.manager.sim.Simulator;
import dorvivio.manager.sys.RManagerIO;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;

public class DemoDisplay extends JFrame implements RManagerIO {

	private String userName;
    private String userId;
	private JTextArea textOut;
	private Button email;


    /**
     * Create a Display for this agent
     * @param userName Name of user
     * @param userId id of this user
     * @param location position and size of window
     * @param comm MessageCommunicator to attach to this user's queue
     * @param cal Calendar whose meetings are displayed
     */
	public DemoDisplay(String userName, String userId, Rectangle location, MessageCommunicator comm, Calendar cal) {
		super(userName + "'s Radar Agent");
		this.userName = userName;
        this.userId = userId;
		setBounds(location);
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		// Panels are added before setVisible so the frame appears fully laid out; textOut is only
		// created inside this call, so write and writeLine depend on it having run.
		addPanels(comm, cal);
		setVisible(true);
	}

	/**
	 * setup top panel that will contains info about this User
	 * @param panel panel to setup
     * @param comm MessageCommunicator to attach to the incoming message panel
     */
	private void setupTopPanel(JPanel panel, MessageCommunicator comm) {
		// Uses the same pattern as CalendarPanel for CALENDAR_START; a parse failure ends the
		// process with status 0.
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd [HH:mm Z]");
		Date dt = null;
		try {
			dt = f.parse(Calendar.CALENDAR_START);
		} catch (ParseException e) {
			System.err.println("Error parsing calendar string");
			e.printStackTrace();
			System.exit(0);
		}

		SpringLayout sl = new SpringLayout();
		SimpleDateFormat fmt = new SimpleDateFormat("EEE MMM d, yyyy");
		JLabel lab1 = new JLabel(userName);
		JLabel lab2 = new JLabel(DemoUserImages.get(userId));
		JLabel lab3 = new JLabel();
		JSeparator sep = new JSeparator();
        ImageQueuePanel iqp = new ImageQueuePanel(userId);
		lab1.setFont(lab2.getFont().deriveFont(15f));
		panel.setLayout(sl);
		lab2.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        iqp.setBorder(
                BorderFactory.createTitledBorder(
                        BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
                        "Incoming Messages:"));
		// Shows the calendar's first day as abbreviated weekday, abbreviated month, day of month
		// and year.
		lab3.setText(fmt.format(dt));
        // Registering the panel as a queue listener is what makes messages on this user's queue
        // appear in the header.
        comm.addQueueListener(iqp);
		panel.add(lab1);
		panel.add(lab2);
		panel.add(sep);
		panel.add(lab3);
        panel.add(iqp);
		sl.putConstraint(SpringLayout.WEST, lab2, 10, SpringLayout.WEST, panel);
		sl.putConstraint(SpringLayout.NORTH, lab2, 10, SpringLayout.NORTH, panel);
		sl.putConstraint(SpringLayout.WEST, lab1, 10, SpringLayout.EAST, lab2);
		sl.putConstraint(SpringLayout.WEST, lab3, 10, SpringLayout.EAST, lab2);
		sl.putConstraint(SpringLayout.NORTH, lab1, 10, SpringLayout.NORTH, panel);
		sl.putConstraint(SpringLayout.NORTH, lab3, 5, SpringLayout.SOUTH, lab1);
		sl.putConstraint(SpringLayout.EAST, sep, -5, SpringLayout.EAST, panel);
		sl.putConstraint(SpringLayout.WEST, sep, 5, SpringLayout.WEST, panel);
		sl.putConstraint(SpringLayout.NORTH, sep, 10, SpringLayout.SOUTH, lab2);
		// Pinning the panel's south edge to the separator gives the panel a preferred height that
		// ends just below the picture.
		sl.putConstraint(SpringLayout.SOUTH, panel, 0, SpringLayout.SOUTH, sep);
        sl.putConstraint(SpringLayout.EAST, iqp, -10, SpringLayout.EAST, panel);
        sl.putConstraint(SpringLayout.WEST, iqp, 15, SpringLayout.EAST, lab2);
		sl.putConstraint(SpringLayout.SOUTH, iqp, -5, SpringLayout.NORTH, sep);
		// The message panel fills the space right of the picture, between the date label and the
		// separator.
		sl.putConstraint(SpringLayout.NORTH, iqp, 10, SpringLayout.SOUTH, lab3);

	}

	/**
	 * sets up the bottom portion of the DemoDisplay dealing with calendars
	 * @param panel panel to setup
     * @param cal cal to use
     */
	private void setupCalPanel(JPanel panel, Calendar cal) {
		JPanel hourPanel = new JPanel();
		int st = Calendar.DAY_START_HOUR;
		int en = Calendar.DAY_END_HOUR;
		// The grid covers DAY_START_HOUR inclusive to DAY_END_HOUR exclusive over 3 days, as one
		// day-name row plus en − st hour rows.
		CalendarPanel calGrid = new CalendarPanel(st, en, 3, userId);
		MeetingListPanel mlp = new MeetingListPanel(userId);
		SpringLayout sl = new SpringLayout();
		textOut = new JTextArea("Welcome to RADAR.");
		JSeparator sep = new JSeparator();
		JScrollPane tpan = new JScrollPane(textOut);
		sep.setVisible(true);
		panel.setLayout(sl);
		panel.add(sep);
		panel.add(hourPanel);
		panel.add(calGrid);
		panel.add(mlp);
		panel.add(tpan);
		textOut.setEditable(false);
		textOut.setLineWrap(true);

		// The labels use en − st + 1 rows, the same count as the grid, e.g. with st 8 and en 17
		// there are ten labels from 8:00 to 17:00; the −13 and −18 offsets below shift the grid
		// against these labels.
		hourPanel.setLayout(new GridLayout(en - st + 1,1));
		for(int i = st; i <= en; i++) {
			JLabel tlb =  new JLabel(i + ":00", SwingConstants.RIGHT);
			hourPanel.add(tlb);
		}
		// Calendar changes reach the grid and the unscheduled list only through this dispatcher.
		cal.addListener(new MeetingDispatcher(calGrid, mlp));
		mlp.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), "Unscheduled Meetings:"));
		sl.putConstraint(SpringLayout.EAST, mlp, -5, SpringLayout.EAST, panel);
		sl.putConstraint(SpringLayout.WEST, mlp, 5, SpringLayout.WEST, panel);
		sl.putConstraint(SpringLayout.NORTH, mlp, 5, SpringLayout.NORTH, panel);
		sl.putConstraint(SpringLayout.SOUTH, calGrid, -18, SpringLayout.SOUTH, hourPanel);
		sl.putConstraint(SpringLayout.SOUTH, hourPanel, 0, SpringLayout.NORTH, tpan);
		sl.putConstraint(SpringLayout.SOUTH, tpan, -5, SpringLayout.SOUTH, panel);
		sl.putConstraint(SpringLayout.EAST, tpan, -5, SpringLayout.EAST, panel);
		sl.putConstraint(SpringLayout.WEST, tpan, 5, SpringLayout.WEST, panel);
		sl.putConstraint(SpringLayout.NORTH, hourPanel, 8, SpringLayout.SOUTH, mlp);
		sl.putConstraint(SpringLayout.NORTH, calGrid, -13, SpringLayout.NORTH, hourPanel);
		sl.putConstraint(SpringLayout.EAST, calGrid, -10, SpringLayout.EAST, panel);
		sl.putConstraint(SpringLayout.WEST, calGrid, 10, SpringLayout.EAST, hourPanel);
		sl.putConstraint(SpringLayout.WEST, hourPanel, 5, SpringLayout.WEST, panel);
		sl.putConstraint(SpringLayout.EAST, sep, -5, SpringLayout.EAST, panel);
		sl.putConstraint(SpringLayout.WEST, sep, 5, SpringLayout.WEST, panel);
		sl.putConstraint(SpringLayout.SOUTH, sep, -2, SpringLayout.NORTH, tpan);

		// The log keeps a fixed preferred height of 65 and is pinned to the bottom, so the grid
		// and labels take the remaining height.
		tpan.setPreferredSize(new Dimension(100, 65));

	}

	/**
	 * Sets up content pane of DemoDisplay
     * @param comm MessageCommunicator to attach to the incoming message panel
     * @param cal Calendar to use
	 */
	private void addPanels(MessageCommunicator comm, Calendar cal) {
		JPanel topPanel = new JPanel();
		JPanel botPanel = new JPanel();
		email = new Button("Email");
		email.addActionListener(new ButtonListener());
		Container c = getContentPane();
		c.setLayout(new BorderLayout());
		c.add(topPanel, BorderLayout.NORTH);
		c.add(botPanel, BorderLayout.CENTER);
		c.add(email, BorderLayout.SOUTH);
		// The top panel is set up before the calendar panel; only the second call creates textOut.
		setupTopPanel(topPanel, comm);
		setupCalPanel(botPanel, cal);
	}

    /**
     * Writes a string to the textArea that appears on every DemoDisplay
     * @param s string to write
     */
	public void write(String s) {
		textOut.append(s);
		// Moving the caret to the end makes the scroll pane follow the newest text.
		textOut.setCaretPosition(textOut.getText().length());
	}

    /**
     * Writes a string followed by a new line to the textArea that appears on every DemoDisplay
     * @param s string to write
     */
	public void writeLine(String s) {
		s += "\n";
		textOut.append(s);
		textOut.setCaretPosition(textOut.getText().length());
	}

    /**
     * Not supported in DemoDisplay; present to satisfy RManagerIO
     */
	public void closeLogFile() {
	}

    /**
     * Reads a line from standard In
     * @return string read
     */
	public String readLine() {
		// A new reader wraps System.in on each call; an exception is printed and yields null.
		BufferedReader  stdin = new BufferedReader(new InputStreamReader(System.in));
		try {
			String s = stdin.readLine();
			return s;
		} catch(Exception e) {
			e.printStackTrace();
			System.err.println("Error reading input");
			return null;
		}
	}
    
    /**
     * Deletes template.txt, opens an EmailBox, runs the perl script on emailTemp.txt and waits for
     * it, then parses template.txt into a Template. The deletion comes first so that a file left
     * by an earlier press is not read again.
     */
    private Template getTemplateFromUser() {
    	Template t = null;
    	try {
    		// Any failure of the removal is ignored, e.g. when no earlier template.txt exists.
    		Process p = Runtime.getRuntime().exec("rm template.txt\n");
    		p.waitFor();
    	}
    	catch(Exception e) {
    	}
    	EmailBox eb = new EmailBox(this, userId);
		try {
			// Script errors are only printed to standard output, and reading template.txt still
			// follows.
			Process p = Runtime.getRuntime().exec("perl ../sys/generate_template.pl emailTemp.txt\n");
			p.waitFor();
			
		}
		catch(IOException e) {
			System.out.println("ioerror with perl script\n");
		}
		catch(InterruptedException e) {
			System.out.println("interrupted exception with perl script\n");
		}
		t = Template.getTemplateFromString(Template.FiletoString("template.txt"));
		return t;
    }
	
    public class ButtonListener implements ActionListener{
		public void actionPerformed(ActionEvent e) {
			if (e.getSource()==email) {
				try {
		    		Template temp = null;
					temp = getTemplateFromUser();
					// FileWriter truncates, so each press replaces the file's contents, and
					// try-with-resources closes it even when writing throws.
					try (BufferedWriter bw = new BufferedWriter(new FileWriter(Simulator.defaultNewMeetingsFilename))) {
					Meeting meet = new Meeting("MTID",temp);
					meet.toParseString();
					bw.write(meet.toParseString());
					}
					// Set only after the write succeeded; any exception in this block is reported
					// in the log instead and leaves the flag unchanged.
					Simulator.newMeetingsFileExists = true;
				} catch(Exception ex) {
					writeLine("Could not create the meeting: " + ex);
				}   
			}
		}	
	}

	/**
	 * Builds one window for a fixed sample user, with a new Simulator as the message source and a
	 * new Calendar created with Calendar.NONE.
	 */
	public static void main(String[] args) {
        new DemoDisplay("Gina Holt", "gholt@mail.example",
                new Rectangle(100, 100, 350, 550), new Simulator(), new Calendar("gholt@mail.example", Calendar.NONE));
	}
}

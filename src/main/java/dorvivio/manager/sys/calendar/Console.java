/*
 * Builds a two-tab Swing panel. The console tab has a read-only scrolling text area and a one-line
 * input field, and the meeting info tab shows a meeting's ID, initiator, priority and status in
 * read-only fields. Output goes through consoleWrite and consoleWriteLine, which append to the
 * text area, keep a running copy in consoleData and scroll to the end. readLine blocks its caller
 * by spinning on the volatile waitingForInput flag until Enter in the input field clears it, then
 * returns the typed text and echoes it. setMeeting stores a meeting and refreshes the info fields
 * through setDataValues, which shows NONE when no meeting is set.
 */
package dorvivio.manager.sys.calendar;

import dorvivio.manager.data.Meeting;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class Console extends JPanel {

    private static final String NONE = "NONE";
    private static final String UNIMP = "UNIMP";

    private Meeting meeting;

	private JLabel meetingIDLabel;
	private JLabel dateLabel;
	private JLabel initiatorLabel;
	private JLabel priorityLabel;
	private JLabel statusLabel;
	private JLabel purposeLabel;

	private static String meetingIDString = "Meeting ID: ";
	private static String dateString = "Date / Time: ";
	private static String initiatorString = "Initiator: ";
	private static String priorityString = "Priority: ";
	private static String statusString = "Status: ";
	private static String purposeString = "Purpose: ";

	private JTextField meetingIDField;
	private JTextField dateField;
	private JTextField initiatorField;
	private JTextField priorityField;
	private JTextField statusField;
	private JTextField purposeField;
	
	private JTabbedPane tabbedPane;
	
	/** Handle outputting information from the agents as well as simulation messages. */
	public Console() {
        // A 1x1 grid lets the single tabbed pane fill the whole panel.
        super(new GridLayout(1, 1));
		
		tabbedPane = new JTabbedPane();
		
		JComponent panel1 = makeConsole();
		tabbedPane.addTab("Console", panel1);
		// Mnemonic 1 selects tab index 0 and mnemonic 2 selects index 1, matching the order in
		// which the tabs are added.
		tabbedPane.setMnemonicAt(0, KeyEvent.VK_1);
		
		JComponent panel2 = makeMeetingInfo();
		tabbedPane.addTab("Meeting Info", panel2);
		tabbedPane.setMnemonicAt(1, KeyEvent.VK_2);
		
		add(tabbedPane);
		// This must follow makeMeetingInfo, because setDataValues writes to the fields that method
		// creates; with no meeting set yet, it fills them with NONE.
		setDataValues();
	}
	
	
	/** Returns an component for the console stuff. */
	public JComponent makeConsole() {
		console = new JTextArea();	
		console.setEditable(false);
		console.setLineWrap(true);
		scrollPane = new JScrollPane(console);
		scrollPane.setBorder(BorderFactory.createEtchedBorder());
		scrollPane.setPreferredSize(new Dimension(200, 200));

		inputField = new JTextField(40);
		// The field stays read-only until readLine asks for input.
		inputField.setEditable(false);
		inputField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// This runs on the event dispatch thread when Enter is pressed, and it ends the
				// wait loop in readLine.
				waitingForInput = false;
			}
		});

		inputFieldLabel = new JLabel("  Enter >>> ");
		inputFieldLabel.setLabelFor(inputField);

		JPanel tempPanel = new JPanel(new BorderLayout());
		tempPanel.add(inputFieldLabel, BorderLayout.WEST);
		tempPanel.add(inputField);

		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
        
		panel.add(scrollPane);
		panel.add(tempPanel, BorderLayout.SOUTH);
		
		return panel;
	}
	
    public void setMeeting(Meeting meeting) {
        this.meeting = meeting;
        setDataValues();
    }
	
	/**
	 * Index 0 is the Console tab and index 1 is Meeting Info; JTabbedPane throws
	 * IndexOutOfBoundsException for any value other than -1, 0 or 1.
	 */
	public void changeTab(int tabIndex) {
		tabbedPane.setSelectedIndex(tabIndex);
	}
    
    /**
     * A null meeting puts NONE in all four fields; otherwise the ID, initiator and status come
     * from the meeting, and priority shows the fixed text 1.0.
     */
    public void setDataValues() {
        if (meeting == null) {
            meetingIDField.setText(NONE);
            initiatorField.setText(NONE);
            priorityField.setText(NONE);
            statusField.setText(NONE);
        } else {
            meetingIDField.setText(meeting.getMeetingId());
            initiatorField.setText(meeting.getInitiator());
            priorityField.setText("1.0");
            statusField.setText(this.meeting.status);
        }        
    }
    
    public JComponent makeMeetingInfo() {
        
        JPanel panel = new JPanel(new BorderLayout());

         //Create and initialize the labels.
        meetingIDLabel = new JLabel(meetingIDString);
        initiatorLabel = new JLabel(initiatorString);
        priorityLabel = new JLabel(priorityString);
        statusLabel = new JLabel(statusString);
        
        meetingIDField = new JFormattedTextField();
		meetingIDField.setColumns(30);
        meetingIDField.setEditable(false);
        meetingIDField.setBackground(Color.white);

		initiatorField = new JFormattedTextField();
		initiatorField.setColumns(30);
        initiatorField.setEditable(false);
        initiatorField.setBackground(Color.white);
        
        priorityField = new JFormattedTextField();
		priorityField.setColumns(30);
        priorityField.setEditable(false);
        priorityField.setBackground(Color.white);
        
		statusField = new JFormattedTextField();
		statusField.setColumns(30);
        statusField.setEditable(false);
        statusField.setBackground(Color.white);
        
        meetingIDLabel.setLabelFor(meetingIDField);
        initiatorLabel.setLabelFor(initiatorField);
        priorityLabel.setLabelFor(priorityField);
        statusLabel.setLabelFor(statusField);

        // GridLayout(0, 1) gives one column with as many rows as there are components, so each
        // label lines up with its field only if both panes add them in the same order.
        JPanel labelPane = new JPanel(new GridLayout(0, 1));
        labelPane.add(meetingIDLabel);
        labelPane.add(initiatorLabel);
        labelPane.add(priorityLabel);
        labelPane.add(statusLabel);

        JPanel fieldPane = new JPanel(new GridLayout(0, 1));
        fieldPane.add(meetingIDField);
        fieldPane.add(initiatorField);
        fieldPane.add(priorityField);
        fieldPane.add(statusField);

        panel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));

        panel.add(labelPane, BorderLayout.CENTER);
        panel.add(fieldPane, BorderLayout.LINE_END);

        return panel;

    }

	// ----- Provide i/o for agent -----

	/* A text area in its own box. */
	JTextArea console;
	JScrollPane scrollPane;
	JTextField inputField;
	JLabel inputFieldLabel;

	/**
	 * Do not call this on the event dispatch thread: the listener that clears waitingForInput runs
	 * there, so the loop would never end.
	 */
	public String readLine() {
		String s = null;
		waitingForInput = true;
		inputField.setEditable(true);
		// Busy-wait until the input field's action listener clears the flag.
		while(waitingForInput) {
		}
		inputField.setEditable(false);
		s = inputField.getText();
		// Clearing the field leaves it empty for the next read, and the typed text is then echoed
		// to the console.
		inputField.setText("");
		consoleWriteLine(s);
		return s;
	}
	
	public void consoleWriteLine(String s) {
		console.append(s + "\n");
		consoleData = consoleData + s + "\n";
		// Moving the caret to the end of the text scrolls the area so the newest output is
		// visible.
		console.setCaretPosition(console.getText().length());
	}
	
	public void consoleWrite(String s) {
		console.append(s);
		consoleData = consoleData + s;
		console.setCaretPosition(console.getText().length());
	}
	
	/**
	 * Holds a copy of everything written through consoleWrite and consoleWriteLine, including
	 * input echoed by readLine.
	 */
	String consoleData = "";
	/**
	 * The flag is volatile so that the spinning loop in readLine sees the write made by the
	 * listener on the other thread.
	 */
	volatile boolean waitingForInput = false;
}

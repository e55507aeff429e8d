package dorvivio.manager.data;

import java.awt.BorderLayout;
import java.util.HashMap;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * A window in which a room negotiator shows its messages and the state of
 * each request to a room owner: 1 asked, 2 accepted, 3 refused.
 */
public class OwnersViewer extends JFrame {
	public static final String[] REQUEST_STATUS = {"", "asked", "accepted", "refused"};

	JTextArea messages = new JTextArea(15, 40);
	JTextArea owners = new JTextArea(15, 20);
	HashMap requestStatus = new HashMap();

	public OwnersViewer(String title) {
		super(title);
		messages.setEditable(false);
		owners.setEditable(false);
		getContentPane().add(new JScrollPane(messages), BorderLayout.CENTER);
		getContentPane().add(new JScrollPane(owners), BorderLayout.EAST);
		pack();
	}

	public void appendMsg(String s) {
		messages.append(s + "\n");
	}

	public void setRequestStatus(String owner, int code) {
		requestStatus.put(owner, REQUEST_STATUS[code]);
		owners.setText("");
		for (Object o : requestStatus.keySet())
			owners.append(o + ": " + requestStatus.get(o) + "\n");
	}
}

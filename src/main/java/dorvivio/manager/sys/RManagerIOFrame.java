package dorvivio.manager.sys;

import javax.swing.JFrame;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

import dorvivio.manager.sys.calendar.Console;
import dorvivio.manager.sys.calendar.Model;
import dorvivio.manager.sys.calendar.View;

/**
 * An agent's window, holding a sys.calendar.Console that its messages go to,
 * and with showCalendar the sys.calendar View of the agent's week, whose Model
 * the agent's Calendar fills (Calendar.addModel, then update). The window is
 * built when it is first written to, so that agents whose output goes to a log
 * never open one.
 */
public class RManagerIOFrame implements RManagerIO {
	public boolean showCalendar = true;

	String name;
	String id;
	int x, y, w, h;
	JFrame frame;
	Console console;
	public Model model;

	public RManagerIOFrame(String name, String id, int x, int y, int w, int h) {
		this.name = name;
		this.id = id;
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
	}

	synchronized Console getConsole() {
		if (console == null) {
			console = new Console();
			frame = new JFrame(name + " (" + id + ")");
			if (showCalendar) {
				View view = new View(console);
				model = new Model();
				model.addView(view);
				view.addModel(model);
				view.build();
				frame.getContentPane().add(new JSplitPane(JSplitPane.VERTICAL_SPLIT, view, console));
			} else
				frame.getContentPane().add(console);
			frame.setBounds(x, y, w, h);
			frame.setVisible(true);
		}
		return console;
	}

	public void write(final String s) {
		final Console c = getConsole();
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				c.consoleWrite(s);
			}
		});
	}

	public void writeLine(final String s) {
		final Console c = getConsole();
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				c.consoleWriteLine(s);
			}
		});
	}

	public void closeLogFile() {
	}

	public String readLine() {
		return getConsole().readLine();
	}
}

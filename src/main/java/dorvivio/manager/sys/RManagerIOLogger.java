package dorvivio.manager.sys;

import java.io.BufferedWriter;

/**
 * an agent's messages in the log that all agents share, each line tagged
 * with the agent's id; lines are echoed to a second RManagerIO when given
 */
public class RManagerIOLogger implements RManagerIO {
	String userId;
	BufferedWriter writer;
	RManagerIO echo;

	public RManagerIOLogger(String userId, BufferedWriter writer, RManagerIO echo) {
		this.userId = userId;
		this.writer = writer;
		this.echo = echo;
	}

	public void write(String s) {
		try {
			synchronized (writer) {
				writer.write(s);
			}
		} catch (Exception e) {
			// the shared log is closed
		}
		if (echo != null)
			echo.write(s);
	}

	public void writeLine(String s) {
		write("[" + userId + "] " + s + "\n");
	}

	/** flushes the shared log; a log that is closed already is left alone */
	public void closeLogFile() {
		try {
			synchronized (writer) {
				writer.flush();
			}
		} catch (Exception e) {
			// closed already
		}
	}

	public String readLine() {
		return echo == null ? null : echo.readLine();
	}
}

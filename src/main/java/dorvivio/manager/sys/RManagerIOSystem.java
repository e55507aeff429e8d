/*
 * Sends an agent's messages to standard output and reads its answers from standard input, through
 * one reader that all instances share, built on the first readLine.
 */
package dorvivio.manager.sys;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/** an agent's messages on standard output, its answers from standard input */
public class RManagerIOSystem implements RManagerIO {
	String id;
	static BufferedReader stdin;

	public RManagerIOSystem(String id) {
		this.id = id;
	}

	public void write(String s) {
		System.out.print(s);
	}

	public void writeLine(String s) {
		System.out.println(s);
	}

	public void closeLogFile() {
		System.out.flush();
	}

	public String readLine() {
		try {
			// The class lock keeps agents from reading the shared reader at once; any read error
			// returns null, as the end of input does.
			synchronized (RManagerIOSystem.class) {
				if (stdin == null)
					stdin = new BufferedReader(new InputStreamReader(System.in));
				return stdin.readLine();
			}
		} catch (Exception e) {
			return null;
		}
	}
}

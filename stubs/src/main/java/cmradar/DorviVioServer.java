/*
 * Stand-in for the DorviVio request server that DorviVioClient talks to; no such
 * server is in the code. A plain server: for each connection it reads the lines
 * up to the *^^* delimiter and answers one line that says how many lines and
 * characters it got; a request whose first line is "quit" stops it.
 */
package cmradar;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import dorvivio.manager.sim.DorviVioClient;

public class DorviVioServer {
	/** serves until a quit request; java cmradar.DorviVioServer <port> */
	public static void serve(ServerSocket server) throws Exception {
		boolean quit = false;
		while (!quit) {
			try (Socket s = server.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
				int lines = 0, chars = 0;
				String line;
				while ((line = in.readLine()) != null && !line.equals(DorviVioClient.DORVIVIO_DELIM)) {
					quit |= lines == 0 && line.equals("quit");
					lines++;
					chars += line.length();
				}
				new PrintWriter(s.getOutputStream(), true).println(quit ? "bye" : "received " + lines + " lines, " + chars + " characters");
			}
		}
		server.close();
	}

	public static void main(String[] args) throws Exception {
		ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
		System.out.println("DorviVio server stand-in on port " + server.getLocalPort());
		serve(server);
	}
}

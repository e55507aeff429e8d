/*
 * Sends a request to a server over TCP, either the word quit or each line of a file, followed by a
 * delimiter line, then prints the single reply line.
 */
package dorvivio.manager.sim;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;

public class DorviVioClient {

	public static final String DORVIVIO_DELIM = "*^^*";

	public static void main(String[] args) throws IOException {
		if ( args.length < 3 ) {
			System.out.println("\n\tUSAGE: java dorvivio.manager.sim.DorviVioClient host port request-file\n");
			return;
		}
		String hostname = args[0];
		int port = Integer.parseInt(args[1]);
		String fname = args[2];

		Socket cmrSocket = null;
		PrintWriter out = null;
        BufferedReader in = null;

        try {
            cmrSocket = new Socket(hostname, port);
            // Autoflush sends each println immediately, so nothing stays buffered while readLine
            // waits for the reply.
            out = new PrintWriter(cmrSocket.getOutputStream(), true);
            in = new BufferedReader(new InputStreamReader(
                                        cmrSocket.getInputStream()));
        } catch (UnknownHostException e) {
            System.err.println("Don't know about host: " + hostname);
            System.exit(1);
        } catch (IOException e) {
            System.err.println("Couldn't get I/O for the connection to: "
                               + hostname);
            System.exit(1);
        }

		// quit, in any case, is sent as the request instead of reading a file.
		if ( fname.equalsIgnoreCase("quit") ) {
			out.println("quit");
		} else {

			try {
				BufferedReader fin = new BufferedReader(new FileReader(fname));
				String line = null;
				while ( ( line = fin.readLine() ) != null ) {
					out.println(line);
				}
				fin.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		out.println(DORVIVIO_DELIM);

		// Only the first reply line is read; it is null if the server closes first.
		String reply = in.readLine();
		System.out.println("reply: "+reply);

		out.close();
		in.close();
		cmrSocket.close();
	}
}

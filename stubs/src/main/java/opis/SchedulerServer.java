/*
 * Stand-in for the external Lisp scheduler (the "opis" image that SchedulerInvoker
 * talks to on localhost at an agent's PortNumber). That program is not rebuilt:
 * this plain server listens on each port it is given, one scheduler a port, reads
 * one request line a connection, answers and closes. It decides nothing itself:
 * the meeting requests go to the project's own dorvivio.manager.sched.SimpleScheduler.
 */
package opis;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

import dorvivio.manager.data.Template;
import dorvivio.manager.sched.SimpleScheduler;

public class SchedulerServer extends Thread {
	final ServerSocket server;
	final SimpleScheduler scheduler = new SimpleScheduler();

	/** a server on port, or on a free port when port is 0 */
	public SchedulerServer(int port) throws Exception {
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		setDaemon(true);
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public void run() {
		while (!server.isClosed()) {
			try (Socket s = server.accept()) {
				String request = new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
				String answer = answer(request == null ? "" : request.trim());
				PrintWriter out = new PrintWriter(s.getOutputStream(), true);
				if (answer.length() > 0)
					out.println(answer);
			} catch (Exception e) {
				if (!server.isClosed())
					e.printStackTrace();
			}
		}
	}

	public void close() throws Exception {
		server.close();
	}

	/** the answer to one request, in the form SchedulerInvoker parses */
	synchronized String answer(String request) {
		String body = request.replaceFirst("^\\(\\s*", "");
		String command = body.split("\\s+")[0];
		body = body.substring(command.length()).trim();
		if (command.equals("test-communicate"))
			return "t";
		if (command.equals("evaluate-schedule"))
			return String.valueOf(scheduler.evaluateSchedule());
		if (command.equals("bumping"))
			scheduler.setBumping(body.startsWith("t"));
		else if (command.equals("bumping-strategy"))
			scheduler.setBumpingStrategy(body.startsWith(":num-attendees") ? SimpleScheduler.STRATEGY_NUM_ATTENDEES
				: body.startsWith(":predefined-kind") ? SimpleScheduler.STRATEGY_KIND : SimpleScheduler.STRATEGY_MTG_ID);
		else if (command.equals("process-meeting-request") || command.equals("process-meeting-request-list")) {
			// the templates, then the number of slots to grant and the closing parenthesis
			String[] tail = body.replaceFirst("\\)\\s*$", "").trim().split("\\s+");
			int n = Integer.parseInt(tail[tail.length - 1]);
			Vector templates = Template.getTemplatesFromString("(templates " + body);
			Vector result = command.equals("process-meeting-request")
				? scheduler.processRequest((Template) templates.get(0), n) : scheduler.processRequestList(templates);
			StringBuffer sb = new StringBuffer("(templates ");
			for (int i = 0; i < result.size(); i++)
				sb.append(((Template) result.get(i)).toLispList());
			return sb.append(")").toString();
		} else if (command.equals("process-room-request-bcount"))
			return "(templates )"; // no room options
		return "";
	}

	/** java opis.SchedulerServer <port> [<port> ...]: one scheduler on each port */
	public static void main(String[] args) throws Exception {
		for (String port : args) {
			SchedulerServer s = new SchedulerServer(Integer.parseInt(port));
			s.setDaemon(false);
			s.start();
			System.out.println("scheduler stand-in on port " + s.getPort());
		}
	}
}

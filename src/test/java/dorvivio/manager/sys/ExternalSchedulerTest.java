package dorvivio.manager.sys;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Vector;

import org.junit.Test;

import cmradar.DorviVioServer;
import dorvivio.Run;
import dorvivio.manager.data.RoomTemplate;
import dorvivio.manager.data.Template;
import dorvivio.manager.data.TimeSlot;
import opis.SchedulerServer;

/** the agents that talk to the external scheduler, and DorviVioClient, through the stand-ins on free ports */
public class ExternalSchedulerTest {

	static SchedulerServer standIn() throws Exception {
		SchedulerServer s = new SchedulerServer(0);
		s.start();
		return s;
	}

	/**
	 * A request from A with attendees a0 … a(n-1), each weighted 1.0, offering one possible slot
	 * at 08:00.
	 */
	static Template request(String id, int attendees) {
		Template t = new Template();
		t.meetingId = id;
		t.initiator = "A";
		for (int i = 0; i < attendees; i++)
			t.addAttendant("a" + i, 1.0);
		t.addTimeSlot(new TimeSlot("2004-06-25 [08:00 -0500]"), "possible");
		return t;
	}

	@Test
	public void invokerGetsTheJavaSchedulersAnswers() throws Exception {
		SchedulerServer s = standIn();
		SchedulerInvoker si = new SchedulerInvoker("A", new RManagerIOSystem("A"), s.getPort());
		si.startScheduler("A", "None");
		assertTrue(si.testCommunication());
		// One attendee and a free slot, so one slot comes back pending.
		Vector r = si.processRequest(request("10001", 1));
		assertEquals(1, ((Template) r.get(0)).getPendingTimeSlots().size());
		// Resending the same id with the slot marked confirmed books it, and the schedule then
		// scores 1.0.
		Template confirm = request("10001", 1);
		confirm.clearTimeSlots();
		confirm.addTimeSlot(new TimeSlot("2004-06-25 [08:00 -0500]"), "confirmed");
		si.processRequest(confirm);
		assertEquals(1.0, si.evaluateSchedule(), 0);

		// Three attendees want the booked slot. With bumping off, that slot comes back impossible.
		r = si.processRequest(request("41", 3));
		assertEquals("bumping is off", 1, ((Template) r.get(0)).getImpossibleTimeSlots().size());
		si.setBumping(true);
		si.setBumpingStrategy(1);
		// With bumping on, two templates come back: the new request, now pending, then the meeting
		// 10001 it displaced.
		r = si.processRequest(request("41", 3));
		assertEquals(2, r.size());
		assertEquals("10001", ((Template) r.get(1)).getMeetingId());
		assertEquals(1, ((Template) r.get(0)).getPendingTimeSlots().size());

		RoomTemplate room = new RoomTemplate();
		room.fillInTestData1();
		assertEquals("no room options", 0, si.processRoomRequest(room, 1).size());
		Vector both = new Vector();
		both.add("( test-communicate )");
		both.add("( evaluate-schedule )");
		// The expected reply is the two answers joined in order: "t", then the evaluate-schedule
		// value.
		assertEquals("each request gets its answer", "t" + si.evaluateSchedule(), si.sendToScheduler(both));
		s.close();
	}

	@Test
	public void serverThreadOutlivesABadClient() throws Exception {
		java.util.LinkedList queue = new java.util.LinkedList();
		SimulatorServerThread server = new SimulatorServerThread(queue);
		// Binds port 0 only to learn a free port, then closes it so the server thread can bind
		// there.
		ServerSocket free = new ServerSocket(0);
		server.radarPort = free.getLocalPort();
		free.close();
		server.setDaemon(true);
		server.start();
		java.net.Socket bad = null;
		// Retries for about five seconds, 50 tries 100 ms apart, until the server thread is
		// listening.
		for (int i = 0; bad == null && i < 50; i++)
			try {
				bad = new java.net.Socket(InetAddress.getLoopbackAddress(), server.radarPort);
			} catch (java.net.ConnectException e) {
				Thread.sleep(100);
			}
		// Raw bytes, not an object stream, so the server cannot read a message from this client.
		bad.getOutputStream().write("not a message".getBytes());
		bad.close();
		java.net.Socket good = new java.net.Socket(InetAddress.getLoopbackAddress(), server.radarPort);
		// The good client sends a serialized String. After the bad client, only this one should
		// reach the queue.
		java.io.ObjectOutputStream o = new java.io.ObjectOutputStream(good.getOutputStream());
		o.writeObject("(template)");
		o.close();
		// Polls up to about five seconds for the queue to fill.
		for (int i = 0; queue.isEmpty() && i < 50; i++)
			Thread.sleep(100);
		assertEquals("[(template)]", queue.toString());
	}

	/**
	 * Writes a header that uses the first port, then one section per port with ids in order. More
	 * than four ports indexes past ids.
	 */
	static void writeAgents(File f, String type, int... ports) throws Exception {
		String[] ids = {"alice", "bob", "carol", "dave"};
		FileWriter w = new FileWriter(f);
		w.write("PortNumber " + ports[0] + "\nUserPrefs None\nAgentType " + type + "\n");
		for (int i = 0; i < ports.length; i++)
			w.write("---\nUserId " + ids[i] + "\nPortNumber " + ports[i] + "\n");
		w.close();
	}

	@Test
	public void simpleNegAgentsScheduleThroughTheStandIn() throws Exception {
		File dir = Run.copyOf("sched");
		SchedulerServer[] s = {standIn(), standIn(), standIn(), standIn()};
		writeAgents(new File(dir, "simple.agents"), "SimpleNeg", s[0].getPort(), s[1].getPort(), s[2].getPort(), s[3].getPort());
		String out = Run.main(dir, "", "dorvivio.manager.sim.Simulator", "-sched", "simple.agents", "old.meetings", "old.calendar",
				"new.meetings", "simple.calendar");
		assertTrue(out, out.contains("Thanks for playing"));
		String cal = Run.read(new File(dir, "simple.calendar"));
		// carol and dave are free; alice is booked all day and SimpleNeg does not bump
		assertEquals(cal, 2, cal.split("\nn2 2005-01-01 \\[08:00 -0500\\]").length - 1);
		assertFalse(cal, cal.contains("\nn1 "));
		for (SchedulerServer x : s)
			x.close();
	}

	@Test
	public void roomNegotiatorWithoutOptionsFailsEachRequest() throws Exception {
		File dir = Run.copyOf("room");
		SchedulerServer s = standIn();
		File agents = new File(dir, "config/dorvivio.agents");
		String text = Run.read(agents).replace("AgentType RoomNegotiator-java", "AgentType RoomNegotiator\nPortNumber " + s.getPort());
		FileWriter w = new FileWriter(agents);
		w.write(text);
		w.close();
		String out = Run.main(dir, "", "dorvivio.manager.sim.RSimulator", "-rsched", ".", "test.requests");
		assertTrue(out, out.trim().endsWith("Done."));
		String log = Run.read(new File(dir, "config/cmradary3.log"));
		// Five occurrences of the message, one per failed request.
		assertEquals(5, log.split("got no options from scheduler").length - 1);
		s.close();
	}

	@Test
	public void clientGetsTheServersOneLineReply() throws Exception {
		// Bound to loopback on a free port. The thread ends when serve closes the socket after a
		// quit request.
		final ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread t = new Thread() {
			public void run() {
				try {
					DorviVioServer.serve(server);
				} catch (Exception e) {
				}
			}
		};
		t.start();
		String port = "" + server.getLocalPort();
		String out = Run.main(new File("."), "", "dorvivio.manager.sim.DorviVioClient", "localhost", port, "samples/room/t0.requests");
		String request = Run.read(new File("samples/room/t0.requests"));
		// Assumes each line, the last included, ends in one newline, which the server does not
		// count. For "ab\ncd\n": length 6, 2 lines, 4 characters.
		int lines = request.split("\n").length;
		assertEquals("reply: received " + lines + " lines, " + (request.length() - lines) + " characters", out.trim());
		// A first line of quit makes the server answer bye and stop serving.
		assertEquals("reply: bye", Run.main(new File("."), "", "dorvivio.manager.sim.DorviVioClient", "localhost", port, "quit").trim());
		// Waits up to five seconds for serve to return, then checks it closed the socket.
		t.join(5000);
		assertTrue(server.isClosed());
	}
}

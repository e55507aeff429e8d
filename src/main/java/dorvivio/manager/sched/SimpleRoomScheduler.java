package dorvivio.manager.sched;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import dorvivio.manager.data.Meeting;
import dorvivio.manager.data.Room;
import dorvivio.manager.data.RoomTemplate;
import dorvivio.manager.data.SharedRoomCalendar;
import dorvivio.manager.data.Template;
import dorvivio.manager.data.TimeSlot;
import dorvivio.manager.sim.AgentInfo;
import dorvivio.manager.sim.SimParameters;

/**
 * The Java scheduler of the room agents. It reads the live shared room
 * calendar and answers a room request with its best (room, hour) options
 * inside the request's possible windows, as pending slots whose priority is
 * the chance of getting them: 1 for a free local room, the owners' learned
 * chance of saying yes for an occupied one, and the calendar's estimate that
 * a hotel room is free. Hours where the requester holds the room itself, and
 * rooms held by someone nobody can ask, are left out.
 */
public class SimpleRoomScheduler implements Scheduler {
	static Logger logger = Logger.getLogger(SimpleRoomScheduler.class.getName());

	public static final double DEFAULT_YES = 0.5;

	String userId;
	SharedRoomCalendar calendar;
	/** the learned owners, by user id */
	HashMap owners = new HashMap();
	/** the ids of all agents, or null when no agents file was read */
	HashSet agentIds;

	public void set_calendar(SharedRoomCalendar cal) {
		calendar = cal;
	}

	public void startScheduler(String userId, String pref) {
		this.userId = userId;
	}

	/** reads the agents and the learned owners file (id p [type:p,...]) */
	public void resetRoomSchedulerFiles(String agentFile, String roomFile, String ownerFile) {
		try {
			SimParameters sp = new SimParameters();
			sp.parseAgentsFile(agentFile);
			agentIds = new HashSet();
			for (int i = 0; i < sp.getAgents().size(); i++)
				agentIds.add(((AgentInfo) sp.getAgents().get(i)).getUserId());
		} catch (Exception e) {
			// If the agents file fails, agentIds keeps its old value (null at first), and then no
			// initiator is ruled out as unknown.
			logger.log(Level.WARN, "no agents file " + agentFile);
		}
		// Cleared before reading, so a missing file leaves every owner at DEFAULT_YES.
		owners = new HashMap();
		try (BufferedReader br = new BufferedReader(new FileReader(ownerFile))) {
			String line;
			while ((line = br.readLine()) != null) {
				if (line.trim().equals(""))
					continue;
				AgentInfo a = new AgentInfo();
				a.parseProbString2(line.trim());
				// Keyed by the first field of the line, split on tabs or spaces.
				owners.put(line.trim().split("[\t ]+")[0], a);
			}
		} catch (Exception e) {
			logger.log(Level.WARN, "no learned owners file " + ownerFile);
		}
	}

	/** the learned chance that the owner of meeting m gives up its room */
	double chanceOfYes(Meeting m) {
		AgentInfo a = (AgentInfo) owners.get(m.getInitiator());
		if (a == null)
			return DEFAULT_YES;
		// The type is turned back into its code to look up the per-type chance; the owner's
		// overall chance is the fallback.
		Integer type = new Integer(Meeting.typeStringToInt(m.getTypeString()));
		if (a.getRoomYesMTypeProb() != null && a.getRoomYesMTypeProb().get(type) != null)
			return ((Double) a.getRoomYesMTypeProb().get(type)).doubleValue();
		return a.getRoomYesProb();
	}

	/** the chance of getting room r at hour c, or a negative value when it must not be offered */
	double chance(Room r, TimeSlot c) {
		LinkedList mtgs = calendar.getMeetings(r, c);
		if (r.isHotel()) {
			// A hotel room taken by anyone but the hotel's own agent is not offered. The hotel's
			// own entries only mark the room as estimated.
			for (int i = 0; i < mtgs.size(); i++)
				if (!((Meeting) mtgs.get(i)).getInitiator().equals(r.getAgentName()))
					return -1;
			// Estimates are held per day, then per room id; a missing one counts as DEFAULT_YES.
			HashMap est = calendar.getEstimation() == null ? null : (HashMap) calendar.getEstimation().get(c.getDay());
			Double p = est == null ? null : (Double) est.get(r.getRoomId());
			return p == null ? DEFAULT_YES : p.doubleValue();
		}
		double p = 1.0;
		for (int i = 0; i < mtgs.size(); i++) {
			Meeting m = (Meeting) mtgs.get(i);
			// Every occupant must agree, so the chances multiply: two owners at 0.5 give 0.25, and
			// a room with no meetings gives 1.
			if (m.getInitiator().equals(userId) || (agentIds != null && !agentIds.contains(m.getInitiator())))
				return -1;
			p *= chanceOfYes(m);
		}
		return p;
	}

	public Vector processRoomRequest(RoomTemplate t, int numOptions) {
		Vector result = new Vector();
		// Returns an empty result: a confirmed request needs no options, and without a calendar
		// none can be found.
		if (t.getConfirmedTimeSlot() != null || calendar == null)
			return result; // a notice of a booking the calendar already holds

		// A duration that is not positive is taken as one hour (3600 s).
		long duration = t.duration > 0 ? (long) t.duration : 3600;
		Vector options = new Vector();
		Vector windows = t.getTimeSlotsFromStatus(Template.POSSIBLE);
		for (int w = 0; w < windows.size(); w++) {
			TimeSlot win = (TimeSlot) windows.get(w);
			long finish = (long) win.getFinishTime();
			// Starts step by an hour and must fit the window. A 9:00–12:00 window with a 2-hour
			// duration gives 9:00 and 10:00, since 10:00 + 2 h ends exactly at 12:00.
			for (long s = (long) win.getStartTime(); s + duration <= finish; s += 3600) {
				for (Iterator it = calendar.getRooms().iterator(); it.hasNext();) {
					Room r = (Room) it.next();
					TimeSlot c = new TimeSlot(s, s + duration);
					c.setLocation(r.getRoomId());
					c.priority = 1.0;
					double p = chance(r, c);
					if (p < 0)
						continue;
					c.priority = p;
					options.add(c);
				}
			}
		}
		// Highest chance first. The sort is stable, so ties keep window, hour and room order.
		Collections.sort(options, new Comparator() {
			public int compare(Object a, Object b) {
				return Double.compare(((TimeSlot) b).priority, ((TimeSlot) a).priority);
			}
		});
		if (options.size() == 0)
			return result;
		RoomTemplate reply = new RoomTemplate(t);
		reply.clearTimeSlots();
		// A numOptions of zero or less still returns a reply, but with no slots.
		for (int i = 0; i < options.size() && i < numOptions; i++)
			reply.addTimeSlot((TimeSlot) options.get(i), Template.PENDING);
		result.add(reply);
		return result;
	}

	public void setBumping(boolean useBumping) {
	}

	public void setBumpingStrategy(int strategy) {
	}

	public Vector processRequest(Template t) {
		return new Vector();
	}

	public Vector processRequest(Template t, int schedChoiceLevel) {
		return new Vector();
	}

	public Vector processRequestList(Vector templates) {
		return null;
	}

	public Vector processRoomRequestList(Vector roomTemplates) {
		return null;
	}

	public double evaluateSchedule() {
		return 0;
	}
}

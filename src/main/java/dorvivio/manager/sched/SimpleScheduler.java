package dorvivio.manager.sched;

import java.text.SimpleDateFormat;
import java.util.Vector;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import dorvivio.manager.data.Calendar;
import dorvivio.manager.data.Meeting;
import dorvivio.manager.data.RoomTemplate;
import dorvivio.manager.data.Template;
import dorvivio.manager.data.TimeSlot;

/**
 * The Java scheduler of the meeting agents. It keeps the agent's own book of
 * hour slots and answers each request: a request with one confirmed slot books
 * it, one with only impossible slots releases the meeting, and otherwise it
 * grants the possible slots (exact hours, or hours inside a window) that are
 * free, or that it may take from a confirmed meeting by bumping. The reply holds
 * the request with its granted slots ("pending", or "possible" once
 * setPending(false)) and refused ones ("impossible"), then each bumped meeting.
 */
public class SimpleScheduler implements Scheduler {
	static Logger logger = Logger.getLogger(SimpleScheduler.class.getName());

	public static final int STRATEGY_NONE = 0;
	public static final int STRATEGY_NUM_ATTENDEES = 1;
	public static final int STRATEGY_ALWAYS = 2;
	public static final int STRATEGY_KIND = 3;
	public static final int STRATEGY_MTG_ID = 4;

	String userId;
	String pref;
	boolean bumping = false;
	int strategy = STRATEGY_NONE;
	boolean pending = true;

	/** one hold of the book */
	static class Booking {
		TimeSlot slot;
		String meetingId;
		String status;
		Template template;

		Booking(TimeSlot slot, String status, Template t) {
			this.slot = new TimeSlot(slot);
			this.meetingId = t.getMeetingId();
			this.status = status;
			this.template = t;
		}

		boolean overlaps(TimeSlot ts) {
			return slot.getStartTime() < ts.getFinishTime() && ts.getStartTime() < slot.getFinishTime();
		}
	}

	Vector book = new Vector();

	public void startScheduler(String userId, String pref) {
		this.userId = userId;
		this.pref = pref;
	}

	public void resetRoomSchedulerFiles(String agentFile, String roomFile, String ownerFile) {
	}

	public void setBumping(boolean useBumping) {
		bumping = useBumping;
	}

	public void setBumpingStrategy(int strategy) {
		this.strategy = strategy;
	}

	/** pending: grants are held and reported "pending"; otherwise only reported "possible" */
	public void setPending(boolean pending) {
		this.pending = pending;
	}

	public Vector processRequest(Template t) {
		return processRequest(t, 1);
	}

	public Vector processRequest(Template t, int schedChoiceLevel) {
		Vector result = new Vector();
		Template reply = new Template(t);
		reply.clearTimeSlots();
		result.add(reply);

		Vector slots = t.getTimeSlots();
		Vector possible = t.getPossibleTimeSlots();
		Vector kept = t.getPendingTimeSlots();
		Vector forbidden = t.getImpossibleTimeSlots();
		TimeSlot confirmed = t.getConfirmedTimeSlot();

		if (confirmed != null && slots.size() == 1) {
			confirm(t, confirmed);
			reply.addTimeSlot(new TimeSlot(confirmed), Template.CONFIRMED);
			return result;
		}
		if (forbidden.size() == slots.size()) {
			release(t.getMeetingId());
			return result;
		}

		if (pending) {
			// the meeting keeps the listed pending holds and those granted now
			for (int i = book.size() - 1; i >= 0; i--) {
				Booking b = (Booking) book.get(i);
				if (b.meetingId.equals(t.getMeetingId()) && b.status.equals(Template.PENDING)
						&& Template.indexOf(kept, b.slot) < 0)
					book.remove(i);
			}
			for (int i = 0; i < kept.size(); i++)
				reply.addTimeSlot(new TimeSlot((TimeSlot) kept.get(i)), Template.PENDING);
		}

		String granted = pending ? Template.PENDING : Template.POSSIBLE;
		for (int i = 0; i < possible.size(); i++) {
			TimeSlot p = (TimeSlot) possible.get(i);
			if (isExactHour(p)) {
				TimeSlot c = new TimeSlot(p);
				boolean ok = Template.indexOf(forbidden, c) < 0 && grant(t, c, result);
				reply.addTimeSlot(c, ok ? granted : Template.IMPOSSIBLE);
			} else {
				Vector candidates = windowHours(p);
				int n = 0;
				for (int j = 0; j < candidates.size() && n < schedChoiceLevel; j++) {
					TimeSlot c = (TimeSlot) candidates.get(j);
					if (Template.indexOf(forbidden, c) < 0 && Template.indexOf(reply.getTimeSlots(), c) < 0
							&& grant(t, c, result)) {
						reply.addTimeSlot(c, granted);
						n++;
					}
				}
			}
		}
		return result;
	}

	/** a slot to obtain as it is, not a window to choose an hour in */
	boolean isExactHour(TimeSlot p) {
		return p.startTime.equals(p.earliestStartTime) && p.finishTime.equals(p.latestFinishTime)
			&& p.getFinishTime() - p.getStartTime() <= 3600;
	}

	/**
	 * the calendar's hours inside the window [est, lft], those inside
	 * [start, finish] first, built as Calendar.getRandomFreeSlot builds them
	 */
	Vector windowHours(TimeSlot w) {
		Vector inside = new Vector();
		Vector outside = new Vector();
		double est = TimeSlot.parse(w.earliestStartTime).getTime() / 1000;
		double lft = TimeSlot.parse(w.latestFinishTime).getTime() / 1000;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd [HH:mm Z]");
		sdf.setTimeZone(TimeSlot.sdf.getTimeZone());
		java.util.Calendar cal = java.util.Calendar.getInstance();
		cal.setTime(TimeSlot.parse(Calendar.CALENDAR_START));
		cal.set(java.util.Calendar.HOUR_OF_DAY, Calendar.DAY_START_HOUR);
		cal.set(java.util.Calendar.MINUTE, 0);
		for (int i = 0; i < (Calendar.DAY_END_HOUR - Calendar.DAY_START_HOUR) * Calendar.NUM_DAYS; i++) {
			if (cal.get(java.util.Calendar.HOUR_OF_DAY) >= Calendar.DAY_END_HOUR) {
				cal.set(java.util.Calendar.HOUR_OF_DAY, Calendar.DAY_START_HOUR);
				cal.add(java.util.Calendar.DAY_OF_YEAR, 1);
			}
			TimeSlot c = new TimeSlot(sdf.format(cal.getTime()));
			cal.add(java.util.Calendar.HOUR_OF_DAY, 1);
			if (c.getStartTime() < est || c.getFinishTime() > lft)
				continue;
			if (c.getStartTime() >= w.getStartTime() && c.getFinishTime() <= w.getFinishTime())
				inside.add(c);
			else
				outside.add(c);
		}
		inside.addAll(outside);
		return inside;
	}

	/**
	 * grants hour c to the request's meeting when it is free, held by the
	 * meeting itself, or held by confirmed meetings that it may bump; each
	 * bumped meeting goes into result with its lost slot impossible
	 */
	boolean grant(Template t, TimeSlot c, Vector result) {
		Vector others = new Vector();
		for (int i = 0; i < book.size(); i++) {
			Booking b = (Booking) book.get(i);
			if (b.overlaps(c) && !b.meetingId.equals(t.getMeetingId())) {
				if (!b.status.equals(Template.CONFIRMED) || !bumping || !mayBump(t, b.template))
					return false;
				others.add(b);
			}
		}
		for (int i = 0; i < others.size(); i++) {
			Booking b = (Booking) others.get(i);
			release(b.meetingId);
			Template bumped = new Template(b.template);
			bumped.clearTimeSlots();
			bumped.addTimeSlot(new TimeSlot(b.slot), Template.IMPOSSIBLE);
			result.add(bumped);
			logger.log(Level.INFO, userId + ": " + t.getMeetingId() + " bumps " + b.meetingId);
		}
		if (pending && holdOf(t.getMeetingId(), c) == null)
			book.add(new Booking(c, Template.PENDING, new Template(t)));
		return true;
	}

	/** whether the strategy lets meeting t take the place of confirmed meeting x */
	boolean mayBump(Template t, Template x) {
		switch (strategy) {
		case STRATEGY_NUM_ATTENDEES:
			return t.getAttendantIds().size() > x.getAttendantIds().size();
		case STRATEGY_KIND:
			return Meeting.typeStringToInt(t.getPredefinedKind()) > Meeting.typeStringToInt(x.getPredefinedKind());
		case STRATEGY_MTG_ID:
			return t.getMeetingId().compareTo(x.getMeetingId()) < 0;
		default:
			return true;
		}
	}

	Booking holdOf(String meetingId, TimeSlot ts) {
		for (int i = 0; i < book.size(); i++) {
			Booking b = (Booking) book.get(i);
			if (b.meetingId.equals(meetingId) && b.slot.equals(ts))
				return b;
		}
		return null;
	}

	/** books the meeting as confirmed at ts; the book wins over any hold in the way */
	void confirm(Template t, TimeSlot ts) {
		release(t.getMeetingId());
		for (int i = book.size() - 1; i >= 0; i--) {
			Booking b = (Booking) book.get(i);
			if (b.overlaps(ts)) {
				logger.log(Level.WARN, userId + ": " + t.getMeetingId() + " confirmed over " + b.meetingId);
				book.remove(i);
			}
		}
		Template copy = new Template(t);
		copy.clearTimeSlots();
		copy.addTimeSlot(new TimeSlot(ts), Template.CONFIRMED);
		book.add(new Booking(ts, Template.CONFIRMED, copy));
	}

	/** releases every hold of the meeting */
	void release(String meetingId) {
		for (int i = book.size() - 1; i >= 0; i--)
			if (((Booking) book.get(i)).meetingId.equals(meetingId))
				book.remove(i);
	}

	public Vector processRequestList(Vector templates) {
		for (int i = 0; i < templates.size(); i++) {
			Template t = (Template) templates.get(i);
			TimeSlot ts = t.getConfirmedTimeSlot();
			if (ts != null)
				confirm(t, ts);
		}
		return new Vector();
	}

	public Vector processRoomRequest(RoomTemplate t, int numOptions) {
		return new Vector();
	}

	public Vector processRoomRequestList(Vector roomTemplates) {
		return new Vector();
	}

	/** the number of confirmed meetings in the book */
	public double evaluateSchedule() {
		int n = 0;
		for (int i = 0; i < book.size(); i++)
			if (((Booking) book.get(i)).status.equals(Template.CONFIRMED))
				n++;
		return n;
	}
}

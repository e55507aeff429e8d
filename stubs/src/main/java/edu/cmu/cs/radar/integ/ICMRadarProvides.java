/*
 * Stand-in for the RADAR host's integration API (not the real RADAR code).
 * RADAR is the host program that loads the DorviVioShim plug-in; this file holds only
 * what dorvivio calls, so that the plug-in builds and runs under DorviVioTest.
 */
package edu.cmu.cs.radar.integ;

import java.util.ArrayList;

public interface ICMRadarProvides {

	boolean initialize(IRadarServices radar);

	boolean initialize(IRadarServices radar, String configName);

	void printStat();

	void saveStat();

	boolean done();

	boolean shutdown();

	void requestRoom(EventInformation ei);

	/** a request for a room: who asks, for which event, when it may start and how long it lasts (seconds) */
	public static class EventInformation {
		String userId;
		String eventId;
		Preference startPref;
		long duration;
		float expectedGain;
		ArrayList additionalPrefs = new ArrayList();

		public EventInformation(String userId, String eventId, Preference startPref, long duration, float expectedGain) {
			this.userId = userId;
			this.eventId = eventId;
			this.startPref = startPref;
			this.duration = duration;
			this.expectedGain = expectedGain;
		}

		public String getEventId() { return eventId; }
		public String getUserId() { return userId; }
		public long getDurationPref() { return duration; }
		public Preference getStartPref() { return startPref; }
		public ArrayList getAdditionalPrefs() { return additionalPrefs; }
		public void addAdditionalPref(Preference p) { additionalPrefs.add(p); }
		public float getExpectedGain() { return expectedGain; }

		public String toString() {
			return "EventInformation[" + eventId + " by " + userId + ", duration " + duration
				+ ", gain " + expectedGain + ", " + startPref + ", " + additionalPrefs + "]";
		}

		/** a named list of [start, stop] intervals */
		public static class Preference {
			String name;
			ArrayList starts = new ArrayList();
			ArrayList stops = new ArrayList();

			public Preference(String name) { this.name = name; }

			public void AddInterval(double start, double stop) {
				starts.add(Double.valueOf(start));
				stops.add(Double.valueOf(stop));
			}

			public int getIntervalCount() { return starts.size(); }
			public double getIntervalStart(int i) { return ((Double) starts.get(i)).doubleValue(); }
			public double getIntervalStop(int i) { return ((Double) stops.get(i)).doubleValue(); }
			public String getName() { return name; }

			public String toString() {
				StringBuffer sb = new StringBuffer(name);
				for (int i = 0; i < getIntervalCount(); i++)
					sb.append(" [" + getIntervalStart(i) + "," + getIntervalStop(i) + "]");
				return sb.toString();
			}
		}
	}
}

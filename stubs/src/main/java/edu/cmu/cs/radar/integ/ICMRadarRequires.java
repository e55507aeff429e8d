/*
 * Stand-in for the RADAR host's integration API (not the real RADAR code).
 * RADAR is the host program that loads the DorviVioShim plug-in; this file holds only
 * what dorvivio calls: the reservation it hands back to the host.
 */
package edu.cmu.cs.radar.integ;

import java.util.HashMap;

public interface ICMRadarRequires {

	/** a room booked for an event; status is the result code that RSimulator counts */
	public static class Reservation {
		static final String[] STATUS = {"free room", "obtained by bumping", "failed", "external building"};

		String eventId;
		String roomId;
		String building;
		double start;
		double finish;
		HashMap features;
		int status;

		public Reservation(String eventId, String roomId, String building, double start, double finish, HashMap features, int status) {
			this.eventId = eventId;
			this.roomId = roomId;
			this.building = building;
			this.start = start;
			this.finish = finish;
			this.features = features;
			this.status = status;
		}

		public static String getStringStatus(int status) {
			return (status >= 0 && status < STATUS.length) ? STATUS[status] : "unknown status " + status;
		}

		public String toString() {
			return "Reservation[" + eventId + " room " + roomId + " in " + building + " from " + (long) start
				+ " to " + (long) finish + ", " + getStringStatus(status) + ", features " + features + "]";
		}
	}
}

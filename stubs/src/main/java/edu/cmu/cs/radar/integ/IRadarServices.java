/*
 * Stand-in for the RADAR host's integration API (not the real RADAR code).
 * RADAR is the host program that loads the DorviVioShim plug-in; these are the services
 * the host offers to it, as DorviVioTest implements them.
 */
package edu.cmu.cs.radar.integ;

import java.awt.Frame;
import java.util.Map;
import java.util.Properties;

public interface IRadarServices {

	void foundRoom(ICMRadarRequires.Reservation r);

	Map sessionRequirements(String sessionSubject);

	Properties getProps();

	String getUser();

	String getRoot();

	void iconify(Frame frame);

	void deiconify(Frame frame);

	void radarScriptCall(String who, String senderAddress);
}

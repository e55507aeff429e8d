/*
 * Stands in for the RADAR host so the scheduler can be driven from files. The constructor loads
 * radar.properties, and getProps hands those properties to DorviVioShim.initialize. For each test
 * number, main builds a fresh shim and sends it every room request read from that test's file. It
 * then polls done() once per second, prints statistics, waits for a key press and shuts the shim
 * down before the next test starts. The remaining service methods return empty or null results, or
 * do nothing.
 */
package dorvivio;

import dorvivio.manager.data.RoomTemplate;
import dorvivio.manager.data.Template;
import dorvivio.manager.sim.Simulator;
import dorvivio.manager.sim.Utility;

import edu.cmu.cs.radar.integ.ICMRadarRequires;
import edu.cmu.cs.radar.integ.IRadarServices;

import java.awt.Frame;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import org.apache.log4j.PropertyConfigurator;

public class DorviVioTest implements IRadarServices {
	Properties prop;

	public DorviVioTest() {	
		// load properties file
		prop = new Properties();
		
		try {
			// The file is read from the working directory; if it is missing or unreadable, the
			// process exits with status 0 after printing the stack trace.
			FileInputStream pfs = new FileInputStream("radar.properties");
			prop.load(pfs);		
			pfs.close();
		} catch (Exception ex) {
			ex.printStackTrace();
			System.exit(0);
		}
	}

	public void 	foundRoom(ICMRadarRequires.Reservation r) { 
		System.out.println("\n DORVIVIO found a room "+r);
	}
	
	/**
	 * Every session subject gets a new empty map, so the scheduler sees no session requirements.
	 */
	public Map		sessionRequirements(String SessionSubject) {
		return new HashMap();
	}	
   
	public Properties	getProps() {
		return prop;
	}
   
	public String	getUser() {
		return null;
	}

	public String	getRoot() {
		return null;
	}

	public void		iconify(Frame frame) {}
	public void		deiconify(Frame frame) {}
	
	public void radarScriptCall(String who, String sender_address)
	{
	    // noop
	}

	/**
	 * @command java dorvivio.DorviVioTest filePrefix test_count [scheduleLogLevel]
	 */
	public static void main(String[] args) {
		
		// Input files are the prefix plus the test index plus ".requests", e.g. prefix "run" with
		// test_count 2 reads run0.requests and then run1.requests.
		String inputPrefix = ""; // format inputprefix0.requests
		int	testNum = 2;
		int logLevel = 4;
		
		if (args.length == 0) {
			System.out.println("java dorvivio.DorviVioTest filePrefix test_count [scheduleLogLevel]\n");
			System.exit(0);
		}
		
		if (args.length > 0)
			inputPrefix = args[0];
		if (args.length > 1)
			testNum = Integer.parseInt(args[1]);
		// The optional third argument sets a static level on Simulator, so it applies to every
		// test in the run.
		if (args.length > 2)
			Simulator.schedulerLogLevel = Integer.parseInt(args[2]);

		// log4j is configured from the same radar.properties file that the constructor loads as
		// RADAR properties.
		PropertyConfigurator.configure("radar.properties");		
		DorviVioTest ins = new DorviVioTest();	
		
		for (int testInd = 0; testInd < testNum; testInd++) {
			String input = inputPrefix+testInd;
			
			DorviVioShim dorvivio = new DorviVioShim();
			// The boolean returned by initialize is ignored, so a failed initialize is not
			// detected here.
			dorvivio.initialize(ins);
			
			// read all requests of this test and send them one by one
			String roomToString = Template.FiletoString(input+".requests");		
			Vector v = RoomTemplate.getTemplatesFromString(roomToString);
			for (int i = 0; i < v.size();i++) {
   				RoomTemplate ts = (RoomTemplate)v.elementAt(i);
   				dorvivio.requestRoom(ts.toEventInformation());
			}

			// Blocks until the scheduler reports done; an interrupted sleep is ignored and polling
			// continues.
			while (dorvivio.done() == false) {
				try {
					Thread.sleep(1000);
				} catch (Exception ex) {}
			}
			
			dorvivio.printStat();

			// Pauses for a key press after each test's statistics, before shutdown saves them.
			Utility.waitForKey(true);
			dorvivio.shutdown();
		}
	}
}

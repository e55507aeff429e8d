package dorvivio;

import dorvivio.manager.data.RoomTemplate;
import dorvivio.manager.sim.RSimulator;

import edu.cmu.cs.radar.integ.ICMRadarProvides;
import edu.cmu.cs.radar.integ.IRadarServices;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class DorviVioShim implements ICMRadarProvides {

	
	 RSimulator _dorvivio;

	 IRadarServices _radar;

	 /** Logger for this class */
	 static Logger logger =
	      Logger.getLogger(DorviVioShim.class.getName());

	 public static String DORVIVIO_CONFIG    = "radar.dorvivio.config";
	 public static String DORVIVIO_CONFIG_DEFAULT = "c:/dorvivio";
	 	     
	 public  boolean  initialize(IRadarServices radar) {
	 	try {
	 		// parse config file name from RADAR
	 		String configName = radar.getProps().getProperty(this.DORVIVIO_CONFIG,this.DORVIVIO_CONFIG_DEFAULT);
			this._dorvivio = new RSimulator(configName);
	 		this._radar = radar;
	 		// give handle of IRadarServices to dorvivio
	 		// so it can talk back to radar if necessary
	 		_dorvivio.setRadarHandle(_radar);
	 		return true;
	 	} catch (Exception ex) {
	 		ex.printStackTrace();
	 		return false;
	 	}
	 }
	 
	 public  boolean  initialize(IRadarServices radar,String configName) {
	  	try {
			this._dorvivio = new RSimulator(configName);
	 		this._radar = radar;
	 		// give handle of IRadarServices to dorvivio
	 		// so it can talk back to radar if necessary
	 		_dorvivio.setRadarHandle(_radar);
	 		return true;
	 	} catch (Exception ex) {
	 		ex.printStackTrace();
	 		return false;
	 	}
	 }
	 
	 public  void printStat()
	 {
	 	_dorvivio.printStat();
	 }
	 
	 public  void saveStat()
	 {
	 	_dorvivio.saveStat();
	 }
	 
	 public  boolean  done()
	 {
	 	return _dorvivio.done();
	 }
	 
	 public  boolean  shutdown()
	 {
	 	saveStat();
	 	_dorvivio.dieGracefully();
	 	return true; // presume always works
	 }

	 /**
	  * requestRoom receives new request for a room from RADAR.
	  */
	 public  void requestRoom(ICMRadarProvides.EventInformation ei)  {

		RoomTemplate rt = new RoomTemplate(ei);
	 		    
	    logger.log(Level.INFO,"DorviVioShims.requestRoom:\n"+rt.toLispList()+"\n"+ei);
	    _dorvivio.writeLog(rt.toLispList());
		
	    _dorvivio.requestRoom(rt);
	 }
}

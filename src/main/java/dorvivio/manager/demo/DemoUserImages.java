/*
 * Maps demo user ids to initials and image icons through three parallel arrays, where index i of
 * each array describes the same user. Each map is built on the first call of its getter while the
 * class lock is held. Any id not in the map falls back to the entry stored under "default".
 */
package dorvivio.manager.demo;

import java.util.HashMap;

import javax.swing.ImageIcon;

/**
 * 
 * Maps Users Ids to Images and initials for Demo Purposes
 * 
 */
public class DemoUserImages {
	
	/**
	 * Both maps stay null until their getter first runs.
	 */
	private static HashMap images;
	private static HashMap initials;
	
	private static String [] demoImagePaths = {
		"sys/default.jpg",
		"sys/default.jpg",
		"sys/default.jpg",
		"sys/default.jpg",
		"sys/default.jpg",
		"sys/default.jpg",
		"sys/default.jpg",
		"sys/default.jpg",
		"sys/default.jpg",
		"sys/default.jpg",
		"sys/default.jpg",
		"sys/aberg.jpg",
		"sys/cdunn.jpg",
		"sys/efrost.jpg"
	};
	

	/**
	 * Must have the same length and order as the image path and initials arrays, since the getters
	 * pair entries by index.
	 */
	private static String [] demoUserIds = {
		"default",
		"USER1",
		"USER2",
		"USER3",
		"USER4",
		"USER5",
		"USER6",
		"USER7",
		"USER8",
		"USER9", 
		"USER10",
		"aberg@mail.example",
		"cdunn@mail.example", 
		"efrost@mail.example"	
	};
	
	private static String [] demoUserInitials = {
		"",
		"U1",
		"U2",
		"U3",
		"U4",
		"U5",
		"U6",
		"U7",
		"U8",
		"U9", 
		"U10",
		"AB",
		"CD", 
		"EF"	
	};
	
	/**
	 * @return given a User ID, returns the corresponding user's initials.
	 */
	public static synchronized String getInitials(String ID) {
		if(initials == null) {
			initials = new HashMap();
			// If an id were listed twice, the later index would overwrite the earlier one.
			for(int i = 0; i < demoUserInitials.length; i++) {
				initials.put(demoUserIds [i], demoUserInitials[i]);
			}
		}
		String rtFile = (String) initials.get(ID);
		if(rtFile == null) {
			// Unknown ids, and null, get the default entry's initials.
			rtFile = (String) initials.get("default");
		}
		return rtFile;
	}
	
	/**
	 * @return Icon image of a given user
	 */
	public static synchronized ImageIcon get(String ID) {
		if(images == null) {
			images = new HashMap();
			for(int i = 0; i < demoUserIds.length; i++) {
				// Each id gets its own ImageIcon even when several share one path.
				ImageIcon img = new ImageIcon(demoImagePaths[i]);
				images.put(demoUserIds [i], img);
			}
		}
		ImageIcon rt = (ImageIcon) images.get(ID);
		if(rt == null) {
			rt = (ImageIcon) images.get("default");
		}
		return rt;
	}

	
}

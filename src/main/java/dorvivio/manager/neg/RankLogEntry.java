/*
 * Holds a request id with two token lists, available and unavailable, and converts them to and
 * from one semicolon-separated line.
 */
package dorvivio.manager.neg;

import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class RankLogEntry extends LogEntry implements LogInterface
{
	private Vector availV = new Vector();
	private Vector unavailV = new Vector();

	private String delimiter = " ";
	
	public RankLogEntry()
	{
	}
	public RankLogEntry(String reqid, Vector av, Vector uv)
	{
		super(reqid);
		availV = av;
		unavailV = uv;
	}

	/*
	 * parses the entry and fills the available and unavailable lists
	 */
	public void parseEntry(String estring)
	{
		try
		{
			// Expects id;available;unavailable, so "r1;a b ;c " gives id r1, available [a, b] and
			// unavailable [c]. With fewer than two semicolons indexOf yields -1, substring throws,
			// and the catch only prints it, leaving the fields partly filled.
			int index1 = estring.indexOf(";");
			id = estring.substring(0, index1);
	
			int index2 = estring.indexOf(";", index1 + 1);
			String astr = estring.substring(index1+1, index2);
			String ustr = estring.substring(index2+1);
			
			// parse the available list
			StringTokenizer st = new StringTokenizer(astr, delimiter);
			while(st.hasMoreTokens())
			{
				String s = st.nextToken();
				// Tokens are appended, so parsing twice into one object accumulates both lines.
				availV.add(s);
			}
			// parse the unavailable list
			st = new StringTokenizer(ustr, delimiter);
			while(st.hasMoreTokens())
			{
				String s = st.nextToken();
				unavailV.add(s);
			}
		} catch (Exception e) { e.printStackTrace();}
	}

	public String formatString()
	{
		return "#requestid variable length list of available ; unavailable \n";
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		// format <requestId>;<available entries> ; <unavailable entries>
		
		// first write the requestid 
		sb.append(id + ";");

		// write out the available and unavailable lists
		Enumeration e = availV.elements();
		// Every token gets a trailing space; StringTokenizer skips empty tokens, so parseEntry
		// reads this output back into the same lists.
		for ( ; e.hasMoreElements();) sb.append(e.nextElement().toString()+delimiter);
		sb.append(";");
		e = unavailV.elements();
		for ( ; e.hasMoreElements();) sb.append(e.nextElement().toString()+delimiter);

		return sb.toString();
	}

	public Vector getAvailable()
	{
		return availV;
	}

	public Vector getUnavailable()
	{
		return unavailV;
	}
	
	public static void main(String args[])
	{
	}
}

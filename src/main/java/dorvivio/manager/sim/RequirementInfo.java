/*
 * Holds a named requirement, defined either by an int range or by a list of allowed values, plus a
 * oneTime flag.
 */
package dorvivio.manager.sim;

public class RequirementInfo
{
	public String name;
	public final int min;
	public final int max;
	public final String[] enumVals;
	public final boolean oneTime;
	
	public RequirementInfo(String nm, int minv, int maxv, boolean onetime)
	{
		name = nm;
		min = minv;
		max = maxv;
		// Null marks the range form of a requirement.
		enumVals = null;
		oneTime = onetime;
	}
	public RequirementInfo(String nm, String[] vals, boolean onetime)
	{
		name = nm;
		min = 0;
		max = 0;
		enumVals = vals;
		oneTime = onetime;
	}

}

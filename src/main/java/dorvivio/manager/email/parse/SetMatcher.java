package dorvivio.manager.email.parse;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/** Defines a class which returns true from Matches if and only if
 * one Matchable stored within a set returns true.
 */
public class SetMatcher implements Matchable {

    /** The set of matchable items stored in this class. **/
    public Set matchers;

    public SetMatcher(){
	matchers = new HashSet();
    }

    /**
     * Returns true if the set of matchers this class maintains are empty.
     */
    public boolean isEmpty(){
	return matchers.isEmpty();
    }

    public void addMatcher(Matchable added){
	matchers.add(added);
    }

    public void removeMatcher(Matchable removed){
	matchers.remove(removed);
    }

    /** Returns true if one of the matchers returns true. **/
    public boolean matches(Token tok){
	Iterator iter = matchers.iterator();
	while (iter.hasNext()){
	    Matchable nextMatch = (Matchable)iter.next();
	    if (nextMatch.matches(tok))
		return true;
	}
	return false;	
    }

    /**
     * Returns an alternating list of examples separated by "or". This only fits disjunctive
     * sets, where any one of the stored matchers is acceptable.
     */
    public String example(){
	Iterator iter = matchers.iterator();
	if (!iter.hasNext())
	    return "<Nothing>";
	String returnVal=((Matchable)iter.next()).example();
	while (iter.hasNext())
	    returnVal=returnVal+" or "+((Matchable)iter.next()).example();
	return returnVal;
    }
}

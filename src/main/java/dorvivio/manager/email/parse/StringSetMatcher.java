package dorvivio.manager.email.parse;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/** Defines a class for matching a set of strings.
 */
public class StringSetMatcher implements Matchable {

    /** The set of matchable items stored in this class. **/
    public Set strings;

    public StringSetMatcher(){
	strings = new HashSet();
    }

    /**
     * Returns true if the set of strings this class maintains is empty.
     */
    public boolean isEmpty(){
	return strings.isEmpty();
    }

    public boolean contains(String testStr){
	return strings.contains(testStr);
    }

    public void add(String added){
	strings.add(added);
    }

    public void remove(String removed){
	strings.remove(removed);
    }

    /** Returns true if one of the strings equals this token. **/
    public boolean matches(Token tok){
	Iterator iter = strings.iterator();
	while (iter.hasNext()){
	    StringMatcher stringMatcher = new StringMatcher((String)iter.next());
	    if (stringMatcher.matches(tok))
		return true;
	}
	return false;	
    }

    /**
     * Returns an alternating list of strings separated by "or". This only fits disjunctive
     * sets, where any one of the stored strings is acceptable.
     */
    public String example(){
	Iterator iter = strings.iterator();
	if (!iter.hasNext())
	    return "<Nothing>";
	String returnVal=(String)iter.next();
	while (iter.hasNext())
	    returnVal=returnVal+" or "+(String)iter.next();
	return returnVal;
    }
}

package dorvivio.manager.email.parse;

/**
 *  A Matchable instance which will match a single integer.
 */
public class IntMatcher implements Matchable {
    private int matchNum;
    
    public IntMatcher(int matchNum){
        this.matchNum=matchNum;
    }

    public boolean matches(Token tok){
        return (""+matchNum).equals(tok.toString());
    }

    public String example(){
        return ""+matchNum;
    }
}

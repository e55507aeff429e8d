package dorvivio.manager.email.parse;

/** A Matchable that will match no tokens. **/

public class RejectMatcher implements Matchable {
    public boolean matches(Token tok){
        return false;
    }
    public String example(){
        return "NOTHING";
    }
}

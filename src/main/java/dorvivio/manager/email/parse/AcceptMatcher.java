package dorvivio.manager.email.parse;

/** A Matchable which will match any token. **/

public class AcceptMatcher implements Matchable {
    public boolean matches(Token tok){
        return true;
    }
    public String example(){
        return "ANYTHING";
    }
}

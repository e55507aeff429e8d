package dorvivio.manager.email.parse;

/**
 *  A Matchable instance which will match a single string.
 */
public class StringMatcher implements Matchable {
    private String matchStr;
    
    public StringMatcher(String matchStr){
        this.matchStr=matchStr;
    }

    public boolean matches(Token tok){
        return matchStr.equals(tok.toString());
    }

    public String example(){
        return matchStr;
    }
}

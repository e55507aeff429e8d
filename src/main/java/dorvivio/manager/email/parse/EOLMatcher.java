package dorvivio.manager.email.parse;

/** A Matchable that will match an end of line. **/

public class EOLMatcher implements Matchable{
    public boolean matches(Token tok){
        if (tok instanceof EOLToken)
            return true;
        else
            return false;
    }

    public String example(){
        return "End of line";
    }
}

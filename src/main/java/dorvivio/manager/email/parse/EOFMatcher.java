package dorvivio.manager.email.parse;

/** A matchable which will match an EOF token. **/

public class EOFMatcher implements Matchable {
    public boolean matches(Token tok){
        if (tok instanceof EOFToken)
            return true;
        else
            return false;
    }

    public String example(){
        return "End of file";
    }
}

package dorvivio.manager.email.parse;

import java.util.regex.Pattern;

/** A class that represents a regular expression Matcher. Don't match EOL or EOFs.
**/

public class RegexMatcher implements Matchable{
    /** Compiled form of pattern to be used to test non EOF or EOL tokens. The
     * whole token text must match.
     */
    private Pattern regex;

    /**
     * A string representing a human readable form of matches. This string need not
     * be a valid regex, it should be human readable. An example would be
     * "A sequence without carriage returns."
     **/
    private String exampleString;

    public RegexMatcher(String pattern, String exampleString){
        regex=Pattern.compile(pattern);
        this.exampleString=exampleString;
    }

    public boolean matches(Token tok){
        if (tok instanceof EOFToken)
            return false;
        if (tok instanceof EOLToken)
            return false;
        return regex.matcher(tok.toString()).matches();
    }

    public String example(){
        return exampleString;
    }
}

package dorvivio.manager.email.parse;

/**
 *  An object that may be able to match a token.
 *
 */
public interface Matchable {
    /** Returns true if argument matches. **/
    public boolean matches(Token tok);
    /** Returns an example that would match. **/
    public String example();
}

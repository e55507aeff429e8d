package dorvivio.manager.email.parse;

/**
 *  Defines the interface for an object that represents a string of characters from a stream
 * that form a single token.  (Much like a string tokenizer). In addition this object
 * keeps track of the character location and line number of the token in order to
 * generate useful errors.
 *
 */
public interface Token {
    /** Returns the line on which the token starts. **/
    public int getLineIndex();

    /** Returns the index within its line of the token start. **/
    public int getCharIndex();
}

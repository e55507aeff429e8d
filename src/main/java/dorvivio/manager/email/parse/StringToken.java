package dorvivio.manager.email.parse;

/**
 *  A token that is made up of a single character or a String.  There is an associated
 *  offset in the file that was lexed to produce it, that can be retrieved using 
 *  get methods.  There is also a toString method which will return the string
 *  which that token is made from.
 *
 */
public class StringToken implements Token {
    private int charIndex;
    private int lineIndex;
    private String tokString;

    public StringToken(int lineIndex, int charIndex, String tokString){
        this.charIndex=charIndex;
        this.lineIndex=lineIndex;
        this.tokString=tokString;
    }

    public int getCharIndex(){
        return charIndex;
    }

    public int getLineIndex(){
        return lineIndex;
    }

    public boolean equals(Object other){
        if (other instanceof StringToken)
            return ((StringToken)other).tokString.equals(tokString);
        else
            return false;
    }

    public String toString(){
        return tokString;
    }
}

/*
 * Token holding a parsed integer value along with the line and character where it was found.
 */
package dorvivio.manager.email.parse;

/** A token that represents an integer. **/

public class IntToken implements Token{
    private int charIndex;
    private int lineIndex;
    private int tokInt;

    public IntToken(int lineIndex, int charIndex, int tokInt){
        this.charIndex=charIndex;
        this.lineIndex=lineIndex;
        this.tokInt=tokInt;
    }

    public int getCharIndex(){
        return charIndex;
    }

    public int getLineIndex(){
        return lineIndex;
    }

    /**
     * Two integer tokens are equal when their values match, even at different positions; 7 equals
     * 7 but not 8.
     */
    public boolean equals(Object other){
        if (other instanceof IntToken)
            return ((IntToken)other).tokInt==tokInt;
        else
            return false;
    }

    public String toString(){
        return ""+tokInt;
    }
}

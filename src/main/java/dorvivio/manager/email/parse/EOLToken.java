/*
 * Token for a line break, which keeps its line and character position.
 */
package dorvivio.manager.email.parse;

/** A token that represents an end of line. **/

public class EOLToken implements Token {
    private int charIndex;
    private int lineIndex;

    public EOLToken(int lineIndex, int charIndex){
        this.charIndex=charIndex;
        this.lineIndex=lineIndex;
    }

    public int getCharIndex(){
        return charIndex;
    }

    public int getLineIndex(){
        return lineIndex;
    }

    /**
     * Prints as a real newline, so joining token texts rebuilds the line breaks.
     */
    public String toString(){
        return "\n";
    }

    /**
     * Equality ignores position, so any line-break token equals any other.
     */
    public boolean equals(Object other){
        if (other instanceof EOLToken)
            return true;
        else
            return false;
    }
}

/*
 * Marker token for the end of the input, which records where the input stopped.
 */
package dorvivio.manager.email.parse;

/** A token instance which represents the end of a file. **/

public class EOFToken implements Token{
    private int charIndex;
    private int lineIndex;

    public EOFToken(int lineIndex, int charIndex){
        this.charIndex=charIndex;
        this.lineIndex=lineIndex;
    }

    public int getCharIndex(){
        return charIndex;
    }

    public int getLineIndex(){
        return lineIndex;
    }

    public String toString(){
        return "";
    }

    /**
     * Any two end-of-file tokens are equal whatever their positions, so a check for the end of
     * input only needs the type.
     */
    public boolean equals(Object other){
        if (other instanceof EOFToken)
            return true;
        else
            return false;
    }
}

/*
 * Unchecked exception that reports what input was expected, what was found and the line and
 * character where parsing stopped.
 */
package dorvivio.manager.email.parse;

/** Defines the exception type thrown by Parser.**/

public class ParseException extends RuntimeException {
    private String expStr, foundStr;
    private int lineLoc, charLoc;

    /**
     * Package-private, so only classes in this parse package can create it; the details are kept
     * in fields, and no message is passed to the superclass.
     */
    ParseException(String expectedString, String foundString, int lineNum, int charNum){
        expStr=expectedString;
        foundStr=foundString;
        lineLoc=lineNum;
        charLoc=charNum;
    }

    public String getExpectedString(){
        return expStr;
    }

    public String getFoundString(){
        return foundStr;
    }

    public int getLineIndex(){
        return lineLoc;
    }

    public int getCharIndex(){
        return charLoc;
    }
}

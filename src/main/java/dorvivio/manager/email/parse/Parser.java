package dorvivio.manager.email.parse;

import java.util.LinkedList;

/** A parser and filtering class.  This should be run on Token objects generated
 * from the raw text by a Lexer.  Instances of this class allow testing tokens
 * against Matchable objects, and getting and removing tokens.
 */

public class Parser {
    /** The list of tokens to process. This will be shrunk on removals. **/
    private LinkedList tokList;

    /**
     * Position of the most recently consumed token, set only by nextToken and filterUntil. Both
     * are 0 until the first removal.
     */
    private int curLine, curChar;

    /**
     * Removes tokens from the token list up to and including the first Token
     * matching stopMatcher.  Removed tokens that match nonStopMatcher are kept
     * in the LinkedList that filterUntil returns.  Note, the Token object 
     * that matched stopMatcher is not included in the returned token list.
     * Throws a ParseException if the list runs out before stopMatcher matches.
     */

    public LinkedList filterUntil(Matchable nonStopMatcher, Matchable stopMatcher){
        LinkedList retList=new LinkedList();
        // An empty list returns an empty result without ever testing stopMatcher.
        if (tokList.isEmpty())
            return retList;
        Token curTok=(Token)(tokList.removeFirst());
        curLine=curTok.getLineIndex();
        curChar=curTok.getCharIndex();
        // The stop token is removed from the list but not added to retList.
        while (!stopMatcher.matches(curTok)){
            if (nonStopMatcher.matches(curTok))
                retList.addLast(curTok);
            // By this point every token has been removed, so a failure leaves the parser with no
            // tokens.
            if (tokList.isEmpty())
                throw new ParseException(stopMatcher.example(),
                 curTok.toString(), curTok.getLineIndex(), curTok.getCharIndex());
            curTok=(Token)(tokList.removeFirst());
            curLine=curTok.getLineIndex();
            curChar=curTok.getCharIndex();
        }
        return retList;
    }

    public Parser(LinkedList startTokList){
        // Copy the list so removals never shrink the caller's list. The clone is shallow, so Token
        // objects are shared.
        tokList=(LinkedList)startTokList.clone();
    }

    /**
     * Removes all leading tokens from it's list of tokens that match match
     * and returns them in the LinkedList object returned. Returns the empty
     * list (not null) if no matching tokens are found.
     */
    public LinkedList filterWhile(Matchable match){
        LinkedList retToks=new LinkedList();
        // Tokens removed here do not update curLine or curChar.
        while (!tokList.isEmpty() && match.matches((Token)tokList.getFirst())){
            retToks.addLast(tokList.removeFirst());
        }
        return retToks;
    }

    /** Returns the first token if it matches match and removes it from
     * the list of tokens that this parser will work on.  Otherwise, or if no
     * tokens are left, the function throws a ParseException.
     */
    public Token nextToken(Matchable match){
        if (tokList.isEmpty())
            throw new ParseException(match.example(), "End of file", curLine, curChar);
        Token firstTok=(Token)(tokList.getFirst());
        if (match.matches(firstTok)){
            tokList.removeFirst();
            curLine=firstTok.getLineIndex();
            curChar=firstTok.getCharIndex();
            return firstTok;
        }
        else{
            // A token that does not match stays at the head of the list.
            throw new ParseException(match.example(), firstTok.toString(), firstTok.getLineIndex(), firstTok.getCharIndex());
        }
    }

    /** Returns true if the head matches the variable match **/
    public boolean headMatches(Matchable match){
        if (tokList.isEmpty())
            return false;
        return match.matches((Token)(tokList.getFirst()));
    }

    /** Returns true if any tokens remain. **/
    public boolean hasTokens(){
	return !(tokList.isEmpty());
    }

    /**
     * Will be zero if we are at the start of a file, also will be zero if on 
     * the first char.
     */
    public int getCharIndex(){
        return curChar;
    }

    public int getLineIndex(){
        return curLine;
    }

    /** Gets the next int regardless of ranges. **/
    public int nextInt(){
        return Integer.parseInt(nextToken(new NumMatcher(Integer.MIN_VALUE, Integer.MAX_VALUE)).toString());
    }
    
    /** Gets the next integer within range. **/
    public int nextInt(int min, int max){
        return Integer.parseInt(nextToken(new NumMatcher(min, max)).toString());
    }

    /** Gets the next String that is not an end of line or end of file. **/
    public String nextString(String example){
        // (?s) lets . match line terminators as well.
        return nextToken(new RegexMatcher("(?s).*", example)).toString();
    }

    /** Gets the next String in an enumeration. **/
    public String nextEnum(String[] values){
        StringSetMatcher stringSet=new StringSetMatcher();
        for (int i=0;i<values.length;i++){
            stringSet.add(values[i]);
        }
        return nextToken(stringSet).toString();
    }
}

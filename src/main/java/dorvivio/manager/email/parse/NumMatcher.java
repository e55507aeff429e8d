/*
 * Accepts a token when its text reads as an integer within an inclusive range.
 */
package dorvivio.manager.email.parse;

/**
 *  A Matchable instance which will match a range of numbers.
 */
public class NumMatcher implements Matchable {
    private int min, max;
    
    public NumMatcher(int min, int max){
        this.min=min;
        this.max=max;
    }

    public boolean matches(Token tok){
        int tokInt;
        try{
            // Works on the token's text, so any token whose text is an integer can match, not only
            // IntToken; a line-break token, which prints as a newline, fails to parse and gives
            // false.
            tokInt=Integer.parseInt(tok.toString());
        }catch (NumberFormatException e){
            return false;
        }
        // Both bounds are inclusive: with 1 to 12, the values 1 and 12 match and 13 does not.
        return tokInt>= min && tokInt<=max;
    }

    public String example(){
        return "A number from "+min+" to "+max;
    }
}

package dorvivio.manager.email.parse;

/**
 *  Is a left/right hand or matcher.  Consists of two matchers. 
 *
 */
public class OrMatcher implements Matchable {
    Matchable left, right;

    public OrMatcher(Matchable left, Matchable right){
        this.left=left;
        this.right=right;
    }

    public boolean matches(Token tok){
        return left.matches(tok)||right.matches(tok);
    }

    public String example(){
        return left.example()+" or "+right.example();
    }
}

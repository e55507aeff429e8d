package dorvivio.manager.email.parse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.StringTokenizer;

/**
 *  This class is responsible for lexing, that is taking a stream
 * of characters and turning them into a list of tokens.  It is also mildly
 * configurable. Instances have two special sets of characters.  Characters
 * in the first set mark the end of tokens, but are not themselves tokens.
 * An example might be whitespace in a context-free grammar.  This set is passed
 * as the second argument to the constructor.  The second special set of
 * characters is those that form their own tokens by themselves.
 * The third argument to the constructor is this set of special characters.
 * Text between double quotes becomes a single string token.
 */
public class Lexer {
    /** The comment character. All text from this character until the end of the
     * line is thrown away. **/
    private char commentChar;

    /** The String containing all delimiting characters which do not generate
     * their own token. This is whitespace for a context free grammar. **/
    private String unsavedDelims;

    /** The String containing all delimiting characters which do generate their
     * own tokens. These characters are delimiters, but also are by themselves
     * tokens. An example is "( )" in a context free grammar. 
     */
    private String savedDelims;

    /** Gives the comment character to use, and each type of delimiter. **/
    public Lexer(char newCommentChar, String newUnsavedDelims, 
		 String newSavedDelims){
	commentChar    =newCommentChar;
	savedDelims    = newSavedDelims;
	unsavedDelims  = newUnsavedDelims;
    }

    /** Takes a BufferedReader and lexes all the data available, returning
     * the LinkedList of Token instances. Whitespace is specified at
     * instance creation and will never appear in the output token list. **/
    public LinkedList lex(BufferedReader rawInput) throws IOException {
        LinkedList parseToks = new LinkedList();
        int charNum = 0;
        int lineNum = 0;
        boolean isString = false;
	String tempStr="";
	int strStartChar=0;
	int strStartLine=0;
        String nextLine;

        while ( (nextLine = rawInput.readLine()) != null) {
            // Ignore any comments
            int commentIndex = nextLine.indexOf(commentChar);
            if ( commentIndex != -1 ) {
                nextLine = nextLine.substring(0, commentIndex);
            }

            StringTokenizer toker = 
	    new StringTokenizer(nextLine,
				unsavedDelims+savedDelims+"\"", 
				true);

            while (toker.hasMoreTokens()) {
                String nextTok = toker.nextToken();
		if ( nextTok.equals("\"")){
		    if (!isString){
			tempStr="";
			strStartChar=charNum;
			strStartLine=lineNum;
			isString=true;
		    }
		    else{
			parseToks.addLast(new StringToken(strStartLine,
							  strStartChar,
							  tempStr));
			isString=false;
		    }
		}
		else {
		    if (isString){
			tempStr+=nextTok;
		    }		    
		    else{
			if (nextTok.length()==1 && savedDelims.indexOf(nextTok)!=-1){
			    parseToks.addLast(new StringToken(lineNum,
							      charNum,
							      nextTok));
			}
			else if (nextTok.length()==1 && unsavedDelims.indexOf(nextTok)!=-1)
			    ; // Do nothing
			else {
			    // Check if it's an int or string
			    try{
				int tokInt=Integer.parseInt(nextTok);
				parseToks.addLast(new IntToken(lineNum, charNum, tokInt));
			    }catch (NumberFormatException e){
				parseToks.addLast(new StringToken(lineNum,
								  charNum,
								  nextTok));
			    }
			}
		    }
		}
                charNum += nextTok.length();
            }
	    if (isString)
		tempStr+="\n";
	    else
		parseToks.addLast(new EOLToken(lineNum,charNum));
            charNum = 0;
            lineNum++;
        }
	if (isString){
	    parseToks.addLast(new StringToken(strStartLine, strStartChar, tempStr));
	}
	parseToks.addLast(new EOFToken(lineNum,charNum));
        return parseToks;
    }

    public static void main(String args[]){
        Lexer lex=new Lexer('#'," \t\n\r\f","\\");
        String test="\n\n\ntext: \"We need to foo!\nfoo\"";
        LinkedList out=null;
        try{
            out=lex.lex(new BufferedReader(new StringReader(test)));
        }catch (IOException e){
            System.out.println("Error reading token stream.");
            return;
        }
        Iterator iter=out.iterator();
        while (iter.hasNext()){
            Token next=(Token)iter.next();
            System.out.println("Got token - "+next.toString()+" - at line: "+next.getLineIndex()+" and char: "+next.getCharIndex());
        }
    }
}

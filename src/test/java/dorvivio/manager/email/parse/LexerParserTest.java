/*
 * Lexer and Parser are driven over in-memory text. lex() sets '#' as the comment character, space
 * and tab as separators, and the parentheses as tokens of their own; its token list feeds a
 * Parser. The tests pin each token's zero-based line and character, quoted strings, typed tokens,
 * and the fields a ParseException carries when the expected token is missing or input runs out.
 */
package dorvivio.manager.email.parse;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.LinkedList;

import org.junit.Test;

public class LexerParserTest {

	static LinkedList lex(String text) throws Exception {
		return new Lexer('#', " \t", "()").lex(new BufferedReader(new StringReader(text)));
	}

	@Test
	public void tokensKeepTheirLineAndCharacter() throws Exception {
		LinkedList toks = lex("(room 12) # a comment\nx");
		// The comment disappears, each line ends with an EOL token even though "x" has no newline
		// after it, and the list ends with an EOF token whose text is not checked.
		String[] texts = {"(", "room", "12", ")", "\n", "x", "\n", null};
		int[][] where = {{0, 0}, {0, 1}, {0, 6}, {0, 8}, {0, 10}, {1, 0}, {1, 1}, {2, 0}};
		assertEquals(texts.length, toks.size());
		for (int i = 0; i < texts.length; i++) {
			Token t = (Token) toks.get(i);
			if (texts[i] != null)
				assertEquals(texts[i], t.toString());
			assertEquals("line of token " + i, where[i][0], t.getLineIndex());
			assertEquals("char of token " + i, where[i][1], t.getCharIndex());
		}
		assertTrue(toks.get(2) instanceof IntToken);
		assertTrue(toks.get(4) instanceof EOLToken);
		assertTrue(toks.getLast() instanceof EOFToken);
	}

	@Test
	public void quotedStringSpansLines() throws Exception {
		// The quoted token keeps its starting position, char 2, and its text without the quotes,
		// including the newline it spans.
		LinkedList toks = lex("a \"We need (foo)\nbar\" b");
		assertEquals("We need (foo)\nbar", toks.get(1).toString());
		assertEquals(0, ((Token) toks.get(1)).getLineIndex());
		assertEquals(2, ((Token) toks.get(1)).getCharIndex());
		assertEquals("b", toks.get(2).toString());
		Parser p = new Parser(lex("\"We need (foo)\nbar\" \"\""));
		assertEquals("We need (foo)\nbar", p.nextString("a text"));
		// Two adjacent quotes give the empty string.
		assertEquals("", p.nextString("a text"));
	}

	@Test
	public void parserReadsAndReportsMismatch() throws Exception {
		Parser p = new Parser(lex("(room 12)\n"));
		p.nextToken(new StringMatcher("("));
		assertEquals("room", p.nextString("a name"));
		assertEquals(12, p.nextInt(0, 100));
		try {
			// The next token is ")", so matching "(" fails, and the exception gives the position
			// of the token actually found.
			p.nextToken(new StringMatcher("("));
			fail();
		} catch (ParseException e) {
			assertEquals("(", e.getExpectedString());
			assertEquals(")", e.getFoundString());
			assertEquals(0, e.getLineIndex());
			assertEquals("the place of the token found", 8, e.getCharIndex());
		}
	}

	@Test
	public void parserReportsEndOfInput() throws Exception {
		Parser p = new Parser(lex("x"));
		// filterUntil with EOFMatcher keeps the one "x" and consumes everything, so hasTokens is
		// then false.
		LinkedList kept = p.filterUntil(new RegexMatcher("x", "x"), new EOFMatcher());
		assertEquals(1, kept.size());
		assertFalse(p.hasTokens());
		try {
			p.nextToken(new StringMatcher("y"));
			fail();
		} catch (ParseException e) {
			assertEquals("y", e.getExpectedString());
			assertEquals("End of file", e.getFoundString());
		}
		try {
			new Parser(lex("a b")).filterUntil(new AcceptMatcher(), new StringMatcher("z"));
			fail();
		} catch (ParseException e) {
			assertEquals("the stop token sought", "z", e.getExpectedString());
			assertEquals("", e.getFoundString());
			assertEquals(1, e.getLineIndex());
		}
	}
}

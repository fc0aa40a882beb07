/*
 * Runs XmlHighlighter over a minimal StyledTextContent and checks its result, an array of style
 * arrays indexed by line and then by UTF-16 char within that line, at chosen columns.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.custom.StyledTextContent;
import org.eclipse.swt.custom.TextChangeListener;
import org.junit.jupiter.api.Test;

/** Syntax highlighting of the text in the compare and blame editors. */
class HighlightingTest {

	@Test
	void xmlTagsAndCommentsGetTheirStyles() {
		// In "<a href=\"x\">" column 1 is a, column 3 is the h of href and column 8 is the value's
		// opening quote; in "<!-- c -->" column 2 is the second dash.
		TokenStyle[][] styles = new XmlHighlighter().highlight(lines("<a href=\"x\">", "<!-- c -->"));
		assertEquals(TokenStyle.TAG, styles[0][1]);
		assertEquals(TokenStyle.ATTRIB_NAME, styles[0][3]);
		assertEquals(TokenStyle.ATTRIB_VALUE, styles[0][8]);
		assertEquals(TokenStyle.COMMENT, styles[1][2]);
	}

	@Test
	void surrogatePairsKeepColumnsInChars() {
		// The emoji is one code point but two chars, so "<b/>" follows at columns 2 to 5: six
		// entries, with b at column 3.
		TokenStyle[][] styles = new XmlHighlighter().highlight(lines("\uD83D\uDE00<b/>"));
		assertEquals(6, styles[0].length);
		assertEquals(TokenStyle.TAG, styles[0][3]);
	}

	/** Only what the highlighter reads: the lines. */
	static StyledTextContent lines(String... text) {
		List<String> list = Arrays.asList(text);
		return new StyledTextContent() {
			public void addTextChangeListener(TextChangeListener listener) { }
			// Joins with the same "\n" that getLineDelimiter returns; each method the highlighter
			// must not need throws, so a call to one fails the test.
			public int getCharCount() { return String.join("\n", list).length(); }
			public String getLine(int lineIndex) { return list.get(lineIndex); }
			public int getLineAtOffset(int offset) { throw new UnsupportedOperationException(); }
			public int getLineCount() { return list.size(); }
			public String getLineDelimiter() { return "\n"; }
			public int getOffsetAtLine(int lineIndex) { throw new UnsupportedOperationException(); }
			public String getTextRange(int start, int length) { throw new UnsupportedOperationException(); }
			public void removeTextChangeListener(TextChangeListener listener) { }
			public void replaceTextRange(int start, int replaceLength, String text) { throw new UnsupportedOperationException(); }
			public void setText(String text) { throw new UnsupportedOperationException(); }
		};
	}
}

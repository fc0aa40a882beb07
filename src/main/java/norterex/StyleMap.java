/*
 * Maps token character ranges onto a per-line, per-character style grid for a styled text
 * document. The constructor joins the lines, with "\n" separators, into one ANTLR char stream.
 * ANTLR token indices count code points, while the grid columns count Java chars. So lineOffsets
 * records each line's start in code points, and wideLines keeps the text of lines with surrogate
 * pairs so that columns can be converted. Call reset before styling, then setTokenStyle for each
 * token.
 */
package norterex;

import java.util.Arrays;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.Token;
import org.eclipse.swt.custom.StyledTextContent;
import org.jetbrains.annotations.NotNull;

final class StyleMap {

	private final TokenStyle[][] styles;
	// Lines containing surrogate pairs; null for lines where code points and chars coincide.
	private final String[] wideLines;
	// Code point offset of each line's start within the whole text.
	private final int[] lineOffsets;
	private final CharStream text;

	public StyleMap(@NotNull StyledTextContent doc) {
		final int lineCount = doc.getLineCount();

		StringBuilder sb = new StringBuilder();

		styles = new TokenStyle[lineCount][];
		wideLines = new String[lineCount];
		lineOffsets = new int[lineCount];

		int off = 0;
		for (int i = 0; i < lineCount; ++i) {
			String line = doc.getLine(i);
			// No newline is added after the last line, so the total length matches the joined
			// document.
			if (i < lineCount - 1) {
				line += "\n";
			}
			int lineLen = line.length();
			// Each row has one slot per char, including the newline, and starts as INVALID until
			// reset overwrites it with PLAIN_TEXT.
			TokenStyle[] arr = new TokenStyle[line.length()];
			Arrays.fill(arr, TokenStyle.INVALID);
			styles[i] = arr;

			sb.append(line);
			lineOffsets[i] = off;
			// For example, "a😀b\n" has 5 chars but 4 code points, so the offset of the next line
			// advances by 4 and the line goes into wideLines.
			int charLen = line.codePointCount(0, lineLen);
			off += charLen;
			if (charLen != lineLen) {
				Assertions.check(lineLen > charLen);
				wideLines[i] = line;
			}
		}

		text = CharStreams.fromString(sb.toString());
	}

	TokenStyle[][] getStyles() {
		return styles;
	}

	CharStream getCharStream() {
		return text;
	}

	public void reset() {
		for (TokenStyle[] arr : styles) {
			Arrays.fill(arr, TokenStyle.PLAIN_TEXT);
		}
	}

	public void setTokenStyle(Token tok, TokenStyle style) {
		fillStyle(tok.getStartIndex(), tok.getStopIndex(), style);
	}

	void fillStyle(int start, int end, TokenStyle style) {
		int lineIdx = lineOf(start);
		int col = columnOf(start, lineIdx);
		int lineLast = lineOf(end);
		int endCol = columnOf(end, lineLast);
		// The end is inclusive, as ANTLR's stop index is. Styling runs from the start column
		// across full intermediate lines, including their newline slots, up to endCol on the last
		// line.
		while (lineIdx < lineLast || col <= endCol) {
			styles[lineIdx][col] = style;
			++col;
			// A while loop is used instead of an if, so that past the end of a row it keeps
			// skipping to following rows that have zero length.
			while (col >= styles[lineIdx].length) {
				col = 0;
				++lineIdx;
				if (lineIdx > lineLast) return;
			}
		}
	}

	// Binary search for the line that contains the given code point offset.
	private int lineOf(int offset) {
		int lowIdx = 0;
		int hiIdx = lineOffsets.length;
		while (lowIdx < hiIdx) {
			int midIdx = (lowIdx + hiIdx)/2;
			if (midIdx == lowIdx) break;
			if (lineOffsets[midIdx] > offset) {
				hiIdx = midIdx;
			} else {
				lowIdx = midIdx;
			}
		}
		return lowIdx;
	}

	// Converts a code point offset into a char index within the given line.
	private int columnOf(int pos, int line) {
		int col = pos - lineOffsets[line];
		String txt = wideLines[line];
		if (txt == null) return col;
		// For the line "a😀b\n", code point column 2 (the "b") becomes char index 3.
		return txt.offsetByCodePoints(0, col);
	}
}

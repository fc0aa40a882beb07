/*
 * Checks that fuzzy alignment joins lines differing only in whitespace into one block with its
 * left and right line ranges, and that dissimilar lines give no block.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Blame and compare find a line that moved, and its neighbours, by character similarity. */
class MovedLinesTest {

	@Test
	void findsMovedBlockIgnoringWhitespace() throws Exception {
		List<String> left = List.of("int a = 1;", "call(alpha, beta);", "return a;");
		List<String> right = List.of("something else", "int a=1;", "call( alpha, beta );", "return a;", "tail");
		List<?> blocks = FuzzyLineMatcher.create().align(left, 1, right, null, 0, 0);
		assertEquals(1, blocks.size());
		AlignmentBlock block = (AlignmentBlock) blocks.get(0);
		assertEquals(0, block.getLeftStartLine());
		assertEquals(2, block.getLeftEndLine());
		// The right range sits one row lower because of the line inserted before it.
		assertEquals(1, block.getRightStartLine());
		assertEquals(3, block.getRightEndLine());
	}

	@Test
	void dissimilarLinesGiveNoBlock() throws Exception {
		// No character of the left line appears in either right line.
		assertTrue(FuzzyLineMatcher.create().align(List.of("abcdef"), 0, List.of("uvwxyz", "123456"), null, 0, 0).isEmpty());
	}
}

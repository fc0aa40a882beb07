/*
 * Checks how commit messages are flattened to one line and cropped to a length limit.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** The one-line commit messages of the log's message column. */
class CommitMessageShortenerTest {

	@Test
	void joinsLinesAndCrops() {
		String joined = CommitMessageShortener.shorten("Title\n\n\tbody line", 100);
		assertTrue(joined.startsWith("Title"));
		assertFalse(joined.contains("\t"));
		// With a limit of 10, the first ten characters are kept and "..." is appended.
		assertEquals("0123456789...", CommitMessageShortener.shorten("0123456789abcdef", 10));
	}

	@Test
	void nullStaysNull() {
		assertNull(CommitMessageShortener.shortenNullable(null, 10));
	}
}

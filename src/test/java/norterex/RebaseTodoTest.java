/*
 * Checks a LineParser whose parseLine records each token and word it is handed; the parse result
 * is asserted for plain commands, noop and a malformed line.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Reading the todo file of an interactive rebase. */
class RebaseTodoTest {

	@TempDir
	Path dir;

	/**
	 * A new test instance is made per test method, so each test starts with this list empty.
	 */
	private final List<String> seen = new ArrayList<>();

	private final LineParser parser = new LineParser("#") {
		@Override
		protected String parseLine(String word, TodoToken token, String line) {
			seen.add(token + " " + word);
			return null;
		}
	};

	@Test
	void readsCommandsAndSkipsComments() throws Exception {
		Path todo = Files.writeString(dir.resolve("git-rebase-todo"), "pick abc1234 one\n# note\n\nfixup def5678 two\nreword 1234567 three\n");
		assertNull(parser.parseFile(todo));
		// Comment and blank lines never reach parseLine, and reword arrives as the token other.
		assertEquals(List.of("pick abc1234", "fixup def5678", "other 1234567"), seen);
	}

	@Test
	void noopAndBadLines() throws Exception {
		assertEquals("", parser.parseFile(Files.writeString(dir.resolve("noop"), "noop\n")));
		// A malformed line is returned as a message, not thrown.
		assertEquals("Unexpected line: pick ab", parser.parseFile(Files.writeString(dir.resolve("bad"), "pick ab\n")));
	}
}

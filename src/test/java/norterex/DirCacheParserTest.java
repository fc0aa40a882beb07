/*
 * Runs real git in a temporary directory to build an index, then reads it with
 * DirCacheParser.parseFile through a callback that records each entry's path bytes, size or flags.
 * The callback's return value decides whether parsing goes on: true keeps reading, while false
 * makes parseFile return null instead of the index checksum. Each test needs git on the PATH.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Reading the index that git writes, as the status and commit views do. */
class DirCacheParserTest {

	@TempDir
	Path dir;

	@Test
	void readsEntriesAndChecksumOfAGitIndex() throws Exception {
		git("init", "-q");
		Files.writeString(dir.resolve("a.txt"), "hello\n");
		Files.createDirectories(dir.resolve("sub"));
		Files.writeString(dir.resolve("sub/b.txt"), "b\n");
		git("add", "a.txt", "sub/b.txt");
		List<String> paths = new ArrayList<>();
		List<Integer> sizes = new ArrayList<>();
		Path index = dir.resolve(".git/index");
		// The callback gets each path as raw bytes, so they are decoded as UTF-8 here before being
		// compared.
		CommitId checksum = DirCacheParser.parseFile(index, (path, size, id, check, stage, assumeValid, update, intent, skip, mode, ctime, mtime, i, count) -> {
			paths.add(new String(path, StandardCharsets.UTF_8));
			sizes.add(size);
			return true;
		}, true);
		// Git keeps index entries sorted by full path, so a.txt comes before sub/b.txt, and the
		// directory shows up only inside the path.
		assertEquals(List.of("a.txt", "sub/b.txt"), paths);
		// The size is the file's byte length: "hello\n" is 6 bytes and "b\n" is 2.
		assertEquals(List.of(6, 2), sizes);
		// After a full parse, the returned checksum equals the one readChecksum takes straight
		// from the file.
		assertEquals(DirCacheParser.readChecksum(index), checksum);
	}

	/** A skip-worktree entry and an intent-to-add one (git add -N) are each read with their own flag. */
	@Test
	void readsSkipWorktreeAndIntentToAdd() throws Exception {
		git("init", "-q");
		Files.writeString(dir.resolve("a.txt"), "a\n");
		Files.writeString(dir.resolve("b.txt"), "b\n");
		git("add", "a.txt");
		git("update-index", "--skip-worktree", "a.txt");
		git("add", "-N", "b.txt");
		List<String> flags = new ArrayList<>();
		DirCacheParser.parseFile(dir.resolve(".git/index"), (path, size, id, check, stage, assumeValid, update, intent, skip, mode, ctime, mtime, i, count) -> {
			flags.add(new String(path, StandardCharsets.UTF_8) + " intent=" + intent + " skip=" + skip);
			return true;
		}, true);
		assertEquals(List.of("a.txt intent=false skip=true", "b.txt intent=true skip=false"), flags);
	}

	@Test
	void stopByProcessorAndMissingFileGiveNull() throws Exception {
		git("init", "-q");
		Files.writeString(dir.resolve("a.txt"), "x");
		git("add", "a.txt");
		// The first call stops at the first entry and gets null; the second, on a missing file
		// with the final flag false, also gets null rather than an exception.
		assertNull(DirCacheParser.parseFile(dir.resolve(".git/index"), (path, size, id, check, stage, assumeValid, update, intent, skip, mode, ctime, mtime, i, count) -> false, true));
		assertNull(DirCacheParser.parseFile(dir.resolve("none"), (path, size, id, check, stage, assumeValid, update, intent, skip, mode, ctime, mtime, i, count) -> true, false));
	}

	@Test
	void notAnIndexFails() throws Exception {
		Path file = Files.writeString(dir.resolve("index"), "not an index file at all");
		// Plain text lacks the index header, so the parse fails instead of returning null.
		assertThrows(OperationFailedException.class, () -> DirCacheParser.parseFile(file, (path, size, id, check, stage, assumeValid, update, intent, skip, mode, ctime, mtime, i, count) -> true, false));
	}

	private void git(String... args) throws Exception {
		List<String> cmd = new ArrayList<>(List.of("git", "-C", dir.toString()));
		cmd.addAll(List.of(args));
		// inheritIO sends git's output to the test log, and any nonzero exit fails the test.
		assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor());
	}
}

package norterex;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The branches of a Mercurial repository as the Hg window reads them: a session of the application's repository pool, then the refs of the working directory. */
class MercurialTest {

	@TempDir
	Path dir;

	@Test
	void readsNamedBranchesAndBookmarks() throws Exception {
		assumeTrue(Stream.of(System.getenv("PATH").split(File.pathSeparator)).anyMatch(path -> Files.isExecutable(Path.of(path, "hg"))), "hg is not installed");
		hg("init");
		Files.writeString(dir.resolve("a.txt"), "a\n");
		hg("commit", "-q", "-A", "-u", "Tester", "-m", "first");
		hg("bookmark", "-r", "0", "work");
		hg("branch", "-q", "feature");
		Files.writeString(dir.resolve("b.txt"), "b\n");
		hg("commit", "-q", "-A", "-u", "Tester", "-m", "second");

		// as HgApplicationContext joins them, with the "hg" on the PATH
		final HgCommandRunner runner = new HgCommandRunner(new RepositoryPool(new HgProcessConnector(() -> null, Runnable::run)), null, () -> null);
		final DirState state;
		try (RepositorySession session = new RepositorySession(new FilePath(dir), runner, 0)) {
			state = session.getRepository().getDirState();
		}

		assertEquals(new BookmarkRequest("feature"), state.getHeadBranch());
		final List<HgNamedBranch> branches = state.getNamedBranches();
		assertEquals(2, branches.size());
		assertEquals(new BookmarkRequest("feature"), branches.get(0).getName());
		assertEquals(hg("log", "-r", "1", "-T", "{node}"), ((BranchHead) branches.get(0).getHeads().get(0)).getCommitId().getValue());
		assertEquals(Boolean.FALSE, branches.get(0).getInactiveState());
		// its head went on on another branch, as "hg branches" marks it inactive
		assertEquals(new BookmarkRequest("default"), branches.get(1).getName());
		assertEquals(Boolean.TRUE, branches.get(1).getInactiveState());
		final List<BookmarkEntry> bookmarks = state.getBookmarks();
		assertEquals(1, bookmarks.size());
		assertEquals(new BookmarkRequest("work"), bookmarks.get(0).getName());
		assertEquals(hg("log", "-r", "0", "-T", "{node}"), bookmarks.get(0).getCommit().getValue());
		assertNull(state.getActiveBookmark());
		assertTrue(state.getTags().isEmpty());
	}

	private String hg(String... args) throws Exception {
		final String[] command = new String[args.length + 3];
		command[0] = "hg";
		command[1] = "--cwd";
		command[2] = dir.toString();
		System.arraycopy(args, 0, command, 3, args.length);
		final Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		process.getInputStream().transferTo(out);
		assertEquals(0, process.waitFor(), out::toString);
		return out.toString().trim();
	}
}

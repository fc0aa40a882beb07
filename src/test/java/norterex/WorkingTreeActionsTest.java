package norterex;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The jobs of the project window's Discard, Ignore and Resolve, run as the window's queue runs them. */
class WorkingTreeActionsTest {

	@TempDir
	Path dir;

	private static void run(GitFixture repo, ActionWrapper.GitStep step) throws Exception {
		repo.run(new ActionWrapper.GitJob(repo.repository, ChangeKind.FILES, step));
	}

	@Test
	void discardGivesBackTheContentOfHead() throws Exception {
		GitFixture repo = new GitFixture(dir);
		Files.createDirectories(dir.resolve("sub"));
		repo.commit("sub/b.txt", "b\n", "second");
		Files.writeString(dir.resolve("a.txt"), "staged\n");
		repo.git("add", "a.txt");
		Files.writeString(dir.resolve("a.txt"), "changed\n");
		Files.writeString(dir.resolve("sub/b.txt"), "changed\n");
		run(repo, DiscardAction.discard(List.of("a.txt", "sub/b.txt")));
		assertEquals("a\n", Files.readString(dir.resolve("a.txt")));
		assertEquals("b\n", Files.readString(dir.resolve("sub/b.txt")));
		assertEquals("", repo.git("status", "--porcelain"));
	}

	@Test
	void ignoreAddsEachPathOnceToTheTopIgnoreFile() throws Exception {
		GitFixture repo = new GitFixture(dir);
		Files.createDirectories(dir.resolve("sub"));
		Files.writeString(dir.resolve("sub/new.txt"), "new\n");
		Files.writeString(dir.resolve("other.txt"), "other\n");
		run(repo, IgnoreAction.ignore(List.of("sub/new.txt")));
		run(repo, IgnoreAction.ignore(List.of("sub/new.txt")));
		assertEquals(List.of("/sub/new.txt"), Files.readAllLines(dir.resolve(".gitignore")));
		assertEquals("?? .gitignore\n?? other.txt", repo.git("status", "--porcelain"));
	}

	@Test
	void resolveStagesTheConflictedFile() throws Exception {
		GitFixture repo = new GitFixture(dir);
		repo.git("checkout", "-q", "-b", "side");
		repo.commit("a.txt", "side\n", "side");
		repo.git("checkout", "-q", "master");
		repo.commit("a.txt", "master\n", "master");
		final Process merge = new ProcessBuilder("git", "-C", dir.toString(), "merge", "side").start();
		assertNotEquals(0, merge.waitFor());
		assertEquals("UU a.txt", repo.git("status", "--porcelain"));
		Files.writeString(dir.resolve("a.txt"), "both\n");
		run(repo, LogResolveAction.resolve(List.of("a.txt")));
		assertEquals("M  a.txt", repo.git("status", "--porcelain"));
		assertEquals("both", repo.git("show", ":a.txt"));
	}
}

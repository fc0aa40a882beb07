package norterex;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Saving the working tree changes to a stash and applying the stash again. */
class StashTest {

	@TempDir
	Path dir;

	@Test
	void savesAndAppliesAStash() throws Exception {
		GitFixture repo = new GitFixture(dir);
		Files.writeString(dir.resolve("a.txt"), "changed\n");
		repo.run(new StashSaveTask(repo.repository, false, false, false, "work"));
		assertEquals("a\n", Files.readString(dir.resolve("a.txt")));
		assertTrue(repo.git("stash", "list").endsWith(": work"));
		CommitId stash = CommitId.fromNonNullId(org.eclipse.jgit.lib.ObjectId.fromString(repo.git("rev-parse", "stash@{0}")));
		repo.run(new StashApplyTask(repo.repository, stash, false, true, LaunchContexts.getDefault().getLaunchContext()));
		assertEquals("changed\n", Files.readString(dir.resolve("a.txt")));
		assertEquals("", repo.git("stash", "list"));
	}
}

package norterex;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.lib.ObjectId;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Saving the working tree changes to a stash and applying the stash again; Stash Selection, Rename Stash and Drop Stash. */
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

	@Test
	void stashSelectionStashesOnlyTheSelectedFiles() throws Exception {
		GitFixture repo = new GitFixture(dir);
		repo.commit("b.txt", "b\n", "second");
		Files.writeString(dir.resolve("a.txt"), "changed\n");
		Files.writeString(dir.resolve("b.txt"), "changed\n");
		// what Stash Selection's dialog schedules for the selected files
		repo.run(new SaveStashCollectionTask(List.of(new DataSourceImpl(repo.repository, RepoPath.fromRelative("a.txt"))), false, false, "selection"));
		assertEquals("a.txt", repo.git("stash", "show", "--name-only", "stash@{0}"));
		assertEquals("M b.txt", repo.git("status", "--porcelain"));
	}

	@Test
	void renameAndDropActOnTheChosenStash() throws Exception {
		GitFixture repo = new GitFixture(dir);
		Files.writeString(dir.resolve("a.txt"), "first\n");
		repo.git("stash", "push", "-q", "-m", "first");
		Files.writeString(dir.resolve("a.txt"), "second\n");
		repo.git("stash", "push", "-q", "-m", "second");
		CommitId first = stash(repo, "stash@{1}");
		CommitId second = stash(repo, "stash@{0}");
		repo.run(new RenameStashOperation("renamed", repo.repository, first));
		// the Branches view lists the stash under its new message
		try (Git git = Git.open(dir.toFile())) {
			assertEquals("renamed", BranchSnapshots.stashesOf(git.getRepository()).get(0).getMessage());
		}
		// the log's row of the other stash resolves to it, as the log's Drop Stash takes it
		try (RepositoryClientEnvironment environment = repo.environments.createClientEnvironment(repo.repository)) {
			Repository2 handle = environment.getRepositoryHandle();
			FileRevision graph = LogGraphWalk.build(repo.repository, handle, RepoPath.ROOT, Collections.singleton(second), false,
					RefDatabase.load(handle.getGitRepo(), false), null, null, null, ProgressMonitor.NONE);
			assertEquals(second, graph.getNodes().get(0).getResolvedId());
		}
		repo.run(new DropStashesOperation(repo.repository, List.of(second)));
		assertEquals("stash@{0}: renamed", repo.git("stash", "list"));
	}

	private static CommitId stash(GitFixture repo, String name) throws Exception {
		return CommitId.fromNonNullId(ObjectId.fromString(repo.git("rev-parse", name)));
	}
}

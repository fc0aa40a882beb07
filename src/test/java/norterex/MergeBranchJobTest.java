/*
 * Checks that the merge job, run after the current branch and a topic branch have each gained a
 * commit, records a merge commit and brings the topic's file into the working tree.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Merging a branch into the current one, as the Merge action schedules it. */
class MergeBranchJobTest {

	@TempDir
	Path dir;

	@Test
	void mergesTheBranchWithAMergeCommit() throws Exception {
		GitFixture repo = new GitFixture(dir);
		repo.git("checkout", "-q", "-b", "topic");
		repo.commit("b.txt", "b\n", "on topic");
		repo.git("checkout", "-q", "master");
		// This commit makes the branches diverge, so the merge cannot fast-forward.
		repo.commit("c.txt", "c\n", "on master");
		repo.run(new MergeBranchJob(repo.repository, GitRef.branch("topic"), false, true, null));
		// HEAD^2 is the merge commit's second parent, which must be the topic's tip.
		assertEquals(repo.git("rev-parse", "topic"), repo.git("rev-parse", "HEAD^2"));
		assertEquals("b\n", java.nio.file.Files.readString(dir.resolve("b.txt")));
	}
}

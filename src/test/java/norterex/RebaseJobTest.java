package norterex;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Rebasing the current branch onto another, as the rebase dialog starts it. */
class RebaseJobTest {

	@TempDir
	Path dir;

	@Test
	void rebasesTheCurrentBranchOntoTheOther() throws Exception {
		GitFixture repo = new GitFixture(dir);
		repo.git("checkout", "-q", "-b", "topic");
		repo.commit("b.txt", "b\n", "on topic");
		repo.git("checkout", "-q", "master");
		repo.commit("c.txt", "c\n", "on master");
		repo.git("checkout", "-q", "topic");
		repo.run(RebaseJob.createRebase(RefName3.branch("master"), false, repo.repository, null, LaunchContexts.getDefault().getLaunchContext()));
		assertEquals(repo.git("rev-parse", "master"), repo.git("rev-parse", "topic^"));
		assertEquals("on topic", repo.git("log", "-1", "--format=%s", "topic"));
	}
}

package norterex;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Creating, renaming and deleting a local branch with the program's branch commands. */
class BranchCommandsTest {

	@TempDir
	Path dir;

	@Test
	void createsRenamesAndDeletesABranch() throws Exception {
		GitFixture repo = new GitFixture(dir);
		try (RepositoryClientEnvironment environment = repo.environments.createClientEnvironment(repo.repository)) {
			environment.newBranchCreateCommand().create(RefName3.branch("topic"), null, false, CommandListener.NONE);
		}
		assertEquals(repo.git("rev-parse", "master"), repo.git("rev-parse", "topic"));
		repo.run(new RenameBranchCommand(repo.repository, RefName3.branch("topic"), "feature"));
		assertEquals("feature\nmaster", repo.git("branch", "--format=%(refname:short)"));
		try (RepositoryClientEnvironment environment = repo.environments.createClientEnvironment(repo.repository)) {
			environment.newBranchDeleteCommand().delete(RefName3.branch("feature"), CommandListener.NONE);
		}
		assertEquals("master", repo.git("branch", "--format=%(refname:short)"));
	}
}

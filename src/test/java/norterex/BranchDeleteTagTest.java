package norterex;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Branch > Add Tag's tag command, and Branch > Delete of a remote branch, as the log window's actions run them. */
class BranchDeleteTagTest {

	@TempDir
	Path dir;

	@Test
	void addsALightweightTag() throws Exception {
		GitFixture repo = new GitFixture(dir);
		try (RepositoryClientEnvironment environment = repo.environments.createClientEnvironment(repo.repository)) {
			environment.newTagCommand().createTag("v1", RefName3.branch("master"), false, false, null, CommandListener.NONE);
		}
		assertEquals("commit", repo.git("cat-file", "-t", "v1"));
		assertEquals(repo.git("rev-parse", "master"), repo.git("rev-parse", "v1"));
	}

	@Test
	void deletesARemoteBranchOnItsRemote() throws Exception {
		Path remote = Files.createDirectory(dir.resolve("remote.git"));
		GitFixture repo = new GitFixture(Files.createDirectory(dir.resolve("work")));
		repo.git("init", "-q", "--bare", remote.toString());
		repo.git("remote", "add", "origin", remote.toString());
		repo.git("push", "-q", "origin", "master", "master:topic");
		repo.git("fetch", "-q", "origin");
		repo.run(new ActionWrapper.GitJob(repo.repository, ChangeKind.ALL, BranchDeleter.deleteStep(
				List.of(new DeleteTarget(RefName3.remote("origin", "topic"), null, null, false, false)))));
		assertEquals("master", repo.git("-C", remote.toString(), "branch", "--format=%(refname:short)"));
		assertEquals("origin/master", repo.git("branch", "-r", "--format=%(refname:short)"));
	}
}

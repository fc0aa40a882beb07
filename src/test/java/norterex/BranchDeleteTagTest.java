package norterex;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Branch > Add Tag's tag command, Branch > Delete of a remote branch, and Check Out of a remote
 * branch as a new tracking branch, as the log window's actions run them.
 */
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
		Path remote = dir.resolve("remote.git");
		GitFixture repo = withRemote(remote);
		repo.run(new ActionWrapper.GitJob(repo.repository, ChangeKind.ALL, BranchDeleter.deleteStep(
				List.of(new DeleteTarget(RefName3.remote("origin", "topic"), null, null, false, false)))));
		assertEquals("master", repo.git("-C", remote.toString(), "branch", "--format=%(refname:short)"));
		assertEquals("origin/master", repo.git("branch", "-r", "--format=%(refname:short)"));
	}

	@Test
	void checksOutARemoteBranchAsANewTrackingBranch() throws Exception {
		GitFixture repo = withRemote(dir.resolve("remote.git"));
		// what the checkout dialog's default (create a local branch tracking the remote one) resolves to
		repo.run(new CheckoutTargetCommand(repo.repository, CheckoutTarget.create(RefName3.remote("origin", "topic"), RefName3.branch("topic"), true, false),
				null, null, null, null));
		assertEquals("topic", repo.git("branch", "--show-current"));
		assertEquals("origin/topic", repo.git("rev-parse", "--abbrev-ref", "topic@{upstream}"));
	}

	/** A repository whose remote origin has the branches master and topic, both fetched. */
	private GitFixture withRemote(Path remote) throws Exception {
		GitFixture repo = new GitFixture(Files.createDirectory(dir.resolve("work")));
		repo.git("init", "-q", "--bare", remote.toString());
		repo.git("remote", "add", "origin", remote.toString());
		repo.git("push", "-q", "origin", "master", "master:topic");
		repo.git("fetch", "-q", "origin");
		return repo;
	}
}

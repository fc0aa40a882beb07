package norterex;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Remote > Pull's rebase, and a push that the remote rejects, as the log window's actions run them. */
class PullPushTest {

	@TempDir
	Path dir;

	/** A clone of a bare remote whose branch has moved on by a commit the clone lacks, and a local commit. */
	private GitFixture diverged() throws Exception {
		Path remote = dir.resolve("remote.git");
		GitFixture other = new GitFixture(Files.createDirectory(dir.resolve("other")));
		other.git("init", "-q", "--bare", remote.toString());
		other.git("remote", "add", "origin", remote.toString());
		other.git("push", "-q", "origin", "master");
		GitFixture repo = new GitFixture(Files.createDirectory(dir.resolve("work")));
		repo.git("remote", "add", "origin", remote.toString());
		repo.git("fetch", "-q", "origin");
		repo.git("reset", "-q", "--hard", "origin/master");
		other.commit("b.txt", "b\n", "remote");
		other.git("push", "-q", "origin", "master");
		repo.commit("c.txt", "c\n", "local");
		return repo;
	}

	@Test
	void pullRebasesTheLocalCommitsOntoTheFetchedOnes() throws Exception {
		GitFixture repo = diverged();
		repo.run(new ActionWrapper.GitJob(repo.repository, ChangeKind.ALL, FetchDialogAction.pullStep("origin", "master", true)));
		assertEquals("local\nremote\nfirst", repo.git("log", "--format=%s"));
		assertEquals(repo.git("rev-parse", "origin/master"), repo.git("rev-parse", "HEAD^"));
	}

	@Test
	void rejectedPushFailsWithGitsOutput() throws Exception {
		GitFixture repo = diverged();
		try (RepositoryClientEnvironment environment = repo.environments.createClientEnvironment(repo.repository)) {
			PushResult result = environment.newPushCommand().push(() -> "origin", (List) List.of(FetchRefSpec.create("refs/heads/master", "refs/heads/master", false)),
					PushMode.off, false, false, null, CommandListener.NONE, CommitOptions2.NONE);
			GitException2 error = assertThrows(GitException2.class, () -> PushOptionsHelper.failIfRejected(result, "origin"));
			assertTrue(error.getDetails().contains("[rejected]"), error.getDetails());
		}
		assertNotEquals(repo.git("rev-parse", "master"), repo.git("ls-remote", "origin", "master").split("\\s")[0]);
	}
}

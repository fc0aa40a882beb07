package norterex;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jgit.lib.ObjectId;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Rebasing the current branch onto another, as the rebase dialog starts it, and Rebase to HEAD of the log. */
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

	/** Rebase to HEAD: the selected commits go onto the current branch, which moves to them and stays checked out. */
	@Test
	void rebaseToHeadMovesTheCurrentBranch() throws Exception {
		GitFixture repo = topicAndMaster("b.txt");
		repo.run(RebaseJob.createRebaseFrom(topicTip(repo), repo.repository, null, LaunchContexts.getDefault().getLaunchContext()));
		assertEquals("refs/heads/master", repo.git("symbolic-ref", "HEAD"));
		assertEquals("on topic|on master", repo.git("log", "-2", "--format=%s", "master").replace('\n', '|'));
		assertEquals("", repo.git("config", "--default=", "--get", "norterex.rebase.finish-ref"));
	}

	/** A rebase to HEAD that stopped on a conflict moves the branch when it is continued after the conflict is resolved. */
	@Test
	void continueAfterResolvedConflictMovesTheBranch() throws Exception {
		GitFixture repo = topicAndMaster("c.txt");
		repo.run(RebaseJob.createRebaseFrom(topicTip(repo), repo.repository, null, LaunchContexts.getDefault().getLaunchContext()));
		Files.writeString(dir.resolve("c.txt"), "both\n");
		repo.git("add", "c.txt");
		try (RepositoryClientEnvironment environment = repo.environments.createClientEnvironment(repo.repository)) {
			new RebaseCommand(environment).continueRebase(CommandListener.NONE);
			RebaseJob.finishRebase(environment, CommandListener.NONE);
		}
		assertEquals("refs/heads/master", repo.git("symbolic-ref", "HEAD"));
		assertEquals("on topic|on master", repo.git("log", "-2", "--format=%s", "master").replace('\n', '|'));
	}

	/**
	 * Rebase HEAD To that stops on a conflict ends as a stop that reports the repository changed,
	 * so the window reads it again and Skip is enabled at once; skipping the patch reports it again.
	 */
	@Test
	void stopOnAConflictEnablesSkipWhichSkipsThePatch() throws Exception {
		GitFixture repo = topicAndMaster("c.txt");
		repo.git("checkout", "-q", "topic");
		List<ChangeKind> changes = new ArrayList<>();
		ChangeListener5 listener = (source, kind, success) -> changes.add(kind);
		RebaseJob.createRebase(RefName3.branch("master"), false, repo.repository, null, LaunchContexts.getDefault().getLaunchContext())
				.execute(repo.environments, Output.NONE, listener, CommitOptions2.NONE, ProgressMonitor.NONE);
		assertEquals(List.of(ChangeKind.CHANGED), changes);
		SkipPatchAction skip = SkipPatchAction.createSkipConfirm(null);
		assertTrue(skip.isEnabled(context(repo)));

		new SkipPatchOperation(repo.repository, (RepoContext) stub(RepoContext.class, null))
				.execute(repo.environments, Output.NONE, listener, CommitOptions2.NONE, ProgressMonitor.NONE);
		assertEquals(List.of(ChangeKind.CHANGED, ChangeKind.CHANGED), changes);
		assertEquals(repo.git("rev-parse", "master"), repo.git("rev-parse", "topic"));
		assertFalse(skip.isEnabled(context(repo)));
	}

	/** The window's context, with the repository node read as the window reads it. */
	private static ActionContext context(GitFixture repo) throws Exception {
		try (RepositoryClientEnvironment environment = repo.environments.createClientEnvironment(repo.repository)) {
			Repository2 handle = environment.getRepositoryHandle();
			return (ActionContext) stub(ActionContext.class, FileNode.create(repo.dir, handle, handle.getIndexState(), environment.getConnection(), null));
		}
	}

	/** The type with every method answering the value. */
	private static Object stub(Class<?> type, Object value) {
		return Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, (proxy, method, args) -> value);
	}

	private GitFixture topicAndMaster(String topicFile) throws Exception {
		GitFixture repo = new GitFixture(dir);
		repo.git("config", "core.editor", "true");
		repo.git("checkout", "-q", "-b", "topic");
		repo.commit(topicFile, "topic\n", "on topic");
		repo.git("checkout", "-q", "master");
		repo.commit("c.txt", "c\n", "on master");
		return repo;
	}

	private static CommitId topicTip(GitFixture repo) throws Exception {
		return CommitId.fromNonNullId(ObjectId.fromString(repo.git("rev-parse", "topic")));
	}
}

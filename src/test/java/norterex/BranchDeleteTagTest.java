package norterex;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Branch > Add Tag's tag command, Branch > Delete of a remote branch, Check Out of a remote
 * branch as a new tracking branch through its dialog and Set Tracked Branch, as the log window's
 * actions run them.
 */
class BranchDeleteTagTest {

	@TempDir
	Path dir;

	@Test
	void addsALightweightTag() throws Exception {
		GitFixture repo = new GitFixture(dir);
		try (RepositoryClientEnvironment environment = repo.environments.createClientEnvironment(repo.repository)) {
			environment.newTagCommand().createTag("v1", GitRef.branch("master"), false, false, null, CommandListener.NONE);
		}
		assertEquals("commit", repo.git("cat-file", "-t", "v1"));
		assertEquals(repo.git("rev-parse", "master"), repo.git("rev-parse", "v1"));
	}

	@Test
	void deletesARemoteBranchOnItsRemote() throws Exception {
		Path remote = dir.resolve("remote.git");
		GitFixture repo = withRemote(remote);
		repo.run(new ActionWrapper.GitJob(repo.repository, ChangeKind.ALL, BranchDeleter.deleteStep(
				List.of(new DeleteTarget(GitRef.remote("origin", "topic"), null, null, false, false)))));
		assertEquals("master", repo.git("-C", remote.toString(), "branch", "--format=%(refname:short)"));
		assertEquals("origin/master", repo.git("branch", "-r", "--format=%(refname:short)"));
	}

	@Test
	void checksOutARemoteBranchAsANewTrackingBranch() throws Exception {
		final Display display = MainWindowTest.display();
		ImageCache.setProvider(SwtImageProvider.create(display));
		GitFixture repo = withRemote(dir.resolve("remote.git"));
		// Branch > Check Out of the remote branch: the window's queue runs the lookup, then its result opens the dialog
		List<Result> results = new ArrayList<>();
		List<Object> chosen = new ArrayList<>();
		CheckoutTarget.checkoutBranch(GitRef.remote("origin", "topic"), repo.repository, new CommandQueue() {
			@Override
			public void enqueue(Operation operation, TaskName name) {
			}

			@Override
			public void enqueue(Step step) {
				results.add(step.run(repo.environments, Output.NONE, CommandListener.NONE, ProgressMonitor.NONE));
			}
		}, chosen::add);
		Shell window = new Shell(display);
		// the dialog's default: create a local branch tracking the remote one
		display.asyncExec(() -> PreferencesTest.find(display.getActiveShell(), Button.class, "Checkout").notifyListeners(SWT.Selection, null));
		results.get(0).runInEdt(() -> window);
		window.dispose();
		repo.run(new CheckoutTargetCommand(repo.repository, (CheckoutTarget) chosen.get(0), null, null, null, null));
		assertEquals("topic", repo.git("branch", "--show-current"));
		assertEquals("origin/topic", repo.git("rev-parse", "--abbrev-ref", "topic@{upstream}"));
	}

	/**
	 * Set Tracked Branch on the local branch beta: with the remote branch origin/topic selected too,
	 * beta tracks it; selected alone, beta would track origin/beta, which does not exist, and that
	 * fails.
	 */
	@Test
	void setsTheSelectedRemoteBranchAsTheUpstream() throws Exception {
		GitFixture repo = withRemote(dir.resolve("remote.git"));
		repo.git("branch", "-q", "-u", "origin/master", "master");
		repo.git("branch", "beta");
		FileNode node;
		try (RepositoryClientEnvironment environment = repo.environments.createClientEnvironment(repo.repository)) {
			LocalGitRepository handle = environment.getRepositoryHandle();
			node = FileNode.create(repo.dir, handle, handle.getIndexState(), environment.getConnection(), null);
		}
		List<Operation> scheduled = new ArrayList<>();
		FileTree tree = stub(FileTree.class, Map.of("schedule", args -> scheduled.add((Operation) args[0])));
		SetTrackingAction action = new SetTrackingAction(stub(RepoView.class, Map.of("getFileTree", args -> tree)));
		GitBranchNode beta = branchNode(GitRef.branch("beta"));
		ActionContext withTopic = selection(node, beta, branchNode(GitRef.remote("origin", "topic")));
		assertTrue(action.isEnabled(withTopic));
		action.perform(withTopic);
		repo.run(scheduled.get(0));
		assertEquals("refs/heads/topic", repo.git("config", "branch.beta.merge"));

		action.perform(selection(node, beta, null));
		assertThrows(OperationFailedException.class, () -> repo.run(scheduled.get(1)));
		assertEquals("refs/heads/topic", repo.git("config", "branch.beta.merge"));
	}

	/** The branches tree's selection of the local branch and, if given, the remote one. */
	private static ActionContext selection(FileNode node, GitBranchNode local, GitBranchNode remote) {
		List<GitBranchNode> remotes = remote != null ? List.of(remote) : List.of();
		List<Object> items = new ArrayList<>(List.of(local));
		items.addAll(remotes);
		List<GitRef> refs = new ArrayList<>();
		items.forEach(item -> refs.add(((GitBranchNode) item).getRef()));
		BranchSelection selection = stub(BranchSelection.class, Map.of("getSelectedItems", args -> items, "getSelectedRefs", args -> refs,
				"getLocalBranches", args -> List.of(local), "getRemoteBranches", args -> remotes));
		return stub(ActionContext.class, Map.of("getSelection", args -> selection, "getFileNode", args -> node));
	}

	private static GitBranchNode branchNode(GitRef ref) {
		CommitRefPair pair = stub(CommitRefPair.class, Map.of("getCommitRef", args -> ref));
		return new GitBranchNode(pair, null, null, null, null, false, false, false, BranchStatus.NONE, null);
	}

	/** The type's methods answer by name; default methods run as the program has them. */
	@SuppressWarnings("unchecked")
	static <T> T stub(Class<T> type, Map<String, Function<Object[], Object>> answers) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, (proxy, method, args) -> {
			if (answers.containsKey(method.getName())) {
				return answers.get(method.getName()).apply(args);
			}
			if (method.isDefault()) {
				return InvocationHandler.invokeDefault(proxy, method, args);
			}
			return method.getReturnType() == boolean.class ? false : null;
		});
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

package norterex;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Rebasing the current branch onto another, as the rebase dialog starts it, Rebase to HEAD of the log, and going on with a rebase, also from the project window's menu bar. */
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
		repo.run(RebaseJob.createRebase(GitRef.branch("master"), false, repo.repository, null, LaunchContexts.getDefault().getLaunchContext()));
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
		OperationChangeListener listener = (source, kind, success) -> changes.add(kind);
		RebaseJob.createRebase(GitRef.branch("master"), false, repo.repository, null, LaunchContexts.getDefault().getLaunchContext())
				.execute(repo.environments, Output.NONE, listener, ProgressDisplay.NONE, ProgressMonitor.NONE);
		assertEquals(List.of(ChangeKind.CHANGED), changes);
		SkipPatchAction skip = SkipPatchAction.createSkipConfirm(null);
		assertTrue(skip.isEnabled(context(repo)));

		new SkipPatchOperation(repo.repository, (RepoContext) stub(RepoContext.class, null))
				.execute(repo.environments, Output.NONE, listener, ProgressDisplay.NONE, ProgressMonitor.NONE);
		assertEquals(List.of(ChangeKind.CHANGED, ChangeKind.CHANGED), changes);
		assertEquals(repo.git("rev-parse", "master"), repo.git("rev-parse", "topic"));
		assertFalse(skip.isEnabled(context(repo)));
	}

	/**
	 * Branch > Rebase > Continue that ends the rebase reports the repository changed, so the window
	 * reads it again: it shows the rebased branch, and Continue and Skip are disabled.
	 */
	@Test
	void continueThatEndsTheRebaseReportsTheChange() throws Exception {
		GitFixture repo = topicAndMaster("c.txt");
		repo.git("checkout", "-q", "topic");
		repo.run(RebaseJob.createRebase(GitRef.branch("master"), false, repo.repository, null, LaunchContexts.getDefault().getLaunchContext()));
		Files.writeString(dir.resolve("c.txt"), "both\n");
		repo.git("add", "c.txt");
		RebaseActionHandler continueAction = new RebaseActionHandler(null, null);
		assertTrue(continueAction.isEnabled(context(repo)));
		List<ChangeKind> changes = new ArrayList<>();
		new RebaseStartOperation(node(repo), view(repo, changes, CommandListener.NONE), null).start(null);
		assertEquals(List.of(ChangeKind.CHANGED), changes);
		assertEquals("refs/heads/topic", repo.git("symbolic-ref", "HEAD"));
		assertEquals(repo.git("rev-parse", "master"), repo.git("rev-parse", "topic^"));
		assertFalse(continueAction.isEnabled(context(repo)));
		assertFalse(SkipPatchAction.createSkipConfirm(null).isEnabled(context(repo)));
	}

	/** Continue and Skip that reach the next conflicting commit stop on it as the start of the rebase does, not as an error. */
	@Test
	void continueAndSkipStopOnTheNextConflict() throws Exception {
		GitFixture repo = new GitFixture(dir);
		repo.git("config", "core.editor", "true");
		repo.git("checkout", "-q", "-b", "topic");
		repo.commit("a.txt", "one\n", "one");
		repo.commit("a.txt", "two\n", "two");
		repo.commit("a.txt", "three\n", "three");
		repo.git("checkout", "-q", "master");
		repo.commit("a.txt", "master\n", "on master");
		repo.git("checkout", "-q", "topic");
		repo.run(RebaseJob.createRebase(GitRef.branch("master"), false, repo.repository, null, LaunchContexts.getDefault().getLaunchContext()));
		Files.writeString(dir.resolve("a.txt"), "both\n");
		repo.git("add", "a.txt");
		int[] stops = {0};
		CommandListener listener = new CommandListener() {
			@Override
			public void showExecutedCommand(Path directory, List command) {
			}

			@Override
			public void onConflict() {
				stops[0]++;
			}
		};
		List<ChangeKind> changes = new ArrayList<>();
		RepoView view = view(repo, changes, listener);
		new RebaseStartOperation(node(repo), view, null).start(null);
		view.getFileTree().submit(new SkipPatchOperation(repo.repository, view), new TaskName("Rebase"));
		assertEquals(2, stops[0]);
		assertEquals(List.of(ChangeKind.CHANGED, ChangeKind.CHANGED), changes);
		assertEquals("three", repo.git("log", "-1", "--format=%s", "REBASE_HEAD"));
		assertEquals("UU a.txt", repo.git("status", "--porcelain"));
	}

	/** An interactive rebase stopped to modify a commit, then continued to a stop at the next: the graph's banner no longer names the first. */
	@Test
	void bannerDropsTheCommitTheRebaseLeft() throws Exception {
		GitFixture repo = new GitFixture(dir);
		repo.git("config", "core.editor", "true");
		repo.commit("a.txt", "one\n", "one");
		repo.commit("a.txt", "two\n", "two");
		repo.git("-c", "sequence.editor=sed -i s/^pick/edit/", "rebase", "-i", "HEAD~2");
		Shell shell = new Shell(MainWindowTest.display());
		WorkingTreeStateView banner = new PanelBuilder(shell, () -> {}).add(new WorkingTreeStateView());
		banner.createButtons(action -> new ActionBase() {});
		StyledText text = MainWindowTest.widgets(shell, StyledText.class).get(0);
		banner.setState(node(repo));
		assertEquals("The working tree is in rebasing-state for modifying commit " + CommitIdFormat.shorten(repo.git("rev-parse", "HEAD")) + ".", text.getText());
		repo.git("rebase", "--continue");
		banner.setState(node(repo));
		assertEquals("The working tree is in rebasing-state.", text.getText());
		shell.dispose();
	}

	/** The window's context, with the repository node read as the window reads it. */
	private static ActionContext context(GitFixture repo) throws Exception {
		return (ActionContext) stub(ActionContext.class, node(repo));
	}

	private static FileNode node(GitFixture repo) throws Exception {
		try (RepositoryClientEnvironment environment = repo.environments.createClientEnvironment(repo.repository)) {
			LocalGitRepository handle = environment.getRepositoryHandle();
			return FileNode.create(repo.dir, handle, handle.getIndexState(), environment.getConnection(), null);
		}
	}

	/** The window's view, whose queue runs an operation at once with the listener, telling the changes it reports. */
	private static RepoView view(GitFixture repo, List<ChangeKind> changes, CommandListener listener) {
		Output output = new Output() {
			@Override
			public CommandListener getMode() {
				return listener;
			}

			@Override
			public void writeLine(String line) {
			}

			@Override
			public void writeError(String line) {
			}
		};
		OperationChangeListener changed = (source, kind, success) -> changes.add(kind);
		Object queue = Proxy.newProxyInstance(FileTree.class.getClassLoader(), new Class[]{FileTree.class}, (proxy, method, args) ->
				((Operation) args[0]).execute(repo.environments, output, changed, ProgressDisplay.NONE, ProgressMonitor.NONE));
		return (RepoView) Proxy.newProxyInstance(RepoView.class.getClassLoader(), new Class[]{RepoView.class}, (proxy, method, args) ->
				method.getName().equals("getFileTree") ? queue : null);
	}

	/** The project window during a rebase stopped on a conflict: Branch > Rebase > Continue... and Skip... and Branch > Abort... are enabled, and Abort..., its question answered, brings the branch back. */
	@Test
	void theProjectWindowAbortsAStoppedRebase() throws Exception {
		GitFixture repo = new GitFixture(Files.createDirectory(dir.resolve("work")));
		repo.git("checkout", "-q", "-b", "topic");
		repo.commit("c.txt", "topic\n", "on topic");
		repo.git("checkout", "-q", "master");
		repo.commit("c.txt", "c\n", "on master");
		repo.git("checkout", "-q", "topic");
		String topic = repo.git("rev-parse", "topic");
		repo.run(RebaseJob.createRebase(GitRef.branch("master"), false, repo.repository, null, LaunchContexts.getDefault().getLaunchContext()));
		assertTrue(Files.exists(repo.dir.resolve(".git/rebase-merge")), "the rebase stopped");
		String userHome = System.getProperty("user.home");
		System.setProperty("user.home", dir.resolve("home").toString());
		try {
			Display display = MainWindowTest.display();
			Shell shell = PullPushTest.projectWindow(display, repo).getShell();
			Menu menu = shell.getMenuBar();
			String[][] items = { { "Branch", "Rebase", "Continue..." }, { "Branch", "Rebase", "Skip..." }, { "Branch", "Abort..." } };
			long end = System.currentTimeMillis() + 60_000;
			MainWindowTest.dispatchUntil(display, () -> Stream.of(items).allMatch(item -> MercurialTest.menuItem(menu, item).isEnabled()), end);
			for (String[] item : items) {
				assertTrue(MercurialTest.menuItem(menu, item).isEnabled(), item[item.length - 1]);
			}
			PreferencesTest.once(display, end, "Abort", dialog -> PreferencesTest.find(dialog, Button.class, "Abort").notifyListeners(SWT.Selection, new Event()));
			MercurialTest.menuItem(menu, "Branch", "Abort...").notifyListeners(SWT.Selection, new Event());
			MainWindowTest.dispatchUntil(display, () -> !Files.exists(repo.dir.resolve(".git/rebase-merge")), end);
			assertEquals(topic, repo.git("rev-parse", "topic"));
			assertEquals("refs/heads/topic", repo.git("symbolic-ref", "HEAD"));
			shell.dispose();
		} finally {
			System.setProperty("user.home", userHome);
		}
	}

	/** Rebase to HEAD with one commit picked in its chooser lets the user choose between that single commit and the range from it on. */
	@Test
	void rebaseToHeadOffersBothModesForOnePickedCommit() throws Exception {
		GitFixture repo = new GitFixture(Files.createDirectory(dir.resolve("work")));
		repo.git("checkout", "-q", "-b", "topic");
		repo.commit("b.txt", "b\n", "on topic");
		repo.git("checkout", "-q", "master");
		repo.commit("c.txt", "c\n", "on master");
		String userHome = System.getProperty("user.home");
		System.setProperty("user.home", dir.resolve("home").toString());
		try {
			Display display = MainWindowTest.display();
			Shell shell = PullPushTest.projectWindow(display, repo).getShell();
			Menu menu = shell.getMenuBar();
			long end = System.currentTimeMillis() + 60_000;
			// whether Commit Range could be chosen, and whether the dialog was read and closed
			boolean[] offered = new boolean[2];
			PreferencesTest.once(display, end, "Rebase to HEAD", dialog -> pickAndRead(display, dialog, offered, System.currentTimeMillis() + 15_000));
			// a choice the window did not take yet (its repository still being read) is made again, as a user would
			while (Stream.of(display.getShells()).noneMatch(s -> s.isVisible() && s.getText().equals("Rebase to HEAD")) && !offered[1]
					&& System.currentTimeMillis() < end) {
				MercurialTest.menuItem(menu, "Branch", "Rebase", "Rebase to HEAD").notifyListeners(SWT.Selection, new Event());
				MainWindowTest.dispatchUntil(display, () -> Stream.of(display.getShells()).anyMatch(s -> s.isVisible() && s.getText().equals("Rebase to HEAD")),
						System.currentTimeMillis() + 2_000);
			}
			MainWindowTest.dispatchUntil(display, () -> offered[1], end);
			assertTrue(offered[0], "Commit Range can be chosen");
			shell.dispose();
		} finally {
			System.setProperty("user.home", userHome);
		}
	}

	/** Clicks the chooser's first row, as a user picks a commit, until its mode toggle takes a choice (or the time is up), then cancels the dialog. */
	private static void pickAndRead(Display display, Shell dialog, boolean[] offered, long end) {
		Event click = new Event();
		click.button = 1;
		click.y = 1;
		MainWindowTest.widgets(dialog, Canvas.class).get(0).notifyListeners(SWT.MouseDown, click);
		offered[0] = PreferencesTest.find(dialog, Button.class, "Commit Range").isEnabled();
		if (offered[0] || System.currentTimeMillis() > end) {
			offered[1] = true;
			PreferencesTest.find(dialog, Button.class, "Cancel").notifyListeners(SWT.Selection, new Event());
		} else {
			display.timerExec(200, () -> pickAndRead(display, dialog, offered, end));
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

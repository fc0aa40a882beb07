package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.miratra.git.core.executable.CgGitExecutable;
import com.miratra.git.core.executable.ExecutableKind;
import com.miratra.norterex.NorteRexHost;
import com.miratra.q.io.FileSystemAccess;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.CleanupMode;
import org.junit.jupiter.api.io.TempDir;

/** The repository list of the main window: its groups (renamed, kept in a new window), and the repositories cloned into it (from a local path, a chosen branch). */
class RepositoryListTest {

	@TempDir
	Path dir;

	@Test
	void groupAndMovedRepositoryAreKeptAfterRestart() throws Exception {
		final Path settings = Files.createDirectory(dir.resolve("settings"));
		// the settings tell their changes, so that the next store writes them
		final RepositoryGrouping grouping = RepositoryGrouping.create(settings, () -> { }, new HashSet());
		final StoredRepository repository = grouping.addRepository("repo", dir.resolve("repo"), true);
		// as Add Group and the list's Move To do
		final RepositoryGroup group = grouping.addGroup("Work", null);
		grouping.moveRepository(repository, group);
		grouping.sync(true);

		final RepositoryGrouping restarted = RepositoryGrouping.create(settings, null, new HashSet());
		assertEquals(1, restarted.getGroups().size());
		final RepositoryGroup kept = restarted.getGroups().iterator().next();
		assertEquals("Work", kept.getName());
		assertEquals(kept, restarted.getParent(restarted.findRepository(dir.resolve("repo"))));
	}

	/** Settings of the older flat layout whose groups A and B name each other as parent: after the conversion and a restart both groups and A's repository are kept. */
	@Test
	void legacyGroupsNamingEachOtherAsParentAreKeptAfterRestart() throws Exception {
		final Path settings = Files.createDirectory(dir.resolve("settings"));
		Files.writeString(settings.resolve("repository-grouping.yml"), "repositories:\n  - name: \"repo\"\n    git: true\n    path: \"" + dir.resolve("repo") + "\"\n"
				+ "groups:\n  - name: \"A\"\n    parent: \"groups/1\"\n  - name: \"B\"\n    parent: \"groups/0\"\n"
				+ "mapping:\n  - repository: \"repositories/0\"\n    group: \"groups/0\"\n");
		RepositoryGrouping.create(settings, () -> { }, new HashSet()).sync(true);

		final RepositoryGrouping restarted = RepositoryGrouping.create(settings, null, new HashSet());
		assertEquals(Set.of("A", "B"), restarted.getGroups().stream().map(RepositoryGroup::getName).collect(Collectors.toSet()));
		assertEquals("A", restarted.getParent(restarted.findRepository(dir.resolve("repo"))).getName());
	}

	/** Rename... on the group selected in the main window's list renames the group; the repository the window shows keeps its name. */
	@Test
	void renameOnAGroupRenamesTheGroup() throws Exception {
		final Display display = MainWindowTest.display();
		final String userHome = System.getProperty("user.home");
		System.setProperty("user.home", Files.createDirectory(dir.resolve("home")).toString());
		try {
			final LogView2 window = windowWithGroups(display);
			PullPushTest.select(MainWindowTest.widgets(window.getShell(), Tree.class).get(0), "Alpha");
			// the dialog waits in an event loop of its own: the new name typed in and OK
			display.timerExec(100, new Runnable() {
				@Override
				public void run() {
					final Shell dialog = Stream.of(display.getShells()).filter(shell -> shell.isVisible() && shell.getText().equals("Rename")).findFirst().orElse(null);
					if (dialog == null) {
						display.timerExec(100, this);
						return;
					}
					MainWindowTest.widgets(dialog, Text.class).get(0).setText("Gamma");
					PreferencesTest.find(dialog, Button.class, "OK").notifyListeners(SWT.Selection, new Event());
				}
			});
			window.getShownLog().actions.getPanelMap().getAction(CommandIds.repositoryRename).invoke();
			final RepositoryGrouping list = window.repositoryList.repositoryManager;
			window.getShell().dispose();

			assertEquals(Set.of("Gamma", "Beta"), list.getGroups().stream().map(RepositoryGroup::getName).collect(Collectors.toSet()));
			assertEquals("repo", list.findRepository(dir.resolve("repo")).getName());
		} finally {
			System.setProperty("user.home", userHome);
		}
	}

	/** Window > New Window with the group Beta expanded and Alpha selected in the list: a second window opens with the same list. */
	@Test
	void newWindowShowsTheListWithItsGroupExpanded() throws Exception {
		final Display display = MainWindowTest.display();
		final String userHome = System.getProperty("user.home");
		System.setProperty("user.home", Files.createDirectory(dir.resolve("home")).toString());
		try {
			final LogView2 window = windowWithGroups(display);
			final Tree tree = MainWindowTest.widgets(window.getShell(), Tree.class).get(0);
			// Beta expanded as a click on its expander does it, then Alpha clicked
			final Event expand = new Event();
			expand.item = tree.getItem(1);
			tree.getItem(1).setExpanded(true);
			tree.notifyListeners(SWT.Expand, expand);
			PullPushTest.select(tree, "Alpha");
			window.getShownLog().actions.getActionMap().getAction(CommandIds.newWindow).invoke();
			final Shell second = Stream.of(display.getShells()).filter(shell -> shell.isVisible() && shell != window.getShell() && shell.getParent() == null).findFirst().orElseThrow();
			final Tree list = MainWindowTest.widgets(second, Tree.class).get(0);
			final List<String> rows = Stream.of(list.getItems()).map(TreeItem::getText).collect(Collectors.toList());
			final boolean expanded = list.getItem(1).getExpanded();
			final String inBeta = list.getItem(1).getItem(0).getText();
			second.dispose();
			window.getShell().dispose();

			assertEquals(List.of("Alpha", "Beta"), rows);
			assertTrue(expanded);
			assertEquals("repo", inBeta);
		} finally {
			System.setProperty("user.home", userHome);
		}
	}

	/** The main window opens a repository inside a group while the group is selected in its list, as a start does: the repository's log is loaded. */
	@Test
	void repositoryInAGroupOpensWithItsLog() throws Exception {
		final Display display = MainWindowTest.display();
		final String userHome = System.getProperty("user.home");
		System.setProperty("user.home", Files.createDirectory(dir.resolve("home")).toString());
		try {
			final GitFixture repo = new GitFixture(Files.createDirectory(dir.resolve("repo")));
			final NorteRexHost host = MainWindowTest.host(display);
			final RepositoryGrouping list = host.getAppContext().getStatusModel();
			final StoredRepository repository = RemoteStateUpdater.createForPath(repo.dir, list, FileFilters.DEFAULT, true, null);
			list.moveRepository(repository, list.addGroup("Alpha", null));
			final LogView2 window = new LogView2(host.getActionRegistry());
			window.open();
			final Tree tree = MainWindowTest.widgets(window.getShell(), Tree.class).get(0);
			MainWindowTest.dispatchUntil(display, () -> tree.getItemCount() > 0, System.currentTimeMillis() + 10_000);
			PullPushTest.select(tree, "Alpha");
			window.addRepositories(Set.of(repository), true, true);
			MainWindowTest.dispatchUntil(display, () -> window.getShownLog() != null && window.getShownLog().getCurrentRoot() != null && !window.isBusy()
					&& window.getShell().getText().contains("Log for"), System.currentTimeMillis() + 60_000);
			final Path shown = window.getShownLog() != null ? window.getShownLog().getSource().getRepository().getPath() : null;
			final boolean loaded = window.getShownLog() != null && window.getShownLog().getCurrentRoot() != null;
			window.getShell().dispose();

			assertEquals(repo.dir, shown);
			assertTrue(loaded);
		} finally {
			System.setProperty("user.home", userHome);
		}
	}

	/** A double click on a Mercurial repository in the main window's list opens it in a project window, as Open does; the main window keeps its log. */
	@Test
	void aDoubleClickOnAMercurialRepositoryOpensItInAProjectWindow(@TempDir(cleanup = CleanupMode.NEVER) Path repos) throws Exception {
		assumeTrue(new ProcessBuilder("hg", "init", repos.resolve("hg").toString()).start().waitFor() == 0, "hg init");
		final Display display = MainWindowTest.display();
		final String userHome = System.getProperty("user.home");
		System.setProperty("user.home", Files.createDirectory(dir.resolve("home")).toString());
		try {
			final GitFixture repo = new GitFixture(Files.createDirectory(dir.resolve("repo")));
			final NorteRexHost host = MainWindowTest.host(display);
			// as Search for Repositories adds them
			RemoteStateUpdater.createForPath(repo.dir, host.getAppContext().getStatusModel(), FileFilters.DEFAULT, true, null);
			final StoredRepository hg = RemoteStateUpdater.createForPath(repos.resolve("hg"), host.getAppContext().getStatusModel(), FileFilters.DEFAULT, false, null);
			final LogView2 window = new LogView2(host.getActionRegistry());
			window.open();
			window.openRepository(WorkingTreeLocation.of(new ClientConfig(repo.dir)), null, CommitHolder.EMPTY);
			final Tree tree = MainWindowTest.widgets(window.getShell(), Tree.class).get(0);
			MainWindowTest.dispatchUntil(display, () -> window.getShell().getText().contains("[repo] - Log for") && tree.getItemCount() == 2, System.currentTimeMillis() + 30_000);
			PullPushTest.select(tree, "hg");
			// an error dialog would wait in an event loop of its own: it is closed while the window is there
			display.timerExec(100, new Runnable() {
				@Override
				public void run() {
					Stream.of(display.getShells()).filter(shell -> shell.getText().equals("Error")).forEach(Shell::dispose);
					if (!window.getShell().isDisposed()) {
						display.timerExec(100, this);
					}
				}
			});
			tree.notifyListeners(SWT.DefaultSelection, new Event());
			MainWindowTest.dispatchUntil(display, () -> hg.isActiveIn(RepositoryViewKind.main), System.currentTimeMillis() + 30_000);
			final boolean inProjectWindow = hg.isActiveIn(RepositoryViewKind.main);
			final boolean inMainWindow = window.containsRepository(WorkingTreeLocation.of(new ClientConfig(hg.getPath())));
			final String title = window.getShell().getText();
			for (Shell shell : display.getShells()) {
				shell.dispose();
			}

			assertTrue(inProjectWindow);
			assertFalse(inMainWindow);
			assertTrue(title.contains("[repo] - Log for"), title);
		} finally {
			System.setProperty("user.home", userHome);
		}
	}

	/** Two Move To in a row in the main window's list: the repository shown, in Beta, into a group Nested inside Alpha, then to the top level; each time it is listed once, where moved, and stays open. */
	@Test
	void twoMovesInARowListTheRepositoryOnceWhereMoved() throws Exception {
		final Display display = MainWindowTest.display();
		final String userHome = System.getProperty("user.home");
		System.setProperty("user.home", Files.createDirectory(dir.resolve("home")).toString());
		try {
			final LogView2 window = windowWithGroups(display);
			final RepositoryGrouping list = window.repositoryList.repositoryManager;
			final StoredRepository repository = list.findRepository(dir.resolve("repo"));
			final RepositoryGroup nested = list.addGroup("Nested", list.getGroups().stream().filter(group -> group.getName().equals("Alpha")).findFirst().orElseThrow());
			final Tree tree = MainWindowTest.widgets(window.getShell(), Tree.class).get(0);
			final List<String> inNested = List.of("Alpha", "Alpha/Nested", "Alpha/Nested/repo", "Beta");
			final List<String> atTop = List.of("Alpha", "Alpha/Nested", "Beta", "repo");
			final List<List<String>> shown = new ArrayList<>();
			for (RepositoryGroup target : Arrays.asList(nested, null)) {
				// as Move To does
				list.moveRepository(repository, target);
				final List<String> expected = target != null ? inNested : atTop;
				MainWindowTest.dispatchUntil(display, () -> paths(tree.getItems(), "").equals(expected), System.currentTimeMillis() + 30_000);
				shown.add(paths(tree.getItems(), ""));
			}
			final Object open = window.repositoryList.getNodeForItem(tree.getItem(2)).getData();
			window.getShell().dispose();

			assertEquals(List.of(inNested, atTop), shown);
			assertNotNull(open);
		} finally {
			System.setProperty("user.home", userHome);
		}
	}

	/** Toggle Favorite on a repository listed after the groups Alpha and Beta: the list shows it first at once, its rows in the tree's own colour, not the warning red. */
	@Test
	void favoriteIsListedFirst() throws Exception {
		final Display display = MainWindowTest.display();
		final String userHome = System.getProperty("user.home");
		System.setProperty("user.home", Files.createDirectory(dir.resolve("home")).toString());
		try {
			final LogView2 window = windowWithGroups(display);
			final RepositoryGrouping list = window.repositoryList.repositoryManager;
			final StoredRepository zeta = list.addRepository("zeta", Files.createDirectory(dir.resolve("zeta")), true);
			final Tree tree = MainWindowTest.widgets(window.getShell(), Tree.class).get(0);
			MainWindowTest.dispatchUntil(display, () -> tree.getItemCount() == 3, System.currentTimeMillis() + 30_000);
			// as Toggle Favorite does
			list.setReopenFlag(Set.of(zeta), true);
			MainWindowTest.dispatchUntil(display, () -> tree.getItem(0).getText().equals("zeta"), System.currentTimeMillis() + 10_000);
			final List<String> rows = Stream.of(tree.getItems()).map(TreeItem::getText).collect(Collectors.toList());
			final boolean red = tree.getForeground().equals(display.getSystemColor(SWT.COLOR_RED));
			window.getShell().dispose();

			assertEquals(List.of("zeta", "Alpha", "Beta"), rows);
			assertFalse(red);
		} finally {
			System.setProperty("user.home", userHome);
		}
	}

	/** Each row of the tree, after the rows above it: "Alpha/Nested/repo". */
	private static List<String> paths(TreeItem[] items, String above) {
		final List<String> paths = new ArrayList<>();
		for (TreeItem item : items) {
			paths.add(above + item.getText());
			paths.addAll(paths(item.getItems(), above + item.getText() + "/"));
		}
		return paths;
	}

	/** The main window on a repository, once it shows the repository's log; the repository is then moved into the group Beta of the list, beside the group Alpha. */
	private LogView2 windowWithGroups(Display display) throws Exception {
		final GitFixture repo = new GitFixture(Files.createDirectory(dir.resolve("repo")));
		final NorteRexHost host = MainWindowTest.host(display);
		final RepositoryGrouping list = host.getAppContext().getStatusModel();
		// as Add or Create and Add Group do
		final StoredRepository repository = RemoteStateUpdater.createForPath(repo.dir, list, FileFilters.DEFAULT, true, null);
		final RepositoryGroup beta = list.addGroup("Beta", null);
		list.addGroup("Alpha", null);
		final LogView2 window = new LogView2(host.getActionRegistry());
		window.open();
		window.openRepository(WorkingTreeLocation.of(new ClientConfig(repo.dir)), null, CommitHolder.EMPTY);
		MainWindowTest.dispatchUntil(display, () -> window.getShownLog() != null && window.getShell().getText().contains("Log for"), System.currentTimeMillis() + 30_000);
		// as Move To does
		list.moveRepository(repository, beta);
		return window;
	}

	/**
	 * The clone tells its context the target while it still holds the directory's lock, so the
	 * main window opens the clone only once the lock is released; a log's context has no tracker
	 * of detached fetches.
	 */
	@Test
	void cloneTargetIsLockedUntilTheCloneEnds() throws Exception {
		final GitFixture source = new GitFixture(Files.createDirectory(dir.resolve("source")));
		final Path target = dir.resolve("clone");
		final Path settings = Files.createDirectory(dir.resolve("settings"));
		final RecentStoreFile locks = RecentStoreFile.create(settings, null);
		final List<Boolean> lockedWhenTold = new ArrayList<>();
		final Display display = MainWindowTest.display();
		final StoredRepository repository = RepositoryGrouping.create(settings, null, new HashSet()).addRepository("clone", target, true);
		final CloneRepositoryOperation clone = new CloneRepositoryOperation(RepoLocation.fromLocalPath(source.dir), false, false, 0, null, null, null,
				repository, new TestCloneContext(display, target, locks, lockedWhenTold), locks);

		final Result result = clone.execute(ProgressDisplay.NONE, ProgressMonitor.NONE, () -> null);
		result.runInEdt(() -> null);

		assertEquals(List.of(true), lockedWhenTold);
		assertFalse(locks.isLocked(target));
		assertTrue(Files.readString(target.resolve("a.txt")).startsWith("a"));
	}

	/** Clone from a local path offers the source's branches only (no stash, tags or remote branches); a chosen one is checked out, tracking it. */
	@Test
	void cloneFromALocalPathChecksOutAChosenBranch() throws Exception {
		final GitFixture source = new GitFixture(Files.createDirectory(dir.resolve("source")));
		source.git("branch", "dev");
		source.git("tag", "v1");
		source.git("update-ref", "refs/remotes/origin/other", "HEAD");
		Files.writeString(source.dir.resolve("a.txt"), "changed\n");
		source.git("stash", "-q");
		final Path target = dir.resolve("clone");
		final Path settings = Files.createDirectory(dir.resolve("settings"));
		final RecentStoreFile locks = RecentStoreFile.create(settings, null);
		final TestCloneContext context = new TestCloneContext(MainWindowTest.display(), target, locks, new ArrayList<>());
		final List<GitRef> offered = new ArrayList<>();
		new LoadRefsAction(new OperationListener() {
			public void onGitResult(RemoteUri uri, RemoteRefs refs) { }
			public void onSvnResult(SvnLocationWithRevision result) { }
			public void onRefsLoaded(Path path, List refs) {
				offered.addAll(refs);
			}
		}, context.config.getGitExecutable(), source.dir).run(ProgressDisplay.NONE, ProgressMonitor.NONE);
		assertEquals(List.of(GitRef.branch("dev"), GitRef.branch("master")), offered);

		// as the wizard's directory page makes the target and hands the branch chosen on its Branch page to the clone
		Files.createDirectory(target);
		final StoredRepository repository = RepositoryGrouping.create(settings, null, new HashSet()).addRepository("clone", target, true);
		new CloneRepositoryOperation(RepoLocation.fromLocalPath(source.dir), true, false, 0, offered.get(0), null, null, repository, context, locks)
				.execute(ProgressDisplay.NONE, ProgressMonitor.NONE, () -> null).runInEdt(() -> null);
		assertEquals("dev\norigin/dev", source.git("-C", target.toString(), "rev-parse", "--abbrev-ref", "HEAD", "HEAD@{upstream}"));
	}

	/** Repository > Search for Repositories in the Mercurial project window refuses a missing folder and a file as input errors, then lists a Mercurial and a Git repository below the folder in a table about seven rows high; OK adds each to the list as its kind. */
	@Test
	void searchListsMercurialAndGitRepositories() throws Exception {
		assumeTrue(Stream.of(System.getenv("PATH").split(File.pathSeparator)).anyMatch(path -> Files.isExecutable(Path.of(path, "hg"))), "hg is not installed");
		final Path folder = Files.createDirectory(dir.resolve("folder"));
		assertEquals(0, new ProcessBuilder("hg", "init", folder.resolve("hgC").toString()).start().waitFor());
		new GitFixture(Files.createDirectory(folder.resolve("gitD")));
		final Display display = MainWindowTest.display();
		final String userHome = System.getProperty("user.home");
		System.setProperty("user.home", Files.createDirectory(dir.resolve("home")).toString());
		try {
			final NorteRexHost host = MainWindowTest.host(display);
			final EmptyWindow window = new EmptyWindow(host, false);
			window.open();
			final Set<String> listed = new HashSet<>();
			final List<Path> wrong = new ArrayList<>(List.of(dir.resolve("nowhere"), Files.writeString(dir.resolve("file"), "")));
			final List<String> refused = new ArrayList<>();
			final List<Integer> rowsHigh = new ArrayList<>();
			// in the dialog: a missing folder and a file refused, the folder typed in, Start Search, and OK once the search has ended
			display.timerExec(100, new Runnable() {
				private boolean started;
				private boolean pressed;

				@Override
				public void run() {
					final Shell error = Stream.of(display.getShells()).filter(shell -> shell.isVisible() && shell.getText().matches("Invalid Input|Error")).findFirst().orElse(null);
					if (error != null) {
						refused.add(error.getText() + ": " + MainWindowTest.widgets(error, Text.class).get(0).getText());
						display.timerExec(100, this);
						PreferencesTest.find(error, Button.class, "OK").notifyListeners(SWT.Selection, new Event());
						return;
					}
					final Shell dialog = Stream.of(display.getShells()).filter(shell -> shell.isVisible() && shell.getText().equals("Search for Repositories")).findFirst().orElse(null);
					final Button start = dialog != null ? PreferencesTest.find(dialog, Button.class, "Start Search") : null;
					final Table table = dialog != null ? MainWindowTest.widgets(dialog, Table.class).get(0) : null;
					if (start != null && !started) {
						final Combo path = MainWindowTest.widgets(dialog, Combo.class).get(0);
						path.setText((wrong.isEmpty() ? folder : wrong.get(0)).toString());
						path.notifyListeners(SWT.Modify, new Event());
						if (start.isEnabled()) {
							started = wrong.isEmpty();
							if (!started) {
								wrong.remove(0);
							}
							display.timerExec(100, this);
							start.notifyListeners(SWT.Selection, new Event());
							return;
						}
					} else if (start != null && PreferencesTest.find(dialog, Button.class, "OK").isEnabled() && table.getItemCount() > 0) {
						// OK is enabled once the search has ended; looked at again until the dialog has closed
						listed.clear();
						Stream.of(table.getItems()).map(item -> item.getText(0)).forEach(listed::add);
						rowsHigh.add(0, table.getSize().y / table.getItemHeight());
						pressed = true;
						display.timerExec(100, this);
						PreferencesTest.find(dialog, Button.class, "OK").notifyListeners(SWT.Selection, new Event());
						return;
					} else if (dialog == null && pressed) {
						return;
					}
					display.timerExec(100, this);
				}
			});
			// the dialog runs its own events until OK closes it
			MercurialTest.menuItem(window.getShell().getMenuBar(), "Repository", "Search for Repositories").notifyListeners(SWT.Selection, new Event());
			final RepositoryGrouping list = host.getHgService();
			window.getShell().dispose();

			assertEquals(List.of("Invalid Input: The specified repository will be scanned recursively.", "Invalid Input: The specified repository will be scanned recursively."), refused);
			assertEquals(Set.of(folder.resolve("hgC").toString(), folder.resolve("gitD").toString()), listed);
			assertTrue(rowsHigh.get(0) >= 5 && rowsHigh.get(0) <= 9, rowsHigh.toString());
			assertFalse(list.findRepository(folder.resolve("hgC")).isGit());
			assertTrue(list.findRepository(folder.resolve("gitD")).isGit());
		} finally {
			System.setProperty("user.home", userHome);
		}
	}

	/** The services a clone from a log window uses, with the program's client environments. */
	private static final class TestCloneContext implements CloneContext {
		private final Display display;
		private final Path target;
		private final RecentStoreFile locks;
		private final List<Boolean> lockedWhenTold;
		private final ClientEnvironmentConfig config;

		TestCloneContext(Display display, Path target, RecentStoreFile locks, List<Boolean> lockedWhenTold) {
			this.display = display;
			this.target = target;
			this.locks = locks;
			this.lockedWhenTold = lockedWhenTold;
			final Path gitPath = Paths.get("/usr/bin/git");
			final CgGitExecutable executable = new CgGitExecutable(gitPath, Map.of(), new DefaultActionExecutor(), OutputHandling.DEFAULT, ExecutableKind.DEFAULT);
			config = new ClientEnvironmentConfig(executable, GitDefaults.getDefaultConfig(), GitDefaults.getDefaultOptions(), new ExecutablePath(gitPath), SvnAuthCallback.DEFAULT);
		}

		@Override
		public CommandContext getSession() {
			return new CommandContext() {
				@Override
				public OperationHost getOperationHost() {
					throw new UnsupportedOperationException();
				}

				@Override
				public RepoSettings getSettings() {
					return null;
				}

				@Override
				public DialogParent getRepositoryPaths() {
					return () -> null;
				}

				@Override
				public Display getDisplay() {
					return display;
				}

				@Override
				public RepositoryState getRepositoryState() {
					return RepositoryState.NORMAL;
				}
			};
		}

		@Override
		public OutputSink findBranch(RefreshOptions task) {
			return OutputSink.NONE;
		}

		@Override
		public ClientEnvironmentFactory getClientEnvironmentFactory() {
			return new DefaultClientEnvironmentFactory(config, ConfigOptions.DEFAULT);
		}

		@Override
		public ClientEnvironmentConfig getClientEnvironmentConfig(boolean useDefault) {
			return config;
		}

		@Override
		public FileSystemAccess getFileSystem() {
			return config.getFileSystem();
		}

		@Override
		public RepoPreferences getPreferences() {
			throw new UnsupportedOperationException();
		}

		@Override
		public BackgroundContext getRepository() {
			throw new UnsupportedOperationException();
		}

		@Override
		public PreferencesModel getPreferencesModel() {
			throw new UnsupportedOperationException();
		}

		@Override
		public BackgroundContext getActionSet() {
			throw new UnsupportedOperationException();
		}

		@Override
		public DialogParent getDialogParent() {
			return () -> null;
		}

		@Override
		public DetachedFetchTracker getDetachedFetchTracker() {
			return null;
		}

		@Override
		public void setTarget(StoredRepository repository) {
			assertEquals(target, repository.getPath());
			lockedWhenTold.add(locks.isLocked(target));
		}
	}
}

package norterex;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.CleanupMode;
import org.junit.jupiter.api.io.TempDir;

import com.miratra.norterex.ApplicationSettings;
import com.miratra.norterex.CommercialLicenseNag;
import com.miratra.norterex.NorteRexHost;
import com.miratra.sc.application.AppDirectories;
import com.miratra.sc.application.AppPropertiesLoader;
import com.miratra.sc.application.BugReporter;

/** The main window (LogView2): the registrar its log is built with holds the repository actions; Show Log Window shows a repository open there but not shown; its Clone wizard; Edit Ignore File follows the Files view's selection, and a saved ignore file shows in its views at once; its graph keeps the selected commit over a reload, and a rebase is read into its log a few times, not once per change; it checks a commit out on a double click and shows the log at a commit through File > Log; its Changes view shows a working-tree file, with whitespace ignored as the Changes menu asks, and a file of two selected commits as their diff, whose items show the options' state, as Branches > Except for single refs does; its Conflict Solver takes the left side of the conflict around the caret. The project window's repositories, opened from its menu bar and by a double click; a saved or changed ignore file shows in its Files view at once. */
class MainWindowTest {

	@TempDir
	Path dir;

	@Test
	void theWindowsRegistrarHoldsTheRepositoryActions() throws Exception {
		final Display display = MainWindowTest.display();
		final String userHome = System.getProperty("user.home");
		System.setProperty("user.home", dir.resolve("home").toString());
		try {
			GitFixture repo = new GitFixture(Files.createDirectories(dir.resolve("repo")));
			NorteRexHost host = host(display);

			LogView2 window = new LogView2(host.getActionRegistry());
			window.open();
			window.openRepository(WorkingTreeLocation.of(new ClientConfig(repo.dir)), null, CommitHolder.EMPTY);
			// the location loads in the background; selected, it shows the repository's log in the window
			long end = System.currentTimeMillis() + 30_000;
			dispatchUntil(display, () -> window.getShownLog() != null, end);
			assertNotNull(window.getShownLog(), "the repository's log is shown in the window");
			ActionMap registered = window.getShownLog().actions.getPanelMap();
			for (Action id : new Action[] { CommandIds.repositoryAdd, CommandIds.repositorySettings, CommandIds.repositoryEditConfig, CommandIds.repositoryClone,
					CommandIds.repositoryClose, CommandIds.repositoryOpen, CommandIds.repositoryRemove, CommandIds.repositoryRename, CommandIds.repositoryFavorite,
					CommandIds.repositoryAddGroup, CommandIds.rebaseInteractive }) {
				assertNotNull(registered.getAction(id), id.toString());
			}
			// the Files view's context menu names the actions as the menu bar does
			assertEquals("Discard...", registered.getAction(CommandIds.discard).getText());
			// Remote > Submodule > Add is offered for the repository itself, which has no submodule
			ActionBase addSubmodule = registered.getAction(CommandIds.submoduleRegister);
			dispatchUntil(display, addSubmodule::isEnabled, end);
			assertTrue(addSubmodule.isEnabled(), "Submodule > Add");
			// the log has loaded (its title is the window's) before the window closes
			dispatchUntil(display, () -> window.getShell().getText().contains("Log for"), end);
			// Add or Create: a repository added to the list a moment before opens in the window
			// kept after the test: the closed window's background reads may still run in it
			GitFixture added = new GitFixture(Files.createDirectories(dir.resolveSibling(dir.getFileName() + "-kept").resolve("added")));
			window.addRepositories(Collections.singleton(RemoteStateUpdater.createForPath(added.dir, host.getHgService(), FileFilters.DEFAULT, true, null)), false, false);
			assertTrue(window.containsRepository(WorkingTreeLocation.of(new ClientConfig(added.dir))));
			dispatchUntil(display, () -> window.getShell().getText().contains("[added] - Log for"), end);
			window.getShell().dispose();
		} finally {
			System.setProperty("user.home", userHome);
		}
	}

	/** Show Log Window (the project window's tool bar button) for a repository open in the main window but not shown there: the window shows it, its list highlights it. */
	@Test
	void showLogWindowShowsARepositoryOpenButNotShown() throws Exception {
		final Display display = display();
		final String userHome = System.getProperty("user.home");
		System.setProperty("user.home", dir.resolve("home").toString());
		try {
			long end = System.currentTimeMillis() + 60_000;
			GitFixture first = new GitFixture(Files.createDirectories(dir.resolve("first")));
			GitFixture second = new GitFixture(Files.createDirectories(dir.resolve("second")));
			NorteRexHost host = host(display);
			LogView2 window = new LogView2(host.getActionRegistry());
			window.open();
			// both added to the list and opened in the window, as Add or Create does: the second is shown
			for (GitFixture repo : new GitFixture[] { first, second }) {
				window.addRepositories(Collections.singleton(RemoteStateUpdater.createForPath(repo.dir, host.getHgService(), FileFilters.DEFAULT, true, null)), true, true);
			}
			// the openings are over once a job queued after them has run
			AtomicBoolean opened = new AtomicBoolean();
			window.refreshQueue.submit((progress, monitor) -> parent -> opened.set(true));
			dispatchUntil(display, () -> opened.get() && window.getShell().getText().contains("[second] - Log for"), end);
			assertTrue(window.getShell().getText().contains("[second] - Log for"), window.getShell().getText());
			// what Show Log Window asks for the repository selected in the project window
			host.getActionRegistry().getFileLoader().loadFile(first.dir, RepositoryViewKind.log, false);
			Tree list = widgets(window.getShell(), Tree.class).get(0);
			dispatchUntil(display, () -> window.getShell().getText().contains("[first] - Log for") && list.getSelectionCount() == 1 && list.getSelection()[0].getText().equals("first"), end);
			String title = window.getShell().getText();
			String highlighted = list.getSelectionCount() == 1 ? list.getSelection()[0].getText() : null;
			window.getShell().dispose();

			assertTrue(title.contains("[first] - Log for"), title);
			assertEquals("first", highlighted);
		} finally {
			System.setProperty("user.home", userHome);
		}
	}

	/** Repository > Clone with no URL: Next stays on the wizard's repository page; a URL cloned from is offered next time. */
	@Test
	void cloneWithoutAUrlStaysOnTheRepositoryPageAndOffersTheClonedUrl() throws Exception {
		final Display display = display();
		final String userHome = System.getProperty("user.home");
		System.setProperty("user.home", dir.resolve("home").toString());
		try {
			NorteRexHost host = host(display);
			// as a start that found Git
			host.getAppContext().getMainSettings().getPreferencesHost().getExecutables().setPath(Paths.get("/usr/bin/git"));
			LogView2 window = new LogView2(host.getActionRegistry());
			window.open();
			// what the window's Clone action runs
			host.getActionRegistry().getTaskRunner().openRepo(null, window, null);
			Shell wizard = window.getShell().getShells()[0];
			PreferencesTest.find(wizard, Button.class, "Next >").notifyListeners(SWT.Selection, null);
			while (display.readAndDispatch()) {
			}
			assertEquals("Repository", ((Label) wizard.getChildren()[0]).getText());
			wizard.dispose();
			// a URL cloned from is offered the next time Clone opens
			String url = "file://" + new GitFixture(Files.createDirectories(dir.resolve("source"))).dir;
			host.getActionRegistry().getTaskRunner().startClone(url, window, null);
			Shell clone = window.getShell().getShells()[0];
			PreferencesTest.find(clone, Button.class, "Next >").notifyListeners(SWT.Selection, null);
			dispatchUntil(display, () -> ((Label) clone.getChildren()[0]).getText().equals("Branch"), System.currentTimeMillis() + 30_000);
			clone.dispose();
			host.getActionRegistry().getTaskRunner().openRepo(null, window, null);
			assertNotNull(PreferencesTest.find(window.getShell().getShells()[0], Combo.class, url));
			window.getShell().dispose();
		} finally {
			System.setProperty("user.home", userHome);
		}
	}

	/** Local > Edit Ignore File takes the folder selected in the Files view's directory tree; with the root directory selected it is off. */
	@Test
	void editIgnoreFileTakesTheFolderSelectedInTheFilesView() throws Exception {
		final Display display = MainWindowTest.display();
		final String userHome = System.getProperty("user.home");
		System.setProperty("user.home", dir.resolve("home").toString());
		try {
			GitFixture repo = new GitFixture(Files.createDirectories(dir.resolve("repo")));
			Files.createDirectories(repo.dir.resolve("sub"));
			repo.commit("sub/b.txt", "b\n", "second");
			LogView2 window = new LogView2(host(display).getActionRegistry());
			window.open();
			// opened at the commit that added the folder, as the log opens at a commit to show
			CommitId second = CommitId.fromNonNullId(org.eclipse.jgit.lib.ObjectId.fromString(repo.git("rev-parse", "HEAD")));
			window.openRepository(WorkingTreeLocation.of(new ClientConfig(repo.dir)), null, new CommitHolder(new CommitIdView(second), null, null));
			long end = System.currentTimeMillis() + 30_000;
			dispatchUntil(display, () -> window.getShell().getText().contains("Log for"), end);
			ActionBase editIgnore = window.getShownLog().actions.getPanelMap().getAction(CommandIds.ignoreReveal);
			// the Files view of the selected commit, its directories shown as the tool bar's toggle shows them
			for (CTabFolder tabs : widgets(window.getShell(), CTabFolder.class)) {
				for (CTabItem item : tabs.getItems()) {
					if (item.getText().equals("Files")) {
						tabs.setSelection(item);
						Event selected = new Event();
						selected.item = item;
						tabs.notifyListeners(SWT.Selection, selected);
					}
				}
			}
			dispatchUntil(display, () -> directoriesToggle(window).isPresent(), end);
			ToolItem directories = directoriesToggle(window).orElseThrow();
			directories.setSelection(true);
			directories.notifyListeners(SWT.Selection, new Event());
			dispatchUntil(display, () -> folders(window).isPresent(), end);
			Tree folders = folders(window).orElseThrow();
			TreeItem sub = Arrays.stream(folders.getItem(0).getItems()).filter(i -> i.getText().equals("sub")).findFirst().orElseThrow();
			// the folder clicked as a person clicks it: the tree takes the focus, the row is selected
			window.getShell().forceActive();
			folders.forceFocus();
			folders.notifyListeners(SWT.FocusIn, new Event());
			folders.setSelection(sub);
			folders.notifyListeners(SWT.Selection, new Event());
			dispatchUntil(display, editIgnore::isEnabled, end);
			assertTrue(editIgnore.isEnabled(), "with the folder selected");
			folders.setSelection(folders.getItem(0));
			folders.notifyListeners(SWT.Selection, new Event());
			dispatchUntil(display, () -> !editIgnore.isEnabled(), end);
			assertFalse(editIgnore.isEnabled(), "with the root directory selected");
			window.getShell().dispose();
		} finally {
			System.setProperty("user.home", userHome);
		}
	}

	/** Stage, Discard, Drop Stash: what the window's own jobs change shows in its log, changes list and Files view at once. */
	@Test
	void theWindowShowsTheRepositoryAsItsOwnJobsLeaveIt() throws Exception {
		final Display display = MainWindowTest.display();
		final String userHome = System.getProperty("user.home");
		System.setProperty("user.home", dir.resolve("home").toString());
		try {
			GitFixture repo = new GitFixture(Files.createDirectories(dir.resolve("repo")));
			Files.writeString(repo.dir.resolve("a.txt"), "stashed\n");
			repo.git("stash", "push", "-q", "-m", "work");
			CommitId stash = CommitId.fromNonNullId(ObjectId.fromString(repo.git("rev-parse", "stash@{0}")));
			long end = System.currentTimeMillis() + 30_000;
			LogView2 window = mainWindow(display, repo.dir, end);
			LogView3 log = window.getShownLog();
			assertNotNull(log.getNodeCache().getDiffContext().getRefs().get("refs/stash"));
			// the Working Tree row of the changes list shows the working tree in the Files view
			log.showWorkingTree(List.of());
			// a file changes meanwhile; Drop Stash runs on the log's queue, as the log's action schedules it
			Files.writeString(repo.dir.resolve("a.txt"), "changed\n");
			window.getCloneContext().getTaskQueue().schedule(new DropStashesOperation(repo.repository, List.of(stash)), new TaskName("Drop Stash"));
			dispatchUntil(display, () -> log.getNodeCache().getDiffContext().getRefs().get("refs/stash") == null
					&& rows(window.getShell(), "State").contains("modified | a.txt"), end);
			assertEquals("", repo.git("stash", "list"));
			assertNull(log.getNodeCache().getDiffContext().getRefs().get("refs/stash"), "the log no longer shows the stash");
			assertTrue(rows(window.getShell(), "State").contains("modified | a.txt"), "the window's changes list");
			assertTrue(rows(window.getShell(), "Name").contains("a.txt | Modified"), "the Files view");
			window.getShell().dispose();
		} finally {
			System.setProperty("user.home", userHome);
		}
	}

	/** The Working Tree's Files view, working tree and index tables shown apart: a working tree file clicked, then a staged file clicked once is selected, Unstage enabled, each showing its own side's changes. */
	@Test
	void aStagedFileClickedOnceAfterAWorkingTreeFileIsSelected() throws Exception {
		final Display display = MainWindowTest.display();
		final String userHome = System.getProperty("user.home");
		System.setProperty("user.home", dir.resolve("home").toString());
		try {
			GitFixture repo = new GitFixture(Files.createDirectories(dir.resolve("repo")));
			repo.commit("s.txt", "s\n", "second");
			Files.writeString(repo.dir.resolve("a.txt"), "changed\n");
			Files.writeString(repo.dir.resolve("s.txt"), "staged\n");
			repo.git("add", "s.txt");
			long end = System.currentTimeMillis() + 30_000;
			LogView2 window = mainWindow(display, repo.dir, end);
			window.getShownLog().showWorkingTree(List.of());
			for (CTabFolder tabs : widgets(window.getShell(), CTabFolder.class)) {
				for (CTabItem item : tabs.getItems()) {
					if (item.getText().equals("Files")) {
						tabs.setSelection(item);
						Event selected = new Event();
						selected.item = item;
						tabs.notifyListeners(SWT.Selection, selected);
					}
				}
			}
			dispatchUntil(display, () -> rows(window.getShell(), "Name").containsAll(List.of("a.txt | Modified", "s.txt | Staged"))
					&& !window.isBusy() && !window.getShownLog().logContent.isBusy(), end);
			ToolItem unstage = widgets(window.getShell(), ToolBar.class).stream().flatMap(bar -> Arrays.stream(bar.getItems())).filter(item -> "Unstage...".equals(item.getText())).findFirst().orElseThrow();
			// each clicked as a person clicks it: the table takes the focus, the row is selected
			for (String[] click : new String[][] { { "State", "a.txt", "+changed" }, { "Index", "s.txt", "+staged" } }) {
				Table table = widgets(window.getShell(), Table.class).stream().filter(t -> t.isVisible() && t.getColumnCount() > 1 && t.getColumn(1).getText().equals(click[0])).findFirst().orElseThrow();
				window.getShell().forceActive();
				table.forceFocus();
				table.notifyListeners(SWT.FocusIn, new Event());
				table.setSelection(Arrays.stream(table.getItems()).filter(i -> i.getText(0).equals(click[1])).findFirst().orElseThrow());
				table.notifyListeners(SWT.Selection, new Event());
				BooleanSupplier selected = () -> table.getSelectionCount() == 1 && table.getSelection()[0].getText(0).equals(click[1]) && unstage.isEnabled()
						&& widgets(window.getShell(), StyledText.class).stream().anyMatch(t -> t.getText().startsWith("diff --git a/" + click[1]) && t.getText().contains(click[2]));
				dispatchUntil(display, selected, end);
				assertTrue(selected.getAsBoolean(), click[1] + " selected, Unstage enabled, its changes shown");
			}
			window.getShell().dispose();
		} finally {
			System.setProperty("user.home", userHome);
		}
	}

	/** Two commits selected in the graph, a file clicked in the Files view: the Changes tab shows the file's changes between the two commits, not its working tree's. */
	@Test
	void aFilePickedWhileTwoCommitsAreSelectedShowsTheirDiff() throws Exception {
		final Display display = MainWindowTest.display();
		final String userHome = System.getProperty("user.home");
		System.setProperty("user.home", dir.resolve("home").toString());
		try {
			GitFixture repo = new GitFixture(Files.createDirectories(dir.resolve("repo")));
			CommitId first = CommitId.fromNonNullId(ObjectId.fromString(repo.git("rev-parse", "HEAD")));
			repo.commit("b.txt", "b\n", "second");
			repo.commit("b.txt", "b\nb2\n", "third");
			CommitId third = CommitId.fromNonNullId(ObjectId.fromString(repo.git("rev-parse", "HEAD")));
			Files.writeString(repo.dir.resolve("b.txt"), "b\nb2\nlocal\n");
			long end = System.currentTimeMillis() + 30_000;
			LogView2 window = mainWindow(display, repo.dir, end);
			GraphController graph = window.getShownLog().nodeCacheManager.getController();
			dispatchUntil(display, () -> graph.getItems().stream().filter(row -> row instanceof LogGraphCommit).count() == 3, end);
			// the rows in the graph's order, as a click and a ctrl-click select them
			graph.selectItems(graph.getItems().stream().filter(row -> row instanceof LogGraphCommit && List.of(first, third).contains(((LogGraphCommit) row).getCommitId())).toList(), true);
			for (String tab : new String[] { "Files", "Changes" }) {
				for (CTabFolder tabs : widgets(window.getShell(), CTabFolder.class)) {
					for (CTabItem item : tabs.getItems()) {
						if (item.getText().equals(tab)) {
							tabs.setSelection(item);
							Event selected = new Event();
							selected.item = item;
							tabs.notifyListeners(SWT.Selection, selected);
						}
					}
				}
				if (tab.equals("Files")) {
					dispatchUntil(display, () -> rows(window.getShell(), "Name").contains("b.txt | A") && !window.isBusy() && !window.getShownLog().logContent.isBusy(), end);
					Table table = widgets(window.getShell(), Table.class).stream().filter(t -> t.isVisible() && rows(t, "Name").contains("b.txt | A")).findFirst().orElseThrow();
					table.forceFocus();
					table.notifyListeners(SWT.FocusIn, new Event());
					table.setSelection(Arrays.stream(table.getItems()).filter(i -> i.getText(0).equals("b.txt")).findFirst().orElseThrow());
					table.notifyListeners(SWT.Selection, new Event());
				}
			}
			BooleanSupplier diff = () -> widgets(window.getShell(), StyledText.class).stream().anyMatch(t -> t.getText().startsWith("diff --git a/b.txt b/b.txt\nnew file") && t.getText().endsWith("+b\n+b2\n"));
			dispatchUntil(display, diff, end);
			assertTrue(diff.getAsBoolean(), "b.txt's changes from the first commit to the third");
			window.getShell().dispose();
		} finally {
			System.setProperty("user.home", userHome);
		}
	}

	/** Local > Edit Ignore File > Edit, then Save in the editor: the changes list and the Files view drop the newly ignored file and show the ignore file modified. */
	@Test
	void aSavedIgnoreFileShowsInTheChangesListAndFilesViewAtOnce() throws Exception {
		final Display display = MainWindowTest.display();
		final String userHome = System.getProperty("user.home");
		System.setProperty("user.home", dir.resolve("home").toString());
		try {
			GitFixture repo = new GitFixture(Files.createDirectories(dir.resolve("repo")));
			repo.commit(".gitignore", "*.log\n", "ignore");
			// the repository's one ignore file, which Edit opens
			Files.delete(repo.dir.resolve(".git/info/exclude"));
			Files.writeString(repo.dir.resolve("new.txt"), "new\n");
			long end = System.currentTimeMillis() + 30_000;
			LogView2 window = mainWindow(display, repo.dir, end);
			window.getShownLog().showWorkingTree(List.of());
			dispatchUntil(display, () -> rows(window.getShell(), "Name").contains("new.txt | Untracked"), end);
			editAndSaveIgnoreFile(display, "*.log\n*.txt\n");
			window.getShownLog().actions.getPanelMap().getAction(CommandIds.ignoreReveal).invoke();
			List<String> changes = List.of(" | Working Tree", "modified | .gitignore");
			dispatchUntil(display, () -> rows(window.getShell(), "State").equals(changes) && !rows(window.getShell(), "Name").contains("new.txt | Untracked"), end);
			assertEquals("*.log\n*.txt\n", Files.readString(repo.dir.resolve(".gitignore")));
			assertEquals(changes, rows(window.getShell(), "State"), "the window's changes list");
			List<String> files = rows(window.getShell(), "Name");
			assertTrue(files.contains(".gitignore | Modified") && !files.contains("new.txt | Untracked"), "the Files view: " + files);
			window.getShell().dispose();
		} finally {
			System.setProperty("user.home", userHome);
		}
	}

	/** The project window: Local > Edit Ignore File > Edit (info/exclude) and Save, and a folder's .gitignore written outside: the Files view drops the newly ignored files at once. */
	@Test
	void theProjectWindowDropsNewlyIgnoredFilesAtOnce(@TempDir(cleanup = CleanupMode.NEVER) Path repos) throws Exception {
		final Display display = MainWindowTest.display();
		final String userHome = System.getProperty("user.home");
		System.setProperty("user.home", dir.resolve("home").toString());
		try {
			NorteRexHost host = host(display);
			GitFixture repo = new GitFixture(Files.createDirectories(repos.resolve("ignoring")));
			Files.createDirectories(repo.dir.resolve("pkg"));
			repo.commit("pkg/.gitignore", "*.log\n", "ignore");
			Files.writeString(repo.dir.resolve("todo.txt"), "todo\n");
			Files.writeString(repo.dir.resolve("pkg/new.py"), "new\n");
			StoredRepository listed = RemoteStateUpdater.createForPath(repo.dir, host.getAppContext().getStatusModel(), FileFilters.DEFAULT, true, null);
			EmptyWindow window = new EmptyWindow(host, true);
			window.open();
			window.addRepositories(Collections.singleton(listed), true, true);
			long end = System.currentTimeMillis() + 30_000;
			Tree repositories = widgets(window.getShell(), Tree.class).get(0);
			dispatchUntil(display, () -> repositories.getItemCount() == 1, end);
			PullPushTest.select(repositories, "ignoring");
			dispatchUntil(display, () -> rows(window.getShell(), "Name").containsAll(List.of("todo.txt | .", "new.py | pkg")), end);
			// the chooser offers info/exclude first
			editAndSaveIgnoreFile(display, "*.txt\n");
			Menu menu = Arrays.stream(window.getShell().getMenuBar().getItems()).filter(item -> item.getText().replace("&", "").equals("Local")).findFirst().get().getMenu();
			menu.notifyListeners(SWT.Show, new Event());
			Arrays.stream(menu.getItems()).filter(item -> item.getText().replace("&", "").startsWith("Edit Ignore File")).findFirst().get().notifyListeners(SWT.Selection, new Event());
			// saved, and the Files view read again (not a row list passed on the way)
			dispatchUntil(display, () -> PullPushTest.readRef(repo.dir.resolve(".git/info/exclude")).equals("*.txt") && rows(window.getShell(), "Name").equals(List.of("new.py | pkg")), end);
			assertEquals("*.txt\n", Files.readString(repo.dir.resolve(".git/info/exclude")));
			assertEquals(List.of("new.py | pkg"), rows(window.getShell(), "Name"), "after the Save");
			// the folder's ignore file changed outside the program, as the file monitor sees it
			Files.writeString(repo.dir.resolve("pkg/.gitignore"), "*.log\n*.py\n");
			dispatchUntil(display, () -> rows(window.getShell(), "Name").equals(List.of(".gitignore | pkg")), end);
			assertEquals(List.of(".gitignore | pkg"), rows(window.getShell(), "Name"));
			window.getShell().dispose();
		} finally {
			System.setProperty("user.home", userHome);
		}
	}

	/** Rename Stash reads the log again: the commit selected in the graph stays selected, also in a log opened at another commit. */
	@Test
	void theGraphKeepsItsSelectedCommitOverAReload() throws Exception {
		final Display display = MainWindowTest.display();
		final String userHome = System.getProperty("user.home");
		System.setProperty("user.home", dir.resolve("home").toString());
		try {
			GitFixture repo = new GitFixture(Files.createDirectories(dir.resolve("repo")));
			CommitId first = CommitId.fromNonNullId(ObjectId.fromString(repo.git("rev-parse", "HEAD")));
			repo.commit("b.txt", "b\n", "second");
			CommitId second = CommitId.fromNonNullId(ObjectId.fromString(repo.git("rev-parse", "HEAD")));
			Files.writeString(repo.dir.resolve("a.txt"), "stashed\n");
			repo.git("stash", "push", "-q", "-m", "work");
			CommitId stash = CommitId.fromNonNullId(ObjectId.fromString(repo.git("rev-parse", "stash@{0}")));
			LogView2 window = new LogView2(host(display).getActionRegistry());
			window.open();
			window.openRepository(WorkingTreeLocation.of(new ClientConfig(repo.dir)), null, new CommitHolder(new CommitIdView(second), null, null));
			long end = System.currentTimeMillis() + 30_000;
			dispatchUntil(display, () -> window.getShownLog() != null && window.getShownLog().getRootFilter() != null
					&& selected(window.getShownLog()).equals(List.of(second)), end);
			LogView3 log = window.getShownLog();
			log.nodeCacheManager.getController().selectCommit(first);
			ReviewContext shown = log.getNodeCache();
			window.getCloneContext().getTaskQueue().schedule(new RenameStashOperation("renamed", repo.repository, stash), new TaskName("Rename Stash"));
			dispatchUntil(display, () -> log.getNodeCache() != shown, end);
			// the reload is shown, and what it schedules has run
			dispatchUntil(display, () -> false, System.currentTimeMillis() + 1_000);
			assertEquals("stash@{0}: renamed", repo.git("stash", "list"));
			assertNotSame(shown, log.getNodeCache(), "the log was read again");
			assertEquals(List.of(first), selected(log));
			window.getShell().dispose();
		} finally {
			System.setProperty("user.home", userHome);
		}
	}

	/** A rebase of three commits changes the repository's files many times over: the log is read again a few times, not once per change, and shows the rebased branch. */
	@Test
	void aRebaseIsReadIntoTheLogAFewTimesNotOncePerChange() throws Exception {
		final Display display = MainWindowTest.display();
		final String userHome = System.getProperty("user.home");
		System.setProperty("user.home", dir.resolve("home").toString());
		// the builds of the log, as the program's log counts them
		final AtomicInteger builds = new AtomicInteger();
		final Logger logger = Logger.getLogger("norterex.log");
		final Handler counter = new Handler() {
			@Override
			public void publish(LogRecord record) {
				if (record.getMessage().startsWith("Initial building of Log")) {
					builds.incrementAndGet();
				}
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		};
		logger.addHandler(counter);
		try {
			GitFixture repo = new GitFixture(Files.createDirectories(dir.resolve("repo")));
			repo.git("checkout", "-q", "-b", "other");
			repo.commit("b.txt", "b\n", "other");
			repo.git("checkout", "-q", "master");
			for (int i = 1; i <= 3; i++) {
				repo.commit("c" + i + ".txt", "c\n", "main " + i);
			}
			long end = System.currentTimeMillis() + 60_000;
			LogView2 window = mainWindow(display, repo.dir, end);
			LogView3 log = window.getShownLog();
			// the first read done (HEAD shown, the queue run out) before the rebase changes the files
			CommitId before = CommitId.fromNonNullId(ObjectId.fromString(repo.git("rev-parse", "HEAD")));
			dispatchUntil(display, () -> before.equals(log.getNodeCache().getDiffContext().getHeadCommit())
					&& !window.getCloneContext().getTaskQueue().isBusy(), end);
			repo.git("rebase", "-q", "other");
			CommitId head = CommitId.fromNonNullId(ObjectId.fromString(repo.git("rev-parse", "HEAD")));
			// the rebased branch is shown and the log's queue has run out
			dispatchUntil(display, () -> head.equals(log.getNodeCache().getDiffContext().getHeadCommit())
					&& !window.getCloneContext().getTaskQueue().isBusy(), end);
			dispatchUntil(display, () -> false, System.currentTimeMillis() + 1_000);
			assertEquals(head, log.getNodeCache().getDiffContext().getHeadCommit());
			assertTrue(builds.get() <= 6, builds + " builds of the log");
			window.getShell().dispose();
		} finally {
			logger.removeHandler(counter);
			System.setProperty("user.home", userHome);
		}
	}

	/** Local > Reset Advanced... with local changes, its question "What to do with the working tree or Index changes?" cancelled: the reset ends with no Error dialog, HEAD and the changes as they were. */
	@Test
	void aResetWhoseLocalChangesQuestionIsCancelledEndsQuietly() throws Exception {
		final Display display = MainWindowTest.display();
		final String userHome = System.getProperty("user.home");
		System.setProperty("user.home", dir.resolve("home").toString());
		try {
			GitFixture repo = new GitFixture(Files.createDirectories(dir.resolve("repo")));
			CommitId first = CommitId.fromNonNullId(ObjectId.fromString(repo.git("rev-parse", "HEAD")));
			repo.commit("b.txt", "b\n", "second");
			String head = repo.git("rev-parse", "HEAD");
			Files.writeString(repo.dir.resolve("b.txt"), "local\n");
			long end = System.currentTimeMillis() + 30_000;
			LogView2 window = mainWindow(display, repo.dir, end);
			window.getShownLog().nodeCacheManager.getController().selectCommit(first);
			// each window shown is noted: the reset dialog confirmed, the question cancelled, any other closed
			List<String> shown = new ArrayList<>();
			Listener onShow = event -> {
				if (event.widget instanceof Shell && event.widget != window.getShell()) {
					Shell dialog = (Shell) event.widget;
					shown.add(dialog.getText());
					String answer = dialog.getText().startsWith("Reset to commit") ? "OK" : dialog.getText().equals("Reset") ? "Cancel" : null;
					display.asyncExec(() -> {
						if (!dialog.isDisposed() && answer != null) {
							PreferencesTest.find(dialog, Button.class, answer).notifyListeners(SWT.Selection, new Event());
						} else if (!dialog.isDisposed()) {
							dialog.close();
						}
					});
				}
			};
			display.addFilter(SWT.Show, onShow);
			MercurialTest.menuItem(window.getShell().getMenuBar(), "Local", "Reset Advanced...").notifyListeners(SWT.Selection, new Event());
			// the reset job has ended once its question was shown and the window's queue is idle; what it left to show is shown
			dispatchUntil(display, () -> shown.contains("Reset") && !window.getCloneContext().getTaskQueue().isBusy(), end);
			while (display.readAndDispatch()) {
			}
			display.removeFilter(SWT.Show, onShow);
			assertEquals(List.of("Reset to commit " + CommitIds.shorten(first), "Reset"), shown, "no Error dialog");
			assertEquals(head, repo.git("rev-parse", "HEAD"));
			assertEquals("local\n", Files.readString(repo.dir.resolve("b.txt")));
			window.getShell().dispose();
		} finally {
			System.setProperty("user.home", userHome);
		}
	}

	/** A working-tree file clicked in the window's changes list: the Changes tab shows its diff against the index; Changes > Ignore All Whitespaces hides a whitespace-only change. */
	@Test
	void theChangesViewShowsAWorkingTreeFileAndIgnoresWhitespaceAsAsked() throws Exception {
		final Display display = MainWindowTest.display();
		final String userHome = System.getProperty("user.home");
		System.setProperty("user.home", dir.resolve("home").toString());
		try {
			GitFixture repo = new GitFixture(Files.createDirectories(dir.resolve("repo")));
			Files.writeString(repo.dir.resolve("a.txt"), "a  \n");
			long end = System.currentTimeMillis() + 30_000;
			LogView2 window = mainWindow(display, repo.dir, end);
			LogView3 log = window.getShownLog();
			// a.txt of the window's changes list clicked (selected in the Files view), then the Changes tab
			log.showWorkingTree(List.of(RepoPath.fromRelative("a.txt")));
			for (CTabFolder tabs : widgets(window.getShell(), CTabFolder.class)) {
				for (CTabItem item : tabs.getItems()) {
					if (item.getText().equals("Changes")) {
						tabs.setSelection(item);
						Event selected = new Event();
						selected.item = item;
						tabs.notifyListeners(SWT.Selection, selected);
					}
				}
			}
			BooleanSupplier hunk = () -> widgets(window.getShell(), StyledText.class).stream().anyMatch(t -> t.getText().contains("@@ -1 +1 @@\n-a\n+a  \n"));
			dispatchUntil(display, hunk, end);
			assertTrue(hunk.getAsBoolean(), "a.txt's hunk");
			// the Changes menu's option items show whether each option is on
			Menu changes = Arrays.stream(window.getShell().getMenuBar().getItems()).filter(item -> item.getText().replace("&", "").equals("Changes")).findFirst().get().getMenu();
			java.util.function.Function<String, MenuItem> item = label -> {
				changes.notifyListeners(SWT.Show, new Event());
				return Arrays.stream(changes.getItems()).filter(it -> it.getText().replace("&", "").startsWith(label)).findFirst().get();
			};
			assertTrue((item.apply("Ignore All Whitespaces").getStyle() & SWT.CHECK) != 0 && !item.apply("Ignore All Whitespaces").getSelection());
			assertTrue(item.apply("Ignore Line-Ending Changes").getSelection(), "on by default");
			log.actions.getPanelMap().getAction(CompareActions.IGNORE_WHITESPACE).invoke();
			BooleanSupplier hidden = () -> widgets(window.getShell(), StyledText.class).stream().anyMatch(t -> t.getText().startsWith("diff --git a/a.txt b/a.txt") && !t.getText().contains("@@"));
			dispatchUntil(display, hidden, end);
			assertTrue(hidden.getAsBoolean(), "the whitespace-only change is hidden");
			assertTrue(item.apply("Ignore All Whitespaces").getSelection());
			log.actions.getPanelMap().getAction(CompareActions.IGNORE_WHITESPACE).invoke();
			assertFalse(item.apply("Ignore All Whitespaces").getSelection());
			window.getShell().dispose();
		} finally {
			System.setProperty("user.home", userHome);
		}
	}

	/** Branches > Except for single refs carries a check mark that follows its option when the user chooses it. */
	@Test
	void aBranchesToggleIsMarkedAsItsOptionIs() throws Exception {
		final Display display = MainWindowTest.display();
		final String userHome = System.getProperty("user.home");
		System.setProperty("user.home", dir.resolve("home").toString());
		try {
			GitFixture repo = new GitFixture(Files.createDirectories(dir.resolve("repo")));
			LogView2 window = mainWindow(display, repo.dir, System.currentTimeMillis() + 30_000);
			Menu branches = Arrays.stream(window.getShell().getMenuBar().getItems()).filter(item -> item.getText().replace("&", "").equals("Branches")).findFirst().get().getMenu();
			branches.notifyListeners(SWT.Show, new Event());
			MenuItem compact = Arrays.stream(branches.getItems()).filter(item -> item.getText().trim().startsWith("Except for single refs")).findFirst().get();
			assertTrue((compact.getStyle() & SWT.CHECK) != 0 && compact.getSelection(), "on by default");
			// chosen as a click does: the item flips its mark and tells its listeners; the menu shown again shows the option
			compact.setSelection(false);
			compact.notifyListeners(SWT.Selection, new Event());
			branches.notifyListeners(SWT.Show, new Event());
			assertFalse(compact.getSelection());
			window.getShell().dispose();
		} finally {
			System.setProperty("user.home", userHome);
		}
	}

	/** Branches > Show groups first lists the path groups before the single refs, unchecked by name; its mark, After last slash's and Group tags and branches...'s follow their own options, the two disabled while grouping is off. */
	@Test
	void theBranchesGroupingItemsOrderTheTreeAndAreMarkedAsTheirOptionsAre() throws Exception {
		final Display display = MainWindowTest.display();
		final String userHome = System.getProperty("user.home");
		System.setProperty("user.home", dir.resolve("home").toString());
		try {
			GitFixture repo = new GitFixture(Files.createDirectories(dir.resolve("repo")));
			repo.git("branch", "aaa");
			repo.git("branch", "fix/x/one");
			repo.git("branch", "fix/x/two");
			long end = System.currentTimeMillis() + 30_000;
			LogView2 window = mainWindow(display, repo.dir, end);
			Menu branches = Arrays.stream(window.getShell().getMenuBar().getItems()).filter(item -> item.getText().replace("&", "").equals("Branches")).findFirst().get().getMenu();
			Function<String, MenuItem> item = label -> {
				branches.notifyListeners(SWT.Show, new Event());
				return Arrays.stream(branches.getItems()).filter(i -> i.getText().trim().startsWith(label)).findFirst().get();
			};
			// chosen as a click does: the item flips its mark and tells its listeners
			Consumer<String> choose = label -> {
				item.apply(label).setSelection(!item.apply(label).getSelection());
				item.apply(label).notifyListeners(SWT.Selection, new Event());
			};
			Function<String, Integer> row = text -> PullPushTest.branchRows(window.getShell()).indexOf(text);
			dispatchUntil(display, () -> row.apply("fix/x/") >= 0 && row.apply("aaa") >= 0, end);
			assertTrue(row.apply("fix/x/") < row.apply("aaa") && item.apply("Show groups first").getSelection(), "groups first by default");
			choose.accept("Show groups first");
			dispatchUntil(display, () -> row.apply("aaa") >= 0 && row.apply("aaa") < row.apply("fix/x/"), end);
			assertTrue(row.apply("aaa") < row.apply("fix/x/"), "by name");
			assertFalse(item.apply("Show groups first").getSelection());
			choose.accept("Group tags and branches");
			assertFalse(item.apply("Group tags and branches").getSelection());
			assertTrue(!item.apply("Show groups first").getEnabled() && !item.apply("Show groups first").getSelection());
			assertTrue(!item.apply("After last slash").getEnabled() && item.apply("After last slash").getSelection());
			window.getShell().dispose();
		} finally {
			System.setProperty("user.home", userHome);
		}
	}

	/** Commits > Show Working Tree Permanently, chosen twice: the graph's Working Tree row and the stored mode follow, on and then off. */
	@Test
	void showWorkingTreePermanentlySwitchesTheRowAndTheSettingOnAndOff() throws Exception {
		final Display display = MainWindowTest.display();
		final String userHome = System.getProperty("user.home");
		System.setProperty("user.home", dir.resolve("home").toString());
		try {
			GitFixture repo = new GitFixture(Files.createDirectories(dir.resolve("repo")));
			long end = System.currentTimeMillis() + 30_000;
			LogView2 window = mainWindow(display, repo.dir, end);
			LogView3 log = window.getShownLog();
			Menu commits = Arrays.stream(window.getShell().getMenuBar().getItems()).filter(item -> item.getText().replace("&", "").equals("Commits")).findFirst().get().getMenu();
			commits.notifyListeners(SWT.Show, new Event());
			MenuItem item = Arrays.stream(commits.getItems()).filter(i -> i.getText().startsWith("Show Working Tree Permanently")).findFirst().get();
			BooleanSupplier row = () -> log.nodeCacheManager.getController().getItems().stream().anyMatch(r -> "Working Tree".equals(((LogGraphCommit) r).getSubject()));
			dispatchUntil(display, () -> !log.nodeCacheManager.getController().getItems().isEmpty(), end);
			for (boolean on : new boolean[] { true, false }) {
				// chosen as a click does: the item flips its mark and tells its listeners
				item.setSelection(on);
				item.notifyListeners(SWT.Selection, new Event());
				dispatchUntil(display, () -> row.getAsBoolean() == on, end);
				assertEquals(on, row.getAsBoolean(), "the Working Tree row");
				assertEquals(on ? WorkingTreeCacheMode.permanent : WorkingTreeCacheMode.ondemand, log.getTreeDetails().getMode());
			}
			window.getShell().dispose();
		} finally {
			System.setProperty("user.home", userHome);
		}
	}

	/** With a filter typed, Commits > Show Graph While Filtering joins a match to its nearest matching ancestor, and off lists the matches unjoined; the full graph keeps its parents. */
	@Test
	void showGraphWhileFilteringJoinsTheMatchesOnAndOff() throws Exception {
		final Display display = MainWindowTest.display();
		final String userHome = System.getProperty("user.home");
		System.setProperty("user.home", dir.resolve("home").toString());
		try {
			GitFixture repo = new GitFixture(Files.createDirectories(dir.resolve("repo")));
			repo.commit("a.txt", "1\n", "match one");
			repo.commit("a.txt", "2\n", "other");
			repo.commit("a.txt", "3\n", "match two");
			long end = System.currentTimeMillis() + 30_000;
			LogView2 window = mainWindow(display, repo.dir, end);
			GraphFilterController graph = window.getShownLog().nodeCacheManager;
			Menu commits = Arrays.stream(window.getShell().getMenuBar().getItems()).filter(item -> item.getText().replace("&", "").equals("Commits")).findFirst().get().getMenu();
			commits.notifyListeners(SWT.Show, new Event());
			MenuItem item = Arrays.stream(commits.getItems()).filter(i -> i.getText().startsWith("Show Graph While Filtering")).findFirst().get();
			// the parents of "match two" among the rows shown
			Supplier<List<String>> parents = () -> {
				List<LogGraphCommit> rows = graph.getController().getItems();
				return rows.stream().filter(r -> "match two".equals(r.getSubject())).flatMap(r -> r.getParents().stream()).filter(rows::contains).map(LogGraphCommit::getSubject).toList();
			};
			dispatchUntil(display, () -> graph.getController().getItems().size() == 4, end);
			((Text) graph.filterModel.getFocusControl()).setText("match");
			dispatchUntil(display, () -> graph.getController().getItems().size() == 2, end);
			for (boolean on : new boolean[] { true, false }) {
				item.setSelection(on);
				item.notifyListeners(SWT.Selection, new Event());
				List<String> joined = on ? List.of("match one") : List.of();
				dispatchUntil(display, () -> parents.get().equals(joined), end);
				assertEquals(joined, parents.get(), "the shown parents of the match");
			}
			((Text) graph.filterModel.getFocusControl()).setText("");
			dispatchUntil(display, () -> graph.getController().getItems().size() == 4, end);
			assertEquals(List.of("other"), parents.get(), "the full graph's parent");
			window.getShell().dispose();
		} finally {
			System.setProperty("user.home", userHome);
		}
	}

	/** A conflicted file of the working tree: File > Conflict Solver opens on it, and Take Left with the caret inside the first of its two conflicts solves that one. */
	@Test
	void takeLeftSolvesTheConflictAroundTheCaret() throws Exception {
		final Display display = MainWindowTest.display();
		final String userHome = System.getProperty("user.home");
		System.setProperty("user.home", dir.resolve("home").toString());
		try {
			GitFixture repo = new GitFixture(Files.createDirectories(dir.resolve("repo")));
			repo.commit("x.c", "b\nc\nd\ne\nf\ng\nh\ni\n", "base");
			repo.git("checkout", "-q", "-b", "side");
			repo.commit("x.c", "b side\nc\nd\ne\nf\ng\nh\ni side\n", "side");
			repo.git("checkout", "-q", "master");
			repo.commit("x.c", "b main\nc\nd\ne\nf\ng\nh\ni main\n", "main");
			new ProcessBuilder("git", "-C", repo.dir.toString(), "merge", "side").start().waitFor();
			long end = System.currentTimeMillis() + 30_000;
			LogView2 window = mainWindow(display, repo.dir, end);
			dispatchUntil(display, () -> rows(window.getShell(), "State").contains("conflicting | x.c"), end);
			// x.c clicked in the window's changes list: the Files view shows it selected in the working tree
			Table changes = window.changesView.table;
			window.getShell().forceActive();
			clickChange(changes, "x.c");
			ActionBase solve = window.getShownLog().actions.getPanelMap().getAction(CommandIds.conflictSolver);
			dispatchUntil(display, solve::isEnabled, end);
			solve.invoke();
			dispatchUntil(display, () -> shell(display, "[x.c] - Conflict Solver") != null, end);
			Shell solver = shell(display, "[x.c] - Conflict Solver");
			assertNotNull(solver, "the Conflict Solver");
			StyledText result = widgets(solver, StyledText.class).get(1);
			// the caret on "b main", inside the first conflict
			result.setCaretOffset(result.getOffsetAtLine(1));
			widgets(solver, Button.class).stream().filter(b -> b.getText().equals("Take Left")).findFirst().orElseThrow().notifyListeners(SWT.Selection, new Event());
			assertEquals("b main\nc\nd\ne\nf\ng\nh\n<<<<<<< HEAD\ni main\n=======\ni side\n>>>>>>> side\n", result.getText());
			solver.dispose();
			window.getShell().dispose();
		} finally {
			System.setProperty("user.home", userHome);
		}
	}

	/** A file clicked in the window's changes list: a tool of the Tools menu runs on that file. */
	@Test
	void aToolRunsOnTheFileClickedInTheChangesList() throws Exception {
		final Display display = MainWindowTest.display();
		final String userHome = System.getProperty("user.home");
		System.setProperty("user.home", dir.resolve("home").toString());
		try {
			GitFixture repo = new GitFixture(Files.createDirectories(dir.resolve("repo")));
			repo.commit("b.txt", "b\n", "second");
			Files.writeString(repo.dir.resolve("a.txt"), "changed\n");
			Files.writeString(repo.dir.resolve("b.txt"), "changed\n");
			Path script = Files.writeString(dir.resolve("tool.sh"), "#!/bin/sh\necho \"$1\" >> " + dir.resolve("tool.log") + "\n");
			script.toFile().setExecutable(true);
			long end = System.currentTimeMillis() + 30_000;
			LogView2 window = mainWindow(display, repo.dir, end);
			dispatchUntil(display, () -> rows(window.getShell(), "State").contains("modified | b.txt"), end);
			// b.txt clicked as a person clicks it: the list takes the focus, the row is selected
			Table changes = window.changesView.table;
			window.getShell().forceActive();
			clickChange(changes, "b.txt");
			ToolAction tool = window.getShownLog().createAction(FileOpenSpec.create("log", "Log", script.toString(), "${filePath}").setFilePattern("*"));
			dispatchUntil(display, tool::isApplicable, end);
			tool.invoke();
			Path log = dir.resolve("tool.log");
			dispatchUntil(display, () -> Files.exists(log), end);
			assertEquals(repo.dir.resolve("b.txt") + "\n", Files.readString(log));
			window.getShell().dispose();
		} finally {
			System.setProperty("user.home", userHome);
		}
	}

	/** A root file clicked in the window's changes list while a subfolder is picked in the Files view's tree, and a subfolder's file while the root is picked with files from subdirectories off: the Changes tab shows its diff. */
	@Test
	void aRootFileClickedInTheChangesListShowsWhileASubfolderIsPicked() throws Exception {
		final Display display = MainWindowTest.display();
		final String userHome = System.getProperty("user.home");
		System.setProperty("user.home", dir.resolve("home").toString());
		try {
			GitFixture repo = new GitFixture(Files.createDirectories(dir.resolve("repo")));
			Files.createDirectories(repo.dir.resolve("sub"));
			repo.commit("sub/b.txt", "b\n", "second");
			Files.writeString(repo.dir.resolve("a.txt"), "changed\n");
			Files.writeString(repo.dir.resolve("sub/b.txt"), "changed\n");
			long end = System.currentTimeMillis() + 30_000;
			LogView2 window = mainWindow(display, repo.dir, end);
			// the working tree in the Files view, its directories shown, sub picked as a person picks it
			window.getShownLog().showWorkingTree(List.of());
			dispatchUntil(display, () -> directoriesToggle(window).isPresent(), end);
			ToolItem directories = directoriesToggle(window).orElseThrow();
			directories.setSelection(true);
			directories.notifyListeners(SWT.Selection, new Event());
			dispatchUntil(display, () -> folders(window).isPresent(), end);
			Tree folders = folders(window).orElseThrow();
			window.getShell().forceActive();
			folders.forceFocus();
			folders.notifyListeners(SWT.FocusIn, new Event());
			folders.setSelection(Arrays.stream(folders.getItem(0).getItems()).filter(i -> i.getText().equals("sub")).findFirst().orElseThrow());
			folders.notifyListeners(SWT.Selection, new Event());
			// a.txt clicked in the changes list
			Table changes = window.changesView.table;
			dispatchUntil(display, () -> rows(window.getShell(), "State").contains("modified | a.txt"), end);
			clickChange(changes, "a.txt");
			BooleanSupplier diff = () -> widgets(window.getShell(), StyledText.class).stream().anyMatch(t -> t.getText().startsWith("diff --git a/a.txt b/a.txt"));
			dispatchUntil(display, diff, end);
			assertTrue(diff.getAsBoolean(), "a.txt's diff");
			// files from subdirectories off, the root picked: sub/b.txt clicked is listed under sub, its diff shown
			ToolItem subfolders = widgets(window.getShell(), ToolBar.class).stream().flatMap(bar -> Arrays.stream(bar.getItems()))
					.filter(item -> "If selected, files from subdirectories are shown.".equals(item.getToolTipText())).findFirst().orElseThrow();
			subfolders.setSelection(false);
			subfolders.notifyListeners(SWT.Selection, new Event());
			changes.setSelection(Arrays.stream(changes.getItems()).filter(i -> i.getText(1).equals("sub/b.txt")).findFirst().orElseThrow());
			changes.notifyListeners(SWT.Selection, new Event());
			BooleanSupplier subDiff = () -> widgets(window.getShell(), StyledText.class).stream().anyMatch(t -> t.getText().startsWith("diff --git a/sub/b.txt b/sub/b.txt"));
			dispatchUntil(display, subDiff, System.currentTimeMillis() + 30_000);
			assertTrue(subDiff.getAsBoolean(), "sub/b.txt's diff");
			window.getShell().dispose();
		} finally {
			System.setProperty("user.home", userHome);
		}
	}

	/** An older commit selected in the graph, a file clicked in the changes list: the Changes view shows the file's working tree diff. */
	@Test
	void aFileClickedInTheChangesListShowsItsWorkingTreeDiffWhileACommitIsSelected() throws Exception {
		final Display display = MainWindowTest.display();
		final String userHome = System.getProperty("user.home");
		System.setProperty("user.home", dir.resolve("home").toString());
		try {
			GitFixture repo = new GitFixture(Files.createDirectories(dir.resolve("repo")));
			CommitId first = CommitId.fromNonNullId(ObjectId.fromString(repo.git("rev-parse", "HEAD")));
			repo.commit("b.txt", "b\n", "second");
			Files.writeString(repo.dir.resolve("a.txt"), "changed\n");
			long end = System.currentTimeMillis() + 30_000;
			LogView2 window = mainWindow(display, repo.dir, end);
			window.getShownLog().nodeCacheManager.getController().selectCommit(first);
			Table changes = window.changesView.table;
			dispatchUntil(display, () -> rows(window.getShell(), "State").contains("modified | a.txt"), end);
			clickChange(changes, "a.txt");
			BooleanSupplier diff = () -> widgets(window.getShell(), StyledText.class).stream().anyMatch(t -> t.getText().startsWith("diff --git a/a.txt b/a.txt") && t.getText().contains("+changed"));
			dispatchUntil(display, diff, end);
			assertTrue(diff.getAsBoolean(), "a.txt's working tree diff");
			window.getShell().dispose();
		} finally {
			System.setProperty("user.home", userHome);
		}
	}

	/** Rows of the changes list whose files lie in the Files view's other table, clicked in turn: each selects its file in the table that holds it, and the tool bar's Unstage... and Stage... act on it. */
	@Test
	void aRowOfTheChangesListSelectsItsFileInTheFilesTableThatHoldsIt() throws Exception {
		final Display display = MainWindowTest.display();
		final String userHome = System.getProperty("user.home");
		System.setProperty("user.home", dir.resolve("home").toString());
		try {
			GitFixture repo = new GitFixture(Files.createDirectories(dir.resolve("repo")));
			repo.commit("b.txt", "b\n", "second");
			Files.writeString(repo.dir.resolve("a.txt"), "changed\n");
			Files.writeString(repo.dir.resolve("b.txt"), "changed\n");
			repo.git("add", "b.txt");
			Files.writeString(repo.dir.resolve("c.txt"), "new\n");
			Files.writeString(repo.dir.resolve("d.txt"), "new\n");
			repo.git("add", "d.txt");
			long end = System.currentTimeMillis() + 60_000;
			LogView2 window = mainWindow(display, repo.dir, end);
			Table changes = window.changesView.table;
			Function<String, ToolItem> tool = text -> widgets(window.getShell(), ToolBar.class).stream().flatMap(bar -> Arrays.stream(bar.getItems()))
					.filter(item -> text.equals(item.getText())).findFirst().orElseThrow();
			dispatchUntil(display, () -> rows(window.getShell(), "State").containsAll(List.of("untracked | c.txt", "changed | b.txt")), end);
			// the untracked file of the working tree table, then the staged one of the index table, unstaged
			clickChange(changes, "c.txt");
			clickChange(changes, "b.txt");
			dispatchUntil(display, tool.apply("Unstage...")::isEnabled, end);
			tool.apply("Unstage...").notifyListeners(SWT.Selection, new Event());
			dispatchUntil(display, () -> rows(window.getShell(), "State").contains("modified | b.txt"), end);
			// a.txt of the working tree table after the index table's d.txt, staged
			clickChange(changes, "d.txt");
			clickChange(changes, "a.txt");
			dispatchUntil(display, tool.apply("Stage...")::isEnabled, System.currentTimeMillis() + 30_000);
			tool.apply("Stage...").notifyListeners(SWT.Selection, new Event());
			dispatchUntil(display, () -> rows(window.getShell(), "State").contains("changed | a.txt"), end);
			window.getShell().dispose();
			assertEquals("M  a.txt\n M b.txt\nA  d.txt\n?? c.txt", repo.git("status", "--short"));
		} finally {
			System.setProperty("user.home", userHome);
		}
	}

	/** A double click on a commit of the graph runs the default action of a repository's log, Check Out: its dialog checks out the commit's branch. */
	@Test
	void aDoubleClickOnACommitOfTheGraphChecksItOut() throws Exception {
		final Display display = MainWindowTest.display();
		final String userHome = System.getProperty("user.home");
		System.setProperty("user.home", dir.resolve("home").toString());
		try {
			GitFixture repo = new GitFixture(Files.createDirectories(dir.resolve("repo")));
			repo.git("checkout", "-q", "-b", "topic");
			repo.commit("b.txt", "b\n", "on topic");
			CommitId topic = CommitId.fromNonNullId(ObjectId.fromString(repo.git("rev-parse", "HEAD")));
			repo.git("checkout", "-q", "master");
			long end = System.currentTimeMillis() + 60_000;
			LogView2 window = mainWindow(display, repo.dir, end);
			LogView3 log = window.getShownLog();
			log.nodeCacheManager.getController().selectCommit(topic);
			dispatchUntil(display, () -> selected(log).equals(List.of(topic)), end);
			press(display, end, "Checkout");
			Event click = new Event();
			click.button = 1;
			// the newest commit is the graph's first row
			click.y = 1;
			log.nodeCacheManager.getController().canvas.getControl().notifyListeners(SWT.MouseDoubleClick, click);
			// the checkout has ended once HEAD is on the branch and the window's queue is idle; what it left to show is shown
			dispatchUntil(display, () -> {
				try {
					return repo.git("rev-parse", "--abbrev-ref", "HEAD").equals("topic") && !window.getCloneContext().getTaskQueue().isBusy();
				} catch (Exception e) {
					return false;
				}
			}, end);
			dispatchUntil(display, () -> false, System.currentTimeMillis() + 2_000);
			assertEquals("topic", repo.git("rev-parse", "--abbrev-ref", "HEAD"));
			window.getShell().dispose();
		} finally {
			System.setProperty("user.home", userHome);
		}
	}

	/** Commit > Copy Message of a commit with an empty message copies nothing: the clipboard keeps its text. */
	@Test
	void copyMessageOfACommitWithAnEmptyMessageKeepsTheClipboard() throws Exception {
		final Display display = MainWindowTest.display();
		final String userHome = System.getProperty("user.home");
		System.setProperty("user.home", dir.resolve("home").toString());
		try {
			GitFixture repo = new GitFixture(Files.createDirectories(dir.resolve("repo")));
			repo.git("commit", "-q", "--allow-empty", "--allow-empty-message", "-m", "");
			CommitId empty = CommitId.fromNonNullId(ObjectId.fromString(repo.git("rev-parse", "HEAD")));
			long end = System.currentTimeMillis() + 30_000;
			LogView2 window = mainWindow(display, repo.dir, end);
			LogView3 log = window.getShownLog();
			log.nodeCacheManager.getController().selectCommit(empty);
			ActionBase copy = log.actions.getActionMap().getAction(CommandIds.copyCommitMessage);
			dispatchUntil(display, () -> selected(log).equals(List.of(empty)) && copy.isEnabled(), end);
			Clipboard clipboard = new Clipboard(display);
			clipboard.setContents(new Object[]{"before"}, new Transfer[]{TextTransfer.getInstance()});
			copy.invoke();
			assertEquals("before", clipboard.getContents(TextTransfer.getInstance()));
			clipboard.dispose();
			window.getShell().dispose();
		} finally {
			System.setProperty("user.home", userHome);
		}
	}

	/** File > Log on a commit selected in the graph shows the repository's log at that commit; on the repository selected in the repositories tree, the repository's own log again. */
	@Test
	void fileLogOnACommitOfTheGraphShowsTheLogAtTheCommit() throws Exception {
		final Display display = MainWindowTest.display();
		final String userHome = System.getProperty("user.home");
		System.setProperty("user.home", dir.resolve("home").toString());
		try {
			GitFixture repo = new GitFixture(Files.createDirectories(dir.resolve("repo")));
			CommitId first = CommitId.fromNonNullId(ObjectId.fromString(repo.git("rev-parse", "HEAD")));
			repo.commit("b.txt", "b\n", "second");
			long end = System.currentTimeMillis() + 60_000;
			// the repository listed, as Add or Create lists it, and opened
			NorteRexHost host = host(display);
			RemoteStateUpdater.createForPath(repo.dir, host.getAppContext().getStatusModel(), FileFilters.DEFAULT, true, null);
			LogView2 window = new LogView2(host.getActionRegistry());
			window.open();
			window.openRepository(WorkingTreeLocation.of(new ClientConfig(repo.dir)), null, CommitHolder.EMPTY);
			dispatchUntil(display, () -> window.getShownLog() != null && window.getShownLog().getRootFilter() != null, end);
			// the graph has the focus, as a click gives it
			window.getShownLog().nodeCacheManager.getController().canvas.getControl().notifyListeners(SWT.FocusIn, new Event());
			window.getShownLog().nodeCacheManager.getController().selectCommit(first);
			MenuItem log = MercurialTest.menuItem(window.getShell().getMenuBar(), "File", "Log");
			dispatchUntil(display, () -> selected(window.getShownLog()).equals(List.of(first)) && log.isEnabled(), end);
			log.notifyListeners(SWT.Selection, new Event());
			// the log is shown in this window or in a new one
			Supplier<List<String>> titles = () -> Arrays.stream(display.getShells()).map(Shell::getText).filter(t -> t.contains("[repo]")).toList();
			dispatchUntil(display, () -> titles.get().contains(" [repo] - Log for .@" + CommitIdFormat.shorten(first)), end);
			assertTrue(titles.get().contains(" [repo] - Log for .@" + CommitIdFormat.shorten(first)), titles.get().toString());
			// the repository selected in the repositories tree: the window shows its own log again
			Tree repositories = widgets(window.getShell(), Tree.class).get(0);
			PullPushTest.select(repositories, "repo");
			dispatchUntil(display, () -> MercurialTest.menuItem(window.getShell().getMenuBar(), "File", "Log").isEnabled(), end);
			// the menu bar is the new log's
			MercurialTest.menuItem(window.getShell().getMenuBar(), "File", "Log").notifyListeners(SWT.Selection, new Event());
			dispatchUntil(display, () -> window.getShell().getText().equals(" [repo] - Log for ."), end);
			assertEquals(" [repo] - Log for .", window.getShell().getText());
			Arrays.stream(display.getShells()).filter(shell -> shell.getText().contains("[repo]")).forEach(Shell::dispose);
		} finally {
			System.setProperty("user.home", userHome);
		}
	}

	/** The commits of the rows selected in the log's graph. */
	private static List<CommitId> selected(LogView3 log) {
		List<CommitId> commits = new ArrayList<>();
		for (Object row : log.nodeCacheManager.getController().getSelectedNodes()) {
			commits.add(((LogGraphCommit) row).getCommitId());
		}
		return commits;
	}

	/** File > Show Changes of a file renamed with a line changed, picked in the Files view of its commit: the old file as of the parent under its old name beside the new one. */
	@Test
	void showChangesOfARenamedFileComparesItWithItsOldPath() throws Exception {
		final Display display = MainWindowTest.display();
		final String userHome = System.getProperty("user.home");
		System.setProperty("user.home", dir.resolve("home").toString());
		try {
			GitFixture repo = new GitFixture(Files.createDirectories(dir.resolve("repo")));
			String lines = "1\n2\n3\n4\n5\n6\n7\n8\n";
			repo.commit("c.txt", lines, "lines");
			repo.git("mv", "c.txt", "d.txt");
			Files.writeString(repo.dir.resolve("d.txt"), lines.replace("5", "five"));
			repo.git("commit", "-qam", "renamed");
			long end = System.currentTimeMillis() + 60_000;
			LogView2 window = mainWindow(display, repo.dir, end);
			window.getShownLog().nodeCacheManager.getController().selectCommit(CommitId.fromNonNullId(ObjectId.fromString(repo.git("rev-parse", "HEAD"))));
			List<String> shown = showChangesOf(display, window, "d.txt | r", end);
			window.getShell().dispose();
			assertEquals(List.of("[c.txt] - [d.txt] - File Compare", lines, lines.replace("5", "five")), shown);
		} finally {
			System.setProperty("user.home", userHome);
		}
	}

	/** File > Show Changes of a modified file of the working tree (its row in the window's list, HEAD selected in the graph): HEAD beside the working tree, not the last commit's change; of a staged rename with an edited line: HEAD under the old name beside the index. */
	@Test
	void showChangesOfAWorkingTreeFileComparesHeadWithTheWorkingTree() throws Exception {
		final Display display = MainWindowTest.display();
		final String userHome = System.getProperty("user.home");
		System.setProperty("user.home", dir.resolve("home").toString());
		try {
			GitFixture repo = new GitFixture(Files.createDirectories(dir.resolve("repo")));
			repo.commit("m.txt", "1\n", "one");
			String lines = "line 1\nline 2\nline 3\nline 4\nline 5\nline 6\nline 7\nline 8\n";
			repo.commit("c.txt", lines, "lines");
			repo.commit("m.txt", "1\n2\n", "two");
			Files.writeString(repo.dir.resolve("m.txt"), "1\n2\n3\n");
			repo.git("mv", "c.txt", "d.txt");
			Files.writeString(repo.dir.resolve("d.txt"), lines.replace("line 3", "line three"));
			repo.git("add", "d.txt");
			long end = System.currentTimeMillis() + 60_000;
			LogView2 window = mainWindow(display, repo.dir, end);
			window.getShownLog().nodeCacheManager.getController().selectCommit(CommitId.fromNonNullId(ObjectId.fromString(repo.git("rev-parse", "HEAD"))));
			window.getShownLog().showWorkingTree(List.of());
			List<String> shown = showChangesOf(display, window, "m.txt | Modified", end);
			List<String> renamed = showChangesOf(display, window, "d.txt | Renamed", end);
			window.getShell().dispose();
			assertEquals(List.of("1\n2\n", "1\n2\n3\n"), shown.subList(1, 3));
			assertEquals(List.of("[c.txt] - [d.txt] - File Compare", lines, lines.replace("line 3", "line three")), renamed);
		} finally {
			System.setProperty("user.home", userHome);
		}
	}

	/** File > Show Changes of a file of the root commit: an empty side beside the file as the commit added it. */
	@Test
	void showChangesOfARootCommitsFileComparesItWithNothing() throws Exception {
		final Display display = MainWindowTest.display();
		final String userHome = System.getProperty("user.home");
		System.setProperty("user.home", dir.resolve("home").toString());
		try {
			GitFixture repo = new GitFixture(Files.createDirectories(dir.resolve("repo")));
			long end = System.currentTimeMillis() + 60_000;
			LogView2 window = mainWindow(display, repo.dir, end);
			window.getShownLog().nodeCacheManager.getController().selectCommit(CommitId.fromNonNullId(ObjectId.fromString(repo.git("rev-parse", "HEAD"))));
			List<String> shown = showChangesOf(display, window, "a.txt | A", end);
			window.getShell().dispose();
			assertEquals(List.of("", "a\n"), shown.subList(1, 3));
		} finally {
			System.setProperty("user.home", userHome);
		}
	}

	/** The row of the Files view picked as a click picks it, then File > Show Changes: the compare window's title and sides; the compare window is closed. */
	static List<String> showChangesOf(Display display, LogView2 window, String row, long end) throws InterruptedException {
		for (CTabFolder tabs : widgets(window.getShell(), CTabFolder.class)) {
			for (CTabItem item : tabs.getItems()) {
				if (item.getText().equals("Files")) {
					tabs.setSelection(item);
					Event selected = new Event();
					selected.item = item;
					tabs.notifyListeners(SWT.Selection, selected);
				}
			}
		}
		dispatchUntil(display, () -> rows(window.getShell(), "Name").contains(row), end);
		Table table = widgets(window.getShell(), Table.class).stream().filter(t -> t.isVisible() && rows(t, "Name").contains(row)).findFirst().orElseThrow();
		table.forceFocus();
		table.notifyListeners(SWT.FocusIn, new Event());
		table.setSelection(rows(table, "Name").indexOf(row));
		table.notifyListeners(SWT.Selection, new Event());
		dispatchUntil(display, () -> MercurialTest.menuItem(window.getShell().getMenuBar(), "File", "Show Changes").isEnabled(), end);
		MercurialTest.menuItem(window.getShell().getMenuBar(), "File", "Show Changes").notifyListeners(SWT.Selection, new Event());
		Supplier<Shell> compare = () -> Arrays.stream(display.getShells()).filter(shell -> shell.getText().endsWith("File Compare")).findFirst().orElse(null);
		dispatchUntil(display, () -> compare.get() != null, end);
		assertNotNull(compare.get(), "the compare window");
		List<String> shown = new ArrayList<>(List.of(compare.get().getText()));
		widgets(compare.get(), StyledText.class).forEach(text -> shown.add(text.getText()));
		compare.get().dispose();
		return shown;
	}

	/** The project window: File > Log with its repository row selected opens that repository's log. */
	@Test
	void theProjectWindowsFileLogOnARepositoryRowOpensItsLog() throws Exception {
		final Display display = MainWindowTest.display();
		final String userHome = System.getProperty("user.home");
		System.setProperty("user.home", dir.resolve("home").toString());
		try {
			GitFixture repo = new GitFixture(Files.createDirectories(dir.resolve("work")));
			EmptyWindow window = PullPushTest.projectWindow(display, repo);
			long end = System.currentTimeMillis() + 60_000;
			dispatchUntil(display, () -> MercurialTest.menuItem(window.getShell().getMenuBar(), "File", "Log").isEnabled(), end);
			MercurialTest.menuItem(window.getShell().getMenuBar(), "File", "Log").notifyListeners(SWT.Selection, new Event());
			Supplier<Shell> log = () -> Arrays.stream(display.getShells()).filter(shell -> shell.getText().contains("[work] - Log for .")).findFirst().orElse(null);
			dispatchUntil(display, () -> log.get() != null, end);
			assertNotNull(log.get());
			log.get().dispose();
			window.getShell().dispose();
		} finally {
			System.setProperty("user.home", userHome);
		}
	}

	/** The project window: a repository opened from the list (the menu bar's Repositories > Open Repository on the selected one, a double click on another) stays open beside those it shows; a clone is read once it has released its directory. */
	@Test
	void theProjectWindowOpensListedRepositoriesBesideEachOtherAndAClonedOneWhenDone(@TempDir(cleanup = CleanupMode.NEVER) Path repos) throws Exception {
		final Display display = MainWindowTest.display();
		final String userHome = System.getProperty("user.home");
		System.setProperty("user.home", dir.resolve("home").toString());
		try {
			NorteRexHost host = host(display);
			RepositoryGrouping list = host.getAppContext().getStatusModel();
			StoredRepository one = RemoteStateUpdater.createForPath(new GitFixture(Files.createDirectories(repos.resolve("one"))).dir, list, FileFilters.DEFAULT, true, null);
			GitFixture second = new GitFixture(Files.createDirectories(repos.resolve("two")));
			second.git("branch", "second");
			StoredRepository two = RemoteStateUpdater.createForPath(second.dir, list, FileFilters.DEFAULT, true, null);
			EmptyWindow window = new EmptyWindow(host, true);
			window.open();
			long end = System.currentTimeMillis() + 30_000;
			Tree repositories = widgets(window.getShell(), Tree.class).get(0);
			dispatchUntil(display, () -> repositories.getItemCount() == 2, end);
			PullPushTest.select(repositories, "one");
			Menu menu = Arrays.stream(window.getShell().getMenuBar().getItems()).filter(item -> item.getText().replace("&", "").equals("Repositories")).findFirst().get().getMenu();
			menu.notifyListeners(SWT.Show, new Event());
			MenuItem open = Arrays.stream(menu.getItems()).filter(item -> item.getText().replace("&", "").startsWith("Open Repository")).findFirst().get();
			assertTrue(open.isEnabled());
			open.notifyListeners(SWT.Selection, new Event());
			dispatchUntil(display, () -> window.getRepositories().contains(one), end);
			assertEquals(Collections.singleton(one), window.getRepositories());
			// the opened repository stays selected, so that its files and branches show
			assertEquals("one", repositories.getSelection()[0].getText());
			PullPushTest.select(repositories, "two");
			repositories.notifyListeners(SWT.DefaultSelection, new Event());
			dispatchUntil(display, () -> window.getRepositories().contains(two), end);
			assertEquals(new HashSet<>(Arrays.asList(one, two)), window.getRepositories());
			// the one opened beside the other stays selected, with its branches
			dispatchUntil(display, () -> PullPushTest.branchRows(window.getShell()).contains("second"), end);
			assertEquals("two", repositories.getSelection()[0].getText());
			// Clone: the window gets the target while the clone still writes into it
			Path target = Files.createDirectories(repos.resolve("three"));
			StoredRepository three = RemoteStateUpdater.createForPath(target, list, FileFilters.DEFAULT, true, null);
			dispatchUntil(display, () -> PullPushTest.branchRows(window.getShell()).contains("three"), end);
			host.getAppContext().getLogModel().setLocked(target, true);
			((RepositoryTab) window.getView()).getCloneContext().setTarget(three);
			dispatchUntil(display, () -> false, System.currentTimeMillis() + 2_000);
			new GitFixture(target).git("branch", "cloned");
			host.getAppContext().getLogModel().setLocked(target, false);
			dispatchUntil(display, () -> window.getRepositories().contains(three), end);
			dispatchUntil(display, () -> false, System.currentTimeMillis() + 2_000);
			// selected in the Repositories tree, as a click selects it
			PullPushTest.select(repositories, "three");
			dispatchUntil(display, () -> PullPushTest.branchRows(window.getShell()).contains("cloned"), end);
			assertTrue(PullPushTest.branchRows(window.getShell()).contains("cloned"), PullPushTest.branchRows(window.getShell()).toString());
			window.getShell().dispose();
		} finally {
			System.setProperty("user.home", userHome);
		}
	}

	/** The project window: after a Remove, a double click on an open repository stopped in a merge opens the Conflict Solver on its conflicted file. */
	@Test
	void aDoubleClickOnARepositoryWithAConflictOpensTheConflictSolver(@TempDir(cleanup = CleanupMode.NEVER) Path repos) throws Exception {
		final Display display = MainWindowTest.display();
		final String userHome = System.getProperty("user.home");
		System.setProperty("user.home", dir.resolve("home").toString());
		try {
			NorteRexHost host = host(display);
			GitFixture repo = new GitFixture(Files.createDirectories(repos.resolve("merging")));
			repo.git("checkout", "-q", "-b", "side");
			repo.commit("a.txt", "side\n", "side");
			repo.git("checkout", "-q", "master");
			repo.commit("a.txt", "master\n", "master");
			new ProcessBuilder("git", "-C", repo.dir.toString(), "merge", "side").start().waitFor();
			RepositoryGrouping list = host.getAppContext().getStatusModel();
			RemoteStateUpdater.createForPath(repo.dir, list, FileFilters.DEFAULT, true, null);
			StoredRepository other = RemoteStateUpdater.createForPath(new GitFixture(Files.createDirectories(repos.resolve("other"))).dir, list, FileFilters.DEFAULT, true, null);
			EmptyWindow window = new EmptyWindow(host, true);
			window.open();
			long end = System.currentTimeMillis() + 30_000;
			Tree repositories = widgets(window.getShell(), Tree.class).get(0);
			dispatchUntil(display, () -> repositories.getItemCount() == 2, end);
			// a removed repository leaves the list at once, so that a double click right after lands on the row it points at
			list.removeRepositoriesAndGroups(Set.of(other), Set.of());
			while (display.readAndDispatch()) {
			}
			assertEquals(1, repositories.getItemCount());
			PullPushTest.select(repositories, "merging");
			repositories.notifyListeners(SWT.DefaultSelection, new Event());
			// opened, with its conflicted file in the Files view
			dispatchUntil(display, () -> rows(window.getShell(), "Name").contains("a.txt | ."), end);
			repositories.notifyListeners(SWT.DefaultSelection, new Event());
			BooleanSupplier solver = () -> Arrays.stream(display.getShells()).anyMatch(shell -> shell.getText().equals("[a.txt] - Conflict Solver"));
			dispatchUntil(display, solver, end);
			assertTrue(solver.getAsBoolean());
			for (Shell shell : display.getShells()) {
				shell.dispose();
			}
		} finally {
			System.setProperty("user.home", userHome);
		}
	}

	/** The project window closed by its close box while idle: no question, and its open repositories are kept to reopen. */
	@Test
	void closingTheProjectWindowKeepsItsRepositoriesToReopen(@TempDir(cleanup = CleanupMode.NEVER) Path repos) throws Exception {
		final Display display = MainWindowTest.display();
		final String userHome = System.getProperty("user.home");
		System.setProperty("user.home", dir.resolve("home").toString());
		try {
			NorteRexHost host = host(display);
			RepositoryGrouping list = host.getAppContext().getStatusModel();
			Set<StoredRepository> open = new HashSet<>();
			for (String name : new String[] { "one", "two" }) {
				open.add(RemoteStateUpdater.createForPath(new GitFixture(Files.createDirectories(repos.resolve(name))).dir, list, FileFilters.DEFAULT, true, null));
			}
			EmptyWindow window = new EmptyWindow(host, true);
			window.open();
			window.addRepositories(open, true, true);
			dispatchUntil(display, () -> window.getRepositories().equals(open) && ((RepositoryTab) window.getView()).isIdle(), System.currentTimeMillis() + 30_000);
			// a question shows as a dialog over the window: it is noted and cancelled
			List<String> asked = new ArrayList<>();
			Runnable answer = () -> Arrays.stream(window.getShell().getShells()).forEach(dialog -> { asked.add(dialog.getText()); dialog.close(); });
			display.timerExec(5_000, answer);
			window.getShell().close();
			display.timerExec(-1, answer);
			assertEquals(List.of(), asked);
			assertTrue(window.getShell().isDisposed());
			assertEquals(open, list.takeOpenRepositories());
		} finally {
			System.setProperty("user.home", userHome);
		}
	}

	/** The project window's Repository > Add or Create, past its (native) folder chooser: each working tree added is opened beside the open one and selected, its files shown. */
	@Test
	void addOrCreateInTheProjectWindowOpensAndSelectsTheAddedRepository(@TempDir(cleanup = CleanupMode.NEVER) Path repos) throws Exception {
		final Display display = MainWindowTest.display();
		final String userHome = System.getProperty("user.home");
		System.setProperty("user.home", dir.resolve("home").toString());
		try {
			NorteRexHost host = host(display);
			RepositoryGrouping list = host.getAppContext().getStatusModel();
			StoredRepository one = RemoteStateUpdater.createForPath(new GitFixture(Files.createDirectories(repos.resolve("one"))).dir, list, FileFilters.DEFAULT, true, null);
			EmptyWindow window = new EmptyWindow(host, true);
			window.open();
			window.addRepositories(Collections.singleton(one), true, true);
			long end = System.currentTimeMillis() + 30_000;
			dispatchUntil(display, () -> window.getRepositories().contains(one) && ((RepositoryTab) window.getView()).isIdle(), end);
			Tree repositories = widgets(window.getShell(), Tree.class).get(0);
			for (String name : new String[] { "two", "three" }) {
				GitFixture added = new GitFixture(Files.createDirectories(repos.resolve(name)));
				Files.writeString(added.dir.resolve(name + ".txt"), name + "\n");
				// what the action does with the working tree chosen (RemoteStateUpdater.open)
				StoredRepository repository = RemoteStateUpdater.createForPath(added.dir, list, FileFilters.DEFAULT, true, null);
				host.getMainFrameManager().refreshSet(Collections.singleton(repository), window, null, false, true);
				dispatchUntil(display, () -> rows(window.getShell(), "Name").contains(name + ".txt | ."), end);
				assertTrue(window.getRepositories().containsAll(List.of(one, repository)), window.getRepositories().toString());
				assertEquals(name, repositories.getSelection()[0].getText());
			}
			window.getShell().dispose();
		} finally {
			System.setProperty("user.home", userHome);
		}
	}

	/** The project window's Repository > Clone, its wizard finished: the clone is opened beside the repositories the window shows, and selected. */
	@Test
	void aCloneInTheProjectWindowOpensBesideItsRepositoriesAndIsSelected(@TempDir(cleanup = CleanupMode.NEVER) Path repos) throws Exception {
		final Display display = MainWindowTest.display();
		final String userHome = System.getProperty("user.home");
		System.setProperty("user.home", dir.resolve("home").toString());
		try {
			NorteRexHost host = host(display);
			// as a start that found Git
			host.getAppContext().getMainSettings().getPreferencesHost().getExecutables().setPath(Paths.get("/usr/bin/git"));
			RepositoryGrouping list = host.getAppContext().getStatusModel();
			Set<StoredRepository> open = new HashSet<>();
			for (String name : new String[] { "one", "two" }) {
				open.add(RemoteStateUpdater.createForPath(new GitFixture(Files.createDirectories(repos.resolve(name))).dir, list, FileFilters.DEFAULT, true, null));
			}
			EmptyWindow window = new EmptyWindow(host, true);
			window.open();
			window.addRepositories(open, true, true);
			long end = System.currentTimeMillis() + 60_000;
			dispatchUntil(display, () -> window.getRepositories().equals(open) && ((RepositoryTab) window.getView()).isIdle(), end);
			Tree repositories = widgets(window.getShell(), Tree.class).get(0);
			// what the window's Clone action runs
			Path target = repos.resolve("clone");
			host.getActionRegistry().getTaskRunner().startClone("file://" + new GitFixture(Files.createDirectories(repos.resolve("source"))).dir, window, null);
			Shell wizard = window.getShell().getShells()[0];
			PreferencesTest.find(wizard, Button.class, "Next >").notifyListeners(SWT.Selection, null);
			// its Branch page, once the branches are read
			dispatchUntil(display, () -> ((Label) wizard.getChildren()[0]).getText().equals("Branch")
					&& widgets(wizard, Combo.class).stream().anyMatch(combo -> combo.isVisible() && combo.getItemCount() > 0), end);
			// then its Local Directory page, given the directory to clone into
			PreferencesTest.find(wizard, Button.class, "Finish").notifyListeners(SWT.Selection, null);
			PathTextField path = widgets(wizard, PathTextField.class).get(0);
			path.setText(target.toString());
			path.notifyListeners(SWT.Modify, new Event());
			PreferencesTest.find(wizard, Button.class, "Finish").notifyListeners(SWT.Selection, null);
			dispatchUntil(display, () -> Files.isDirectory(target.resolve(".git")) && window.getRepositories().size() == 3 && ((RepositoryTab) window.getView()).isIdle()
					&& repositories.getSelectionCount() == 1 && repositories.getSelection()[0].getText().equals("clone"), end);
			assertTrue(window.getRepositories().containsAll(open), window.getRepositories().toString());
			assertEquals("clone", repositories.getSelection()[0].getText());
			window.getShell().dispose();
		} finally {
			System.setProperty("user.home", userHome);
		}
	}

	/** The chooser and the editor that Edit Ignore File opens wait in event loops of their own: there Edit is pressed, then the chosen file changed and saved. */
	private static void editAndSaveIgnoreFile(Display display, String text) {
		display.timerExec(100, new Runnable() {
			@Override
			public void run() {
				Shell chooser = shell(display, "Edit Git ignore file");
				Shell editor = shell(display, "Edit Config");
				if (chooser != null) {
					PreferencesTest.find(chooser, Button.class, "Edit").notifyListeners(SWT.Selection, null);
				}
				if (editor == null) {
					display.timerExec(100, this);
					return;
				}
				widgets(editor, StyledText.class).get(0).setText(text);
				PreferencesTest.find(editor, Button.class, "Save").notifyListeners(SWT.Selection, null);
			}
		});
	}

	/** The host's repository pool: an open that fails on an invalid config holds nothing, so once repaired another thread opens it at once. */
	@Test
	void aRepositoryWhoseOpenFailedOpensAtOnceWhenRepaired() throws Exception {
		final Display display = display();
		final String userHome = System.getProperty("user.home");
		System.setProperty("user.home", dir.resolve("home").toString());
		try {
			GitFixture repo = new GitFixture(Files.createDirectories(dir.resolve("repo")));
			DirectoryProvider pool = host(display).getActionRegistry().getDirectoryProvider();
			Path config = repo.dir.resolve(".git/config");
			String good = Files.readString(config);
			Files.writeString(config, "[core\n");
			assertThrows(RuntimeException.class, () -> pool.getRepository(repo.dir));
			Files.writeString(config, good);
			long start = System.currentTimeMillis();
			Thread other = new Thread(() -> pool.unregister(pool.getRepository(repo.dir)));
			other.start();
			other.join();
			assertTrue(System.currentTimeMillis() - start < 5_000, "another thread opens it without waiting for a hold");
		} finally {
			System.setProperty("user.home", userHome);
		}
	}

	/** Repository > Exit in the main window with the project window open: the repositories open in either are marked to reopen. */
	@Test
	void exitWithTwoWindowsKeepsTheRepositoriesOfBothToReopen(@TempDir(cleanup = CleanupMode.NEVER) Path repos) throws Exception {
		final Display display = MainWindowTest.display();
		final String userHome = System.getProperty("user.home");
		System.setProperty("user.home", dir.resolve("home").toString());
		try {
			NorteRexHost host = host(display);
			RepositoryGrouping list = host.getAppContext().getStatusModel();
			List<StoredRepository> all = new ArrayList<>();
			for (String name : new String[] { "one", "two", "three" }) {
				all.add(RemoteStateUpdater.createForPath(new GitFixture(Files.createDirectories(repos.resolve(name))).dir, list, FileFilters.DEFAULT, true, null));
			}
			LogView2 main = new LogView2(host.getActionRegistry());
			main.open();
			main.openRepository(WorkingTreeLocation.of(new ClientConfig(all.get(0).getPath())), null, CommitHolder.EMPTY);
			EmptyWindow project = new EmptyWindow(host, true);
			project.open();
			project.addRepositories(new HashSet<>(all.subList(1, 3)), true, true);
			long end = System.currentTimeMillis() + 30_000;
			dispatchUntil(display, () -> main.getShownLog() != null && !main.isBusy() && !main.getShownLog().logContent.isBusy()
					&& project.getRepositories().size() == 2 && ((RepositoryTab) project.getView()).isIdle(), end);
			// a question shows as a dialog over a window: it is noted and cancelled
			List<String> asked = new ArrayList<>();
			Runnable answer = () -> Arrays.stream(display.getShells()).filter(dialog -> dialog.getParent() != null).forEach(dialog -> { asked.add(dialog.getText()); dialog.close(); });
			display.timerExec(5_000, answer);
			Menu menu = Arrays.stream(main.getShell().getMenuBar().getItems()).filter(item -> item.getText().replace("&", "").equals("Repository")).findFirst().get().getMenu();
			menu.notifyListeners(SWT.Show, new Event());
			Arrays.stream(menu.getItems()).filter(item -> item.getText().replace("&", "").startsWith("Exit")).findFirst().get().notifyListeners(SWT.Selection, new Event());
			display.timerExec(-1, answer);
			assertEquals(List.of(), asked);
			assertTrue(main.getShell().isDisposed() && project.getShell().isDisposed());
			// what the next start reads
			for (StoredRepository repository : all) {
				assertTrue(repository.getSettings().getBoolean("open", false), repository.getName());
			}
			assertEquals(new HashSet<>(all), list.takeOpenRepositories());
		} finally {
			System.setProperty("user.home", userHome);
		}
	}

	/** Configure Toolbar: a separator added below the last command is the one selected, so Move Up moves it and not an earlier separator. */
	@Test
	void configureToolbarMovesTheAddedSeparator() {
		final Display display = MainWindowTest.display();
		Action first = Action.create("toolbar-test-first");
		Action second = Action.create("toolbar-test-second");
		List<Object> items = new ArrayList<>(List.of(first, Toolbar.GROUP_SEPARATOR, second));
		ProjectHost host = new ProjectHost() {
			public List<Object> getToolbarItems() { return items; }
			public void setToolbarItems(List<Object> newItems) { items.clear(); items.addAll(newItems); }
		};
		Shell shell = new Shell(display);
		try {
			ToolbarCustomizePanel panel = new ToolbarCustomizePanel(new UiFactory() {
				public Set<Action> getActions() { return Set.of(); }
				public String getLabel(Action action) { return action.getId(); }
			});
			panel.createComposite(shell);
			panel.fill(host, Set.of());
			widgets(shell, org.eclipse.swt.widgets.List.class).get(1).select(2);
			for (String text : new String[] { "Add Separator", "Move Up" }) {
				widgets(shell, Button.class).stream().filter(b -> b.getText().equals(text)).findFirst().get().notifyListeners(SWT.Selection, new Event());
			}
			panel.apply(host);
			assertEquals(List.of(first, Toolbar.GROUP_SEPARATOR, Toolbar.GROUP_SEPARATOR, second), items);
		} finally {
			shell.dispose();
		}
	}

	/** The Files view's tool bar toggle that shows the directory tree. */
	private static Optional<ToolItem> directoriesToggle(LogView2 window) {
		return widgets(window.getShell(), ToolBar.class).stream().flatMap(bar -> Arrays.stream(bar.getItems()))
				.filter(item -> "If selected, the directories will be shown.".equals(item.getToolTipText())).findFirst();
	}

	/** The Files view's directory tree, once it shows the repository's folders. */
	private static Optional<Tree> folders(LogView2 window) {
		return widgets(window.getShell(), Tree.class).stream().filter(t -> t.getItemCount() == 1 && t.getItem(0).getText().equals(".") && t.getItem(0).getItemCount() > 0).findFirst();
	}

	/** The visible window whose title begins with the text, null if there is none. */
	private static Shell shell(Display display, String title) {
		return Arrays.stream(display.getShells()).filter(s -> s.isVisible() && s.getText().startsWith(title)).findFirst().orElse(null);
	}

	/** The widgets of a kind inside the composite. */
	static <T extends Widget> List<T> widgets(Composite parent, Class<T> kind) {
		final List<T> found = new ArrayList<>();
		for (Control child : parent.getChildren()) {
			if (kind.isInstance(child)) {
				found.add(kind.cast(child));
			}
			if (child instanceof Composite) {
				found.addAll(widgets((Composite) child, kind));
			}
		}
		return found;
	}

	/** The rows of the tables below the control whose first column has the name, their first two cells joined by " | ". */
	static List<String> rows(Control control, String column) {
		List<String> rows = new ArrayList<>();
		if (control instanceof Table && ((Table) control).getColumnCount() > 1 && ((Table) control).getColumn(0).getText().equals(column)) {
			for (TableItem item : ((Table) control).getItems()) {
				rows.add(item.getText(0) + " | " + item.getText(1));
			}
		}
		for (Control child : control instanceof Composite ? ((Composite) control).getChildren() : new Control[0]) {
			rows.addAll(rows(child, column));
		}
		return rows;
	}

	/** The host as the start builds it behind the licence check, with fresh settings under user.home. */
	/** The test thread's display, which other tests may share; the test is skipped without one. */
	static Display display() {
		try {
			return Display.getDefault();
		} catch (SWTError | UnsatisfiedLinkError e) {
			Assumptions.abort("no display");
			return null;
		}
	}

	/** The main window opened on the repository as a start with its path opens it, once its log is shown. */
	static LogView2 mainWindow(Display display, Path repo, long end) throws Exception {
		LogView2 window = new LogView2(host(display).getActionRegistry());
		window.open();
		window.openRepository(WorkingTreeLocation.of(new ClientConfig(repo)), null, CommitHolder.EMPTY);
		dispatchUntil(display, () -> window.getShownLog() != null && window.getShownLog().getRootFilter() != null, end);
		return window;
	}

	static NorteRexHost host(Display display) throws Exception {
		return host(display, -1);
	}

	/** The host as the start builds it, its Git helpers told the command server's port (-1: none). */
	static NorteRexHost host(Display display, int port) throws Exception {
		ImageCache.setProvider(SwtImageProvider.create(display));
		if (RepositoryLabels.getLabelB() == null) {
			RepositoryLabels.setLabels("NorteRex", "NorteRex", "support@vendor.example", "sales@vendor.example", "vendor", "vendor");
		}
		AppDirectories app = AppDirectories.create(Environment.get().getAppName(), AppDirectories.getSettingsParentDir());
		Files.createDirectories(app.getSettingsDir());
		// the settings of a start that found Git
		if (!Files.exists(app.getSettingsDir().resolve("settings.yml"))) {
			Files.writeString(app.getSettingsDir().resolve("settings.yml"), "git:\n  executable: /usr/bin/git\n");
		}
		DistributedReviewLicense license = DistributedReviewLicense.create(app.getDefaultsDir(), Environment.get());
		license.setDirectory(app.getSettingsDir());
		ActionExecutor actions = new DefaultActionExecutor();
		CommercialLicenseNag updateCheck = CommercialLicenseNag.create();
		ApplicationSettings settings = new ApplicationSettings(new HashSet<>(), app, license);
		AdviceList advices = AdviceFactory.create(settings.getToolSettings());
		// the licence is read as the start reads it: nothing is licensed, so the server is never asked;
		// the test begins behind the start's check
		license.checkLicense(settings.getMainSettings().licenseSettings(), true);
		LicenseService validationService = new LicenseService("http://localhost:1/licenses", license, settings.getMainSettings().licenseSettings(), settings.getMainSettings().getSettingsHolder(), actions,
				new SecretPrompt(settings.getMainSettings().getSecrets(), null), new LicenseUpdateInfo(license, updateCheck), Environment.get(), new PurchaseUrlBuilder(license, updateCheck));
		// file monitoring leaves nothing out here (the start's filter reads the ignore rules)
		TriggerFactory triggers = TriggerFactory.create(app.getRuntimeDir(), ProcessLauncher.getInstance(), new ExclusionCheckerFactory() {
			@Override
			public DirectoryExclusionFilter createExclusionChecker(Path path) {
				return NO_EXCLUSION;
			}

			@Override
			public boolean isConfigFile(Path file) {
				return false;
			}
		}, "norterex-trigger-", actions);
		BugReporter reports = BugReporter.create(Environment.get().getProductId(), Environment.get().getVersion(), Environment.get().getBuildNumber(), LogFactory.getRepository(), null, null, actions, false);
		return new NorteRexHost(app, license, validationService, new PurchaseUrlBuilder(license, updateCheck), new AppPropertiesLoader(app, "norterex.properties", "norterex.vmoptions"),
				settings, advices, port, Collections.emptyMap(), actions, triggers, updateCheck, reports, display);
	}

	/** Presses the buttons (labels as shown) one after the other, each as soon as a window shows it, also while a dialog waits in its own loop; at the end the dialogs left unanswered close. */
	static void press(Display display, long end, String... buttons) {
		display.timerExec(100, new Runnable() {
			int next;

			@Override
			public void run() {
				if (next == buttons.length) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					Arrays.stream(display.getShells()).filter(s -> s.getParent() != null).forEach(Shell::close);
					return;
				}
				// looked for again first: a press may open the next dialog and wait in it
				display.timerExec(100, this);
				for (Shell shell : display.getShells()) {
					for (Button button : shell.isVisible() ? MainWindowTest.widgets(shell, Button.class) : List.<Button>of()) {
						if (button.getText().replace("&&", "&").equals(buttons[next])) {
							next++;
							button.notifyListeners(SWT.Selection, new Event());
							return;
						}
					}
				}
			}
		});
	}

	/** Clicks the row of the path in the window's changes list, as a person clicks it: the list takes the focus, the row is selected. */
	static void clickChange(Table changes, String path) {
		changes.forceFocus();
		changes.notifyListeners(SWT.FocusIn, new Event());
		changes.setSelection(Arrays.stream(changes.getItems()).filter(i -> i.getText(1).equals(path)).findFirst().orElseThrow());
		changes.notifyListeners(SWT.Selection, new Event());
	}

	static void dispatchUntil(Display display, BooleanSupplier condition, long end) throws InterruptedException {
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				Thread.sleep(10);
			}
		}
	}
}

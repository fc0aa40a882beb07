package norterex;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.miratra.norterex.NorteRexHost;

/**
 * Saving the working tree changes to a stash and applying the stash again; Stash Selection, Rename
 * Stash and Drop Stash; the stash commands on the stash selected in the windows' Branches views.
 */
class StashTest {

	@TempDir
	Path dir;

	@Test
	void savesAndAppliesAStash() throws Exception {
		GitFixture repo = new GitFixture(dir);
		Files.writeString(dir.resolve("a.txt"), "changed\n");
		repo.run(new StashSaveTask(repo.repository, false, false, false, "work"));
		assertEquals("a\n", Files.readString(dir.resolve("a.txt")));
		assertTrue(repo.git("stash", "list").endsWith(": work"));
		CommitId stash = CommitId.fromNonNullId(org.eclipse.jgit.lib.ObjectId.fromString(repo.git("rev-parse", "stash@{0}")));
		repo.run(new StashApplyTask(repo.repository, stash, false, true, LaunchContexts.getDefault().getLaunchContext()));
		assertEquals("changed\n", Files.readString(dir.resolve("a.txt")));
		assertEquals("", repo.git("stash", "list"));
	}

	@Test
	void stashSelectionStashesOnlyTheSelectedFiles() throws Exception {
		GitFixture repo = new GitFixture(dir);
		repo.commit("b.txt", "b\n", "second");
		Files.writeString(dir.resolve("a.txt"), "changed\n");
		Files.writeString(dir.resolve("b.txt"), "changed\n");
		// what Stash Selection's dialog schedules for the selected files
		repo.run(new SaveStashCollectionTask(List.of(new DataSourceImpl(repo.repository, RepoPath.fromRelative("a.txt"))), false, false, "selection"));
		assertEquals("a.txt", repo.git("stash", "show", "--name-only", "stash@{0}"));
		assertEquals("M b.txt", repo.git("status", "--porcelain"));
	}

	@Test
	void renameAndDropActOnTheChosenStash() throws Exception {
		GitFixture repo = new GitFixture(dir);
		Files.writeString(dir.resolve("a.txt"), "first\n");
		repo.git("stash", "push", "-q", "-m", "first");
		Files.writeString(dir.resolve("a.txt"), "second\n");
		repo.git("stash", "push", "-q", "-m", "second");
		CommitId first = stash(repo, "stash@{1}");
		CommitId second = stash(repo, "stash@{0}");
		repo.run(new RenameStashOperation("renamed", repo.repository, first));
		// the Branches view lists the stash under its new message
		try (Git git = Git.open(dir.toFile())) {
			assertEquals("renamed", BranchSnapshots.stashesOf(git.getRepository()).get(0).getMessage());
		}
		// the log's row of the other stash resolves to it, as the log's Drop Stash takes it
		try (RepositoryClientEnvironment environment = repo.environments.createClientEnvironment(repo.repository)) {
			LocalGitRepository handle = environment.getRepositoryHandle();
			FileRevision graph = LogGraphWalk.build(repo.repository, handle, RepoPath.ROOT, Collections.singleton(second), false,
					RefDatabase.load(handle.getGitRepo(), false), null, null, null, false, ProgressMonitor.NONE);
			assertEquals(second, graph.getNodes().get(0).getResolvedId());
		}
		repo.run(new DropStashesOperation(repo.repository, List.of(second)));
		assertEquals("stash@{0}: renamed", repo.git("stash", "list"));
	}

	/**
	 * With two stashes, the older one selected in the main window's Branches tab: the tab's menu
	 * holds the stash commands and Local > Drop Stash drops that one.
	 */
	@Test
	void theMainWindowsStashCommandsActOnTheStashSelectedInItsBranchesTab() throws Exception {
		final String userHome = System.getProperty("user.home");
		try {
			GitFixture repo = twoStashes();
			LogView2 window = mainWindow(repo);
			select(item(window.getShell(), ": older"));
			assertEquals(List.of("Apply Stash...", "Drop Stash...", "Rename Stash..."), stashItems(item(window.getShell(), ": older")));
			ActionBase drop = window.getShownLog().actions.getActionMap().getAction(CommandIds.stashDrop);
			assertTrue(drop.isEnabled(), "Local > Drop Stash");
			Display display = window.getShell().getDisplay();
			display.asyncExec(() -> PreferencesTest.find(display.getActiveShell(), Button.class, "Drop Stash").notifyListeners(SWT.Selection, null));
			drop.invoke();
			MainWindowTest.dispatchUntil(display, () -> git(repo, "stash", "list").equals("stash@{0}: On master: newer"), System.currentTimeMillis() + 30_000);
			assertEquals("stash@{0}: On master: newer", repo.git("stash", "list"));
			window.getShell().dispose();
		} finally {
			System.setProperty("user.home", userHome);
		}
	}

	/** The project window's Branches tree: a stash row's context menu holds the stash commands. */
	@Test
	void theProjectWindowsStashRowHasTheStashCommands() throws Exception {
		final String userHome = System.getProperty("user.home");
		try {
			LogView2 window = mainWindow(twoStashes());
			Display display = window.getShell().getDisplay();
			long end = System.currentTimeMillis() + 30_000;
			// Window > Show Working Tree Window, its repository selected
			window.getShownLog().actions.getActionMap().getAction(CommandIds.windowWorkingTree).invoke();
			Shell[] project = new Shell[1];
			MainWindowTest.dispatchUntil(display, () -> (project[0] = projectWindow(display, window.getShell())) != null
					&& item(project[0], "repo") != null, end);
			select(item(project[0], "repo"));
			MainWindowTest.dispatchUntil(display, () -> item(project[0], ": older") != null, end);
			select(item(project[0], ": older"));
			assertEquals(List.of("Apply Stash...", "Rename Stash...", "Drop Stash..."), stashItems(item(project[0], ": older")));
			project[0].dispose();
			window.getShell().dispose();
		} finally {
			System.setProperty("user.home", userHome);
		}
	}

	private GitFixture twoStashes() throws Exception {
		GitFixture repo = new GitFixture(Files.createDirectories(dir.resolve("repo")));
		Files.writeString(repo.dir.resolve("a.txt"), "older\n");
		repo.git("stash", "push", "-q", "-m", "older");
		Files.writeString(repo.dir.resolve("a.txt"), "newer\n");
		repo.git("stash", "push", "-q", "-m", "newer");
		return repo;
	}

	/** The main window on the repository, with settings under a fresh user.home, once its Branches tab lists the stashes. */
	private LogView2 mainWindow(GitFixture repo) throws Exception {
		Display display = MainWindowTest.display();
		System.setProperty("user.home", dir.resolve("home").toString());
		NorteRexHost host = MainWindowTest.host(display);
		// as a start that found Git
		host.getAppContext().getMainSettings().getPreferencesHost().getExecutables().setPath(Paths.get("/usr/bin/git"));
		LogView2 window = new LogView2(host.getActionRegistry());
		window.open();
		// a Git repository of the settings' list, as the start registers it
		RemoteStateUpdater.createForPath(repo.dir, host.getHgService(), FileFilters.DEFAULT, true, null);
		window.openRepository(WorkingTreeLocation.of(new ClientConfig(repo.dir)), null, CommitHolder.EMPTY);
		MainWindowTest.dispatchUntil(display, () -> window.getShownLog() != null && item(window.getShell(), ": older") != null, System.currentTimeMillis() + 30_000);
		return window;
	}

	/** The first row of a tree of the window whose text ends as given. */
	private static TreeItem item(Control control, String end) {
		if (control instanceof Tree) {
			List<TreeItem> items = new ArrayList<>(List.of(((Tree) control).getItems()));
			for (int i = 0; i < items.size(); i++) {
				if (items.get(i).getText().endsWith(end)) {
					return items.get(i);
				}
				items.addAll(List.of(items.get(i).getItems()));
			}
		}
		for (Control child : control instanceof Composite ? ((Composite) control).getChildren() : new Control[0]) {
			TreeItem found = item(child, end);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** As a click on the row does: its tree takes the focus and selects it. */
	private static void select(TreeItem row) {
		row.getParent().notifyListeners(SWT.FocusIn, new Event());
		row.getParent().setSelection(row);
		Event event = new Event();
		event.item = row;
		row.getParent().notifyListeners(SWT.Selection, event);
	}

	/** The enabled stash items of the row's context menu, as it opens. */
	private static List<String> stashItems(TreeItem row) {
		row.getParent().getMenu().notifyListeners(SWT.Show, new Event());
		List<String> items = new ArrayList<>();
		for (MenuItem item : row.getParent().getMenu().getItems()) {
			if (item.getText().contains("Stash") && item.isEnabled()) {
				items.add(item.getText());
			}
		}
		return items;
	}

	private static Shell projectWindow(Display display, Shell main) {
		for (Shell shell : display.getShells()) {
			if (shell != main && shell.isVisible() && shell.getText().startsWith("NorteRex")) {
				return shell;
			}
		}
		return null;
	}

	private static String git(GitFixture repo, String... args) {
		try {
			return repo.git(args);
		} catch (Exception e) {
			return e.toString();
		}
	}

	private static CommitId stash(GitFixture repo, String name) throws Exception {
		return CommitId.fromNonNullId(ObjectId.fromString(repo.git("rev-parse", name)));
	}
}

package norterex;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tree;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.miratra.q.gui.theme.Theme;
import com.miratra.q.gui.theme.ThemeManager;

/** Creating, renaming and deleting a local branch with the program's branch commands; checking out a remote branch over a local one; copying a remote's URL. */
class BranchCommandsTest {

	@TempDir
	Path dir;

	@Test
	void createsRenamesAndDeletesABranch() throws Exception {
		GitFixture repo = new GitFixture(dir);
		try (RepositoryClientEnvironment environment = repo.environments.createClientEnvironment(repo.repository)) {
			environment.newBranchCreateCommand().create(GitRef.branch("topic"), null, false, CommandListener.NONE);
		}
		assertEquals(repo.git("rev-parse", "master"), repo.git("rev-parse", "topic"));
		repo.run(new RenameBranchCommand(repo.repository, GitRef.branch("topic"), "feature"));
		assertEquals("feature\nmaster", repo.git("branch", "--format=%(refname:short)"));
		try (RepositoryClientEnvironment environment = repo.environments.createClientEnvironment(repo.repository)) {
			environment.newBranchDeleteCommand().delete(GitRef.branch("feature"), CommandListener.NONE);
		}
		assertEquals("master", repo.git("branch", "--format=%(refname:short)"));
	}

	/** Check Out of origin/dev while a local dev exists asks first: Cancel keeps the dialog open, Overwrite resets dev to origin/dev, tracking it. */
	@Test
	void checkingOutARemoteBranchOverALocalOneAsksFirst() throws Exception {
		Display display = MainWindowTest.display();
		ImageCache.setProvider(SwtImageProvider.create(display));
		GitFixture repo = new GitFixture(dir);
		repo.git("branch", "dev");
		repo.git("remote", "add", "origin", dir.toString());
		repo.commit("b.txt", "b\n", "remote work");
		repo.git("update-ref", "refs/remotes/origin/dev", "HEAD");
		GitRef remote = GitRef.remote("origin", "dev");
		CheckoutTargetDialog dialog;
		try (RepositoryClientEnvironment environment = repo.environments.createClientEnvironment(repo.repository)) {
			dialog = new CheckoutTargetDialog(Set.of(remote), Set.of(), Map.of(), Map.of(), RefStates.capture(environment.getRepositoryHandle()), () -> null);
		}
		List<String> seen = new ArrayList<>();
		display.asyncExec(() -> {
			checkOut(display, dialog, "Cancel", seen);
			seen.add(dialog.getShell() != null ? "still open" : "closed");
			checkOut(display, dialog, "Overwrite", seen);
		});
		List<CheckoutTarget> chosen = new ArrayList<>();
		dialog.open(new ResolveBranchTask(remote, dialog, target -> chosen.add((CheckoutTarget) target)));
		assertEquals(List.of("Overwrite|Cancel", "still open", "Overwrite|Cancel"), seen);
		repo.run(new CheckoutTargetCommand(repo.repository, chosen.get(0), null, null, () -> null, null));
		assertEquals(repo.git("rev-parse", "origin/dev"), repo.git("rev-parse", "dev"));
		assertEquals("origin/dev", repo.git("rev-parse", "--abbrev-ref", "dev@{upstream}"));
	}

	/** The project window's Stop Tracking, run through its registry on the branch selected in its Branches view, whose row counted the commits behind. */
	@Test
	void theProjectWindowStopsTrackingTheSelectedBranch() throws Exception {
		GitFixture repo = new GitFixture(Files.createDirectory(dir.resolve("work")));
		repo.git("init", "-q", "--bare", dir.resolve("remote.git").toString());
		repo.git("remote", "add", "origin", dir.resolve("remote.git").toString());
		repo.git("push", "-q", "-u", "origin", "master");
		repo.git("branch", "-q", "--track", "dev", "origin/master");
		repo.commit("b.txt", "b\n", "second");
		repo.git("push", "-q", "origin", "master");
		String userHome = System.getProperty("user.home");
		System.setProperty("user.home", dir.resolve("home").toString());
		try {
			Display display = MainWindowTest.display();
			EmptyWindow window = PullPushTest.projectWindow(display, repo);
			Shell shell = window.getShell();
			long end = System.currentTimeMillis() + 30_000;
			MainWindowTest.dispatchUntil(display, () -> PullPushTest.branchRows(shell).contains("dev <1 origin/master"), end);
			assertTrue(PullPushTest.branchRows(shell).contains("dev <1 origin/master"), PullPushTest.branchRows(shell).toString());
			PullPushTest.select(MainWindowTest.widgets(shell, Tree.class).get(1), "dev <1 origin/master");
			ActionBase stopTracking = ((RepositoryTab) window.getView()).toolbarContext.getMenuContext().getAction(CommandIds.branchResetTracking);
			assertTrue(stopTracking.isEnabled());
			stopTracking.perform();
			MainWindowTest.dispatchUntil(display, () -> PullPushTest.branchRows(shell).contains("dev"), end);
			assertTrue(PullPushTest.branchRows(shell).contains("dev"), PullPushTest.branchRows(shell).toString());
			assertEquals("", repo.git("branch", "--list", "dev", "--format=%(upstream)"));
			shell.dispose();
		} finally {
			System.setProperty("user.home", userHome);
		}
	}

	/** The project window: Reset... of its Branches view's menu, with a branch selected there, resets HEAD to that branch's commit once confirmed. */
	@Test
	void theProjectWindowResetsHeadToTheBranchSelectedInItsBranchesView() throws Exception {
		GitFixture repo = new GitFixture(Files.createDirectory(dir.resolve("work")));
		repo.git("branch", "dev");
		repo.commit("b.txt", "b\n", "second");
		String first = repo.git("rev-parse", "dev");
		String userHome = System.getProperty("user.home");
		System.setProperty("user.home", dir.resolve("home").toString());
		try {
			Display display = MainWindowTest.display();
			EmptyWindow window = PullPushTest.projectWindow(display, repo);
			Shell shell = window.getShell();
			long end = System.currentTimeMillis() + 60_000;
			MainWindowTest.dispatchUntil(display, () -> PullPushTest.branchRows(shell).contains("dev"), end);
			PullPushTest.select(MainWindowTest.widgets(shell, Tree.class).get(1), "dev");
			ActionBase reset = ((RepositoryTab) window.getView()).toolbarContext.getMenuContext().getAction(CommandIds.reset);
			MainWindowTest.dispatchUntil(display, reset::isEnabled, end);
			assertTrue(reset.isEnabled());
			PreferencesTest.once(display, end, "Reset", dialog -> PreferencesTest.find(dialog, Button.class, "Reset").notifyListeners(SWT.Selection, new Event()));
			reset.perform();
			MainWindowTest.dispatchUntil(display, () -> PullPushTest.readRef(repo.dir.resolve(".git/refs/heads/master")).equals(first), end);
			assertEquals("first", repo.git("log", "-1", "--format=%s"));
			shell.dispose();
		} finally {
			System.setProperty("user.home", userHome);
		}
	}

	/** The project window: Check Out... of its Branches view takes a branch or tag row, not a stash or a heading row, as the Log window's; with the repository row the picker's. */
	@Test
	void theProjectWindowsCheckOutTakesARefRowOfItsBranchesView() throws Exception {
		GitFixture repo = new GitFixture(Files.createDirectory(dir.resolve("work")));
		repo.git("branch", "dev");
		Files.writeString(repo.dir.resolve("a.txt"), "changed\n");
		repo.git("stash", "-q");
		String userHome = System.getProperty("user.home");
		System.setProperty("user.home", dir.resolve("home").toString());
		try {
			Display display = MainWindowTest.display();
			EmptyWindow window = PullPushTest.projectWindow(display, repo);
			Shell shell = window.getShell();
			long end = System.currentTimeMillis() + 60_000;
			MainWindowTest.dispatchUntil(display, () -> PullPushTest.branchRows(shell).contains("dev") && PullPushTest.branchRows(shell).stream().anyMatch(row -> row.contains("WIP on master")), end);
			String stash = PullPushTest.branchRows(shell).stream().filter(row -> row.contains("WIP on master")).findFirst().orElseThrow();
			String heading = PullPushTest.branchRows(shell).stream().filter(row -> row.startsWith("Local Branches")).findFirst().orElseThrow();
			ActionBase checkout = ((RepositoryTab) window.getView()).toolbarContext.getMenuContext().getAction(CommandIds.checkout);
			Map<String, Boolean> enabled = new java.util.LinkedHashMap<>();
			for (String row : List.of("dev", stash, heading, "dev")) {
				PullPushTest.select(MainWindowTest.widgets(shell, Tree.class).get(1), row);
				MainWindowTest.dispatchUntil(display, () -> false, System.currentTimeMillis() + 1_000);
				enabled.put(row, checkout.isEnabled());
			}
			PullPushTest.select(MainWindowTest.widgets(shell, Tree.class).get(0), repo.dir.getFileName().toString());
			MainWindowTest.dispatchUntil(display, checkout::isEnabled, end);
			enabled.put("repository", checkout.isEnabled());
			shell.dispose();
			assertEquals(Map.of("dev", true, stash, false, heading, false, "repository", true), enabled);
		} finally {
			System.setProperty("user.home", userHome);
		}
	}

	/** The project window: a double click on a branch in its Branches view checks that branch out through the Check Out command, once confirmed. */
	@Test
	void theProjectWindowChecksOutADoubleClickedBranch() throws Exception {
		GitFixture repo = new GitFixture(Files.createDirectory(dir.resolve("work")));
		repo.git("branch", "dev");
		onSelectedDev(repo, (display, window, branches) -> {
			long end = System.currentTimeMillis() + 30_000;
			PreferencesTest.doubleClickAndAnswer(display, branches, "dev", "Check Out", end, "Checkout");
			MainWindowTest.dispatchUntil(display, () -> PullPushTest.readRef(repo.dir.resolve(".git/HEAD")).equals("ref: refs/heads/dev"), end);
			assertEquals("dev", repo.git("branch", "--show-current"));
		});
	}

	/** The project window: the Delete key on a branch in its Branches tree asks to delete that branch (not the remote) and deletes it; the tree keeps its rows. */
	@Test
	void theProjectWindowDeletesABranchByTheDeleteKey() throws Exception {
		GitFixture repo = new GitFixture(Files.createDirectory(dir.resolve("work")));
		repo.git("branch", "dev");
		repo.git("remote", "add", "origin", "https://example.com/origin.git");
		onSelectedDev(repo, (display, window, branches) -> {
			long end = System.currentTimeMillis() + 30_000;
			// each question that opens is noted and answered with its Delete button
			List<String> opened = new ArrayList<>();
			Runnable[] answer = new Runnable[1];
			answer[0] = () -> {
				display.timerExec(1_000, answer[0]);
				for (Shell dialog : display.getShells()) {
					if (dialog.isVisible() && dialog != window && PreferencesTest.find(dialog, Button.class, "Delete") != null) {
						opened.add(dialog.getText());
						PreferencesTest.find(dialog, Button.class, "Delete").notifyListeners(SWT.Selection, null);
					}
				}
			};
			display.timerExec(1_000, answer[0]);
			Event key = new Event();
			key.keyCode = SWT.DEL;
			key.character = SWT.DEL;
			branches.notifyListeners(SWT.KeyDown, key);
			MainWindowTest.dispatchUntil(display, () -> !opened.isEmpty(), end);
			assertEquals(List.of("Delete Branch"), opened);
			assertTrue(PullPushTest.branchRows(window).contains("master"));
			MainWindowTest.dispatchUntil(display, () -> !PullPushTest.branchRows(window).contains("dev"), end);
			display.timerExec(-1, answer[0]);
			assertEquals("master", repo.git("branch", "--format=%(refname:short)"));
		});
	}

	/** The project window: F7, the key of Add Branch, pressed on the selected branch runs Add Branch; its menu item shows the key. */
	@Test
	void theProjectWindowRunsAddBranchByItsKey() throws Exception {
		GitFixture repo = new GitFixture(Files.createDirectory(dir.resolve("work")));
		repo.git("branch", "dev");
		onSelectedDev(repo, (display, window, branches) -> {
			List<String> opened = new ArrayList<>();
			long end = System.currentTimeMillis() + 30_000;
			PreferencesTest.once(display, end, "Add Branch", dialog -> { opened.add(dialog.getText()); dialog.close(); });
			Event key = new Event();
			key.keyCode = SWT.F7;
			branches.notifyListeners(SWT.KeyDown, key);
			MainWindowTest.dispatchUntil(display, () -> !opened.isEmpty(), end);
			assertEquals(List.of("Add Branch"), opened);
			assertEquals("Add Branch\tF7", MercurialTest.menuItem(window.getMenuBar(), "Branch", "Add Branch").getText());
		});
	}

	/** The project window: a typed "h" keeps the Branches rows whose text shows an "h"; the Delete key then leaves the selected branch the filter hid. */
	@Test
	void theProjectWindowsDeleteKeyLeavesABranchTheFilterHides() throws Exception {
		GitFixture repo = new GitFixture(Files.createDirectory(dir.resolve("work")));
		repo.git("branch", "dev");
		onSelectedDev(repo, (display, window, branches) -> {
			// a question that opens is noted and closed
			List<String> opened = new ArrayList<>();
			display.timerExec(2_000, () -> List.of(window.getShells()).forEach(dialog -> { opened.add(dialog.getText()); dialog.close(); }));
			for (char typed : new char[] {'h', SWT.DEL}) {
				Event key = new Event();
				key.keyCode = typed;
				key.character = typed;
				branches.notifyListeners(SWT.KeyDown, key);
			}
			assertEquals(List.of("work", "Local Branches (1)"), PullPushTest.branchRows(window));
			MainWindowTest.dispatchUntil(display, () -> !opened.isEmpty(), System.currentTimeMillis() + 3_000);
			assertEquals(List.of(), opened);
			assertEquals("dev\nmaster", repo.git("branch", "--format=%(refname:short)"));
		});
	}

	/** The project window's Copy URL, run through its registry on each remote selected in its Branches view, copies that remote's URL. */
	@Test
	void theProjectWindowCopiesTheSelectedRemotesUrl() throws Exception {
		GitFixture repo = new GitFixture(Files.createDirectory(dir.resolve("work")));
		repo.git("remote", "add", "origin", "https://example.com/origin.git");
		repo.git("remote", "add", "upstream", "https://example.com/upstream.git");
		String userHome = System.getProperty("user.home");
		System.setProperty("user.home", dir.resolve("home").toString());
		try {
			Display display = MainWindowTest.display();
			EmptyWindow window = PullPushTest.projectWindow(display, repo);
			Shell shell = window.getShell();
			MainWindowTest.dispatchUntil(display, () -> PullPushTest.branchRows(shell).contains("upstream"), System.currentTimeMillis() + 30_000);
			ActionBase copyUrl = ((RepositoryTab) window.getView()).toolbarContext.getMenuContext().getAction(CommandIds.remoteCopyUrl);
			for (String remote : List.of("upstream", "origin")) {
				PullPushTest.select(MainWindowTest.widgets(shell, Tree.class).get(1), remote);
				assertTrue(copyUrl.isEnabled());
				copyUrl.perform();
				Clipboard clipboard = new Clipboard(display);
				assertEquals(repo.git("remote", "get-url", remote), clipboard.getContents(TextTransfer.getInstance()));
				clipboard.dispose();
			}
			shell.dispose();
		} finally {
			System.setProperty("user.home", userHome);
		}
	}

	/** The project window's View > Show Unversioned Files, Copy Name and File > Log, run through its registry on the file selected in its Files table; a compare mode chosen from the Changes pane's context menu is marked on its tool bar. */
	@Test
	void theProjectWindowActsOnTheSelectedFile() throws Exception {
		GitFixture repo = new GitFixture(Files.createDirectory(dir.resolve("work")));
		repo.commit("top.txt", "top\n", "top");
		Files.writeString(repo.dir.resolve("top.txt"), "top\nstaged\n");
		repo.git("add", "top.txt");
		Files.writeString(repo.dir.resolve("top.txt"), "top\nstaged\nchanged\n");
		Files.writeString(repo.dir.resolve("new.txt"), "new\n");
		String userHome = System.getProperty("user.home");
		System.setProperty("user.home", dir.resolve("home").toString());
		try {
			Display display = MainWindowTest.display();
			EmptyWindow window = PullPushTest.projectWindow(display, repo);
			Shell shell = window.getShell();
			org.eclipse.swt.widgets.Table files = MainWindowTest.widgets(shell, org.eclipse.swt.widgets.Table.class).get(0);
			java.util.function.Supplier<List<String>> rows = () -> List.of(files.getItems()).stream().map(item -> item.getText(0)).sorted().toList();
			long end = System.currentTimeMillis() + 30_000;
			// the refreshes of the opening (git's index refresh writes the index, which refreshes again) over
			MainWindowTest.dispatchUntil(display, () -> rows.get().equals(List.of("new.txt", "top.txt")) && ((RepositoryTab) window.getView()).isIdle(), end);
			assertEquals(List.of("new.txt", "top.txt"), rows.get());
			ActionContext actions = ((RepositoryTab) window.getView()).toolbarContext.getContext();
			actions.getAction(CommandIds.viewUnversioned).perform();
			MainWindowTest.dispatchUntil(display, () -> rows.get().equals(List.of("top.txt")), end);
			assertEquals(List.of("top.txt"), rows.get());
			actions.getAction(CommandIds.viewUnchanged).perform();
			MainWindowTest.dispatchUntil(display, () -> rows.get().equals(List.of("a.txt", "top.txt")), end);
			assertEquals(List.of("a.txt", "top.txt"), rows.get());
			files.setSelection(List.of(files.getItems()).stream().map(item -> item.getText(0)).toList().indexOf("a.txt"));
			files.notifyListeners(SWT.FocusIn, new Event());
			files.notifyListeners(SWT.Selection, new Event());
			assertFalse(actions.getAction(CommandIds.stage).isEnabled());
			actions.getAction(CommandIds.viewUnchanged).perform();
			MainWindowTest.dispatchUntil(display, () -> rows.get().equals(List.of("top.txt")), end);
			assertEquals(List.of("top.txt"), rows.get());
			files.setSelection(0);
			files.notifyListeners(SWT.FocusIn, new Event());
			files.notifyListeners(SWT.Selection, new Event());
			// Changes > Index vs. HEAD, chosen while top.txt loads, shows its staged line without its unstaged one; Automatic shows that again.
			actions.getAction(CommandIds.previewCompareHeadVsIndex).perform();
			java.util.function.Predicate<String> shown = line -> MainWindowTest.widgets(shell, org.eclipse.swt.custom.StyledText.class).stream().anyMatch(text -> text.getText().contains(line));
			java.util.function.BooleanSupplier unstaged = () -> shown.test("changed");
			MainWindowTest.dispatchUntil(display, () -> shown.test("staged") && !unstaged.getAsBoolean(), end);
			assertFalse(unstaged.getAsBoolean());
			assertTrue(actions.getAction(CommandIds.stage).isEnabled() && actions.getAction(CommandIds.open).isEnabled());
			actions.getAction(CommandIds.copyName).perform();
			Clipboard clipboard = new Clipboard(display);
			assertEquals("top.txt", clipboard.getContents(TextTransfer.getInstance()));
			clipboard.dispose();
			actions.getAction(CommandIds.previewCompareAutomatic).perform();
			MainWindowTest.dispatchUntil(display, unstaged, end);
			assertTrue(unstaged.getAsBoolean());
			// Index vs. HEAD chosen from the text's context menu is marked on the pane's tool bar too
			List<org.eclipse.swt.widgets.Menu> menus = new ArrayList<>();
			org.eclipse.swt.widgets.Listener onShow = e -> {
				if (e.widget instanceof org.eclipse.swt.widgets.Menu menu) {
					menus.add(menu);
				}
			};
			display.addFilter(SWT.Show, onShow);
			MainWindowTest.widgets(shell, org.eclipse.swt.custom.StyledText.class).stream().filter(text -> text.getText().contains("changed")).findFirst().orElseThrow().notifyListeners(SWT.MenuDetect, new Event());
			MainWindowTest.dispatchUntil(display, () -> !menus.isEmpty(), end);
			display.removeFilter(SWT.Show, onShow);
			org.eclipse.swt.widgets.MenuItem headVsIndex = List.of(menus.get(0).getItems()).stream().filter(item -> item.getText().startsWith("Index vs. HEAD")).findFirst().orElseThrow();
			headVsIndex.setSelection(true);
			headVsIndex.notifyListeners(SWT.Selection, new Event());
			menus.get(0).setVisible(false);
			java.util.function.Predicate<String> pressed = label -> MainWindowTest.widgets(shell, org.eclipse.swt.widgets.ToolBar.class).stream().flatMap(bar -> List.of(bar.getItems()).stream())
					.anyMatch(item -> item.getText().equals(label) && item.getSelection());
			MainWindowTest.dispatchUntil(display, () -> pressed.test("Index vs. HEAD"), end);
			assertTrue(pressed.test("Index vs. HEAD") && !pressed.test("Automatic"));
			ActionBase log = actions.getAction(CommandIds.log);
			assertTrue(log.isEnabled());
			log.perform();
			MainWindowTest.dispatchUntil(display, () -> List.of(display.getShells()).stream().anyMatch(s -> s.getText().contains("top.txt")), end);
			assertTrue(List.of(display.getShells()).stream().anyMatch(s -> s.getText().contains("top.txt")), List.of(display.getShells()).stream().map(Shell::getText).toList().toString());
			// the file's log window too, which another test would find open
			List.of(display.getShells()).stream().filter(s -> s.getText().contains("top.txt")).forEach(Shell::dispose);
			shell.dispose();
		} finally {
			System.setProperty("user.home", userHome);
		}
	}

	/** The project window's Rebase HEAD To...: the other branch's commit clicked in its chooser enables Rebase, which puts HEAD onto that commit. */
	@Test
	void theProjectWindowRebasesACommitPickedInItsChooser() throws Exception {
		GitFixture repo = new GitFixture(Files.createDirectory(dir.resolve("work")));
		repo.git("checkout", "-q", "-b", "dev");
		repo.commit("b.txt", "b\n", "on dev");
		repo.git("checkout", "-q", "master");
		repo.commit("c.txt", "c\n", "on master");
		String master = repo.git("rev-parse", "master");
		onSelectedDev(repo, (display, window, branches) -> {
			long end = System.currentTimeMillis() + 30_000;
			PreferencesTest.once(display, end, "Rebase HEAD to", dialog -> pickAndRebase(display, dialog, 0, end, "Rebase"));
			runWhenEnabled(display, window, end, "Branch", "Rebase", "Rebase HEAD To");
			MainWindowTest.dispatchUntil(display, () -> !PullPushTest.readRef(repo.dir.resolve(".git/refs/heads/master")).equals(master), end);
			assertEquals("on master\non dev\nfirst", repo.git("log", "--format=%s", "master"));
		});
	}

	/** The project window's Local > Reset...: its chooser keeps Reset disabled while no commit is picked; the older commit then clicked enables it, and Reset moves HEAD there. */
	@Test
	void theProjectWindowResetsToTheCommitPickedInItsChooser() throws Exception {
		GitFixture repo = new GitFixture(Files.createDirectory(dir.resolve("work")));
		String first = repo.git("rev-parse", "HEAD");
		repo.commit("b.txt", "b\n", "second");
		repo.git("branch", "dev");
		onSelectedDev(repo, (display, window, branches) -> {
			long end = System.currentTimeMillis() + 60_000;
			PreferencesTest.once(display, end, "Reset", dialog -> pickAndPress(display, dialog, 2, 1, "Reset", true, false, end));
			runWhenEnabled(display, window, end, "Local", "Reset...");
			MainWindowTest.dispatchUntil(display, () -> PullPushTest.readRef(repo.dir.resolve(".git/refs/heads/master")).equals(first), end);
			assertEquals(first, repo.git("rev-parse", "HEAD"));
		});
	}

	/** The project window's Branch > Merge..., Cherry-Pick... and Revert... open their choosers of the repository's commits: dev's commit picked, Create Merge Commit makes the merge commit and Cherry-Pick & Commit its copy on HEAD; HEAD's commit picked, Commit the reverted changes reverts it. */
	@Test
	void theProjectWindowMergesCherryPicksAndRevertsTheCommitPickedInItsChooser() throws Exception {
		for (String[] job : new String[][] {{"Merge", "0", "Create Merge Commit", "Merge commit"}, {"Cherry-Pick", "0", "Cherry-Pick && Commit", "on dev"},
				{"Revert", "1", "Commit the reverted changes", "Revert \"on master\""}}) {
			GitFixture repo = new GitFixture(Files.createDirectory(dir.resolve(job[0])));
			repo.git("branch", "dev");
			repo.commit("c.txt", "c\n", "on master");
			repo.git("checkout", "-q", "dev");
			// a second later, so that the chooser lists dev's commit first, HEAD's second
			Thread.sleep(1_100);
			repo.commit("b.txt", "b\n", "on dev");
			repo.git("checkout", "-q", "master");
			String head = repo.git("rev-parse", "HEAD");
			onSelectedDev(repo, (display, window, branches) -> {
				long end = System.currentTimeMillis() + 60_000;
				PreferencesTest.once(display, end, job[0], dialog -> pickAndPress(display, dialog, 3, Integer.parseInt(job[1]), job[2], false, false, end));
				runWhenEnabled(display, window, end, "Branch", job[0] + "...");
				MainWindowTest.dispatchUntil(display, () -> !PullPushTest.readRef(repo.dir.resolve(".git/refs/heads/master")).equals(head), end);
				assertTrue(repo.git("log", "-1", "--format=%s").startsWith(job[3]), repo.git("log", "-1", "--format=%s"));
			});
		}
	}

	/** The project window's Branch > Revert... with revert.commitMessageTemplate set commits the reverted changes with the template's message. */
	@Test
	void theProjectWindowsRevertCommitsWithTheConfiguredMessageTemplate() throws Exception {
		GitFixture repo = new GitFixture(Files.createDirectory(dir.resolve("repo")));
		repo.git("branch", "dev");
		repo.commit("c.txt", "c\n", "on master");
		String head = repo.git("rev-parse", "HEAD");
		System.setProperty("norterex.revert.commitMessageTemplate", "Undo ${sha}");
		try {
			onSelectedDev(repo, (display, window, branches) -> {
				long end = System.currentTimeMillis() + 60_000;
				PreferencesTest.once(display, end, "Revert", dialog -> pickAndPress(display, dialog, 2, 0, "Commit the reverted changes", false, false, end));
				runWhenEnabled(display, window, end, "Branch", "Revert...");
				MainWindowTest.dispatchUntil(display, () -> !PullPushTest.readRef(repo.dir.resolve(".git/refs/heads/master")).equals(head), end);
				assertEquals("Undo " + head, repo.git("log", "-1", "--format=%s"));
			});
		} finally {
			System.clearProperty("norterex.revert.commitMessageTemplate");
		}
	}

	/** The project window's Branch > Merge..., Revert... and Cherry-Pick... choosers, a commit picked, paint the commits HEAD does not contain in the highlight colour (the line between dev's two, the dot of a single commit whose parent is HEAD), and HEAD's history not. */
	@Test
	void theProjectWindowsMergeRevertAndCherryPickChoosersMarkTheCommitsHeadDoesNotContain() throws Exception {
		GitFixture repo = new GitFixture(Files.createDirectory(dir.resolve("work")));
		repo.git("branch", "dev");
		repo.commit("c.txt", "c\n", "on master");
		repo.git("checkout", "-q", "dev");
		// a second later each, so that the chooser lists single's commit first, HEAD (its parent) second, dev's two next
		Thread.sleep(1_100);
		repo.commit("b.txt", "b\n", "on dev");
		Thread.sleep(1_100);
		repo.commit("d.txt", "d\n", "again on dev");
		// a single commit on a branch of its own, whose parent is HEAD
		repo.git("checkout", "-q", "-b", "single", "master");
		Thread.sleep(1_100);
		repo.commit("e.txt", "e\n", "single");
		repo.git("checkout", "-q", "master");
		onSelectedDev(repo, (display, window, branches) -> {
			// the program's colours, as its startup sets them
			ThemeManager themes = ThemeManager.get(display);
			Theme before = themes.getTheme();
			themes.setTheme(ThemeColors.createTheme(display));
			try {
				RGB highlight = new DisplayRef(display).getColor("highlight").getRGB();
				for (String job : new String[] { "Merge", "Revert", "Cherry-Pick" }) {
					long end = System.currentTimeMillis() + 60_000;
					List<Shell> shown = new ArrayList<>();
					List<Integer> painted = new ArrayList<>();
					PreferencesTest.once(display, end, job, dialog -> {
						shown.add(dialog);
						cancelOncePainted(display, dialog, highlight, List.of(0, 2, 3), painted, end);
					});
					runWhenEnabled(display, window, end, "Branch", job + "...");
					MainWindowTest.dispatchUntil(display, () -> !shown.isEmpty() && shown.get(0).isDisposed(), end);
					assertEquals(List.of(0, 2, 3), painted, job);
				}
			} finally {
				themes.setTheme(before);
			}
		});
	}

	/** The project window's Merge... of a commit ahead of HEAD asks first whether to fast-forward: Fast-Forward moves HEAD to the commit, without a merge commit. */
	@Test
	void theProjectWindowFastForwardsToTheCommitPickedInItsMergeChooserAfterAsking() throws Exception {
		GitFixture repo = new GitFixture(Files.createDirectory(dir.resolve("work")));
		repo.git("checkout", "-q", "-b", "dev");
		repo.commit("b.txt", "b\n", "on dev");
		String dev = repo.git("rev-parse", "HEAD");
		repo.git("checkout", "-q", "master");
		onSelectedDev(repo, (display, window, branches) -> {
			long end = System.currentTimeMillis() + 60_000;
			PreferencesTest.once(display, end, "Merge", dialog -> pickAndPress(display, dialog, 2, 0, "Create Merge Commit", false, false, end));
			MainWindowTest.press(display, end, "Fast-Forward");
			runWhenEnabled(display, window, end, "Branch", "Merge...");
			MainWindowTest.dispatchUntil(display, () -> PullPushTest.readRef(repo.dir.resolve(".git/refs/heads/master")).equals(dev), end);
			assertEquals(dev, repo.git("rev-parse", "master"));
		});
	}

	/** The project window's Rebase HEAD To... a second time: its chooser lists the commit made onto dev since the first rebase, and Rebase puts HEAD onto it. */
	@Test
	void theProjectWindowsSecondRebaseTakesACommitMadeSinceTheFirst() throws Exception {
		GitFixture repo = new GitFixture(Files.createDirectory(dir.resolve("work")));
		repo.git("branch", "dev");
		repo.commit("c.txt", "c\n", "on master");
		String userHome = System.getProperty("user.home");
		System.setProperty("user.home", dir.resolve("home").toString());
		try {
			Display display = MainWindowTest.display();
			EmptyWindow window = PullPushTest.projectWindow(display, repo);
			BranchPanelModel selection = ((RepositoryTab) window.getView()).fileTableController;
			long end = System.currentTimeMillis() + 120_000;
			for (String subject : new String[] { "on dev", "again on dev" }) {
				// once the window knows HEAD (after the first rebase), a commit is made onto dev beside it
				String master = repo.git("rev-parse", "master");
				MainWindowTest.dispatchUntil(display, () -> selection.getSingleSelection() != null && master.equals(selection.getSingleSelection().getHeadCommit().getId()), end);
				repo.git("update-ref", "refs/heads/dev", repo.git("commit-tree", "-p", "dev", "-m", subject, "dev^{tree}"));
				PreferencesTest.once(display, end, "Rebase HEAD to", dialog -> pickAndRebase(display, dialog, 0, end, "Rebase"));
				runWhenEnabled(display, window.getShell(), end, "Branch", "Rebase", "Rebase HEAD To");
				MainWindowTest.dispatchUntil(display, () -> !PullPushTest.readRef(repo.dir.resolve(".git/refs/heads/master")).equals(master), end);
			}
			assertEquals("on master\nagain on dev\non dev\nfirst", repo.git("log", "--format=%s", "master"));
			window.getShell().dispose();
		} finally {
			System.setProperty("user.home", userHome);
		}
	}

	/** The project window's Rebase HEAD To... opened again with no change between: the chooser keeps the log it loaded first and shows it, a commit clicked there is rebased onto. */
	@Test
	void theProjectWindowsChooserOpenedAgainKeepsItsLog() throws Exception {
		GitFixture repo = new GitFixture(Files.createDirectory(dir.resolve("work")));
		repo.git("branch", "dev");
		repo.commit("c.txt", "c\n", "on master");
		repo.git("update-ref", "refs/heads/dev", repo.git("commit-tree", "-p", "dev", "-m", "on dev", "dev^{tree}"));
		String master = repo.git("rev-parse", "master");
		String userHome = System.getProperty("user.home");
		System.setProperty("user.home", dir.resolve("home").toString());
		try {
			Display display = MainWindowTest.display();
			EmptyWindow window = PullPushTest.projectWindow(display, repo);
			LogChooserContext chooser = ((RepositoryTab) window.getView()).repoView.getChooserContext();
			long end = System.currentTimeMillis() + 120_000;
			MainWindowTest.dispatchUntil(display, () -> ((RepositoryTab) window.getView()).fileTableController.getSingleSelection() != null, end);
			List<Object> logs = new ArrayList<>();
			for (String press : new String[] { "Cancel", "Rebase" }) {
				List<Shell> shown = new ArrayList<>();
				PreferencesTest.once(display, end, "Rebase HEAD to", dialog -> {
					shown.add(dialog);
					if (press.equals("Rebase")) {
						// read while the chooser is open: once its rebase has ended the log is rightly stale
						logs.add(chooser.getDiffContext());
					}
					pickAndRebase(display, dialog, 0, end, press);
				});
				runWhenEnabled(display, window.getShell(), end, "Branch", "Rebase", "Rebase HEAD To");
				MainWindowTest.dispatchUntil(display, () -> !shown.isEmpty() && shown.get(0).isDisposed(), end);
				if (press.equals("Cancel")) {
					logs.add(chooser.getDiffContext());
				}
			}
			MainWindowTest.dispatchUntil(display, () -> !PullPushTest.readRef(repo.dir.resolve(".git/refs/heads/master")).equals(master), end);
			assertEquals("on master\non dev\nfirst", repo.git("log", "--format=%s", "master"));
			assertSame(logs.get(0), logs.get(1));
			window.getShell().dispose();
		} finally {
			System.setProperty("user.home", userHome);
		}
	}

	/** The project window's Outgoing view: Rebase HEAD To... of its menu, on the commit of a master ahead of and behind origin/master, rebases master onto origin/master once confirmed. */
	@Test
	void theProjectWindowsOutgoingViewRebasesHeadOntoItsUpstream() throws Exception {
		GitFixture repo = new GitFixture(Files.createDirectory(dir.resolve("work")));
		repo.git("init", "-q", "--bare", dir.resolve("remote.git").toString());
		repo.git("remote", "add", "origin", dir.resolve("remote.git").toString());
		repo.git("push", "-q", "-u", "origin", "master");
		repo.commit("r.txt", "r\n", "remote");
		repo.git("push", "-q");
		repo.git("reset", "-q", "--hard", "HEAD~1");
		repo.commit("l.txt", "l\n", "local");
		String local = repo.git("rev-parse", "master");
		String userHome = System.getProperty("user.home");
		System.setProperty("user.home", dir.resolve("home").toString());
		try {
			Display display = MainWindowTest.display();
			EmptyWindow window = PullPushTest.projectWindow(display, repo);
			ActionBase rebase = ((RepositoryTab) window.getView()).toolbarContext.getFileContext().getAction(CommandIds.rebaseHeadTo);
			long end = System.currentTimeMillis() + 60_000;
			// the outgoing commit selected as a click selects it, once the Outgoing view lists it
			MainWindowTest.dispatchUntil(display, () -> {
				for (Table table : MainWindowTest.widgets(window.getShell(), Table.class)) {
					for (TableItem item : table.getItems()) {
						if (item.getText().trim().startsWith("local (") && table.getSelectionCount() == 0) {
							table.setSelection(item);
							table.notifyListeners(SWT.FocusIn, new Event());
							table.notifyListeners(SWT.Selection, new Event());
						}
					}
				}
				return rebase.isEnabled();
			}, end);
			PreferencesTest.once(display, end, "Rebase HEAD to Selected Commit",
					dialog -> PreferencesTest.find(dialog, Button.class, "Rebase HEAD to").notifyListeners(SWT.Selection, new Event()));
			rebase.perform();
			MainWindowTest.dispatchUntil(display, () -> !PullPushTest.readRef(repo.dir.resolve(".git/refs/heads/master")).equals(local)
					&& !Files.exists(repo.dir.resolve(".git/rebase-merge")), end);
			assertEquals("local\nremote\nfirst", repo.git("log", "--format=%s", "master"));
			window.getShell().dispose();
		} finally {
			System.setProperty("user.home", userHome);
		}
	}

	/** Once the chooser's list is checked (Rebase disabled), clicks its rows in turn, as a user tries them, until Rebase is enabled, and presses the given button. */
	private static void pickAndRebase(Display display, Shell dialog, int clicks, long end, String press) {
		if (dialog.isDisposed()) {
			return;
		}
		if (System.currentTimeMillis() > end) {
			dialog.close();
			return;
		}
		Button rebase = PreferencesTest.find(dialog, Button.class, "Rebase");
		if (clicks > 0 && rebase.isEnabled()) {
			PreferencesTest.find(dialog, Button.class, press).notifyListeners(SWT.Selection, new Event());
			return;
		}
		int next = rebase.isEnabled() ? clicks : clicks + 1;
		if (!rebase.isEnabled()) {
			org.eclipse.swt.widgets.Canvas rows = MainWindowTest.widgets(dialog, org.eclipse.swt.widgets.Canvas.class).get(0);
			Event click = new Event();
			click.button = 1;
			click.y = clicks % 3 * 22 + 11;
			rows.notifyListeners(SWT.MouseDown, click);
			rows.notifyListeners(SWT.MouseUp, click);
		}
		display.timerExec(200, () -> pickAndRebase(display, dialog, next, end, press));
	}

	/**
	 * Once the chooser lists its rows (and, where asked, has disabled the button while none is
	 * picked), clicks the row until the button is enabled, and presses it; closed when the budget
	 * runs out.
	 */
	private static void pickAndPress(Display display, Shell dialog, int rows, int row, String button, boolean noneFirst, boolean clicked, long end) {
		if (dialog.isDisposed() || System.currentTimeMillis() > end) {
			if (!dialog.isDisposed()) {
				dialog.close();
			}
			return;
		}
		Button press = PreferencesTest.find(dialog, Button.class, button);
		List<org.eclipse.swt.widgets.Canvas> list = MainWindowTest.widgets(dialog, org.eclipse.swt.widgets.Canvas.class);
		if (clicked && press.isEnabled()) {
			press.notifyListeners(SWT.Selection, new Event());
			return;
		}
		boolean click = press != null && !list.isEmpty() && list.get(0).getVerticalBar().getMaximum() == rows && (clicked || !noneFirst || !press.isEnabled());
		if (click) {
			Event event = new Event();
			event.button = 1;
			event.y = row * 22 + 11;
			list.get(0).notifyListeners(SWT.MouseDown, event);
			list.get(0).notifyListeners(SWT.MouseUp, event);
		}
		display.timerExec(200, () -> pickAndPress(display, dialog, rows, row, button, noneFirst, clicked || click, end));
	}

	/** Reads the rows of the chooser's graph whose lanes are painted in the colour until they are the given ones (or the budget runs out), then cancels the chooser. */
	private static void cancelOncePainted(Display display, Shell dialog, RGB colour, List<Integer> rows, List<Integer> painted, long end) {
		if (dialog.isDisposed()) {
			return;
		}
		org.eclipse.swt.widgets.Canvas graph = MainWindowTest.widgets(dialog, org.eclipse.swt.widgets.Canvas.class).get(0);
		// the first row picked, as a user picks a commit (the marks follow a change of the picked commits)
		Event click = new Event();
		click.button = 1;
		click.y = 11;
		graph.notifyListeners(SWT.MouseDown, click);
		graph.notifyListeners(SWT.MouseUp, click);
		Point size = graph.getSize();
		Image image = new Image(display, size.x, size.y);
		GC gc = new GC(image);
		graph.print(gc);
		gc.dispose();
		ImageData data = image.getImageData();
		image.dispose();
		painted.clear();
		for (int y = 0; y < size.y; y++) {
			for (int x = 0; x < Math.min(size.x, 60); x++) {
				if (data.palette.getRGB(data.getPixel(x, y)).equals(colour) && !painted.contains(y / 22)) {
					painted.add(y / 22);
				}
			}
		}
		if (painted.equals(rows) || System.currentTimeMillis() > end) {
			PreferencesTest.find(dialog, Button.class, "Cancel").notifyListeners(SWT.Selection, new Event());
			return;
		}
		display.timerExec(200, () -> cancelOncePainted(display, dialog, colour, rows, painted, end));
	}

	/** Presses Checkout, then in the question that opens notes the buttons and presses the answer. */
	private static void checkOut(Display display, CheckoutTargetDialog dialog, String answer, List<String> seen) {
		display.asyncExec(() -> {
			for (Shell shell : display.getShells()) {
				if (!shell.isDisposed() && shell.isVisible() && shell != dialog.getShell() && shell.getText().equals("Check Out")) {
					Button overwrite = PreferencesTest.find(shell, Button.class, "Overwrite");
					Button cancel = PreferencesTest.find(shell, Button.class, "Cancel");
					seen.add((overwrite != null ? "Overwrite" : "-") + "|" + (cancel != null ? "Cancel" : "-"));
					(answer.equals("Overwrite") ? overwrite : cancel).notifyListeners(SWT.Selection, null);
				}
			}
		});
		PreferencesTest.find(dialog.getShell(), Button.class, "Checkout").notifyListeners(SWT.Selection, null);
	}

	/** Selects the menu bar's item once it is enabled, as a user waits for it (selected while disabled it does nothing). */
	private static void runWhenEnabled(Display display, Shell window, long end, String... path) throws InterruptedException {
		MainWindowTest.dispatchUntil(display, () -> MercurialTest.menuItem(window.getMenuBar(), path).isEnabled(), end);
		MercurialTest.menuItem(window.getMenuBar(), path).notifyListeners(SWT.Selection, new Event());
	}

	/** Opens the project window on the repository, selects the branch dev in its Branches tree and runs the check; the window is closed after it. */
	private void onSelectedDev(GitFixture repo, BranchCheck check) throws Exception {
		String userHome = System.getProperty("user.home");
		System.setProperty("user.home", dir.resolve("home").toString());
		try {
			Display display = MainWindowTest.display();
			EmptyWindow window = PullPushTest.projectWindow(display, repo);
			MainWindowTest.dispatchUntil(display, () -> PullPushTest.branchRows(window.getShell()).contains("dev"), System.currentTimeMillis() + 30_000);
			Tree branches = MainWindowTest.widgets(window.getShell(), Tree.class).get(1);
			PullPushTest.select(branches, "dev");
			try {
				check.accept(display, window.getShell(), branches);
			} finally {
				window.getShell().dispose();
			}
		} finally {
			System.setProperty("user.home", userHome);
		}
	}

	private interface BranchCheck {
		void accept(Display display, Shell window, Tree branches) throws Exception;
	}
}

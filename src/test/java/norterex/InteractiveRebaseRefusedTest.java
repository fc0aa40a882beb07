package norterex;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** An interactive rebase that git refuses fails with git's error instead of counting as done; one the user cancels ends quietly; the project window's Rebase Interactive From rewrites the commits after the selected outgoing commit; Modify or Split Commit's Split undoes the commit it stops at. */
class InteractiveRebaseRefusedTest {

	@TempDir
	Path dir;

	@Test
	void unstagedChangesFailTheRebase() throws Exception {
		GitFixture repo = new GitFixture(dir);
		String first = repo.git("rev-parse", "HEAD");
		repo.commit("b.txt", "b\n", "second");
		Files.writeString(dir.resolve("a.txt"), "changed\n");
		RebaseCommand command = new RebaseCommand(repo.environments.createClientEnvironment(repo.repository));
		Consumer<Map> editor = environment -> environment.put("GIT_SEQUENCE_EDITOR", "true");
		OperationFailedException error = assertThrows(OperationFailedException.class,
				() -> command.interactiveRebase(new CommitIdView(ShaUtils.parse(first)), null, false, editor, CommandListener.NONE, ProgressDisplay.NONE));
		assertTrue(String.valueOf(error.getMessage()).contains("unstaged changes"), error::getMessage);
		assertEquals("changed\n", Files.readString(dir.resolve("a.txt")));
	}

	/** The main window's Rebase Interactive From on the selected commit, its list cancelled: no error dialog, the branch and working tree as before. */
	@Test
	void cancelInTheListEndsWithoutError() throws Exception {
		final Display display = MainWindowTest.display();
		final String userHome = System.getProperty("user.home");
		System.setProperty("user.home", dir.resolve("home").toString());
		try {
			GitFixture repo = new GitFixture(Files.createDirectories(dir.resolve("repo")));
			CommitId first = CommitId.fromNonNullId(ObjectId.fromString(repo.git("rev-parse", "HEAD")));
			repo.commit("b.txt", "b\n", "second");
			repo.commit("c.txt", "c\n", "third");
			String head = repo.git("rev-parse", "HEAD");
			// the command server the helper git starts as its sequence editor reports to, as the start installs it
			CommandServer server = new CommandServer();
			server.register(new RebaseInteractiveHandler());
			LogView2 window = new LogView2(MainWindowTest.host(display, server.getPort()).getActionRegistry());
			window.open();
			window.openRepository(WorkingTreeLocation.of(new ClientConfig(repo.dir)), null, CommitHolder.EMPTY);
			long end = System.currentTimeMillis() + 60_000;
			MainWindowTest.dispatchUntil(display, () -> window.getShownLog() != null && window.getShownLog().getRootFilter() != null, end);
			window.getShownLog().nodeCacheManager.getController().selectCommit(first);
			ActionBase rebase = window.getShownLog().actions.getPanelMap().getAction(CommandIds.rebaseInteractive);
			MainWindowTest.dispatchUntil(display, rebase::isEnabled, end);
			// the dialogs wait in event loops of their own: the list is cancelled, any other dialog noted and closed
			List<String> opened = new ArrayList<>();
			display.timerExec(100, new Runnable() {
				@Override
				public void run() {
					if (window.getShell().isDisposed()) {
						return;
					}
					for (Shell shell : display.getShells()) {
						if (shell.isVisible() && shell != window.getShell()) {
							opened.add(shell.getText().trim());
							Button cancel = PreferencesTest.find(shell, Button.class, "Cancel");
							if (cancel != null) {
								cancel.notifyListeners(SWT.Selection, null);
							} else {
								shell.close();
							}
						}
					}
					display.timerExec(100, this);
				}
			});
			rebase.invoke();
			MainWindowTest.dispatchUntil(display, () -> !opened.isEmpty() && !Files.exists(repo.dir.resolve(".git/rebase-merge")), end);
			// the job's end, and a dialog it would show, come after git's
			MainWindowTest.dispatchUntil(display, () -> false, System.currentTimeMillis() + 3_000);
			assertEquals(List.of("Interactive Rebase"), opened);
			assertFalse(Files.exists(repo.dir.resolve(".git/rebase-merge")), "no rebase in progress");
			assertEquals(head, repo.git("rev-parse", "HEAD"));
			assertEquals("refs/heads/master", repo.git("symbolic-ref", "HEAD"));
			assertEquals("", repo.git("status", "--porcelain"));
			window.getShell().dispose();
			server.close();
		} finally {
			System.setProperty("user.home", userHome);
		}
	}

	/** The main window's Modify or Split Commit on the middle of three commits, Split chosen: the rebase stops with HEAD on its parent and the commit's changes staged, to be committed in parts. */
	@Test
	void splitStopsWithTheCommitsChangesStaged() throws Exception {
		final Display display = MainWindowTest.display();
		final String userHome = System.getProperty("user.home");
		System.setProperty("user.home", dir.resolve("home").toString());
		try {
			GitFixture repo = new GitFixture(Files.createDirectories(dir.resolve("repo")));
			String first = repo.git("rev-parse", "HEAD");
			repo.commit("b.txt", "b\n", "second");
			CommitId second = CommitId.fromNonNullId(ObjectId.fromString(repo.git("rev-parse", "HEAD")));
			repo.commit("c.txt", "c\n", "third");
			CommandServer server = new CommandServer();
			server.register(new RebaseInteractiveHandler());
			LogView2 window = new LogView2(MainWindowTest.host(display, server.getPort()).getActionRegistry());
			window.open();
			window.openRepository(WorkingTreeLocation.of(new ClientConfig(repo.dir)), null, CommitHolder.EMPTY);
			long end = System.currentTimeMillis() + 60_000;
			MainWindowTest.dispatchUntil(display, () -> window.getShownLog() != null && window.getShownLog().getRootFilter() != null, end);
			window.getShownLog().nodeCacheManager.getController().selectCommit(second);
			ActionBase modify = window.getShownLog().actions.getPanelMap().getAction(CommandIds.branchSplit);
			MainWindowTest.dispatchUntil(display, modify::isEnabled, end);
			PreferencesTest.once(display, end, "Modify or Split Commit", dialog -> PreferencesTest.find(dialog, Button.class, "Split").notifyListeners(SWT.Selection, new Event()));
			modify.invoke();
			MainWindowTest.dispatchUntil(display, () -> Files.exists(repo.dir.resolve(".git/rebase-merge/amend")), end);
			// the job's reset comes after git's stop
			MainWindowTest.dispatchUntil(display, () -> PullPushTest.readRef(repo.dir.resolve(".git/HEAD")).equals(first), System.currentTimeMillis() + 10_000);
			assertEquals(first, repo.git("rev-parse", "HEAD"));
			assertEquals("A  b.txt", repo.git("status", "--porcelain"));
			window.getShell().dispose();
			server.close();
		} finally {
			System.setProperty("user.home", userHome);
		}
	}

	/** The project window's Branch > Rebase > Rebase Interactive From... on the oldest of three outgoing commits: its list shows the two after it, and the first of them dropped with OK leaves the other on the selected commit. */
	@Test
	void theProjectWindowRebasesInteractivelyFromTheSelectedOutgoingCommit() throws Exception {
		final Display display = MainWindowTest.display();
		final String userHome = System.getProperty("user.home");
		System.setProperty("user.home", dir.resolve("home").toString());
		try {
			GitFixture repo = new GitFixture(Files.createDirectories(dir.resolve("repo")));
			repo.git("init", "-q", "--bare", dir.resolve("remote.git").toString());
			repo.git("remote", "add", "origin", dir.resolve("remote.git").toString());
			repo.git("push", "-q", "-u", "origin", "master");
			repo.commit("b.txt", "b\n", "one");
			repo.commit("c.txt", "c\n", "two");
			repo.commit("d.txt", "d\n", "three");
			String head = repo.git("rev-parse", "HEAD");
			CommandServer server = new CommandServer();
			server.register(new RebaseInteractiveHandler());
			EmptyWindow window = PullPushTest.projectWindow(display, MainWindowTest.host(display, server.getPort()), repo);
			long end = System.currentTimeMillis() + 60_000;
			ActionBase rebase = ((RepositoryTab) window.getView()).toolbarContext.getContext().getAction(CommandIds.rebaseInteractive);
			// the outgoing commit selected as a click selects it, once the Outgoing view lists it
			MainWindowTest.dispatchUntil(display, () -> {
				for (Table table : MainWindowTest.widgets(window.getShell(), Table.class)) {
					for (TableItem item : table.getItems()) {
						if (item.getText().trim().startsWith("one (") && table.getSelectionCount() == 0) {
							table.setSelection(item);
							table.notifyListeners(SWT.FocusIn, new Event());
							table.notifyListeners(SWT.Selection, new Event());
						}
					}
				}
				return rebase.isEnabled();
			}, end);
			List<String> listed = new ArrayList<>();
			PreferencesTest.once(display, end, "Interactive Rebase", dialog -> {
				for (TableItem item : MainWindowTest.widgets(dialog, Table.class).get(0).getItems()) {
					listed.add(item.getText(2));
				}
				PreferencesTest.find(dialog, Button.class, "Drop").notifyListeners(SWT.Selection, new Event());
				PreferencesTest.find(dialog, Button.class, "OK").notifyListeners(SWT.Selection, new Event());
			});
			rebase.invoke();
			MainWindowTest.dispatchUntil(display, () -> !PullPushTest.readRef(repo.dir.resolve(".git/refs/heads/master")).equals(head)
					&& !Files.exists(repo.dir.resolve(".git/rebase-merge")), end);
			assertEquals(List.of("two", "three"), listed);
			assertEquals("three\none\nfirst", repo.git("log", "--format=%s"));
			window.getShell().dispose();
			server.close();
		} finally {
			System.setProperty("user.home", userHome);
		}
	}
}

/*
 * Tests working-tree jobs on real git repositories that GitFixture builds in a temp directory,
 * checking results against git's own porcelain output. The tests without a window pass each job's
 * step to run, which wraps it in a GitJob for the fixture's repository. The window tests open a
 * project window through PullPushTest.projectWindow, answer its dialogs from display timers, and
 * pump events with MainWindowTest.dispatchUntil until a condition holds or a deadline passes. Each
 * window test points user.home at the temp directory and restores it in finally.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The jobs of the project window's Discard, Remove, Ignore, Resolve, Edit Ignore File and Clean Working Tree, run as the window runs them; its Show Changes of a staged rename. */
class WorkingTreeActionsTest {

	@TempDir
	Path dir;

	/**
	 * Wraps the step in a job over FILES changes of the fixture's repository and runs it through
	 * the fixture.
	 */
	private static void run(GitFixture repo, ActionWrapper.GitStep step) throws Exception {
		repo.run(new ActionWrapper.GitJob(repo.repository, ChangeKind.FILES, step));
	}

	@Test
	void discardGivesBackTheContentOfHead() throws Exception {
		GitFixture repo = new GitFixture(dir);
		Files.createDirectories(dir.resolve("sub"));
		repo.commit("sub/b.txt", "b\n", "second");
		Files.writeString(dir.resolve("a.txt"), "staged\n");
		repo.git("add", "a.txt");
		Files.writeString(dir.resolve("a.txt"), "changed\n");
		Files.writeString(dir.resolve("sub/b.txt"), "changed\n");
		// a.txt is staged and then changed again, while sub/b.txt is only changed. Both read as
		// HEAD has them afterwards and status is empty, so the staged change is undone too.
		run(repo, DiscardAction.discard(List.of("a.txt", "sub/b.txt")));
		assertEquals("a\n", Files.readString(dir.resolve("a.txt")));
		assertEquals("b\n", Files.readString(dir.resolve("sub/b.txt")));
		assertEquals("", repo.git("status", "--porcelain"));
	}

	@Test
	void removeStagesTheRemovalThatTheCommitTakesAndKeepsTheFile() throws Exception {
		GitFixture repo = new GitFixture(dir);
		repo.commit("f.txt", "f\n", "second");
		Files.writeString(dir.resolve("f.txt"), "changed\n");
		// Expected afterwards is a staged deletion beside the same path as untracked, because the
		// working file is kept.
		repo.run(new RemoveAction(List.of(new DataSourceImpl(repo.repository, RepoPath.fromRelative("f.txt"))), false));
		assertEquals("D  f.txt\n?? f.txt", repo.git("status", "--porcelain"));
		// the commit dialog and the Files views take the removal from this scan, beside the untracked file
		try (RepositoryClientEnvironment environment = GitFixture.environments().createClientEnvironment(repo.repository)) {
			final ScanResult scan = ScanResult.scan(PathSpec.of(RepoPath.ROOT, ChangeKind.RECURSIVE), environment.createWorkingTreeAccess());
			assertEquals(IndexStatus.removed, scan.getIndexStatus(RepoPath.fromRelative("f.txt")));
			assertEquals(IndexStatusType.UNTRACKED, scan.getIndexStatusType(RepoPath.fromRelative("f.txt")));
		}
		CommitMessages messages = new CommitMessages(new RootSettingsRegistry(PreferenceStoreFactory.create()));
		// After the commit, HEAD records only the deletion and the kept file stays untracked.
		repo.run(GitCommitOperation.createForEntries(Collections.singleton(repo.repository), new MessageTemplate("remove f", null, messages, false), false, false, false, null));
		assertEquals("D\tf.txt", repo.git("show", "--name-status", "--format=", "HEAD"));
		assertEquals("?? f.txt", repo.git("status", "--porcelain"));
	}

	@Test
	void ignoreAddsEachPathOnceToTheTopIgnoreFile() throws Exception {
		GitFixture repo = new GitFixture(dir);
		Files.createDirectories(dir.resolve("sub"));
		Files.writeString(dir.resolve("sub/new.txt"), "new\n");
		Files.writeString(dir.resolve("other.txt"), "other\n");
		// Running ignore twice on the same path still leaves one line. The pattern is anchored
		// with a leading slash and written to the top-level .gitignore, not one under sub.
		run(repo, IgnoreAction.ignore(List.of("sub/new.txt")));
		run(repo, IgnoreAction.ignore(List.of("sub/new.txt")));
		assertEquals(List.of("/sub/new.txt"), Files.readAllLines(dir.resolve(".gitignore")));
		// sub/ drops out of status once its only file is ignored, while other.txt stays untracked.
		assertEquals("?? .gitignore\n?? other.txt", repo.git("status", "--porcelain"));
	}

	@Test
	void resolveStagesTheConflictedFile() throws Exception {
		GitFixture repo = new GitFixture(dir);
		// Both branches change a.txt, so merging side into master conflicts.
		repo.git("checkout", "-q", "-b", "side");
		repo.commit("a.txt", "side\n", "side");
		repo.git("checkout", "-q", "master");
		repo.commit("a.txt", "master\n", "master");
		// Runs git directly so the expected nonzero exit can be asserted.
		final Process merge = new ProcessBuilder("git", "-C", dir.toString(), "merge", "side").start();
		assertNotEquals(0, merge.waitFor());
		assertEquals("UU a.txt", repo.git("status", "--porcelain"));
		Files.writeString(dir.resolve("a.txt"), "both\n");
		// Resolve stages the edited file. The index then holds "both" and status shows a staged
		// modification with a clean working copy.
		run(repo, LogResolveAction.resolve(List.of("a.txt")));
		assertEquals("M  a.txt", repo.git("status", "--porcelain"));
		assertEquals("both", repo.git("show", ":a.txt"));
	}

	@Test
	void editIgnoreFileOpensTheChosenFileInTheSettingsEditor() throws Exception {
		final Display display = MainWindowTest.display();
		GitFixture repo = new GitFixture(dir);
		final List<Path> edited = new ArrayList<>();
		// the settings Edit hands the file to; the program's own (RepoContext) opens its editor window
		final ViewProvider settings = (ViewProvider) Proxy.newProxyInstance(ViewProvider.class.getClassLoader(), new Class<?>[] { ViewProvider.class },
				(proxy, method, args) -> {
					if (method.getName().equals("openEditor")) {
						edited.add((Path) args[0]);
					}
					return null;
				});
		final Path exclude = repo.dir.resolve(".git/info/exclude");
		// Events are pumped after run until the editor has been asked for, for at most 10 s. The
		// loop sleeps 10 ms when no event is waiting.
		new RevealTask(exclude, settings, () -> null, () -> { }).run();
		final long end = System.currentTimeMillis() + 10_000;
		while (edited.isEmpty() && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				Thread.sleep(10);
			}
		}
		assertEquals(List.of(exclude), edited);
	}

	/** The project window's Local > Clean Working Tree of the untracked files: a file created while their list is confirmed is not deleted with them. */
	@Test
	void aFileCreatedWhileTheCleanIsConfirmedSurvivesIt() throws Exception {
		// The repository lives in dir/work, which keeps the temporary home in dir/home outside its
		// working tree.
		GitFixture repo = new GitFixture(Files.createDirectory(dir.resolve("work")));
		Files.writeString(repo.dir.resolve("one.txt"), "one\n");
		// A name with a space checks that such paths are listed and deleted as well.
		Files.writeString(repo.dir.resolve("two words.txt"), "two\n");
		String userHome = System.getProperty("user.home");
		System.setProperty("user.home", dir.resolve("home").toString());
		try {
			Display display = MainWindowTest.display();
			EmptyWindow window = PullPushTest.projectWindow(display, repo);
			long end = System.currentTimeMillis() + 30_000;
			// the options answered with the untracked files, not only the ignored ones; the confirmation, once late.txt was created, with Delete Files
			List<String> listed = new ArrayList<>();
			Runnable[] answer = new Runnable[1];
			// Every 200 ms the timer scans the shells. In the options dialog it clears "Remove
			// only ignored files" and presses Clean Working Tree. In the confirmation dialog it
			// reads the first table's rows, creates late.txt, and presses Delete Files. After
			// that, or after the deadline, it stops rescheduling.
			answer[0] = () -> {
				for (Shell dialog : display.getShells()) {
					Button delete = dialog.isVisible() ? PreferencesTest.find(dialog, Button.class, "Delete Files") : null;
					Button onlyIgnored = dialog.isVisible() ? PreferencesTest.find(dialog, Button.class, "Remove only ignored files") : null;
					if (delete != null) {
						List.of(MainWindowTest.widgets(dialog, Table.class).get(0).getItems()).forEach(item -> listed.add(item.getText()));
						try {
							Files.writeString(repo.dir.resolve("late.txt"), "late\n");
						} catch (java.io.IOException e) {
							throw new RuntimeException(e);
						}
						// SWT setSelection and synthetic clicks send no events, so Selection is
						// sent by hand.
						delete.notifyListeners(SWT.Selection, new Event());
						return;
					} else if (onlyIgnored != null) {
						onlyIgnored.setSelection(false);
						onlyIgnored.notifyListeners(SWT.Selection, new Event());
						PreferencesTest.find(dialog, Button.class, "Clean Working Tree").notifyListeners(SWT.Selection, new Event());
					}
				}
				if (System.currentTimeMillis() < end) {
					display.timerExec(200, answer[0]);
				}
			};
			display.timerExec(200, answer[0]);
			ActionBase clean = ((RepositoryTab) window.getView()).toolbarContext.getContext().getAction(CommandIds.clean);
			// The clean action can only be performed once the window has enabled it.
			MainWindowTest.dispatchUntil(display, clean::isEnabled, end);
			clean.perform();
			// the listed files deleted and the job over
			MainWindowTest.dispatchUntil(display, () -> !listed.isEmpty() && !Files.exists(repo.dir.resolve("two words.txt")) && ((RepositoryTab) window.getView()).isIdle(), end);
			// A negative delay cancels the answer timer if it is still pending.
			display.timerExec(-1, answer[0]);
			window.getShell().dispose();
			// Only the files listed before late.txt existed were deleted, so late.txt remains
			// untracked.
			assertEquals(List.of("one.txt", "two words.txt"), listed);
			assertEquals("?? late.txt", repo.git("status", "--porcelain"));
		} finally {
			System.setProperty("user.home", userHome);
		}
	}

	/** The project window's Files list: the selected file, committed outside, leaves it; the row that took its place is selected and its changes shown. */
	@Test
	void theRowAfterTheSelectedFileCommittedOutsideIsSelected() throws Exception {
		GitFixture repo = new GitFixture(Files.createDirectory(dir.resolve("work")));
		// Each file is committed and then changed, so the Files list shows three modified rows.
		for (String name : List.of("alpha", "delta", "omega")) {
			repo.commit(name + ".txt", name + "\n", name);
			Files.writeString(repo.dir.resolve(name + ".txt"), name + "\nmore\n");
		}
		String userHome = System.getProperty("user.home");
		System.setProperty("user.home", dir.resolve("home").toString());
		try {
			Display display = MainWindowTest.display();
			EmptyWindow window = PullPushTest.projectWindow(display, repo);
			Table files = MainWindowTest.widgets(window.getShell(), Table.class).get(0);
			long end = System.currentTimeMillis() + 30_000;
			MainWindowTest.dispatchUntil(display, () -> files.getItemCount() == 3 && ((RepositoryTab) window.getView()).isIdle(), end);
			// Selects delta.txt by the text of its first column. The FocusIn and Selection events
			// that follow make the window take it as its selection.
			files.setSelection(List.of(files.getItems()).stream().map(item -> item.getText(0)).toList().indexOf("delta.txt"));
			files.notifyListeners(SWT.FocusIn, new Event());
			files.notifyListeners(SWT.Selection, new Event());
			// delta.txt taken as the window's selection, its changes shown, before it is committed outside
			MainWindowTest.dispatchUntil(display, () -> MainWindowTest.widgets(window.getShell(), StyledText.class).stream().anyMatch(text -> text.getText().equals("delta\nmore")), end);
			// The commit is made outside the program, so the window has to notice the change on
			// its own.
			repo.git("commit", "-q", "-m", "delta", "delta.txt");
			// Waits until two rows remain, one of them selected, and omega's changes are shown;
			// omega.txt now sits where delta.txt was.
			MainWindowTest.dispatchUntil(display, () -> files.getItemCount() == 2 && files.getSelectionCount() == 1
					&& MainWindowTest.widgets(window.getShell(), StyledText.class).stream().anyMatch(text -> text.getText().equals("omega\nmore")), end);
			assertEquals("omega.txt", files.getSelectionCount() == 1 ? files.getSelection()[0].getText(0) : null);
			assertTrue(MainWindowTest.widgets(window.getShell(), StyledText.class).stream().anyMatch(text -> text.getText().equals("omega\nmore")));
			window.getShell().dispose();
		} finally {
			System.setProperty("user.home", userHome);
		}
	}

	/** The project window's File > Show Changes of a rename staged with a line edited, and a double click on it in Local > Commit...'s staged changes: one renamed row, compared with the old file as of HEAD under its old name. */
	@Test
	void showChangesAndTheCommitDialogCompareAStagedRenameWithAnEditedLineWithItsOldFile() throws Exception {
		GitFixture repo = new GitFixture(Files.createDirectory(dir.resolve("work")));
		// Ten lines with one edited after the rename, which git still pairs as a rename.
		String lines = "line 1\nline 2\nline 3\nline 4\nline 5\nline 6\nline 7\nline 8\nline 9\nline 10\n";
		repo.commit("c.txt", lines, "lines");
		repo.git("mv", "c.txt", "d.txt");
		Files.writeString(repo.dir.resolve("d.txt"), lines.replace("line 3", "line three"));
		repo.git("add", "d.txt");
		String userHome = System.getProperty("user.home");
		System.setProperty("user.home", dir.resolve("home").toString());
		try {
			Display display = MainWindowTest.display();
			EmptyWindow window = PullPushTest.projectWindow(display, repo);
			Table files = MainWindowTest.widgets(window.getShell(), Table.class).get(0);
			long end = System.currentTimeMillis() + 60_000;
			MainWindowTest.dispatchUntil(display, () -> files.getItemCount() > 0 && ((RepositoryTab) window.getView()).isIdle(), end);
			// Each row is recorded as its name and its fourth column, which holds the rename note.
			List<String> rows = List.of(files.getItems()).stream().map(item -> item.getText(0) + " | " + item.getText(3)).toList();
			files.setSelection(0);
			files.notifyListeners(SWT.FocusIn, new Event());
			files.notifyListeners(SWT.Selection, new Event());
			ActionBase showChanges = ((RepositoryTab) window.getView()).toolbarContext.getContext().getAction(CommandIds.showChanges);
			MainWindowTest.dispatchUntil(display, showChanges::isEnabled, end);
			showChanges.perform();
			// Compare windows are found by the title suffix "File Compare".
			Supplier<Shell> compare = () -> Arrays.stream(display.getShells()).filter(shell -> shell.getText().endsWith("File Compare")).findFirst().orElse(null);
			// Waiting for the second text to fill ensures both sides have loaded before they are
			// read.
			MainWindowTest.dispatchUntil(display, () -> compare.get() != null && !MainWindowTest.widgets(compare.get(), StyledText.class).get(1).getText().isEmpty(), end);
			String title = compare.get().getText();
			List<String> sides = MainWindowTest.widgets(compare.get(), StyledText.class).stream().map(StyledText::getText).toList();
			compare.get().dispose();
			// the commit dialog's row double-clicked; its compare noted, then the dialog cancelled
			List<String> inDialog = new ArrayList<>();
			// The first pass finds the visible Commit dialog, selects its first staged row,
			// double-clicks it with button 1, and records the row. A later pass, once the compare
			// window has content, records its title and both sides, disposes it and closes the
			// dialog. After the deadline it closes every other shell instead.
			display.timerExec(100, new Runnable() {
				@Override
				public void run() {
					Shell dialog = Arrays.stream(display.getShells()).filter(shell -> shell.isVisible() && shell.getText().equals("Commit")).findFirst().orElse(null);
					if (dialog != null && inDialog.isEmpty()) {
						Table staged = MainWindowTest.widgets(dialog, Table.class).get(0);
						staged.setSelection(0);
						staged.notifyListeners(SWT.Selection, new Event());
						Event doubleClick = new Event();
						doubleClick.button = 1;
						staged.notifyListeners(SWT.MouseDoubleClick, doubleClick);
						inDialog.add(staged.getItem(0).getText(0));
					} else if (dialog != null && compare.get() != null && !MainWindowTest.widgets(compare.get(), StyledText.class).get(1).getText().isEmpty()) {
						inDialog.add(compare.get().getText());
						MainWindowTest.widgets(compare.get(), StyledText.class).forEach(side -> inDialog.add(side.getText()));
						compare.get().dispose();
						dialog.close();
						return;
					} else if (System.currentTimeMillis() > end) {
						Arrays.stream(display.getShells()).filter(shell -> shell != window.getShell()).forEach(Shell::close);
						return;
					}
					display.timerExec(100, this);
				}
			});
			// The timer is queued before the menu item opens the Commit dialog.
			MercurialTest.menuItem(window.getShell().getMenuBar(), "Local", "Commit...").notifyListeners(SWT.Selection, new Event());
			// More than one entry means the dialog's compare was recorded as well as the row.
			MainWindowTest.dispatchUntil(display, () -> inDialog.size() > 1, end);
			window.getShell().dispose();
			assertEquals(List.of("d.txt | Renamed from c.txt"), rows);
			// The title names the old file before the new one. The left side is c.txt as of HEAD
			// and the right side is the edited d.txt; the commit dialog's compare shows the same.
			assertEquals("[c.txt] - [d.txt] - File Compare", title);
			assertEquals(List.of(lines, lines.replace("line 3", "line three")), sides);
			assertEquals(List.of("d.txt", title, lines, lines.replace("line 3", "line three")), inDialog);
		} finally {
			System.setProperty("user.home", userHome);
		}
	}
}

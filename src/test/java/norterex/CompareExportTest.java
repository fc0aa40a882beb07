package norterex;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The committed side of a compare: the file as of a commit, exported for the diff view beside the working tree file; the compare window's Ctrl+S saves the working tree side, the Index Editor's Save the index; the project window's Compact Display, Next Change across files and its panes scrolled together over a refresh. */
class CompareExportTest {

	@TempDir
	Path dir;

	@Test
	void exportsTheFileAsOfTheCommit() throws Exception {
		GitFixture repo = new GitFixture(dir);
		CommitId first = CommitId.fromNonNullId(ObjectId.fromString(repo.git("rev-parse", "HEAD")));
		repo.commit("a.txt", "a\nb\n", "second");
		Files.writeString(dir.resolve("a.txt"), "working\n");
		try (RepositoryClientEnvironment environment = repo.environments.createClientEnvironment(repo.repository)) {
			RepoPath file = RepoPath.fromRelative("a.txt");
			assertEquals("a\n", Files.readString(CompareJob.exportRevision(file, TreeRef.ofCommit(first), false, environment, null, false)));
			assertEquals("a\nb\n", Files.readString(CompareJob.exportRevision(file, TreeRef.HEAD, false, environment, null, false)));
		}
	}

	/** Show Changes of a working-tree file in the project window, Changes > Take Left, then Ctrl+S: the file holds HEAD's line again. */
	@Test
	void ctrlSSavesTheChangeTakenFromHead() throws Exception {
		GitFixture repo = new GitFixture(Files.createDirectory(dir.resolve("work")));
		Files.writeString(repo.dir.resolve("a.txt"), "changed\n");
		String userHome = System.getProperty("user.home");
		System.setProperty("user.home", dir.resolve("home").toString());
		try {
			Display display = MainWindowTest.display();
			EmptyWindow window = PullPushTest.projectWindow(display, repo);
			Shell compare = showChanges(display, window);
			choose(compare, "Take Left");
			ctrlS(compare);
			assertEquals("a\n", Files.readString(repo.dir.resolve("a.txt")));
			compare.dispose();
			window.getShell().dispose();
		} finally {
			System.setProperty("user.home", userHome);
		}
	}

	/** Show Changes, Changes > Show Current Line, then the cursor moved from the first line to the third: only the third line stays marked. */
	@Test
	void showCurrentLineMarksOnlyTheLineOfTheCursor() throws Exception {
		GitFixture repo = new GitFixture(Files.createDirectory(dir.resolve("work")));
		repo.commit("a.txt", "a\nb\nc\n", "lines");
		Files.writeString(repo.dir.resolve("a.txt"), "a\nx\nc\n");
		String userHome = System.getProperty("user.home");
		System.setProperty("user.home", dir.resolve("home").toString());
		try {
			Display display = MainWindowTest.display();
			EmptyWindow window = PullPushTest.projectWindow(display, repo);
			Shell compare = showChanges(display, window);
			StyledText right = MainWindowTest.widgets(compare, StyledText.class).get(1);
			right.setCaretOffset(0);
			choose(compare, ActionFactory.showCurrentLineLabel());
			right.setCaretOffset(right.getOffsetAtLine(2));
			List<Color> backgrounds = Arrays.asList(right.getLineBackground(0), right.getLineBackground(2));
			Color marked = display.getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW);
			compare.dispose();
			window.getShell().dispose();
			assertNotEquals(marked, backgrounds.get(0), "the first line no longer marked");
			assertEquals(marked, backgrounds.get(1), "the third line marked");
		} finally {
			System.setProperty("user.home", userHome);
		}
	}

	/**
	 * Show Changes of a file with three changes, Changes > Compact Display, then Next Change: both panes' carets are on the second
	 * hunk; then Ctrl+S: the file keeps its full text, not the excerpt.
	 */
	@Test
	void nextChangeInCompactDisplayGoesToTheSecondHunkAndCtrlSKeepsTheFullText() throws Exception {
		GitFixture repo = new GitFixture(Files.createDirectory(dir.resolve("work")));
		String lines = IntStream.rangeClosed(1, 30).mapToObj(i -> "line " + i + "\n").collect(Collectors.joining());
		repo.commit("a.txt", lines, "lines");
		String changed = lines.replace("line 3\n", "x\n").replace("line 15\n", "y\n").replace("line 27\n", "z\n");
		Files.writeString(repo.dir.resolve("a.txt"), changed);
		String userHome = System.getProperty("user.home");
		System.setProperty("user.home", dir.resolve("home").toString());
		try {
			Display display = MainWindowTest.display();
			EmptyWindow window = PullPushTest.projectWindow(display, repo);
			Shell compare = showChanges(display, window);
			choose(compare, ActionFactory.compactDisplayLabel());
			choose(compare, ActionFactory.nextChangeLabel());
			List<String> caretLines = MainWindowTest.widgets(compare, StyledText.class).stream()
					.map(pane -> pane.getLine(pane.getLineAtOffset(pane.getCaretOffset()))).toList();
			ctrlS(compare);
			String saved = Files.readString(repo.dir.resolve("a.txt"));
			// closed before the checks: a window left open would be taken by the next test's Show Changes
			compare.dispose();
			window.getShell().dispose();
			assertEquals(List.of("@@ 14,3 @@", "@@ 14,3 @@"), caretLines);
			assertEquals(changed, saved);
		} finally {
			System.setProperty("user.home", userHome);
		}
	}

	/** The project window's Changes > Compact Display: its Changes view leaves out the lines far from both changes; Next Change goes to the second. */
	@Test
	void compactDisplayOfTheProjectWindowLeavesOutLinesFarFromTheChanges() throws Exception {
		GitFixture repo = new GitFixture(Files.createDirectory(dir.resolve("work")));
		String lines = IntStream.rangeClosed(1, 30).mapToObj(i -> "line " + i + "\n").collect(Collectors.joining());
		repo.commit("a.txt", lines, "lines");
		Files.writeString(repo.dir.resolve("a.txt"), lines.replace("line 3\n", "x\n").replace("line 27\n", "z\n"));
		String userHome = System.getProperty("user.home");
		System.setProperty("user.home", dir.resolve("home").toString());
		try {
			Display display = MainWindowTest.display();
			EmptyWindow window = PullPushTest.projectWindow(display, repo);
			long end = selectTheFile(display, window);
			Supplier<StyledText> shown = () -> MainWindowTest.widgets(window.getShell(), StyledText.class).stream().filter(text -> text.getText().contains("\nz\n")).findFirst().orElse(null);
			ActionBase compact = ((RepositoryTab) window.getView()).toolbarContext.getContext().getAction(AbstractComparePreview.compactDisplayOption);
			// shown, and the load over
			MainWindowTest.dispatchUntil(display, () -> shown.get() != null && compact.isEnabled(), end);
			StyledText right = shown.get();
			compact.perform();
			MainWindowTest.dispatchUntil(display, () -> !right.getText().contains("line 15"), end);
			right.setCaretOffset(right.getText().indexOf("\nx\n") + 1);
			((RepositoryTab) window.getView()).toolbarContext.getContext().getAction(CompareActions.NEXT_CHANGE).perform();
			String text = right.getText();
			String caretLine = right.getLine(right.getLineAtOffset(right.getCaretOffset()));
			window.getShell().dispose();
			assertFalse(text.contains("line 15"), text);
			assertTrue(text.contains("line 26\nz\nline 28"), text);
			assertEquals("z", caretLine);
		} finally {
			System.setProperty("user.home", userHome);
		}
	}

	/** The project window's Next Change at the last change of a.txt: the Files view selects b.txt, whose first change the Changes view shows. */
	@Test
	void nextChangeAtTheLastChangeOfAFileGoesToTheNextFile() throws Exception {
		GitFixture repo = new GitFixture(Files.createDirectory(dir.resolve("work")));
		String lines = IntStream.rangeClosed(1, 30).mapToObj(i -> "line " + i + "\n").collect(Collectors.joining());
		repo.commit("a.txt", lines, "a");
		repo.commit("b.txt", lines, "b");
		Files.writeString(repo.dir.resolve("a.txt"), lines.replace("line 27\n", "z\n"));
		Files.writeString(repo.dir.resolve("b.txt"), lines.replace("line 20\n", "y\n"));
		String userHome = System.getProperty("user.home");
		System.setProperty("user.home", dir.resolve("home").toString());
		try {
			Display display = MainWindowTest.display();
			EmptyWindow window = PullPushTest.projectWindow(display, repo);
			long end = selectTheFile(display, window);
			Supplier<StyledText> shown = () -> MainWindowTest.widgets(window.getShell(), StyledText.class).stream().filter(text -> text.getText().contains("\nz\n")).findFirst().orElse(null);
			ActionBase next = ((RepositoryTab) window.getView()).toolbarContext.getContext().getAction(CompareActions.NEXT_CHANGE);
			Table files = MainWindowTest.widgets(window.getShell(), Table.class).get(0);
			MainWindowTest.dispatchUntil(display, () -> shown.get() != null && next.isEnabled() && files.getItemCount() == 2, end);
			StyledText right = shown.get();
			right.setCaretOffset(right.getText().indexOf("\nz\n") + 1);
			next.perform();
			// b.txt shown at its first change
			MainWindowTest.dispatchUntil(display, () -> right.getText().contains("\ny\n") && right.getLine(right.getLineAtOffset(right.getCaretOffset())).equals("y"), end);
			String selected = files.getSelection()[0].getText();
			String caretLine = right.getLine(right.getLineAtOffset(right.getCaretOffset()));
			window.getShell().dispose();
			assertEquals("b.txt", selected);
			assertEquals("y", caretLine);
		} finally {
			System.setProperty("user.home", userHome);
		}
	}

	/**
	 * The project window's Changes view at the last change of a long file, the right pane scrolled by Page Up: the left pane
	 * follows, and View > Refresh (the file changed below the caret) keeps both panes' top line and the caret's line.
	 */
	@Test
	void refreshKeepsThePositionOfTheScrolledRightPaneInBothPanes() throws Exception {
		GitFixture repo = new GitFixture(Files.createDirectory(dir.resolve("work")));
		String lines = IntStream.rangeClosed(1, 220).mapToObj(i -> "line " + i + "\n").collect(Collectors.joining());
		repo.commit("a.txt", lines, "lines");
		// the right side longer than the left
		String changed = lines.replace("line 5\n", "x\n").replace("line 210\n", "z\n") + "added\n".repeat(30);
		Files.writeString(repo.dir.resolve("a.txt"), changed);
		String userHome = System.getProperty("user.home");
		System.setProperty("user.home", dir.resolve("home").toString());
		try {
			Display display = MainWindowTest.display();
			EmptyWindow window = PullPushTest.projectWindow(display, repo);
			long end = selectTheFile(display, window);
			Supplier<StyledText> shown = () -> MainWindowTest.widgets(window.getShell(), StyledText.class).stream().filter(text -> text.getText().contains("\nz\n")).findFirst().orElse(null);
			MainWindowTest.dispatchUntil(display, () -> shown.get() != null, end);
			StyledText right = shown.get();
			StyledText left = MainWindowTest.widgets(window.getShell(), StyledText.class).stream().filter(text -> text.getText().contains("\nline 210\n")).findFirst().orElseThrow();
			// the right side's text at the left pane's last paint, which joins the panes
			String[] painted = { "" };
			left.addListener(SWT.Paint, event -> painted[0] = right.getText());
			// Ctrl+End in the right pane: its end lies below the left side's last line
			Event key = new Event();
			key.keyCode = SWT.END;
			key.stateMask = SWT.CTRL;
			right.notifyListeners(SWT.KeyDown, key);
			int top = right.getTopIndex();
			int caretLine = right.getLineAtOffset(right.getCaretOffset());
			// the left pane follows as far as its end once painted
			MainWindowTest.dispatchUntil(display, () -> !painted[0].isEmpty(), System.currentTimeMillis() + 5_000);
			int leftTop = left.getTopIndex();
			Files.writeString(repo.dir.resolve("a.txt"), changed.replace("line 215\n", "edit 215\n"));
			((RepositoryTab) window.getView()).toolbarContext.getContext().getAction(CommandIds.refresh).perform();
			// the reloaded text painted: the panes joined after the refresh
			MainWindowTest.dispatchUntil(display, () -> painted[0].contains("\nedit 215\n"), end);
			List<Integer> position = List.of(left.getTopIndex(), right.getTopIndex(), right.getLineAtOffset(right.getCaretOffset()));
			String text = painted[0];
			window.getShell().dispose();
			assertTrue(leftTop < top && caretLine == 249 && text.contains("\nedit 215\n"), "scrolled to " + leftTop + ", " + top + ", " + caretLine);
			assertEquals(List.of(leftTop, top, caretLine), position);
		} finally {
			System.setProperty("user.home", userHome);
		}
	}

	/** The project window's Local > Index Editor of a staged file, with core.safecrlf=warn in a git-svn repository: Save writes the edited index side, with the CRLF line endings of the file. */
	@Test
	void theIndexEditorSavesTheIndexWithSafecrlfWarnKeepingCrlfInAGitSvnRepository() throws Exception {
		GitFixture repo = new GitFixture(Files.createDirectory(dir.resolve("work")));
		repo.commit("a.txt", "one\r\ntwo\r\n", "crlf");
		Files.writeString(repo.dir.resolve("a.txt"), "one\r\nTWO\r\n");
		repo.git("add", "a.txt");
		repo.git("config", "core.safecrlf", "warn");
		// as git svn leaves it
		Files.createDirectory(repo.dir.resolve(".git/svn"));
		String userHome = System.getProperty("user.home");
		System.setProperty("user.home", dir.resolve("home").toString());
		try {
			Display display = MainWindowTest.display();
			EmptyWindow window = PullPushTest.projectWindow(display, repo);
			long end = selectTheFile(display, window);
			ActionBase indexEditor = ((RepositoryTab) window.getView()).toolbarContext.getContext().getAction(CommandIds.indexEditor);
			MainWindowTest.dispatchUntil(display, indexEditor::isEnabled, end);
			indexEditor.perform();
			Supplier<Shell> editor = () -> Arrays.stream(display.getShells()).filter(shell -> shell.getText().endsWith("Index Editor")).findFirst().orElse(null);
			MainWindowTest.dispatchUntil(display, () -> editor.get() != null, end);
			// the index side replaced by a text with LF line endings
			MainWindowTest.widgets(editor.get(), StyledText.class).get(1).setText("one\nTWO edited\n");
			// an error of the save noted and closed
			List<String> errors = new ArrayList<>();
			Runnable[] watch = new Runnable[1];
			watch[0] = () -> {
				Arrays.stream(display.getShells()).filter(shell -> shell.isVisible() && shell.getText().equals("Save Index")).forEach(shell -> {
					MainWindowTest.widgets(shell, Label.class).forEach(label -> errors.add(label.getText()));
					shell.close();
				});
				display.timerExec(200, watch[0]);
			};
			display.timerExec(200, watch[0]);
			PreferencesTest.find(editor.get(), Button.class, "Save").notifyListeners(SWT.Selection, new Event());
			MainWindowTest.dispatchUntil(display, () -> !errors.isEmpty() || MainWindowTest.widgets(editor.get(), Label.class).stream().anyMatch(label -> label.getText().equals("Saved")), end);
			display.timerExec(-1, watch[0]);
			editor.get().dispose();
			window.getShell().dispose();
			assertEquals(List.of(), errors);
			assertEquals("one\r\nTWO edited", repo.git("show", ":a.txt"));
		} finally {
			System.setProperty("user.home", userHome);
		}
	}

	/** Ctrl+S in the compare window's right pane. */
	private static void ctrlS(Shell compare) {
		Event key = new Event();
		key.keyCode = 's';
		key.stateMask = SWT.CTRL;
		MainWindowTest.widgets(compare, StyledText.class).get(1).notifyListeners(SWT.KeyDown, key);
	}

	/** Show Changes of the one changed file the project window lists: the File Compare window. */
	private static Shell showChanges(Display display, EmptyWindow window) throws InterruptedException {
		long end = selectTheFile(display, window);
		ActionBase showChanges = ((RepositoryTab) window.getView()).toolbarContext.getContext().getAction(CommandIds.showChanges);
		// once the window took the selection
		MainWindowTest.dispatchUntil(display, showChanges::isEnabled, end);
		showChanges.perform();
		Supplier<Shell> compare = () -> Arrays.stream(display.getShells()).filter(shell -> shell.getText().endsWith("File Compare")).findFirst().orElse(null);
		MainWindowTest.dispatchUntil(display, () -> compare.get() != null, end);
		return compare.get();
	}

	/** Selects the first changed file the project window lists, as a click does; returns the end of the wait for what follows. */
	private static long selectTheFile(Display display, EmptyWindow window) throws InterruptedException {
		Table files = MainWindowTest.widgets(window.getShell(), Table.class).get(0);
		long end = System.currentTimeMillis() + 30_000;
		MainWindowTest.dispatchUntil(display, () -> files.getItemCount() > 0, end);
		files.setSelection(0);
		files.notifyListeners(SWT.FocusIn, new Event());
		files.notifyListeners(SWT.Selection, new Event());
		return end;
	}

	/** Chooses the item of the compare window's Changes menu. */
	private static void choose(Shell compare, String label) {
		Arrays.stream(compare.getMenuBar().getItem(0).getMenu().getItems()).filter(item -> item.getText().equals(label)).findFirst().orElseThrow()
				.notifyListeners(SWT.Selection, new Event());
	}
}

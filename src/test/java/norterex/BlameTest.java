/*
 * Builds throwaway Git repositories with GitFixture and checks blame in two ways: directly on the
 * BlameModel that Annotator generates, and through a BlameWindow driven by SWT events fired at its
 * menu items and widgets. The window tests point user.home at a directory under the temporary
 * folder and restore it in finally, so that settings the windows read or write stay out of the
 * real home. They dispose the shells they open so that later tests do not find them.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Blaming a file: each line is attributed to the commit that added it, with that commit's author, also across renames; the blame window's Go To > Next Commit selects the next lines of another commit; the column beside the text paints the annotation of a line a scroll left cut at the top. */
class BlameTest {

	@TempDir
	Path dir;

	@Test
	void attributesEachLineToItsCommit() throws Exception {
		GitFixture repo = new GitFixture(dir);
		// The fixture's starting commit, whose author the assertion expects to be Tester.
		String first = repo.git("rev-parse", "HEAD");
		// Commits from here on are authored as Other, so line b, added by "second", should carry
		// that name.
		repo.git("config", "user.name", "Other");
		repo.commit("a.txt", "a\nb\n", "second");
		String second = repo.git("rev-parse", "HEAD");
		List<String> authors = new ArrayList<>();
		try (RepositoryClientEnvironment environment = repo.environments.createClientEnvironment(repo.repository)) {
			BlameModel model = new Annotator(new ClientConfig(dir), environment.getRepositoryHandle().getGitRepo(), PathWalkBuilder.DEFAULTS.getFlags())
				.generate(RepoPath.fromRelative("a.txt"), null, ProgressDisplay.NONE, ProgressMonitor.NONE);
			RevisionLines head = model.getLines(model.getRevisions().get(0));
			for (int i = 0; i < head.getLineCount(); i++) {
				BlameRevision revision = head.getLine(i).getRevision();
				// Each entry reads like "a@<id> Tester"; trim drops the line ending from the line
				// content.
				authors.add(head.getLine(i).getContent().trim() + "@" + revision.getCommitId().getValue() + " " + revision.getCommit().getAuthorName());
			}
		}
		assertEquals(List.of("a@" + first + " Tester", "b@" + second + " Other"), authors);
	}

	@Test
	void blamesTheLinesOlderThanARenameOnTheirCommitUnderTheOlderName() throws Exception {
		GitFixture repo = new GitFixture(dir);
		// Line c is changed to C in the first rename commit, so a and b are expected to blame to
		// older commits under older names.
		repo.commit("a.txt", "a\nb\nc\n", "second");
		// renamed with a changed line, then renamed again unchanged
		repo.git("mv", "a.txt", "b.txt");
		repo.commit("b.txt", "a\nb\nC\n", "renamed");
		repo.git("mv", "b.txt", "c.txt");
		repo.git("commit", "-q", "-m", "renamed again");
		List<String> blamed = new ArrayList<>();
		try (RepositoryClientEnvironment environment = repo.environments.createClientEnvironment(repo.repository)) {
			BlameModel model = new Annotator(new ClientConfig(dir), environment.getRepositoryHandle().getGitRepo(), PathWalkBuilder.DEFAULTS.getFlags())
				.generate(RepoPath.fromRelative("c.txt"), null, ProgressDisplay.NONE, ProgressMonitor.NONE);
			RevisionLines head = model.getLines(model.getRevisions().get(0));
			for (int i = 0; i < head.getLineCount(); i++) {
				BlameRevision revision = head.getLine(i).getRevision();
				blamed.add(revision.getCommitId().getValue() + " " + revision.getPath().getUnrootedPath());
			}
		}
		// each line's commit and its file name there, as git blame gives them
		List<String> expected = new ArrayList<>();
		// The expected list comes from git blame itself: in --line-porcelain output each block
		// starts with a header of the 40-hex commit id and a space, and its filename line follows,
		// so the last header seen is paired with the next filename.
		String commit = null;
		for (String line : repo.git("blame", "--line-porcelain", "c.txt").split("\n")) {
			if (line.matches("[0-9a-f]{40} .*")) {
				commit = line.substring(0, 40);
			} else if (line.startsWith("filename ")) {
				expected.add(commit + " " + line.substring("filename ".length()));
			}
		}
		assertEquals(expected, blamed);
	}

	@Test
	void nextCommitSelectsTheNextLinesOfAnotherCommit() throws Exception {
		// The repository goes in its own subdirectory so the redirected home beside it stays
		// outside the work tree.
		GitFixture repo = new GitFixture(Files.createDirectory(dir.resolve("work")));
		repo.commit("b.txt", "1\n2\n", "second");
		repo.commit("b.txt", "1\n2\n3\n", "third");
		String userHome = System.getProperty("user.home");
		System.setProperty("user.home", dir.resolve("home").toString());
		try {
			Display display = MainWindowTest.display();
			BlameWindow window = Annotator.annotate(new DataSourceImpl(repo.repository, RepoPath.fromRelative("b.txt")), null,
					MainWindowTest.host(display).getActionRegistry().createBlameServices(repo.repository), ProgressDisplay.NONE, ProgressMonitor.NONE, () -> null);
			window.goToLine(0);
			MenuItem goTo = Arrays.stream(window.getShell().getMenuBar().getItems()).filter(item -> item.getText().equals("Go To")).findFirst().orElseThrow();
			Arrays.stream(goTo.getMenu().getItems()).filter(item -> item.getText().startsWith("Go to Next Commit")).findFirst().orElseThrow()
					.notifyListeners(SWT.Selection, new Event());
			assertEquals("3", MainWindowTest.widgets(window.getShell(), StyledText.class).get(0).getSelectionText());
			window.getShell().dispose();
		} finally {
			System.setProperty("user.home", userHome);
		}
	}

	/** Go To > Go to Preceding Commit on a line of the commit that renamed the file blames its parent under the older name. */
	@Test
	void precedingCommitOfARenamesLineBlamesTheParentUnderTheOlderName() throws Exception {
		GitFixture repo = new GitFixture(Files.createDirectory(dir.resolve("work")));
		repo.commit("x.txt", "1\n2\n3\n4\n5\n6\n7\n8\n", "second");
		repo.git("mv", "x.txt", "b.txt");
		repo.commit("b.txt", "1\n2\n3\nfour\n5\n6\n7\n8\n", "renamed");
		String userHome = System.getProperty("user.home");
		System.setProperty("user.home", dir.resolve("home").toString());
		try {
			Display display = MainWindowTest.display();
			BlameWindow window = Annotator.annotate(new DataSourceImpl(repo.repository, RepoPath.fromRelative("b.txt")), null,
					MainWindowTest.host(display).getActionRegistry().createBlameServices(repo.repository), ProgressDisplay.NONE, ProgressMonitor.NONE, () -> null);
			window.goToLine(3);
			// the error of a blame refused at the parent is closed, so that the test fails instead of waiting on it
			boolean[] done = new boolean[1];
			// The timer re-arms itself every 200 ms until done is set, closing any shell titled
			// "Blame" each time.
			display.timerExec(200, new Runnable() {
				@Override
				public void run() {
					Arrays.stream(display.getShells()).filter(shell -> shell.getText().equals("Blame")).forEach(Shell::close);
					if (!done[0]) {
						display.timerExec(200, this);
					}
				}
			});
			MenuItem goTo = Arrays.stream(window.getShell().getMenuBar().getItems()).filter(item -> item.getText().equals("Go To")).findFirst().orElseThrow();
			Arrays.stream(goTo.getMenu().getItems()).filter(item -> item.getText().startsWith("Go to Preceding Commit")).findFirst().orElseThrow()
					.notifyListeners(SWT.Selection, new Event());
			// The parent's window is expected to be titled with the old name and the parent's
			// 8-character short id.
			String title = "Blame for x.txt@" + repo.git("rev-parse", "--short=8", "HEAD~1");
			MainWindowTest.dispatchUntil(display, () -> Arrays.stream(display.getShells()).anyMatch(shell -> shell.getText().startsWith("Blame for ") && shell != window.getShell()),
					System.currentTimeMillis() + 60_000);
			// Sorted so "Blame for b.txt" comes before "Blame for x.txt@…", since b sorts before
			// x.
			List<String> titles = Arrays.stream(display.getShells()).map(Shell::getText).filter(text -> text.startsWith("Blame for ")).sorted().toList();
			// Stops the timer from re-arming; the shells are disposed before the assertion so a
			// failure leaves none open.
			done[0] = true;
			Arrays.stream(display.getShells()).filter(shell -> shell.getText().startsWith("Blame for ")).forEach(Shell::dispose);
			assertEquals(List.of("Blame for b.txt", title), titles);
		} finally {
			System.setProperty("user.home", userHome);
		}
	}

	@Test
	void paintsTheAnnotationOfTheLineCutAtTheTopAfterAScroll() throws Exception {
		GitFixture repo = new GitFixture(Files.createDirectory(dir.resolve("work")));
		// One commit adds all 100 lines, so every line carries the same annotation.
		repo.commit("b.txt", "line\n".repeat(100), "second");
		String userHome = System.getProperty("user.home");
		System.setProperty("user.home", dir.resolve("home").toString());
		try {
			Display display = MainWindowTest.display();
			BlameWindow window = Annotator.annotate(new DataSourceImpl(repo.repository, RepoPath.fromRelative("b.txt")), null,
					MainWindowTest.host(display).getActionRegistry().createBlameServices(repo.repository), ProgressDisplay.NONE, ProgressMonitor.NONE, () -> null);
			StyledText text = MainWindowTest.widgets(window.getShell(), StyledText.class).get(0);
			// as a wheel scroll leaves it: line 10 shown but for the top half of it
			text.setTopPixel(text.getLineHeight() * 10 + text.getLineHeight() / 2);
			// Both images have the same size: one receives the canvas's own painting through the
			// event's GC, and the other is drawn directly with the expected strings.
			Image painted = new Image(display, 600, 60), expected = new Image(display, 600, 60);
			Event paint = new Event();
			paint.gc = new GC(painted);
			paint.width = 600;
			paint.height = 60;
			// The first Canvas in the window is taken to be the annotation column.
			MainWindowTest.widgets(window.getShell(), Canvas.class).get(0).notifyListeners(SWT.Paint, paint);
			GC gc = new GC(expected);
			String annotation = BlameViewBase.annotate(window.getModel().getRevisions().get(0));
			for (int i = 9; i < 16; i++) {
				gc.drawString(annotation, 4, text.getLinePixel(i), true);
			}
			// Compares the raw pixel bytes, so any shift of a single pixel fails the test.
			assertArrayEquals(expected.getImageData().data, painted.getImageData().data);
			window.getShell().dispose();
		} finally {
			System.setProperty("user.home", userHome);
		}
	}
}

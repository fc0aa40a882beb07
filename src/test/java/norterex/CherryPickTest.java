package norterex;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Cherry-Pick & Commit of the project window's journal entries, as the journal's Cherry-Pick runs it; the main window's Cherry-Pick without commit. */
class CherryPickTest {

	@TempDir
	Path dir;

	/** Two entries make two commits on the current branch, the older first; an entry of a subtree goes below the subtree's path. */
	@Test
	void cherryPickAndCommitMakesTheCommits() throws Exception {
		GitFixture repo = new GitFixture(dir);
		repo.git("checkout", "-q", "-b", "side");
		repo.commit("b.txt", "b\n", "one");
		repo.commit("c.txt", "c\n", "two");
		repo.git("checkout", "-q", "--orphan", "lib");
		repo.git("rm", "-q", "-r", "-f", ".");
		repo.commit("u.txt", "u\n", "lib start");
		repo.commit("u.txt", "fixed\n", "lib fix");
		repo.git("checkout", "-q", "master");
		Files.createDirectories(dir.resolve("lib"));
		repo.commit("lib/u.txt", "u\n", "lib added");
		pick(repo, RepoPath.ROOT, "side^", "side");
		assertEquals("two|one|lib added", repo.git("log", "-3", "--format=%s").replace('\n', '|'));
		pick(repo, RepoPath.fromRelative("lib"), "lib");
		assertEquals("lib fix", repo.git("log", "-1", "--format=%s"));
		assertEquals("fixed\n", Files.readString(dir.resolve("lib/u.txt")));
		assertEquals("", repo.git("status", "--porcelain"));
	}

	/** The main window's Branch > Cherry-Pick... of a commit of another branch, its dialog answered with the pick without commit: the change is staged, no commit is made. */
	@Test
	void mainWindowCherryPickWithoutCommitStagesTheChange() throws Exception {
		GitFixture repo = new GitFixture(Files.createDirectories(dir.resolve("repo")));
		repo.git("checkout", "-q", "-b", "side");
		repo.commit("b.txt", "b\n", "one");
		CommitId one = CommitId.fromNonNullId(ObjectId.fromString(repo.git("rev-parse", "side")));
		repo.git("checkout", "-q", "master");
		String head = repo.git("rev-parse", "HEAD");
		String userHome = System.getProperty("user.home");
		System.setProperty("user.home", dir.resolve("home").toString());
		try {
			Display display = MainWindowTest.display();
			long end = System.currentTimeMillis() + 30_000;
			LogView2 window = MainWindowTest.mainWindow(display, repo.dir, end);
			LogView3 log = window.getShownLog();
			log.nodeCacheManager.getController().selectCommit(one);
			ActionBase cherryPick = log.actions.getActionMap().getAction(CommandIds.cherryPick);
			MainWindowTest.dispatchUntil(display, cherryPick::isEnabled, end);
			// OK on the path question, then Escape on the confirmation, which belongs to the window: it closes, nothing is picked
			boolean[] escaped = new boolean[1];
			MainWindowTest.press(display, end, "OK");
			PreferencesTest.once(display, end, "Cherry-Pick", new Consumer<>() {
				public void accept(Shell dialog) {
					if (MainWindowTest.widgets(dialog, Button.class).stream().noneMatch(b -> b.getText().equals("Cherry-Pick"))) {
						PreferencesTest.once(display, end, "Cherry-Pick", this);
					} else if (!(escaped[0] = dialog.getParent() == window.getShell() && dialog.traverse(SWT.TRAVERSE_ESCAPE))) {
						dialog.close();
					}
				}
			});
			cherryPick.invoke();
			MainWindowTest.dispatchUntil(display, () -> Arrays.stream(display.getShells()).noneMatch(s -> s.isVisible() && s.getText().equals("Cherry-Pick")), end);
			assertTrue(escaped[0], "the confirmation, a dialog of the window, closes with Escape");
			assertEquals("", repo.git("status", "--porcelain"));
			// as a person answers: the path the pick goes to (the root) with OK, then Cherry-Pick, which does not commit
			MainWindowTest.press(display, end, "OK", "Cherry-Pick");
			cherryPick.invoke();
			MainWindowTest.dispatchUntil(display, () -> {
				try {
					return repo.git("status", "--porcelain").equals("A  b.txt");
				} catch (Exception e) {
					return false;
				}
			}, end);
			assertEquals("A  b.txt", repo.git("status", "--porcelain"));
			assertEquals(head, repo.git("rev-parse", "HEAD"));
			window.getShell().dispose();
		} finally {
			System.setProperty("user.home", userHome);
		}
	}

	private static void pick(GitFixture repo, RepoPath subtree, String... revisions) throws Exception {
		List<CommitId> commits = new ArrayList<>();
		for (String revision : revisions) {
			commits.add(CommitId.fromNonNullId(ObjectId.fromString(repo.git("rev-parse", revision))));
		}
		repo.run(new CherryPickCommitsOperation(repo.repository, commits, true, false, subtree, null, null, none(RepoContext.class), none(ChangeEntryListener.class), null, null));
	}

	/** The type with every method doing nothing. */
	private static <T> T none(Class<T> type) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, (proxy, method, args) -> null));
	}
}

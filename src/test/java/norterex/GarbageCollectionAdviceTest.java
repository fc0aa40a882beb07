/*
 * The first test feeds real `git count-objects -v` output into ObjectCountParser line by line,
 * then hand-written lines, to show that a well-formed line updates its count and an unreadable
 * value leaves the earlier one. The second builds two repositories full of staged loose objects
 * and opens the project window on both. It waits for a notice naming each repository, fires its
 * cleanup link, and waits until git reports no loose objects. It then waits for the window's cache
 * files under .git/norterex to stop changing. While it runs, user.home points into the temporary
 * directory and is restored in finally.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Stream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.miratra.norterex.NorteRexHost;

/** The loose-object counts, read from `git count-objects -v`, that the garbage collection advice rests on, and the project window's advice. */
class GarbageCollectionAdviceTest {

	@TempDir
	Path dir;

	@Test
	void countsLooseObjectsFromGitOutput() throws Exception {
		run("git", "-C", dir.toString(), "init", "-q");
		Files.writeString(dir.resolve("a.txt"), "a");
		Files.writeString(dir.resolve("b.txt"), "b");
		run("git", "-C", dir.toString(), "add", "a.txt", "b.txt");
		ObjectCountParser parser = new ObjectCountParser(CommandListener.NONE);
		Process process = new ProcessBuilder("git", "-C", dir.toString(), "count-objects", "-v").start();
		try (BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
			out.lines().forEach(parser::onOutputLine);
		}
		assertEquals(0, process.waitFor());
		// Two staged files make two loose blobs; nothing is committed, so there are no trees or
		// commits and no pack.
		assertEquals(2, parser.getCounts().getLooseCount());
		assertEquals(0, parser.getCounts().getPackCount());
		parser.onOutputLine("size-pack: 7");
		// "many" is not a number, so the loose count stays at 2, while the valid size-pack line
		// sets the pack size to 7.
		parser.onOutputLine("count: many");
		assertEquals(7, parser.getCounts().getPackSize());
		assertEquals(2, parser.getCounts().getLooseCount());
	}

	/** The project window's notices of two repositories with more loose objects than the limit: each names its repository, and its Run Garbage Collector Now packs them. */
	@Test
	void projectWindowRunsTheGarbageCollectorItSuggestsForEachRepository() throws Exception {
		List<GitFixture> repos = List.of(looseRepository("work"), looseRepository("other"));
		String userHome = System.getProperty("user.home");
		System.setProperty("user.home", dir.resolve("home").toString());
		try {
			Display display = MainWindowTest.display();
			NorteRexHost host = MainWindowTest.host(display);
			EmptyWindow window = PullPushTest.projectWindow(display, host, repos.get(0));
			// The second repository joins the same window, so both must raise their own notice.
			window.addRepositories(Collections.singleton(RemoteStateUpdater.createForPath(repos.get(1).dir, host.getAppContext().getStatusModel(), FileFilters.DEFAULT, true, null)), true, true);
			Shell shell = window.getShell();
			long end = System.currentTimeMillis() + 180_000;
			// The link is looked up anew on each call, matching only a visible one whose text
			// contains "needs cleanup".
			Supplier<Link> notice = () -> MainWindowTest.widgets(shell, Link.class).stream().filter(link -> link.isVisible() && link.getText().contains("needs cleanup")).findFirst().orElse(null);
			List<GitFixture> left = new ArrayList<>(repos);
			while (!left.isEmpty()) {
				// A notice is matched to a repository by its leading "Repository '<folder name>'",
				// so either repository's notice may come first; the loop handles whichever shows
				// up.
				Supplier<GitFixture> named = () -> left.stream().filter(repo -> notice.get() != null && notice.get().getText().startsWith("Repository '" + repo.dir.getFileName() + "'")).findFirst().orElse(null);
				MainWindowTest.dispatchUntil(display, () -> named.get() != null, end);
				GitFixture repo = named.get();
				Event event = new Event();
				// An SWT Link reports the clicked anchor's target in event.text, so this acts as a
				// click on the cleanup anchor.
				event.text = "command-git-cleanup";
				notice.get().notifyListeners(SWT.Selection, event);
				// The first line of `count-objects -v` is "count: N"; "count: 0" means the loose
				// objects were packed.
				MainWindowTest.dispatchUntil(display, () -> looseCount(repo).equals("count: 0"), end);
				assertEquals("count: 0", looseCount(repo));
				left.remove(repo);
			}
			shell.dispose();
			// the window's log caches, refreshed after the collections, written to their end before the folder goes
			for (String before = "", now = cacheState(repos); !now.equals(before) && System.currentTimeMillis() < end; before = now, now = cacheState(repos)) {
				// The condition is never true, so this just runs the event loop for one second.
				MainWindowTest.dispatchUntil(display, () -> false, System.currentTimeMillis() + 1_000);
			}
		} finally {
			System.setProperty("user.home", userHome);
		}
	}

	private GitFixture looseRepository(String name) throws Exception {
		GitFixture repo = new GitFixture(Files.createDirectory(dir.resolve(name)));
		// gc.auto 0 stops git add from packing the objects by itself.
		repo.git("config", "gc.auto", "0");
		// Each file's text holds the repository name and index, so every blob is distinct within
		// and across repositories, giving 2100 loose objects.
		for (int i = 0; i < 2100; i++) {
			Files.writeString(repo.dir.resolve("f" + i + ".txt"), name + " " + i + "\n");
		}
		repo.git("add", ".");
		return repo;
	}

	private static String looseCount(GitFixture repo) {
		try {
			return repo.git("count-objects", "-v").lines().findFirst().orElse("");
		} catch (Exception e) {
			// A failing git run yields "", so the wait above keeps polling instead of throwing.
			return "";
		}
	}

	private static String cacheState(List<GitFixture> repos) throws java.io.IOException {
		StringBuilder state = new StringBuilder();
		for (GitFixture repo : repos) {
			state.append(cacheState(repo));
		}
		return state.toString();
	}

	private static String cacheState(GitFixture repo) throws java.io.IOException {
		try (Stream<Path> files = Files.walk(repo.dir.resolve(".git/norterex"))) {
			// Path, length and modification time of every entry, sorted so the walk order does not
			// matter.
			return files.map(file -> file + " " + file.toFile().length() + " " + file.toFile().lastModified()).sorted().toList().toString();
		} catch (java.nio.file.NoSuchFileException e) {
			// Before the window writes anything, the folder is absent, and this fixed marker
			// stands in for its state.
			return "none";
		}
	}

	private static void run(String... command) throws Exception {
		assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
	}
}

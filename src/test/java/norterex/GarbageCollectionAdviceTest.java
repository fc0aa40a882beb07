package norterex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Supplier;
import java.util.stream.Stream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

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
		assertEquals(2, parser.getCounts().getLooseCount());
		assertEquals(0, parser.getCounts().getPackCount());
		parser.onOutputLine("size-pack: 7");
		parser.onOutputLine("count: many");
		assertEquals(7, parser.getCounts().getPackSize());
		assertEquals(2, parser.getCounts().getLooseCount());
	}

	/** The project window's notice of a repository with more loose objects than the limit: its Run Garbage Collector Now packs them. */
	@Test
	void projectWindowRunsTheGarbageCollectorItSuggests() throws Exception {
		GitFixture repo = new GitFixture(Files.createDirectory(dir.resolve("work")));
		repo.git("config", "gc.auto", "0");
		for (int i = 0; i < 2100; i++) {
			Files.writeString(repo.dir.resolve("f" + i + ".txt"), "line " + i + "\n");
		}
		repo.git("add", ".");
		String userHome = System.getProperty("user.home");
		System.setProperty("user.home", dir.resolve("home").toString());
		try {
			Display display = MainWindowTest.display();
			Shell shell = PullPushTest.projectWindow(display, repo).getShell();
			long end = System.currentTimeMillis() + 120_000;
			Supplier<Link> notice = () -> MainWindowTest.widgets(shell, Link.class).stream().filter(link -> link.isVisible() && link.getText().contains("needs cleanup")).findFirst().orElse(null);
			MainWindowTest.dispatchUntil(display, () -> notice.get() != null, end);
			Event event = new Event();
			event.text = "command-git-cleanup";
			notice.get().notifyListeners(SWT.Selection, event);
			MainWindowTest.dispatchUntil(display, () -> {
				try (Stream<Path> packs = Files.list(repo.dir.resolve(".git/objects/pack"))) {
					return packs.anyMatch(pack -> pack.toString().endsWith(".pack"));
				} catch (java.io.IOException e) {
					return false;
				}
			}, end);
			MainWindowTest.dispatchUntil(display, () -> {
				try {
					return repo.git("count-objects", "-v").startsWith("count: 0\n");
				} catch (Exception e) {
					return false;
				}
			}, end);
			assertTrue(repo.git("count-objects", "-v").startsWith("count: 0\n"));
			shell.dispose();
			// the window's log cache, refreshed after the collection, written to its end before the folder goes
			for (String before = "", now = cacheState(repo); !now.equals(before) && System.currentTimeMillis() < end; before = now, now = cacheState(repo)) {
				MainWindowTest.dispatchUntil(display, () -> false, System.currentTimeMillis() + 1_000);
			}
		} finally {
			System.setProperty("user.home", userHome);
		}
	}

	private static String cacheState(GitFixture repo) throws java.io.IOException {
		try (Stream<Path> files = Files.walk(repo.dir.resolve(".git/norterex"))) {
			return files.map(file -> file + " " + file.toFile().length() + " " + file.toFile().lastModified()).sorted().toList().toString();
		} catch (java.nio.file.NoSuchFileException e) {
			return "none";
		}
	}

	private static void run(String... command) throws Exception {
		assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
	}
}

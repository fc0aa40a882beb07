/*
 * Tests the --status and --list-index options by running IndexStatusCommand in-process with
 * System.out captured, and tests the theme export by calling ApplicationBase's private
 * exportThemeTemplate through reflection. Each status or index test builds a repository with
 * GitFixture in the JUnit temp folder, changes files, runs the option through runOption and checks
 * the printed lines. Before every run, runOption writes a settings.yml naming the Git executable.
 * One test also starts the program in a separate JVM from inside the repository to compare its
 * output for a relative folder.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;

import com.miratra.norterex.ApplicationSettings;
import com.miratra.norterex.IndexStatusCommand;
import com.miratra.norterex.NorteRexStartup;
import com.miratra.sc.application.AppDirectories;
import com.miratra.sc.application.ApplicationBase;

import joptsimple.OptionParser;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The command-line options --status, --list-index and --write-default-theme-file, as the start runs them. */
class CommandLineTest {

	@TempDir
	Path temp;

	/** Runs the option through IndexStatusCommand with the settings of a start that found Git; returns what it printed. */
	private String runOption(String... args) throws Exception {
		// A fresh AppDirectories under the temp folder; the settings.yml written into its settings
		// directory supplies the Git executable that the settings supplier reads.
		final AppDirectories app = AppDirectories.create("NorteRex", temp.resolve("home"));
		Files.createDirectories(app.getSettingsDir());
		Files.writeString(app.getSettingsDir().resolve("settings.yml"), "git:\n  executable: /usr/bin/git\n");
		final OptionParser parser = new OptionParser();
		final IndexStatusCommand command = new IndexStatusCommand();
		command.declareOptions(parser);
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// System.out is swapped for a UTF-8 stream over the byte buffer. The finally block puts it
		// back even when run throws or the assertion fails.
		final PrintStream out = System.out;
		System.setOut(new PrintStream(bytes, true, StandardCharsets.UTF_8));
		try {
			// The run must report success. The settings are built lazily by the supplier. Relative
			// folders such as "repo/src" resolve against temp, as the ignore-rules test relies on.
			assertTrue(command.run(parser.parse(args), () -> new ApplicationSettings(new HashSet<>(), app, null).getMainSettings(), temp));
		} finally {
			System.setOut(out);
		}
		return bytes.toString(StandardCharsets.UTF_8);
	}

	@Test
	void statusPrintsTheWorkingTreeChangesAndScansNestedRepositories() throws Exception {
		// The sub folder is created first and getParent gives the repo folder as the fixture's
		// root. The fixture's initial commit holds a.txt, which is changed below.
		final GitFixture git = new GitFixture(Files.createDirectories(temp.resolve("repo/sub")).getParent());
		git.commit("b.txt", "b\n", "second");
		git.commit("sub/d.txt", "d\n", "third");
		git.commit("e.txt", "e\n", "fourth");
		git.commit("f.txt", "f\n", "fifth");
		Files.writeString(git.dir.resolve("a.txt"), "changed\n");
		Files.writeString(git.dir.resolve("c.txt"), "c\n");
		// Removed from the index but left on disk, b.txt shows both marks: q in the first column
		// for the untracked file and R in the second for the staged removal.
		git.git("rm", "-q", "--cached", "b.txt");
		Files.delete(git.dir.resolve("e.txt"));
		git.git("rm", "-q", "f.txt");
		// A separate repository inside the working tree, holding only an untracked n.txt, is
		// scanned after the outer one.
		final GitFixture nested = new GitFixture(Files.createDirectories(git.dir.resolve("nested")));
		Files.writeString(nested.dir.resolve("n.txt"), "n\n");

		final String output = runOption("--status", git.dir.toString());
		assertTrue(output.contains("  M     /a.txt\n"), output);
		assertTrue(output.contains("  q R   /b.txt\n"), output);
		assertTrue(output.contains("  q     /c.txt\n"), output);
		// deleted ( D) and deleted and staged (D )
		assertTrue(output.contains("  X     /e.txt\n"), output);
		assertTrue(output.contains("  X R   /f.txt\n"), output);
		// Unchanged files (d.txt) and the contents of .git are never listed.
		assertFalse(output.contains("d.txt") || output.contains("HEAD") || output.contains("/config"), output);
		assertTrue(output.indexOf("Scanning " + nested.dir) > output.indexOf("/c.txt"), output);
		assertTrue(output.contains("  q     /n.txt\n"), output);
	}

	@Test
	void statusOfAFolderInsideARepositoryPrintsTheRepositorysStatusThere() throws Exception {
		final GitFixture git = new GitFixture(Files.createDirectories(temp.resolve("repo/sub")).getParent());
		git.commit("sub/b.txt", "b\n", "second");
		git.commit("sub/c.txt", "c\n", "third");
		git.commit("sub/f.txt", "f\n", "fourth");
		Files.createDirectories(git.dir.resolve("sub/g"));
		git.commit("sub/g/h.txt", "h\n", "fifth");
		Files.writeString(git.dir.resolve("sub/b.txt"), "changed\n");
		Files.writeString(git.dir.resolve("sub/d.txt"), "d\n");
		git.git("add", "sub/d.txt");
		Files.writeString(git.dir.resolve("sub/e.txt"), "e\n");
		Files.writeString(git.dir.resolve("a.txt"), "changed\n");
		Files.delete(git.dir.resolve("sub/f.txt"));
		git.git("rm", "-q", "-r", "sub/g");

		// as `git status .` there: modified, added, untracked, deleted and deleted and staged (its folder gone too);
		// clean files and those outside are left out
		final String output = runOption("--status", git.dir.resolve("sub").toString());
		assertTrue(output.contains("  M     /sub/b.txt\n"), output);
		assertTrue(output.contains("    A   /sub/d.txt\n"), output);
		assertTrue(output.contains("  q     /sub/e.txt\n"), output);
		assertTrue(output.contains("  X     /sub/f.txt\n"), output);
		assertTrue(output.contains("  X R   /sub/g/h.txt\n"), output);
		assertFalse(output.contains("c.txt") || output.contains("a.txt"), output);
		// the folder given relative to the working directory: the program started from a shell inside the repository
		final Path settings = Files.createDirectories(temp.resolve("home2/.config/norterex/NorteRex"));
		Files.writeString(settings.resolve("settings.yml"), "git:\n  executable: /usr/bin/git\n");
		// A second JVM is started with its own user.home and its working directory inside the
		// repository, so "sub" is relative. Its stderr is discarded, and the class path comes from
		// surefire's property, falling back to java.class.path.
		final Process start = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-Duser.home=" + temp.resolve("home2"),
				"-cp", System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")), NorteRexStartup.class.getName(), "--status", "sub")
				.directory(git.dir.toFile()).redirectError(ProcessBuilder.Redirect.DISCARD).start();
		final String relative = new String(start.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// Only the change lines, which start with two spaces, are compared; the other output lines
		// are left out.
		assertEquals(output.lines().filter(line -> line.startsWith("  ")).toList(), relative.lines().filter(line -> line.startsWith("  ")).toList(), relative);
	}

	@Test
	void statusLeavesOutWhatTheIgnoreRulesIgnoreAsGitStatusDoes() throws Exception {
		final GitFixture git = new GitFixture(Files.createDirectories(temp.resolve("repo/src")).getParent());
		git.commit("keep.log", "k\n", "tracked before it was ignored");
		// keep.log is committed before the ignore rules, so it stays tracked and its change is
		// listed although *.log matches it.
		git.commit(".gitignore", "*.log\nbuild/\nsrc/*.tmp\n", "ignore");
		Files.createDirectories(git.dir.resolve("build/sub"));
		for (String file : new String[] { "keep.log", "run.log", "build/sub/o.class", "src/x.tmp", "src/y.txt", "new.txt" }) {
			Files.writeString(git.dir.resolve(file), "changed\n");
		}
		// Git itself is checked first, so the expected list below mirrors git status.
		assertEquals("M keep.log\n?? new.txt\n?? src/y.txt", git.git("status", "--porcelain", "-uall"));

		assertEquals(List.of("  M     /keep.log", "  q     /new.txt", "  q     /src/y.txt"), changes(runOption("--status", git.dir.toString())));
		// a folder relative to the current one
		assertEquals(List.of("  q     /src/y.txt"), changes(runOption("--status", "repo/src")));
	}

	/**
	 * Keeps just the change lines, the ones that start with two spaces.
	 */
	private static List<String> changes(String output) {
		return output.lines().filter(line -> line.startsWith("  ")).toList();
	}

	@Test
	void listIndexPrintsEachEntryWithItsModificationTime() throws Exception {
		final GitFixture git = new GitFixture(Files.createDirectories(temp.resolve("repo")));
		// The expected time is formatted to the minute from a.txt's file time.
		final String time = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(Files.getLastModifiedTime(git.dir.resolve("a.txt")).toMillis());

		final String output = runOption("--list-index", git.dir.toString());
		final String id = git.git("rev-parse", "HEAD:a.txt");
		// The line starts with file mode 100644 and the blob id of a.txt at HEAD.
		assertTrue(output.startsWith("100644  " + id + "             2  "), output);
		assertTrue(output.contains("  " + time + ":"), output);
		assertTrue(output.trim().endsWith("a.txt"), output);
	}

	/** The modification time's fraction is its milliseconds, e.g. ".042" for 42 ms. */
	@Test
	void listIndexPrintsTheModificationTimesMilliseconds() throws Exception {
		final GitFixture git = new GitFixture(Files.createDirectories(temp.resolve("repo")));
		final long millis = 1_600_000_000_042L;
		Files.setLastModifiedTime(git.dir.resolve("a.txt"), java.nio.file.attribute.FileTime.fromMillis(millis));
		// Refreshing the index stores the new modification time, which --list-index then prints.
		git.git("update-index", "--refresh");

		final String output = runOption("--list-index", git.dir.toString());
		assertTrue(output.contains("  " + new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(millis) + "  "), output);
	}

	@Test
	void themeExportWritesTheBuiltInThemesAsTemplates() throws Exception {
		// The method is private and static, so it is opened with setAccessible and invoked with a
		// null receiver.
		final Method export = ApplicationBase.class.getDeclaredMethod("exportThemeTemplate", String.class, Path.class);
		export.setAccessible(true);
		export.invoke(null, "norterex-dark-theme.properties", temp.resolve("own-dark.theme"));

		final String written = Files.readString(temp.resolve("own-dark.theme"));
		assertTrue(written.contains("extends=norterex-dark-theme.properties\n"), written);
		final Properties values = new Properties();
		values.load(Files.newBufferedReader(temp.resolve("own-dark.theme")));
		// the template only lists the theme's colors, commented out, so it looks like the dark theme until edited
		assertTrue(written.contains("#graph.lane.head=#60a0ff"), written);
		assertTrue(written.contains("#table.auxiliary.foregroundLight="), written);
		// The color lines start with '#', so Properties reads only the extends key.
		assertEquals(1, values.size(), values.toString());
	}
}

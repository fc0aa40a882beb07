package norterex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The loose-object counts, read from `git count-objects -v`, that the garbage collection advice rests on. */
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

	private static void run(String... command) throws Exception {
		assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
	}
}

/*
 * Creates one process-wide temp directory holding a lock file, builds a temp file system over it,
 * and registers a shutdown task that deletes it. initialize must run once before the getters or
 * createTempFile, because they read the static path it sets.
 */
package norterex;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

import com.miratra.q.io.TempFileSystem;

public final class TempDirectory {

	static Path tempDirPath;
	private static TempFileSystem tempFileSystem;

	public static TempFileSystem getTempFileSystem() {
		return tempFileSystem;
	}

	public static Path createTempFile(String prefix, String infix, String suffix) throws IOException {
		return createTempFileIn(prefix, infix, suffix, tempDirPath);
	}

	@NotNull
	public static Path getTempDir() {
		return tempDirPath;
	}

	public static void initialize(JdkLogger logger) {
		// A second call fails this check, so the directory is created only once.
		Assertions.check(tempDirPath == null);

		RandomAccessFile lockFile;
		try {
			TempDirectory.tempDirPath = Files.createTempDirectory("norterex");

			logger.debug("created temp directory " + tempDirPath);
			Path lockFilePath = Files.createTempFile(tempDirPath, "norterex", "lock");
			lockFile = new RandomAccessFile(lockFilePath.toFile(), "rw");

			// requires temp directory
			TempDirectory.tempFileSystem = TempFileSystem.create(tempDirPath);

		} catch (IOException e) {
			logger.error("Could not create temp directory");
			// Ends the process on failure. The throw after it lets lockFile count as definitely
			// assigned in the code below.
			System.exit(-1);
			throw new RuntimeException();
		}

		ShutdownRegistry.register(new TempDirCleanupTask("Temp dir " + tempDirPath, lockFile));
	}

	private static Path createTempFileIn(
			final String prefix,
			final String infix,
			final String postfix,
			final Path dir)
			throws IOException {
		// Names have the form prefix_infix_<random>_postfix. For example, "a", "b" and "txt" give
		// a name like a_b_123_txt, with no dot before the postfix.
		return Files.createTempFile(dir, prefix + "_" + infix + "_", "_" + postfix);
	}

}

/*
 * Builds argument lists for commit runs. The message goes through a temporary UTF-8 file named by
 * --logfile rather than on the command line. Each public method writes that file first, runs the
 * command through the inherited runners, and deletes the file in a finally block. QueueCommand
 * also calls the two static helpers for the same write, run and delete pattern.
 */
package norterex;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.miratra.util.io.PathUtils;
import com.miratra.util.io.TempFiles;
import org.jetbrains.annotations.NotNull;

/**
 * Runs <code>hg commit</code> and provides the commit message file handling.
 *
 */
public final class CommitCommand extends GitCommand {

	/**
	 * Deleting a file that is already gone is not an error. Only an IOException from the delete is
	 * wrapped as OperationFailedException.
	 */
	static void deleteFile(final Path file) throws OperationFailedException {
		try {
			Files.deleteIfExists(file);
		} catch (IOException e) {
			throw new OperationFailedException(e);
		}
	}

	/**
	 * Creates the temp file through tf and writes message to it as UTF-8. Then it appends
	 * --logfile and the file's path to arguments, so anything the caller adds afterwards comes
	 * after that pair. The path is returned so the caller can delete the file after the run.
	 */
	static Path writeMessageFile(final String message, final TempFiles tf, final List arguments) throws OperationFailedException {
		try {
			final Path messageFile = tf.createFile("commit-message", null);
			try (OutputStream out = Files.newOutputStream(messageFile)) {
				final OutputStreamWriter messageFileWriter = new OutputStreamWriter(out, StandardCharsets.UTF_8);
				messageFileWriter.write(message);
				// Closing the writer flushes its buffered characters to the file; the
				// try-with-resources only closes the underlying stream.
				messageFileWriter.close();
			}
			arguments.add("--logfile");
			arguments.add(PathUtils.toPathString(messageFile));
			return messageFile;
		} catch (IOException e) {
			throw new OperationFailedException(e);
		}
	}

	public CommitCommand(RootedRepository repository, GitExecutor executor, TempFiles tempFiles) {
		super(repository, executor, tempFiles);
	}

	public void commit(
		final @NotNull List entries,
		final @NotNull String message,
		final boolean amend,
		final @NotNull CommandListener listener,
		final @NotNull ProgressDisplay options) throws OperationFailedException {

		// --verbose always comes first and --amend follows when requested. writeMessageFile then
		// appends --logfile and its path last.
		final List arguments = new ArrayList();
		arguments.add("--verbose");
		if (amend)
			arguments.add("--amend");

		// The message file must exist before the command runs. It is deleted whether or not the
		// run throws.
		final Path messageFile = writeMessageFile(message, getTempFiles(), arguments);

		try {
			// The resolved entries are handed to runWithListFile together with the argument list,
			// while the message file is still on disk.
			runWithListFile("commit", resolvePaths(entries), arguments, listener, options, 0x1);
		} finally {
			deleteFile(messageFile);
		}
	}

	public boolean commitAddRemove(
		final @NotNull String message,
		final @NotNull CommandListener listener,
		final @NotNull ProgressDisplay options,
		ProgressMonitor progressMonitor) throws OperationFailedException {

		final List arguments = new ArrayList();
		arguments.add("--verbose");
		arguments.add("--addremove");
		final Path messageFile = writeMessageFile(message, getTempFiles(), arguments);

		final int exitCode;
		try {
			exitCode = runWithExitCodes("commit", arguments, listener, new int[]{0x1}, progressMonitor);
		} finally {
			deleteFile(messageFile);
		}

		// Exit code 1 is the one value passed in the int array. The method returns false when the
		// run reports 1 and true for any other code that comes back.
		return exitCode != 0x1;
	}

	public void commitCloseBranch(
		final @NotNull String message,
		final @NotNull CommandListener listener,
		final @NotNull ProgressDisplay options,
		ProgressMonitor progressMonitor) throws OperationFailedException {

		final List arguments = new ArrayList();
		// Unlike commit and commitAddRemove, no --verbose is added here.
		arguments.add("--close-branch");
		final Path messageFile = writeMessageFile(message, getTempFiles(), arguments);

		try {
			run("commit", arguments, listener, progressMonitor);
		} finally {
			deleteFile(messageFile);
		}
	}
}

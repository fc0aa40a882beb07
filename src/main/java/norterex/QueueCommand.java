/*
 * Drives the patch queue commands: importing a revision as a named patch, refreshing, folding,
 * finishing, creating, selecting and purging queues, and popping or pushing patches. Each method
 * builds a fresh argument list and runs one command without a progress monitor. Methods that take
 * a message reuse CommitCommand's helpers. They write a temporary message file passed through
 * --logfile and delete it in a finally block.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.miratra.util.io.TempFiles;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Support for Mercurial Queues
 *
 */
public final class QueueCommand extends GitCommand {

	public QueueCommand(RootedRepository repository, GitExecutor executor, TempFiles tempFiles) {
		super(repository, executor, tempFiles);
	}

	public void importPatch(
		final @Nullable Integer revision,
		final @NotNull String patchName,
		final @NotNull CommandListener listener) throws OperationFailedException {

		final List arguments = new ArrayList();
		arguments.add("--verbose");
		arguments.add("--git");
		arguments.add("-r");
		// Without a revision the tip is imported; e.g. revision 42 yields -r 42 and null yields -r
		// tip.
		if (revision != null)
			arguments.add(String.valueOf(revision));
		else
			arguments.add("tip");
		arguments.add("-n");
		arguments.add(patchName);
		run("qimport", arguments, listener, ProgressMonitor.NONE);
	}

	public void refreshPatch(
		final boolean setUser,
		final boolean setDate,
		final @Nullable String newMessage,
		final @NotNull CommandListener listener) throws OperationFailedException {

		final List arguments = new ArrayList();
		arguments.add("--verbose");
		if (setDate)
			arguments.add("--currentdate");

		if (setUser)
			arguments.add("--currentuser");

		// With a null message no file is written and no --logfile pair is added to the arguments.
		final Path messageFile = newMessage == null
			? null
			: CommitCommand.writeMessageFile(newMessage, getTempFiles(), arguments);

		try {
			run("qrefresh", arguments, listener, ProgressMonitor.NONE);
		} finally {
			// Only a file that was actually written is deleted.
			if (messageFile != null)
				deleteTempFile(messageFile);
		}
	}

	public void finishQueue(final @NotNull CommandListener listener) throws OperationFailedException {
		final List arguments = new ArrayList();
		arguments.add("--verbose");
		arguments.add("--applied");
		run("qfinish", arguments, listener, ProgressMonitor.NONE);
	}

	public void createQueue(final @NotNull String name, final @NotNull CommandListener listener) throws OperationFailedException {
		final List arguments = new ArrayList();
		arguments.add("--create");
		arguments.add(name);
		run("qqueue", arguments, listener, ProgressMonitor.NONE);
	}

	public void selectQueue(final @NotNull String name, final @NotNull CommandListener listener) throws OperationFailedException {
		final List arguments = new ArrayList();
		arguments.add(name);
		run("qqueue", arguments, listener, ProgressMonitor.NONE);
	}

	public void purgeQueue(final @NotNull String name, final @NotNull CommandListener listener) throws OperationFailedException {
		final List arguments = new ArrayList();
		arguments.add("--purge");
		arguments.add(name);
		run("qqueue", arguments, listener, ProgressMonitor.NONE);
	}

	public void popAll(final @NotNull CommandListener listener) throws OperationFailedException {
		final List arguments = new ArrayList();
		arguments.add("--all");
		run("qpop", arguments, listener, ProgressMonitor.NONE);
	}

	public void pushPatch(final String name, final boolean move, final CommandListener listener) throws OperationFailedException {
		final List arguments = new ArrayList();
		if (move)
			arguments.add("--move");
		arguments.add(name);
		run("qpush", arguments, listener, ProgressMonitor.NONE);
	}

	public void foldPatch(
		final @NotNull String patchName,
		final @NotNull String message,
		final @NotNull CommandListener listener) throws OperationFailedException {

		final List arguments = new ArrayList();
		arguments.add(patchName);

		// The patch name was added first, so --logfile and its path follow it.
		final Path messageFile = CommitCommand.writeMessageFile(message, getTempFiles(), arguments);

		try {
			run("qfold", arguments, listener, ProgressMonitor.NONE);
		} finally {
			deleteTempFile(messageFile);
		}
	}

	/**
	 * Delegates to CommitCommand.deleteFile, so a missing file is ignored and only I/O failures
	 * throw.
	 */
	private void deleteTempFile(Path messageFile) throws OperationFailedException {
		CommitCommand.deleteFile(messageFile);
	}
}

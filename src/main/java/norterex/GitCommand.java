/*
 * Adds a repository root and a temp file source to the process runner, so subclasses can resolve
 * repository paths and pass many files through a list file instead of the command line.
 * runWithListFile writes that file, runs the command with a listfile: argument that points to it,
 * and then deletes it.
 */
package norterex;

import com.miratra.q.io.PathUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public abstract class GitCommand extends GitCommandBase {

	@SuppressWarnings("JavaDoc")
	protected static final JdkLogger log = LoggerFactory.getLogger("norterex.hg.operation");

	private final RootedRepository context;
	private final com.miratra.util.io.TempFiles tempFiles;

	protected GitCommand(@NotNull final RootedRepository context, @NotNull final GitExecutor executor, @NotNull final com.miratra.util.io.TempFiles tempFiles) {
		super(executor);
		this.context = context;
		this.tempFiles = tempFiles;
	}

	protected final Path getRepoPath() {
		return context.getPath();
	}

	protected final com.miratra.util.io.TempFiles getTempFiles() {
		return tempFiles;
	}

	protected final Path resolvePath(RepoPath path) throws PathException {
		return context.resolvePath(path);
	}

	protected final List<Path> resolvePaths(final List<RepoPath> paths) throws PathException {
		return PathResolver.resolve(paths, context);
	}

	/**
	 * The finally block deletes the list file whether the run succeeds or throws. Exit codes are
	 * handled as in runWithExitCodes, and no progress monitor is passed.
	 */
	protected final void runWithListFile(String command, List<Path> files, List<String> commandArgs, @NotNull CommandListener listener, ProgressDisplay options, int... exitCodes) throws OperationFailedException {

		final Path listFile = writeListFile(new ArrayList<>(files), context, tempFiles);
		try {
			final List<String> args = new ArrayList<String>();
			if (commandArgs != null)
				args.addAll(commandArgs);

			// Any caller-supplied arguments come first, and the list file reference is always the
			// last argument.
			args.add("listfile:" + PathUtils.toNativeString(listFile));
			runWithExitCodes(command, args, listener, exitCodes, null);
		} finally {
			PathUtils.deleteQuietly(listFile);
		}
	}

	/**
	 * Each path becomes one line: "path:" followed by the native form of the path converted
	 * against the repository root. An IOException from creating or writing the file is rethrown as
	 * OperationFailedException.
	 */
	private static Path writeListFile(final List<Path> include, final RootedRepository context, final com.miratra.util.io.TempFiles tempFiles) throws OperationFailedException {
		try {
			final Path file = tempFiles.createFile("list-file", null);
			final PrintWriter writer = new PrintWriter(Files.newBufferedWriter(file));
			for (final Path path : include) {
				writer.println("path:" + PathFormatter.toRepoPath(context.getPath(), path).getNativePath());
			}
			writer.close();
			return file;
		} catch (IOException e) {
			throw new OperationFailedException(e);
		}
	}
}

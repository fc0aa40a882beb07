/*
 * Moves or renames a file or directory with git mv. If git fails and the handler derives no error
 * message for the exit code, the move falls back to the file system. When source and target
 * resolve to the same absolute path, a directory is moved twice through a fresh temporary name,
 * and a file is moved with --force.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.miratra.git.core.executable.GitExecutable;
import com.miratra.q.io.IoUtils;
import com.miratra.q.io.PathUtils;

import org.jetbrains.annotations.NotNull;

/**
 * Command moving or renaming files or directories
 */
public final class MoveCommand extends RepositoryGitCommand
{
	public MoveCommand(
			@NotNull final RootedRepository context,
			@NotNull final GitExecutable executable)
	{
		super(context, executable);
	}

	public void move(final RepoPath source, final RepoPath target, @NotNull CommandListener listener)
			throws OperationFailedException
	{
		final Path src = toAbsolutePath(source);
		final Path tgt = toAbsolutePath(target);

		final List args = new ArrayList<>();
		if (src.equals(tgt))
		{
			if (Files.isDirectory(src))
			{
				// a directory is renamed onto its own path in two steps via a temporary name
				final Path tmp;
				try
				{
					// The temp file only reserves a unique name in the same parent directory; it
					// is deleted next so that git mv can use the name as a new target.
					tmp = IoUtils.createTempFile("rename", null, src.getParent());
				}
				catch (IOException e)
				{
					throw new OperationFailedException("Failed to create temp file.");
				}
				if (!PathUtils.delete(tmp))
					throw new OperationFailedException("Failed to delete temp file '" + PathUtils.toPathString(tmp) + "'.");
				runMove(src, tmp, listener, args);
				// runMove appends both paths to the list, so without clearing it the second call
				// would pass four paths.
				args.clear();
				runMove(tmp, tgt, listener, args);
				return;
			}
			else
			{
				args.add("--force");
			}
		}
		runMove(src, tgt, listener, args);
	}

	private void runMove(final Path source, final Path target, @NotNull CommandListener listener, List args)
			throws OperationFailedException
	{
		final String cmd = "mv";
		args.add(PathUtils.toPathString(source));
		args.add(PathUtils.toPathString(target));
		final MoveErrorHandler errorhandler = new MoveErrorHandler(this, listener, null, false);
		final int ret = runCommandGetExitCode(cmd, args, errorhandler, false, null, new int[] {128}, null);
		if (ret == 0)
			return;     // success
		// A non-null message means git reported a real failure, which is thrown; otherwise the
		// move is retried with Files.move, which without options fails if the target already
		// exists.
		if (errorhandler.getErrorMessage(ret) != null)
			throw errorhandler.createException(cmd, ret);
		// fall back to a plain file system move
		try
		{
			Files.move(source, target);
		}
		catch (IOException e)
		{
			throw new OperationFailedException(e);
		}
	}
}

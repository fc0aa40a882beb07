package norterex;

import java.util.ArrayList;
import java.util.List;

import com.miratra.git.core.executable.GitExecutable;
import com.miratra.q.io.WorkDir;

import org.jetbrains.annotations.NotNull;

/**
 * Command for files addition into an index repository.
 */
public class AddCommand extends BatchedPathsGitCommand
{
	public AddCommand(
			@NotNull final RootedRepository context,
			@NotNull final GitExecutable executable,
			@NotNull final WorkDir workDir)
	{
		super(context, executable, workDir);
	}

	/**
	 * Adds the specified 'paths' to the index.
	 *
	 * @param paths             paths to add
	 * @param ignoreNormalRules <code>true</code> add files even if it matches to the ignore rules
	 * @param listener          listener for command interaction
	 * @throws OperationFailedException if something went wrong for executing the command
	 */
	public void add(
			final List paths,
			final boolean ignoreNormalRules,
			@NotNull final CommandListener listener,
			final ProgressDisplay options)
			throws OperationFailedException
	{
		// Each entry becomes a separate argument to "git add"; the paths are passed to
		// runCommandForPaths, not added to this list.
		final List args = new ArrayList<>();
		if (ignoreNormalRules)
		{
			// "--force" makes git stage paths that match ignore rules; without it such paths are
			// skipped or rejected.
			args.add("--force");
		}
		runCommandForPaths("add", paths, args, listener, options, new int[0]);
	}

	/**
	 * Stages the specified 'paths' as they are in the working tree.
	 *
	 * @param removeMissing     <code>true</code> also stage the removal of paths missing from the working tree
	 * @param ignoreNormalRules <code>true</code> add files even if it matches to the ignore rules
	 */
	public void stage(
			final List paths,
			final boolean removeMissing,
			final boolean ignoreNormalRules,
			@NotNull final CommandListener listener,
			final ProgressDisplay options)
			throws OperationFailedException
	{
		final List args = new ArrayList<>();
		if (removeMissing)
		{
			args.add("--all");
		}
		if (ignoreNormalRules)
		{
			args.add("--force");
		}
		runCommandForPaths("add", paths, args, listener, options, new int[0]);
	}

	/**
	 * Adds all files to the index.
	 *
	 * @param listener   listener for command interaction
	 * @param updateOnly <code>true</code> add only tracked files
	 * @throws OperationFailedException if something went wrong for executing the command
	 */
	public void addAll(
			@NotNull final CommandListener listener,
			final boolean updateOnly)
			throws OperationFailedException
	{
		final List args = new ArrayList<>();
		// "--update" restricts git to already tracked files, so "." is only added when untracked
		// files should be staged too.
		if (updateOnly)
		{
			args.add("--update");
		}
		else
		{
			// "." is relative to the command's working directory, so what gets staged depends on
			// where the command runs.
			args.add(".");
		}
		runCommand("add", args, listener);
	}
}

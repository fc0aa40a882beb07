/*
 * Drives a git bisect session by running the bisect subcommand with start, good, bad or reset as
 * its first argument. good and bad share markCommit, which differs only in the keyword passed. Git
 * expects a session to be started before commits are marked, and reset ends it.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import com.miratra.git.core.executable.GitExecutable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BisectCommand extends RepositoryGitCommand
{
	public BisectCommand(
			@NotNull final RootedRepository repositoryHolder,
			@NotNull final GitExecutable executable)
	{
		super(repositoryHolder, executable);
	}

	public void start(@NotNull final CommandListener listener)
			throws OperationFailedException
	{
		final List args = new ArrayList<>();
		args.add("start");
		runCommand("bisect", args, listener);
	}

	public void good(@Nullable final CommitId ref, @NotNull CommandListener listener)
			throws OperationFailedException
	{
		markCommit(ref, "good", listener);
	}

	public void bad(@Nullable final CommitId ref, @NotNull CommandListener listener)
			throws OperationFailedException
	{
		markCommit(ref, "bad", listener);
	}

	public void reset(@NotNull CommandListener listener)
			throws OperationFailedException
	{
		final List args = new ArrayList<>();
		args.add("reset");
		runCommand("bisect", args, listener);
	}

	private void markCommit(final @Nullable CommitId ref, final String kind, @NotNull CommandListener listener)
			throws OperationFailedException
	{
		final List args = new ArrayList<>();
		args.add(kind);
		// With a null ref no revision is passed, so git marks the currently checked-out commit.
		if (ref != null)
		{
			args.add(ref.getRevision());
		}
		runCommand("bisect", args, listener);
	}
}

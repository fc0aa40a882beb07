/*
 * Creates a branch by running git branch with --no-track, so no upstream is configured, and adds
 * -f when force is set.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.miratra.git.core.executable.GitExecutable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BranchCreateCommand extends PathGitCommand
{
	public BranchCreateCommand(final @NotNull Path repoPath, final @NotNull GitExecutable executor)
	{
		super(repoPath, executor);
	}

	public void create(final @NotNull GitRef branchName, @Nullable final GitRevision start, final boolean force, final @NotNull CommandListener listener) throws OperationFailedException
	{
		final List args = new ArrayList();
		if (force)
			args.add("-f");
		args.add("--no-track");
		args.add(branchName.getNameWithoutRemote());
		// With no start revision, git branches from the current HEAD.
		if (start != null)
			args.add(start.getFullName());
		execute("branch", args, listener);
	}
}

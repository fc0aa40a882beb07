/*
 * Deletes a branch by running git branch -D, which removes it whatever its merge status.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.miratra.git.core.executable.GitExecutable;
import org.jetbrains.annotations.NotNull;

public class BranchDeleteCommand extends PathGitCommand
{
	public BranchDeleteCommand(final @NotNull Path repoPath, final @NotNull GitExecutable executor)
	{
		super(repoPath, executor);
	}

	public void delete(final @NotNull GitRef branchName, final @NotNull CommandListener listener) throws OperationFailedException
	{
		final List args = new ArrayList();
		args.add("-D");
		// When isRemoteOrBranch(false) holds, -r makes git delete a remote-tracking ref instead of
		// a local branch.
		if (branchName.isRemoteOrBranch(false))
			args.add("-r");
		args.add(branchName.getNameWithoutRemote());
		execute("branch", args, listener);
	}
}

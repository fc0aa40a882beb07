/*
 * Runs git pack-refs on the repository. With all set it adds --all, so every ref is packed rather
 * than only tags and refs already packed.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import com.miratra.git.core.executable.GitExecutable;

import org.jetbrains.annotations.NotNull;

public class PackRefsCommand
		extends RepositoryGitCommand
{
	public PackRefsCommand(
			@NotNull final RootedRepository context,
			@NotNull final GitExecutable executable)
	{
		super(context, executable);
	}

	public void packRefs(final boolean all, @NotNull final CommandListener listener)
			throws OperationFailedException
	{
		final List args = new ArrayList<>();
		if (all)
		{
			args.add("--all");
		}
		runCommand("pack-refs", args, listener);
	}
}

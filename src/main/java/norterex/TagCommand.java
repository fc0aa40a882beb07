/*
 * Builds argument lists for the tag command and runs them through the inherited run with no
 * progress monitor. createTag adds a tag at a commit and deleteTag removes one.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import com.miratra.common.io.TempFiles;

public final class TagCommand extends GitCommand {

	public TagCommand(final @NotNull RootedRepository context, final @NotNull GitExecutor executor, final @NotNull TempFiles tempFiles) {
		super( context, executor, tempFiles);
	}

	public void createTag(final @NotNull BookmarkRequest name, final @NotNull CommitId commit, final boolean local, final boolean force, final @NotNull CommandListener commandListener, final @NotNull ProgressDisplay commitOptions) throws OperationFailedException {
		final List<String> arguments = new ArrayList<>();

		// Options come first and the tag name last, so commit abc with local and force set gives
		// '-r abc -l -f name'.
		arguments.add("-r");
		arguments.add(commit.asString());

		if (local) {
			arguments.add("-l");
		}

		if (force) {
			arguments.add("-f");
		}

		arguments.add(name.getName());

		run("tag", arguments, commandListener, ProgressMonitor.NONE);
	}

	public void deleteTag(final @NotNull BookmarkRequest name, final boolean local, final @NotNull CommandListener commandListener) throws OperationFailedException {
		final List<String> arguments = new ArrayList<>();

		// Unlike createTag, no commit is passed, and the name alone selects the tag to remove.
		arguments.add("--remove");

		if (local) {
			arguments.add("--local");
		}

		arguments.add(name.getName());

		run("tag", arguments, commandListener, ProgressMonitor.NONE);
	}

}

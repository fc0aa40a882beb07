/*
 * Clones a source, given as a string, into a local directory by running the clone command. It
 * extends GitCommandBase directly, so it needs no repository context.
 */
package norterex;

import com.miratra.q.io.PathUtils;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class CloneCommand extends GitCommandBase {

	public CloneCommand(@NotNull final GitExecutor executor) {
		super(executor);
	}

	public void cloneRepository(@NotNull final String path,
	                            @NotNull final Path clonePath,
	                            @NotNull final CommandListener listener,
	                            @NotNull final ProgressMonitor monitor) throws OperationFailedException {

		final List<String> args = new ArrayList<String>();
		// The source is passed exactly as given, and the target is converted to the platform's
		// native path form.
		args.add(path);
		args.add(PathUtils.toNativeString(clonePath));

		// With an empty list of accepted codes, only exit codes 0 and 1 finish normally and any
		// other code throws.
		final int[] processExitCodes = new int[0];
		runWithExitCodes("clone", args, listener, processExitCodes, monitor);
	}
}

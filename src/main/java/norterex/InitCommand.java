/*
 * Creates a new repository by running init with the given path as its only argument, without
 * progress monitoring. It is built from an executor alone, without a repository or temp files.
 */
package norterex;

import java.nio.file.Path;
import java.util.Arrays;

import com.miratra.util.io.PathUtils;
import org.jetbrains.annotations.NotNull;

public final class InitCommand extends GitCommandBase {
	public InitCommand(final @NotNull GitExecutor executor_) {
		super(executor_);
	}

	public void init(
		final @NotNull Path repositoryRoot,
		final @NotNull CommandListener listener) throws OperationFailedException {
		run("init", Arrays.asList(new String[]{PathUtils.toPathString(repositoryRoot)}), listener, ProgressMonitor.NONE);
	}
}

/*
 * Applies a bundle file to the repository by running the unbundle command with the file's path as
 * its only argument, through the inherited run and with no progress monitor.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import com.miratra.common.io.PathUtils;
import com.miratra.common.io.TempFiles;

public final class UnbundleCommand extends GitCommand {

	public UnbundleCommand(final RootedRepository context, final GitExecutor executor, final TempFiles tempFiles) {
		super(context, executor, tempFiles);
	}

	public void unbundle(final @NotNull Path path, final @NotNull CommandListener commandListener) throws OperationFailedException {
		final List<String> arguments = new ArrayList<String>();

		// PathUtils turns the Path into the string passed on the command line.
		arguments.add(PathUtils.toPathString(path));

		run("unbundle", arguments, commandListener, ProgressMonitor.NONE);
	}

}

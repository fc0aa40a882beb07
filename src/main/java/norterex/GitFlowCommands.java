/*
 * Runs the git-flow extension. A static probe reports the installed extension's version without
 * needing a repository, and an instance method forwards any flow subcommand and its arguments
 * through the repository's git executable.
 */
package norterex;

import com.miratra.git.core.executable.CgGitExecutable;
import com.miratra.git.core.executable.GitExecutable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GitFlowCommands extends RepositoryGitCommand {

	/**
	 * Returns the version of the installed gitflow-extension.
	 *
	 * @return null, if "git flow version" fails. The version otherwise.
	 */
	@Nullable
	public static String getFlowVersion(@NotNull CgGitExecutable executable) throws OperationFailedException {
		// The probe uses the directory that holds the executable as its working path, not a
		// repository.
		PathGitCommand pathGitCommand= new PathGitCommand(executable.getPath().getParent(), executable);
		ByteArrayOutputStream stdOut= new ByteArrayOutputStream();
		ByteArrayOutputStream stdErr= new ByteArrayOutputStream();
		// An empty stdin gives the process an immediate end of input.
		ByteArrayInputStream stdIn= new ByteArrayInputStream(new byte[]{});
		int exitCode= pathGitCommand.run("flow", Arrays.asList("version"), new InMemoryProcessStreams(stdOut, stdErr, stdIn), ProgressMonitor.NONE, ErrorHandling.DEFAULT);
		// Any non-zero exit, such as when the extension is missing, yields null instead of an
		// exception.
		if ( exitCode != 0 ) {
			return(null);
		}
		// Output is decoded as UTF-8 and trimmed, so the trailing newline is dropped from the
		// version.
		String flowVersion= new String(stdOut.toByteArray(), StandardCharsets.UTF_8);
		return(flowVersion.trim());
	}

	public GitFlowCommands(@NotNull RootedRepository repository, @NotNull GitExecutable executable) {
		super(repository, executable);
	}

	public void runFlow(@NotNull String command, @NotNull List<String> subArgs, @NotNull CommandListener listener) throws OperationFailedException {
	    final List<String> args= new ArrayList<>();
	    // The subcommand goes first: command "feature" with subArgs ["start", "x"] becomes git
	    // flow feature start x.
	    args.add(command);
	    args.addAll(subArgs);
		run("flow", args, listener, true, null, null, null);
	}

}

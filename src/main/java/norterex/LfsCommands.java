/*
 * Builds git lfs command lines for install, track, lock, unlock, lock listing and prune, and
 * passes them to the inherited run method. Only listLocks supplies its own streams, so lock output
 * reaches a caller's stream and a failure carries the captured stderr.
 */
package norterex;

import com.miratra.git.core.executable.GitExecutable;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Implementation of most LFS commands.
 */
public class LfsCommands extends RepositoryGitCommand {

	public LfsCommands(@NotNull RootedRepository repository, @NotNull GitExecutable executable) {
		super(repository, executable);
	}

	/**
	 * Runs the "install" command.
	 */
	public void install(@NotNull CommandListener listener) throws OperationFailedException {
		final List args= new ArrayList();
		args.add("install");
		run("lfs", args, listener);
	}

	/**
	 * Runs the "track" command.
	 */
	public void track(String params, CommandListener listener) throws OperationFailedException {
		final List args= new ArrayList();
		args.add("track");
		// params is added as one argument and is not split, so "*.psd *.png" reaches git lfs track
		// as a single string.
		args.add(params);
		run("lfs", args, listener);
	}

	public void lock(RepoPath repoPath, CommandListener listener) throws OperationFailedException {
		final List args= new ArrayList();
		args.add("lock");
		// The native path is passed with platform separators left unchanged.
		args.add(repoPath.getNativePath());
		run("lfs", args, listener, true, null, null, null);
	}

	public void listLocks(OutputStream out, boolean verifyLocal, boolean asJson, CommandListener listener) throws OperationFailedException {
		final List args= new ArrayList();
		args.add("locks");
		// Both flags are optional, and with neither of them git lfs locks prints its default text
		// listing.
		if ( verifyLocal ) {
			args.add("--local");
		}
		if ( asJson ) {
			args.add("--json");
		}
		// The caller's listener is wrapped instead of being used directly, while stdout goes to
		// out.
		final CommandListener listener2= new OutputSuppressingListener(this, listener);
		final ByteArrayOutputStream err= new ByteArrayOutputStream();
		final ProcessStreams stream= new LfsLocksStreams(this, out, err);
		// The exit code is checked here, and a non-zero code becomes a GitCommandException with
		// stderr decoded as UTF-8.
		final int exitCode= run("lfs", args, stream, ProgressMonitor.NONE, true, listener2);
		if ( exitCode != 0 ) {
			throw new GitCommandException("lfs-locks failed", new String(err.toByteArray(), StandardCharsets.UTF_8));
		}
	}

	public void unlock(RepoPath repoPath, CommandListener listener) throws OperationFailedException {
		final List args= new ArrayList();
		args.add("unlock");
		args.add(repoPath.getNativePath());
		run("lfs", args, listener, true, null, null, null);
	}

	public void prune(CommandListener listener) throws OperationFailedException {
		final List args= new ArrayList();
		args.add("prune");
		// --verify-remote makes prune check that objects exist on the remote before it deletes the
		// local copies.
		args.add("--verify-remote");
		run("lfs", args, listener, true, null, null, null);
	}

}

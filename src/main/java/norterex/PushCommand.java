/*
 * Runs git push for a repository, either pushing refspecs or deleting a single ref. Each public
 * method funnels into executePush, which turns the mode and flags into options, puts the remote
 * name and refspecs last, and runs Git against a URL resolved from the remote and the stored
 * credentials. Output goes to a PushFailedException acting as listener, which after its exit-code
 * check is also returned as the PushResult. The repository config decides whether a submodule
 * check is added.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PushCommand extends RepositoryGitCommand {
	/**
	 * Read both for push.recurseSubmodules and for the directory used to resolve the remote URL.
	 */
	private final LocalGitRepository gitConfig;
	private final GitCredentials credentials;

	public PushCommand(@NotNull RootedRepository repository, @NotNull GitExecutableHolder gitExecutableHolder, @NotNull LocalGitRepository gitConfig, @NotNull GitCredentials credentials) {
		super(repository, gitExecutableHolder);

		this.gitConfig = gitConfig;
		this.credentials = credentials;
	}

	/**
	 * Deletes a ref by pushing a refspec with an empty source and the ref's name as destination;
	 * unlike deleteNamedRef, a rejection is not turned into an exception.
	 */
	public void deleteRef(@NotNull NameSource remote, @NotNull GitRef ref, @NotNull CommandListener listener, @NotNull ProgressDisplay options) throws OperationFailedException {
		executePush(remote, Collections.singletonList(FetchRefSpec.create("", ref.getName(), false).toSpecString()), PushMode.off, false, false, null, listener, options);
	}

	public PushResult push(@NotNull NameSource remote, @Nullable List<String> names, PushMode pushMode, boolean pruneLocal, boolean pushTags, @Nullable Boolean verify, @NotNull CommandListener listener, ProgressDisplay options) throws OperationFailedException {
		return executePush(remote, FetchCommand.toNames(names), pushMode, pruneLocal, pushTags, verify, listener, options);
	}

	/**
	 * Deletes the branch called refName like deleteRef does, but throws OperationFailedException
	 * naming the branch and remote when the push reports a rejection.
	 */
	public PushResult deleteNamedRef(@NotNull NameSource remote, String refName, @NotNull CommandListener listener, ProgressDisplay options) throws OperationFailedException {
		final PushFailedException pushListener = executePush(remote, Collections.singletonList(FetchRefSpec.create("", GitRef.branch(refName).getName(), false).toSpecString()), PushMode.off, false, false, null, listener, options);
		if (pushListener.isRejected()) {
			throw new OperationFailedException("Could not delete " + refName + " from " + remote.getName() + ".");
		}

		return pushListener;
	}

	private PushFailedException executePush(NameSource remote, @NotNull List<String> names, PushMode pushMode, boolean pruneLocal, boolean pushTags, @Nullable Boolean verify, CommandListener listener, ProgressDisplay options) throws OperationFailedException {
		List<String> args = new ArrayList<>();
		args.add("--porcelain");
		args.add("--progress");
		// overwrite maps to plain --force, withLease to --force-with-lease, and off adds neither.
		if (pushMode == PushMode.overwrite) {
			args.add("--force");
		} else if (pushMode == PushMode.withLease) {
			args.add("--force-with-lease");
		}

		if (pruneLocal) {
			args.add("--prune");
		}

		if (pushTags) {
			args.add("--tags");
		}

		// A null verify adds neither flag, leaving Git's default hook behaviour.
		if (verify != null) {
			if (verify) {
				args.add("--verify");
			} else {
				args.add("--no-verify");
			}
		}

		// Added only when push.recurseSubmodules is unset, so an explicit config setting takes
		// precedence.
		if (this.gitConfig.getConfig().getString("push", null, "recurseSubmodules") == null) {
			args.add("--recurse-submodules=check");
		}

		// Git expects options first, then the repository, then the refspecs.
		args.add(remote.getName());
		args.addAll(names);

		final PushFailedException pushListener = new PushFailedException(pushMode == PushMode.withLease, listener, options);

		final int exitCode = this.execute("push", args, null, ProcessMonitors.monitorFor(pushListener), true, FetchCommand.resolveUrl(this.gitConfig.getDirectory(), remote, this.credentials), ProgressMonitor.DEFAULT);
		return pushListener.checkExitCode(exitCode);
	}
}

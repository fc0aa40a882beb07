/*
 * Queued command that checks out a branch. It runs a CheckoutBranchTask under the given lock
 * source, then lets an optional post-checkout hook produce the command's result. The task reads
 * the package-visible fields (branch, merge flag, stash holder, window) straight from this
 * command, so they are fixed at construction.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CheckoutBranchCommand extends RepositoryCommand {
	final GitRef branch;
	/**
	 * When true, the task first checks out inside a stashing operation and then fast-forwards to
	 * the ref recorded for the branch in the repository config.
	 */
	final boolean mergeTrackedBranch;
	final StashHolder progressContext;
	private final RepoContext lockSource;
	private final PostCheckoutHook postCheckoutHook;
	final DialogParent window;

	public CheckoutBranchCommand(RootedRepository contextRepository, GitRef branch, boolean mergeTrackedBranch,
								 @NotNull StashHolder progressContext, @NotNull RepoContext lockSource,
								 @Nullable PostCheckoutHook postCheckoutHook, @NotNull DialogParent window) {
		super(contextRepository);
		this.branch = branch;
		this.mergeTrackedBranch = mergeTrackedBranch;
		this.progressContext = progressContext;
		this.lockSource = lockSource;
		this.postCheckoutHook = postCheckoutHook;
		this.window = window;
	}

	@Override
	@Nullable
	protected Result perform(@NotNull DataSource data, @NotNull RepositoryClientEnvironment clientEnv,
							 @NotNull Output output, @NotNull OperationChangeListener repoListener,
							 @NotNull ProgressDisplay options, @NotNull ProgressMonitor monitor) throws OperationFailedException {
		LOG.debug("Check out branch " + data + " (branch=" + this.branch + ";localBranchToCreate=null;mergeTrackedBranch" + this.mergeTrackedBranch + ";remoteToFetch=null)");
		TaskExecutor.execute(new CheckoutBranchTask(this, clientEnv, output, data), ExecutionMode.on, clientEnv, this.lockSource, output, repoListener, options, monitor);
		// Without a hook the command yields null. With one, the hook gets the branch that was just
		// checked out and the same client environment, and its result is returned.
		return this.postCheckoutHook != null ? this.postCheckoutHook.postCheckout(this.branch, clientEnv) : null;
	}
}

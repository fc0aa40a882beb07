/*
 * Carries out a branch checkout for a CheckoutBranchCommand, reading its branch, merge flag, stash
 * holder and window. With merging enabled, it first checks out inside a stashing operation and
 * fast-forwards to the ref that the repository config records for the branch. Then, for either
 * flag value, it runs the shared checkout routine against the target data source.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class CheckoutBranchTask extends RepositoryTask {
	final RepositoryClientEnvironment environment;
	final Output output;
	final DataSource targetBranch;
	final CheckoutBranchCommand command;

	CheckoutBranchTask(CheckoutBranchCommand command, RepositoryClientEnvironment environment, Output output, DataSource targetBranch) {
		// The task is bound to the repository of the target data source, not to a separately
		// passed repository.
		super(targetBranch.getRepository());
		this.command = command;
		this.environment = environment;
		this.output = output;
		this.targetBranch = targetBranch;
	}

	@Override
	protected Result execute(@NotNull DataSource source, @NotNull RepositoryClientEnvironment clientEnv, @NotNull Output output, @NotNull OperationChangeListener repoListener,
						 @NotNull ProgressDisplay options, @NotNull ProgressMonitor monitor) throws OperationFailedException {
		if (this.command.mergeTrackedBranch) {
			// The user's stash answer reaches the checkout call only as the comparison mode ==
			// StashChoice.yes.
			StashingOperation.create("Checkout", this.environment, this.output.getMode(), true, true, options, this.command.progressContext, this.command.window, (mode, env, customMonitor, customOptions) ->
				env.newCheckoutCommand().checkout(this.command.branch, (GitRef)null, mode == StashChoice.yes, false, true, customMonitor, customOptions)
			).run();
			// The config is loaded after the checkout above. If the branch has no entry, or the
			// entry has no symbolic ref, no fast-forward is attempted.
			RefInfo re = RepositoryConfig.loadFromRepository(this.environment.getRepositoryHandle(), this.environment.getConnection()).findEntry(this.command.branch);
			GitRef ref = re != null ? re.getSymbolicRef() : null;
			if (ref != null) {
				this.environment.newMergeCommand().fastForward(ref, this.output.getMode());
			}
		}

		// Reached for both values of the merge flag, with no log chooser context and no explicit
		// branch to create.
		CheckoutTargetCommand.performCheckout(this.command.branch, false, (GitRef)null, false, this.targetBranch, this.environment, this.output, repoListener, "Checkout", this.command.progressContext, (LogChooserContext)null, options, monitor, this.command.window);
		return null;
	}
}

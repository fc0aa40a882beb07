/*
 * Callback for the fast-forward question. Either answer is stored as the new default and then
 * queues a CheckoutBranchCommand whose mergeTrackedBranch is that answer.
 */
package norterex;

class FastForwardMergeAction extends TwoChoiceCallback {
	final CheckoutCommands owner;
	final RootedRepository repoRef;
	final GitRef branchRef;
	final PostCheckoutHook hook;

	FastForwardMergeAction(CheckoutCommands owner, RootedRepository repoRef, GitRef branchRef, PostCheckoutHook hook) {
		this.owner = owner;
		this.repoRef = repoRef;
		this.branchRef = branchRef;
		this.hook = hook;
	}

	@Override
	protected void onFastForward() {
		this.setFastForward(true);
	}

	@Override
	protected void onCheckoutOnly() {
		this.setFastForward(false);
	}

	private void setFastForward(boolean ff) {
		// Stored before submitting, so the next fast-forward dialog preselects this answer.
		this.owner.repo.putBoolean("git.switchBranch.fastForward", ff);
		this.owner.commandQueue.submit(new CheckoutBranchCommand(this.repoRef, this.branchRef, ff, this.owner.context.getStashes(), this.owner.context, this.hook, this.owner.settings), new TaskName("Check Out Branch"));
	}
}

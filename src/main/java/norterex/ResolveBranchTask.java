/*
 * Dialog task that turns the dialog's choices for a branch checkout into a CheckoutTarget, using
 * the branch itself as the fallback revision.
 */
package norterex;

import java.util.function.Consumer;

class ResolveBranchTask extends Task {
	final GitRef branch;
	final CheckoutTargetDialog state;
	final Consumer consumer;

	ResolveBranchTask(GitRef branch, CheckoutTargetDialog state, Consumer consumer) {
		this.branch = branch;
		this.state = state;
		this.consumer = consumer;
	}

	@Override
	protected void run() {
		CheckoutTarget.apply(this.branch, this.state, this.consumer);
	}
}

/*
 * Like ResolveBranchTask, but the fallback revision is the commit id wrapped in a CommitIdView,
 * used when the dialog chose no ref.
 */
package norterex;

import java.util.function.Consumer;

class ResolveTagTask extends Task {
	final CommitId commitId;
	final CheckoutTargetDialog state;
	final Consumer consumer;

	ResolveTagTask(CommitId commitId, CheckoutTargetDialog state, Consumer consumer) {
		this.commitId = commitId;
		this.state = state;
		this.consumer = consumer;
	}

	@Override
	protected void run() {
		CheckoutTarget.apply(new CommitIdView(this.commitId), this.state, this.consumer);
	}
}

/*
 * Table action that reruns blame for the file at the revision picked in a blame table, through the
 * ref service's annotate call. The constructor sets the enabled state once its fields are
 * assigned. blameSelected expects the selection that isBlameable requires and asserts that it is
 * present.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class BlameBranchTask extends TableSelectionAction<BlameFileAction> {
	private final RootedRepository branch;
	private final RepoServices context;
	private final RepoSettings callback;

	public static void refreshBlame(
		@NotNull CommitId anchor,
		@NotNull DataSource source,
		@NotNull RepoServices context,
		@NotNull RepoSettings callback
	) {
		// No progress display or monitor is attached; the same callback serves as the job's
		// callback and as the settings passed to annotate.
		context.getRefService().annotate(
			source,
			new CommitHolder(new CommitIdView(anchor), null, null),
			new JobContext(context.getTaskRunner(), ProgressDisplay.NONE, ProgressMonitor.NONE, callback),
			callback
		);
	}

	public BlameBranchTask(
		@NotNull BlameFileAction genericAction,
		@NotNull RootedRepository branch,
		@NotNull RepoServices context,
		@NotNull RepoSettings callback
	) {
		super(genericAction);
		this.branch = branch;
		this.context = context;
		this.callback = callback;
		this.updateEnabled();
	}

	protected boolean isBlameable(@NotNull BlameFileAction node) {
		if (!super.isBlameable(node)) {
			return false;
		} else {
			BlameRevision commitNode = node.getSelectedRevision();
			// Rows with no revision, or with an uncommitted revision, cannot be blamed.
			return commitNode != null && !commitNode.isUncommitted();
		}
	}

	protected void blameSelected(@NotNull BlameFileAction node) {
		BlameRevision commitNode = Assertions.notNull(node.getSelectedRevision());
		CommitId anchor = commitNode.getCommitId();
		// Uses the path the file had in that revision rather than the path in the current tree.
		DataSource source = new DataSourceImpl(this.branch, commitNode.getPath());
		refreshBlame(anchor, source, this.context, this.callback);
	}
}

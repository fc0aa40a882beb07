/*
 * Action labelled with the add-tag title. For a selected row whose root node and content state are
 * both present, it submits a file history request for that root, this view and that revision to
 * the view's file tree.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class CommitLinkAction extends AbstractCommitAction {
	private final RepoView context;
	
	public CommitLinkAction(@NotNull RepositoryModel commit, @NotNull RepoView context) {
		super(commit);
		this.context = context;
		setText(BranchLabels.getAddTagTitle());
		updateState();
	}
	
	/**
	 * Enablement requires both values, so linkCommit reads them without null checks.
	 */
	protected boolean isLinkable(@NotNull CommitRowSelection commit) {
		return commit.hasRootNode(false) && commit.getContentState(false) != null;
	}

	protected void linkCommit(@NotNull CommitRowSelection commit) {
		FileNode repo = commit.getRootNode(false);
		GitRevision revision = commit.getContentState(true);
		FileTree executor = this.context.getFileTree();
		executor.submit(new FileHistoryRequest(repo, this.context, revision));
	}
	
	@Override
	protected boolean isAcceptable(@NotNull GenericNode commit) {
		return isLinkable((CommitRowSelection) commit);
	}
	
	@Override
	protected void processEntry(@NotNull Object commit) {
		linkCommit((CommitRowSelection) commit);
	}
}

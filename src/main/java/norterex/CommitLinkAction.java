package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Opens file history for a commit that has a branch and a revision.
 */
final class CommitLinkAction extends AbstractCommitAction {
	private final RepoView context;
	
	public CommitLinkAction(@NotNull Commit2 commit, @NotNull RepoView context) {
		super(commit);
		this.context = context;
		setText(BranchLabels.getAddTagTitle());
		updateState();
	}
	
	protected boolean isLinkable(@NotNull Commit2 commit) {
		// Branch and revision are checked with false, while linkCommit reads the revision with
		// true, so the two lookups can differ.
		return commit.hasRootNode(false) && commit.getContentState(false) != null;
	}

	protected void linkCommit(@NotNull Commit2 commit) {
		FileNode repo = commit.getRootNode(false);
		GitRevision revision = commit.getContentState(true);
		FileTree executor = this.context.getFileTree();
		executor.submit(new FileHistoryRequest(repo, this.context, revision));
	}
	
	@Override
	protected boolean isAcceptable(@NotNull GenericNode commit) {
		return isLinkable((Commit2) commit);
	}
	
	@Override
	protected void processEntry(@NotNull Object commit) {
		linkCommit((Commit2) commit);
	}
}

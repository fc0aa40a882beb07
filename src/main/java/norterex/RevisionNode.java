package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Virtual tree node; it is replaced, never mutated, when its reach or revision changes.
 */
final class RevisionNode
		extends AbstractNode
		implements RevisionState {
	private final NodeState state;
	private final ReachType reach;

	public RevisionNode(@NotNull RepoPath file, @NotNull RepoPath baseFile, @NotNull RepoPath vcsPath, @NotNull TreeNode5 info,
			NodeState state, ReachType reach, @NotNull Revision revision) {
		super(file, baseFile, vcsPath, info, revision);

		this.state = state;
		this.reach = reach;
	}

	@Override
	public boolean isVirtual() {
		return true;
	}

	@Override
	public NodeState getState() {
		return state;
	}

	@Override
	public ReachType getReach() {
		return reach;
	}

	@Override
	public boolean isRootNode() {
		// Root when its path inside the repository is the root path.
		return getVcsPath().isRoot();
	}

	@Override
	public DataSource getDataSource() {
		return getPartInfo();
	}
}

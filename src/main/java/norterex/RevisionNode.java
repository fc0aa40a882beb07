/*
 * Virtual tree node for a path. Its state and reach of changes beneath it are fixed at
 * construction, so a changed reach or revision means building a new node. Only the node whose
 * version-control path is the root exposes the repository graph. Validity is not stored but read
 * from the tree node's entry on each call.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class RevisionNode
		extends AbstractNode
		implements RevisionState {
	private final NodeState state;
	private final ReachType reach;

	public RevisionNode(@NotNull RepoPath file, @NotNull RepoPath baseFile, @NotNull RepoPath vcsPath, @NotNull ModelTreeNode info,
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

	public boolean isRootNode() {
		return getVcsPath().isRoot();
	}

	@Override
	public DataSource getDataSource() {
		return getPartInfo();
	}

	@Override
	public @NotNull RepoPath getPath() {
		return getFile();
	}

	/**
	 * Only the root node has the repository's root state.
	 */
	@Override
	public @Nullable RepositoryRoot getGraph() {
		return isRootNode() ? (RepositoryGraph) getTreeNode().getEntry() : null;
	}

	/**
	 * A virtual node shows no commit.
	 */
	@Override
	public @Nullable GraphItem getNode() {
		return null;
	}

	@Override
	public @NotNull String getLabel() {
		return getFileName();
	}

	@Override
	public @NotNull String getDisplayName() {
		// The root shows its file name, while other nodes show their full version-control path.
		return isRootNode() ? getLabel() : getVcsPath().getPath();
	}

	/**
	 * Ready once the state of the node is known.
	 */
	@Override
	public @NotNull ReadyCheck getStateInfo() {
		return () -> state != NodeState.UNKNOWN;
	}

	/**
	 * Valid when the repository of the node could be read.
	 */
	@Override
	public boolean isValid() {
		final ModelRepositoryKey entry = getTreeNode().getEntry();
		// Any entry that is not a RepositoryGraph, including null, counts as invalid.
		return entry instanceof RepositoryGraph && ((RepositoryGraph) entry).getValidity() == RootValidity.VALID;
	}
}

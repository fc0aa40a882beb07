/*
 * Shared base for model tree nodes whose file also serves as their key. It gives the name of the
 * version-control path, and it builds a graph node for the repository graph that is stored as the
 * tree node's entry.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

abstract class AbstractNode
		extends RepositoryEntryBase
		implements Node {
	protected AbstractNode(@NotNull RepoPath file, @NotNull RepoPath baseFile, @NotNull RepoPath vcsPath, @NotNull ModelTreeNode info,
			@NotNull Revision revision) {
		// File and Key are equivalent in this case
		super(file, file, baseFile, vcsPath, info, revision);
	}

	@Override
	public final @NotNull String getVcsPathName() {
		return getVcsPath().getName();
	}

	@Override
	public final RepositoryGraphNode getRootNode() {
		// Builds a new graph node on each call. The cast requires the tree node's entry to be a
		// RepositoryGraph.
		return new RepositoryGraphNode((RepositoryGraph) getTreeNode().getEntry(), getVcsPath());
	}

	@Override
	public @NotNull EntryItem getPartInfo() {
		return getRootNode();
	}
}

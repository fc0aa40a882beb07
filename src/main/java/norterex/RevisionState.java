package norterex;

/**
 * Node that carries a state and a reach summary for its subtree.
 */
public interface RevisionState
		extends Node, RepositoryEntryView, ModelTreeEntry {
	NodeState getState();

	ReachType getReach();

	/** The generation of a node is its revision. */
	@Override
	default Revision getGeneration() {
		return getRevision();
	}
}

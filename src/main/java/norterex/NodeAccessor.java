package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Exposes the graph element, the children and the sort key of a {@link TreeNode4}.
 */
class NodeAccessor implements NodeFunctions {

	/**
	 * Stored but not read by any method here.
	 */
	final LaneColorScheme source;

	NodeAccessor (LaneColorScheme source) {
		this.source = source;
	}

	@NotNull
	public GraphElement getElement (TreeNode4 node) {
		return node.getGraphCell();
	}

	public List getChildren (TreeNode4 node) {
		return node.getChildren();
	}

	public Long getSortKey (TreeNode4 node) {
		// The sort key is the row position, so unpositioned nodes sort as -1.
		return node.getPositionAsLong();
	}

	@Override
	public Long getSortKey (Object node) {
		return getSortKey((TreeNode4) node);
	}

	@Override
	public List getChildren (Object node) {
		return getChildren((TreeNode4) node);
	}

	@NotNull
	@Override
	public GraphElement getElement (Object node) {
		return getElement((TreeNode4) node);
	}
}

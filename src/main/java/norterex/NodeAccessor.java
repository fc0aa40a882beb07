/*
 * The Object overloads required by NodeFunctions cast to GraphRowNode and call the typed versions,
 * so any other argument type throws ClassCastException.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Exposes the graph element, the children and the sort key of a {@link GraphRowNode}.
 */
class NodeAccessor implements NodeFunctions {

	final LaneColorScheme source;

	NodeAccessor (LaneColorScheme source) {
		this.source = source;
	}

	@NotNull
	public GraphElement getElement (GraphRowNode node) {
		return node.getGraphCell();
	}

	public List getChildren (GraphRowNode node) {
		return node.getChildren();
	}

	public Long getSortKey (GraphRowNode node) {
		// Rows sort by row index widened to long; a row never given a position sorts at -1.
		return node.getPositionAsLong();
	}

	@Override
	public Long getSortKey (Object node) {
		return getSortKey((GraphRowNode) node);
	}

	@Override
	public List getChildren (Object node) {
		return getChildren((GraphRowNode) node);
	}

	@NotNull
	@Override
	public GraphElement getElement (Object node) {
		return getElement((GraphRowNode) node);
	}
}

/*
 * Accepts every row, and selects a row by finding the same GraphRef instance among the tree's
 * items.
 */
package norterex;

import java.util.List;

class RowSelectionHandler implements SelectionListener {
	final SelectionModel tree;
	final GraphCommitLogView owner;

	RowSelectionHandler(GraphCommitLogView owner, SelectionModel tree) {
		this.owner = owner;
		this.tree = tree;
	}

	public boolean accepts(GraphRef node) {
		return true;
	}

	public void select(GraphRef node, boolean scroll) {
		for (GraphRef item : (List<GraphRef>) tree.getItems()) {
			// Matching is by identity rather than equals and stops at the first hit; a node that
			// is not among the items selects nothing.
			if (node == item) {
				tree.setSelected(true, new GraphRef[]{item});
				break;
			}
		}
	}

	@Override
	public void select(GraphRow node, boolean scroll) {
		select((GraphRef) node, scroll);
	}

	@Override
	public boolean accepts(GraphRow node) {
		return accepts((GraphRef) node);
	}
}

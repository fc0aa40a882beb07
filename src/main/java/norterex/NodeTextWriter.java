/*
 * Writes a node's plain-text label: the ref name when the node has no changeset, otherwise the
 * changeset description; HTML is not offered.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class NodeTextWriter implements NodeWriter {
	final GraphCommitLogView view;

	NodeTextWriter(GraphCommitLogView view) {
		this.view = view;
	}

	@Override
	public boolean supportsHtml() {
		return false;
	}

	@Override
	public void write(@NotNull Object node, boolean small, @NotNull Renderer renderer) {
		// Nodes that are not GraphRef fail the cast.
		write((GraphRef) node, small, renderer);
	}

	public void write(@NotNull GraphRef row, boolean small, @NotNull Renderer renderer) {
		if (row.getInfo() == null) {
			renderer.append(row.getName());
		} else {
			renderer.append(row.getDescription());
		}
	}
}

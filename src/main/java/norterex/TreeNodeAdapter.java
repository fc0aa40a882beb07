/*
 * Gives a Paintable a RenderContext view of its tree node: the nearest ancestor content of a type,
 * the contents of its children, and its depth.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class TreeNodeAdapter implements RenderContext {
	private final PaintableTreeNode node;

	protected TreeNodeAdapter(PaintableTreeNode node) {
		this.node = node;
	}

	@Override
	@Nullable
	public Paintable getItem(Class type) {
		// The search starts at the parent, so the node's own content is not considered; the
		// nearest matching ancestor wins.
		PaintableTreeNode parent = (PaintableTreeNode) this.node.getParent();

		Paintable content;
		for (; parent != null; parent = (PaintableTreeNode) parent.getParent()) {
			content = parent.getContent();
			if (type.isInstance(content)) {
				return content;
			}
		}

		return null;
	}

	@Override
	@NotNull
	public List getItems() {
		List result = new ArrayList();
		Iterator iterator = this.node.getChildren().iterator();

		while (iterator.hasNext()) {
			PaintableTreeNode child = (PaintableTreeNode) iterator.next();
			result.add(child.getContent());
		}

		return result;
	}

	@Override
	public int getPosition() {
		// Counts ancestors: a root node is at 0, its children at 1.
		int depth = 0;
		for (PaintableTreeNode parent = (PaintableTreeNode) this.node.getParent(); parent != null; parent = (PaintableTreeNode) parent.getParent()) {
			depth++;
		}
		return depth;
	}
}

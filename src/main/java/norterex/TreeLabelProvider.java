/*
 * Draws PathTreeNode rows: the name, an icon and a style. Nodes without a resolution draw nothing.
 * A directory entry whose state is not NONE gets a style for that state. Otherwise the node's
 * visited flag chooses between the VISITED and PLAIN styles. The Object overloads cast to
 * PathTreeNode and delegate.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

class TreeLabelProvider implements TreeLabelSource {
	final BranchTreeView owner;

	TreeLabelProvider(BranchTreeView owner) {
		this.owner = owner;
	}

	@Nullable
	public StyleInfo createImage(PathTreeNode node, TreeItemCell cell) {
		NodeResolution item = node.resolution;
		if (item == null) {
			return null;
		} else {
			StyleFactory factory = null;
			if (item instanceof DirectoryEntry) {
				ChangeState state = ((DirectoryEntry)item).getInfo().getState();
				// StyleFactory.forState is called with 0 as its second argument.
				factory = state != ChangeState.NONE ? StyleFactory.forState(state, 0) : null;
			}

			if (factory == null) {
				factory = node.visited ? StyleFactory.VISITED : StyleFactory.PLAIN;
			}

			return factory.create(cell.getDevice(), false);
		}
	}

	public void fillLabel(PathTreeNode node, TreeItemCell cell, Renderer renderer) {
		NodeResolution entry = node.resolution;
		if (entry != null) {
			String name = entry.getPath().getName();
			// An empty name, such as the root's, is shown as ".".
			renderer.append(name.length() > 0 ? name : ".");
		}
	}

	public void fillIcon(PathTreeNode node, Renderer renderer) {
		NodeResolution entry = node.resolution;
		if (entry != null) {
			// Entries that are not directories are drawn with state NONE, so only the visited flag
			// changes their icon.
			ChangeState state = ChangeState.NONE;
			if (entry instanceof DirectoryEntry) {
				state = ((DirectoryEntry)entry).getInfo().getState();
			}

			IconPainter.paint(state, node.visited, renderer);
		}
	}

	@Override
	public void fillIcon(Object node, Renderer renderer) {
		this.fillIcon((PathTreeNode)node, renderer);
	}

	@Override
	public void fillLabel(Object node, TreeItemCell cell, Renderer renderer) {
		this.fillLabel((PathTreeNode)node, cell, renderer);
	}

	@Override
	@Nullable
	public StyleInfo createImage(Object node, TreeItemCell cell) {
		return this.createImage((PathTreeNode)node, cell);
	}
}

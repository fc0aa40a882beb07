/*
 * Tree node holding one Paintable, with helpers that collect nodes by content type and keep
 * children in step with a wanted list of contents. setChildren matches contents by equals and
 * hashCode, reuses nodes whose contents stay in the same relative order, and rebuilds every child
 * node when that order changes.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PaintableTreeNode extends TreeNodeBase {
	/**
	 * Direct children only; isInstance also accepts subclasses of type.
	 */
	public static List childrenOfType(@NotNull PaintableTreeNode parent, @NotNull Class type) {
		List result = new ArrayList();
		Iterator iterator = parent.getChildren().iterator();

		while (iterator.hasNext()) {
			PaintableTreeNode child = (PaintableTreeNode) iterator.next();
			if (type.isInstance(child.content)) {
				result.add(child);
			}
		}

		return result;
	}

	/**
	 * Returns all descendants whose content is of the type, depth first in child order.
	 */
	public static List findDescendants(@NotNull PaintableTreeNode parent, @NotNull Class type) {
		List result = new ArrayList();
		for (Object child : parent.getChildren()) {
			PaintableTreeNode node = (PaintableTreeNode) child;
			if (type.isInstance(node.content)) {
				result.add(node);
			}
			result.addAll(findDescendants(node, type));
		}
		return result;
	}

	private final Paintable content;

	public PaintableTreeNode(@NotNull Paintable content) {
		this.content = content;
	}

	@Override
	public String toString() {
		return String.valueOf(this.content);
	}

	@NotNull
	public Paintable getContent() {
		return this.content;
	}

	/**
	 * Brings the node's display up to date with its content. A node keeps nothing derived from its
	 * content: its row is painted from the content whenever the tree shows it again, which the tree
	 * does at the end of the update this is called in, so there is nothing to recompute here.
	 */
	public void update() {
	}

	public void setChildren(@NotNull List children) {
		List existingChildren = new ArrayList();
		Iterator childIterator = (new ArrayList<>(getChildren())).iterator();

		while (childIterator.hasNext()) {
			PaintableTreeNode child = (PaintableTreeNode) childIterator.next();
			existingChildren.add(child.content);
		}

		// existingChildren keeps current contents still wanted and testChildren keeps wanted
		// contents already present; their sizes differ when either list repeats an item. Example:
		// current [A,B], wanted [B,A,A] gives sizes 2 and 3 and throws DetailedException listing
		// all three lists.
		existingChildren.retainAll(new HashSet<>(children));
		List testChildren = new ArrayList<>(children);
		testChildren.retainAll(new HashSet<>(existingChildren));
		if (testChildren.size() != existingChildren.size()) {
			StringBuilder message = new StringBuilder();
			message.append("children:\n");
			Iterator iterator = children.iterator();

			while (iterator.hasNext()) {
				Paintable child = (Paintable) iterator.next();
				message.append(child.getClass() + Environment.describe(child) + "\n");
			}

			message.append("testChildren:\n");
			iterator = testChildren.iterator();

			while (iterator.hasNext()) {
				Paintable child = (Paintable) iterator.next();
				message.append(child.getClass() + Environment.describe(child) + "\n");
			}

			message.append("existingChildren:\n");
			iterator = existingChildren.iterator();

			while (iterator.hasNext()) {
				Paintable child = (Paintable) iterator.next();
				message.append(child.getClass() + Environment.describe(child) + "\n");
			}

			throw new DetailedException(message.toString());
		} else {
			// Kept items in a different order mark every current node obsolete, so current [A,B]
			// with wanted [B,A] ends as two fresh nodes B, A.
			boolean sequenceChanged = !Objects.equals(existingChildren, testChildren);
			Set wantedSet = new HashSet<>(children);
			Map existingNodes = new HashMap();
			List nodes = this.getChildren();
			List obsoleteNodes = new ArrayList<>(nodes.size());
			Iterator nodeIterator = nodes.iterator();

			while (nodeIterator.hasNext()) {
				PaintableTreeNode doomedNode = (PaintableTreeNode) nodeIterator.next();
				Paintable item = doomedNode.content;
				if (sequenceChanged || !wantedSet.contains(item)) {
					obsoleteNodes.add(doomedNode);
				} else {
					existingNodes.put(item, doomedNode);
				}
			}

			int i;
			Paintable wantedItem;
			// When no node is reused, the new nodes are inserted at the front before the old ones
			// are removed.
			if (children.size() > 0 && existingNodes.isEmpty()) {
				for (i = 0; i < children.size(); ++i) {
					wantedItem = (Paintable) children.get(i);
					this.insertChild(i, new PaintableTreeNode(wantedItem));
				}

				this.removeNodes(obsoleteNodes);
			} else {
				// Removing first leaves only reused nodes, already in wanted order, so inserting
				// each missing item at its wanted index places it right. Example: current [A,B,C],
				// wanted [A,D,C]: B goes, D is inserted at 1, giving [A,D,C].
				this.removeNodes(obsoleteNodes);

				for (i = 0; i < children.size(); ++i) {
					wantedItem = (Paintable) children.get(i);
					PaintableTreeNode existingNode = (PaintableTreeNode) existingNodes.get(wantedItem);
					if (existingNode == null) {
						this.insertChild(i, new PaintableTreeNode(wantedItem));
					}
				}
			}

		}
	}

	/**
	 * The first child's content class must equal type exactly, so a subclass does not match. On a
	 * match a null child removes that node and a non-null child leaves it in place; otherwise a
	 * non-null child is inserted at index 0.
	 */
	public void replaceFirstChild(@Nullable Paintable child, @NotNull Class type) {
		Paintable first = this.getChildCount() >= 1 ? ((PaintableTreeNode) this.getChild(0)).content : null;
		if (first != null && first.getClass().equals(type)) {
			if (child == null) {
				this.removeChild(0);
			}
		} else if (child != null) {
			this.insertChild(0, new PaintableTreeNode(child));
		}

	}

	private void removeNodes(List nodes) {
		Iterator iterator = nodes.iterator();

		while (iterator.hasNext()) {
			PaintableTreeNode node = (PaintableTreeNode) iterator.next();
			this.removeChild(node);
		}

	}
}

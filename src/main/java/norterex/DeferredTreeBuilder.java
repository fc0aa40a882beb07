/*
 * Links nodes to their children as the child nodes arrive, and passes each node to the sink at
 * once. pending maps a node to an array whose slots start as child CommitIds and are swapped for
 * nodes as they resolve. graph maps each awaited ref to the nodes waiting on it. When a node with
 * an awaited ref arrives, link fills the matching slots and, once no CommitId remains, adds all
 * the children. collect then resolves what is left through the NodeCreator.
 */
package norterex;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class DeferredTreeBuilder implements TreeBuilder {

	@Override
	public boolean isComplete () {
		return true;
	}

	/** nodes that must first be linked up */
	private final Map pending = new HashMap();

	/** Dependency graph for unlinked nodes */
	private final CommentGraph graph = CommentGraph.create();

	private final Sink sink;

	public DeferredTreeBuilder (Sink sink) {
		this.sink = sink;
	}

	@Override
	public boolean build (GraphRowNode node, CommitId[] childRefs, ProgressMonitor progress) {
		Object[] children = new Object[childRefs.length];
		for (int i = 0; i < childRefs.length; i++) {
			CommitId ref = childRefs[i];
			children[i] = ref;
			// Only nodes built after this call can fill these slots; a child built earlier stays
			// an unresolved ref until collect creates a node for it.
			this.graph.put(ref, node);
		}
		this.pending.put(node, children);
		CommitId ref = node.getRef();
		if (ref != null) {
			for (Iterator i = this.graph.get(ref).iterator(); i.hasNext(); ) {
				GraphRowNode linkee = (GraphRowNode) i.next();
				link(this.pending, linkee, node);
			}
			this.graph.remove(ref);
		}

		this.sink.consume(node);
		return true;
	}

	@Override
	public Set collect (boolean visibleOnly, @NotNull NodeCreator cr) {
		Iterator i = new HashSet(this.pending.keySet()).iterator(); // copy as we will modify
		while (i.hasNext()) {
			GraphRowNode node = (GraphRowNode) i.next();
			Object[] children = (Object[]) this.pending.get(node);
			if (children == null) {
				continue;
			}
			Assertions.check(node.getChildren().isEmpty());
			for (int index = 0; index < children.length; index++) {
				Object v = children[index];
				if (v instanceof CommitId) {
					// Unresolved refs become created nodes, so children [nodeA, ref7] turns into
					// [nodeA, node made for ref7] before all of them are added.
					children[index] = cr.createNode((CommitId) v);
				}
			}
			for (int x = 0, len = children.length; x < len; x++) {
				Object e = children[x];
				node.addChild((GraphRowNode) e);
			}
			this.pending.remove(node);
		}

		return java.util.Collections.emptySet();
	}

	/**
	 * Replaces references to the given parent with the parent node itself and, once all
	 * references are resolved, adds the resolved nodes as children.
	 */
	private static void link (Map pending, GraphRowNode nodeToLinkUp, GraphRowNode parent) {
		Object[] children = (Object[]) pending.get(nodeToLinkUp);
		boolean success = true;
		// first pass: see if they're all resolved. If yes, write them into the node
		for (int i = 0, len = children.length; i < len; i++) {
			Object value = children[i];
			if (value instanceof CommitId) {
				if (Objects.equals(value, parent.getRef())) {
					children[i] = parent;
				} else {
					// Another unresolved ref keeps the node pending; slots filled in this pass
					// stay filled for the next call.
					success = false;
				}
			} else {
				Assertions.check(value instanceof GraphRowNode);
			}
		}
		if (!success) {
			return;
		}
		for (int x = 0, len = children.length; x < len; x++) {
			Object e = children[x];
			nodeToLinkUp.addChild((GraphRowNode) e);
		}
		pending.remove(nodeToLinkUp);
	}
}

/*
 * Walks rows in the order build is called and carries pending entries down until a matching row
 * takes them. Each commit key has a NodeEntry in entries. A row adds its own childrenOf items to
 * its entry, and addNode receives resolver, which returns that entry's pending items sorted by
 * order key. A row that does not match hands its pending set to the entry of its first child ref,
 * or to unmatched if it has none, then sets its own pending to null.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

public abstract class TreeBuilderBase {

	/**
	 * Shared, unmodifiable marker for no pending entries yet; it is compared by identity and
	 * swapped for a new set before anything is added.
	 */
	static final Set emptySet = Collections.unmodifiableSet(new HashSet());

	private final Map entries = new HashMap();

	private final List unmatched = new ArrayList();

	// returns the pending nodes collected for a node, sorted by their order key
	private final Function resolver = node -> CollectionUtils.sorted((Collection) Assertions.notNull(((NodeEntry) this.entries.get(keyOf(node))).pending),
			(Comparator<SortableEntry>) (first, second) -> Comparators.compare((Comparable) first.getOrderKey(), (Comparable) second.getOrderKey()));

	@NotNull
	protected abstract CommitId keyOf (Object node);

	@NotNull
	protected abstract Collection childrenOf (Object node);

	protected TreeBuilderBase () {
	}

	/**
	 * @return <code>true</code> if the node had matched
	 */
	protected abstract boolean addNode (Object original, Function children, ProgressMonitor progress);

	public final boolean build (Object original, CommitId[] childRefs, ProgressMonitor progress) {

		// register the node's entry and remember its pending nodes
		NodeEntry lane = getEntry(keyOf(original));

		Collection copies = childrenOf(original);
		if (copies.size() > 0) {
			if (Assertions.notNull(lane.pending) == TreeBuilderBase.emptySet) {
				// switch to mutable
				lane.pending = new HashSet();
			}
			lane.pending.addAll(copies);
		}

		// A matching row keeps its pending set; only rows that do not match pass theirs on.
		if (addNode(original, this.resolver, progress)) {
			return true;
		}

		if (Assertions.notNull(lane.pending) != TreeBuilderBase.emptySet) {
			if (childRefs.length > 0) {
				NodeEntry nextLane = getEntry(childRefs[0]);
				if (nextLane.pending == TreeBuilderBase.emptySet) {
					// Moves the set itself rather than a copy; lane drops it just below, so only
					// one entry holds it.
					nextLane.pending = lane.pending;
				} else {
					Assertions.notNull(nextLane.pending).addAll(lane.pending);
				}
			} else {
				this.unmatched.addAll(lane.pending);
			}
		}
		lane.pending = null;
		return false;
	}

	@NotNull
	public List getUnmatched () {
		return Collections.unmodifiableList(this.unmatched);
	}

	private NodeEntry getEntry (CommitId ref) {
		NodeEntry entry = (NodeEntry) this.entries.get(ref);
		if (entry == null) {
			entry = new NodeEntry(ref);
			this.entries.put(ref, entry);
		}
		return entry;
	}
}

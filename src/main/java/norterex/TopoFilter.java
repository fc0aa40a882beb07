package norterex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Filters a commit graph fed child-first and reports matching commits (and merges that become
 * reportable) to the consumer once all their reported ancestors are known.
 */
public class TopoFilter implements TreeBuilder {
	private static final JdkLogger log = LoggerFactory.getLogger("norterex.log.graph.topoFiltering");

	private final NodeCopier resultFactory;
	private final Sink consumer;
	private final NodeMatcher matcher;
	private final boolean strictMerge;

	private final Map<CommitId, TopoNode> nodeMap = new HashMap<>();

	/**
	 * Nodes in input order whose position has not been determined yet.
	 */
	private final List<TopoNode> undetermined = new LinkedList<>();
	/**
	 * Determined nodes that still have to be merged or queued for reporting.
	 */
	private final List<TopoNode> processed = new LinkedList<>();

	/**
	 * Nodes that need to be reported, but have not been passed to the consumer yet.
	 */
	private final List<TopoNode> reported = new LinkedList<>();

	private final MergeGroup rootSet = MergeGroup.createRoot();
	private final Set<CommitId> seen = new HashSet<>();
	private int order;
	private int processedCount;
	private int mergedCount;
	private int maxParents;
	private int compressions;

	private static boolean checksEnabled;

	public static void enableChecks() {
		checksEnabled = true;
	}

	public TopoFilter(NodeCopier resultFactory, Sink consumer, NodeMatcher matcher, boolean strictMerge) {
		this.resultFactory = resultFactory;
		this.consumer = consumer;
		this.matcher = matcher;
		this.strictMerge = strictMerge;
	}

	@Override
	public boolean build(GraphRowNode node, CommitId[] parents, ProgressMonitor monitor) {
		log.debug(() -> "Processing " + node.getCommitId() + " with parents " + Arrays.asList(parents));

		processedCount++;
		maxParents = Math.max(maxParents, parents.length);

		// Aggregate all information
		CommitId commitId = Assertions.requireNonNull(node.getCommitId());
		// Each commit may be passed to build only once; parents must not have been built yet, so
		// input runs from children to ancestors.
		Assertions.assertTrue(seen.add(commitId));
		TopoNode h = nodeFor(commitId);
		h.order = order++;
		// A node with at most one parent cannot become a reportable merge, so its position is
		// fixed at once; merges wait until processDoneNodes or markMatchingAncestors decide.
		h.determined = parents.length <= 1;
		// Inserting at the front keeps the children of this node ahead of members merged into the
		// group earlier.
		h.group.members.addAll(0, node.getCollectedRefs());

		if (h.mergeLevel == null) {
			h.mergeLevel = MergeLevel.empty();
			log.debug(() -> "  ... mergeLevel=" + h.mergeLevel);
		}

		boolean doesMatch = matcher.doesMatch(node, monitor);
		h.matches = doesMatch;
		h.needsReport = doesMatch;

		if (doesMatch) {
			markMatchingAncestors(h);
			log.debug(() -> "  ... matching");
		}

		// Only matching nodes and merges keep their tree node, because only they can reach
		// resultFor.
		if (doesMatch || parents.length >= 2) {
			h.treeNode = node;
		}
		for (int i = 0; i < parents.length; i++) {
			CommitId parentId = parents[i];
			Assertions.assertTrue(!seen.contains(parentId));
			h.addParent(nodeFor(parentId), i);
		}

		// Re-check the children of this node, which may be done now.
		processDoneNodes(h.childNodes);

		// If this node has no pending parents, process the node itself.
		if ((h.parentEdges.size() == 0) || h.pendingParents.isEmpty()) {
			processDoneNodes(Collections.singleton(h));
		}

		// Appended last so undetermined keeps input order; drainQueues only takes nodes from its
		// front.
		undetermined.add(h);

		return drainQueues();
	}

	@Override
	public Set<SortableEntry> collect(boolean full, @NotNull NodeCreator creator) {
		if (!full) {
			return Collections.emptySet();
		}
		// Collecting needs every queue empty: all input has been built and reported.
		checkConsistency();
		Assertions.assertTrue(undetermined.isEmpty(), "undetermined");
		Assertions.assertTrue(processed.isEmpty(), "processed");
		Assertions.assertTrue(reported.isEmpty(), "reported");
		Set<SortableEntry> result = new HashSet<>();
		for (StyleKey hd : (List<StyleKey>) rootSet.members) {
			result.add((SortableEntry) hd);
		}
		return Collections.unmodifiableSet(result);
	}

	@Override
	public boolean isComplete() {
		return true;
	}

	public int getProcessedCount() {
		return processedCount;
	}

	public int getCompressions() {
		return compressions;
	}

	public int getMergedCount() {
		return mergedCount;
	}

	/**
	 * Moves this node's members into the group of one parent, so unreported nodes fold into the
	 * nearest ancestor group; a node is merged at most once.
	 */
	private void mergeNode(TopoNode h) {
		Assertions.assertTrue(!h.visited);
		h.visited = true;

		MergeGroup newGroup;

		List<MergeGroup> parentGroups = h.groups;
		List<ParentEdge> parentEdges = h.parentEdges;
		Assertions.assertTrue(parentGroups.size() == parentEdges.size());

		if (parentGroups.isEmpty()) {
			// Case 1: root, no parents:
			//
			// only (a) --> _
			newGroup = rootSet;
		} else if (parentGroups.size() == 1) {
			// Case 2: one parent:
			// (b)           (a)              (b)             (b)
			//  |       =>     |       =>    / \     =>      /   \
			// (a)          _ --> *         (a) _           (a)  (c)
			//
			// The group of the only parent becomes the new group.

			newGroup = parentGroups.get(0);
		} else {
			// Case 3: multiple parents
			// (b)      (c)         (b)    (c)             (b)---  --(c)
			//  |   =>   |            \  /      =>		      \ /    /
			// (a)      (a)     =>     (a)         =>        (a)
			//
			// Use the group of the marked parent, or the first one if none is marked.
			// There is at most one marked parent.

			int mainGroup = -1;
			// With more than one marked edge the assertion fails.
			for (int i = 0; i < parentEdges.size(); i++) {
				if (parentEdges.get(i).marked) {
					Assertions.assertTrue(mainGroup == -1);
					mainGroup = i;
				}
			}

			if (mainGroup == -1) {
				mainGroup = 0;
			}

			newGroup = h.groups.get(mainGroup);
		}

		for (MergeGroup parent : parentGroups) {
			Assertions.assertTrue(!parent.commit.visited);
		}

		// The disjoint check is linear in group size, so it only runs with enableChecks.
		if (checksEnabled) {
			assertDisjoint(h.group, newGroup.members);
		}
		h.group.leader = newGroup;
		h.group.leader.members.addAll(h.group.members);
		h.group.members.clear();
	}

	/**
	 * Moves determined nodes from the front of undetermined onward, merges those not reported and
	 * passes reported nodes to the consumer in order; returns whether anything was consumed.
	 */
	private boolean drainQueues() {
		// Copy eligible nodes from undetermined in order to processed, as long
		// as this can be done without changing order.
		while (undetermined.size() > 0) {
			TopoNode h = undetermined.get(0);
			// Stops at the first undetermined node so nothing later overtakes it.
			if (!h.determined) {
				break;
			}
			undetermined.remove(0);
			processed.add(h);
			log.debug(() -> "  moving " + h.commitId + " from undetermined to processed");
		}

		// Merge groups for each processed node, and move it to reported
		// if it needs to be reported.
		while (processed.size() > 0) {
			TopoNode h = processed.remove(0);
			if (!h.needsReport) {
				mergeNode(h);
				mergedCount++;
			} else {
				reported.add(h);
				log.debug(() -> "  moving " + h.commitId + " from processed to reported");
			}
		}

		boolean reportedAny = false;

		while (reported.size() > 0) {
			TopoNode h = reported.get(0);

			compressPaths(h);
			// Each merge may add at most maxParents compressions, e.g. 10 merges with 2 parents
			// allow 20.
			Assertions.assertTrue(!checksEnabled || compressions <= mergedCount * maxParents);

			// Copy the node once all of its ancestors are reported.
			if (!allAncestorsReported(h)) {
				log.debug(() -> "    ... " + h.commitId + ": not all ancestors reported");
				break;
			}
			reported.remove(0);
			GraphRowNode x = resultFor(h);

			IdentitySet seenNodes = new IdentitySet();
			// The identity set keeps a leader shared by several parent groups from being added
			// twice.
			for (MergeGroup j : h.groups) {
				Assertions.assertTrue(j.leader.leader == j.leader);
				TopoNode leader = j.leader.commit;
				if (leader != null && seenNodes.add(leader)) {
					x.addChild(resultFor(leader));
				}
			}
			x.setPosition(h.treeNode.getRowIndex());

			// Every node gets its own order.
			x.setOrder(h.order);

			x.markStale();

			consumer.consume(x);
			reportedAny = true;
		}

		return reportedAny;
	}

	/**
	 * Retrieve the node for a given commit, creating it if necessary.
	 */
	private TopoNode nodeFor(CommitId commitId) {
		return nodeMap.computeIfAbsent(commitId, key -> new TopoNode(commitId));
	}

	/**
	 * Retrieve the resulting TreeNode for a given node, creating it on first use.
	 */
	private @NotNull
	GraphRowNode resultFor(TopoNode h) {
		// Built once and cached, so a node added as child of several results is the same object.
		if (h.builtNode == null) {
			List<SortableEntry> children = new ArrayList<>();
			for (StyleKey child : (List<StyleKey>) h.group.leader.members) {
				children.add((SortableEntry) child);
			}
			h.builtNode = (GraphRowNode) resultFactory.createFrom(Assertions.requireNonNull(h.treeNode), children, h.matches);
		}
		return h.builtNode;
	}

	private void checkConsistency() {
		for (CommitId commit : nodeMap.keySet()) {
			TopoNode h = nodeMap.get(commit);
			for (TopoNode parent : h.pendingParents) {
				Assertions.assertTrue(parent.mergedInto == h);
			}
			for (ParentEdge parent : h.parentEdges) {
				Assertions.assertTrue(parent.target.childNodes.contains(h));
			}
		}
	}

	/**
	 * A node has been matched. Walks along mergedInto, marking the edge over which each merge
	 * is reached, and stops at a node that already needs to be reported.
	 */
	private void markMatchingAncestors(TopoNode h) {
		Assertions.assertTrue(h.needsReport);
		while (h.mergedInto != null) {
			TopoNode curr = h.mergedInto;
			if (curr.needsReport) {
				break;
			}
			processedCount++;
			boolean merge = false;
			// Only merges are affected; a single-parent node is passed through unchanged.
			if (curr.parentEdges.size() >= 2) {
				ParentEdge currEdge = findEdge(curr, h);
				currEdge.marked = true;

				if (strictMerge) {
					// Reaching the merge over a parent other than the first one makes it reportable.
					merge |= currEdge.index > 0;
				} else {
					// The merge becomes reportable once at least two of its parents are marked.
					int numMarked = 0;
					for (ParentEdge parentEdge : curr.parentEdges) {
						numMarked += parentEdge.marked ? 1 : 0;
					}
					merge |= numMarked >= 2;
				}
			}
			curr.needsReport |= merge;
			curr.determined |= merge;
			h = curr;
		}
	}

	/**
	 * Marks nodes with no pending parents as done and spreads this to children, highest order
	 * first.
	 */
	private void processDoneNodes(Collection<TopoNode> changedNodes) {
		Set<TopoNode> processed = newNodeSet(changedNodes.size(), null);

		for (TopoNode node : changedNodes) {
			if (node.pendingParents.isEmpty()) {
				if (!node.done) {
					log.debug(() -> "  " + node.commitId + " done");
					processed.add(node);
					node.done = true;
				}
			}
		}

		if (processed.isEmpty()) {
			return;
		}

		log.debug(() -> "  processed queue size: " + processed.size());

		// Process nodes from high order to low order.

		TreeSet<TopoNode> queue = new TreeSet<>((a, b) -> -Integer.compare(a.order, b.order));
		queue.addAll(processed);

		while (queue.size() > 0) {
			TopoNode h = queue.first();
			queue.remove(h);

			Assertions.assertTrue(h.order >= 0);
			Assertions.assertTrue(h.done);

			h.determined = true;
			log.debug(() -> "  " + h.commitId + " determined");

			for (TopoNode child : h.childNodes) {
				processedCount++;
				Assertions.assertTrue(child.parentEdges.size() >= 1);
				Assertions.assertTrue(hasEdge(child, h));

				// Removes this node from the child's pending set; the child is done once the set
				// is empty.
				child.pendingParents.remove(h);

				boolean childDone = child.pendingParents.isEmpty();

				if (strictMerge) {
					// A child also counts as done when only its first parent is still pending.
					childDone |= child.parentEdges.get(0).target != h && child.pendingParents.equals(
							Collections.singleton(child.parentEdges.get(0).target));
				}

				// A child already marked done is not queued again, so each node is determined
				// once.
				if (!childDone) {
					log.debug(() -> "    ... !done");
				} else if (child.done) {
					log.debug(() -> "    ... child.done (" + child.commitId + ")");
				} else {
					log.debug(() -> "    ... adding child " + child.commitId + " to queue");
					queue.add(child);
					child.done = true;
				}
			}
		}
	}

	/**
	 * Find the root node and repair paths along the way (path compression).
	 */
	private void compressPaths(TopoNode node) {
		for (MergeGroup parentGroup : node.groups) {
			compressPath(parentGroup);
		}
	}

	/**
	 * Points each group on the path at the real leader, so later lookups take one step.
	 */
	private void compressPath(MergeGroup parentGroup) {
		if (parentGroup.leader == parentGroup.leader.leader) {
			return;
		}

		List<MergeGroup> rest = new LinkedList<>();
		{
			MergeGroup curr = parentGroup;
			// Collect the groups on the path to the actual leader.
			while (curr.leader != curr.leader.leader) {
				rest.add(curr);
				curr = curr.leader;
			}
		}

		compressions += rest.size();
		// Going from the end of the path keeps each leader.leader read already compressed.
		for (MergeGroup curr : CollectionUtils.reversed(rest)) {
			curr.leader = curr.leader.leader;
		}
	}

	private static @NotNull
	Set<TopoNode> newNodeSet(int expectedElements, @Nullable Set<TopoNode> copyFrom) {
		// Small sets use identity comparison; larger ones switch to HashSet.
		if (expectedElements <= 3) {
			return copyFrom != null ? copyFrom : new IdentitySet<>();
		}
		if (copyFrom == null) {
			return new HashSet<>();
		}
		if (copyFrom instanceof IdentitySet) {
			return new HashSet<>(copyFrom);
		}
		return copyFrom;
	}

	private static boolean allAncestorsReported(TopoNode h) {
		for (MergeGroup i : h.groups) {
			Assertions.assertTrue(i.leader == i.leader.leader);
			TopoNode leader = i.leader.commit;
			if (leader != null && !leader.needsReport) {
				return false;
			}
		}
		return true;
	}

	private static void assertDisjoint(MergeGroup from, Collection<StyleKey> to) {
		for (StyleKey key : (List<StyleKey>) from.members) {
			Assertions.assertTrue(!to.contains(key));
		}
	}

	private static boolean hasEdge(TopoNode h, TopoNode ancestor) {
		for (ParentEdge j : h.parentEdges) {
			if (j.target == ancestor) {
				return true;
			}
		}
		return false;
	}

	private static @NotNull ParentEdge findEdge(TopoNode node, TopoNode target) {
		for (int j = 0; j < node.parentEdges.size(); j++) {
			ParentEdge i = node.parentEdges.get(j);
			if (i.target == target) {
				return i;
			}
		}
		throw new WrappedException();
	}

}

/*
 * Turns a walk over commit graph nodes into CommitNode reports in a stable order, and folds away
 * nodes that are not new objects so their children link straight to their parents. Each visit
 * rewires the parent and child links held on GraphNode and adds new nodes to pending, sorted by
 * NodeOrder.ORDER. It then reports, from the head of pending, each node whose parents have all
 * been visited. Nodes whose ids are among the starting refs get labels, which move to the first
 * parent when a node is folded. Static helpers also find the commits that only one of two commits
 * can reach.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jgit.lib.AnyObjectId;
import org.eclipse.jgit.lib.ObjectId;
import org.jetbrains.annotations.NotNull;

final class CommitWalker implements NodeVisitor<GraphNode>, NodeSink {

	private final ReportListener listener;
	@NotNull
	private final CommitMessageParser repo;
	/**
	 * pending holds new nodes that are not yet reported, kept in NodeOrder.ORDER. seen holds the
	 * commit ids of the starting refs.
	 */
	private final List pending;
	private final Set seen;

	/**
	 * The next number to give a visited node, counting up from 0 in visit order.
	 */
	private int sequence;

	public CommitWalker(
			final ReportListener listener,
			final Set refs,
			@NotNull final CommitMessageParser repo
	) {
		this.listener = listener;
		this.repo = repo;

		pending = new ArrayList();
		seen = new HashSet();

		for (final PathAtCommit ref : (Set<PathAtCommit>)refs) {
			seen.add(ref.getCommitId());
		}
	}

	@SuppressWarnings({"rawtypes", "unchecked"})
	@Override
	public boolean visit(
			@NotNull final GraphNode node,
			final ChangeLink[] links,
			@NotNull final List parents,
			final boolean newObject
	) {
		node.visited = true;
		node.number = sequence++;
		node.links = links;
		// firstParent is set only when the node has more than one parent; with zero or one parent
		// it stays null.
		node.firstParent = parents.size() > 1 ? (GraphNode)parents.get(0) : null;

		final CommitId id = ShaUtils.wrapAnyObjectId(node);
		if (seen.contains(id)) {
			if (node.labels == null)
				node.labels = new HashSet();
			node.labels.add(id);
		}

		// A node that is not a new object may have at most one parent, because below it is folded
		// into that parent.
		Assertions.assertTrue(newObject || parents.size() <= 1);

		for (final GraphNode parent : (List<GraphNode>)parents) {

			// Each parent must not be visited yet, and the child waits in its parents list until
			// that parent is visited.
			Assertions.assertTrue(!parent.visited);

			// put parent to place (either 0 or end of list)
			reposition(Collections.singletonList(parent), node.parents, node.firstParent == parent);

			// parent is not reported yet, so don't insert but append child
			parent.children.add(node);
		}

		// A new node joins pending and then stops blocking its children: it leaves each child's
		// parents list and goes into that child's parentOrder, at the front if it is the child's
		// first parent. The children set is copied first, because both sides change inside the
		// loop.
		if (newObject) {
			// find position in reporting order
			CollectionUtils.insertSorted(pending, node, NodeOrder.ORDER, false);

			// put movable children to top
			for (final GraphNode child : new HashSet<GraphNode>(node.children)) {
				Assertions.assertTrue(child.parents.remove(node));
				Assertions.assertTrue(node.children.remove(child));
				reposition(Collections.singletonList(node), child.parentOrder, child.firstParent == node);
			}
		} else {
			// update and move all links to older parents
			for (final GraphNode parent : (List<GraphNode>)node.parents) {
				// Folding: each parent drops this node as a child and takes over its children.
				Assertions.assertTrue(parent.children.remove(node));
				parent.children.addAll(node.children);
			}

			// replace us by our parents in all touching places
			for (final GraphNode child : (Set<GraphNode>)node.children) {
				// Each child loses this node and gains the node's parents in the same place, and
				// if the node was the child's first parent, the node's own first parent takes that
				// role. For example, a child with parents [N, Q], where N folds onto [P], ends up
				// with [P, Q].
				Assertions.assertTrue(child.parents.remove(node));
				final boolean wasFirst = child.firstParent == node;
				if (wasFirst)
					child.firstParent = node.parents.size() > 0 ? (GraphNode)node.parents.get(0) : null;
				reposition(node.parents, child.parents, wasFirst);
			}

			final GraphNode parent = node.parents.size() > 0 ? (GraphNode)node.parents.get(0) : null;
			// Labels go to the first parent. The set is shared as it is when the parent has none;
			// otherwise it is merged into a new set, so a set shared with another node is left
			// unchanged.
			if (parent != null && node.labels != null) {
				if (parent.labels == null) {
					// avoid clone in distinct chain case
					parent.labels = node.labels;
				} else {
					parent.labels = new HashSet(parent.labels);
					parent.labels.addAll(node.labels);
				}
			}
			// The folded node keeps no labels, so its labels carry on only along the first-parent
			// chain.
			node.labels = null;
		}

		// Only the head of pending is checked. A head still waiting on a parent blocks every later
		// entry, so reports keep NodeOrder.ORDER order.
		while (pending.size() > 0) {
			final GraphNode next = (GraphNode)pending.get(0);
			if (!next.parents.isEmpty())
				break;

			pending.remove(0);

			// Parent ids follow parentOrder, which holds the first parent at index 0.
			final CommitId[] parent = new CommitId[next.parentOrder.size()];
			for (int i = 0; i < next.parentOrder.size(); ++i)
				parent[i] = ShaUtils.wrapObjectId((ObjectId)next.parentOrder.get(i));

			// The labels are copied, so the report does not share the set held on the graph node.
			final Set labels = next.labels != null
					? new HashSet(next.labels)
					: Collections.emptySet();

			// A false answer from the listener stops reporting and is returned as the result of
			// visit.
			if (!listener.report(new CommitNode(
					ShaUtils.wrapAnyObjectId(next), next.getTime(), parent, next.links,
					CommitReader.createCommit(next, repo), labels
			)))
				return false;
		}

		return true;
	}

	@Override
	public GraphNode newNode(final AnyObjectId id) {
		return new GraphNode(id.toObjectId());
	}

	/**
	 * Adds the commits reachable from commit1 but not from commit2 to onlyIn1, and those reachable
	 * from commit2 but not from commit1 to onlyIn2, each in the order the graph walk meets them.
	 */
	@SuppressWarnings({"rawtypes", "unchecked"})
	public static void collectDivergence(@NotNull final CommitId commit1, @NotNull final CommitId commit2, @NotNull final List onlyIn1,
	                                     @NotNull final List onlyIn2, @NotNull final CommitGraphView view) {
		// For example, if commit1 reaches {A, B, C} and commit2 reaches {B, C, D}, onlyIn1 gets
		// [A] and onlyIn2 gets [D]; shared commits go to neither list.
		final Set reachable1 = collectReachable(commit1, view);
		final Set reachable2 = collectReachable(commit2, view);
		for (final Object commit : reachable1) {
			if (!reachable2.contains(commit))
				onlyIn1.add(commit);
		}
		for (final Object commit : reachable2) {
			if (!reachable1.contains(commit))
				onlyIn2.add(commit);
		}
	}

	/**
	 * LinkedHashSet keeps first-seen order and drops repeats, so a commit met through two paths is
	 * added once.
	 */
	@SuppressWarnings({"rawtypes", "unchecked"})
	private static Set collectReachable(@NotNull final CommitId start, @NotNull final CommitGraphView view) {
		final Set commits = new java.util.LinkedHashSet();
		view.scan(Collections.singleton(start), (node, pending) -> {
			view.forEachCommit(node, commit -> {
				commits.add(commit);
				return true;
			});
			return true;
		});
		return commits;
	}

	@SuppressWarnings("rawtypes")
	private static void reposition(final List items, final List list, final boolean pos0) {
		list.removeAll(items);
		if (pos0)
			list.addAll(0, items);
		else
			list.addAll(items);
	}
}

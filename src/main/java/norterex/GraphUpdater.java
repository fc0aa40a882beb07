/*
 * Loads a repository's graph into a tree node and then recomputes, from the leaves upward, how far
 * each path's changes reach and the newest revision beneath it. load stores the freshly read graph
 * as the node's entry. Only for a valid root does it run the log through a LogEventRouter into the
 * tracker and fire a change event at the root. In both cases propagate then creates placeholder
 * nodes for paths that have none, folds each child's reach and revision into its parent in
 * post-order, and hands every created or replaced node to the tracker in path order.
 */
package norterex;

import java.nio.file.Path;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public final class GraphUpdater {
	private final Path path;
	private final ServiceOptions options;
	private final ModelTreeNode node;
	@NotNull
	private final Revision monitor;

	public GraphUpdater(@NotNull Path path, @NotNull ServiceOptions options, @NotNull ModelTreeNode node,
			@NotNull Revision monitor) {
		this.path = path;
		this.options = options;
		this.node = node;
		this.monitor = monitor;
	}

	public void load(@NotNull ProgressTracker tracker, LocalHgRepository repo) throws RefreshException {
		RepositoryGraph repository = RepositoryGraph.load(path, (LocalRepository) node.getModel(), repo);
		node.setEntry(repository);

		// A repository that is not valid gets no log run, but it still gets placeholder nodes and
		// recomputed reach.
		if (repository.getValidity() != RootValidity.VALID) {
			propagate(tracker, node);
			return;
		}

		tracker.setRoot(RepoPath.ROOT);

		LogEventRouter lineManager = new LogEventRouter(tracker, node, monitor);

		try {
			LogRunner.start(repo, options).execute(lineManager);
		} catch (GitException canceled) {
			// A GitException is wrapped in a WrappedRefreshException, while other operation
			// failures become a plain RefreshException.
			throw new WrappedRefreshException(canceled);
		} catch (OperationFailedException exception) {
			throw new RefreshException(exception);
		}

		ChangeEvent event = ChangeEvent.create(RepoPath.ROOT, ChangeFlags.none());
		tracker.fire(RepoPath.ROOT, event, ChangeOptions.defaults());

		propagate(tracker, node);
	}

	private void propagate(@NotNull ProgressTracker tracker, ModelTreeNode root) {
		// Holds the nodes created or replaced in this pass, keyed by path. Lookups prefer them
		// over the tracker's stored nodes, because the tracker is only updated after both
		// traversals.
		Map<RepoPath, RevisionNode> revisionNodes = new HashMap<>();

		// Create virtual nodes for keys that have no node yet.
		tracker.traverse(RepoPath.ROOT, TraversalOrder.preOrder, (key, node, parent, localChanges, entries, order) -> {
			// Each visited path without a stored node gets a placeholder with unknown state, no
			// reach and the current generation. Its version-control path is the key relativized
			// against the root's key.
			if (node == null) {
				RepoPath vcsPath = Assertions.notNull(key.relativize(root.getKey()));
				RevisionNode entry = new RevisionNode(key, vcsPath, vcsPath, root, NodeState.UNKNOWN, ReachType.NONE, monitor);
				revisionNodes.put(key, entry);
			}
			return VisitResult.continu;
		});

		tracker.traverse(RepoPath.ROOT, TraversalOrder.preAndPostOrder,
				(key, value, parent, localChanges, entries, order) -> {

			// Post-order visits a node after its children, so any child that updateNode has
			// replaced is already in the map, and the parent sees that child's new reach.
			RevisionNode node = revisionNodes.getOrDefault(key, (RevisionNode) value);

			if (order == TraversalOrder.preOrder) {

				if (node == null) {
					// A path with neither a stored node nor a placeholder is not descended into.
					return VisitResult.skipChildren;
				}

				return VisitResult.continu;

			} else {

				ReachType reach = ReachType.NONE;
				Revision maxGeneration = node.getRevision();

				for (NodeEdge entry: (Collection<NodeEdge>) entries) {
					RepoPath childKey = entry.getKey();
					RevisionNode childNode = (RevisionNode) entry.getNode();
					childNode = revisionNodes.getOrDefault(childKey, childNode);
					childNode = revisionNodes.getOrDefault(childKey, childNode);

					// Example: children with reach NONE and then DIRECT give the parent INDIRECT,
					// so a direct reach appears one level up as indirect.
					reach = ReachType.combine(reach, childNode.getReach());
					maxGeneration = Revision.max(maxGeneration, childNode.getRevision());
				}

				for (CommitNodeImpl entry: (List<CommitNodeImpl>) localChanges) {
					// A local change whose status is neither unchanged nor ignored sets the reach
					// to DIRECT. Other changes leave the reach taken from the children.
					reach = needsUpdate(entry) ? ReachType.DIRECT : reach;
					maxGeneration = Revision.max(maxGeneration, entry.getRevision());
				}

				updateNode(node, reach, revisionNodes, maxGeneration);

				return VisitResult.continu;
			}
		});

		// Sorting the keys case-sensitively gives the tracker the nodes in a fixed path order
		// instead of the map's hash order.
		List<RepoPath> sortedKeys = CollectionUtils.sortedWith(revisionNodes.keySet(), PathOrder.CASE_SENSITIVE);
		for (RepoPath key: sortedKeys) {
			RevisionNode node = revisionNodes.get(key);
			tracker.update(node);
		}
	}

	private static boolean needsUpdate(@NotNull CommitInfo commitInfo) {
		FileStatus status = commitInfo.getStatus();
		return !FileStatus.isUnchanged(status) && status != FileStatus.IGNORED;
	}

	private static void updateNode(RevisionNode node, ReachType reach,
			Map<RepoPath, RevisionNode> revisionNodes, Revision maxGeneration) {

		// Nothing changes when the reach matches and the node holds the very same Revision object.
		// Otherwise a new node with the same file, path, tree node and state replaces it in the
		// map.
		if (reach == node.getReach() && maxGeneration == node.getRevision()) {
			return;
		}

		RepoPath vcsPath = node.getVcsPath();
		ModelTreeNode parent = node.getTreeNode();
		RevisionNode rebased = new RevisionNode(node.getFile(), vcsPath, vcsPath, parent, node.getState(), reach,
				maxGeneration);
		revisionNodes.put(node.getFile(), rebased);
	}
}

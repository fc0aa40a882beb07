/*
 * Model of one local repository whose tree is rooted at the repository path. refreshLocal runs a
 * model refresh that finds or creates the root node, loads the graph and the change tree through a
 * GraphUpdater, and then marks the graph dirty when any local change is in conflict. refresh
 * instead replaces the root's graph with one rebased on an access provider. Both use resolveRoot,
 * which reuses the existing root node or builds a new one with a placeholder graph.
 */
package norterex;

import java.nio.file.Path;
import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A local repository in the model.
 */
public final class LocalRepository extends RefreshableRepositoryModel {
	private static final JdkLogger log2 = LoggerFactory.getLogger("norterex.model");

	private final RepositoryListener store;
	private final ServiceOptions options;

	public static LocalRepository create(@NotNull ClientConfig clientConfig, @NotNull RepositoryListener store,
			@NotNull ServiceOptions options) {
		return new LocalRepository(clientConfig, store, options);
	}

	private LocalRepository(@NotNull ClientConfig clientConfig, @NotNull RepositoryListener store,
			@NotNull ServiceOptions options) {
		super(clientConfig, log2);

		this.store = store;
		this.options = options;
	}

	/**
	 * Replaces the repository entry of the root node with one rebased on the
	 * given access provider.
	 */
	public void refresh(AccessProvider access) {
		RevisionNode preNode = (RevisionNode) getTree().getNode(RepoPath.ROOT);
		RevisionNode revisionNode = resolveRoot(getPath(), preNode, this, nextGeneration());

		ModelTreeNode node = revisionNode.getTreeNode();
		RepositoryGraph preGraph = (RepositoryGraph) revisionNode.getItem();
		RepositoryGraph newGraph = RepositoryGraph.rebase(preGraph, access);
		// The rebased graph replaces the entry of the root's tree node. The root node itself and
		// its revision stay as they were.
		node.setEntry(newGraph);
	}

	public void refreshLocal() {
		log2.info("Local refresh started for " + getPath());

		// Reports the refresh as a single change at the root path.
		Set<PathChange> events = Collections.singleton(new PathChange(RepoPath.ROOT, ChangeKind.CHANGED));
		refreshModel((progress, tracker, generation) -> {
			Path path = getPath();

			RevisionNode prevRoot = (RevisionNode) tracker.lookup(RepoPath.ROOT);
			// The root found in the tracker is reused. Only when none exists is a new root with a
			// placeholder graph built for this generation.
			RevisionNode rootNode = resolveRoot(path, prevRoot, this, generation);
			ModelTreeNode node = rootNode.getTreeNode();

			GraphUpdater updater = new GraphUpdater(path, options, node, generation);

			try {
				LocalHgRepository repo = store.getRepository(path);

				try {
					repo.openDefault();

					updater.load(tracker, repo);

					// Runs after load, which has already set the newly loaded graph as the root
					// tree node's entry, and this is the graph whose dirty flag is set.
					propagateFlag(tracker);
				} finally {
					// Runs even when opening, loading or conflict propagation fails, so the
					// repository is registered after every attempt.
					repo.register();
				}
			} catch (OperationFailedException exception) {
				// Both operation failures and refresh failures leave the lambda unchecked through
				// sneakyThrow. Operation failures are first wrapped in a RefreshException.
				throw sneakyThrow(new RefreshException(exception));
			} catch (RefreshException exception) {
				// Refresher.refresh declares no checked exception; the failure goes out unchanged, as in RepoModel.
				throw sneakyThrow(exception);
			}
		}, events, false);
	}

	private static @NotNull RevisionNode resolveRoot(Path path, @Nullable RevisionNode preNode,
			LocalRepository model, @NotNull Revision generation) {
		if (preNode == null) {
			// Placeholder root: its graph comes from createRoot with no commit and no validity,
			// and the node has unknown state and no reach.
			ModelTreeNode node = new ModelTreeNode(RepoPath.ROOT, null, model,
					RepositoryGraph.createRoot(path, RepoPath.ROOT, model));
			return new RevisionNode(RepoPath.ROOT, RepoPath.ROOT, RepoPath.ROOT, node, NodeState.UNKNOWN,
					ReachType.NONE, generation);
		}

		return preNode;
	}

	private static void propagateFlag(@NotNull ProgressTracker tracker) {
		RevisionNode rootNode = (RevisionNode) tracker.lookup(RepoPath.ROOT);
		if (rootNode == null) {
			return;
		}

		// A mutable holder is needed because the lambda cannot assign to a local variable.
		BooleanFlag conflict = new BooleanFlag(false);

		tracker.traverse(RepoPath.ROOT, TraversalOrder.preOrder, (key, node, parent, localChanges, entries, order) -> {

			for (Object commitInfo : localChanges) {
				FileStatus status = ((CommitNodeImpl) commitInfo).getStatus();
				if (status == FileStatus.CONFLICT) {
					conflict.set(true);
					// The first conflict found ends the whole traversal. The flag stays false when
					// no path has a conflict.
					return VisitResult.terminate;
				}
			}

			return VisitResult.continu;
		});

		ModelTreeNode treeNode = rootNode.getTreeNode();
		RepositoryGraph repository = (RepositoryGraph) treeNode.getEntry();
		// The dirty flag is recomputed on every local refresh, so it goes back to false once no
		// conflict remains.
		repository.setDirty(conflict.get());
	}

	// rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is unchecked, so the throwable leaves unchanged. Callers write "throw
		// sneakyThrow(...)" so that the branch still ends in a throw.
		throw (T) thrown;
	}

	/**
	 * The graph of the repository: the entry of its root node, null while the tree has no root.
	 */
	@Nullable
	public RepositoryGraph getGraph() {
		RevisionState root = getRoot();
		return root != null ? (RepositoryGraph) root.getItem() : null;
	}
}

/*
 * Holds a repository's model tree, which refreshes rebuild and visitors walk, visiting only nodes
 * changed after a given generation. refreshModel notifies listeners, then runs a Refresher with a
 * task that lets listeners prepare and perform subtree walks. It then verifies the resulting tree,
 * installs it with its set of submodule keys and notifies listeners again. Refreshes are
 * serialised by refreshLock. The tree reference, key set and generation counter are fetched and
 * replaced under stateLock. The listener list is guarded by its own monitor and copied before each
 * notification round.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class RefreshableRepositoryModel {
  /**
   * Used by {@link #checkInvariants} to activate tree verifications.
   */
  public static boolean assertionsEnabled =
      Settings.getBoolean("model.assertions", Environment.isDevelopment());

  /**
   * Held for a whole refresh, so two refreshModel calls never overlap from starting the refresher
   * through the after-notification.
   */
  private final Object refreshLock = new Object();
  /**
   * Taken only for brief reads and swaps of tree, nodeKeys and generation, so readers are not held
   * up for the length of a refresh.
   */
  private final Object stateLock = new Object();

  /** written during refresh, {@link #stateLock} */
  private final Set nodeKeys = new HashSet();
  /**
   * Guarded by synchronizing on the list itself; refreshModel iterates a copy.
   */
  private final List listeners = new ArrayList();
  private final ClientConfig repository;
  private final JdkLogger log;

  /** Replaced under {@link #stateLock}. */
  private ModelTree tree;

  /** Newest generation handed out by {@link #nextGeneration()}. */
  private Revision generation = Revision.INITIAL;

  protected RefreshableRepositoryModel(@NotNull ClientConfig repository, @NotNull JdkLogger log) {
    this.repository = repository;
    // A new model starts with an empty tree until the first refresh installs one.
    tree = ModelTree.create();
    this.log = log;
  }

  public Collection getKeys() {
    synchronized (stateLock) {
      // A copy is returned so callers can iterate it after the lock is released, while a refresh
      // may be replacing the set.
      return new ArrayList(nodeKeys);
    }
  }

  public void addListener(ModelRefreshListener listener) {
    synchronized (listeners) {
      listeners.add(listener);
    }
  }

  public void removeListener(ModelRefreshListener listener) {
    synchronized (listeners) {
      listeners.remove(listener);
    }
  }

  @NotNull
  public ClientConfig getRepository() {
    return repository;
  }

  public Path getPath() {
    return repository.getRootPath();
  }

  public RevisionState getRoot() {
    return (RevisionState)currentTree().getNode(RepoPath.ROOT);
  }

  @NotNull
  protected Path resolvePath(RepoPath path) throws PathException {
    return repository.toPath(path);
  }

  public final ModelTree getTree()
  {
    return currentTree();
  }

  @NotNull
  public final ChangedSubtreeWalker createVisitor()
  {
    return new ChangedSubtreeWalker() {
      public Revision visit(RepoPath path, final NodeCallback callback,
          final Revision generation) {
        // Keeps one reference to the tree, so this walk stays on the tree that was current when it
        // began even if a refresh installs another meanwhile.
        final ModelTree monitor = currentTree();

        RevisionState root = (RevisionState)monitor.findNode(RepoPath.ROOT);
        // An empty tree is not walked and reports INITIAL.
        if (root == null) {
          return Revision.INITIAL;
        }

        monitor.visit(path, TraversalOrder.preOrder, new Tree3Callback() {
          public VisitResult visit(RepoPath key, Object node,
              Object parent, List entries, Collection children,
              TraversalOrder order) {
            RevisionState modelNode = (RevisionState)Checks.notNull(node);
            // A node whose revision is not newer than the caller's generation is skipped together
            // with its whole subtree. With generation 4, a node at 4 is skipped and one at 5
            // reaches the callback. Skipping a subtree is sound only because a child is never
            // newer than its parent, which checkInvariants verifies.
            if (modelNode.getRevision().isNotNewerThan(generation)) {
              return VisitResult.skipChildren;
            }

            // Child links are unwrapped to their nodes; here every link must carry a node or
            // Checks.notNull fails.
            List childs = new ArrayList();
            for (Iterator it = children.iterator(); it.hasNext(); ) {
              ChildLink link = (ChildLink)it.next();
              childs.add(Checks.notNull((RevisionState)link.getNode()));
            }

            boolean cont = callback.visit(
                (RevisionState)Checks.notNull(node), entries, childs, (RevisionState)parent);
            return cont ? VisitResult.continu : VisitResult.skipChildren;
          }
        });

        // Reports the root's revision, which is not older than any node under the ordering rule
        // above. Passing it back as generation therefore skips everything already seen.
        return root.getRevision();
      }
    };
  }

  protected final void refreshModel(Refresher refresher, Collection paths, boolean spawn) {
    PathSpec spec = PathSpec.of(paths);
    // A refresh counts as global when the path spec marks the root as recursively changed.
    final boolean global = spec.kindOf(RepoPath.ROOT) == ChangeKind.recursive;
    List listeners;
    synchronized (this.listeners) {
      // Copying lets notifications run without holding the listeners monitor. A listener added
      // mid-refresh is first notified on the next refresh.
      listeners = new ArrayList(this.listeners);
    }
    // This runs before refreshLock is taken, so it can fire while another refresh still holds the
    // lock.
    notifyBeforeRefresh(global, this, listeners);

    int count;
    long time;
    long extra;
    int children;
    synchronized (refreshLock) {
      time = Clock.now();

      // With spawn, the refresher fills a fresh empty tree; otherwise it starts from the current
      // tree.
      ProgressTracker tracker = ProgressTracker.of(spawn? ModelTree.create() : tree);
      Revision snapshot = generation;
      // snapshot is the generation before this refresh and next is the one handed to the
      // refresher. With generation 7, snapshot is 7 and next is 8; snapshot is what the task's
      // walks report back.
      Revision next = nextGeneration();
      refresher.refresh(createRefreshTask(tracker, snapshot, global, this, listeners), tracker, next);

      // countEntries verifies and installs the new tree. It must come before the
      // after-notification so listeners and getKeys see the result.
      count = countEntries(tracker.getTree());
      time = Clock.now() - time;

      extra = Clock.now();
      notifyAfterRefresh(global, this, listeners);
      extra = Clock.now() - extra;
      // Counts the distinct submodule keys just installed by countEntries.
      children = getKeys().size();
    }

    log.info("Refresh finished for " + repository + " (" + count +
        " entries, " + children + " submodules) in " + time +
        "ms, additional " + extra + "ms post-processing");
  }

  protected final Revision nextGeneration() {
    synchronized (stateLock) {
      // Each call yields a revision one above the last: from INITIAL (0) the calls return 1, 2, 3.
      generation = Revision.next(generation);
      return generation;
    }
  }

  private ModelTree currentTree()
  {
    synchronized (stateLock) {
      return tree;
    }
  }

  /** Verifies and installs the refreshed tree, returns the number of nodes and entries. */
  private int countEntries(ModelTree result) {
    // keys collects the entry of each tree node met at a root path. count is a one-element array
    // so the anonymous callback can increment it.
    final Set keys = new HashSet();
    final int[] count = new int[1];

    result.visit(RepoPath.ROOT, TraversalOrder.preOrder, new Tree3Callback() {
      public VisitResult visit(RepoPath key, Object node, Object parent,
          List linkList, Collection childList, TraversalOrder order) {
        // Each node counts once, plus the size of its entry list. A directory with 3 entries adds
        // 4.
        count[0]++;

        ModelTreeEntry entry = (ModelTreeEntry)Checks.notNull(node);
        ModelTreeNode treeNode = entry.getTreeNode();
        boolean isRoot = entry.getPath().isRoot();
        // A node must sit at a root path exactly when it has no parent or its parent belongs to a
        // different tree node. A root path inside the same tree node fails, and so does a non-root
        // path under a different one.
        Checks.check(isRoot == (parent == null || treeNode != ((ModelTreeEntry)parent).getTreeNode()));
        count[0] += linkList.size();

        for (Iterator it = linkList.iterator(); it.hasNext(); ) {
          ModelTreeEntry link = (ModelTreeEntry)it.next();
          // Every entry listed under a node must belong to that node's tree node.
          Checks.check(link.getTreeNode() == treeNode);
        }

        if (isRoot) {
          // A tree node may appear as a root only once; a second root with the same entry makes
          // add return false and fails the check.
          Checks.check(keys.add(treeNode.getEntry()));
        }

        for (Iterator it = childList.iterator(); it.hasNext(); ) {
          ChildLink childLink = (ChildLink)it.next();
          ModelTreeEntry childEntry = (ModelTreeEntry)Checks.notNull(childLink.getNode());
          // A child belonging to another tree node must be a root of its own.
          boolean isSubmodule = childEntry.getPath().isRoot();
          // A child may belong to another tree node only when it is that node's root.
          Checks.check(isSubmodule || childEntry.getTreeNode() == treeNode);
        }

        return VisitResult.continu;
      }
    });

    // Tree and key set are swapped in one locked step, so a reader holding stateLock sees both old
    // or both new.
    synchronized (stateLock) {
      tree = result;
      nodeKeys.clear();
      nodeKeys.addAll(keys);
    }

    // Runs on the tree just installed, and only when assertionsEnabled is set.
    checkInvariants(result);

    return count[0];
  }

  private void checkInvariants(ModelTree result) {
    if (!assertionsEnabled) {
      return;
    }

    // With preAndPostOrder each node is visited twice: entry lists are checked on the pre visit
    // and children on the other.
    result.visit(RepoPath.ROOT, TraversalOrder.preAndPostOrder,
        new Tree3Callback() {
      public VisitResult visit(RepoPath key, Object node, Object parent,
          List entries, Collection children, TraversalOrder order) {
        Revision gen = ((ModelTreeEntry)Checks.notNull(node)).getGeneration();
        // Every node must carry a generation above INITIAL, that is, one stamped by some refresh.
        Checks.check(gen.isNewerThan(Revision.INITIAL));

        if (order == TraversalOrder.preOrder) {
          Checks.notNull(node);

          int size = entries.size();
          for (int j = 0; j < size; j++) {
            EntryRef link = (EntryRef)entries.get(j);
            // An entry is kept in the entry list of its directory, so its path lies right below the
            // key.
            Checks.check(link.getPath().requireParent().equals(key));

            // Adjacent entries must be strictly ascending by name, so duplicates fail. "a" then
            // "b" passes; "b" then "a", or "a" twice, fails.
            if (j < size - 1) {
              EntryRef next = (EntryRef)entries.get(j + 1);
              Checks.check(link.getPath().getName().compareTo(
                  next.getPath().getName()) < 0);
              Checks.check(link.getGeneration().isNotNewerThan(gen));
            }
          }
        }
        else {
          if (order != TraversalOrder.preAndPostOrder) {
            throw new WrappedException();
          }

          ModelTreeEntry prevChild = null;
          for (Iterator i = children.iterator(); i.hasNext(); ) {
            ChildLink opChild = (ChildLink)i.next();
            ModelTreeEntry child = (ModelTreeEntry)Checks.notNull(opChild.getNode());
            // Each child must lie directly below this key, be no newer than this node, and come in
            // strictly ascending name order.
            Checks.check(child.getPath().requireParent().equals(key));
            Checks.check(child.getGeneration().isNotNewerThan(gen));

            if (prevChild != null) {
              Checks.check(prevChild.getPath().getName().compareTo(
                  child.getPath().getName()) < 0);
            }
            prevChild = child;
          }
        }

        return VisitResult.continu;
      }
    });
  }

  private static void notifyBeforeRefresh(boolean global, RefreshableRepositoryModel model, List listeners) {
    for (Iterator i = listeners.iterator(); i.hasNext(); ) {
      ModelRefreshListener l = (ModelRefreshListener)i.next();
      l.beforeRefresh(model, global);
    }
  }

  private static void notifyAfterRefresh(boolean global, @NotNull RefreshableRepositoryModel model, List listeners) {
    for (Iterator i = listeners.iterator(); i.hasNext(); ) {
      ModelRefreshListener l = (ModelRefreshListener)i.next();
      l.afterRefresh(model, global);
    }
  }

  /** Creating this action should have no side effects. */
  private static Runnable createRefreshTask(
      @NotNull final ProgressTracker tracker,
      @NotNull final Revision generation,
      final boolean global,
      @NotNull final RefreshableRepositoryModel model,
      final List listeners)
  {
    // Asks each listener in the copied list for an operation, where null means it has nothing to
    // do. The collected operations then run in listener order, each with a walker over the
    // tracker's monitor tree.
    return new Runnable() {
      public void run() {
        List operations = null;
        for (Iterator i = listeners.iterator(); i.hasNext(); ) {
          ModelRefreshListener l = (ModelRefreshListener)i.next();
          Performable op = l.prepare(model, global);
          if (op == null) {
            continue;
          }

          // lazy allocation of op list
          if (operations == null) {
            operations = new ArrayList();
          }
          operations.add(op);
        }

        // With no operations the monitor tree is never fetched or walked.
        if (operations == null) {
          return;
        }

        final ModelTree monitor = tracker.getMonitor();
        for (Iterator i = operations.iterator(); i.hasNext(); ) {
          Performable operation = (Performable)i.next();
          operation.perform(new ChangedSubtreeWalker() {
            public Revision visit(RepoPath path, NodeCallback callback, Revision visitGeneration) {
              monitor.visit(path, TraversalOrder.preOrder,
                  new Tree3Callback() {
                public VisitResult visit(RepoPath key, Object node1,
                    Object parent1, List entries, Collection children,
                    TraversalOrder order) {
                  // Missing nodes are skipped. Below, null child nodes are dropped rather than
                  // failing as in createVisitor.
                  if (node1 == null) {
                    return VisitResult.skipChildren;
                  }
                  else if (((RevisionState)node1).getRevision().isNotNewerThan(visitGeneration)) {
                    return VisitResult.skipChildren;
                  }

                  List childs = new ArrayList();
                  for (Iterator it = children.iterator(); it.hasNext(); ) {
                    ChildLink link = (ChildLink)it.next();
                    RevisionState node = (RevisionState)link.getNode();
                    if (node != null) {
                      childs.add(node);
                    }
                  }

                  boolean cont = callback.visit(
                      (RevisionState)Checks.notNull(node1), entries, childs, (RevisionState)parent1);
                  return cont ? VisitResult.continu : VisitResult.skipChildren;
                }
              });

              // Reports the generation captured before this refresh, not the walked root's
              // revision.
              return generation;
            }
          });
        }
      }
    };
  }

  @Nullable
  public final ModelTreeEntry getEntry(@NotNull final RepoPath path)
  {
    // Looks the path up in the current tree; the result is null when no node exists there.
    return (ModelTreeEntry)currentTree().findNode(path);
  }
}

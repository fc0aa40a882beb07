/*
 * Keeps a per-repository, on-disk cache of the commit graph: a node database that gives each
 * cached commit a topological index, and a subtree-origin index built from commit messages. Every
 * instance for the same storage path shares one monitor, and the update, query, walk and validate
 * entry points hold it while they use the databases. openDatabases loads both databases lazily and
 * keeps them until the nodes.uuid file changes or a retry or rebuild clears them. update walks
 * back from the new roots to commits already cached, orders the new commits by Kahn's algorithm
 * with commit time as the tie-breaker, and appends them with increasing indices. The walks, the
 * queries and validate then read that graph through the same lock.
 */
package norterex;

import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.UUID;
import java.util.function.Predicate;

import com.miratra.util.io.IoUtils;
import com.miratra.util.io.PathUtils;
import lombok.SneakyThrows;
import org.eclipse.jgit.errors.IncorrectObjectTypeException;
import org.eclipse.jgit.errors.MissingObjectException;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectReader;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Instances are cheap to create: the databases load on first use. Two instances on the same
 * directory and mode share the monitor from lockFor, so their database access is serialized even
 * across objects.
 */
@SuppressWarnings({ "MismatchedReadAndWriteOfArray", "unchecked" })
public class NodeCache implements QueryRunner {
    private static final JdkLogger log = LoggerFactory.getLogger("git.nodecache");

    // Maps each storage path to its shared monitor object. It is guarded by the NodeCache.class
    // monitor in lockFor, and nothing in this class removes entries.
    private static final Map<Path, Object> locks = new HashMap<>();

    // Static factory that touches no instance state or lock. It passes a key function returning
    // each element's id and the natural-order comparator to the NodeSet constructor.
    @NotNull public static NodeSet createCache(int initialCapacity) {
        return new NodeSet(initialCapacity, false, b -> b.getId(), Comparator.naturalOrder());
    }

    // Repository control directory. update checks that the supplied repository reports exactly
    // this path.
    private final Path directory;

    /** For test mode. */
    private final boolean testMode;

    // Monitor shared by all instances with the same storage path. openDatabases and
    // deleteStaleFiles assert that the caller already holds it.
    private final Object lock;

    // Replaced with a new collector on every (re)load in openDatabases. update uses it to add
    // reflog roots that are not cached yet.
    private ReflogRootCollector rootFinder;

    // Null until openDatabases first runs. It is set back to null after a RetryException or a
    // shallow-commit rebuild so the next openDatabases builds and loads a fresh instance.
    @Nullable private NodeDatabase nodeDb;

    // Set and cleared together with nodeDb. openDatabases asserts it is non-null whenever it
    // returns the already loaded nodeDb.
    @Nullable private SubtreeOriginCache subtreeDb;

    // Incremented on each full load in openDatabases, so it is 1 after the first load, and update
    // returns it. A caller seeing a higher value knows the databases were reloaded in between.
    int generation;

    // Content of nodes.uuid at the last load. While it is null, the first comparison in
    // openDatabases counts as equal.
    private byte[] uuid;

    // Uses the production storage subdirectory.
    public NodeCache(Path directory) {
        this(directory, false);
    }

    // The lock is looked up last because getStoragePath reads both directory and testMode. Test
    // mode therefore gets a separate directory and a separate lock.
    NodeCache(Path directory, boolean testMode) {
        this.directory = directory;
        this.testMode = testMode;

        lock = lockFor(getStoragePath());
    }

    // Opens or reuses the databases under the lock and runs the task against a NodeReader. IO
    // failures become OperationFailedException.
    @SneakyThrows
    @Override
    public void runQuery(QueryTask task) {
        synchronized (lock) {
            try {
                task.run(new NodeReader((NodeDatabase) openDatabases().first));
            } catch (IOException e) {
                throw new OperationFailedException(e);
            }
        }
    }

    // Only logs the instance id at debug level before the default finalization.
    @SuppressWarnings("deprecation")
    @Override protected void finalize() throws Throwable {
        super.finalize();
        log.debug("Finalizing node cache " + Environment.toIdString(this));
    }

    public Path getDirectory() {
        return directory;
    }

    // Does not open the databases. Checks.notNull fails if no earlier call under the lock has
    // loaded them.
    public int getMaxTopoIndex() {
        synchronized (lock) {
            return Checks.notNull(nodeDb).getMaxId();
        }
    }

    // Returns a fresh mutable copy of the tip ids: nodes that no other node lists as a parent.
    @NotNull public Set<ShaObjectId> getNodeIds() throws OperationFailedException {
        synchronized (lock) {
            try {
                return new HashSet<>(collectTopIds((NodeDatabase) openDatabases().first));
            } catch (IOException e) {
                throw new OperationFailedException(e);
            }
        }
    }

    // Adapter for the old walker interface. Each visited node is handed to walker.process together
    // with the processor argument, and the depth parameter is ignored.
    @Deprecated
    public void walkRoots(
        @NotNull Collection<? extends CommitId> roots,
        @NotNull LegacyWalker walker,
        @NotNull ShallowCommitFilter rewriter)
    {
        walkRoots(roots, (n, v, depth) -> n.perform(node -> walker.process(node, v)), rewriter);
    }

    // Opens the node database under the lock. The whole walk also runs inside the lock, so an
    // update cannot change the database mid-walk.
    @SneakyThrows
    public void walkRoots(
        @NotNull Collection<? extends CommitId> roots,
        @NotNull RootWalker walker,
        @NotNull ShallowCommitFilter rewriter)
    {
        synchronized (lock) {
            NodeDatabase nodes;
            try {
                nodes = (NodeDatabase) openDatabases().first;
            } catch (IOException e) {
                throw new OperationFailedException(e);
            }
            walkWith(roots, walker, rewriter, nodes);
        }
    }

    // The action runs while the lock is held. The NodeAccess it receives wraps both this cache and
    // the currently loaded node database.
    @SneakyThrows
    public void query(QueryAction action) {
        synchronized (lock) {
            try {
                NodeDatabase nodes = (NodeDatabase) openDatabases().first;
                action.perform(new NodeAccess(this, nodes));
            } catch (IOException e) {
                throw new OperationFailedException(e);
            }
        }
    }

    // Convenience overload. The rebuild flag it creates is discarded, so callers cannot learn
    // whether a rebuild happened.
    public int update(
        @NotNull Collection<? extends CommitId> roots,
        @NotNull GitRepositorySupplier repositoryHolder,
        @NotNull UpdateListener listener)
    {
        return update(roots, repositoryHolder, new BooleanFlag(), listener);
    }

    /**
     * @param rebuilt consisting a boolean flag indicating whether cache needed rebuild
     * @return Current 1-based generation of database.
     */
    @SneakyThrows
    public int update(
        @NotNull Collection<? extends CommitId> roots,
        @NotNull GitRepositorySupplier repositoryHolder,
        @NotNull BooleanFlag rebuilt,
        @NotNull UpdateListener listener)
    {
        // Logged before taking the lock, so a waiting caller is already visible in the debug log.
        if (log.isDebugEnabled()) {
            log.debug("Updating node cache at " + directory + " for " + roots.size() + " roots");
        }
        synchronized (lock) {
            // Holds trace level, despite its name. All per-commit logging below is gated on it.
            boolean isDebug = log.isTraceEnabled();
            long t0 = System.currentTimeMillis();
            try {
                // retried (with reloaded databases) if a RetryException happened
                for (int major = 0;; major++) {
                    try {
                        // The repository is fetched again on each retry attempt. The check guards
                        // against a supplier for a different repository.
                        GitRepository repository = repositoryHolder.getRepository();
                        Path controlDirectory = repository.getDirectoryPath();
                        Checks.check(controlDirectory.equals(directory));

                        // May delete both databases and reopen them empty, setting rebuilt, when
                        // commits recorded as missing now exist in the repository.
                        ControlPair pair = checkShallowCommits(repository.getObjectReader(), rebuilt);
                        NodeDatabase nodes = (NodeDatabase) pair.first;
                        SubtreeOriginCache subtrees = (SubtreeOriginCache) pair.second;

                        try {
                            // Brings the subtree index up to the node database's highest index
                            // before new nodes are added. Afterwards only the new nodes need
                            // scanning.
                            detectSubtrees(this, nodes, subtrees, repository);
                        }
                        catch (OperationFailedException e) {
                            // An inconsistent subtree index is logged and discarded. A second
                            // failure on the fresh cache is not caught here and leaves the method.
                            log.error(e.getMessage(), e);

                            // rebuild subtrees index
                            subtrees.delete();
                            subtreeDb = subtrees = new SubtreeOriginCache(getStoragePath());
                            detectSubtrees(this, nodes, subtrees, repository);
                        }

                        // Only roots without a cached node trigger work. If all are cached,
                        // nothing below runs, including the reflog merge and the file cleanup.
                        Set<CommitId> newRoots = new HashSet<>();
                        for (CommitId root : roots) {
                            ShaObjectId rootId = ShaUtils.asWrappedId(root);
                            if (nodes.findNode(rootId) == null) {
                                newRoots.add(root);
                            }
                        }

                        if (newRoots.isEmpty()) {
                            long t3 = System.currentTimeMillis();
                            log.debug("  ... everything up-to-date (took " + (t3 - t0) + "ms)");
                            return generation;
                        }

                        // The info line is written only when debug is off, because the debug line
                        // at the start already says the same.
                        if (!log.isDebugEnabled()) {
                            logInfo("Actually updating node cache at " + directory + " for " + roots.size() + " roots");
                        }
                        if (isDebug) {
                            for (CommitId newRoot : newRoots) {
                                log.trace("new root: " + newRoot);
                            }
                        }

                        // Removes files in the storage directory that match isCacheFile before new
                        // nodes are written. nodes.uuid does not match and survives.
                        deleteStaleFiles();

                        // merge with roots from reflogs
                        for (CommitId root : (Set<CommitId>) rootFinder.collectReflogRoots(repository)) {
                            // Reflog roots are added only when at least one requested root was
                            // new, and only if they are not cached yet.
                            ShaObjectId rootId = ShaUtils.asWrappedId(root);
                            if (nodes.findNode(rootId) == null) {
                                newRoots.add(root);
                                if (isDebug) {
                                    log.trace("additional new root: " + root);
                                }
                            }
                        }

                        // Holds one QueueNode per commit id seen in this update. A parent shared
                        // by several children is therefore one node whose children set collects
                        // all of them.
                        Map<ShaObjectId, QueueNode> idToQueueNodeMap = new HashMap<>();
                        // the RevWalk is recreated every 1000 commits (contained in it)
                        CachingRevWalk revWalk = newRevWalk(repository);
                        try {

                        // Collects parents of shallow commits that the object reader cannot open.
                        // Shallow commits that are themselves absent are skipped.
                        Set<ObjectId> expectedMissingCommitIds = new HashSet<>();
                        ObjectReader objectReader = repository.getObjectReader();
                        for (ObjectId id : objectReader.getShallowCommits()) {
                            RevCommit commit;
                            try {
                                commit = revWalk.parseCommit(id);
                            } catch (MissingObjectException ignored) {
                                if (isDebug) {
                                    log.trace("shallow commit missing: " + ShaUtils.wrapObjectId(id));
                                }
                                continue;
                            }
                            for (RevCommit parent : commit.getParents()) {
                                try {
                                    objectReader.open(parent);
                                } catch (MissingObjectException ignored) {
                                    expectedMissingCommitIds.add(parent);
                                    if (isDebug) {
                                        log.trace("expected missing: " + ShaUtils.wrapObjectId(parent));
                                    }
                                }
                            }
                        }

                        // Breadth-first queue: nodes are appended and removed from index 0.
                        List<QueueNode> enqueuedNodes = new ArrayList<>(); // as FIFO queue

                        // prepare roots
                        for (CommitId newRoot : newRoots) {
                            ShaObjectId commitId = ShaUtils.asWrappedId(newRoot);
                            QueueNode queueNode = getOrCreateNode(commitId, idToQueueNodeMap);

                            try {
                                // Parsing here filters out ids that are not commits (logged at
                                // debug) and absent objects (logged as warnings). The QueueNode
                                // stays in the map, but with processed false it never becomes a
                                // sort root.
                                revWalk.parseCommit(queueNode.id);
                            } catch (IncorrectObjectTypeException e) {
                                log.debug(e.getMessage());
                                continue;
                            } catch (MissingObjectException e) {
                                logWarning(e.getMessage());
                                continue;
                            }

                            if (isDebug) {
                                log.trace("add to queue: " + queueNode);
                            }
                            // A root can already be in the database when a reflog root and a
                            // requested root share an id. The lookup keeps the map entry
                            // consistent with the database.
                            queueNode.node = nodes.findNode(queueNode.id);
                            enqueuedNodes.add(queueNode);
                        }

                        // fetch commit details and enqueue missing nodes
                        while (!enqueuedNodes.isEmpty()) {
                            QueueNode dequeuedNode = enqueuedNodes.remove(0);
                            if (isDebug) {
                                log.trace("dequeue commit: " + dequeuedNode);
                            }

                            // A node is enqueued once per child that names it, so later copies are
                            // skipped here. This ensures each commit is parsed and expanded once.
                            if (dequeuedNode.processed) {
                                if (isDebug) {
                                    log.trace(" ... already processed");
                                }
                                continue;
                            }
                            dequeuedNode.processed = true;
                            // These asserts confirm the processed guard works: a node's time and
                            // parents are filled exactly once.
                            Checks.check(dequeuedNode.commitTime == 0);
                            Checks.check(dequeuedNode.parents == null);

                            CacheNode existingNode = nodes.findNode(dequeuedNode.id);

                            RevCommit commit;
                            try {
                                commit = revWalk.parseCommit(dequeuedNode.id);
                            } catch (MissingObjectException e) {
                                dequeuedNode.missing = true;
                                if (isDebug) {
                                    log.trace("  ... set missing");
                                    log.trace(e.getMessage(), e);
                                }

                                if (existingNode != null) {
                                    logWarning("Commit '" + dequeuedNode.id + "' is missing in repository, but node still exists");

                                    dequeuedNode.topoIndex = existingNode.getTopoIndex();
                                }
                                continue;
                            }

                            RevCommit[] parentNodes = CommitParents.getParents(commit);
                            dequeuedNode.parents = new QueueNode[parentNodes.length];
                            // Each parent gets the cached node if one exists. The sort step later
                            // reads p.node, and a null there would fail Checks.notNull.
                            for (int i = 0; i < dequeuedNode.parents.length; i++) {
                                ShaObjectId parentId = ShaUtils.wrapAnyObjectId(parentNodes[i]);
                                QueueNode parentNode = getOrCreateNode(parentId, idToQueueNodeMap);
                                parentNode.node = nodes.findNode(parentId);
                                dequeuedNode.parents[i] = parentNode;
                            }

                            dequeuedNode.commitTime = commit.getCommitTime();
                            dequeuedNode.subtreeEntry = toSubtreeEntry(commit);

                            // The walk is replaced once it reports more than 1000 entries, as the
                            // comment at its creation describes. Commits parsed later are loaded
                            // again by the new walk.
                            if (revWalk.size() > 1000) {
                                if (isDebug) {
                                    log.trace("recreating RevWalk");
                                }
                                revWalk.close();
                                revWalk = newRevWalk(repository);
                            }

                            // Expansion stops at commits already in the database. Their parents
                            // are not enqueued, and the copied index marks them as ready sort
                            // roots.
                            if (existingNode != null) {
                                dequeuedNode.topoIndex = existingNode.getTopoIndex();
                                if (isDebug) {
                                    log.trace("  ... node already exists (" + existingNode.getTopoIndex() + ")");
                                }
                                continue;
                            } else {
                                // Only new commits link to their parents. openParents counts the
                                // unplaced parents for the topological sort, and children lets
                                // each placed parent release its children.
                                for (QueueNode parentNode : dequeuedNode.parents) {
                                    dequeuedNode.openParents.add(parentNode);
                                    parentNode.children.add(dequeuedNode);
                                    enqueuedNodes.add(parentNode);
                                    if (isDebug) {
                                        log.trace("  ... enqueue commit parent " + parentNode.id);
                                    }
                                }
                            }
                            QueueNode finalDequeuedNode = dequeuedNode;
                            // Commit time is in seconds and is multiplied into milliseconds. The
                            // long literal avoids int overflow, since for example 2,000,000,000 s
                            // times 1000 exceeds the int range.
                            listener.processing(finalDequeuedNode.id, finalDequeuedNode.commitTime * 1000L);
                        }
                        } finally {
                            revWalk.close();
                        }

                        // sort nodes topologically
                        SortedSet<QueueNode> rootNodes = new TreeSet<>((o1, o2) -> {
                            // Earlier commit time comes first, and the id name breaks ties. Two
                            // distinct nodes can compare equal only if their ids match, which the
                            // map rules out, as the check asserts.
                            int diff = Comparators.compare(o1.commitTime, o2.commitTime);
                            if (diff != 0) {
                                return diff;
                            }
                            diff = o1.id.name().compareTo(o2.id.name());
                            Checks.check(diff != 0 || o1 == o2);
                            return diff;
                        });
                        // Sort roots are processed nodes that have no parents (absent or
                        // parentless commits) or that already have an index (cached commits).
                        // Roots that failed to parse are unprocessed and are left out.
                        for (QueueNode node : idToQueueNodeMap.values()) {
                            if (
                                node.parents == null ||
                                node.parents.length == 0 ||
                                node.topoIndex >= 0
                            ) {
                                if (
                                    node.processed
                                ) {
                                    if (isDebug) {
                                        log.trace("root: " + node.id);
                                    }
                                    rootNodes.add(node);
                                }
                            }
                        }

                        // Kahn's algorithm: take the ready node with the earliest time, append it,
                        // and release each child whose open parents have all been emitted. Every
                        // parent is thus emitted before its children.
                        List<QueueNode> sortedNodes = new ArrayList<>();
                        while (!rootNodes.isEmpty()) {
                            QueueNode rootNode = rootNodes.first();
                            rootNodes.remove(rootNode);
                            if (isDebug) {
                                log.trace("dequeue root/enqueue sorted: " + rootNode.id);
                            }
                            sortedNodes.add(rootNode);

                            for (QueueNode childNode : new ArrayList<>(rootNode.children)) { // copy needed, as the set is modified
                                rootNode.children.remove(childNode);
                                childNode.openParents.remove(rootNode);
                                // A child only gets a children link when it was expanded, so it
                                // must have been processed.
                                Checks.check(childNode.processed);
                                if (childNode.openParents.isEmpty()) {
                                    rootNodes.add(childNode);
                                    if (isDebug) {
                                        log.trace("  ... enqueue root child: " + childNode.id);
                                    }
                                }
                            }
                        }

                        // topological sorting of commits that is basically ordered ascending by commit date

                        // *** start of update database part ***

                        int lastIndex = nodes.getMaxId();
                        // New indices continue after the current maximum. For example, with max 41
                        // the first new node gets 42.
                        int topoIndex = lastIndex + 1;
                        int newNodesCount = 0;

                        List<CacheNode> addedNodes = new ArrayList<>();
                        List<SubtreeOrigin> pendingSubtreeEntries = new ArrayList<>();

                        // establish topological order by processing for each commit all (at least partially missing) parents
                        for (QueueNode queueNode : sortedNodes) {
                            if (isDebug) {
                                log.trace("process sorted: " + queueNode.id);
                            }
                            // Cached commits were already placed in an earlier update. The check
                            // ensures the database really contains them.
                            if (queueNode.topoIndex >= 0) {
                                Checks.check(nodes.findNode(queueNode.id) != null);
                                if (isDebug) {
                                    log.trace("  ... topoIndex >= 0");
                                }
                                continue;
                            }

                            // Absent commits have null parents, so they become nodes with no
                            // parents.
                            int parentLength = queueNode.parents != null ? queueNode.parents.length : 0;
                            CacheNode[] parentNodes = new CacheNode[parentLength];
                            for (int i = 0; i < parentLength; i++) {
                                QueueNode p = queueNode.parents[i];
                                // Sort order guarantees every parent already has an index smaller
                                // than the next one to be assigned.
                                Checks.check(p.topoIndex >= 0);
                                Checks.check(topoIndex > p.topoIndex);
                                parentNodes[i] = Checks.notNull(p.node);
                            }

                            // Absent commits also consume an index, so their children pass the
                            // check above, but the stored node gets -1. For example, with max 41,
                            // an absent M takes 42 (stored as -1) and its child A gets 43.
                            queueNode.topoIndex = topoIndex;
                            topoIndex++;

                            // make new node
                            CacheNode node = CacheNode.create(queueNode.id, queueNode.missing ? -1 : queueNode.topoIndex, queueNode.missing);
                            CacheNode.setParents(node, parentNodes);

                            // Stored so that the children of this node find a non-null parent node
                            // in the loop above.
                            queueNode.node = node;
                            addedNodes.add(node);
                            newNodesCount++;

                            // collect subtree entries
                            SubtreeOrigin subtreeEntry = queueNode.subtreeEntry;
                            if (subtreeEntry != null) {
                                // Only parsed commits can carry a subtree entry, so an absent node
                                // must have none.
                                Checks.check(!queueNode.missing);
                                pendingSubtreeEntries.add(subtreeEntry);
                            }
                        }
                        // Nodes are written and flushed before the subtree entries. An entry is
                        // kept only when both its mainline and subtree commits resolve in the
                        // updated database.
                        nodes.addNodes(addedNodes);
                        nodes.flush();
                        for (SubtreeOrigin subtreeEntry : pendingSubtreeEntries) {
                            if (nodes.findNode((ShaObjectId) subtreeEntry.getMainline()) != null && nodes.findNode((ShaObjectId) subtreeEntry.getSubtree()) != null) {
                                subtrees.addOrigin(subtreeEntry);
                            }
                            else {
                                log.warn("Subtree entry for merge " + subtreeEntry.getMerge() + " points to invalid mainline/subtree commit.");
                            }
                        }
                        // Records the new maximum as the subtree revision so the next
                        // detectSubtrees call starts after it. When no node sits at that index,
                        // the subtree index must have no pending changes.
                        lastIndex = nodes.getMaxId();
                        CacheNode lastNode = nodes.findByIndex(lastIndex);
                        if (lastNode != null) {
                            subtrees.updateRevision(lastIndex, lastNode);
                            subtrees.flush();
                        }
                        else {
                            Checks.check(!subtrees.isModified(), "!subtreeDb.isModified()");
                        }

                        // Logs only when nodes were actually added. sortedNodes also counts cached
                        // commits that served as sort roots.
                        if (newNodesCount > 0) {
                            long t2 = System.currentTimeMillis();
                            logInfo("Node cache updated with " + sortedNodes.size() + " commits for " + newRoots.size() + " roots at " + directory + " (took " + (t2 - t0) + "ms)");
                        }

                        return generation;
                    }
                    catch (RetryException e) {
                        // Attempts 0 through 10 are retried and the failure at attempt 11 is
                        // rethrown, so up to 12 attempts run in total.
                        if (major > 10) {
                            throw e;
                        }
                        // Clearing both fields makes the next openDatabases reload both databases
                        // from disk and increments generation.
                        logError(e.getMessage(), e);

                        // reset to load cache from file system
                        nodeDb = null;
                        subtreeDb = null;
                    }
                }
            } catch (IOException | JGitIllegalArgumentException e) {
                // IO and JGit argument errors, from any attempt, surface as
                // OperationFailedException.
                throw new OperationFailedException(e);
            }
        }
    }

    // Breadth-first walk from the tips through parent links, asserting graph invariants along the
    // way. It returns the number of reachable present nodes; absent nodes are neither counted nor
    // expanded.
    public int validate() throws OperationFailedException {
        Set<ShaObjectId> parentCheck = new HashSet<>();
        Set<Integer> topoIndexCheck = new HashSet<>();

        int nodeCount = 0;

        synchronized (lock) {
            try {
                ControlPair pair = openDatabases();
                NodeDatabase nodes = (NodeDatabase) pair.first;

                int lastIndex = nodes.getMaxId();

                LinkedList<ShaObjectId> queue = new LinkedList<>(collectTopIds(nodes)); // topoIndex descending
                parentCheck.addAll(queue);

                Map<ShaObjectId, CacheNode> idToNode = new HashMap<>();
                // Id-to-node index over the whole database, used to look up queued ids and to
                // check parent identity.
                nodes.walkWhile(node -> {
                    idToNode.put(node.getId(), node);
                    return true;
                });

                while (!queue.isEmpty()) {
                    CacheNode node = idToNode.get(queue.removeFirst());
                    if (node.isMissing()) {
                        continue;
                    }

                    int topoIndex = node.getTopoIndex();
                    Checks.check(topoIndex <= lastIndex);
                    // Each present node must have a unique index no higher than the database
                    // maximum.
                    boolean added = topoIndexCheck.add(topoIndex);
                    Checks.check(added);
                    nodeCount++;

                    for (CacheNode parentNode : CacheNode.getParents(node)) {
                        ShaObjectId parentId = parentNode.getId();
                        // The parent reference must be the same instance the database stores under
                        // that id. Its index must be lower than the child's, which is the
                        // topological invariant.
                        Checks.check(parentNode == idToNode.get(parentId));
                        Checks.check(topoIndex > parentNode.getTopoIndex());

                        // process each missing reference only once
                        if (parentCheck.add(parentId)) {
                            queue.add(parentId);
                        }
                    }
                }

                // Every stored subtree origin must point at a mainline and a subtree commit that
                // both exist as nodes.
                SubtreeOriginCache subtreeDb = (SubtreeOriginCache) pair.second;
                Collection<SubtreeOrigin> origins = subtreeDb.getOrigins();
                for (SubtreeOrigin origin : origins) {
                    Checks.check(idToNode.get(origin.getMainline()) != null, "idToNode.get(entry.getMainline()) != null");
                    Checks.check(idToNode.get(origin.getSubtree()) != null, "idToNode.get(entry.getSubtree()) != null");
                }
            } catch (IOException e) {
                throw new OperationFailedException(e);
            }
        }

        return nodeCount;
    }

    // Neither locks nor opens the databases. It fails via Checks.notNull unless nodeDb is already
    // loaded.
    void forEachNode(Predicate<CacheNode> visitor) {
        Checks.notNull(nodeDb).walkWhile(visitor);
    }

    // Returns a mutable copy of all subtree origins, read under the lock.
    @NotNull Set<SubtreeOrigin> getSubtreeIds() throws OperationFailedException {
        synchronized (lock) {
            try {
                return new HashSet<>(((SubtreeOriginCache) openDatabases().second).getOrigins());
            } catch (IOException e) {
                throw new OperationFailedException(e);
            }
        }
    }

    // The relative suffix is resolved under the repository control directory, with a separate
    // subdirectory in test mode.
    Path getStoragePath() {
        String suffix = testMode
            ? "norterex/logcache.test"
            : "norterex/logcache";

        return directory.resolve(suffix);
    }

    // The callback marks each root's index (or, for a negative index, its id), then walks the
    // database. Each marked node is rewritten, passed to the processor, and has its parents
    // marked. A parent is therefore processed only when the walk reaches it after a marked child.
    private void walkWith(
        @NotNull Collection<? extends CommitId> roots,
        @NotNull RootWalker walker,
        @NotNull ShallowCommitFilter rewriter,
        NodeDatabase nodes) throws OperationFailedException
    {
        try {
            walker.walk(processor -> {
                // Duplicate roots are looked up only once.
                Set<CommitId> visited = new HashSet<>();
                // The BitSet is sized from the current maximum index. It grows automatically if a
                // larger index is set.
                BitSet topos = new BitSet(nodes.getMaxId());
                Set<CommitId> tops = new HashSet<>();

                // find root indices
                for (CommitId root : roots) {
                    if (visited.add(root)) {
                        ShaObjectId rootId = ShaUtils.asWrappedId(root);

                        CacheNode rootNode = nodes.findNode(rootId);
                        // Unknown roots are skipped with a warning and do not stop the walk.
                        if (rootNode == null) {
                            logWarning("Root commit '" + root + "' not found -- probably it's no commit object?");
                            continue;
                        }

                        int topoIndex = rootNode.getTopoIndex();
                        // Absent nodes have negative indices, so they are tracked by id instead of
                        // in the BitSet.
                        if (topoIndex < 0) {
                            tops.add(root);
                        } else {
                            topos.set(topoIndex);
                        }
                    }
                }

                // Propagates reachability to every parent of a processed node, using the same
                // index/id split as the roots.
                ParentVisitor visitor = new ParentVisitor() {
                    @Override public boolean consume(CacheNode node, int parentIndex, int parentCount) {
                        int topoIndex = node.getTopoIndex();
                        if (topoIndex >= 0) {
                            topos.set(topoIndex);
                        } else {
                            tops.add(node.getId());
                        }
                        return true;
                    }
                };

                // visit all roots and their parents
                nodes.walk((NodeWalker) node -> {
                    int topoIndex = node.getTopoIndex();
                    // Skips nodes that neither a root nor an already processed descendant has
                    // marked.
                    if ((
                            topoIndex < 0 && !tops.contains(node.getId()) ||
                            topoIndex >= 0 && !topos.get(topoIndex)
                    )) {
                        // NOP
                    } else {
                        CacheNode rewritten = rewriter.rewrite(node);
                        // The processor returning false ends the whole database walk.
                        if (!processor.process(rewritten)) {
                            return false;
                        }
                        // The parents of the rewritten node are followed, not those of the stored
                        // node, so the rewriter decides which ancestors are reached.
                        rewritten.forEachParent(visitor);
                    }
                    return true;
                });
            }, rewriter, nodes.getMaxId());
        } catch (IOException e) {
            throw new OperationFailedException(e);
        }
    }

    // Asserts the lock is held. It only deletes files matching isCacheFile and does nothing when
    // the storage directory does not exist yet.
    private void deleteStaleFiles() throws OperationFailedException {
        Checks.check(Thread.holdsLock(lock));
        Path cachePath = getStoragePath();

        if (!Files.isDirectory(cachePath)) {
            return;
        }

        try {
            for (Path child : IoUtils.listFiles(cachePath)) {
                if (isCacheFile(child)) {
                    IoUtils.delete(child);
                }
            }
        } catch (IOException e) {
            throw new OperationFailedException(e);
        }
    }

    /**
     * @param rebuilt consisting a boolean flag indicating whether cache needed rebuild
     * @return both databases, in correct rebuilt state.
     */
    private ControlPair checkShallowCommits(@NotNull ObjectReader reader, @NotNull BooleanFlag rebuilt) throws IOException {
        // Nodes recorded as missing mark commits that were absent when indexed. If the reader now
        // has any of them, both databases are deleted and reopened empty, and rebuilt is set.
        ControlPair pair = openDatabases();

        // we clean up the complete database, if a shallow commit has been removed
        boolean mustServeAllCommits = false;
        for (CacheNode start : ((NodeDatabase) pair.first).getMissingNodes()) {
            if (reader.has(start.getId())) {
                mustServeAllCommits = true;
            }
        }

        if (!mustServeAllCommits) {
            return pair;
        }

        logWarning("Shallow commits have been reduced, rebuilding entire database");

        ((NodeDatabase) pair.first).delete();
        ((SubtreeOriginCache) pair.second).delete();
        // Clearing both fields makes the reopen below build new instances instead of returning the
        // deleted ones.
        nodeDb = null;
        subtreeDb = null;

        rebuilt.set(true);

        return openDatabases();
    }

    @SneakyThrows
    private ControlPair openDatabases() throws IOException {
        Checks.check(Thread.holdsLock(lock));
        Path storagePath = getStoragePath();

        Files.createDirectories(storagePath);

        // read or write UUID
        Path uuidFile = storagePath.resolve("nodes.uuid");
        // A missing uuid file is created with 16 random bytes (two longs). On the first load this
        // simply sets the baseline.
        if (!Files.isRegularFile(uuidFile)) {
            // must be generated
            UUID uuid = UUID.randomUUID();
            try (DataOutputStream os = new DataOutputStream(Files.newOutputStream(uuidFile))) {
                os.writeLong(uuid.getMostSignificantBits());
                os.writeLong(uuid.getLeastSignificantBits());
            }
        }

        // cleanup old version, if both still exist
        Path oldFile = storagePath.resolve("cache");
        Path metaFile = storagePath.resolve("cache.meta");
        // The legacy pair is removed only when both files exist; a lone file is left alone.
        if (Files.isRegularFile(oldFile) && Files.isRegularFile(metaFile)) {
            logInfo("Cleaning up old cache file");

            Files.deleteIfExists(oldFile);
            Files.deleteIfExists(metaFile);
        }

        // check UUID, if database has been recreated
        byte[] newUuid = Files.readAllBytes(uuidFile);
        // A changed uuid means the on-disk database was recreated elsewhere, so the cached
        // instances are dropped and reloaded.
        boolean uuidEqual = uuid == null || Arrays.equals(newUuid, uuid);
        if (uuidEqual) {
            if (nodeDb != null) {
                return new ControlPair(nodeDb, Checks.notNull(subtreeDb));
            }
        } else {
            logWarning("UUID changed, rebuilding cache");
        }

        nodeDb = new NodeDatabase(storagePath);
        subtreeDb = new SubtreeOriginCache(storagePath);
        uuid = newUuid;

        try {
            // A failed node load also discards the subtree index, while a failed subtree load only
            // rebuilds the subtree index.
            nodeDb.load();

            try {
                subtreeDb.load();
            } catch (IOException e) {
                logError(e.getMessage(), e);

                // rebuild subtrees
                subtreeDb.delete();
                subtreeDb = new SubtreeOriginCache(storagePath);
            }
        } catch (IOException e) {
            try {
                logError(e.getMessage(), e);

                // In developer mode the load error is rethrown wrapped instead of being repaired
                // by deletion.
                if (Environment.developerMode) {
                    throw new WrappedException(e);
                }

                // rebuild both
                nodeDb.delete();
                nodeDb = new NodeDatabase(storagePath);
                subtreeDb.delete();
                subtreeDb = new SubtreeOriginCache(storagePath);
            } catch (IOException e2) {
                // If deleting fails, both fields are cleared so the next call retries from
                // scratch, and the original load error is rethrown.
                nodeDb = null;
                subtreeDb = null;
                throw e;
            }
        }

        // Every successful (re)load creates a new root collector and bumps generation, which
        // update returns.
        rootFinder = new ReflogRootCollector();
        generation++;

        return new ControlPair(nodeDb, subtreeDb);
    }

    // Marks each index that appears as some node's parent, then returns the nodes at unmarked
    // indices. For example, with 1→0, 2→1 and 3→1, the marked set is {0,1} and the result is the
    // ids at 2 and 3.
    @NotNull private Set<ShaObjectId> collectTopIds(NodeDatabase nodes) {
        int maxTopoIndex = nodes.getMaxId();
        BitSet topIndices = new BitSet(maxTopoIndex);
        ParentVisitor visitor = (node, parentIndex, parentCount) -> {
            int topoIndex = node.getTopoIndex();
            if (topoIndex >= 0) {
                topIndices.set(topoIndex);
            }
            return true;
        };
        nodes.walk((NodeWalker) node -> {
            node.forEachParent(visitor);
            return true;
        });

        Set<ShaObjectId> res = new HashSet<>();
        // Indices without a node are skipped, and absent parents with negative indices are never
        // marked.
        for (int i = maxTopoIndex; i >= 0; i--) {
            if (!topIndices.get(i)) {
                CacheNode top = nodes.findByIndex(i);
                if (top != null) {
                    res.add(top.getId());
                }
            }
        }
        return res;
    }

    @SneakyThrows
    private void detectSubtrees(NodeCache nodeCache, NodeDatabase nodes, SubtreeOriginCache subtreeDb, GitRepository repository) throws OperationFailedException {
        // The subtree index stores the last processed index (its revision) and the commit at it.
        // Only indices after that revision are scanned.
        int maxTopoIndex = nodes.getMaxId();
        CacheNode maxCommit = nodes.findByIndex(maxTopoIndex);
        int lastMaxTopoIndex = subtreeDb.getRevision();
        ShaObjectId lastMaxCommit = subtreeDb.getMainline();
        // A revision above the node maximum, or a stored commit that differs from the node now at
        // that index, throws. update catches this and rebuilds the subtree index.
        if (lastMaxTopoIndex > maxTopoIndex) {
            throw new OperationFailedException("Unexpected (too high) topoIndex in subtree-origins database of '" + nodeCache.getStoragePath() + "'.");
        }
        // A revision of 0 counts as processed only when a commit is recorded with it. Indices 1
        // and above always count as processed.
        if (lastMaxTopoIndex == 0 && lastMaxCommit != null || lastMaxTopoIndex >= 1) {
            Checks.notNull(lastMaxCommit);

            CacheNode lastMaxNode = nodes.findByIndex(lastMaxTopoIndex);
            if (!Objects.equals(lastMaxCommit, lastMaxNode != null ? lastMaxNode.getCommitId() : null)) {
                throw new OperationFailedException("Inconsistent topoIndex/ID in subtree-origins database of '" + nodeCache.getStoragePath() + "'.");
            }

            // nothing new?
            if (lastMaxTopoIndex == maxTopoIndex) {
                return;
            }
        }

        // empty graph?
        if (maxTopoIndex == 0 && maxCommit == null) {
            return;
        }

        int nodeCount = 0;
        int missingCount = 0;
        int subtreeCount = 0;

        boolean isDebug = log.isTraceEnabled();
        CachingRevWalk revWalk = newRevWalk(repository);
        try {
            // For example, revision 40 with max 45 scans indices 41 to 45.
            for (int topoIndex = lastMaxTopoIndex + 1; topoIndex <= maxTopoIndex; topoIndex++) {
                CacheNode cNode = nodes.findByIndex(topoIndex);
                // Indices without a node, such as those consumed by absent commits, are skipped.
                if (cNode != null) {
                    CommitId cid = cNode.getCommitId();
                    ShaObjectId id = ShaUtils.asWrappedId(cid);
                    try {
                        SubtreeOrigin entry = toSubtreeEntry(revWalk.parseCommit(id));
                        if (entry != null) {
                            subtreeDb.addOrigin(entry);
                            subtreeCount++;
                        }
                    } catch (MissingObjectException ignored) {
                        if (isDebug) {
                            log.trace("Commit not found: " + cid);
                        }
                        missingCount++;
                        continue;
                    } catch (IOException e) {
                        throw new OperationFailedException(e);
                    }

                    nodeCount++;
                    // The walk is recycled once it reports more than 1000 entries, the same rule
                    // update uses.
                    if (revWalk.size() > 1000) {
                        if (isDebug) {
                            log.trace("recreating RevWalk");
                        }
                        revWalk.close();
                        revWalk = newRevWalk(repository);
                    }
                }
            }
        } finally {
            revWalk.close();
        }

        // The revision advances to the current maximum even when no entries were found, so those
        // indices are not scanned again.
        subtreeDb.updateRevision(maxTopoIndex, Checks.notNull(maxCommit));
        try {
            subtreeDb.flush();
        } catch (IOException e) {
            throw new OperationFailedException(e);
        }

        logInfo("Subtree-detection processed " + nodeCount + " commits " +
            (missingCount > 0 ? "(" + missingCount + " non-existing) " : "") +
            "and detected " + subtreeCount + " subtrees (lastMaxTopoIndex=" + lastMaxTopoIndex +
            (lastMaxCommit != null ? ";lastMaxCommit=" + lastMaxCommit : "") + ")");
    }

    // The logging helpers prefix each message with the repository directory to tell caches apart.
    private void logInfo(@NotNull String message) {
        log.info("Node cache for " + directory + ": " + message);
    }

    private void logWarning(@NotNull String message) {
        log.warn("Node cache for " + directory + ": " + message);
    }

    private void logError(@Nullable String message, @NotNull Throwable t) {
        log.error("Node cache for " + directory + ": " + message, t);
    }

    // Returns null for a commit without a message. Otherwise SubtreeOrigin.parse decides, using
    // the commit id and full message, whether an entry exists.
    @Nullable private static SubtreeOrigin toSubtreeEntry(RevCommit commit) {
        String message = commit.getFullMessage();
        return message != null
            ? SubtreeOrigin.parse(ShaUtils.wrapObjectId(commit), message)
            : null;
    }

    // Each walk gets a new CachingRevWalk over the repository's object reader.
    private static CachingRevWalk newRevWalk(GitRepository repository) {
        return new CachingRevWalk(repository.getObjectReader());
    }

    // The class monitor guards the shared HashMap. Equal paths get the same monitor object, which
    // is what makes instances on one directory exclude each other.
    private static Object lockFor(Path storagePath) {
        synchronized (NodeCache.class) {
            return locks.computeIfAbsent(storagePath, p -> new Object());
        }
    }

    // For example, "000123.sst" matches because "000123" parses as an int, while "notes.log" and
    // ".log" do not. MANIFEST-prefixed files and the four fixed names also match.
    private static boolean isCacheFile(Path relativePath) {
        String relative = PathUtils.getFileName(relativePath);
        if (relative.endsWith(".sst") || relative.endsWith(".log")) {
            try {
                //noinspection ResultOfMethodCallIgnored
                Integer.parseInt(relative.substring(0, relative.length() - 4));
                return true;
            } catch (NumberFormatException e) {
                return false;
            }
        }
        if (relative.startsWith("MANIFEST-")) {
            return true;
        }
        return "CURRENT".equals(relative) || "LOCK".equals(relative) || "LOG".equals(relative) || "LOG.old".equals(relative);
    }

    // Ensures one QueueNode per commit id, so the flags and links set from different children land
    // on the same object.
    private static QueueNode getOrCreateNode(ShaObjectId commitId2, Map<ShaObjectId, QueueNode> idToQueueNodeMap) {
        QueueNode queueNode = idToQueueNodeMap.get(commitId2);
        if (queueNode == null) {
            queueNode = new QueueNode(commitId2);
            idToQueueNodeMap.put(commitId2, queueNode);
        }
        return queueNode;
    }

}

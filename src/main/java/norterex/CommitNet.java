/*
 * Keeps derived per-commit data for a repository's commit graph up to date across successive ref
 * snapshots. update takes the new ref facade and walks the node cache handed over by a RefUpdater.
 * It diffs the refs against the previous facade, stores the sorted ref list of each affected node,
 * re-evaluates the two per-node flags from the lowest changed index, recomputes per-branch counts,
 * refreshes the subtree prefix index and accumulates head reflog commit ids. Callers obtain the
 * RefUpdater from newSnapshot first, because update treats a distinct filter instance as a reason
 * to rebuild. All state lives in instance fields and is dropped together by clear, which runs on
 * reset, on a rebuild and when the mirror-remote setting changes.
 */
package norterex;

import com.miratra.q.core.prop.BoolProp;
import com.miratra.q.core.prop.QPropDescB;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Public entry points are synchronized on the instance; the private helpers mutate the same fields
 * and rely on being called from those synchronized methods or the constructor.
 */
public class CommitNet {

    /**
     * Defaults to true only when the environment is both development and debug; the setting
     * overrides that, and the value is copied into checkAssertions per instance at construction.
     */
    static final boolean ASSERTIONS_ENABLED =
            Settings.getBoolean("commit.graph.assertions", Environment.isDevelopment() && Environment.isDebug());

    private static final JdkLogger LOG = LoggerFactory.getLogger("norterex.commitnet");
    private static final JdkLogger STATS_LOG = LoggerFactory.getLogger("norterex.statistics.commitnet");

    /**
     * Declared with needsRestart false, so the value can change while the net is alive; update
     * compares it with lastIgnoreMirror on every call to notice a switch.
     */
    private static final BoolProp IGNORE_MIRROR_PROP = new @QPropDescB(key = "commitnet.ignoreMirrorRemotes", def = true, needsRestart = false,
            desc = "By default, NorteRex will ignore remote branches of 'mirror' remotes for evaluation of the 'pushable' state (and related states).") IgnoreMirrorRemotesProp();

    /**
     * Reads the property on each call, so the answer follows runtime changes of the setting.
     */
    public static boolean isIgnoringMirrorRemotes() {
        return IGNORE_MIRROR_PROP.getValue();
    }

    /**
     * Lombok's SneakyThrows lets the checked OperationFailedException escape without a throws
     * clause.
     */
    @SneakyThrows
    public static Set<NodeRef> resolveCommits(@NotNull Collection<CommitId> commitIds, @NotNull CommitGraphView commitIdResolver) {
        final Set<NodeRef> nodes = new HashSet<>();

        // An id the resolver neither finds nor knows is skipped silently; only an id the resolver
        // lists as known but cannot map to a node fails the whole call. Duplicate ids collapse in
        // the result set.
        for (final CommitId commitId : commitIds) {
            final NodeRef node = commitIdResolver.findNode(commitId);

            if (node != null) {
                nodes.add(node);
            } else if (commitIdResolver.getKnownCommits()
                    .contains(commitId)) {
                throw new OperationFailedException("Missing commit '" + commitId + "'");
            }
        }

        return nodes;
    }

    /**
     * Union of every commit id fed to update since the last clear; it is used as the root set for
     * the RefUpdater walk and to find commits that are new in a call.
     */
    private final Set<CommitId> commits;
    /**
     * Last RefUpdatePlan per local branch; computeDivergence skips a branch whose new plan equals
     * this one, so its BranchDetails entry is kept unchanged.
     */
    private final Map<GitRef, RefUpdatePlan> branchStates;
    /**
     * Result of computeDivergence per local branch; an entry is removed whenever the branch's plan
     * changes or disappears and is rebuilt in the same call.
     */
    final Map<GitRef, BranchDetails> branchDetails;
    final NetCounters counters;

    /**
     * Per-index node store holding each node's ref list, the two flags and the transient prefix
     * and branch TrackedRef sets.
     */
    NodeData nodeData;
    NodeSet nodes;

    /**
     * Consulted only by the assertion block, where a subtree node with a negative index must have
     * its commit id in this set.
     */
    Set<CommitId> trackedNodes;
    /**
     * Facade of the previous update; its ref store is the baseline for the ref diff of the next
     * update.
     */
    RepositoryFacade refs;

    /**
     * Shallow filter of the last update; update compares the new filter with it by identity, so
     * newSnapshot hands back this very instance when the filters are equal.
     */
    private ShallowCommitFilter lastRefState;

    /**
     * Starts as an unmodifiable empty set after clear; update replaces it with a mutable copy
     * before adding reflog ids, so ids pile up until the next clear.
     */
    Set<CommitId> reachableCommits;

    SubtreeTracker prefixIndex;
    Map<PrefixProvider, BranchStatus> prefixStates;

    /**
     * Node cache instance seen by the last update, compared by identity to decide on a rebuild.
     */
    private Object lastSnapshot;
    /**
     * Walk id from the last update; -1 means no update has run yet, which suppresses the rebuild
     * check on the first call.
     */
    private int lastWalkId;
    private boolean lastIgnoreMirror;

    private boolean checkAssertions;
    /**
     * Never changed in the shown code, so the node-cache and walk-id comparison in update always
     * takes part in the rebuild decision.
     */
    private boolean rebuildOnChange = true;

    /**
     * The collections must exist before clear runs, since clear empties them rather than creating
     * them; lastWalkId starts at -1 so the first update never counts as a rebuild.
     */
    public CommitNet() {
        this.commits = new HashSet<>();
        this.branchStates = new HashMap<>();

        this.branchDetails = new HashMap<>();
        this.counters = new NetCounters();

        this.prefixStates = new HashMap<>();

        this.lastWalkId = -1;
        this.lastIgnoreMirror = IGNORE_MIRROR_PROP.getValue();

        clear();
        this.nodeData = new NodeData(0, this);

        this.checkAssertions = ASSERTIONS_ENABLED;
    }

    /**
     * Makes sure ResourceManager is initialized, then runs the task against a fresh NetContext
     * while holding the instance lock, so it cannot interleave with update.
     */
    public synchronized Object execute(@NotNull NodeTask task) {
        ResourceManager.ensureInitialized();

        return task.run(new NetContext(this));
    }

    public synchronized RefUpdater newSnapshot(@NotNull NodeCache nodeCache, @NotNull ShallowCommitFilter shallowFilter) {
        // Equality swaps in the stored instance; without it, an equal but distinct filter would
        // fail the identity test in update and force a full rebuild on every call.
        if (this.lastRefState.equals(shallowFilter)) {
            // use lastShallowFilter instance to avoid comparisons in assertions
            shallowFilter = this.lastRefState;
        }
        return new RefUpdater(nodeCache, shallowFilter);
    }

    /**
     * Runs one incremental update in fixed stages: walk inside refUpdater.runWith, then ref
     * storage, then flag reevaluation, branch counts, prefix index, reflog and optional
     * assertions, taking a stopwatch reading after each stage for the statistics line.
     */
    public synchronized void update(@NotNull RepositoryFacade newRefs, @NotNull Set<CommitId> scan, @NotNull RefUpdater refUpdater, @NotNull GitRepositorySupplier repositoryHolder, @NotNull UpdateListener updateListener) {
        // primary (fast, active) update method

        ResourceManager.ensureInitialized();

        final Stopwatch sw = new Stopwatch();

        // The flag values depend on mirror filtering, so a changed setting discards all derived
        // state and the update starts from scratch.
        final boolean ignoreMirror = IGNORE_MIRROR_PROP.getValue();
        if (ignoreMirror != this.lastIgnoreMirror) {
            clear();
        }
        this.lastIgnoreMirror = ignoreMirror;

        // Copy taken before the new ids are added, so newCommits holds exactly the ids this call
        // sees for the first time.
        final Set<CommitId> prevCommits = new HashSet<>(this.commits);

        final RefDatabase commitFacade = newRefs.getRefStore();

        // The facade's commit ids and the scanned ids may overlap; the set fields and the
        // newCommits collector drop the duplicates.
        final List<CommitId> allCommits = CollectionUtils.concat(commitFacade.getCommitIds(), scan);
        this.commits.addAll(allCommits);

        final Set<CommitId> newCommits = allCommits.stream().filter(x -> !prevCommits.contains(x)).collect(Collectors.toSet());

        // These holders exist because the runWith lambda cannot assign the method's local
        // variables; each is filled inside and read after it returns.
        final IntHolder walkCount = new IntHolder(0);

        final BooleanFlag fullCacheWalkMarker = new BooleanFlag(false);
        final BooleanFlag rebuildMarker = new BooleanFlag(false);

        final ResultHolder<ControlPair<Set<CommitId>, Set<GitRef>>> diffHolder = new ResultHolder<>();
        final ResultHolder<RefDatabase> prevFacadeHolder = new ResultHolder<>();

        final ResultHolder<Object> currentHead = new ResultHolder<>();

        refUpdater.runWith(caches -> {
            final ShallowCommitFilter newShallowFilter = refUpdater.getFilter();
            // Equal filters are expected to be the same object here, which newSnapshot ensures
            // when it built the RefUpdater from this net.
            Assertions.check(!this.lastRefState.equals(newShallowFilter) || newShallowFilter == this.lastRefState);

            final NodeCache nodeCache = refUpdater.getNodeCache();

            final int nextWalkId = refUpdater.update(this.commits, repositoryHolder, updateListener);

            // A walk over the whole cache is assumed when the shallow filter is active and the
            // call brought at least one unseen commit; the CacheVisitor gets the flag and may also
            // set it.
            fullCacheWalkMarker.set(newShallowFilter.isActive() && newCommits.size() > 0);

            // Rebuild when the node cache is a different instance, the walk id moved, or the
            // shallow filter instance changed, but never on the first call: with lastWalkId -1 the
            // whole condition is false even though lastSnapshot is still null.
            final boolean rebuild = this.rebuildOnChange && (nodeCache != this.lastSnapshot || nextWalkId != this.lastWalkId);
            rebuildMarker.set((this.lastWalkId >= 0) && (rebuild || newShallowFilter != this.lastRefState));

            if (rebuildMarker.get()) {
                LOG.info("Rebuilding Commit Net for " + refUpdater.getDescription());

                this.counters.rebuildCount++;
                // reset empties commits as well, so the ids of this call are added back before the
                // walk uses them as roots.
                reset();

                this.commits.addAll(allCommits);
            }

            this.lastSnapshot = nodeCache;
            this.lastWalkId = nextWalkId;

            // After a rebuild, reset has replaced refs with the facade created by clear, so the
            // diff below is taken against that facade rather than the last real one.
            prevFacadeHolder.set(this.refs.getRefStore());
            this.refs = newRefs;

            this.lastRefState = newShallowFilter;

            this.nodeData.setSnapshot(refUpdater.getNodeCache().getMaxTopoIndex(), newShallowFilter);

            this.nodes = refUpdater.getNodes();

            diffHolder.set(diffRefs(commitFacade, prevFacadeHolder.get()));

            // Lowest index among nodes whose refs changed and among scanned nodes whose nodeData
            // slot is still empty; for example changed refs at indices 40 and 12 plus a scanned
            // node at 7 that already has data give 12. With nothing found it stays
            // Integer.MAX_VALUE.
            final IntHolder minNodeIndex = new IntHolder(Integer.MAX_VALUE);
            minNodeIndex.setValue(Math.min(minNodeIndex(diffHolder.get().first, this.nodes, this.nodeData, false), minNodeIndex.getValue()));
            minNodeIndex.setValue(Math.min(minNodeIndex(scan, this.nodes, this.nodeData, true), minNodeIndex.getValue()));

            refUpdater.traverse(this.commits, new CacheVisitor(this, walkCount, minNodeIndex, fullCacheWalkMarker));

            if (fullCacheWalkMarker.get()) {
                this.counters.fullCacheCount++;
            }

            final CommitId headCommitId = newRefs.getHeadId();

            // The head node is looked up through the caches passed to runWith and later drives
            // which prefixes count as present in buildPrefixMap.
            currentHead.set(headCommitId != null ? caches.getNode(headCommitId) : null);
        });

        final long changeTime = sw.elapsedNanos();

        // update node refs

        final Set<CommitId> refDiffCommits = diffHolder.get().first;

        // Ref lists are built only for diffed commits and sorted by simple name, so they compare
        // element by element with the lists stored in nodeData.
        final Map<CommitId, List<GitRef>> commitMap = groupRefsByCommit(commitFacade, refDiffCommits);

        final Set<CommitId> nonExistingCommits = new HashSet<>();

        for (final CommitId commitId : refDiffCommits) {
            final CacheNode node = this.nodes.getNodeByCommit(commitId);

            // A changed commit without a node is remembered; its refs are stripped from all nodes
            // further down instead of being stored.
            if (node == null) {
                LOG.info("No node for commit '" + commitId + "' found.");
                nonExistingCommits.add(commitId);
            } else {
                final List<GitRef> refList = commitMap.get(commitId);

                final List<GitRef> nodeRefs = refList != null ? refList : Collections.emptyList();
                // For a diffed commit the stored ref list is expected to differ from the new one;
                // an equal list is treated as an inconsistency and reported with both ref dumps
                // and the sorted changed commits.
                if (this.nodeData.getRefs(node)
                        .equals(nodeRefs)) {
                    final StringBuilder buf = new StringBuilder();

                    dumpRefs("LAST", prevFacadeHolder.get(), buf);
                    buf.append("\n");
                    dumpRefs("CURRENT", commitFacade, buf);
                    buf.append("\n");

                    buf.append("CHANGED REF COMMITS:\n");

                    for (final CommitId c : (List<CommitId>) CollectionUtils.sortedCopy(refDiffCommits, SortKeyComparator.INSTANCE)) {
                        buf.append(c.getId());
                        buf.append("\n");
                    }

                    throw new DetailedException("!nodeData.getRefs(node).equals(refs)", buf.toString());
                }

                this.nodeData.setRefs(node, nodeRefs);
            }
        }

        // Refs pointing at node-less commits are gathered from both the current and the previous
        // facade, so a ref is removed from every node whether it was added or moved away in this
        // call.
        if (nonExistingCommits.size() > 0) {
            // drop refs pointing at commits without a node

            final Set<GitRef> nonExistingRefs = new HashSet<>();

            for (final CommitId c : nonExistingCommits) {
                final List<GitRef> refList = commitMap.get(c);
                if (refList != null) {
                    nonExistingRefs.addAll(refList);
                }

                final List<GitRef> removedRefList = groupRefsByCommit(prevFacadeHolder.get(), refDiffCommits).get(c);
                if (removedRefList != null) {
                    nonExistingRefs.addAll(removedRefList);
                }
            }

            LOG.info("Goint to remove invalid refs from nodes: " + CollectionUtils.sortedCopy(nonExistingRefs, RefSimpleNameComparator.INSTANCE));

            // Walks every slot of nodeData, skipping empty ones, and rewrites only ref lists that
            // contain one of the collected refs.
            for (int i = 0; i <= this.nodeData.size(); i++) {
                final CacheNode n = this.nodeData.nodeAt(i);
                if (n == null) {
                    continue;
                }

                final List<GitRef> nodeRefList = this.nodeData.getRefs(n);
                if (CollectionUtils.containsAny(nodeRefList, nonExistingRefs)) {
                    final List<GitRef> clearedRefList = new ArrayList<>(nodeRefList);
                    clearedRefList.removeAll(nonExistingRefs);

                    LOG.info("  Adjust node refs for " + n + " from " + nodeRefList + " to " + clearedRefList);
                    this.nodeData.setRefs(n, clearedRefList);
                }
            }
        }

        final Set<CacheNode> refUpdateNodeSet = new HashSet<>();

        // Only branch and tag changes matter here; both the node a ref now points at and the node
        // it left are rechecked, because either may gain or lose a flag.
        for (final GitRef ref : diffHolder.get().second) {
            if (ref.isBranch() || ref.isTag()) {
                final CommitId currentId = commitFacade.getCommitOf(ref);
                if (currentId != null) {
                    final CacheNode currentNode = this.nodes.getNodeByCommit(currentId);
                    if (currentNode != null) {
                        refUpdateNodeSet.add(currentNode);
                    } else {
                        // A changed ref whose current commit has no node must be one already
                        // recorded as missing above.
                        Assertions.check(nonExistingCommits.contains(currentId));
                    }
                }

                final CommitId previousId = prevFacadeHolder.get()
                        .getCommitOf(ref);
                if (previousId != null) {
                    final CacheNode previousNode = this.nodes.getNodeByCommit(previousId);
                    if (previousNode != null) {
                        refUpdateNodeSet.add(previousNode);
                    }
                }
            }
        }
        // Nodes of commits seen for the first time are rechecked too, even when no ref moved.
        for (final CommitId newCommit : newCommits) {
            final CacheNode newNode = this.nodes.getNodeByCommit(newCommit);
            if (newNode != null) {
                refUpdateNodeSet.add(newNode);
            }
        }

        final long diffTime = sw.elapsedNanos();

        // updateRefNodes returns early when no checked node's flags change, so an empty set with
        // only new commits does no visiting.
        if (refUpdateNodeSet.size() > 0 || newCommits.size() > 0) {
            updateRefNodes(refUpdateNodeSet, ignoreMirror);
        }

        final long refTime = sw.elapsedNanos();

        final int divCount = computeDivergence();

        final long divTime = sw.elapsedNanos();

        // Before and after readings of the tracker's update count and object count give the
        // computation steps and objects spent in this call, reported only in the statistics line.
        final long statesBefore = this.prefixIndex.getUpdateCount();
        final long objectsBefore = this.prefixIndex.getStateSet().size() + this.prefixIndex.getCounter();

        this.prefixIndex.update(refUpdater.getNodeCache());
        this.prefixStates = buildPrefixMap(this.prefixIndex, (CacheNode) currentHead.get());

        final long sdiff = this.prefixIndex.getUpdateCount() - statesBefore;
        final long sobjs = (this.prefixIndex.getStateSet().size() + this.prefixIndex.getCounter()) - objectsBefore;

        final long subtreeTime = sw.elapsedNanos();

        final GitRef headRef = commitFacade.getHeadRef();

        // Copied into a mutable set because clear leaves an unmodifiable empty one; the reflog ids
        // of the head ref are added only when a head ref exists.
        this.reachableCommits = new HashSet<>(this.reachableCommits);
        if (headRef != null) {
            final GitRepository repository = repositoryHolder.getRepository();
            this.reachableCommits.addAll(GitRepository.getReflogIds(headRef, repository));
        }

        final long headTime = sw.elapsedNanos();

        // Checks, from the highest index down, that each node occurs once, that computeDivergence
        // left no prefix or branch sets behind, that indices strictly decrease, that both flags
        // carry over to every subtree node, that indexed subtree nodes sit in their own slot, that
        // unindexed ones are tracked, and that every node belongs to the current node set.
        if (this.checkAssertions) {
            final Set<CacheNode> allNodes = new HashSet<>();
            long lastIndex = Long.MAX_VALUE;

            for (int i = this.nodeData.size(); i >= 0; i--) {
                final CacheNode node = this.nodeData.nodeAt(i);
                if (node == null) {
                    continue;
                }

                Assertions.check(allNodes.add(node));

                Assertions.check(nodeData.getBranchRefs(node) == null);
                Assertions.check(nodeData.getPrefixRefs(node) == null);

                Assertions.check(i < lastIndex);
                lastIndex = i;

                final boolean aMarked = nodeData.hasFlagA(node);
                final boolean bMarked = nodeData.hasFlagB(node);

                forEachSubtreeNode(node, this.nodeData, x -> {
                    int xIndex = x.getIndex();

                    if (xIndex >= 0) {
                        Assertions.check(!aMarked || nodeData.hasFlagA(x));
                        Assertions.check(!bMarked || nodeData.hasFlagB(x));

                        Assertions.check(x == nodeData.nodeAt(xIndex));
                    } else {
                        Assertions.check(trackedNodes.contains(x.getCommitId()));
                    }
                });
            }

            Assertions.check(NodeSets.allNodes(this.nodes).containsAll(allNodes));
        }

        final long asserionTime = sw.elapsedNanos();

        final long totalTime = sw.elapsedMillis();

        // Written at trace level on every update; the suffix marks a rebuild in preference to a
        // whole-cache walk.
        STATS_LOG.trace("Commit Net for " + refUpdater.getDescription() + " built in " + totalTime + "ms ("
                       + this.nodes.count() + " nodes, "
                       + commitFacade.getRefNames().size()
                       + " refs, " + changeTime + "ms walk of " + walkCount.getValue() + " nodes" + (rebuildMarker.get() ? " (rebuild)" : (fullCacheWalkMarker.get() ? " (entire cache)" : "")) + ", " + diffTime + "ms refs, " + refTime + "ms reachability, " + divTime + "ms divergence for " + divCount + " branches, "
                       + subtreeTime + "ms subtrees with " + sdiff + " computation steps, " + sobjs
                       + " subtree-management objects created, " + headTime + "ms reflog, " + asserionTime + "ms assertions)");
    }

    /**
     * The ids of all commits the net was built from.
     */
    @NotNull
    synchronized Set<CommitId> getKnownCommits() {
        // Returns an unmodifiable copy, so later updates do not show through to the caller.
        return Collections.unmodifiableSet(new HashSet<>(this.commits));
    }

    public synchronized int getNodeCount() {
        return this.nodeData.size();
    }

    /**
     * Synchronized public wrapper; clear itself takes no lock and is also called from the
     * constructor and from update.
     */
    public synchronized void reset() {
        clear();
    }

    /**
     * Restores the state of a fresh net except lastWalkId, lastSnapshot and counters, which
     * survive; emptying branchStates makes the next computeDivergence rebuild details for every
     * branch.
     */
    private void clear() {
        this.commits.clear();
        this.branchStates.clear();
        this.branchDetails.clear();

        this.lastRefState = ShallowCommitFilter.forShallowIds(Collections.emptySet());

        this.nodeData = new NodeData(0, this); // resets data
        this.nodes = NodeCache.createCache(1000);

        this.trackedNodes = new HashSet<>();

        this.prefixIndex = new SubtreeTracker();
        this.refs = RepositoryFacade.createDefault();

        this.reachableCommits = Collections.emptySet();
    }

    /**
     * A node is handed to the processor if its commit is a root or it was marked as a subtree node
     * of an earlier processed node; a node visited before any such ancestor is skipped with true.
     * Its subtree is marked before the processor runs, and the processor's boolean goes back to
     * forEachNode.
     */
    private void processNodes(@NotNull Set<CommitId> roots, @NotNull NodeProcessor processor) {
        final NetContext context = new NetContext(this);

        final Set<CacheNode> marked = new HashSet<>();

        this.nodeData.forEachNode((i, node) -> {
            if (roots.contains(node.getCommitId())) {
                marked.add(node);
            }

            if (!marked.contains(node)) {
                return true;
            }

            // descendants of a marked node are marked as well
            forEachSubtreeNode(node, this.nodeData, marked::add);

            return processor.process(node, context);
        });
    }

    /**
     * Flag A is compared with whether the node's refs include a local branch, flag B with whether
     * they include a remote ref that survives mirror filtering or a tag. Nodes without an index
     * are ignored. From the lowest index whose flags differ, for example 5 when nodes 30 and 5
     * differ, RefStateApplier visits nodeData; with no difference nothing is visited.
     */
    private void updateRefNodes(@NotNull Set<CacheNode> nodelist, boolean ignoreMirrors) {
        final RepositoryConfig config = this.refs.getRemotes();

        int minBranchIndex = Integer.MAX_VALUE;

        for (final CacheNode node : nodelist) {
            if (node.getIndex() == -1) {
                continue;
            }

            final List<GitRef> refs = this.nodeData.getRefs(node);

            final boolean oldHasRemote = this.nodeData.hasFlagA(node);
            final boolean oldHasBranch = this.nodeData.hasFlagB(node);

            final boolean newHasRemote = hasBlockingRef(refs, true, false, false, config, ignoreMirrors);
            final boolean newHasBranch = hasBlockingRef(refs, false, true, true, config, ignoreMirrors);

            if (oldHasRemote != newHasRemote || oldHasBranch != newHasBranch) {
                minBranchIndex = Math.min(node.getIndex(), minBranchIndex);
            }
        }

        if (minBranchIndex == Integer.MAX_VALUE) {
            return;
        }

        this.nodeData.visitAll(new RefStateApplier(this, minBranchIndex, config, ignoreMirrors));
    }

    /**
     * Returns the number of local branches whose plan changed in this call; unchanged branches
     * keep their earlier BranchDetails, and 0 means no counters were built.
     */
    private int computeDivergence() {
        final List<GitRef> refs = new ArrayList<>();

        for (final GitRef ref : this.refs.getRefNames()) {
            if (ref.isLocalBranch()) {
                refs.add(ref);
            }
        }

        // Sorting by simple name fixes the order of plans within each destination node's list.
        refs.sort(RefSimpleNameComparator.INSTANCE);

        final Map<CacheNode, List<RefUpdatePlan>> branchMap = new HashMap<>();

        for (final GitRef ref : refs) {
            final CommitId refDest = this.refs.resolve(ref);
            final CacheNode destNode = refDest != null ? this.nodes.getNodeByCommit(refDest) : null;
            if (destNode == null) {
                continue;
            }

            final RefUpdatePlan branchPlan = buildRefState(ref, this.refs, true, true, this.nodes, this.nodeData);

            // A branch that no longer yields a plan loses both its stored plan and its details.
            if (branchPlan == null) {
                this.branchStates.remove(ref);
                this.branchDetails.remove(ref);
                continue;
            }

            final RefUpdatePlan lastBranchPlan = this.branchStates.get(ref);
            if (lastBranchPlan != null && lastBranchPlan.equals(branchPlan)) {
                continue;
            }

            this.branchStates.put(ref, branchPlan);
            this.branchDetails.remove(ref);

            branchMap.computeIfAbsent(destNode, x -> new ArrayList<>())
                    .add(branchPlan);
        }

        if (branchMap.isEmpty()) {
            return 0;
        }

        final List<TrackedRef> branchCounters = new ArrayList<>();
        final Map<RefUpdatePlan, List<TrackedRef>> plannedRefs = new HashMap<>();

        // Destination nodes are handled in ascending index order, so counters are collected in
        // that order.
        for (final CacheNode node : CollectionUtils.sortedCopy(branchMap.keySet(), (x, y) -> Long.compare(x.getIndex(), y.getIndex()))) {
            for (final RefUpdatePlan branchPlan : branchMap.get(node)) {
                final List<TrackedRef> counters = splitRefUpdates(branchPlan);

                plannedRefs.put(branchPlan, counters);
                branchCounters.addAll(counters);
            }
        }

        final Set<CacheNode> updatedNodes = new HashSet<>();
        final Set<CacheNode> updatedTrackedNodes = new HashSet<>();
        final Set<CommitId> updatedCommits = new HashSet<>();

        // initialize counters
        for (final TrackedRef counter : branchCounters) {
            final CacheNode destinationNode = Assertions.requireNonNull(this.nodes.getNodeByCommit(counter.commit));

            addSubtreeRefs(Collections.singleton(counter), destinationNode, this.nodeData);
            updatedNodes.add(destinationNode);
            updatedTrackedNodes.add(destinationNode);
            updatedCommits.add(counter.commit);

            if (counter.ref != null) {
                final CacheNode sourceNode = Assertions.requireNonNull(this.nodes.getNodeByCommit(counter.refCommit), "nodesIdSorted.find(counter.trackedCommit)");
                addReachableRefs(Collections.singleton(counter), sourceNode, this.nodeData);

                updatedNodes.add(sourceNode);
                updatedTrackedNodes.add(sourceNode);
                updatedCommits.add(counter.refCommit);
            }
        }

        // For each processed node, a counter found only in the prefix set adds one to firstCount
        // and one found only in the branch set adds one to secondCount; a counter in both adds to
        // neither. The node's sets are then pushed down to its subtree nodes and cleared here, and
        // processing continues while any tracked node still carries refs.
        processNodes(updatedCommits, (node, context) -> {
            updatedNodes.add(node);
            updatedTrackedNodes.remove(node);

            this.counters.operationCount++;

            final Set<TrackedRef> oldStartRefs = this.nodeData.getPrefixRefs(node);
            final Set<TrackedRef> oldEndRefs = this.nodeData.getBranchRefs(node);

            // This mutates the sets fetched just above, so counters that meet here on their last
            // node are dropped before the counting loops.
            removeSubtreeRefs(node, this.nodeData);

            if (oldStartRefs != null) {
                for (final TrackedRef counter : oldStartRefs) {
                    if (oldEndRefs == null || !oldEndRefs.contains(counter)) {
                        counter.firstCount++;
                    }

                    this.counters.operationCount++;
                }
            }

            if (oldEndRefs != null) {
                for (final TrackedRef counter : oldEndRefs) {
                    if (oldStartRefs == null || !oldStartRefs.contains(counter)) {
                        counter.secondCount++;
                    }

                    this.counters.operationCount++;
                }
            }

            forEachSubtreeNode(node, this.nodeData, x -> {
                updatedNodes.add(x);

                addSubtreeRefs(oldStartRefs, x, this.nodeData);
                addReachableRefs(oldEndRefs, x, this.nodeData);
            });

            clearSubtreeRefs(node, this.nodeData);
            clearReachableRefs(node, this.nodeData);
            removeSubtreeRefs(node, this.nodeData);

            // Counters meeting on a subtree node are removed there too; a subtree node still
            // carrying any counter keeps the walk going.
            forEachSubtreeNode(node, this.nodeData, x -> {
                removeSubtreeRefs(x, this.nodeData);

                final Set<TrackedRef> prefixRefs = this.nodeData.getPrefixRefs(x);
                final Set<TrackedRef> branchRefs = this.nodeData.getBranchRefs(x);

                if ((prefixRefs != null && prefixRefs.size() >= 1) || (branchRefs != null && branchRefs.size() >= 1)) {
                    updatedTrackedNodes.add(x);
                }
            });

            return updatedTrackedNodes.size() > 0;
        });

        // When a plan split into two counters, the first entry written has no details to merge
        // with, since they were removed when the plan changed, and takes zero for the count it
        // lacks; the second finds that entry and takes its missing count from it, so the final
        // details combine one count from each counter.
        for (final RefUpdatePlan updatePlan : plannedRefs.keySet()) {
            final List<TrackedRef> updatedCounters = plannedRefs.get(updatePlan);
            if (updatedCounters.size() > 0) {
                for (final TrackedRef counter : updatedCounters) {
                    final BranchDetails details = this.branchDetails.get(updatePlan.ref);

                    final int firstCount;
                    final int secondCount;

                    if (details != null) {
                        Assertions.check(details.getRef()
                                .equals(updatePlan.ref));
                        Assertions.check(details.getCommit()
                                .equals(updatePlan.commit));

                        firstCount = counter.hasFirst ? counter.firstCount : details.getFirstCount();
                        secondCount = counter.hasSecond ? counter.secondCount : details.getSecondCount();
                    } else {
                        firstCount = counter.hasFirst ? counter.firstCount : 0;
                        secondCount = counter.hasSecond ? counter.secondCount : 0;
                    }

                    final GitRef trackingRef = updatePlan.ref;
                    final CommitId commit = updatePlan.commit;
                    final GitRef targetRef = updatePlan.target;
                    final CommitId targetCommit = updatePlan.targetCommit;
                    final GitRef fallbackRef = updatePlan.alternate;

                    final GitRef reachRef;
                    final GitRef traceRef;

                    // A local-branch target becomes the reach ref with no trace ref; any other
                    // target is always the trace ref and also the reach ref only when the plan is
                    // marked tracked.
                    if (targetRef.isLocalBranch()) {
                        reachRef = targetRef;
                        traceRef = null;
                    } else {
                        reachRef = updatePlan.tracked ? targetRef : null;
                        traceRef = targetRef;
                    }

                    this.branchDetails.put(updatePlan.ref, new BranchDetails(commit, trackingRef, reachRef, traceRef, firstCount, secondCount, fallbackRef, targetCommit));
                }
            } else {
                this.branchDetails.put(updatePlan.ref, new BranchDetails(updatePlan.commit, updatePlan.ref, null, null, 0, 0, null, null));
            }
        }

        // All sets created during this call are dropped from the touched nodes, which the
        // assertion block in update relies on.
        for (final CacheNode node : updatedNodes) {
            this.nodeData.setPrefixRefs(node, (Set<TrackedRef>) null);
            this.nodeData.setBranchRefs(node, (Set<TrackedRef>) null);
        }

        return plannedRefs.size();
    }

    /**
     * Yields no counter when the plan's getRef or getCommit is null, one counter with both flags
     * for a local-branch target or when no distinct resolvable alternate exists, and otherwise two
     * counters with complementary flag pairs, first for the target and then for the alternate.
     */
    private List<TrackedRef> splitRefUpdates(@NotNull RefUpdatePlan item) {
        final GitRef targetRef = item.getRef();
        final CommitId targetCommit = item.getCommit();

        if (targetRef != null && targetCommit != null) {
            if (targetRef.isLocalBranch()) {
                // already direct branch
                return Collections.singletonList(new TrackedRef(item.ref, item.commit, targetRef, targetCommit, true, true));
            }

            final GitRef secondRef = item.alternate;
            final CommitId secondCommit = secondRef != null ? item.alternateCommit : null;

            final boolean differentRefs = secondRef != null && !Objects.equals(targetRef, secondRef);

            final List<TrackedRef> result = new ArrayList<>();
            if (differentRefs && secondCommit != null) {
                result.add(new TrackedRef(item.ref, item.commit, targetRef, targetCommit, false, true));
                result.add(new TrackedRef(item.ref, item.commit, secondRef, secondCommit, true, false));
            } else {
                // trivial case ==> one action
                result.add(new TrackedRef(item.ref, item.commit, targetRef, targetCommit, true, true));
            }

            return result;
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Commits without a node are dropped before delegating to minIndex.
     */
    private static int minNodeIndex(@NotNull Collection<CommitId> commits, @NotNull NodeSet nodeSet, @NotNull NodeData nodeData, boolean onlyUnassigned) {
        return minIndex(commits.stream()
                .map(commitId -> nodeSet.getNodeByCommit(commitId))
                .filter(x -> x != null)
                .collect(Collectors.toSet()), nodeData, onlyUnassigned);
    }

    /**
     * Negative indices are ignored, and with onlyUnassigned only nodes whose nodeData slot is
     * still empty count; with no candidate the result is Integer.MAX_VALUE.
     */
    private static int minIndex(@NotNull Collection<CacheNode> nodes, @NotNull NodeData nodeData, boolean onlyUnassigned) {
        int minIndex = Integer.MAX_VALUE;

        for (final CacheNode node : nodes) {
            final int index = node.getIndex();

            if (index >= 0 && (!onlyUnassigned || nodeData.nodeAt(index) == null)) {
                minIndex = Math.min(index, minIndex);
            }
        }

        return minIndex;
    }

    /**
     * The walk callback always answers true, so no node of the walk is cut short.
     */
    private static void forEachSubtreeNode(CacheNode root, NodeData nodeData, Consumer<CacheNode> consumer) {
        nodeData.getTree()
                .walk(root, (node, index, count) -> {
                    consumer.accept(node);
                    return true;
                });
    }

    /**
     * Acts only when both sets exist; for each counter present in both it detaches this node, and
     * a counter left with no nodes is removed from both sets.
     */
    private static void removeSubtreeRefs(@NotNull CacheNode node, @NotNull NodeData nodeData) {
        final Set<TrackedRef> prefixRefs = nodeData.getPrefixRefs(node);
        final Set<TrackedRef> branchRefList = nodeData.getBranchRefs(node);

        if (prefixRefs != null && branchRefList != null) {
            List<TrackedRef> counters = null;

            for (final TrackedRef counter : prefixRefs) {
                if (branchRefList.contains(counter)) {
                    counter.nodes.remove(node);

                    if (counter.nodes.isEmpty()) {
                        if (counters == null) {
                            counters = new ArrayList<>();
                        }

                        counters.add(counter);
                    }
                }
            }

            if (counters != null) {
                prefixRefs.removeAll(counters);
                branchRefList.removeAll(counters);
            }
        }
    }

    /**
     * Creates the node's prefix set on first use and records the node in each counter's node set,
     * which removeSubtreeRefs and clearSubtreeRefs use to see when a counter is attached nowhere
     * else. A null collection is a no-op.
     */
    private static void addSubtreeRefs(@Nullable Collection<TrackedRef> counters, @NotNull CacheNode node, @NotNull NodeData nodeData) {
        if (counters == null) {
            return;
        }

        Set<TrackedRef> nodeRefs = nodeData.getPrefixRefs(node);
        if (nodeRefs == null) {
            nodeRefs = new HashSet<>();
            nodeData.setPrefixRefs(node, nodeRefs);
        }

        for (final TrackedRef c : counters) {
            c.nodes.add(node);
            nodeRefs.add(c);
        }
    }

    /**
     * Same bookkeeping as addSubtreeRefs, applied to the branch-ref set of the node.
     */
    private static void addReachableRefs(@Nullable Collection<TrackedRef> counters, @NotNull CacheNode node, @NotNull NodeData nodeData) {
        if (counters == null) {
            return;
        }

        Set<TrackedRef> nodeRefs = nodeData.getBranchRefs(node);
        if (nodeRefs == null) {
            nodeRefs = new HashSet<>();
            nodeData.setBranchRefs(node, nodeRefs);
        }

        for (final TrackedRef c : counters) {
            c.nodes.add(node);
            nodeRefs.add(c);
        }
    }

    /**
     * Detaches the node from every counter in its prefix set, then drops the set itself.
     */
    private static void clearSubtreeRefs(@NotNull CacheNode markerNode, @NotNull NodeData nodeData) {
        final Set<TrackedRef> prefixRefs = nodeData.getPrefixRefs(markerNode);
        if (prefixRefs == null) {
            return;
        }

        for (final TrackedRef counter : prefixRefs) {
            counter.nodes.remove(markerNode);
        }

        nodeData.setPrefixRefs(markerNode, (Set<TrackedRef>) null);
    }

    /**
     * Detaches the node from every counter in its branch set, then drops the set itself.
     */
    private static void clearReachableRefs(@NotNull CacheNode markerNode, @NotNull NodeData nodeData) {
        final Set<TrackedRef> branchRefs = nodeData.getBranchRefs(markerNode);
        if (branchRefs == null) {
            return;
        }

        for (final TrackedRef counter : branchRefs) {
            counter.nodes.remove(markerNode);
        }

        nodeData.setBranchRefs(markerNode, (Set<TrackedRef>) null);
    }

    /**
     * Returns the commits and refs that changed between the two facades. For example old {main to
     * A} and new {main to B, dev to C} give commits {A, B, C} and refs {main, dev}. Commit ids
     * listed by the new facade that are not the new-side commit of any ref in the old one are
     * added too.
     */
    private static ControlPair<Set<CommitId>, Set<GitRef>> diffRefs(@NotNull RefDatabase oldFacade, @NotNull RefDatabase newFacade) {
        final Set<CommitId> diff = new HashSet<>();
        final Set<GitRef> refDiff = new HashSet<>();

        final Set<CommitId> newCommits = new HashSet<>(newFacade.getCommitIds());
        final Set<GitRef> newRefs = new HashSet<>(newFacade.getRefNames());

        for (final GitRef ref : oldFacade.getRefNames()) {
            final CommitId oldCommit = oldFacade.getCommitOf(ref);
            final CommitId newCommit = newFacade.getCommitOf(ref);

            newCommits.remove(newCommit);
            newRefs.remove(ref);

            if (!Objects.equals(oldCommit, newCommit)) {
                if (oldCommit != null) {
                    diff.add(oldCommit);
                }
                if (newCommit != null) {
                    diff.add(newCommit);
                }

                refDiff.add(ref);
            }
        }

        diff.addAll(newCommits);
        refDiff.addAll(newRefs);

        for (final GitRef ref : newRefs) {
            final CommitId finalCommit = newFacade.getCommitOf(ref);

            if (finalCommit != null) {
                diff.add(finalCommit);
            }
        }

        return new ControlPair<>(diff, refDiff);
    }

    /**
     * Only refs whose commit is in the given set are grouped, and each list is sorted by simple
     * name so lists for the same commit compare in a fixed order.
     */
    private static @NotNull Map<CommitId, List<GitRef>> groupRefsByCommit(@NotNull RefDatabase facade, @NotNull Set<CommitId> commits) {
        final Map<CommitId, List<GitRef>> modifyrefs = new HashMap<>();
        for (final GitRef ref : facade.getRefNames()) {
            final CommitId commit = facade.getCommitOf(ref);

            if (commits.contains(commit)) {
                List<GitRef> commitRefs = modifyrefs.computeIfAbsent(commit, x -> new ArrayList<>());
                commitRefs.add(ref);
            }
        }

        for (final CommitId commit : modifyrefs.keySet()) {
            final List<GitRef> commitRefs = modifyrefs.get(commit);
            commitRefs.sort(RefSimpleNameComparator.INSTANCE);
        }
        return modifyrefs;
    }

    /**
     * Returns true at the first ref matching an enabled category, and false for an empty list. A
     * remote ref counts unless mirror filtering is on and its remote is configured as a mirror; a
     * ref without a remote part or with an unknown remote still counts.
     */
    static boolean hasBlockingRef(List<GitRef> refs, boolean hasBranch, boolean hasRemote, boolean hasTag, @NotNull RepositoryConfig remotes, boolean ignoreMirrorRemotes) {
        for (final GitRef ref : refs) {
            if (hasBranch && ref.isLocalBranch()) {
                return true;
            }
            if (hasRemote && ref.isRemoteOrBranch(true)) {
                if (!ignoreMirrorRemotes) {
                    return true;
                }
                final GitRemoteName remotePart = ref.getRemote();
                if (remotePart == null) {
                    return true;
                }
                final ExcludedRef remote = remotes.findRemote(remotePart);
                if (remote == null || !remote.isMirror()) {
                    return true;
                }
                LOG.debug(() -> "Ignoring mirror ref " + ref);
            }
            if (hasTag && ref.isTag()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null for a non-local or unresolvable branch. A local tracking target needs
     * hasTrackingRemote and a resolvable commit and yields a plan without alternate. Otherwise the
     * target comes from the tracking ref, else from the fetch source, may be null only when
     * symbolicTarget is set, and the first push target becomes the alternate.
     */
    private static @Nullable RefUpdatePlan buildRefState(@NotNull GitRef ref, @NotNull RepositoryFacade refs, boolean hasTrackingRemote, boolean symbolicTarget, @NotNull NodeSet nodes, @NotNull NodeData nodeData) {
        if (!ref.isLocalBranch()) {
            return null;
        }
        final CommitId commit = refs.resolve(ref);
        if (commit == null) {
            return null;
        }

        final CacheNode node = nodes.getNodeByCommit(commit);
        // The plan counts as tracked only when the branch's commit has a node and that node does
        // not carry flag B.
        final boolean tracked = node != null && !nodeData.hasFlagB(node);

        GitRef targetRef;
        boolean traceRef;

        final RefInfo trackingRef = refs.getTrackingRef(ref);
        final GitRef traceInfoTargetRef = trackingRef != null ? trackingRef.getTrackedRef() : null;

        if (traceInfoTargetRef != null && traceInfoTargetRef.isLocalBranch()) {
            if (!hasTrackingRemote) {
                return null;
            }

            traceRef = true;
            targetRef = traceInfoTargetRef;

            final CommitId targetCommit = refs.resolve(targetRef);
            if (targetCommit == null) {
                return null;
            }

            return new RefUpdatePlan(ref, targetRef, traceRef, null, tracked, commit, targetCommit, null);
        }

        final ControlPair updateInfo = refs.getRemotes().resolveFetchSource(ref, null, false);

        traceRef = traceInfoTargetRef != null;
        targetRef = traceInfoTargetRef;
        if (targetRef == null) {
            targetRef = updateInfo != null ? (GitRef) updateInfo.first : null;
        }

        if (targetRef == null && !symbolicTarget) {
            return null;
        }

        final CommitId targetCommit = targetRef != null ? refs.resolve(targetRef) : null;

        final ControlPair<List<GitRef>, ?> refList = refs.getRemotes().resolvePushTargets(ref, null, false, false);
        final List<GitRef> refChain = refList != null ? refList.first : Collections.emptyList();

        final GitRef alternateRef = refChain.size() > 0 ? refChain.get(0) : null;
        final CommitId alternateCommit = alternateRef != null ? refs.resolve(alternateRef) : null;

        return new RefUpdatePlan(ref, targetRef, traceRef, alternateRef, tracked, commit, targetCommit, alternateCommit);
    }

    /**
     * Refs are sorted by full name so two dumps of the same facade read identically.
     */
    private static void dumpRefs(@NotNull String state, @NotNull RefDatabase facade, @NotNull StringBuilder buf) {
        buf.append(state);
        buf.append(":");
        buf.append("\n");
        for (final GitRef ref : CollectionUtils.sortedCopy(facade.getRefNames(), Comparator.comparing(GitRef::getName))) {
            buf.append(ref.getName());
            buf.append("=");
            buf.append(facade.getCommitOf(ref));
            buf.append("\n");
        }
    }

    /**
     * PrefixProvider.EMPTY always maps to BranchStatus.EMPTY. For every other state the status
     * lists the state's prefixes, those present at the given node, and the node's commit id; with
     * a null node no prefix is contained and the commit id is null.
     */
    private static Map<PrefixProvider, BranchStatus> buildPrefixMap(@NotNull SubtreeTracker prefixIndex, @Nullable CacheNode node) {
        final Map<PrefixProvider, BranchStatus> result = new HashMap<>();

        result.put(PrefixProvider.EMPTY, BranchStatus.EMPTY);

        for (final PrefixProvider setState : prefixIndex.getStateSet()) {
            final Set<RepoPath> trackedPrefixes = setState.getPrefixes();
            final Set<RepoPath> containingRoots = new HashSet<>();

            if (node != null) {
                for (final RepoPath path : trackedPrefixes) {
                    if (prefixIndex.hasPrefix(node, path)) {
                        containingRoots.add(path);
                    }
                }
            }

            result.put(setState, new BranchStatus(trackedPrefixes, containingRoots, node != null ? node.getCommitId() : null));
        }
        return result;
    }
}

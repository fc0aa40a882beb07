/*
 * Walks commits from a node cache and records, for each start revision reached, a snapshot of the
 * ref collector held for that node. Collectors live in a slot array indexed by node id. release
 * handles one node: it adds the commit's refs to that node's collector and saves a snapshot if the
 * commit is still pending. It then attaches the node, so the merger moves or merges its collector
 * into each target the walker reports, and finally frees the node's slot. Subclasses map nodes to
 * ids and drive the walk; beginPass exposes the saved results.
 */
package norterex;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class Tracker {
    private final NodeFactory store;
    private final ChunkConsumer merger;
    @NotNull
    private final Set pending;
    @NotNull
    private final CommentGraph graph;
    @NotNull
    private final Map keyMap;
    @NotNull
    private final TagGroupConfig config;
    @NotNull
    private final GroupingOptions options;
    @NotNull
    private final Map results;
    /**
     * Extra graph holding the ref set saved with each result; it exists only when isKeepRefSet is
     * on.
     */
    @Nullable
    private final CommentGraph sink;
    /**
     * One collector per node id, sized slotCount + 1 so ids 0 through slotCount fit. A null entry
     * means the node has no collector.
     */
    @NotNull
    private final RefGroupCollector[] slots;
    /**
     * Counts collectors made by create or rebase that have not gone idle. A collector shared
     * through relation 0 is not counted again.
     */
    private int activeCount;
    private int maxActive;
    private int changeCount;

    protected abstract void attach(Object node, ChunkConsumer consumer);

    protected abstract int newNode(Object node);

    public static Tracker create(@NotNull Set startRevs, @NotNull CommentGraph graph, @NotNull NodeCache cache,
                                 @NotNull ShallowCommitFilter filter, @NotNull TagGroupConfig config,
                                 @NotNull GroupingOptions options, @NotNull CancellableMonitor monitor) throws OperationFailedException {
        if (startRevs == null) {
            throwNullError(0);
        }

        if (graph == null) {
            throwNullError(1);
        }

        if (cache == null) {
            throwNullError(2);
        }

        if (filter == null) {
            throwNullError(3);
        }

        if (config == null) {
            throwNullError(4);
        }

        if (options == null) {
            throwNullError(5);
        }

        if (monitor == null) {
            throwNullError(6);
        }

        // The walk callback stores its tracker here so it can be returned after walkRoots
        // finishes.
        ResultHolder trackerRef = new ResultHolder();
        cache.walkRoots(cache.getNodeIds(), (sourceNode, visitor, depth) -> {
            // The depth given by the walk becomes the node count that sizes the slot array.
            Tracker tracker = createNode(startRevs, graph, visitor, depth, config, options);
            sourceNode.perform(entry -> {
                monitor.checkCancelled();
                // Cancellation is checked before each node. release's result, whether start
                // revisions remain pending, is returned to perform.
                return tracker.release(entry, entry.getCommitId());
            });
            trackerRef.set(tracker);
        }, filter);
        return (Tracker) trackerRef.get();
    }

    @NotNull
    public static Tracker createNode(@NotNull Set startRevs, @NotNull CommentGraph graph, @NotNull ParentWalker visitor,
                                     int nodeCount, @NotNull TagGroupConfig config, @NotNull GroupingOptions options) {
        if (startRevs == null) {
            throwNullError(7);
        }

        if (graph == null) {
            throwNullError(8);
        }

        if (visitor == null) {
            throwNullError(9);
        }

        if (config == null) {
            throwNullError(10);
        }

        if (options == null) {
            throwNullError(11);
        }

        return new ConsumerTracker(startRevs, graph, nodeCount, visitor, config, options);
    }

    protected Tracker(@NotNull Set initRevs, @NotNull CommentGraph graph, int slotCount, @NotNull TagGroupConfig config,
                      @NotNull GroupingOptions options) {
        if (initRevs == null) {
            throwNullError(12);
        }

        if (graph == null) {
            throwNullError(13);
        }

        if (config == null) {
            throwNullError(14);
        }

        if (options == null) {
            throwNullError(15);
        }

        this.pending = new HashSet<>(initRevs);
        this.graph = graph;
        this.config = config;
        this.options = options;
        this.sink = options.isKeepRefSet() ? CommentGraph.create() : null;
        this.results = new HashMap<>();
        this.slots = new RefGroupCollector[slotCount + 1];
        // Maps each configured ref to its commit; the map is shared by every collector created
        // here.
        this.keyMap = buildIndex(graph, config);
        this.store = new NodeFactory(slotCount);
        // Called for each target the walker reports, with the node being attached as source. A
        // missing source collector returns false. Relation above 0, allowed only when groups
        // collapse, gives an empty target a rebased collector or merges with flag false. Relation
        // 0 hands the same collector to an empty target or merges with flag true. The return value
        // is isCollapseGroups.
        this.merger = (sourceNode, targetNode, relation, value) -> {
            int srcId = newNode(sourceNode);
            RefGroupCollector srcSlot = this.slots[srcId];
            if (srcSlot == null) {
                return false;
            } else {
                int destId = newNode(targetNode);
                RefGroupCollector destSlot = this.slots[destId];
                boolean continueMerge = options.isCollapseGroups();
                RefGroupCollector result;
                if (relation > 0) {
                    Assertions.assertTrue(continueMerge);
                    if (destSlot == null) {
                        result = RefGroupCollector.rebase(targetNode, srcSlot, this.store);
                        this.slots[destId] = result;
                        result.beginBatch();
                        // A rebased collector is new, so it counts as active.
                        ++this.activeCount;
                    } else {
                        destSlot.merge(srcSlot, false);
                    }
                } else {
                    Assertions.assertTrue(relation == 0);
                    if (destSlot == null) {
                        // The same object sits under both ids until release clears the source
                        // entry after attach returns.
                        result = this.slots[destId] = srcSlot;
                        result.beginBatch();
                    } else {
                        destSlot.merge(srcSlot, true);
                    }
                }

                return continueMerge;
            }
        };
    }

    public final boolean release(@NotNull Object sourceNode, @NotNull CommitId commitId) {
        if (sourceNode == null) {
            throwNullError(16);
        }

        if (commitId == null) {
            throwNullError(17);
        }

        ++this.changeCount;
        Set refs = this.graph.getRefs(commitId);
        int nodeId = this.newNode(sourceNode);
        // Only a commit with refs gets a collector here; one without refs may still hold a
        // collector placed by an earlier merge.
        if (refs.size() > 0) {
            RefGroupCollector slot = this.getOrCreateSlot(sourceNode);
            for (GitRef ref : (Set<GitRef>) refs) {
                slot.addRef(ref, nodeId);
            }
        }

        // remove reports whether this commit was still awaited, so releasing the same start
        // revision twice saves only once.
        boolean wasPending = this.pending.remove(commitId);
        if (wasPending) {
            this.saveResult(sourceNode, commitId);
        }

        // A start revision's collector is passed on only when groups collapse; any other commit
        // always passes its collector on.
        if (!wasPending || this.options.isCollapseGroups()) {
            this.attach(sourceNode, this.merger);
        }

        // Read after attach because the merger looks up this node's entry; clearing it earlier
        // would make every merge return false.
        RefGroupCollector slot = this.slots[nodeId];
        if (slot != null) {
            this.slots[nodeId] = null;
            slot.endBatch();
            if (slot.isIdle()) {
                Assertions.assertTrue(this.activeCount > 0);
                --this.activeCount;
            }

            this.maxActive = Math.max(this.activeCount, this.maxActive);
        }

        // True while any start revision is still pending.
        return this.pending.size() > 0;
    }

    @NotNull
    public final TrackerResult beginPass() {
        Assertions.assertTrue(this.activeCount == 0 || this.pending.isEmpty());
        return new TrackerResult(this.results, this.sink, this.config);
    }

    /**
     * A start revision with no collector gets no entry in results.
     */
    private void saveResult(Object node, CommitId commitId) {
        int slotId = this.newNode(node);
        RefGroupCollector slot = this.slots[slotId];
        if (slot != null) {
            this.results.put(commitId, slot.snapshot());
            if (this.sink != null) {
                this.sink.putRefs(commitId, Assertions.assertNotNull(slot.getAllRefs()));
            }

            // Runs after the snapshot and the sink copy, so both are taken before clearYoungerRefs
            // changes the collector that then moves on.
            slot.clearYoungerRefs();
        }
    }

    private RefGroupCollector getOrCreateSlot(Object node) {
        int nodeId = this.newNode(node);
        RefGroupCollector slot = this.slots[nodeId];
        if (slot == null) {
            // A new collector counts as active and opens a batch, which endBatch closes when
            // release frees the slot.
            slot = RefGroupCollector.create(node, this.config, this.options, this.keyMap, this.store);
            ++this.activeCount;
            this.slots[nodeId] = slot;
            slot.beginBatch();
        }

        return slot;
    }

    /**
     * A ref found on more than one commit keeps whichever commit is visited last.
     */
    private static Map buildIndex(CommentGraph graph, TagGroupConfig config) {
        Map result = new HashMap<>();
        for (CommitId commitId : (Set<CommitId>) graph.getCommitIds()) {
            for (GitRef ref : (Set<GitRef>) graph.getRefs(commitId)) {
                if (TagGroupConfig.isConfigured(ref, config)) {
                    result.put(ref, commitId);
                }
            }
        }

        return result;
    }

    /**
     * Maps each call site's index to the parameter's position in its own method, skipping int
     * parameters. For example, index 10 (createNode's config) reports 4, and index 14 (the
     * constructor's config) reports 3.
     */
    private static void throwNullError(int index) {
        Object[] args = new Object[1];
        switch(index) {
            case 1:
            case 8:
            case 13:
            case 17:
                args[0] = "1";
                break;
            case 2:
            case 9:
                args[0] = "2";
                break;
            case 3:
            case 14:
                args[0] = "3";
                break;
            case 4:
            case 10:
            case 15:
                args[0] = "4";
                break;
            case 5:
            case 11:
                args[0] = "5";
                break;
            case 6:
                args[0] = "6";
                break;
            default:
                args[0] = "0";
        }

        String message = String.format("Argument %s for @NotNull parameter must not be null", args);
        throw new IllegalArgumentException(message);
    }
}

package norterex;

import java.util.Arrays;
import java.util.BitSet;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a commit net knows per cache node, stored by the node's topological index: the node
 * itself, the refs pointing at it, two flags that pass from a node to its parents, and the
 * counter sets used while the divergence of branches is computed. Nodes without an index
 * (missing commits) hold no data.
 */
final class NodeData {

    /** Gets the nodes one after the other; returning false stops. */
    @FunctionalInterface
    interface NodeProcessor {
        boolean process(int index, @NotNull CacheNode node);
    }

    /** Gets every node, from the highest index down. */
    @FunctionalInterface
    interface Visitor {
        void visit(int index, @NotNull CacheNode node);
    }

    /** Walks the parents of a node as the current snapshot sees them (shallow commits cut). */
    final class Tree {
        public boolean walk(@NotNull CacheNode node, @NotNull ParentVisitor visitor) {
            final boolean[] goOn = {true};
            filter.visit(node, (parent, index, count) -> goOn[0] = visitor.consume(parent, index, count));
            return goOn[0];
        }
    }

    @NotNull
    private final CommitNet net;
    @NotNull
    private final Tree tree = new Tree();
    @NotNull
    private ParentWalker filter = ShallowCommitFilter.forShallowIds(Collections.emptySet());
    private int maxIndex;
    @NotNull
    private CacheNode[] nodes;
    @NotNull
    private Object[] refs;
    @NotNull
    private Object[] prefixRefs;
    @NotNull
    private Object[] branchRefs;
    private final BitSet flagsA = new BitSet();
    private final BitSet flagsB = new BitSet();

    /**
     * @param maxIndex the highest topological index the data can hold
     */
    NodeData(int maxIndex, @NotNull CommitNet net) {
        this.net = net;
        this.maxIndex = maxIndex;
        this.nodes = new CacheNode[maxIndex + 1];
        this.refs = new Object[maxIndex + 1];
        this.prefixRefs = new Object[maxIndex + 1];
        this.branchRefs = new Object[maxIndex + 1];
    }

    @NotNull
    CommitNet getNet() {
        return net;
    }

    /** Makes room for the indexes of a new cache snapshot, whose parents the filter rewrites. */
    void setSnapshot(int maxIndex, @NotNull ParentWalker filter) {
        this.filter = filter;
        if (maxIndex > this.maxIndex) {
            this.nodes = Arrays.copyOf(nodes, maxIndex + 1);
            this.refs = Arrays.copyOf(refs, maxIndex + 1);
            this.prefixRefs = Arrays.copyOf(prefixRefs, maxIndex + 1);
            this.branchRefs = Arrays.copyOf(branchRefs, maxIndex + 1);
            this.maxIndex = maxIndex;
        }
    }

    /** The highest index; indexes run from 0 to this one inclusive. */
    int size() {
        return maxIndex;
    }

    @Nullable
    CacheNode nodeAt(int index) {
        return index >= 0 && index <= maxIndex ? nodes[index] : null;
    }

    /** Records the node under its index. */
    void setNode(@NotNull CacheNode node) {
        final int index = node.getIndex();
        if (index >= 0) {
            if (index > maxIndex) {
                setSnapshot(index, filter);
            }
            nodes[index] = node;
        }
    }

    @NotNull
    Tree getTree() {
        return tree;
    }

    @NotNull
    @SuppressWarnings("unchecked")
    List<GitRef> getRefs(@NotNull CacheNode node) {
        final Object value = get(refs, node);
        return value != null ? (List<GitRef>) value : Collections.emptyList();
    }

    void setRefs(@NotNull CacheNode node, @NotNull List<GitRef> nodeRefs) {
        set(refs, node, nodeRefs.isEmpty() ? null : nodeRefs);
    }

    boolean hasFlagA(@NotNull CacheNode node) {
        return node.getIndex() >= 0 && flagsA.get(node.getIndex());
    }

    boolean hasFlagB(@NotNull CacheNode node) {
        return node.getIndex() >= 0 && flagsB.get(node.getIndex());
    }

    void setFlags(@NotNull CacheNode node, boolean a, boolean b) {
        final int index = node.getIndex();
        if (index >= 0) {
            flagsA.set(index, a);
            flagsB.set(index, b);
        }
    }

    @Nullable
    @SuppressWarnings("unchecked")
    Set<TrackedRef> getPrefixRefs(@NotNull CacheNode node) {
        return (Set<TrackedRef>) get(prefixRefs, node);
    }

    void setPrefixRefs(@NotNull CacheNode node, @Nullable Set<TrackedRef> counters) {
        set(prefixRefs, node, counters);
    }

    @Nullable
    @SuppressWarnings("unchecked")
    Set<TrackedRef> getBranchRefs(@NotNull CacheNode node) {
        return (Set<TrackedRef>) get(branchRefs, node);
    }

    void setBranchRefs(@NotNull CacheNode node, @Nullable Set<TrackedRef> counters) {
        set(branchRefs, node, counters);
    }

    /** Gives the nodes from the highest index down until the processor returns false. */
    void forEachNode(@NotNull NodeProcessor processor) {
        for (int i = maxIndex; i >= 0; i--) {
            final CacheNode node = nodes[i];
            if (node != null && !processor.process(i, node)) {
                return;
            }
        }
    }

    void visitAll(@NotNull Visitor visitor) {
        forEachNode((index, node) -> {
            visitor.visit(index, node);
            return true;
        });
    }

    @Nullable
    private Object get(@NotNull Object[] values, @NotNull CacheNode node) {
        final int index = node.getIndex();
        return index >= 0 && index <= maxIndex ? values[index] : null;
    }

    private void set(@NotNull Object[] values, @NotNull CacheNode node, @Nullable Object value) {
        final int index = node.getIndex();
        if (index >= 0 && index <= maxIndex) {
            values[index] = value;
        }
    }
}

package norterex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Cache nodes in an array sorted by their object id, found by binary search. Nodes may also be
 * appended unsorted and sorted once afterwards.
 */
public final class NodeSet {

    private final boolean allowDuplicates;
    @NotNull
    private final Function<CacheNode, ShaObjectId> keyOf;
    @NotNull
    private final Comparator<? super ShaObjectId> order;
    @NotNull
    private CacheNode[] nodes;
    private int size;

    public NodeSet(int capacity, boolean allowDuplicates, @NotNull Function<CacheNode, ShaObjectId> keyOf,
                   @NotNull Comparator<? super ShaObjectId> order) {
        this.allowDuplicates = allowDuplicates;
        this.keyOf = keyOf;
        this.order = order;
        this.nodes = new CacheNode[Math.max(capacity, 1)];
    }

    public int size() {
        return size;
    }

    public int count() {
        return size;
    }

    public int getCapacity() {
        return nodes.length;
    }

    public void ensureCapacity(int capacity) {
        if (capacity > nodes.length) {
            nodes = Arrays.copyOf(nodes, capacity);
        }
    }

    @NotNull
    public CacheNode get(int position) {
        if (position < 0 || position >= size) {
            throw new IndexOutOfBoundsException(position + " of " + size);
        }
        return nodes[position];
    }

    /** The position of the node with the id, or a negative value (-(insertion point) - 1). */
    public int indexOf(@NotNull ShaObjectId id) {
        int low = 0;
        int high = size - 1;
        while (low <= high) {
            final int middle = (low + high) >>> 1;
            final int compare = order.compare(keyOf.apply(nodes[middle]), id);
            if (compare < 0) {
                low = middle + 1;
            } else if (compare > 0) {
                high = middle - 1;
            } else {
                return middle;
            }
        }
        return -(low + 1);
    }

    /** The node of the commit, null when the set has none. */
    @Nullable
    public CacheNode getNodeByCommit(@NotNull CommitId commitId) {
        final int position = indexOf(ShaUtils.asWrappedId(commitId));
        return position >= 0 ? nodes[position] : null;
    }

    /** Inserts the node at its sorted place; false when a node with its id is there already. */
    public boolean insert(@NotNull CacheNode node) {
        final int position = indexOf(keyOf.apply(node));
        if (position >= 0 && !allowDuplicates) {
            return false;
        }
        final int at = position >= 0 ? position : -position - 1;
        ensureCapacity(size + 1 > nodes.length ? nodes.length * 2 : size + 1);
        System.arraycopy(nodes, at, nodes, at + 1, size - at);
        nodes[at] = node;
        size++;
        return true;
    }

    /** Appends the node; {@link #sort()} must follow before the next search. */
    public void addUnsorted(@NotNull CacheNode node) {
        if (size == nodes.length) {
            nodes = Arrays.copyOf(nodes, nodes.length * 2);
        }
        nodes[size++] = node;
    }

    public void sort() {
        Arrays.sort(nodes, 0, size, (a, b) -> order.compare(keyOf.apply(a), keyOf.apply(b)));
    }

    public boolean isSorted() {
        for (int i = 1; i < size; i++) {
            final int compare = order.compare(keyOf.apply(nodes[i - 1]), keyOf.apply(nodes[i]));
            if (compare > 0 || compare == 0 && !allowDuplicates) {
                return false;
            }
        }
        return true;
    }

    @NotNull
    public CacheNode[] toArray(@NotNull Class<? extends CacheNode[]> type) {
        return Arrays.copyOf(nodes, size, type);
    }

    /** The nodes in id order. */
    @NotNull
    public List<CacheNode> asList() {
        return Collections.unmodifiableList(new ArrayList<>(Arrays.asList(nodes).subList(0, size)));
    }
}

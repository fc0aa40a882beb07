package norterex;

import java.util.Arrays;
import java.util.function.ToIntFunction;

import org.jetbrains.annotations.NotNull;

/**
 * Cache nodes in an array sorted by an int key, their topological index, found by binary search.
 */
public final class TopoNodeList {

    private final boolean uniqueKeys;
    private final boolean allowNegative;
    @NotNull
    private final ToIntFunction<CacheNode> keyOf;
    @NotNull
    private CacheNode[] nodes;
    private int size;

    /**
     * @param uniqueKeys    whether two nodes may not have the same key
     * @param allowNegative whether nodes with a negative key are accepted
     */
    public TopoNodeList(int capacity, boolean uniqueKeys, boolean allowNegative, @NotNull ToIntFunction<CacheNode> keyOf) {
        this.uniqueKeys = uniqueKeys;
        this.allowNegative = allowNegative;
        this.keyOf = keyOf;
        this.nodes = new CacheNode[Math.max(capacity, 1)];
    }

    public int size() {
        return size;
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

    /** The position of the node with the key, or a negative value (-(insertion point) - 1). */
    public int indexOf(int key) {
        int low = 0;
        int high = size - 1;
        while (low <= high) {
            final int middle = (low + high) >>> 1;
            final int middleKey = keyOf.applyAsInt(nodes[middle]);
            if (middleKey < key) {
                low = middle + 1;
            } else if (middleKey > key) {
                high = middle - 1;
            } else {
                return middle;
            }
        }
        return -(low + 1);
    }

    /** Inserts the node at its sorted place; false when its key is taken or not accepted. */
    public boolean insert(@NotNull CacheNode node) {
        final int key = keyOf.applyAsInt(node);
        if (key < 0 && !allowNegative) {
            return false;
        }
        final int position = indexOf(key);
        if (position >= 0 && uniqueKeys) {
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
        Arrays.sort(nodes, 0, size, (a, b) -> Integer.compare(keyOf.applyAsInt(a), keyOf.applyAsInt(b)));
    }

    public boolean isSorted() {
        for (int i = 1; i < size; i++) {
            final int previous = keyOf.applyAsInt(nodes[i - 1]);
            final int current = keyOf.applyAsInt(nodes[i]);
            if (previous > current || previous == current && uniqueKeys) {
                return false;
            }
        }
        return true;
    }
}

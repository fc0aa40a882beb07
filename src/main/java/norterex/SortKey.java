/*
 * Wraps an int so rows compare in ascending numeric order. equals and hashCode agree with
 * compareTo, so equal keys also match in hashed collections.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Orders rows of a text table by a number.
 */
public final class SortKey implements Comparable<SortKey> {

    private final int order;

    public SortKey(int order) {
        this.order = order;
    }

    @Override
    public int compareTo(@NotNull SortKey other) {
        return Integer.compare(order, other.order);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof SortKey && ((SortKey) other).order == order;
    }

    @Override
    public int hashCode() {
        return order;
    }
}

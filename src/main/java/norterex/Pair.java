/*
 * Holds two nullable values in final fields and compares pairs by value, so equal pairs also hash
 * alike.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

/**
 * Two values; pairs with equal values are equal.
 */
public final class Pair<A, B> {
    @Nullable
    public final A first;
    @Nullable
    public final B second;

    public Pair(@Nullable A first, @Nullable B second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean equals(Object obj) {
        // The instanceof test rejects null, but type arguments are erased, so pairs of different
        // declared types with equal values are equal.
        if (!(obj instanceof Pair)) {
            return false;
        }
        Pair<?, ?> other = (Pair<?, ?>) obj;
        return Objects.equals(first, other.first) && Objects.equals(second, other.second);
    }

    @Override
    public int hashCode() {
        // Null counts as 0, e.g. (1, 2) hashes to 1 * 31 + 2 = 33.
        return Objects.hashCode(first) * 31 + Objects.hashCode(second);
    }

    @Override
    public String toString() {
        return "(" + first + ", " + second + ")";
    }
}

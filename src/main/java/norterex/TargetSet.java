/*
 * Groups three nullable values in public final fields and treats them as one value: equality and
 * hash use all three positions, and a null matches only a null.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

/**
 * Three values returned or stored together.
 */
public final class TargetSet<A, B, C> {
    @Nullable
    public final A first;
    @Nullable
    public final B second;
    @Nullable
    public final C third;

    public TargetSet(@Nullable A first, @Nullable B second, @Nullable C third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Type arguments are erased at run time, so two sets with different type parameters are
        // equal when their three values are.
        if (!(o instanceof TargetSet)) {
            return false;
        }
        TargetSet other = (TargetSet) o;
        return Objects.equals(first, other.first) && Objects.equals(second, other.second) && Objects.equals(third, other.third);
    }

    @Override
    public int hashCode() {
        return Objects.hash(first, second, third);
    }

    @Override
    public String toString() {
        return "(" + first + ", " + second + ", " + third + ")";
    }
}

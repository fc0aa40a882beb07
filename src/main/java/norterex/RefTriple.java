package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Three values that belong together, e.g. the head, the other side and the common ancestor of a
 * merge; each may be null.
 */
public final class RefTriple<A, B, C> {

    @Nullable
    private final A first;
    @Nullable
    private final B second;
    @Nullable
    private final C third;

    public RefTriple(@Nullable A first, @Nullable B second, @Nullable C third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Nullable
    public A first() {
        return first;
    }

    @Nullable
    public B second() {
        return second;
    }

    @Nullable
    public C third() {
        return third;
    }

    @Override
    public String toString() {
        return "(" + first + ", " + second + ", " + third + ")";
    }
}

package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * The revisions selected in a blame window: the first one and, for a comparison, a second one.
 */
public final class BlameSelection {

    @Nullable
    private final Object first;
    @Nullable
    private final Object second;

    public BlameSelection(@Nullable Object first, @Nullable Object second) {
        this.first = first;
        this.second = second;
    }

    @Nullable
    public Object getFirst() {
        return first;
    }

    @Nullable
    public Object getSecond() {
        return second;
    }
}

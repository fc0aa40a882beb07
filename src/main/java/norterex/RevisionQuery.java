package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A range of revisions; {@link #getStart} and {@link #getEnd} give the inclusive bounds.
 */
public final class RevisionQuery {

    private final long start;
    private final long end;
    private final long limit;

    public RevisionQuery(long start, @NotNull BoundType startBound, long end, @NotNull BoundType endBound, long limit) {
        this.start = startBound == BoundType.INCLUDING ? start : start + 1;
        this.end = endBound == BoundType.INCLUDING ? end : end - 1;
        this.limit = limit;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    // Largest number of log entries asked for in the range.
    public long getLimit() {
        return limit;
    }

    public boolean contains(long revision) {
        return start <= revision && revision <= end;
    }

    public boolean isEmpty() {
        return start > end;
    }

    public boolean overlaps(@NotNull RevisionQuery other) {
        return !isEmpty() && !other.isEmpty() && start <= other.end && other.start <= end;
    }

    @Override
    public String toString() {
        return "[" + start + "," + end + "]";
    }
}

package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Revisions to read from a revision map: from the start to the end revision, descending when the
 * start is the larger one, with at most limit entries (a negative limit means no limit).
 * Long.MAX_VALUE as a bound stands for the newest recorded revision.
 */
public final class RevisionMapRange {
    private final long startRevision;
    private final RangeBound startBound;
    private final long endRevision;
    private final RangeBound endBound;
    private final long limit;

    public RevisionMapRange(long startRevision, @NotNull RangeBound startBound, long endRevision, @NotNull RangeBound endBound,
                     long limit) {
        this.startRevision = startRevision;
        this.startBound = startBound;
        this.endRevision = endRevision;
        this.endBound = endBound;
        this.limit = limit < 0 ? Long.MAX_VALUE : limit;
    }

    public long getStartRevision() {
        return startRevision;
    }

    public long getEndRevision() {
        return endRevision;
    }

    /**
     * The bound type of the start revision.
     */
    @NotNull
    public RangeBound getBoundType() {
        return startBound;
    }

    @NotNull
    public RangeBound getEndBoundType() {
        return endBound;
    }

    public long getLimit() {
        return limit;
    }

    public boolean isDescending() {
        return startRevision > endRevision;
    }

    public boolean contains(long revision) {
        long low = isDescending() ? endRevision : startRevision;
        long high = isDescending() ? startRevision : endRevision;
        RangeBound lowBound = isDescending() ? endBound : startBound;
        RangeBound highBound = isDescending() ? startBound : endBound;
        if (revision < low || (revision == low && lowBound == RangeBound.EXCLUDING && low != Long.MAX_VALUE)) {
            return false;
        }
        return revision < high || (revision == high && (highBound == RangeBound.INCLUDING || high == Long.MAX_VALUE));
    }

    @Override
    public String toString() {
        return (startBound == RangeBound.INCLUDING ? "[" : "(") + startRevision + "," + endRevision
               + (endBound == RangeBound.INCLUDING ? "]" : ")");
    }
}

package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * How the entries of a file list divide up: where the shown ones start, how many are hidden by the
 * view options, and how many by the filter.
 */
public final class IndexRange {
    private final int start;
    private final int hidden;
    private final int filtered;

    private IndexRange(int start, int hidden, int filtered) {
        this.start = start;
        this.hidden = hidden;
        this.filtered = filtered;
    }

    @NotNull
    public static IndexRange of(int start, int hidden, int filtered) {
        return new IndexRange(start, hidden, filtered);
    }

    public int getStart() {
        return start;
    }

    /** The entries the view options hide, e.g. unchanged files. */
    public int getHidden() {
        return hidden;
    }

    /** The entries the filter text hides. */
    public int getFiltered() {
        return filtered;
    }
}

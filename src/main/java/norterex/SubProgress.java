package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A part of a parent progress: full progress of this part moves the parent from "from" to "to"
 * out of "total" units. For example of(parent, 0, 9, 10) uses the first nine tenths.
 */
public final class SubProgress implements ProgressMonitor, ProgressDisplay {

    private final ProgressMonitor parent;
    private final long from;
    private final long to;
    private final long total;

    private SubProgress(@NotNull ProgressMonitor parent, long from, long to, long total) {
        this.parent = parent;
        this.from = from;
        this.to = to;
        this.total = total;
    }

    @NotNull
    public static SubProgress of(@NotNull ProgressMonitor parent, long from, long to, long total) {
        return new SubProgress(parent, from, to, total);
    }

    public void setProgress(long done, long max) {
        long safeMax = Math.max(1, max);
        parent.setProgress(from * safeMax + Math.min(done, safeMax) * (to - from), total * safeMax);
    }

    public void setText(@NotNull String text) {
        parent.setText(text);
    }

    public boolean isCancelled() {
        return parent.isCancelled();
    }
}

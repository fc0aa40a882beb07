package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Reports the progress of one step as the part from..to of the whole progress of a target.
 */
public final class ProgressSplit implements ProgressDisplay {

    @NotNull
    private final ProgressDisplay target;
    private final long from;
    private final long to;
    private final long total;

    private ProgressSplit(@NotNull ProgressDisplay target, long from, long to, long total) {
        this.target = target;
        this.from = from;
        this.to = to;
        this.total = total;
    }

    /**
     * E.g. from 0, to 8 and total 10: the step's whole progress fills the first 80 percent.
     */
    @NotNull
    public static ProgressSplit create(@NotNull ProgressDisplay target, long from, long to, long total) {
        return new ProgressSplit(target, from, to, total);
    }

    @Override
    public void setText(String text) {
        target.setText(text);
    }

    @Override
    public void setProgress(long current, long stepTotal) {
        final long done = stepTotal > 0 ? (to - from) * Math.min(current, stepTotal) / stepTotal : 0;
        target.setProgress(from + done, total);
    }
}

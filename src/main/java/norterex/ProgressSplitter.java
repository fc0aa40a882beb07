package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Gives a step of an operation its own share of the operation's progress: the step reports from
 * 0 to its own maximum, which is mapped to its range of the whole.
 */
public final class ProgressSplitter implements ProgressDisplay {
    @NotNull
    private final ProgressDisplay target;
    private final long from;
    private final long to;
    private final long total;

    private ProgressSplitter(@NotNull ProgressDisplay target, long from, long to, long total) {
        this.target = target;
        this.from = from;
        this.to = to;
        this.total = total;
    }

    /**
     * The progress of the range from..to of total parts of the target's progress.
     */
    @NotNull
    public static ProgressDisplay split(@NotNull ProgressDisplay target, long from, long to, long total) {
        return new ProgressSplitter(target, from, to, total);
    }

    /** The progress of part step of count equal parts. */
    @NotNull
    public static ProgressDisplay part(@NotNull ProgressDisplay target, long step, long count) {
        return split(target, step, step + 1, count);
    }

    @Override
    public void setText(@Nullable String text) {
        target.setText(text);
    }

    @Override
    public void setProgress(long value, long maxValue) {
        // The whole is reported in total * maxValue units, so the step's range maps exactly.
        if (maxValue <= 0) {
            target.setProgress(from, total);
            return;
        }
        final long clamped = Math.max(0, Math.min(value, maxValue));
        target.setProgress(from * maxValue + clamped * (to - from), total * maxValue);
    }
}

package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Progress reports that fill a part of a parent's range: full progress of the part moves the
 * parent from "from" to "to" out of "total" units, e.g. create(parent, 0, 9, 10) uses the first
 * nine tenths.
 */
public final class ProgressRanges {

    private ProgressRanges() {
    }

    @NotNull
    public static ProgressDisplay create(@NotNull ProgressDisplay parent, long from, long to, long total) {
        return new ProgressDisplay() {
            @Override
            public void setText(@Nullable String text) {
                parent.setText(text);
            }

            @Override
            public void setProgress(long value, long maxValue) {
                final long max = Math.max(1, maxValue);
                parent.setProgress(from * max + Math.min(value, max) * (to - from), total * max);
            }
        };
    }
}

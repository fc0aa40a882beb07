package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Splits progress into equal parts.
 */
public final class ProgressUtils {

    private ProgressUtils() {
    }

    /**
     * The progress of part {@code index} of {@code count} equal parts.
     */
    @NotNull
    public static ProgressDisplay subRange(@NotNull ProgressDisplay options, long index, long count) {
        return ProgressSplitter.split(options, index, index + 1, count);
    }

    @NotNull
    public static ProgressDisplay subProgress(@NotNull ProgressDisplay options, long index, long count) {
        return subRange(options, index, count);
    }
}

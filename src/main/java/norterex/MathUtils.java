package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Arithmetic helpers.
 */
public final class MathUtils {
    private MathUtils() {
    }

    /** The largest of the values; Integer.MIN_VALUE for none. */
    public static int max(@NotNull int[] values) {
        int result = Integer.MIN_VALUE;
        for (int value : values) {
            result = Math.max(result, value);
        }
        return result;
    }
}

package norterex;

/**
 * Range checks and clamping of numbers; every range includes both of its ends.
 */
public final class MathUtil {
    private MathUtil() {
    }

    /** Whether min <= value <= max. */
    public static boolean isInRange(long min, long value, long max) {
        return min <= value && value <= max;
    }

    public static boolean isBetween(long min, long value, long max) {
        return isInRange(min, value, max);
    }

    public static boolean inRange(long min, long value, long max) {
        return isInRange(min, value, max);
    }

    /** The value, raised to min or lowered to max where it lies outside. */
    public static int clamp(int min, int value, int max) {
        return Math.max(min, Math.min(value, max));
    }
}

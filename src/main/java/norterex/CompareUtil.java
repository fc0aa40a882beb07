package norterex;

/**
 * Helpers for comparators.
 */
public final class CompareUtil {
    private CompareUtil() {
    }

    public static int compare(int value1, int value2) {
        return Integer.compare(value1, value2);
    }

    /**
     * The result for the given direction: negated when reversed.
     */
    public static int directed(int result, boolean reverse) {
        return reverse ? -result : result;
    }
}

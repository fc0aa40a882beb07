package norterex;

/**
 * Small number helpers.
 */
public final class NumberUtil {

    private NumberUtil() {
    }

    /** Negative, zero or positive as the first value is less than, equal to or greater than the second. */
    public static int compare(int first, int second) {
        return Integer.compare(first, second);
    }
}

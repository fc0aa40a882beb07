package norterex;

/**
 * Limits for operations that run on many items at once.
 */
public final class Limits {

    private static final int DEFAULT_LIMIT = 50;

    private Limits() {
    }

    /**
     * How many items a batch may have before it needs the user's consent.
     */
    public static int defaultLimit() {
        return DEFAULT_LIMIT;
    }
}

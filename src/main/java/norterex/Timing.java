package norterex;

/**
 * Time source for measuring how long something took.
 */
public final class Timing {
    private Timing() {
    }

    /**
     * The current time in milliseconds; only differences of two values are meaningful.
     */
    public static long now() {
        return System.nanoTime() / 1_000_000L;
    }
}

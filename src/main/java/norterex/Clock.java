package norterex;

/**
 * Wall clock used for timing measurements, in milliseconds.
 */
public final class Clock {
    private Clock() {
    }

    public static long now() {
        return System.currentTimeMillis();
    }
}

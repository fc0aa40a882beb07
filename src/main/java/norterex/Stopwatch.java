package norterex;

/**
 * Measures the time since it was created.
 */
public final class Stopwatch {

    private final long start = System.nanoTime();

    public long elapsedNanos() {
        return System.nanoTime() - start;
    }

    public long elapsedMillis() {
        return elapsedNanos() / 1_000_000L;
    }
}

package norterex;

/**
 * Measures the time since it was created.
 */
public final class Stopwatch {

    private final long start = System.nanoTime();
    private long last = start;

    public long elapsedNanos() {
        return System.nanoTime() - start;
    }

    public long elapsedMillis() {
        return elapsedNanos() / 1_000_000L;
    }

    /**
     * Milliseconds since the previous reading, or since the start for the first one.
     */
    public long elapsed() {
        final long now = System.nanoTime();
        final long result = (now - last) / 1_000_000L;
        last = now;
        return result;
    }

    /**
     * Milliseconds since the start.
     */
    public long lap() {
        return elapsedMillis();
    }
}

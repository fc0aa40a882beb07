package norterex;

/**
 * How often a fetch is tried again after temporary network errors. A failure after some progress
 * starts the count anew, since the next attempt resumes where that one ended.
 */
public class RetryPolicy {

    public static final RetryPolicy DEFAULT = withAttempts(3);

    public static RetryPolicy withAttempts(int attempts) {
        return new RetryPolicy(attempts);
    }

    private final int maxAttempts;
    private int failures;

    private RetryPolicy(int maxAttempts) {
        this.maxAttempts = maxAttempts;
    }

    public synchronized void reset() {
        failures = 0;
    }

    public synchronized boolean canRetry() {
        return failures < maxAttempts;
    }

    public synchronized void failed() {
        failures++;
    }

    public synchronized void failedAfterProgress() {
        failures = 1;
    }
}

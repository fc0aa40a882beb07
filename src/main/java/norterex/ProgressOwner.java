package norterex;

/**
 * Work that is still running, e.g. a refresh, which a follow-up task waits for.
 */
public interface ProgressOwner {
    boolean isDone();

    /** Blocks until the work has finished. */
    void waitFor() throws InterruptedException;
}

package norterex;

/**
 * Submitted work that can still be cancelled.
 */
public interface TaskHandle {
    void cancel();
}

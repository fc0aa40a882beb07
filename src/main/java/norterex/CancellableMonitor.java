package norterex;

/**
 * Polled by long walks; stops the walk by throwing when the work was cancelled.
 */
public interface CancellableMonitor {

    /** A monitor that is never cancelled. */
    CancellableMonitor NONE = () -> {
    };

    /**
     * Throws (an unchecked or undeclared exception) when the work was cancelled; returns
     * otherwise.
     */
    void checkCancelled();
}

package norterex;

/**
 * Keeps the open windows of a kind, e.g. the Log windows.
 */
public interface WindowManager {

    /** Whether a window of the kind is open. */
    boolean isAnyOpen();
}

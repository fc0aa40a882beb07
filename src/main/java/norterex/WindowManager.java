package norterex;

/**
 * Keeps the open windows of a kind, e.g. the Log windows.
 */
public interface WindowManager {

    /**
     * Whether a window of the kind is open; for the log opener (RepoContext.getWindowManager),
     * whether another log window may be opened beside an open one.
     */
    boolean isAnyOpen();
}

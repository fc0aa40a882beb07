package norterex;

/**
 * Told about a rebase that a rebase action started.
 */
public interface RebaseCallback {
    /**
     * Called when the rebase has ended, successfully or not.
     */
    void rebaseFinished(boolean success);
}

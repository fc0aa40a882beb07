package norterex;

/**
 * What a commit editor needs from the window it edits commits of.
 */
public interface ViewAdapter {
    /**
     * Reloads the window after a commit was rewritten.
     */
    void refresh();
}

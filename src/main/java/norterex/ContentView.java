package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Loads content for a selection in the background.
 */
public interface ContentView {
    /**
     * Starts loading for the selection; a load still pending for an earlier one is dropped.
     */
    void setSelection(@NotNull RefListFilter selection);

    /**
     * Drops any pending load.
     */
    void clear();
}

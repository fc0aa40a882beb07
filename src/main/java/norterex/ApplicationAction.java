package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Brings the application's main window of the history root to the front.
 */
public final class ApplicationAction {
    @NotNull
    private final Object historyRoot;

    public ApplicationAction(@NotNull Object historyRoot) {
        this.historyRoot = historyRoot;
    }

    @NotNull
    public Object getHistoryRoot() {
        return historyRoot;
    }
}

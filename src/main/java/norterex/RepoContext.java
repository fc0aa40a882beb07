package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RepoContext {
    @NotNull
    BackgroundContext getActionSet();

    @NotNull
    DialogParent getDialogParent();

    @NotNull
    ClientEnvironmentConfig getClientEnvironmentConfig(boolean useSsh);

    /**
     * Null when no detached fetch is being tracked, so callers must check before use.
     */
    @Nullable
    DetachedFetchTracker getDetachedFetchTracker();

    /**
     * The loaded log data of the repositories, kept for the log chooser; null for a context
     * without one.
     */
    @Nullable
    default LogChooserContext getChooserContext() {
        return null;
    }
}

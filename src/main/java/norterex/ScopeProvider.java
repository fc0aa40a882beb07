package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Starts loading tasks whose progress goes to the given options; the task ends when its handle is
 * closed.
 */
public interface ScopeProvider {

    @NotNull
    ScopeHandle startLoadingTask(int flags, @Nullable String title, @NotNull RootedRepository owner, @NotNull ProgressDisplay options);
}

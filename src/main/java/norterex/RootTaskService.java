package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Runs background work for the repositories of open roots, e.g. clones of repositories that are
 * configured but missing, and keeps track of the roots it works for.
 */
public interface RootTaskService {

    /**
     * Clones the repository of the node into the path of the key.
     */
    void scheduleClone(@NotNull RootedRepository node, @NotNull RepoPath key);

    void cancelClone(@NotNull Path path);

    /**
     * Cancels all scheduled work.
     */
    void cancel();

    /** Counts the work below the root directory as its own from now on. */
    void track(@NotNull Path root);

    void untrack(@NotNull Path root);
}

package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Window showing the log of a repository.
 */
public interface LogWindow {
    @NotNull
    RootedRepository getRepository();

    @NotNull
    RepoPath getRepoPath();

    void setMinimized(boolean minimized);

    void activate();

    @NotNull
    DialogParent getDialogParent();
}

package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The services of an opened repository that its views and compares work with.
 */
public interface RepoInfo {

    /** The repository, as root of its working tree. */
    @NotNull
    RepositoryRoot getRepositoryRoot();

    /** Checks files before they are shown as text. */
    @NotNull
    FileAccess getFileAccess();

    /** The window context compare windows open in. */
    @NotNull
    WindowContext getAppContext();

    @NotNull
    CompareSettings getCompareSettings();

    /** Refreshes the views after a compare changed files. */
    @NotNull
    ViewRefresher getListenerRegistry();
}

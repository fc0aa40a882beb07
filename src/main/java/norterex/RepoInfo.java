package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The services of an opened repository that its views and compares work with.
 */
public interface RepoInfo {

    /** How files are compared and opened, by file name. */
    @NotNull
    FileStateProvider getFileAccess();

    /** The conflict solvers configured for the repository. */
    @NotNull
    ConflictSolverRegistry getAppContext();

    /** The compare settings of the repository. */
    @NotNull
    CompareSettingsHolder getCompareSettings();

    /** Creates the listeners of compare and solver windows. */
    @NotNull
    ListenerFactory getListenerRegistry();
}

package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The services of an opened repository that its views and compares work with.
 */
public interface RepoInfo {

    /** The repository, as root of its working tree. */
    @NotNull
    RepositoryRoot getRepositoryRoot();

    /** How files are compared and opened, by file name. */
    @NotNull
    FileStateProvider getFileAccess();

    /** The conflict solvers configured for the repository. */
    @NotNull
    ConflictSolverRegistry getAppContext();

    /** Where the sides of a merge come from. */
    @NotNull
    MergeSourceView getCompareSettings();

    /** Creates the listeners of compare and solver windows. */
    @NotNull
    ListenerFactory getListenerRegistry();
}

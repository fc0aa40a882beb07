package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The configured conflict solvers: which one solves the conflicts of a file, and what follows an
 * external one.
 */
public interface ConflictSolverRegistry {

    /** The solver for files of that name: the built-in one or a configured external tool. */
    @NotNull
    ConflictSolverChecker forFileName(@NotNull String fileName);

    /** Whether an external conflict solver is configured for any files. */
    boolean hasExternalConflictSolver();

    /** Whether the repository is refreshed after an external solver has finished. */
    boolean isRefreshAfterExternal();
}

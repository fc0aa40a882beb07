/*
 * Shows an error dialog saying the Conflict Solver cannot be opened for a conflicted file, with
 * advice that depends on whether a solver is available.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tells the user that a conflicted file cannot be resolved with the Conflict Solver.
 */
public final class ConflictErrors {

    private ConflictErrors() {
    }

    public static void report(@Nullable DataSource source, @NotNull RepoView view, @NotNull ConflictSolveHandler solver) {
        // Quotes the source's name, or uses a generic phrase when no source is given.
        final String file = source != null ? "'" + source.getName() + "'" : "the selected file";
        final String details = solver.isAvailable()
                               ? "The file is in conflict because of a merge in progress; resolve it with an external merge tool or mark it resolved."
                               : "No conflict solver is available. Configure an external merge tool in the preferences.";
        Dialogs.showError("sgConflictSolverUnavailable", "Conflict Solver", "The Conflict Solver cannot be opened for " + file + ".",
                          details, false, null);
    }
}

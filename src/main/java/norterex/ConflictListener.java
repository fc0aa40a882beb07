package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Told how the conflict of a file was handled in the conflict solver.
 */
public interface ConflictListener {
    /**
     * The user finished solving; the runnable continues once the file is dealt with.
     */
    void onResolved(boolean hasUnfinishedMerge, @NotNull Runnable runnable, @NotNull DialogParent dialogParent);

    void onExternalSolverStarted(@NotNull DialogParent dialogParent);
}

package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What follows the solving of a conflict: asking whether to mark the file as resolved, after the
 * built-in solver saved it or after an external solver was started.
 */
public interface ConflictSolverFactory extends ConflictListener {

    /**
     * For views that do not solve: nothing follows.
     */
    ConflictSolverFactory DEFAULT = new ConflictSolverFactory() {
        @Override
        public void onResolved(boolean hasUnfinishedMerge, @NotNull Runnable runnable, @NotNull DialogParent dialogParent) {
            runnable.run();
        }

        @Override
        public void onExternalSolverStarted(@NotNull DialogParent dialogParent) {
        }

        @Override
        public void markResolved() {
        }
    };

    /**
     * Marks the file as resolved without asking, after Save and Mark Resolved saved it.
     */
    void markResolved();

    /**
     * Called once an external solver was started for the conflict.
     */
    default void open(@NotNull DialogParent parent) {
        onExternalSolverStarted(parent);
    }
}

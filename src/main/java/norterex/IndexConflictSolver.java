package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What happens when a conflict of a file was solved in a window of the index editor's compare
 * service: as in the other compares, the user is asked whether to mark the file as resolved, and
 * the resolve operation is queued.
 */
final class IndexConflictSolver implements ConflictSolverFactory {
    @NotNull
    private final ConflictResolveListener resolver;

    IndexConflictSolver(@NotNull DataSource file, @NotNull OperationHost operationHost) {
        this.resolver = new ConflictResolveListener(file, operationHost);
    }

    @Override
    public void onResolved(boolean hasUnfinishedMerge, @NotNull Runnable runnable, @NotNull DialogParent dialogParent) {
        resolver.onResolved(hasUnfinishedMerge, runnable, dialogParent);
    }

    @Override
    public void onExternalSolverStarted(@NotNull DialogParent dialogParent) {
        resolver.onExternalSolverStarted(dialogParent);
    }

    @Override
    public void markResolved() {
        resolver.markResolved();
    }
}

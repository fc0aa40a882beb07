package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps the logs of the repositories open in a window locked while they are open, so they are not
 * removed underneath the window; closing a repository releases its log.
 */
public final class LogModelUpdater implements ModelListener {
    @NotNull
    private final FileLocker logs;
    @NotNull
    private final WorkingTree workingTree;

    public LogModelUpdater(@NotNull FileLocker logs, @NotNull WorkingTree workingTree) {
        this.logs = logs;
        this.workingTree = workingTree;
    }

    @Override
    public void handleAdded(@NotNull Object item, boolean isRepositoryList) {
        if (item instanceof LocalRepository) {
            logs.setLocked(((LocalRepository) item).getPath(), true);
        }
    }

    @Override
    public void handleRemoved(@NotNull Object item, boolean isRepositoryList) {
        if (item instanceof LocalRepository) {
            logs.setLocked(((LocalRepository) item).getPath(), false);
        }
    }

    /** The working tree model of the window's repositories. */
    @Nullable
    @Override
    public WorkingTree getModel() {
        return workingTree;
    }
}

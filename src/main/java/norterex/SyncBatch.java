/*
 * Syncs each root in the order the collection gave them. Before each root it checks for
 * cancellation, shows the root's name as progress text and hands the root to the job.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The background part of a sync: syncs the collected repositories one after the other, until
 * one fails or the user cancels.
 */
final class SyncBatch implements ExecuteCallback<Object> {

    @NotNull
    private final List<FileNode> roots;
    @NotNull
    private final SyncJob job;

    private SyncBatch(@NotNull List<FileNode> roots, @NotNull SyncJob job) {
        this.roots = roots;
        this.job = job;
    }

    @NotNull
    static SyncBatch create(@NotNull Collection<FileNode> roots, @NotNull NodeListener notices, @NotNull SyncJob job) {
        // The roots are copied, so later changes to the caller's collection do not change what the
        // batch syncs.
        return new SyncBatch(new ArrayList<>(roots), job);
    }

    @Nullable
    @Override
    public Result run(@NotNull Object factory, @NotNull ProgressDisplay options, @NotNull ProgressMonitor monitor,
                      @NotNull DialogParent parent) throws OperationFailedException {
        for (FileNode root : roots) {
            // Cancellation is checked only between roots. An exception from sync ends the loop and
            // the rest are not synced.
            if (monitor.isCancelled()) {
                break;
            }
            options.setText("Synchronizing " + root.getName() + "...");
            job.sync(root, monitor);
        }
        return null;
    }
}

package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Loads the data of a commit list panel in the background; on the UI thread the panel is updated
 * and then the callback is run.
 */
final class CommitListRefreshTask extends AbstractJob {
    @NotNull
    private final CommitListPanel panel;
    private final boolean reset;
    @NotNull
    private final Runnable callback;

    /**
     * @param reset whether the refresh is forced, skipping the stale check
     */
    CommitListRefreshTask(@NotNull CommitListPanel panel, boolean reset, @NotNull Runnable callback) {
        this.panel = panel;
        this.reset = reset;
        this.callback = callback;
    }

    @Nullable
    @Override
    protected Result execute(@NotNull ProgressDisplay ctx, @NotNull ProgressMonitor progress) throws OperationFailedException {
        final Result update = panel.loadData(reset);
        return parent -> {
            // A panel disposed while loading is not updated any more.
            if (panel.disposed) {
                return;
            }
            update.runInEdt(parent);
            callback.run();
        };
    }
}

package norterex;

import java.util.ArrayList;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;

/**
 * Refreshes the repositories of a Mercurial project window one after another. Changes marked
 * for a repository are merged with a refresh of it that is still waiting.
 */
public final class RefreshScheduler extends QueuedRefreshManager implements RefreshBatchListener {
    private static final JdkLogger LOG = LoggerFactory.getLogger("norterex.refresh");

    @NotNull
    private final DialogParent dialogParent;

    /**
     * @param commands     creates the Mercurial commands; the repositories refresh themselves
     *                     with their own store
     * @param executor     runs the refreshes
     * @param taskExecutor runs the window's other background work
     */
    public RefreshScheduler(@NotNull String name, @NotNull ActiveCounter counter, @NotNull CommandFactory commands,
                            @NotNull BackgroundContext executor, @NotNull DialogParent dialogParent,
                            @NotNull TaskExecutor taskExecutor) {
        super(name, counter, executor);
        this.dialogParent = dialogParent;
    }

    /** Refreshes the repository for the changes, after the refreshes queued before. */
    public void markChanged(@NotNull LocalRepository repository, @NotNull Collection changes) {
        scheduleRefresh(new Refresh(repository, changes));
    }

    /** Drops the refreshes of a repository that is closed. */
    public void remove(@NotNull LocalRepository repository) {
        cancelRefresh(repository);
    }

    /** The file monitor starts collecting changes of the repository: waiting refreshes are dropped. */
    @Override
    public void onRefreshStarted(RefreshableRepositoryModel view, Collection paths) {
        cancelRefresh(view);
    }

    /** The file monitor collected changes of the repository: they are refreshed. */
    @Override
    public void onRefreshFinished(RefreshableRepositoryModel modelNode, Collection paths) {
        if (modelNode instanceof LocalRepository) {
            markChanged((LocalRepository) modelNode, paths);
        }
    }

    /** One refresh of a repository. */
    private final class Refresh extends QueuedRefreshTask {
        private volatile boolean cancelled;

        Refresh(@NotNull LocalRepository repository, @NotNull Collection changes) {
            super(repository, changes, false);
        }

        @Override
        public void execute(@NotNull Runnable beforeStart) {
            if (cancelled) {
                return;
            }
            beforeStart.run();
            final LocalRepository repository = (LocalRepository) getRepository();
            try {
                repository.refreshLocal();
            }
            catch (RuntimeException e) {
                LOG.warn("Refreshing " + repository.getPath() + " failed", e);
                UiThread.invokeLater(() -> ErrorReporter.report(e, dialogParent));
            }
        }

        @Override
        public void cancel() {
            cancelled = true;
        }

        /** A waiting refresh of the same repository takes the other's changes too. */
        @Override
        public QueuedRefreshTask mergeWith(QueuedRefreshTask nextTask) {
            if (nextTask.getRepository() != getRepository() || cancelled) {
                return null;
            }
            final Collection changes = new ArrayList(getPaths());
            changes.addAll(nextTask.getPaths());
            return new Refresh((LocalRepository) getRepository(), changes);
        }
    }
}

/*
 * Starts tree table loads for a view and coordinates them with a delayed refresh through the
 * shared cancelFlag. Each load cancels the refresh timer, resets the flag to false under its lock
 * and submits a TreeTableLoader. The loader sets the flag to true just before its result is shown,
 * and after that DelayedRefresh no longer refreshes.
 */
package norterex;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class TreeLoadController
{
    private final TreeView view;
    private final RepositoryListener repositories;
    private final RepoSettings resultSink;
    private final JobExecutor executor;
    final Flag cancelFlag;
    private final UiTimer refreshTimer;

    public TreeLoadController(@NotNull TreeView view, @NotNull RepositoryListener repositories, @NotNull RepoSettings resultSink, @NotNull WorkerPool executor, @NotNull Control refreshTimer)
    {
        this.view = view;
        this.repositories = repositories;
        this.resultSink = resultSink;
        this.executor = new SerialExecutor(executor);
        cancelFlag = new Flag(Boolean.FALSE);
        // The Control called refreshTimer is only the widget handed to DelayedRefresh, which gets
        // a delay of 300 with progress off.
        this.refreshTimer = new DelayedRefresh(this, 300, false, refreshTimer, view);
    }

    public void load(ClientConfig config, RevisionSelection spec, RepoPath selectedId)
    {
        refreshTimer.cancel();
        synchronized(cancelFlag)
        {
            // Setting false under the lock keeps this from interleaving with a tick's check or a
            // result callback.
            cancelFlag.set(Boolean.FALSE);
        }
        executor.submit(new TreeTableLoader(spec, config, repositories, view, cancelFlag, selectedId, resultSink));
    }

    public void stop()
    {
        executor.stop();
    }

}

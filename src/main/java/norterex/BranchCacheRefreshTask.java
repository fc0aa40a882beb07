/*
 * Refreshes the branch cache of a log graph loader, then reloads the loader's graph for the stored
 * revision spec through the loader's executor.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class BranchCacheRefreshTask extends ActionBase {
    final Revelation refSpec;
    final LogGraphLoader owner;

    BranchCacheRefreshTask(LogGraphLoader loader, RootedRepository repository, String name, Revelation spec) {
        super(repository, name);
        this.owner = loader;
        this.refSpec = spec;
    }

    @Override
    protected void perform(@NotNull ProgressDisplay options, @NotNull ProgressMonitor monitor) throws OperationFailedException {
        BranchCache cache = this.owner.findTaskLabel();
        // With no cache there is nothing to refresh, and the graph is not reloaded either.
        if (cache == null) {
            return;
        }
        cache.refresh(this.owner.context4, this.owner.createLoadAction(true), ProgressDisplay.DEFAULT, monitor);

        Revelation rev = this.refSpec;

        // The graph fetch is handed to the loader's executor only after the refresh has returned.
        ResourceManager.runAsync(() -> {
            this.owner.fetchGraph(Revelation.filterOutdated(rev, this.owner.executor), false, false);
        }, this.owner.executor);

    }
}

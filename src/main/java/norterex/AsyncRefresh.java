package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * A refresh handed to the change listener, which runs it later, e.g. after collecting more paths;
 * it refreshes the paths pending when it was created.
 */
final class AsyncRefresh implements Runnable {
    private final RepoRefresher owner;
    private final WorkingTreeCacheMode mode;
    private final StatusCallback callback;
    private final ParentRepo parentInfo;
    private final Generation targetStamp;
    private final Set paths;

    AsyncRefresh(@NotNull RepoRefresher owner, @NotNull WorkingTreeNodeCache nodeCache, @NotNull WorkingTreeCacheMode mode, @NotNull StatusCallback callback,
                 @NotNull ParentRepo parentInfo, @NotNull Generation targetStamp, @NotNull Set paths) {
        this.owner = owner;
        this.mode = mode;
        this.callback = callback;
        this.parentInfo = parentInfo;
        this.targetStamp = targetStamp;
        this.paths = paths;
    }

    @Override
    public void run() {
        owner.refreshLocked(mode, callback, parentInfo, targetStamp, paths, ProgressMonitor.NONE);
    }
}

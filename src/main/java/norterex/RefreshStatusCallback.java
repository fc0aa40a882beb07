package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The model store of a locked refresh: models are read from and written to the status callback.
 * Once the final model of the refreshed repository is stored, its paths are no longer pending.
 */
final class RefreshStatusCallback implements ModelStore {
    private final RepoRefresher owner;
    private final StatusCallback callback;
    private final Set paths;

    RefreshStatusCallback(@NotNull RepoRefresher owner, @NotNull StatusCallback callback, @NotNull Set paths, @NotNull WorkingTreeCacheMode mode,
                          @NotNull ParentRepo parentInfo, @NotNull Generation targetStamp, @NotNull ClientEnvironmentConfig environment) {
        this.owner = owner;
        this.callback = callback;
        this.paths = paths;
    }

    @Override
    @Nullable
    public WorkingTreeModel getModel(@NotNull WorkingTreeLocation repoInfo) {
        return callback.getStatus(repoInfo);
    }

    @Override
    @NotNull
    public WorkingTreeModel updateModel(@NotNull WorkingTreeLocation repoInfo, @NotNull WorkingTreeModel model, @NotNull WorkingTreeModel newModel,
                                        @Nullable LocalGitRepository repo, @Nullable FileNode root, boolean detailed) {
        callback.setStatus(repoInfo, model, newModel);
        if (detailed && repoInfo.equals(owner.repo)) {
            synchronized (owner.pendingPaths) {
                owner.pendingPaths.removeAll(paths);
            }
        }
        return newModel;
    }
}

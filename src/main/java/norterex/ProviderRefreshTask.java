package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Queued refresh of one repository's hosting provider data. The cache shows it as loading while it
 * runs, and shows the failure text when it fails.
 */
final class ProviderRefreshTask implements Runnable {
    final AbstractRefreshCache owner;
    final GraphProvider currentRepository;
    final boolean force;
    final CommentSupport provider;

    ProviderRefreshTask(@NotNull AbstractRefreshCache owner, @NotNull GraphProvider currentRepository, boolean force, @NotNull CommentSupport provider) {
        this.owner = owner;
        this.currentRepository = currentRepository;
        this.force = force;
        this.provider = provider;
    }

    @Override
    public void run() {
        owner.updateLoadingCount(true);
        try {
            HostingDataTask task = owner.createTask(currentRepository, force, null, provider, owner.repository);
            // No task means the data need not be loaded.
            if (task == null) {
                return;
            }
            owner.setStatusOverride(null);
            owner.doRefresh(currentRepository, task);
        } catch (WrappedException e) {
            owner.setStatusOverride(e.getMessage());
        } finally {
            owner.updateLoadingCount(false);
        }
    }
}

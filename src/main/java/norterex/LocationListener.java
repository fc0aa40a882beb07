/*
 * Reacts to locations being opened and closed, on the UI thread. On open, it reuses the commit and
 * startup mode of the view's pending open request only when that request targets the same
 * repository; otherwise it uses no commit and the empty holder. If the path is a directory, it
 * clears the pending request, queues a job built by the view and notifies the log actions. On
 * close, it notifies the log actions before removing the location from the registry.
 */
package norterex;

import java.nio.file.Files;

import org.jetbrains.annotations.NotNull;

class LocationListener implements LocationEvents {
    final LogView2 context;

    LocationListener(LogView2 context) {
        this.context = context;
    }

    @Override
    public void onLocationOpened(@NotNull LocationItem p_locationItem) {
        // p_locationItem cannot be null
        ResourceManager.assertUiThread();
        final CommitId pc;
        final CommitHolder opener;
        if (context.pendingOpen != null
                && ClientConfig.isSameRepository(p_locationItem
                .getRepositoryInfo().getRepositoryPath(),
                context.pendingOpen.repository.getRepositoryPath())) {
            pc = context.pendingOpen.location;
            opener = context.pendingOpen.startupMode;
        } else {
            // A non-empty startup mode meant for another repository is dropped here, so the reset
            // is traced.
            if (context.pendingOpen != null
                    && context.pendingOpen.startupMode != CommitHolder.EMPTY) {
                LogView2.LOGTRACE
                        .trace("Resetting startup configuration (currentLocation="
                                + p_locationItem.getRepositoryInfo()
                                + ";openingLocation="
                                + context.pendingOpen.repository
                                + ")");
            }
            pc = null;
            opener = CommitHolder.EMPTY;
        }
        // For a path that is not a directory the pending request stays set, so a later open of the
        // matching repository can still use it.
        if (!Files.isDirectory(p_locationItem.getPath())) {
            // Nothing to open
            return;
        }
        context.pendingOpen = null;

        final Job task = context.createLocationTask(p_locationItem,
                p_locationItem.getRepositoryInfo(), pc, opener, false);
        context.refreshQueue.submit(task);

        context.logActions.onOpen(p_locationItem.getRepoItem()
                .getRepositoryPath());
    }

    @Override
    public void onLocationClosed(@NotNull LocationItem p_locationItem) {
        // p_locationItem cannot be null
        ResourceManager.assertUiThread();
        context.logActions.onClose(p_locationItem.getRepoItem()
                .getRepositoryPath());
        context.locationRegistry.remove(p_locationItem);
    }
}

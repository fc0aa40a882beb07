package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Reopens the repositories that were open when the application was ended last, into the first
 * window, once that window is up.
 */
final class ReopenRepositoriesTask implements Runnable {
    @NotNull
    private final MainFrameController controller;
    @NotNull
    private final RepositoryGrouping repositories;
    @NotNull
    private final RepositoryFrame frame;
    @NotNull
    private final StartupPreferences preferences;

    ReopenRepositoriesTask(@NotNull MainFrameController controller, @NotNull RepositoryGrouping repositories,
                           @NotNull RepositoryFrame frame, @NotNull StartupPreferences preferences) {
        this.controller = controller;
        this.repositories = repositories;
        this.frame = frame;
        this.preferences = preferences;
    }

    @Override
    public void run() {
        if (!preferences.isReopenLastUsedRepositories()) {
            return;
        }
        // Taken once: the repositories are reopened a single time, into this window.
        final Set<StoredRepository> toReopen = repositories.takeOpenRepositories();
        if (!toReopen.isEmpty()) {
            controller.refreshSet(toReopen, frame, null, false, false);
        }
    }
}

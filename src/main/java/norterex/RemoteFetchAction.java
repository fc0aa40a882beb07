package norterex;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Fetch: fetches all remotes of the repository and prunes remote branches that are gone.
 */
public final class RemoteFetchAction extends AbstractRepoAction {
    @Nullable
    private final DetachedFetchTracker fetchTracker;
    private final Object eventStore;
    private final Object metrics;
    private final Object uiSettings;
    private final ConfigManager configManager;
    private final RepositorySession session;

    public RemoteFetchAction(@NotNull RepoView view, @Nullable DetachedFetchTracker fetchTracker, @NotNull Object eventStore, @NotNull Object metrics, @NotNull Object uiSettings, @NotNull ConfigManager configManager, @NotNull RepositorySession session) {
        super(view);
        this.fetchTracker = fetchTracker;
        this.eventStore = eventStore;
        this.metrics = metrics;
        this.uiSettings = uiSettings;
        this.configManager = configManager;
        this.session = session;
    }

    @Override
    public boolean isEnabled(@NotNull ActionContext context) {
        return context.getFileNode() != null;
    }

    @Override
    public void perform(@NotNull ActionContext context) {
        final FileNode node = context.getFileNode();
        if (node == null) {
            return;
        }
        ActionWrapper.schedule(view, node, "Fetch", ChangeKind.ALL, (environment, listener, options) -> {
            ActionWrapper.runGit(environment, listener, "fetch", Arrays.asList("--all", "--prune", "--tags"));
        });
    }
}

/*
 * Turns Fetch into a background job on the selected node's repository. Enabling needs only a node,
 * and the job runs either the Git-SVN fetch or a plain git fetch, never both.
 */
package norterex;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Fetch: fetches all remotes of the repository and prunes remote branches that are gone; a Git-SVN
 * repository fetches its Subversion revisions.
 */
public final class RemoteFetchAction extends AbstractRepoAction {
    @Nullable
    private final DetachedFetchTracker fetchTracker;
    private final HostingProviders eventStore;
    private final CommandCache metrics;
    private final UiSettingsView uiSettings;
    private final ConfigManager configManager;
    private final NodeListener session;

    public RemoteFetchAction(@NotNull RepoView view, @Nullable DetachedFetchTracker fetchTracker, @NotNull HostingProviders eventStore, @NotNull CommandCache metrics, @NotNull UiSettingsView uiSettings, @NotNull ConfigManager configManager, @NotNull NodeListener session) {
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
        // Any selected node enables the action; whether the repository has remotes is not checked
        // here.
        return context.getFileNode() != null;
    }

    @Override
    public void perform(@NotNull ActionContext context) {
        final FileNode node = context.getFileNode();
        // Guards against a context without a node, which isEnabled would have rejected.
        if (node == null) {
            return;
        }
        ActionWrapper.schedule(view, node, "Fetch", ChangeKind.ALL, (environment, listener, options) -> {
            // A Git-SVN repository fetches the new revisions of its svn-remote.
            if (node.isSvnWorkingCopy()) {
                // The early return keeps a Git-SVN repository from also running git fetch.
                environment.getSvnFetch().run(listener, options);
                return;
            }
            // --all covers every remote, --prune drops remote-tracking branches whose remote
            // branch is gone, and --tags also fetches all tags.
            ActionWrapper.runGit(environment, listener, "fetch", Arrays.asList("--all", "--prune", "--tags"));
        });
    }
}

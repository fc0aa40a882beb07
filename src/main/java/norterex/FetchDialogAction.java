package norterex;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Fetch from a remote the user names, with its tags.
 */
public final class FetchDialogAction extends AbstractRepoAction {
    @Nullable
    private final DetachedFetchTracker fetchTracker;
    private final HostingProviders eventStore;
    private final CommandCache metrics;
    private final UiSettingsView uiSettings;
    private final ConfigManager configManager;
    private final NodeListener session;

    public FetchDialogAction(@NotNull RepoView view, @Nullable DetachedFetchTracker fetchTracker, @NotNull HostingProviders eventStore, @NotNull CommandCache metrics, @NotNull UiSettingsView uiSettings, @NotNull ConfigManager configManager, @NotNull NodeListener session) {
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
        final FileNode node = context.getFileNode();
        return node != null && node.getRemoteName() != null;
    }

    @Override
    public void perform(@NotNull ActionContext context) {
        final FileNode node = context.getFileNode();
        if (node == null || node.getRemoteName() == null) {
            return;
        }
        final String remote = node.getRemoteName();
        final CommitEditor.TextDialog dialog = new CommitEditor.TextDialog("Fetch", "Enter the remote to fetch from.", remote, false, view.getDialogParent());
        dialog.open(option -> {
            if (option != AbstractDialog.OK) {
                return;
            }
            final String name = dialog.getText().trim();
            if (name.isEmpty()) {
                return;
            }
            ActionWrapper.schedule(view, node, "Fetch", ChangeKind.ALL, (environment, listener, options) ->
                    ActionWrapper.runGit(environment, listener, "fetch", Arrays.asList("--prune", "--tags", name)));
        });
    }
}

/*
 * An action that is enabled for a node with a current branch and at least one remote. perform
 * opens the node's config, presets a remote choice dialog with the branch's pull mode, and on OK
 * schedules a git pull step through ActionWrapper. Each stage returns quietly when its input is
 * missing.
 */
package norterex;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Pull: fetches the current branch's counterpart from the remote the user chooses and merges it,
 * or rebases the local commits onto it, as chosen in the dialog.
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
        // Detached HEAD or no configured remote keeps the action disabled.
        return node != null && node.getCurrentBranch() != null && !node.getRemoteConfig().getRemotes().isEmpty();
    }

    @Override
    public void perform(@NotNull ActionContext context) {
        final FileNode node = context.getFileNode();
        final GitRef branch = node != null ? node.getCurrentBranch() : null;
        if (branch == null) {
            return;
        }
        final String title = FetchTexts.getFetchActionTitle();
        final GitConfig config = openConfig(node, title, view.getDialogParent());
        // Without a config there is nothing to decide the pull mode from, so the action stops.
        if (config == null) {
            return;
        }
        final GitRef upstream = node.getTrackedBranch();
        // The dialog starts with rebase checked only when the configured pull mode for this branch
        // and its upstream is REBASE.
        final boolean rebaseDefault = config.getPullModeOrDefault(branch, upstream) == PullMode.REBASE;
        final RemoteChoiceDialog dialog = new RemoteChoiceDialog("sgPull", title, FetchTexts.getFetchActionDescription(), title,
                RemoteSupport.findRemotes(node.getRemoteConfig(), false), RemoteSupport.selectName(context), true, rebaseDefault,
                view.getDialogParent());
        dialog.open(option -> {
            final LocalBranchData remote = dialog.getRemote();
            // Cancel, or OK with no remote chosen, schedules nothing.
            if (option != AbstractDialog.OK || remote == null) {
                return;
            }
            // The branch the current one tracks on the chosen remote, else the one of its own name.
            final String merge = node.getConfig().getString("branch", branch.getShortName(), "merge");
            // For example, with "feature" tracking origin and branch.feature.merge set to
            // refs/heads/main, choosing origin pulls refs/heads/main, while choosing upstream
            // pulls feature.
            final boolean tracksRemote = upstream != null && upstream.getRemote() != null
                                         && remote.getName().equals(upstream.getRemote().getName()) && merge != null;
            final String source = tracksRemote ? merge : branch.getShortName();
            ActionWrapper.schedule(view, node, title, ChangeKind.ALL, pullStep(remote.getName(), source, dialog.isRebase()));
        });
    }

    /** Pulls the remote's branch into the current one, rebasing the local commits or merging. */
    @NotNull
    static ActionWrapper.GitStep pullStep(@NotNull String remote, @NotNull String source, boolean rebase) {
        // Runs "git pull" with an explicit --rebase or --no-rebase, so the dialog's choice wins
        // over any pull.rebase setting in the git configuration.
        return (environment, listener, options) ->
                ActionWrapper.runGit(environment, listener, "pull", Arrays.asList(rebase ? "--rebase" : "--no-rebase", remote, source));
    }
}

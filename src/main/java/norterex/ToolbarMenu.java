/*
 * Builds an "Options" menu node that holds one checkable action for the Git-Flow remote-only
 * filter when Git-Flow is enabled and ref entries exist, and is otherwise empty. The action flips
 * the shared GitFlowSettings value, sets its check mark from the stored value, and rebuilds the
 * tree viewer.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Builds the options menu of a commit list: the Git-Flow filter, when Git-Flow is on.
 */
final class ToolbarMenu {
    @NotNull
    private final RootedRepository repository;
    private final boolean hasRefEntries;
    @NotNull
    private final LogPresenter treeViewer;
    @NotNull
    private final Preferences repositoryPreferences;
    @NotNull
    private final GitFlowSettings gitFlowSettings;
    @NotNull
    private final Preferences preferences;
    @NotNull
    private final DialogParent parent;

    ToolbarMenu(@NotNull RootedRepository repository, boolean hasRefEntries, @NotNull LogPresenter treeViewer,
                @NotNull Preferences repositoryPreferences, @NotNull GitFlowSettings gitFlowSettings,
                @NotNull Preferences preferences, @NotNull DialogParent parent) {
        this.repository = repository;
        this.hasRefEntries = hasRefEntries;
        this.treeViewer = treeViewer;
        this.repositoryPreferences = repositoryPreferences;
        this.gitFlowSettings = gitFlowSettings;
        this.preferences = preferences;
        this.parent = parent;
    }

    @NotNull
    MenuNode build() {
        // The root is returned even when nothing is added, so callers always get a node.
        final MenuNode root = new MenuNode("Options");
        // The Git-Flow filter only matters where Git-Flow branches exist.
        if (gitFlowSettings.getGitFlowEnabled() && hasRefEntries) {
            final ActionBase remoteOnly = new ActionBase("Show Only Remote Git-Flow Branches") {
                @Override
                protected void execute() {
                    gitFlowSettings.setShowRemoteOnly(!gitFlowSettings.getShowRemoteOnly());
                    // The check mark is read back from the settings after the flip, so it matches
                    // the stored value.
                    setChecked(gitFlowSettings.getShowRemoteOnly());
                    // Rebuilds after the setting is written, so the rebuilt view reads the new
                    // value.
                    treeViewer.rebuild();
                }
            };
            remoteOnly.setCheckable(true);
            // Starts in step with the current setting: checked if remote-only is already on.
            remoteOnly.setChecked(gitFlowSettings.getShowRemoteOnly());
            root.add(remoteOnly);
        }
        return root;
    }
}

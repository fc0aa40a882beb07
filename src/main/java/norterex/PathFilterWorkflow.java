package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Applies the log window's path filter to the working tree view.
 */
public final class PathFilterWorkflow {
    @NotNull
    private final WorkingTreeModel workingTreeModel;
    @NotNull
    private final RepoView view;
    @NotNull
    private final ActionEnabledCheck enabledCheck;
    @NotNull
    private final BugtrackerHost bugtrackerHost;

    public PathFilterWorkflow(@NotNull WorkingTreeModel workingTreeModel, @NotNull RepoView view,
                              @NotNull ActionEnabledCheck enabledCheck, @NotNull BugtrackerHost bugtrackerHost) {
        this.workingTreeModel = workingTreeModel;
        this.view = view;
        this.enabledCheck = enabledCheck;
        this.bugtrackerHost = bugtrackerHost;
    }

    /**
     * A filter can be applied when it restricts to some paths.
     */
    public boolean accepts(@NotNull LogCommitSelection filter) {
        return filter != LogCommitSelection.EMPTY;
    }

    public void update(@NotNull LogCommitSelection filter) {
        workingTreeModel.setPathFilter(filter);
    }
}

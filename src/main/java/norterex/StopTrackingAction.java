/*
 * UI action shown only for branch selections where TrackingHelper supports tracking. It is enabled
 * when the helper says tracking can stop for the branch and the selected ref. On perform it asks
 * the helper to stop tracking for the selected branch.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Action to stop tracking for the selected branch.
 */
public final class StopTrackingAction extends AbstractRepoAction {
    private final TrackingHelper trackingHelper = new TrackingHelper();

    public StopTrackingAction(@NotNull RepoView view) {
        super(view);
    }

    @Override
    public boolean isEnabled(@NotNull ActionContext selection) {
        BranchItem branch = selectBranch(selection);
        return trackingHelper.canStop(branch, selection.getRef());
    }

    @Override
    public boolean isVisible(@NotNull ActionContext selection) {
        if (selection.isBranchSelection()) {
            return trackingHelper.supportsTracking(selectBranch(selection));
        }

        return false;
    }

    @Override
    public void perform(@NotNull ActionContext selection) {
        // Returns early when requireSelection fails. Unlike the enabled check, perform gives the
        // helper only the branch and the view, not the selected ref.
        if (!selection.requireSelection("Select the branch for which to stop tracking.", true, false, false)) {
            return;
        }

        BranchItem branch = selectBranch(selection);

        trackingHelper.stop(branch, view);
    }

    @NotNull
    private BranchItem selectBranch(@NotNull ActionContext selection) {
        // getBranch(true) is treated as non-null here, so the branch is used without a null check.
        return selection.getBranch(true);
    }
}

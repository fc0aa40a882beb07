/*
 * UI action that uses the current selection to decide whether setting a branch's upstream is
 * visible and enabled. On perform it hands the selected branch, the selected ref and the view to
 * TrackingHelper, which carries out the change.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Action to set the tracking branch for the selected branch.
 */
public final class SetTrackingAction extends AbstractRepoAction {
	private final TrackingHelper trackingHelper = new TrackingHelper();

	public SetTrackingAction(@NotNull RepoView view) {
		super(view);
	}

	@Override
	public boolean isEnabled(@NotNull ActionContext selection) {
		BranchItem branch = selectBranch(selection);
		// Enabling depends on the selected ref as well as the branch, since the helper is given
		// both.
		return trackingHelper.canSet(branch, selection.getRef());
	}

	@Override
	public boolean isVisible(@NotNull ActionContext selection) {
		// Hidden for anything other than a branch selection, so the helper is only asked about
		// branches.
		if (selection.isBranchSelection()) {
			return trackingHelper.supportsTracking(selectBranch(selection));
		}

		return false;
	}

	@Override
	public void perform(@NotNull ActionContext selection) {
		// Returns without action when requireSelection fails, leaving the helper uncalled.
		if (!selection.requireSelection("Select the branch for which to set tracking.", true, true, false)) {
			return;
		}

		BranchItem branch = selectBranch(selection);

		trackingHelper.set(branch, selection.getRef(), view);
	}

	@NotNull
	private BranchItem selectBranch(@NotNull ActionContext selection) {
		return selection.getBranch(true);
	}
}

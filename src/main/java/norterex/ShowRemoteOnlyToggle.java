/*
 * A checkable action that flips the resolver's show-remote-only flag and refreshes the view; its
 * checked state reads that flag, and nothing is written to preferences here.
 */
package norterex;

final class ShowRemoteOnlyToggle extends ActionBase {
	final ViewRefresher navigator;
	final BranchTreeProvider branchModel;

	ShowRemoteOnlyToggle(BranchTreeProvider branchModel, ViewRefresher navigator) {
		this.branchModel = branchModel;
		this.navigator = navigator;
		setEnabled(true);
		setCheckable(true);
	}

	protected @Override boolean isChecked() {
		return branchModel.refTypeResolver.getShowRemoteOnly();
	}

	protected @Override void execute() {
		branchModel.refTypeResolver.setShowRemoteOnly(!branchModel.refTypeResolver.getShowRemoteOnly());
		navigator.refresh("branches.showRemoteOnly");
	}
}

/*
 * A checkable action that flips the model's sectionizeCompact flag, saves it to preferences and
 * refreshes the view; each new instance appends itself to the given list.
 */
package norterex;

import java.util.List;

final class SectionizeCompactToggle extends ActionBase {
	final List list;
	final Preferences settings;
	final ViewRefresher navigator;
	final BranchTreeProvider branchModel;

	SectionizeCompactToggle(BranchTreeProvider branchModel, List list, Preferences settings, ViewRefresher navigator) {
		this.branchModel = branchModel;
		this.list = list;
		this.settings = settings;
		this.navigator = navigator;
		setEnabled(true);
		setCheckable(true);
		initialize();
		list.add(this);
	}

	/** The checked state follows the sectionizeCompact flag, which execute flips. */
	protected @Override boolean isChecked() {
		return branchModel.sectionizeCompact;
	}

	protected @Override void execute() {
		// The flag is flipped first, so both the saved value and the refresh see the new state.
		branchModel.sectionizeCompact = !branchModel.sectionizeCompact;
		settings.setBoolean("branches.git.sectionize.compact", branchModel.sectionizeCompact);
		navigator.refresh("branches.sectionize");
	}
}

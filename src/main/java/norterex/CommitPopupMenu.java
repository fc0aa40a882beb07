/*
 * Builds the context menu for a file list. When the owner's anchor is the working tree it uses the
 * base LfsMenu behaviour; otherwise it uses a fixed list of commands. Each populate call
 * recomputes the filePopup and fileSelected flags, and createAction reads the values from the last
 * call. Tool actions offered outside the working tree are limited to file-applicable targets and
 * have their labels indented.
 */
package norterex;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class CommitPopupMenu extends LfsMenu {
	private boolean filePopup;
	private boolean fileSelected;
	final CommitSelection state;
	final ToolActionFactory toolFactory;
	final Labels owner;

	CommitPopupMenu(Labels owner, ActionMap actionContext, ToolConfig toolConfig, ToolActionFactory actionFactory, CommitSelection state, ToolActionFactory toolFactory) {
		super(actionContext, toolConfig, actionFactory);
		this.owner = owner;
		this.state = state;
		this.toolFactory = toolFactory;
	}

	@Override
	protected void populate(@NotNull ActionSet actionSet, @Nullable Point pos) {
		this.filePopup = this.owner.anchor == LogSource.WORKING_TREE;
		EditableCommit commit = this.state.getCommit();
		// fileSelected is true only for a merge commit; it lets tools skip the matchesRefs(false)
		// check in createAction.
		this.fileSelected = commit != null && commit.isMerge();
		if (this.filePopup) {
			super.populate(actionSet, pos);
		} else {
			actionSet.add(CommandIds.showChanges);
			actionSet.add(CommandIds.compareWithWorkingTree);
			actionSet.add(CommandIds.open);
			addTools(actionSet);
			actionSet.addSeparator();
			actionSet.add(CommandIds.saveAs);
			actionSet.add(CommandIds.log);
			actionSet.add(CommandIds.annotate);
			actionSet.add(CommandIds.investigate);
			actionSet.addSeparator();
			actionSet.add(CommandIds.copyPath);
			actionSet.add(CommandIds.copyRelativePath);
			actionSet.add(CommandIds.copyName);
		}
	}

	@Override
	public void populate(@NotNull Menu menu, @Nullable Point position) {
		super.populate(menu, position);
		// Tags the built menu under the data key "norterex.filePopup".
		menu.setData("norterex.filePopup", "true");
	}

	@Override
	@Nullable
	protected ToolAction createAction(@NotNull FileOpenSpec target) {
		if (this.filePopup) {
			return super.createAction(target);
		} else if (!target.isFileApplicable()) {
			return null;
		} else {
			// For a commit that is not a merge, a tool is offered only when the target matches
			// refs with false passed.
			if (!this.fileSelected && !target.matchesRefs(false)) {
				return null;
			}

			ToolAction action = this.toolFactory.createToolAction(target);
			if (action == null) {
				return null;
			} else {
				// Two leading spaces indent tool labels under the entries above them.
				action.setLabel("  " + action.getLabel());
				return action;
			}
		}
	}
}

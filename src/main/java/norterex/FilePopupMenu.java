/*
 * Builds the context menu for repository entries: open commands, tools, commit, ignore, log and
 * copy commands. Tool actions are limited to directory-applicable targets, and their labels are
 * indented by two spaces. Each built menu is tagged with the same data key that CommitPopupMenu
 * sets.
 */
package norterex;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class FilePopupMenu extends ToolContextMenu {
	final ToolActionFactory toolFactory;
	final Labels owner;

	FilePopupMenu(Labels owner, ActionMap actionContext, ToolConfig toolConfig, ToolActionFactory toolFactory) {
		super(actionContext, toolConfig);
		this.owner = owner;
		this.toolFactory = toolFactory;
	}

	@Override
	protected void populate(@NotNull ActionSet actionSet, @Nullable Point pos) {
		actionSet.add(CommandIds.repositoryOpen);
		actionSet.add(CommandIds.repositoryOpenInNewWindow);
		// Tools are added only when the open command was actually added to the set.
		if (actionSet.add(CommandIds.open)) {
			addTools(actionSet);
		}
		actionSet.addSeparator();
		actionSet.add(CommandIds.commit);
		actionSet.add(CommandIds.ignore);
		actionSet.add(CommandIds.log);
		actionSet.addSeparator();
		actionSet.add(CommandIds.copyName);
		actionSet.add(CommandIds.copyPath);
		actionSet.add(CommandIds.copyRelativePath);
	}

	@Override
	public void populate(@NotNull Menu menu, @Nullable Point position) {
		super.populate(menu, position);
		menu.setData("norterex.filePopup", "true");
	}

	@Override
	@Nullable
	protected ToolAction createAction(@NotNull FileOpenSpec target) {
		// Targets that do not apply to directories yield no action.
		if (!target.isDirectoryApplicable()) {
			return null;
		}
		ToolAction action = toolFactory.createToolAction(target);
		if (action == null) {
			return null;
		}

		action.setLabel("  " + action.getLabel());
		return action;
	}
}

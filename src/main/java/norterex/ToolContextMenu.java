/*
 * Base for context menus that list external tools. populate(Menu, Point) wraps the menu in an
 * ActionSet, lets the subclass fill it, and adds a "No items" label when nothing was added.
 * addTools turns each configured FileOpenSpec into an action through createAction and keeps only
 * non-null, applicable ones.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ToolContextMenu implements MenuSource {
	private final ActionMap context;
	private final ToolConfig toolConfig;
	/**
	 * Every action handed to the menu is held here until menuDisposed disposes it and removes it
	 * from the list.
	 */
	private final List<ToolAction> actions = new ArrayList<>();

	protected abstract void populate(@NotNull ActionSet actionSet, @Nullable Point position);

	@Nullable
	protected abstract ToolAction createAction(@NotNull FileOpenSpec spec);

	protected ToolContextMenu(@NotNull ActionMap context, @NotNull ToolConfig toolConfig) {
		this.context = context;
		this.toolConfig = toolConfig;
	}

	@Override
	public void populate(@NotNull Menu menu, @Nullable Point position) {
		ActionSet actionSet = new ActionSet(menu, context);
		populate(actionSet, position);
		final ActionMenuBuilder menuBuilder = actionSet.getMenu();
		if (menuBuilder.isEmpty()) {
			menuBuilder.addLabel("No items");
		}
		menuBuilder.getMenu();
	}

	@Override
	public void menuDisposed(@NotNull Menu menu) {
		disposeActions();
	}

	protected final void addTools(@NotNull ActionSet actionSet) {
		for (FileOpenSpec spec : toolConfig.getTools()) {
			ToolAction action = createAction(spec);
			if (action != null && action.isApplicable()) {
				addAction(action, actionSet.getMenu());
			}
		}
	}

	protected final void addAction(ToolAction action, ActionMenuBuilder menu) {
		actions.add(action);
		menu.addItem(action);
	}

	private void disposeActions() {
		for (Iterator<ToolAction> it = actions.iterator(); it.hasNext(); ) {
			ToolAction action = it.next();
			action.dispose();
			it.remove();
		}
	}
}

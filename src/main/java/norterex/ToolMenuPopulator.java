/*
 * Fills an existing menu with one item per configured tool each time a MenuShowEvent arrives
 * through accept or attach. Items it owns carry data under the TOOL_MARKER key, either their
 * ToolAction or, for the placeholder, the marker string itself, so refresh removes and rebuilds
 * only those and leaves other items in place. Unlike ToolContextMenu, it adds every non-null
 * action without an applicability check.
 */
package norterex;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ToolMenuPopulator implements Consumer {

	private static final String TOOL_MARKER = "miratra.tool";

	private final ToolConfig toolConfig;
	private final Set<ToolAction> createdTools = new HashSet<>();
	private Menu menu;

	protected ToolMenuPopulator(@NotNull ToolConfig toolConfig) {
		this.toolConfig = toolConfig;
	}

	public void attach(@NotNull MenuShowEvent event) {
		menu = event.getMenu();
		refresh();
	}

	public void refresh() {
		if (menu == null) {
			return;
		}
		Object toolMarker;
		TabOrderGroup focusGroup = TabOrderGroup.getInstance();
		int i = menu.getItemCount();
		// Walks from the last index down, because disposing an item shifts the indices of the
		// items after it.
		while (i --> 0) {
			MenuItem item = menu.getItem(i);
			toolMarker = item.getData(TOOL_MARKER);
			if (toolMarker instanceof ToolAction) {
				ToolAction menuItem = (ToolAction) toolMarker;
				menuItem.dispose();
				item.dispose();
			} else if (toolMarker == TOOL_MARKER) {
				item.dispose();
			} else {
				focusGroup.add(item);
			}
		}
		createdTools.clear();
		boolean noneApplicable = true;

		List<FileOpenSpec> tools = toolConfig.getTools();
		for (FileOpenSpec spec : tools) {
			ToolAction action = createAction(spec);
			if (action == null) {
				continue;
			}
			createdTools.add(action);
			MenuItem item = MenuItemFactory.create(action, menu);
			item.setData(TOOL_MARKER, action);
			focusGroup.add(item);
			noneApplicable = false;
		}
		focusGroup.finish();

		if (noneApplicable) {
			MenuItem item = new MenuItem(menu, SWT.PUSH);
			item.setText("<No tool configured>");
			item.setEnabled(false);
			item.setData(TOOL_MARKER, TOOL_MARKER);
		}
	}

	@Nullable
	protected abstract ToolAction createAction(@NotNull FileOpenSpec spec);

	public Set<ToolAction> getCreatedTools() {
		return Collections.unmodifiableSet(createdTools);
	}

	@Override
	public void accept(@NotNull Object event) {
		// An event of any other type fails with ClassCastException.
		attach((MenuShowEvent)event);
	}
}

/*
 * An action that starts in the off state. Executing it clears the application's resource manager.
 * Its tool tip reports how many entries are in the resource cache captured at construction.
 */
package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ActionStateTask extends ActionBase {
	final ApplicationContext context;

	ActionStateTask(ApplicationContext context) {
		this.context = context;
		setCache(context.getResourceManager().getCache());
		setState(ActionState.off);
	}

	/**
	 * The cached resources that executing releases; the tool tip tells how many there are.
	 */
	@Nullable
	private Map<String, Object> cache;

	private void setCache(@NotNull Map<String, Object> cache) {
		this.cache = cache;
	}

	@Override
	@Nullable
	public String getToolTip() {
		final Map<String, Object> resources = cache;
		// The count is read from the captured map each time the tool tip is asked for. The
		// inherited tool tip is used only while no cache is set.
		return resources != null ? "Releases the " + resources.size() + " cached resources." : super.getToolTip();
	}

	@Override
	protected void execute() {
		context.getResourceManager().clear();
	}
}

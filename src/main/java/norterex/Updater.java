/*
 * Abstract base for updaters that take a possibly null node list with an action set, and can
 * refresh.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class Updater {
	public abstract void update(@Nullable List nodes, @NotNull ActionSet actionSet);

	public abstract void refresh();

	protected Updater() {
	}
}

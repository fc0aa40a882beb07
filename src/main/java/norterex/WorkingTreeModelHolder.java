package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Provides access to the current working tree model and a snapshot.
 */
public interface WorkingTreeModelHolder
{
	/**
	 * Null while no model is available.
	 */
	@Nullable WorkingTreeModel getCurrentModel();

	@NotNull WorkingTreeSnapshot getSnapshot();
}

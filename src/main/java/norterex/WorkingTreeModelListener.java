/*
 * Supplies a listener's model and receives each change; the previous model may be null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface WorkingTreeModelListener
{
	@NotNull WorkingTreeModel getModel();

	void onModelChanged(@Nullable WorkingTreeModel lastModel, @NotNull WorkingTreeModel model);
}

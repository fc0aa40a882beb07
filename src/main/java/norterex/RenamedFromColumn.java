/*
 * A column that shows, for a renamed entry, its source name and similarity, and is blank for
 * entries without rename info.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RenamedFromColumn extends TextValueColumn<Object>
{
	/*
	 * Construction
	 */

	public RenamedFromColumn()
	{
		super("Renamed From");
	}

	/*
	 * Implementation
	 */

	@Nullable
	public String getRenamedFromText(@NotNull ItemDescriptor descriptor)
	{
		final RenameInfo renameInfo = ((ScanFilters) descriptor).getRenameInfo();
		if (renameInfo == null) {
			return null;
		}
		final String sourceName = renameInfo.getSourceName();
		// For example, source "old.txt" with similarity 87 gives "old.txt (87%)".
		return sourceName + " (" + renameInfo.getSimilarity() + "%)";
	}

	@Override
	protected boolean isSortable()
	{
		return false;
	}

	@Nullable
	@Override
	public String getText(@NotNull Object obj)
	{
		return getRenamedFromText((ItemDescriptor) obj);
	}
}

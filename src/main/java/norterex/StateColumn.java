/*
 * Combines index and working-tree state into one label, taking parts of the text from
 * IndexStateColumn and WorkingTreeStateColumn. getStateText uses the entry's real index status.
 * getShortStateText first folds every status except conflicted to unchanged;
 * WorkingTreeStateColumn shows this short form. compareStates separates conflicted entries from
 * the rest, then compares by working-tree state and finally by index status.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class StateColumn extends TextValueColumn<Object>
{
	/*
	 * Rendering
	 */

	@Nullable
	public static String getStateText(@NotNull ScanFilters entry)
	{
		return describeState(entry, entry.getIndexStatus(), entry.getIndexStatusType());
	}

	@Nullable
	public static String getShortStateText(ScanFilters entry)
	{
		IndexStatus indexType = entry.getIndexStatus();
		// For example, an added or staged entry is described as if unchanged, so describeState
		// takes its unchanged or working-tree paths.
		if (indexType != IndexStatus.conflicted) {
			indexType = IndexStatus.unchanged;
		}
		return describeState(entry, indexType, entry.getIndexStatusType());
	}

	@Nullable
	public static String describeState(@NotNull ScanFilters entry, @Nullable IndexStatus indexType, @Nullable IndexStatusType type)
	{
		final RenameInfo renameInfo = entry.getRenameInfo();
		// Rename info is decided first. A missing rename source with no index status, or an
		// untracked rename target, uses the working-tree text. A modified or as-HEAD target reads
		// "Renamed (modified)", and everything else uses the index label.
		if (renameInfo != null) {
			if (renameInfo.isRenameSource()) {
				if (type == IndexStatusType.MISSING && indexType == null) {
					return WorkingTreeStateColumn.describeWorkingState(entry);
				}
				return IndexStateColumn.getStatusLabel(entry);
			}
			else {
				if (type == IndexStatusType.UNTRACKED) {
					return WorkingTreeStateColumn.describeWorkingState(entry);
				}
				if (type == IndexStatusType.MODIFIED || type == IndexStatusType.AS_HEAD) {
					return "Renamed (modified)";
				}
				return IndexStateColumn.getStatusLabel(entry);
			}
		}
		// Conflicted and removed entries show only the index label.
		if (indexType == IndexStatus.conflicted || indexType == IndexStatus.removed) {
			return IndexStateColumn.getStatusLabel(entry);
		}
		WorkingTreeStatusType treeType = entry.getWorkingTreeStatus();
		if (indexType == IndexStatus.added || indexType == IndexStatus.intentToAdd) {
			// For added or intent-to-add entries, the working-tree text is appended after the
			// index label unless the working copy matches the index.
			if (type == IndexStatusType.AS_INDEX || treeType == WorkingTreeStatusType.UNCHANGED) {
				return IndexStateColumn.getStatusLabel(entry);
			}
			return IndexStateColumn.getStatusLabel(entry) + " " + WorkingTreeStateColumn.describeWorkingState(entry);
		}
		// For staged entries: "Staged" when the working tree matches the index, "Staged, WT as
		// HEAD" when it matches HEAD, otherwise "Staged " plus the working-tree text.
		if (indexType == IndexStatus.modified) {
			if (type == IndexStatusType.AS_INDEX || treeType == WorkingTreeStatusType.UNCHANGED) {
				return "Staged";
			}
			else if (type == IndexStatusType.AS_HEAD) {
				return "Staged, WT as HEAD";
			}
			return "Staged " + WorkingTreeStateColumn.describeWorkingState(entry);
		}
		// An unchanged or null index status with an unchanged tree prints the unchanged constant;
		// every remaining case falls back to the working-tree text.
		if (indexType == IndexStatus.unchanged || indexType == null) {
			if (treeType == WorkingTreeStatusType.UNCHANGED) {
				return IndexStatus.unchanged.toString();
			}
		}
		return WorkingTreeStateColumn.describeWorkingState(entry);
	}

	public static int compareStates(@NotNull ScanFilters entry1, @NotNull ScanFilters entry2, boolean ascending)
	{
		IndexStatus type1 = entry1.getIndexStatus();
		IndexStatus type2 = entry2.getIndexStatus();
		// Whether an entry is conflicted is compared without the ascending flag, while the later
		// keys receive it. Conflicted entries therefore stay on the same side in either direction.
		int delta = Comparators.compare(type1 == IndexStatus.conflicted, type2 == IndexStatus.conflicted);
		if (delta == 0) {
			delta = WorkingTreeStateColumn.compareWorkingState(entry1, entry2, ascending);
			if (delta == 0) {
				delta = IndexStateColumn.compareStatus(entry1, entry2, ascending);
			}
		}
		return delta;
	}

	/*
	 * Construction
	 */

	public StateColumn()
	{
		super("State");
	}

	@Nullable
	public String describe(@NotNull ItemDescriptor descriptor)
	{
		return getStateText((ScanFilters) descriptor);
	}

	public int compare(@NotNull ItemDescriptor descriptor1, @NotNull ItemDescriptor descriptor2, boolean ascending)
	{
		return compareStates((ScanFilters) descriptor1, (ScanFilters) descriptor2, ascending);
	}

	@Override
	protected boolean isSortable()
	{
		return false;
	}

	/*
	 * Wrapper methods
	 */

	@Nullable
	@Override
	public String getText(@NotNull Object obj)
	{
		return describe((ItemDescriptor) obj);
	}

	@Override
	public int compare(@NotNull Object obj1, @NotNull Object obj2, boolean ascending)
	{
		return compare((ItemDescriptor) obj1, (ItemDescriptor) obj2, ascending);
	}
}

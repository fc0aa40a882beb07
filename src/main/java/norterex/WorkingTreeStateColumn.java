/*
 * Describes and sorts entries by working-tree state. A static initializer draws ranks from one
 * running counter into two maps, stateOrder for IndexStatusType and changeOrder for
 * WorkingTreeStatusType, so values of both enums share one scale. describeWorkingState builds the
 * label from the entry's StatusFlags, or from the working-tree status when there are no flags.
 * compareWorkingState compares by that rank, then by stageRank, then by lockRank.
 */
package norterex;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class WorkingTreeStateColumn extends TextValueColumn<Object>
{
	/*
	 * Order of IndexStatusType and WorkingTreeStatusType
	 */

	private static final JdkLogger fileTableSetting = LoggerFactory.getLogger("norterex.file.table");

	/**
	 * The looked-up Integer is unboxed in compareWorkingState, so any value that reaches it must
	 * have a rank.
	 */
	private static final Map stateOrder = new HashMap();
	private static final Map changeOrder = new HashMap();

	static {
		// Insertion order is rank. For example, tree UNKNOWN is 0, tree MISSING 1, INACCESSIBLE 2,
		// index MISSING 3 and tree MODIFIED 5, so an unflagged UNKNOWN entry ranks below every
		// flagged one.
		int n = 0;

		changeOrder.put(WorkingTreeStatusType.UNKNOWN, n++);
		changeOrder.put(WorkingTreeStatusType.MISSING, n++);

		stateOrder.put(IndexStatusType.INACCESSIBLE, n++);
		stateOrder.put(IndexStatusType.MISSING, n++);
		stateOrder.put(IndexStatusType.UNTRACKED, n++);

		changeOrder.put(WorkingTreeStatusType.MODIFIED, n++);
		stateOrder.put(IndexStatusType.MODIFIED, n++);
		stateOrder.put(IndexStatusType.AS_HEAD, n++);

		changeOrder.put(WorkingTreeStatusType.ASSUMED_MODIFIED, n++);
		changeOrder.put(WorkingTreeStatusType.ASSUMED_UNCHANGED, n++);
		stateOrder.put(IndexStatusType.ASSUMED_MODIFIED, n++);
		stateOrder.put(IndexStatusType.ASSUMED_UNCHANGED, n++);
		stateOrder.put(IndexStatusType.AS_INDEX, n++);
		stateOrder.put(IndexStatusType.DELETED, n++);

		changeOrder.put(WorkingTreeStatusType.UNCHANGED, n++);
		changeOrder.put(WorkingTreeStatusType.NESTED_ROOT, n++);
		changeOrder.put(WorkingTreeStatusType.SKIPPED, n++);
		changeOrder.put(WorkingTreeStatusType.URL_MISMATCH, n++);
		changeOrder.put(WorkingTreeStatusType.EMPTY, n++);
		changeOrder.put(WorkingTreeStatusType.INACTIVE, n++);
		stateOrder.put(IndexStatusType.UNCHANGED, n++);

		changeOrder.put(WorkingTreeStatusType.UNINITIALIZED, n++);

		stateOrder.put(IndexStatusType.SKIPPED, n++);
		stateOrder.put(IndexStatusType.IGNORED, n++);

		// When Environment.DEBUG is set, this checks that every value in each enum's ALL set
		// received a rank.
		if (Environment.DEBUG) {
			for (IndexStatusType type : (Set<IndexStatusType>) IndexStatusType.ALL) {
				Assertions.assertTrue(stateOrder.get(type) != null);
			}
			for (WorkingTreeStatusType status : (Set<WorkingTreeStatusType>) WorkingTreeStatusType.ALL) {
				Assertions.assertTrue(changeOrder.get(status) != null);
			}
		}
	}

	/*
	 * Rendering
	 */

	public static String describeWorkingState(@NotNull ScanFilters entry)
	{
		final StatusFlags flags = entry.getFlags();
		// Without flags, the working-tree status must be non-null, and UNCHANGED is shown with the
		// AS_INDEX text.
		if (flags == null) {
			final WorkingTreeStatusType treeType = Assertions.requireNonNull(entry.getWorkingTreeStatus());
			if (treeType == WorkingTreeStatusType.UNCHANGED) {
				return IndexStatusType.AS_INDEX.toString();
			}
			return treeType.toString();
		}
		final IndexStatusType statusType = flags.getType();
		final RenameInfo renameInfo = entry.getRenameInfo();
		// Only a missing rename source and an untracked rename target get fixed rename labels;
		// other rename cases fall through.
		if (renameInfo != null) {
			if (renameInfo.isRenameSource() && statusType == IndexStatusType.MISSING) {
				return "Rename source (missing)";
			}
			if (!renameInfo.isRenameSource() && statusType == IndexStatusType.UNTRACKED) {
				return "Renamed (untracked)";
			}
		}
		if (entry.getIndexStatus() == IndexStatus.intentToAdd) {
			return "Intent to Add";
		}
		if (statusType == IndexStatusType.AS_HEAD || statusType == IndexStatusType.MODIFIED) {
			final boolean intentToAdd = flags.isIntentToAdd();
			final boolean hasAssumeValid = flags.isAssumeValid();
			if (!hasAssumeValid || intentToAdd) {
				final boolean skipWorktree = flags.isSkipWorktree();
				final StringBuilder sb = new StringBuilder();
				sb.append(statusType.toString());
				sb.append(" (");
				// The outer test means assume-valid reaches here only together with intent-to-add.
				// No flags gives "EOLs only, not stageable". Assume-valid gives "Content and File
				// Mode". Skip-worktree gives "EOLs and File Mode" with intent-to-add and "EOLs
				// only" without. Intent-to-add alone gives "File Mode".
				if (!hasAssumeValid && !intentToAdd && !skipWorktree) {
					sb.append("EOLs only, not stageable");
				}
				else if (hasAssumeValid) {
					sb.append("Content and File Mode");
				}
				else if (skipWorktree) {
					sb.append("EOLs");
					if (intentToAdd) {
						sb.append(" and File Mode");
					}
					else {
						sb.append(" only");
					}
				}
				else {
					sb.append("File Mode");
				}
				sb.append(")");
				return sb.toString();
			}
		}
		return statusType.toString();
	}

	public static int compareWorkingState(@NotNull ScanFilters entry1, @NotNull ScanFilters entry2, boolean ascending)
	{
		final StatusFlags flags1 = entry1.getFlags();
		final StatusFlags flags2 = entry2.getFlags();
		WorkingTreeStatusType type1 = entry1.getWorkingTreeStatus();
		WorkingTreeStatusType type2 = entry2.getWorkingTreeStatus();
		IndexStatusType state1 = (flags1 != null ? flags1.getType() : null);
		IndexStatusType state2 = (flags2 != null ? flags2.getType() : null);
		// A flagged entry is ranked by its IndexStatusType and an unflagged one by its
		// WorkingTreeStatusType. For example, unflagged UNKNOWN (0) against flagged MODIFIED (6)
		// gives a negative delta.
		int delta = Comparators.compare(state1 != null ? ((Integer) stateOrder.get(state1)).intValue() : ((Integer) changeOrder.get(type1)).intValue(),
										state2 != null ? ((Integer) stateOrder.get(state2)).intValue() : ((Integer) changeOrder.get(type2)).intValue());
		if (delta == 0) {
			// Ties are broken by stageRank only when both entries are flagged modified or as-HEAD.
			if (flags1 != null && flags2 != null && (state1 == IndexStatusType.AS_HEAD || state1 == IndexStatusType.MODIFIED) &&
				(state2 == IndexStatusType.AS_HEAD || state2 == IndexStatusType.MODIFIED)) {
				final int stagedFlags1 = stageRank(flags1);
				final int stagedFlags2 = stageRank(flags2);
				delta = Comparators.compare(stagedFlags1, stagedFlags2);
			}
		}
		if (delta == 0) { // rename-related entries, in reversed rank order
			delta = -Comparators.compare(lockRank(entry1.getRenameInfo(), state1), lockRank(entry2.getRenameInfo(), state2));
		}
		// The ascending flag is applied once, to whichever key decided.
		return Comparators.compare(delta, ascending);
	}

	/*
	 * Construction
	 */

	public WorkingTreeStateColumn()
	{
		this("Working Tree State");
	}

	public WorkingTreeStateColumn(String title)
	{
		super(title);
	}

	@Nullable
	public String describe(@NotNull ItemDescriptor descriptor)
	{
		// The short text is used, so this column never shows an added or staged index label.
		return StateColumn.getShortStateText((ScanFilters) descriptor);
	}

	public int compare(@NotNull ItemDescriptor descriptor1, @NotNull ItemDescriptor descriptor2, boolean ascending)
	{
		return compareWorkingState((ScanFilters) descriptor1, (ScanFilters) descriptor2, ascending);
	}

	@Override
	protected boolean isSortable()
	{
		return false;
	}

	/**
	 * Ranks flag combinations: assume-valid alone 0, assume-valid with intent-to-add 1,
	 * skip-worktree with intent-to-add 2, skip-worktree alone 3, and anything else 4.
	 */
	private static int stageRank(StatusFlags flags)
	{
		final boolean intentToAdd = flags.isIntentToAdd();
		final boolean assumeValid = flags.isAssumeValid();
		if (assumeValid && !intentToAdd) {
			return 0;
		}
		else if (assumeValid) {
			return 1;
		}
		else if (flags.isSkipWorktree()) {
			return intentToAdd ? 2 : 3;
		}
		else {
			return 4;
		}
	}

	/**
	 * Returns 1 for a missing rename source, 2 for an untracked rename target, and 0 otherwise,
	 * including when either argument is null. The caller negates the comparison, so a higher rank
	 * compares as smaller.
	 */
	private static int lockRank(@Nullable RenameInfo renameInfo, @Nullable IndexStatusType state)
	{
		if (renameInfo == null || state == null) {
			return 0;
		}
		else if (renameInfo.isRenameSource() && state == IndexStatusType.MISSING) {
			return 1;
		}
		else if (!renameInfo.isRenameSource() && state == IndexStatusType.UNTRACKED) {
			return 2;
		}
		else {
			return 0;
		}
	}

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

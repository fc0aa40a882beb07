/*
 * Table column that shows and orders rows by their index status. getText and compare cast each row
 * to ScanFilters and defer to the static getStatusLabel and compareStatus, which other code can
 * call directly; isSortable reports false.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class IndexStateColumn extends TextValueColumn<StatusRow> {

	/**
	 * Checks in order: no index status gives null; a conflicted status with a flag gives "status
	 * (flag)" from both toString values; a removed rename source gives "Rename source" and an
	 * added rename target "Renamed"; modified shows as "Staged"; anything else uses the status's
	 * own toString.
	 */
	public static @Nullable String getStatusLabel(@NotNull ScanFilters filters) {
		IndexStatus indexStatus = filters.getIndexStatus();
		if (indexStatus == null) {
			return null;
		}

		StatusFlag statusFlag = filters.getStatusFlag();
		if ((indexStatus == IndexStatus.conflicted) && (statusFlag != null)) {
			return indexStatus.toString() + " (" + statusFlag.toString() + ")";
		}

		RenameInfo renameInfo = filters.getRenameInfo();
		if (renameInfo != null) {
			if (renameInfo.isSource() && (indexStatus == IndexStatus.removed)) {
				return "Rename source";
			}

			if (!renameInfo.isSource() && (indexStatus == IndexStatus.added)) {
				return "Renamed";
			}
		}

		if (indexStatus == IndexStatus.modified) {
			return "Staged";
		}

		return indexStatus.toString();
	}

	
	/**
	 * Orders first by status index. Ties between two conflicted rows go to the flags, compared
	 * negated, then to the flag codes when both flags exist. Remaining ties go to the rename rank,
	 * also negated, so rename target (2), rename source (1) and other rows (0) fall opposite to
	 * their plain rank order. reversed is applied only to the final result.
	 */
	public static int compareStatus(@NotNull ScanFilters filters1, @NotNull ScanFilters filters2, boolean reversed) {
		IndexStatus indexStatus1 = filters1.getIndexStatus();
		IndexStatus indexStatus2 = filters2.getIndexStatus();

		if ((indexStatus1 == null) || (indexStatus2 == null)) {
			return Comparators.compare(indexStatus1, indexStatus2);
		}

		int steps = Comparators.compare(indexStatus1.getIndex(), indexStatus2.getIndex());

		if ((steps == 0) && (indexStatus1 == IndexStatus.conflicted)) {
			StatusFlag statusFlag1 = filters1.getStatusFlag();
			StatusFlag statusFlag2 = filters2.getStatusFlag();
			steps = -Comparators.compare(statusFlag1, statusFlag2);

			if ((steps == 0) && (statusFlag1 != null) && (statusFlag2 != null)) {
				steps = Comparators.compare(statusFlag1.getCode(), statusFlag2.getCode());
			}
		}

		if (steps == 0) {
			steps = -Comparators.compare(
					getIndexRank(filters1.getRenameInfo(), indexStatus1),
					getIndexRank(filters2.getRenameInfo(), indexStatus2));
		}

		return Comparators.applyOrder(steps, reversed);
	}
	
	
	/**
	 * 1 for a removed rename source, 2 for an added rename target, 0 otherwise, including when
	 * either argument is null.
	 */
	private static int getIndexRank(@Nullable RenameInfo renameInfo, @Nullable IndexStatus indexStatus) {
		return ((renameInfo != null) && (indexStatus != null)) ?
				((renameInfo.isSource() && (indexStatus == IndexStatus.removed)) ? 1 :
						((!renameInfo.isSource() && (indexStatus == IndexStatus.added)) ? 2 : 0)) :
							0;
	}
	
	public IndexStateColumn() {
		this("Index State");
	}
	
	public IndexStateColumn(String name) {
		super(name);
	}

	@Override
	public @Nullable String getText(@NotNull StatusRow row) {
		return getStatusLabel((ScanFilters) row);
	}

	@Override
	public int compare(@NotNull StatusRow row1, @NotNull StatusRow row2, boolean reversed) {
		return compareStatus((ScanFilters) row1, (ScanFilters) row2, reversed);
	}

	@Override
	protected boolean isSortable() {
		return false;
	}

}

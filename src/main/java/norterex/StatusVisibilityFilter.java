/*
 * Decides which status rows are shown, using the VisibilityOptions and the enabled flag of
 * CommitViewOptions. resolveRowVisibility extracts a row's index, worktree and other status plus
 * whether it is a rename source, and resolveStatusVisibility applies rules in a fixed order where
 * the first hit picks the hidden reason. classify runs this over every item of a LogContext,
 * filling the caller's lists and map. isIncluded is a separate static check on a VisibilityMode.
 */
package norterex;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StatusVisibilityFilter extends RowFilter<ScanFilters> {

	/**
	 * ALL is always included. Otherwise an entry outside a parent scan is excluded whenever
	 * unmodified entries are hidden; untracked, ignored and skipped modes follow their own option,
	 * and any other mode is included.
	 */
	public static boolean isIncluded(@NotNull VisibilityMode mode, @NotNull VisibilityOptions options, boolean parentScan) {
		if (mode == VisibilityMode.ALL) {
			return true;
		}

		if (!parentScan && !options.isShowUnmodified()) {
			return false;
		}

		if (mode == VisibilityMode.UNTRACKED) {
			return options.isShowUntracked();
		}

		if (mode == VisibilityMode.IGNORED) {
			return options.isShowIgnored();
		}

		if (mode == VisibilityMode.SKIPPED) {
			return options.isShowSkipped();
		}

		return true;
	}

	private final VisibilityOptions options;
	private final CommitViewOptions config;
	
	public StatusVisibilityFilter(VisibilityOptions options, CommitViewOptions config) {
		this.options = options;
		this.config = config;
	}
	
	/**
	 * Splits the rows of the context into the shown ones and the ones the filter text is applied
	 * to, and records each row's visibility. Hidden rows stay available to the filter when
	 * filterHidden is set.
	 */
	@NotNull
	public IndexRange classify(@NotNull LogContext context, @NotNull List shown, @NotNull List filterable, boolean filterHidden,
			@NotNull Map visibilities) {
		// Counts hidden rows; the count becomes the second value of the returned range.
		int hidden = 0;
		for (Object item : context.getItems()) {
			final RowVisibility visibility = resolveRowVisibility((ScanFilters) item, context);
			visibilities.put(item, visibility);
			if (visibility == RowVisibility.visible) {
				shown.add(item);
				filterable.add(item);
			} else {
				hidden++;
				if (filterHidden) {
					filterable.add(item);
				}
			}
		}
		return IndexRange.of(0, hidden, 0);
	}

	@Override
	protected @NotNull RowVisibility resolveRowVisibility(@NotNull ScanFilters filters, @Nullable Object context) {
		final RenameInfo renameInfo = filters.getRenameInfo();
		return resolveStatusVisibility(filters.getIndexStatus(), filters.getIndexStatusType(), filters.getWorkingTreeStatus(),
				((renameInfo != null) && renameInfo.isSource()));
	}

	/**
	 * Rule order matters: an INACTIVE entry with unchanged index escapes the first block through
	 * its explicit exclusion and is reported further down as invisible_ignored instead of
	 * invisible_unchanged.
	 */
	@NotNull RowVisibility resolveStatusVisibility(@Nullable IndexStatus indexStatus, @Nullable IndexStatusType worktreeStatus, @Nullable WorkingTreeStatusType otherStatus, boolean renameSource) {
		if (((indexStatus == null) || (indexStatus == IndexStatus.unchanged)) && !options.isShowUnmodified())
		{
			if (IndexStatusType.isClean(worktreeStatus) && !IndexStatusType.ASSUMED_SET.contains(worktreeStatus)) {
				return RowVisibility.invisible_unchanged;
			}
			if (WorkingTreeStatusType.isHidden(otherStatus, false) && (otherStatus != WorkingTreeStatusType.INACTIVE)) {
				return RowVisibility.invisible_unchanged;
			}
		}

		// Assumed entries pass the first block because of the ASSUMED_SET check; here they are
		// hidden only when both assumed and unmodified entries are turned off.
		if (!options.isShowAssumed() && !options.isShowUnmodified()) {
			if ((indexStatus == IndexStatus.unchanged) && IndexStatusType.ASSUMED_SET.contains(worktreeStatus)) {
				return RowVisibility.invisible_unchanged;
			}
		}

		if (!options.isShowUntracked()) {
			if (((indexStatus == null) && (worktreeStatus == IndexStatusType.UNTRACKED))
					|| (otherStatus == WorkingTreeStatusType.NESTED_ROOT)) {
				// A nested root is always invisible_modified; a plain untracked entry becomes
				// invisible_unchanged only when config is disabled.
				return ((!config.isEnabled()) && (otherStatus != WorkingTreeStatusType.NESTED_ROOT)) ?
								RowVisibility.invisible_unchanged : RowVisibility.invisible_modified;
			}
		}

		if (!options.isShowIgnored()) {
			if (worktreeStatus == IndexStatusType.IGNORED) {
				return RowVisibility.invisible_ignored;
			}

			if ((otherStatus == WorkingTreeStatusType.INACTIVE) &&
					((indexStatus == null) || (indexStatus == IndexStatus.unchanged))) {
				return RowVisibility.invisible_ignored;
			}
		}
		
		// Only rename sources are hidden here; a rename target is not affected by this option.
		if (!options.isShowRenamed()) {
			if (renameSource) {
				return RowVisibility.invisible_unchanged;
			}
		}

		if (!options.isShowSkipped()) {
			if (worktreeStatus == IndexStatusType.SKIPPED) {
				return RowVisibility.invisible_unchanged;
			}

			if (otherStatus == WorkingTreeStatusType.SKIPPED) {
				return RowVisibility.invisible_unchanged;
			}
		}

		return RowVisibility.visible;
	}
}

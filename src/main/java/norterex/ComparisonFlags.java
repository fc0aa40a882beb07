/*
 * Reduces one status row to three flags, computed once at construction, from which
 * ComparisonController picks a CompareMode.
 */
package norterex;

final class ComparisonFlags {
    protected final boolean hasWorkingChange;
    protected final boolean hasIndexChange;
    protected final boolean isUnmerged;

    ComparisonFlags(ScanFilters filter) {
        this.hasWorkingChange = IndexStatusType.isChanged(filter.getIndexStatusType()) || filter.getIndexStatusType() == IndexStatusType.ASSUMED_MODIFIED || filter.getWorkingStatusType() == WorkingTreeStatusType.MODIFIED;
        IndexStatus status = filter.getIndexStatus();
        this.hasIndexChange = status == IndexStatus.modified || status == IndexStatus.removed || status == IndexStatus.conflicted || status == IndexStatus.added;
        this.isUnmerged = status == IndexStatus.conflicted;
        // isUnmerged implies hasIndexChange because conflicted is one of the index-change
        // statuses, so this check holds by construction.
        if (!this.hasIndexChange) {
            Assertions.check(!this.isUnmerged);
        }

    }
}

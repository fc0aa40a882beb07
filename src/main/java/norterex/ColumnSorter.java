package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The combined working tree and index state of the files in the mixed table.
 */
final class ColumnSorter extends BaseType {
    ColumnSorter() {
        super("State");
    }

    @Override
    protected boolean allowsNull() {
        return false;
    }

    @Override
    public String formatObject(@NotNull Object value) {
        // A commit's file shows how the commit changed it.
        return value instanceof WorkingTreeEntry ? StateColumn.getStateText((ScanFilters) value)
               : value instanceof TrackedFile ? String.valueOf(((TrackedFile) value).getStatusKind()) : "?";
    }

    @Override
    public int compareObjects(@NotNull Object value1, @NotNull Object value2, boolean ascending) {
        return value1 instanceof WorkingTreeEntry && value2 instanceof WorkingTreeEntry
               ? StateColumn.compareStates((ScanFilters) value1, (ScanFilters) value2, ascending) : 0;
    }
}

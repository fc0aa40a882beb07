package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The index state of the files in the index table.
 */
final class IndexContent extends BaseType {
    IndexContent() {
        super("Index");
    }

    @Override
    protected boolean allowsNull() {
        return false;
    }

    @Override
    public String formatObject(@NotNull Object value) {
        // Only commits have an index state; other rows show "?".
        return value instanceof WorkingTreeEntry ? IndexStateColumn.getStatusLabel((ScanFilters) value) : "?";
    }

    @Override
    public int compareObjects(@NotNull Object value1, @NotNull Object value2, boolean ascending) {
        return value1 instanceof WorkingTreeEntry && value2 instanceof WorkingTreeEntry
               ? IndexStateColumn.compareStatus((ScanFilters) value1, (ScanFilters) value2, !ascending) : 0;
    }
}

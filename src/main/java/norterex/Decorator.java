package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The size of the files in the working tree.
 */
final class Decorator extends BaseType {
    Decorator() {
        super("Size");
    }

    private static long getSize(@NotNull Object value) {
        // Only working tree entries have a size; other rows sort first.
        return value instanceof WorkingTreeEntry ? ((WorkingTreeEntry) value).getSize() : -1L;
    }

    @Override
    public String formatObject(@NotNull Object value) {
        final long size = getSize(value);
        return size >= 0 ? SizeColumn.format(size) : "";
    }

    @Override
    public int compareObjects(@NotNull Object value1, @NotNull Object value2, boolean ascending) {
        return Comparators.applyOrder(Long.compare(getSize(value1), getSize(value2)), ascending);
    }
}

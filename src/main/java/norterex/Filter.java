/*
 * Formats and sorts log files by the parent path of the item that Builder.resolveItem returns for
 * them with the labels; formatObject and compareObjects share getDirectory, so the column's text
 * and its order agree.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The directory of each file, relative to the path the log is filtered to.
 */
final class Filter extends BaseType {
    @NotNull
    private final Labels labels;

    Filter(@NotNull Labels labels) {
        super("Relative Directory");
        this.labels = labels;
    }

    @NotNull
    private String getDirectory(@NotNull LogFile file) {
        final RepoPath parent = Builder.resolveItem(file, labels).getParent();
        // An item without a parent yields an empty directory rather than null, so neither
        // formatting nor comparing needs a null case.
        return parent != null ? parent.getPath() : "";
    }

    @Override
    public String formatObject(@NotNull Object value) {
        return getDirectory((LogFile) value);
    }

    @Override
    public int compareObjects(@NotNull Object value1, @NotNull Object value2, boolean ascending) {
        return Comparators.applyOrder(Comparators.compare(getDirectory((LogFile) value1), getDirectory((LogFile) value2)), ascending);
    }
}

package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Writes the counts of a filtered list, e.g. "12 files (3 hidden)".
 */
public interface RowFormatter {

    @NotNull
    String formatCounts(int shown, int hidden);
}

package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The column of the blame table that shows the short commit id of each commit row.
 */
public final class LegacyRowModel {

    /** The text of the row's cell; position rows have none. */
    @NotNull
    public String getText(@NotNull Object row) {
        return row instanceof BlameRow ? CommitIdFormat.shorten(((BlameRow) row).getCommitId()) : "";
    }
}

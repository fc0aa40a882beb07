package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The place of a commit in the journal's list: the row it is shown in and the item shown there.
 */
public final class JournalNode {
    private final int row;
    @NotNull
    private final JournalCommit item;

    public JournalNode(int row, @NotNull JournalCommit item) {
        this.row = row;
        this.item = item;
    }

    /** The row, counted from 0. */
    public int getRow() {
        return row;
    }

    @NotNull
    public JournalCommit getItem() {
        return item;
    }
}

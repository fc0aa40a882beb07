package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Drag side of moving commits in a journal: a drag starts only with rows to move, and a message
 * the drop handler left is shown when the drag ends.
 */
public final class JournalDragHandler {
    @NotNull
    private final JournalTab tab;
    @NotNull
    private final CommitMoveDropHandler dropHandler;

    public JournalDragHandler(@NotNull JournalTab tab, @NotNull CommitMoveDropHandler dropHandler) {
        this.tab = tab;
        this.dropHandler = dropHandler;
    }

    /** Whether the rows can be dragged: the drop handler takes them (a single commit that may be modified). */
    public boolean canDrag(@NotNull List items) {
        return !dropHandler.createTransferData(items, 0).isEmpty();
    }

    /** Shows why the drag ended without a drop: the drop handler's error, else its last hint. */
    public void showRefusal() {
        tab.journal.showStatus(dropHandler);
    }
}

package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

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

    /** Whether the rows can be dragged: only while the journal allows moves. */
    public boolean canDrag(@NotNull List items) {
        return !items.isEmpty() && tab.journal.isMoveAllowed();
    }

    /** The error the drop handler ran into during the drag, null for none. */
    @Nullable
    public String getDragError() {
        return dropHandler.getErrorMessage();
    }
}

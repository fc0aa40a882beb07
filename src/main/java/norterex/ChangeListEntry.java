package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One changed file of a change set: its index and working tree status and, for a move, where it
 * came from.
 */
public final class ChangeListEntry {
    private final DataSourceImpl source;
    @Nullable
    private final IndexStatus indexStatus;
    @Nullable
    private final WorkingTreeStatusType workingTreeStatus;
    @Nullable
    private final WorkingTreeStatusType workingTreeState;
    @Nullable
    private final MoveInfo move;
    private final boolean moved;

    public ChangeListEntry(@NotNull DataSourceImpl source, @Nullable IndexStatus indexStatus,
                           @Nullable WorkingTreeStatusType workingTreeStatus, @Nullable WorkingTreeStatusType workingTreeState,
                           @Nullable MoveInfo move, boolean moved) {
        this.source = source;
        this.indexStatus = indexStatus;
        this.workingTreeStatus = workingTreeStatus;
        this.workingTreeState = workingTreeState;
        this.move = move;
        this.moved = moved;
    }

    @NotNull
    public DataSourceImpl getSource() {
        return source;
    }

    @Nullable
    public IndexStatus getIndexStatus() {
        return indexStatus;
    }

    @Nullable
    public WorkingTreeStatusType getWorkingTreeStatus() {
        return workingTreeStatus;
    }

    /**
     * The working tree status of a file whose staged change is listed, when it has one.
     */
    @Nullable
    public WorkingTreeStatusType getWorkingTreeState() {
        return workingTreeState;
    }

    @Nullable
    public MoveInfo getMove() {
        return move;
    }

    /**
     * Whether the entry is shown as a move from the move's source.
     */
    public boolean isMoved() {
        return moved && move != null;
    }
}

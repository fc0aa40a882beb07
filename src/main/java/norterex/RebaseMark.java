package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Marks a commit in the log of a running rebase or bisect: still to do or done, with its position
 * in the todo list (counted from 1) or in the done list (counted from -1), if known.
 */
public final class RebaseMark {

    @NotNull
    private final MarkKind kind;
    @Nullable
    private final Integer index;

    public RebaseMark(@NotNull MarkKind kind, @Nullable Integer index) {
        this.kind = kind;
        this.index = index;
    }

    @NotNull
    public MarkKind getKind() {
        return kind;
    }

    @Nullable
    public Integer getIndex() {
        return index;
    }

    @Override
    public String toString() {
        return index != null ? kind + " " + index : kind.toString();
    }
}

package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds the row of a row's parent commit among the rows of the commit list.
 */
final class ParentResolver {
    @NotNull
    private final HgOutgoingCommitsView view;

    ParentResolver(@NotNull HgOutgoingCommitsView view) {
        this.view = view;
    }

    /** The parent's row, null if the parent is not in the list. */
    @Nullable
    CommitRow resolve(@NotNull CommitRow row, @NotNull Map<CommitId, CommitRow> rowsById) {
        final CommitId parentId = row.getParentId();
        return parentId != null ? rowsById.get(parentId) : null;
    }
}

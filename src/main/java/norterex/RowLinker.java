/*
 * Sets each row's parent and registers the row as that parent's child: one pass indexes every row
 * by commit id, and a second asks the parent resolver with that index.
 */
package norterex;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Links the rows of a commit list to the rows of their parents and children.
 */
public final class RowLinker<T extends CommitRow> {
    @NotNull
    private final ParentResolver parents;
    @NotNull
    private final ChildResolver children;

    public RowLinker(@NotNull ParentResolver parents, @NotNull ChildResolver children) {
        this.parents = parents;
        this.children = children;
    }

    public void link(@NotNull List<T> rows) {
        final Map<CommitId, CommitRow> rowsById = new HashMap<>();
        for (T row : rows) {
            // With duplicate commit ids the later row replaces the earlier one. Because the index
            // is complete before any lookup, a parent listed after its child is still found.
            rowsById.put(row.getCommitId(), row);
        }
        for (T row : rows) {
            final CommitRow parent = parents.resolve(row, rowsById);
            row.setParent(parent);
            if (parent != null) {
                children.addChild(parent, row);
            }
        }
    }
}

package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds where a dragged commit may be moved or squashed to in a commit table. Every commit it is
 * moved past, and the target itself, must be one that may be changed.
 */
final class DropTargets {

    private DropTargets() {
    }

    /**
     * The target commit (null when the drop is not allowed), whether the dragged commit goes
     * before (above) it, and the hint to show.
     */
    @NotNull
    static TargetSet findMoveTarget(@NotNull List items, @Nullable JournalCommit rowCommit, @NotNull DropItemModel model) {
        final String blocked = check(items, rowCommit, model);
        if (blocked != null) {
            return new TargetSet(null, Boolean.FALSE, blocked);
        }
        final List rows = model.getItems();
        final boolean before = rows.indexOf(rowCommit) < rows.indexOf(model.toItem(items.get(0)));
        return new TargetSet(rowCommit, before, before ? "Move the commit above this commit." : "Move the commit below this commit.");
    }

    /**
     * The commit to squash the dragged commit into (null when that is not allowed) and the hint
     * to show.
     */
    @NotNull
    static CachedEditState findSquashTarget(@NotNull List items, @Nullable JournalCommit rowCommit, @NotNull DropItemModel model) {
        final String blocked = check(items, rowCommit, model);
        if (blocked != null) {
            return new CachedEditState(null, blocked);
        }
        return new CachedEditState(rowCommit, "Squash the commit into this commit.");
    }

    /** Why the single dragged commit cannot go to the row's commit, or null when it can. */
    @Nullable
    private static String check(@NotNull List items, @Nullable JournalCommit rowCommit, @NotNull DropItemModel model) {
        if (items.size() != 1 || rowCommit == null) {
            return "Drag a single commit onto another commit.";
        }
        final Object dragged = model.toItem(items.get(0));
        if (dragged == null) {
            return "Only commits can be moved.";
        }
        if (dragged == rowCommit || model.getKey(dragged).equals(model.getKey(rowCommit))) {
            return "Drop the commit onto another commit.";
        }
        if (!model.isSelectable(rowCommit)) {
            return "The commit can't be chosen as target.";
        }
        final List rows = model.getItems();
        final int from = rows.indexOf(dragged);
        final int to = rows.indexOf(rowCommit);
        if (from < 0 || to < 0) {
            return "The commit is not part of the list.";
        }
        for (int i = Math.min(from, to); i <= Math.max(from, to); i++) {
            final Object item = model.toItem(rows.get(i));
            final String reason = item != null ? model.getLabel(item) : null;
            if (reason != null) {
                return reason;
            }
        }
        return null;
    }
}

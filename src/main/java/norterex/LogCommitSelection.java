package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The commits selected in the log, the commit of the shown revision and the repository they
 * belong to. A single selected commit is the change the commit actions work on.
 */
public final class LogCommitSelection implements SelectionEntry, ItemInfo {
    public static final LogCommitSelection EMPTY = new LogCommitSelection(Collections.emptyList(), null, null);

    @NotNull
    private final List<LogGraphCommit> items;
    @Nullable
    private final LogGraphCommit commit;
    @Nullable
    private final FileNode root;

    private LogCommitSelection(@NotNull List<LogGraphCommit> items, @Nullable LogGraphCommit commit, @Nullable FileNode root) {
        this.items = items;
        this.commit = commit;
        this.root = root;
    }

    @NotNull
    public static LogCommitSelection create(@NotNull List commits, @Nullable LogGraphCommit commit, @Nullable FileNode root) {
        return new LogCommitSelection(Collections.unmodifiableList((List<LogGraphCommit>) commits), commit, root);
    }

    @NotNull
    public List<LogGraphCommit> getItems() {
        return items;
    }

    @Nullable
    public FileNode getRoot() {
        return root;
    }

    /**
     * The change of the one selected commit; null for none or several.
     */
    @Nullable
    public Change getChange() {
        if (root == null || items.size() != 1 || items.get(0) == null) {
            return null;
        }
        return new Change(items.get(0), root);
    }

    /**
     * The change compared: of the one selected commit, or of the first of two, as the Files view
     * compares them.
     */
    @Nullable
    public Change getComparedChange() {
        return items.size() == 2 && root != null && items.get(0) != null ? new Change(items.get(0), root) : getChange();
    }

    /**
     * The commit the compared change is compared with: the second of two selected commits, else
     * the first parent of the one.
     */
    @Nullable
    public CommitId getBaseId() {
        final Change change = getChange();
        return items.size() == 2 && items.get(1) != null ? items.get(1).getCommitId() : change != null ? change.getParentId() : null;
    }

    /**
     * The change of the shown revision, used when no commit is selected.
     */
    @Nullable
    public Change getFallbackChange() {
        if (root == null || commit == null || !items.isEmpty()) {
            return null;
        }
        return new Change(commit, root);
    }

    @Nullable
    @Override
    public Object getItem() {
        return getChange();
    }

    /**
     * A selection of the log belongs to no commit of its own.
     */
    @Nullable
    @Override
    public EditableCommit getOwner() {
        return null;
    }

    /**
     * The changes of the selected commits, in the order of the selection; none without a root.
     */
    @NotNull
    @Override
    public List getChildren() {
        final List<Change> changes = new ArrayList<>();
        if (root != null) {
            for (LogGraphCommit item : items) {
                if (item != null) {
                    changes.add(new Change(item, root));
                }
            }
        }
        return changes;
    }

    /**
     * A selection of the log has no label.
     */
    @Nullable
    @Override
    public String getLabel() {
        return null;
    }
}

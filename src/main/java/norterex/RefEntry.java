package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A Mercurial ref (tag, bookmark, branch head or the working copy head) pointing at a commit, as
 * shown in the log graph: a ref label whose color the graph's theme picks by its type.
 */
public class RefEntry implements SortableEntry, StyleKey {
    @NotNull
    private final BookmarkRequest revision;
    @NotNull
    private final CommitId commit;
    @NotNull
    private final RefType type;
    private final boolean current;
    private final boolean head;
    private final boolean visible;

    /**
     * @param current whether the ref is shown as the current one
     * @param head    whether the ref is the one of the working copy's parent
     */
    public RefEntry(@NotNull BookmarkRequest revision, @NotNull CommitId commit, @NotNull RefType type, boolean current,
                    boolean head, boolean visible) {
        this.revision = revision;
        this.commit = commit;
        this.type = type;
        this.current = current;
        this.head = head;
        this.visible = visible;
    }

    @NotNull
    public String getName() {
        return revision.getName();
    }

    /** Refs sort by name. */
    @NotNull
    @Override
    public Object getOrderKey() {
        return getName();
    }

    @NotNull
    public BookmarkRequest getRevision() {
        return revision;
    }

    @NotNull
    public CommitId getCommit() {
        return commit;
    }

    @NotNull
    public RefType getType() {
        return type;
    }

    public boolean isCurrent() {
        return current;
    }

    /** The current ref is the active label of its commit. */
    @Override
    public boolean isActive() {
        return current;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public boolean isLeaf() {
        return true;
    }

    /** A ref label has no items below it. */
    @Nullable
    @Override
    public ItemInfo getChild() {
        return null;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @NotNull
    @Override
    public String getLabel() {
        return getName();
    }

    /** Labels sort by kind (tags, bookmarks, branches in the order of the types), then name. */
    @NotNull
    @Override
    public String getSortKey() {
        return type.ordinal() + ":" + getName();
    }

    @Override
    public void render(@NotNull Renderer renderer) {
        renderer.append(getName());
    }

    public boolean isHead() {
        return head;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Mercurial refs track no remote branch, so this is null.
     */
    @Nullable
    public TrackingBranch getTrackingBranch() {
        return null;
    }

    @Override
    public String toString() {
        return type + " " + getName() + " -> " + commit;
    }
}

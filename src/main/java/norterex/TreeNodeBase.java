package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A node of a tree model: its parent, its ordered children and, for the nodes of a commit tree,
 * the commit it stands for.
 */
public abstract class TreeNodeBase {
    @Nullable
    private final CommitId ref;
    @Nullable
    private TreeNodeBase parent;
    @NotNull
    private List<TreeNodeBase> children = new ArrayList<>();

    protected TreeNodeBase() {
        this(null);
    }

    protected TreeNodeBase(@Nullable CommitId ref) {
        this.ref = ref;
    }

    /**
     * Copies the tree position of src into its copy nue: the parent and children are the copies
     * found in clonables (original node to its copy), or the originals where none was made.
     */
    protected static void copyFields(@NotNull TreeNodeBase src, @NotNull TreeNodeBase nue, @NotNull Map clonables) {
        final Object parentCopy = src.parent != null ? clonables.get(src.parent) : null;
        nue.parent = parentCopy != null ? (TreeNodeBase)parentCopy : src.parent;
        final List<TreeNodeBase> childCopies = new ArrayList<>(src.children.size());
        for (TreeNodeBase child : src.children) {
            final Object childCopy = clonables.get(child);
            childCopies.add(childCopy != null ? (TreeNodeBase)childCopy : child);
        }
        nue.children = childCopies;
    }

    /** The commit the node stands for, null for a node of no commit. */
    @Nullable
    public CommitId getRef() {
        return ref;
    }

    @Nullable
    public CommitId getCommitId() {
        return getRef();
    }

    @Nullable
    public TreeNodeBase getParent() {
        return parent;
    }

    /** The children, in order; the list must not be changed. */
    @NotNull
    public List getChildren() {
        return Collections.unmodifiableList(children);
    }

    public int getChildCount() {
        return children.size();
    }

    @NotNull
    public TreeNodeBase getChild(int index) {
        return children.get(index);
    }

    protected void addChild(@NotNull TreeNodeBase node) {
        insertChild(node.parent == this ? children.size() - 1 : children.size(), node);
    }

    /** Inserts the node at the index; it is taken from its former parent. */
    protected void insertChild(int index, @NotNull TreeNodeBase node) {
        if (node.parent != null) {
            node.parent.removeChild(node);
        }
        children.add(index, node);
        node.parent = this;
    }

    protected void removeChild(@NotNull TreeNodeBase node) {
        if (children.remove(node)) {
            node.parent = null;
        }
    }

    protected void removeChild(int index) {
        children.remove(index).parent = null;
    }
}

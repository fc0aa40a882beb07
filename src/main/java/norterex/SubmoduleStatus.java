package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * State of a submodule in its parent's model: the submodule's root node and whether its working
 * tree (or one of its own submodules) has changes.
 */
public final class SubmoduleStatus {
    @NotNull
    private final FileNode node;
    private final boolean dirty;

    public SubmoduleStatus(@NotNull FileNode node, boolean dirty) {
        this.node = node;
        this.dirty = dirty;
    }

    @NotNull
    public FileNode getNode() {
        return node;
    }

    public boolean isDirty() {
        return dirty;
    }

    @Override
    public String toString() {
        return node.getPath() + (dirty ? " (modified)" : "");
    }
}

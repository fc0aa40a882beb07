package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The hunks of the blamed file at one commit path, linked to the node lists of its primary and
 * other parent. When two node lists turn out to describe the same file version, one is merged into
 * the other, which becomes its primary.
 */
public final class BlameNodeList {
    @NotNull
    private final BlameCommit commit;
    @NotNull
    private final BlameBuilder builder;
    private final boolean blameable;
    private final int position;
    private final boolean headCommit;
    private final List<BlameHunkNode> nodes = new ArrayList<>();
    @Nullable
    private BlameNodeList primaryParent;
    @Nullable
    private BlameNodeList otherParent;
    @Nullable
    private BlameNodeList primary;

    public BlameNodeList(@NotNull BlameCommit commit, @NotNull BlameBuilder builder, boolean blameable, int position, boolean headCommit) {
        this.commit = commit;
        this.builder = builder;
        this.blameable = blameable;
        this.position = position;
        this.headCommit = headCommit;
    }

    @NotNull
    public BlameCommit getCommit() {
        return commit;
    }

    /**
     * Adds a new hunk node to this list; its unique index comes from the builder.
     */
    @NotNull
    public BlameHunkNode addNode() {
        final BlameHunkNode node = new BlameHunkNode(this, builder.nextNodeIndex());
        nodes.add(node);
        return node;
    }

    public void setParent(@Nullable BlameNodeList parent, boolean primary) {
        if (primary) {
            primaryParent = parent;
        } else {
            otherParent = parent;
        }
    }

    @Nullable
    public BlameNodeList getParent(boolean primary) {
        return primary ? primaryParent : otherParent;
    }

    /**
     * Takes over the hunk nodes of the other list.
     */
    public void mergeFrom(@NotNull BlameNodeList other) {
        if (other == this) {
            return;
        }
        for (BlameHunkNode node : other.nodes) {
            if (!nodes.contains(node)) {
                nodes.add(node);
            }
        }
    }

    public void setPrimary(@NotNull BlameNodeList primary) {
        this.primary = primary == this ? null : primary;
    }

    @NotNull
    public List<BlameHunkNode> getAll() {
        return Collections.unmodifiableList(nodes);
    }

    public int size() {
        return nodes.size();
    }

    @NotNull
    public BlameHunkNode get(int index) {
        return nodes.get(index);
    }

    @Override
    public String toString() {
        return commit + " #" + position;
    }
}

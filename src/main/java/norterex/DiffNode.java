package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A node of a two-sided compare: it stands for one side, and knows the node of the left side it
 * is compared with.
 */
public class DiffNode extends MergeNodeBase {
    @Nullable
    private final DiffNode leftNode;

    /**
     * @param leftNode the left side's node; null when this node is on the left side itself
     */
    public DiffNode(@NotNull MergeRoot root, @NotNull MergeState state, @Nullable DiffNode leftNode) {
        super(root, state);
        this.leftNode = leftNode;
    }

    /** The left side's node; the node itself on the left side. */
    @NotNull
    public DiffNode getLeftNode() {
        return leftNode != null ? leftNode : this;
    }
}

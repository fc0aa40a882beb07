package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A row of a three-way merge tree; its side node is the node it is shown against.
 */
final class MergeRow extends MergeNode {
    @NotNull
    private final MergeNode sideNode;

    MergeRow(@NotNull MergeRoot root, @NotNull MergeState state, @NotNull MergeNode sideNode) {
        super(root, state);
        this.sideNode = sideNode;
    }

    @NotNull
    MergeNode getSideNode() {
        return sideNode;
    }
}

package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A node of a merge tree: the root it belongs to and its merge state.
 */
public abstract class MergeNodeBase {
    @NotNull
    private final MergeRoot root;
    @NotNull
    private final MergeState state;

    protected MergeNodeBase(@NotNull MergeRoot root, @NotNull MergeState state) {
        this.root = root;
        this.state = state;
    }

    @NotNull
    public MergeRoot getRoot() {
        return root;
    }

    @NotNull
    public MergeState getState() {
        return state;
    }
}

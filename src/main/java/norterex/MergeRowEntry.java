package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * An entry of a three-way merge tree, shown in its row.
 */
final class MergeRowEntry extends MergeNode {
    @NotNull
    private final MergeRow row;

    MergeRowEntry(@NotNull MergeRoot root, @NotNull MergeState state, @NotNull MergeRow row) {
        super(root, state);
        this.row = row;
    }

    @NotNull
    MergeRow getRow() {
        return row;
    }
}

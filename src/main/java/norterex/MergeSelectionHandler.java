package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Merges the branch selected in the Branches view of a repository window.
 */
final class MergeSelectionHandler {
    private final MergeActions mergeActions;

    MergeSelectionHandler(@NotNull MergeActions mergeActions, @NotNull RepoView view) {
        // The selection is merged through the window's merge commands, the ones the window's
        // direct merges use.
        this.mergeActions = mergeActions;
    }

    /**
     * A merge needs a repository and exactly one selected branch, local or remote.
     */
    boolean canHandleItem(@NotNull LogWindowSelectionModel selection) {
        return selection.getLocalRootNode() != null && mergeActions.hasExactlyOneSide(selection.getLocalSelection());
    }

    void handleItem(@NotNull LogWindowSelectionModel selection) {
        mergeActions.mergeSelected(selection.getLocalSelection(), selection.requireLocalRootNode());
    }
}

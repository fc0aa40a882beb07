package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Go to Parent and Go to Child: reveals the parent or the child of the selected commit in the
 * graph, letting the user choose when there are several.
 */
public final class NavigateActions {
    private NavigateActions() {
    }

    @NotNull
    public static ActionBase navigateChildren(@NotNull LogWindowSelectionModel commit, @NotNull GraphController graphController, @NotNull CommitReveal reveal,
                                              @NotNull LastChangedProvider repositoryState, @NotNull DialogParent dialogParent) {
        return new ChildCommitFilter(commit, graphController, reveal, repositoryState, dialogParent);
    }

    @NotNull
    public static ActionBase navigateParents(@NotNull LogWindowSelectionModel commit, @NotNull GraphController graphController, @NotNull CommitReveal reveal,
                                             @NotNull LastChangedProvider repositoryState, @NotNull DialogParent dialogParent) {
        return new ParentCommitFilter(commit, graphController, reveal, repositoryState, dialogParent);
    }
}

/*
 * Decides whether the change selected in the log can be modified and opens the modify menu for it.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Modifies or splits the one commit selected in the log.
 */
public final class SquashHelper {
    @NotNull
    private final RepoView view;

    public SquashHelper(@NotNull RepoView view) {
        this.view = view;
    }

    public boolean isEnabled(@NotNull LogCommitSelection state) {
        final Change change = state.getChange();
        // Disabled when nothing is selected, when the change has no parent id or when it is not
        // valid.
        return change != null && change.getParentId() != null && change.isValid();
    }

    public void performSquash(@NotNull LogCommitSelection state) {
        final Change change = state.getChange();
        if (change == null) {
            return;
        }
        new CommitModifyMenu(view).show(change);
    }
}

package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Tells the user when a Rebase is in progress, which blocks other repository actions.
 */
public final class RebaseStateCheck {
    private RebaseStateCheck() {
    }

    /**
     * @return true, after a warning, when the repository is in the middle of a Rebase
     */
    public static boolean checkInProgress(@NotNull FileNode node, @NotNull RepoView view) {
        if (node.getState() != RepositoryState.REBASING) {
            return false;
        }
        Dialogs.showWarning("sgRebaseInProgress", "Rebase", "There is currently a Rebase in progress.",
                            "You have to finish the Rebase before you can continue. To finish the Rebase use Continue, to abort use Abort.",
                            false, view.getDialogParent());
        return true;
    }
}

package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Tells the user when an Unshelve is in progress, which blocks other repository actions.
 */
public final class GeneralStateCheck {
    private GeneralStateCheck() {
    }

    /**
     * @return true, after a warning, when the repository is in the middle of an Unshelve
     */
    public static boolean checkInProgress(@NotNull FileNode node, @NotNull RepoView view) {
        if (node.getState() != RepositoryState.UNSHELVING) {
            return false;
        }
        Dialogs.showWarning("sgUnshelveInProgress", "Unshelve", "There is currently an Unshelve in progress.",
                            "You have to finish the Unshelve before you can continue. To finish the Unshelve resolve the conflicts and commit, to abort use Discard.",
                            false, view.getDialogParent());
        return true;
    }
}

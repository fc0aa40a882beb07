package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Tells the user when a Merge is in progress, which blocks other repository actions.
 */
public final class SecondaryStateCheck {
    private SecondaryStateCheck() {
    }

    /**
     * @return true, after a warning, when the repository is in the middle of a Merge
     */
    public static boolean checkInProgress(@NotNull FileNode node, @NotNull RepoView view) {
        if (node.getState() != RepositoryState.MERGING) {
            return false;
        }
        Dialogs.showWarning("sgMergeInProgress", "Merge", "There is currently a Merge in progress.",
                            "You have to finish the Merge before you can continue. To finish the Merge use Commit, to abort use Discard.",
                            false, view.getDialogParent());
        return true;
    }
}

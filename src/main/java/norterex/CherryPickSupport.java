package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Keeps operations from starting while a cherry-pick is in progress.
 */
public final class CherryPickSupport {
    private CherryPickSupport() {
    }

    /**
     * Tells the user if the repository is cherry-picking.
     *
     * @return true if a cherry-pick is in progress, so the operation must not start
     */
    public static boolean startCherryPick(@NotNull RepositoryRoot root, @NotNull ActionHost host) {
        if (root.getState() != RepositoryState.CHERRY_PICKING) {
            return false;
        }
        Dialogs.showWarning("sgCherryPickInProgress", CherryPickTexts.getTitle(), "A cherry-pick is in progress.",
                "Please continue or abort the cherry-pick first.", false, host.getDialogParent());
        return true;
    }
}

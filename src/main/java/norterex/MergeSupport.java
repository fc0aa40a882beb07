package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Keeps operations from starting while a merge is in progress.
 */
public final class MergeSupport {
    private MergeSupport() {
    }

    /**
     * Tells the user if the repository is merging.
     *
     * @return true if a merge is in progress, so the operation must not start
     */
    public static boolean warnMergeInProgress(@NotNull RepositoryRoot root, @NotNull ActionHost host) {
        if (root.getState() != RepositoryState.MERGING) {
            return false;
        }
        Dialogs.showWarning("sgMergeInProgress", "Merge", "A merge is in progress.",
                "Please commit the merge or abort it first.", false, host.getDialogParent());
        return true;
    }
}

package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Continues a merge commit after the user chose between committing only the staged changes and
 * committing all changes.
 */
final class MergeCommitCallback implements DialogResultHandler {
    @NotNull
    private final StagedCommitDialog dialog;
    private final boolean andPush;

    MergeCommitCallback(@NotNull StagedCommitDialog dialog, boolean andPush) {
        this.dialog = dialog;
        this.andPush = andPush;
    }

    @Override
    public void handleOption(int option) {
        if (option == ConfirmDialog.OK) {
            // only the staged changes: a subset of the pending changes is committed
            dialog.pendingSubset = true;
            dialog.commitAfterAmendCheck(andPush);
        } else if (option == ConfirmDialog.SECOND) {
            // all changes: the local changes, which include the staged ones
            dialog.localSelected = true;
            dialog.commitAfterAmendCheck(andPush);
        }
    }
}

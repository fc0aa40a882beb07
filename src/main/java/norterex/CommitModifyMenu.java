/*
 * Shows a two-choice confirmation dialog for a selected history commit and hands the user's answer
 * to a CommitModifyAction built from this menu and that commit.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Asks whether the selected commit is modified as a whole or split, and starts that.
 */
public final class CommitModifyMenu {
    @NotNull
    final RepoView context;

    public CommitModifyMenu(@NotNull RepoView context) {
        this.context = context;
    }

    public void show(@NotNull HistoryCommitNode selection) {
        // The action gets this menu, the commit id and the selection node itself, so it can work
        // with all three.
        new ConfirmDialog("sgHistoryModifyCommit", RebaseTexts.getModifySplitName(),
                "How do you want to modify the commit?",
                "Modify stops at the commit so you can amend it; Split undoes the commit, its changes staged, so you can commit them in several parts.",
                "Modify", "Split", true, false, context.getDialogParent())
                .open(new CommitModifyAction(this, selection.getCommitId(), selection));
    }
}

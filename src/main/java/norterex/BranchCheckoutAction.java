/*
 * Reverts the commit of a selected commit row: a selection is accepted only when its change has a
 * parent id, and processEntry asks for confirmation before scheduling git revert --no-edit with
 * the commit id. Both acceptance checks share accepts, which casts the selection to a commit row.
 */
package norterex;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

/**
 * Revert Commit: creates a commit that undoes the changes of the selected commit, after asking.
 */
public final class BranchCheckoutAction extends AbstractCommitAction {
    private final RepoView repoView;

    public BranchCheckoutAction(@NotNull RepositoryModel commit, @NotNull RepoView repoView) {
        super(commit);
        this.repoView = repoView;
        setText("Revert Commit");
    }

    @Override
    protected boolean isAcceptable(@NotNull GenericNode selection) {
        return accepts((CommitRowSelection) selection);
    }

    @Override
    protected boolean isMatching(@NotNull Object selection) {
        return accepts((CommitRowSelection) selection);
    }

    @Override
    protected void processEntry(@NotNull Object selection) {
        final CommitRowSelection commit = (CommitRowSelection) selection;
        final Change change = commit.getPathFilter().getChange();
        // A selection without a change has nothing to revert, so no dialog is shown.
        if (change == null) {
            return;
        }
        new ConfirmDialog("sgRevertCommitConfirm", "Revert Commit",
                "Do you want to revert commit " + CommitIdFormat.shorten(change.getCommitId()) + "?",
                "A new commit is created on top of HEAD that undoes the changes of the selected commit.", "Revert", false,
                repoView.getDialogParent())
                .open(option -> {
                    if (option == ConfirmDialog.OK) {
                        // --no-edit keeps git's default message so no editor is opened for the
                        // revert commit.
                        ActionWrapper.schedule(repoView, change.getRepository(), "Revert Commit", ChangeKind.ALL, (environment, listener, options) ->
                                ActionWrapper.runGit(environment, listener, "revert", Arrays.asList("--no-edit", change.getCommitId().getId())));
                    }
                });
    }

    private boolean accepts(@NotNull CommitRowSelection commit) {
        final Change change = commit.getPathFilter().getChange();
        // A change with no parent id is not offered.
        return change != null && change.getParentId() != null;
    }
}

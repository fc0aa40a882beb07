/*
 * Action that asks for confirmation and then rebases commits up to the selected one to HEAD. It is
 * enabled only when the selection allows rebasing and has head info that is not blocked.
 * Performing it reads the head info's commit id, shows a confirmation dialog and hands a
 * RebaseToHeadTask to that dialog. Titles and messages name the ref selected in the log presenter
 * when there is one, and HEAD otherwise.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final
class GitRebaseToHeadAction extends RepoActionBase
{
    final RepoView repo;
    private final LogPresenter branchSelection;

    public GitRebaseToHeadAction(@NotNull RepoView repo, @NotNull LogPresenter view)
    {
        super(false, repo, null, null, null);
        setChangeType(ChangeKind.changing);
        this.repo = repo;
        branchSelection = view;
    }

    // --- Utilities

    protected boolean isRebaseAvailable(@NotNull LogWindowSelectionModel commit)
    {
        HeadInfo headInfo = commit.getHeadInfo(false);
        return commit.isRebaseAllowed(true)
                && headInfo != null && !headInfo.isBlocked();
    }

    protected void rebaseToHead(@NotNull RepoRoot root, @NotNull LogWindowSelectionModel commit)
    {
        CommitId commitId = Assertions.require(commit.getHeadInfo(false)).getCommitId();
        // Head info without a commit id ends the action quietly, with no dialog.
        if (commitId == null)
        {
            return; // nothing to do
        }

        DialogParent parent = repo.getDialogParent();
        ConfirmDialog dlg = new ConfirmDialog("sgRebaseToHeadConfirm", "Rebase to HEAD",
                buildConfirmMessage(), buildDetailMessage(), "Rebase to HEAD", false, parent);
        dlg.open(new RebaseToHeadTask(this, commitId, root, parent));
    }

    // --- RepoActionBase

    @Override
    public void prepare(@NotNull LogWindowSelectionModel item)
    {
        super.prepare(item);
        // The title depends on the selected ref, so it is rebuilt each time the action is
        // prepared.
        setTitle(Messages.translate(getTitle()));
    }

    // --- Internals

    private String buildConfirmMessage()
    {
        GitRef rename = branchSelection.getSelectedRef();
        String refLabel = "HEAD";
        if (rename != null)
            refLabel = "branch '" + rename.getNameWithoutRemote() + '\'';
        return "Should commits be rebased to " + refLabel + "?";
    }

    private String buildDetailMessage()
    {
        GitRef rename = branchSelection.getSelectedRef();
        String refLabel = "HEAD";
        if (rename != null)
            refLabel = "working tree branch '" + rename.getNameWithoutRemote() + "' (HEAD)";
        return "This will apply commits up to the selected one to the " + refLabel
                + ", just like a sequence of cherry-pick && commit would do.";
    }

    final String getTitle()
    {
        GitRef rename = branchSelection.getSelectedRef();
        StringBuilder title = new StringBuilder();
        title.append("Rebase to HEAD");
        if (rename != null)
        {
            String renameName = rename.getNameWithoutRemote();
            // A selected ref named HEAD adds nothing to the title; any other name N gives "Rebase
            // to HEAD (N)".
            if (!"HEAD".equals(renameName))
                title.append(" (").append(renameName).append(')');
        }
        return title.toString();
    }

    @Override
    protected boolean isEnabled(@NotNull LogWindowSelectionModel item)
    {
        return isRebaseAvailable(item);
    }

    @Override
    protected void perform(@NotNull RepoRoot root, @NotNull LogWindowSelectionModel item)
    {
        rebaseToHead(root, item);
    }
}

/*
 * Offers and starts a subtree reset, which returns a sub-directory to the content of a subtree
 * revision. `isEnabled`, and through it `isVisible`, use SubtreeMergeAction's branch test and also
 * require subtree status with a known prefix. `perform` reads the prefix path from that status and
 * calls the static `reset`. `reset` resolves both commits, shows a confirmation and opens a
 * SubtreeResetTask with everything captured.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class SubtreeResetAction extends AbstractRepoAction {
    public static void reset(@NotNull GitRevision subtreeRevision, @NotNull RepoPath subtreePath, @NotNull FileNode branch, @NotNull RepoView owner) {
        final DialogParent parent = owner.getDialogParent();
        final RepositoryFacade repo = branch.getRepository();
        // HEAD and the subtree revision are resolved before the dialog opens; a missing HEAD or an
        // unresolvable revision fails the assertion here.
        final CommitId headCommit = Assertions.notNull(repo.getHeadId());
        final CommitId subtreeCommit = Assertions.notNull(repo.resolve(subtreeRevision));

        // The native form of the path is shown in the dialog and later written into the commit
        // message.
        final String subtreeDir = subtreePath.getNativePath();

        final ConfirmDialog dlg = new ConfirmDialog(
                "sgSubtreeReset",
                SubtreeTitles.subtreeResetTitle(),
                "Do you want to reset subtree '" + subtreeDir + "'?",
                "This will reset the sub-directory '" + subtreeDir + "' in your main history to the same state as in the subtree history at '" + subtreeRevision.getShortName() + "'.\n\n" +
                "Changes in the sub-directory which are only present in your main history commits will be lost. Only use this operation after your changes have been merged into the subtree history!",
                SubtreeTitles.resetTitle(), true, parent
        );
        dlg.open(new SubtreeResetTask(owner, branch, subtreeRevision, subtreePath, subtreeCommit, parent, subtreeDir, headCommit));
    }

    public SubtreeResetAction(@NotNull RepoView repo) {
        super(repo);
    }

    @Override
    public boolean isEnabled(@NotNull ActionSelection selection) {
        final GitBranchNode n = SubtreeMergeAction.findSubtreeInfo(selection);
        if (n == null)
            return false;

        final BranchStatus status = n.getOptions();
        return BranchStatus.isSubtree(status, true) && !status.isPrefixMissing();
    }

    @Override
    public boolean isVisible(@NotNull ActionSelection selection) {
        // The action is hidden whenever it would be disabled, not shown greyed out.
        return isEnabled(selection);
    }

    @Override
    public void perform(@NotNull ActionSelection selection) {
        final FileNode node = selection.getNode();

        final GitBranchNode n = Assertions.notNull(SubtreeMergeAction.findSubtreeInfo(selection));
        final GitRef subtree = n.getRef();
        final BranchStatus opts = n.getOptions();

        // The prefix path comes from the branch status; `isEnabled` made sure it is not missing.
        reset(subtree, opts.getRepoPath(true), node, repo);
    }
}

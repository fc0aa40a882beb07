/*
 * Decides when a subtree merge can be offered for the current selection and starts it.
 * `findSubtreeInfo` is the shared test; SubtreeResetAction calls it as well. `perform` merges
 * straight away when prefix metadata is known. Otherwise it asks the user to accept an
 * auto-detected prefix and hands the work to a SubtreeMergeTask.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SubtreeMergeAction extends AbstractRepoAction {
    @Nullable
    public static GitBranchNode findSubtreeInfo(@NotNull ActionSelection selection) {
        final FileNode node = selection.getFileNode();
        if (node == null || node.isRoot())
            return null;
        final GitBranchNode n = selection.getBranchInfo(true).getBranch();
        return n != null && n.getRef().isBranchOrRemote() ? n : null;
    }

    public SubtreeMergeAction(@NotNull RepoView repo) {
        super(repo);
    }

    @Override
    public boolean isEnabled(@NotNull ActionSelection selection) {
        return findSubtreeInfo(selection) != null;
    }

    @Override
    public void perform(@NotNull ActionSelection selection) {
        final FileNode node = selection.getNode();
        // `isEnabled` ran the same test, so a null here means the selection changed between
        // checks.
        final GitBranchNode n = Assertions.notNull(findSubtreeInfo(selection));

        final GitRef branch = n.getRef();

        final BranchStatus options = n.getOptions();

        final DialogParent parent = repo.getDialogParent();
        // With known prefix metadata the merge goes into that prefix; otherwise the user must
        // confirm an auto-detected prefix first.
        if (!options.isPrefixMissing())
            MergeActions.mergeSubtree(options, branch, node, repo.getFileTree(), parent);
        else {
            final FileTree flow = repo.getFileTree();

            final ConfirmDialog dlg = new ConfirmDialog(
                    "sgSubtreeMergeWithoutPrefix",
                    SubtreeTitles.subtreeMergeTitle(),
                    "Do you want to perform a subtree merge with auto-detected prefix?",
                    describeMissing(branch) + "\n\nIf correct, Git will try to auto-detect the subtree prefix.",
                    SubtreeTitles.mergeTitle(), true, parent);
            // The task runs only if the user confirms, and it merges with no prefix supplied.
            dlg.open(new SubtreeMergeTask(this, flow, node, branch));
        }
    }

    /**
     * Builds the body of the missing-prefix dialog from the branch name without its remote part.
     */
    private static String describeMissing(@NotNull GitRef subtree) {
        return "No subtree metadata could be detected for '" + subtree.getNameWithoutRemote() + "'. " +
               "This information should be present unless the subtree was initialized with low-level commands. " +
               "You may want to recheck whether the selected branch is correct and actually refers to a subtree.";
    }
}

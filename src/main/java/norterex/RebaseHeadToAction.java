/*
 * Gives a repository node one rebase entry. When no rebase is running, it rebases HEAD onto the
 * one commit selected in the log, or runs the rebaseToHead action instead. When a rebase is
 * running, a dialog lets the user continue it or skip the commit that stopped it. prepare supplies
 * the selection and should come before perform, or the fallback action runs. The action is enabled
 * whenever the context has a file node.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Rebase: continues a rebase that is in progress, else rebases HEAD onto the selected commit; a stop at a patch that cannot be applied may be skipped.
 */
public final class RebaseHeadToAction extends AbstractRepoAction {
    private final ActionBase rebaseToHead;
    private final ActionBase rebaseContinue;
    private final ActionBase rebaseSkip;
    private final ConfigManager configManager;
    /**
     * Set only by prepare; while null, perform takes the rebaseToHead path.
     */
    @Nullable
    private LogWindowSelectionModel selection;

    public RebaseHeadToAction(@NotNull RepoView view, @NotNull ActionBase rebaseToHead, @NotNull ActionBase rebaseContinue, @NotNull ActionBase rebaseSkip, @NotNull ConfigManager configManager) {
        super(view);
        this.rebaseToHead = rebaseToHead;
        this.rebaseContinue = rebaseContinue;
        this.rebaseSkip = rebaseSkip;
        this.configManager = configManager;
    }

    @Override
    public void prepare(@NotNull LogWindowSelectionModel commit) {
        this.selection = commit;
    }

    @Override
    public boolean isEnabled(@NotNull ActionContext context) {
        return context.getFileNode() != null;
    }

    @Override
    public void perform(@NotNull ActionContext context) {
        final FileNode node = context.getFileNode();
        if (node == null) {
            return;
        }
        // The literal is compared against the result, so a null or any other operation name takes
        // the no-rebase path.
        if (!"rebase".equals(BranchAbortAction.findOperation(node))) {
            // HEAD is rebased onto the one selected commit; without one, the commits go to HEAD.
            final SelectedCommit target = selection != null ? selection.findSingleEntry(false) : null;
            // A single entry that has no commit id also falls back to rebaseToHead.
            if (target != null && target.getCommitId() != null) {
                RebaseUtil.rebaseCommit(target.getCommitId(), node, configManager, view, TaskOptions.forKey("git.rebase", view.getBranches()));
            } else {
                rebaseToHead.execute();
            }
            return;
        }
        new ConfirmDialog("sgRebaseInProgress", "Rebase", "A rebase is in progress. How do you want to go on?",
                "Continue after the conflicts are resolved, or skip the commit that stopped the rebase.",
                "Continue", "Skip", true, false, view.getDialogParent())
                .open(option -> {
                    // Any other option, such as closing the dialog, runs nothing.
                    if (option == ConfirmDialog.OK) {
                        rebaseContinue.execute();
                    } else if (option == ConfirmDialog.SECOND) {
                        rebaseSkip.execute();
                    }
                });
    }
}

package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Closing the Mercurial branch selected in the branches panel.
 */
public class BranchCloser {
    /**
     * Exactly one branch must be selected in a repository.
     */
    public static boolean isCloseApplicable(@NotNull BrowserState state) {
        return state.hasSingleBranch() && state.getRepository() != null;
    }

    /**
     * Asks for confirmation, then queues the close of the branch's head.
     */
    public static void closeBranch(@NotNull BrowserState state, @NotNull OperationHost queue, @NotNull DialogParent parent) {
        final RootedRepository repository = state.getRepository();
        final BranchNode branch = state.getSingleBranch();
        if (repository == null || branch == null) {
            return;
        }
        final BranchInfo info = branch.getBranch();
        new ConfirmDialog("shLogCloseBranchConfirm", "Close Branch",
                "Do you want to close branch " + info.getName() + "?",
                "Mercurial branches are not deleted, but closed.\n\nTo reopen a closed branch switch to this branch and commit.",
                "Close Branch", false, parent).show(new Task() {
            @Override
            protected void run() {
                queue.submit(new CloseBranchOperation(repository, info.getHead()), new TaskName("Close Branch"));
            }
        });
    }
}

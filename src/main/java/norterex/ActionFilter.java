/*
 * Decides whether isActionAllowed answers true for a file tree node and an action. A failed
 * precondition check gives true, and so does any state check that reports an operation in
 * progress.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class ActionFilter {
    public static boolean isActionAllowed(@NotNull FileNode treeNode, @NotNull String action, boolean cherry, boolean multi, @NotNull RepoView window) {
        if (!AbstractRepoAction.checkPreconditions(treeNode, action, window.getDialogParent())) {
            return true;
        }
        // The checks run left to right and stop at the first true. The cherry and multi flags
        // decide whether their own checks run at all.
        return (RebaseStateCheck.checkInProgress(treeNode, window)) ||
          ((cherry) && (CherryPickDialogAction.checkInProgress(treeNode, window))) ||
          ((multi) && (SecondaryStateCheck.checkInProgress(treeNode, window))) ||
          (GeneralStateCheck.checkInProgress(treeNode, window));
    }
}

package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Checks before a rebase is started.
 */
public final class RebaseActionChecks {
    private RebaseActionChecks() {
    }

    /**
     * True, after telling the user why, when the repository is in a state that does not allow the
     * action: a merge, rebase, cherry-pick, revert or bisect waiting to be finished (checkState),
     * or a rebase in progress (checkRebase).
     */
    public static boolean isDisabled(@NotNull FileNode node, @NotNull String actionName, boolean checkState,
                                     boolean checkRebase, @Nullable RepoView view) {
        WorkingTreeState state = node.getWorkingTreeState();
        String reason = null;
        if (checkRebase && node.getRebaseState() != null) {
            reason = "A rebase is in progress. Continue or abort it first.";
        } else if (checkState && state != null && state != WorkingTreeState.NONE) {
            reason = "The working tree is in " + state.name().toLowerCase().replace('_', '-')
                     + "-state. Finish or abort that first.";
        }
        if (reason == null) {
            return false;
        }
        Dialogs.showMessage(null, actionName, actionName + " is not possible.", reason, false, null);
        return true;
    }
}

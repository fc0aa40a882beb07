/*
 * Runs an action on commits at once when all of them are unpushed. Otherwise the action runs only
 * after the user confirms a warning about modifying pushed commits.
 */
package norterex;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public class PushedCommitsChecker {
    private final DialogParent progress;

    public PushedCommitsChecker(DialogParent progress) {
        this.progress = progress;
    }

    public void confirmIfPushed(@NotNull Collection<HistoryCommitNode> commits, String moveHistoryConfirmSquash, @NotNull Runnable action) {
        // A commit counts as unpushed only with a known push state whose status is AHEAD; a null
        // state counts as pushed. An empty collection leaves the flag true, so the action runs
        // immediately.
        boolean allUnpushed = true;

        for (HistoryCommitNode commit : commits) {

            PushState state = commit.getPushState();
            allUnpushed = allUnpushed && (state != null && state.getStatus() == PushStatus.AHEAD);
        }

        if (allUnpushed) {
            action.run();
        } else {
            // The caller's text is the dialog's second argument, and confirming runs the action
            // through the listener.
            ConfirmDialog dialog = new ConfirmDialog("sgHistoryPushedCommitsModifyPushedCommits",
                    moveHistoryConfirmSquash, "Do you want to modify commits which are already pushed?",
                    "Commits which are already pushed are known to other users and may have been used " +
                            "by them to build theirs commits upon. When modifying such commits, these users may " +
                            "run into unexpected conflicts later.",
                    "Modify Pushed Commits", true, this.progress);
            dialog.show(new PushedCommitsListener(this, action));
        }
    }
}

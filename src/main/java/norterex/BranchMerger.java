/*
 * Asks the user to confirm, then submits a merge of the selected branch's head into the working
 * copy as a background task named Merge.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Merging the Mercurial branch selected in the branches panel into the working copy.
 */
public class BranchMerger {
    public static void mergeBranch(@Nullable BranchNode branch, @NotNull RepositoryRoot root, @NotNull ViewHost context, @NotNull DialogParent parent) {
        // With nothing selected, no dialog is shown and nothing is merged.
        if (branch == null) {
            return;
        }
        final BranchInfo info = branch.getBranch();
        new ConfirmDialog("shLogMergeBranchConfirm", "Merge",
                "Do you want to merge branch " + info.getName() + "?",
                "This will merge the head of the selected branch into your working copy.",
                "Merge", false, parent).show(new Task() {
            @Override
            protected void run() {
                // Runs only after the user confirms. It uses the head captured in info when
                // mergeBranch ran, not one read again at confirmation time.
                context.getOperationHost().submit(new MergeOperation(root, info.getHead(), false), new TaskName("Merge"));
            }
        });
    }
}

package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The confirmed "Rebase HEAD to" of a Mercurial repository: moves the working directory's branch
 * onto the chosen commit.
 */
class RebaseHeadJob extends Task {

    @NotNull
    final RebaseHeadAction action;
    @NotNull
    final RepositoryRoot root;
    @NotNull
    final CommitId onto;
    /** The working tree branch shown in the confirmation, null for plain HEAD. */
    @Nullable
    final BookmarkRequest head;

    RebaseHeadJob(@NotNull RebaseHeadAction action, @NotNull RepositoryRoot root, @NotNull CommitId onto, @Nullable BookmarkRequest head) {
        this.action = action;
        this.root = root;
        this.onto = onto;
        this.head = head;
    }

    @Override
    protected void run() {
        final RebaseExecutor executor = new RebaseExecutor(root, onto, false, null);
        action.operationContext.getCallbacks().execute(executor, new TaskName("Rebase HEAD"));
    }
}

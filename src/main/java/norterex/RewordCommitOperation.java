/*
 * Changes the message of one commit on the head's first-parent chain by replaying that commit and
 * every commit above it. planRewrite names the commit as the only destination and sets the
 * full-range flag, so the commit itself is included. rewriteCommits then picks and commits each
 * one oldest first, setting the new message only on the target.
 */
package norterex;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Operation to rewrite the commit-message of an existing commit.
 *
 */
final class RewordCommitOperation extends RewriteOperation {
    private final CommitId commit;
    private final String message;
    private final Runnable onComplete;


    public RewordCommitOperation(@NotNull RepositoryRoot root, @NotNull CommitId commit, @NotNull String message, @NotNull RewriteResultListener options, @NotNull Runnable onComplete) {
        super(root, options);
        this.commit = commit;
        this.message = message;
        this.onComplete = onComplete; 
    }

    protected @NotNull PushDecision planRewrite(@NotNull LocalHgRepository repository) throws OperationFailedException {
        checkReachable(repository, commit);

        LogEntry logEntry = repository.getRevision(repository.getRevisionNumber(commit));
        // The log entry's own id marks the commit as the lowest destination of the rewrite.
        CommitId parentId = logEntry.getCommitId();

        return new PushDecision(new ControlPair(Collections.singleton(parentId), true), null);
    }

    protected @Nullable CommitId rewriteCommits(@NotNull List commitsToRewrite, @NotNull PatchApplier patchApplier, @Nullable Object resultCommit, @NotNull RewriteSession session, @NotNull CommandListener listener, @NotNull ProgressDisplay options) throws OperationFailedException {
        CommitId result = null;
        Iterator<CommitId> iterator = new CommitIterable(commitsToRewrite, options).iterator();
        while (iterator.hasNext()) {
            CommitId next = iterator.next();

            options.setText(Messages.localize("Cherry picking " + CommitIdFormat.shorten(next)));

            patchApplier.pick(next, listener);
            // The message is set after the pick and before the commit, and that commit's new id
            // becomes the result; if the commit is absent from the list, the result stays null.
            if (next.equals(commit)) {
                patchApplier.setMessage(message, listener);
                result = patchApplier.commit(listener);
            } else {
                patchApplier.commit(listener);
            }
        }

        return result;
    }

    @Override
    public Result execute(@NotNull RepositoryProvider sessionFactory, @NotNull Output output, @NotNull OperationChangeListener changeListener, @NotNull ProgressDisplay commitOptions, @NotNull ProgressMonitor monitor) throws OperationFailedException {
        Result result = super.execute(sessionFactory, output, changeListener, commitOptions, monitor);
        // The callback runs only when the base execute returns normally; an exception skips it.
        onComplete.run();
        return result;
    }
}

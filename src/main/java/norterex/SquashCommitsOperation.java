/*
 * Folds a run of commits on the head's first-parent chain, from base up to tip, into one commit.
 * planRewrite walks down from tip to base, adding each commit as a destination and rejecting
 * merges, so with the full-range flag the replay starts at base. rewriteCommits picks base without
 * committing, picks the rest up to tip with the new message, and commits once at tip. Later
 * commits are then replayed as they were.
 */
package norterex;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Operation to squash a range of commits into a single commit.
 *
 */
final class SquashCommitsOperation extends RewriteOperation {
    private final CommitId tipCommit;
    private final CommitId baseCommit;
    private final String squashMessage;

    public SquashCommitsOperation(@NotNull RepositoryRoot root, @NotNull CommitId tipCommit, @Nullable CommitId baseCommit, @NotNull String squashMessage, @NotNull RewriteResultListener options) {
        super(root, options);

        this.tipCommit = tipCommit;
        this.baseCommit = baseCommit;
        this.squashMessage = squashMessage;

        Assertions.assertTrue(!tipCommit.equals(baseCommit));
    }

    @Override
    protected @NotNull PushDecision planRewrite(@NotNull LocalHgRepository repository) throws OperationFailedException {
        checkReachable(repository, tipCommit, baseCommit);

        Set set = new HashSet();
        LogEntry logEntry = repository.getRevision(repository.getRevisionNumber(tipCommit));
        set.add(logEntry.getCommitId());

        while (!logEntry.getCommitId().equals(baseCommit)) {
            HgChangeset retry = findLogEntry(logEntry.getCommitId(), repository);
            if (retry.getSecondParent() != null) {
                throw new OperationFailedException("Can't squash a merge commit.");
            }

            // Reaching a root before base means base is not below tip on the chain.
            if (retry.getFirstParent() == null) {
                throw new OperationFailedException("Commit " + baseCommit + " not found.");
            }

            logEntry = repository.getRevision(repository.getRevisionNumber(retry.getFirstParent()));
            set.add(logEntry.getCommitId());
        }

        return new PushDecision(new ControlPair(set, true), null);
    }

    @Override
    protected @Nullable CommitId rewriteCommits(@NotNull List commitsToRewrite, @NotNull PatchApplier patchApplier, @Nullable Object resultCommit, @NotNull RewriteSession session, @NotNull CommandListener listener, @NotNull ProgressDisplay options) throws OperationFailedException {
        CommitId result = null;
        
        boolean squashing = false;
        // E.g. with chain A-B-C-D-E, base B and tip D, the list is B,C,D,E. B is picked; C and D
        // are picked with the message and committed as one at D, which is the result. E is picked
        // and committed alone, giving A-(BCD)'-E'.
        for (CommitId next: new CommitIterable(commitsToRewrite, options)) {
            options.setText(Messages.localize("Cherry picking " + CommitIdFormat.shorten(next)));

            if (squashing) {
                patchApplier.pickWithMessage(next, squashMessage, listener);
                if (next.equals(tipCommit)) {
                    squashing = false;
                    result = patchApplier.commit(listener);
                }
            } else {
                patchApplier.pick(next, listener);
                if (next.equals(baseCommit)) {
                    squashing = true;
                }

                if (!squashing) {
                    patchApplier.commit(listener);
                }
            }
        }

        return result;
    }
}

/*
 * Moves one commit to a new place on the head's first-parent chain. planRewrite picks an insertion
 * point and the destinations that bound the replayed range. The base class replays that range
 * oldest first and passes the insertion point on to rewriteCommits, which applies the moved commit
 * just before the insertion point, or last when there is none.
 */
package norterex;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Operation to move a commit to another position in the history.
 *
 */
class MoveCommitOperation extends RewriteOperation {
    private final CommitId movedCommit;
    private final CommitId targetCommit;
    private final boolean beforeTarget;

    public MoveCommitOperation(@NotNull RepositoryRoot root, @NotNull CommitId movedCommit, @NotNull CommitId targetCommit, boolean beforeTarget, @NotNull RewriteResultListener options) {
        super(root, options);

        this.movedCommit = movedCommit;
        this.targetCommit = targetCommit;
        this.beforeTarget = beforeTarget;
    }

    @Override
    protected @NotNull PushDecision planRewrite(@NotNull LocalHgRepository repository) throws OperationFailedException {
        checkReachable(repository, movedCommit, targetCommit);

        Set set = new HashSet();
        set.add(movedCommit);

        Assertions.assertNotNull(repository.getRevision(repository.getRevisionNumber(targetCommit)));
        CommitId finalInsertionPoint = null;

        // With the flag set, the moved commit lands directly after the target, because the
        // insertion point is the target's child on the chain. E.g. with chain A-B-C-D, head D,
        // target B and moved D, the walk finds C, the range is C,D, and the result is A-B-D'-C'.
        if (beforeTarget) {
            CommitId candidate = repository.requireHead();

            // When the target is the head it has no child, so the insertion point stays null and
            // the moved commit is applied last.
            if (!Objects.equals(targetCommit, candidate)) {
                while (candidate != null) {
                    HgChangeset retry = findLogEntry(candidate, repository);
                    if (targetCommit.equals(retry.getFirstParent()) || targetCommit.equals(retry.getSecondParent())) {
                        finalInsertionPoint = retry.getRevision();
                        break;
                    }

                    candidate = retry.getFirstParent();
                }

                Assertions.assertNotNull(candidate);
                Assertions.assertNotNull(finalInsertionPoint);
                set.add(finalInsertionPoint);
            }
        } else {
            // Otherwise the moved commit lands directly before the target: moving D before B in
            // A-B-C-D replays B,C,D into A-D'-B'-C'.
            finalInsertionPoint = targetCommit;
            set.add(targetCommit);
        }

        return new PushDecision(new ControlPair(set, true), finalInsertionPoint);
    }

    @Override
    protected @Nullable CommitId rewriteCommits(@NotNull List commitsToRewrite, @NotNull PatchApplier patchApplier, @Nullable Object resultCommit, @NotNull RewriteSession session, @NotNull CommandListener listener, @NotNull ProgressDisplay options) throws OperationFailedException {
        CommitId insertionPoint = (CommitId) resultCommit;
        CommitId result = null;

        for (CommitId next: new CommitIterable(commitsToRewrite, options)) {
            // The moved commit is skipped at its old place, since it is applied at the insertion
            // point instead.
            if (next.equals(movedCommit)) {
                continue;
            }

            if (next.equals(insertionPoint)) {
                options.setText(Messages.localize("Applying " + CommitIdFormat.shorten(movedCommit)));
                patchApplier.pick(movedCommit, listener);
                patchApplier.commit(listener);

                // The head right after that commit is the moved commit's new id, which becomes the
                // result.
                result = session.getRepository().requireHead();
            }

            options.setText(Messages.localize("Applying " + CommitIdFormat.shorten(next)));
            patchApplier.pick(next, listener);
            patchApplier.commit(listener);
        }

        if (insertionPoint == null) {
            options.setText(Messages.localize("Applying " + CommitIdFormat.shorten(movedCommit)));
            patchApplier.pick(movedCommit, listener);
            result = patchApplier.commit(listener);
        }

        return result;
    }
}

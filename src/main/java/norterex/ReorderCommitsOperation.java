/*
 * Plans and builds a rebase that moves one commit to a new place in the history, optionally
 * squashing it with a neighbour. plan finds the anchor (the commit that the moved one is placed in
 * front of in the list) and the set of commits the rewrite touches. createActions then receives an
 * anchor as its plan argument and turns the commit list into rebase groups.
 */
package norterex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ReorderCommitsOperation extends PlannedRebaseOperation {
    private final CommitId movedCommit;
    private final CommitId target;
    private final boolean insertAfter;
    private final boolean squashWithParent;

    public ReorderCommitsOperation(@NotNull FileNode file,
                                   @NotNull CommitId movedCommit,
                                   @NotNull CommitId target,
                                   boolean insertAfter,
                                   boolean squashWithParent,
                                   @NotNull RewriteResultListener properties,
                                   @NotNull StashHolder gitCommands,
                                   @NotNull DialogParent confirmer) {
        super("Reorder Commits", file, properties, gitCommands, confirmer);
        this.movedCommit = movedCommit;
        this.target = target;
        this.insertAfter = insertAfter;
        this.squashWithParent = squashWithParent;
    }

    @Override
    @NotNull
    protected PushDecision plan(@NotNull LocalGitRepository repo) throws OperationFailedException {
        Set<CommitId> pushedCommits = new HashSet();
        pushedCommits.add(this.movedCommit);
        repo.getCommit(this.target);
        CommitId after = null;
        CommitId head;
        if (!this.insertAfter) {
            pushedCommits.add(this.target);
            after = this.target;
        } else {
            head = repo.resolveHead();
            // When the target is HEAD there is no child to anchor on, so the anchor stays null and
            // only the moved commit is affected.
            if (!Objects.equals(this.target, head)) {
                List<CommitId> pathToHead = new ArrayList();

                // walk from HEAD along first parents until the child of the target is found
                while (head != null) {
                    pathToHead.add(head);
                    GitCommitInfo commit = repo.getCommit(head);
                    List<CommitId> parents = commit.getParents();
                    if (parents.contains(this.target)) {
                        after = commit.getCommitId();
                        break;
                    }

                    // Reaching a root commit without meeting the target means the target is not on
                    // HEAD's first-parent line, so the walked path is logged before failing.
                    if (parents.isEmpty()) {
                        for (CommitId path : pathToHead) {
                            logger.error("Current: " + head);
                            logger.error(path + " " + repo.getCommit(path));
                        }

                        throw new OperationFailedException("Can't move commit '" + this.movedCommit.getHash() + "' before '" + this.target.getHash() + "' as it's not part of the history (anymore).");
                    }

                    head = parents.get(0);
                }

                Assertions.assertNotNull(head);
                Assertions.assertNotNull(after);
                pushedCommits.add(after);
                // Squashing also marks the anchor's first parent as affected, so the anchor must
                // have a parent.
                if (this.squashWithParent) {
                    List<CommitId> parents = repo.getCommit(after).getParents();
                    Assertions.assertTrue(parents.size() > 0);
                    pushedCommits.add(parents.get(0));
                }
            }
        }

        return new PushDecision(pushedCommits, after);
    }

    @Override
    @NotNull
    protected ControlPair createActions(@NotNull List commits, @Nullable Object plan) {
        CommitId insert = (CommitId) plan;
        int moved = commits.indexOf(this.movedCommit);
        Assertions.assertTrue(moved >= 0);
        int insertIndex;
        // A null anchor appends the moved commit after all other commits.
        if (insert == null) {
            insertIndex = commits.size();
        } else {
            insertIndex = commits.indexOf(insert);
            Assertions.assertTrue(moved >= 0);
        }

        List<RebaseGroupImpl> actions = new ArrayList();

        for (int i = 0; i < commits.size(); ++i) {
            CommitId id = (CommitId) commits.get(i);
            if (i == moved) {
                // placeholder for the moved commit, removed again below
                actions.add(null);
            } else {
                actions.add(RebaseGroupImpl.ofCommit(id));
            }
        }

        CommitId movedCommit = (CommitId) commits.get(moved);
        RebaseGroupImpl action;
        if (!this.squashWithParent) {
            action = RebaseGroupImpl.ofCommit(movedCommit);
            actions.add(insertIndex, action);
        } else {
            // A squash replaces the group just before the insertion point instead of inserting a
            // new one. That group must exist, must not be the placeholder and must hold exactly
            // one commit.
            RebaseGroupImpl parentAction = Assertions.assertNotNull(actions.get(insertIndex - 1));
            Assertions.assertTrue(parentAction.getCommits().size() == 1);
            List<CommitId> newList;
            CommitId parent = parentAction.getCommits().get(0);
            // When the move goes toward the list start, the parent comes first in the group;
            // otherwise the moved commit comes first.
            if (insertIndex <= moved) {
                newList = Arrays.asList(parent, movedCommit);
            } else {
                newList = Arrays.asList(movedCommit, parent);
            }

            action = RebaseGroupImpl.ofCommits(newList, Collections.emptyList());
            actions.set(insertIndex - 1, action);
        }

        // Dropping the placeholder shifts later indices, so the moved action's index is looked up
        // again.
        CollectionUtils.removeNulls(actions);
        moved = actions.indexOf(action);
        Assertions.assertTrue(moved >= 0);
        return new ControlPair(actions, moved);
    }
}

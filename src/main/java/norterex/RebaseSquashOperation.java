/*
 * Squashes a linear run of commits into one commit, with a given message and optionally a given
 * author. plan starts at from and follows single parents back to to, collecting the commits to
 * rewrite. createActions then goes through the rebase's commits in order. Each commit outside the
 * range becomes a group of its own, and the range becomes one group carrying the message and
 * author commands. The position of that group is returned along with the groups.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RebaseSquashOperation extends PlannedRebaseOperation {
    private final CommitId from;
    private final CommitId to;
    private final String message;
    private final PersonInfo author;

    public RebaseSquashOperation(@NotNull FileNode file, @NotNull CommitId from, @Nullable CommitId to, @NotNull String message, @NotNull RewriteResultListener properties, @Nullable PersonInfo author, @NotNull StashHolder gitCommands, @NotNull DialogParent confirmer) {
        super("Squash Commits", file, properties, gitCommands, confirmer);
        this.from = from;
        this.to = to;
        this.message = message;
        this.author = author;
        Assertions.assertTrue(!from.equals(to));
    }

    @Override
    @NotNull
    protected ControlPair createActions(@NotNull List commits, @Nullable Object plan) {
        List<RebaseGroupImpl> actions = new ArrayList();
        List<CommitId> childCommits = new ArrayList();
        RebaseGroupImpl squashed = null;

        // 1 and 2: inside the range between the two end commits, 3: range already squashed
        int state = 0;
        for (CommitId current : (List<CommitId>) commits) {
            // Meeting either end raises the state. The first end enters the range (1) and the
            // second closes it (2). A third end would fail the assertion.
            if (current.equals(this.from) || current.equals(this.to)) {
                Assertions.assertTrue(state < 3);
                ++state;
            }

            // For example, the commits A, from, B, to, C give A alone, then one squashed group of
            // from, B and to, then C alone. State 2 lasts only for the closing end commit itself.
            if (state != 1 && state != 2) {
                actions.add(RebaseGroupImpl.ofCommit(current));
            } else {
                childCommits.add(current);
                if (state == 2) {
                    state = 3;
                    Assertions.assertTrue(squashed == null);
                    List<Object> actionList = new ArrayList<>();
                    actionList.add(new CommitMessageOption(this.message));
                    if (this.author != null) {
                        actionList.add(new CommitAmendWithDateCommand(this.author));
                    }

                    squashed = RebaseGroupImpl.ofCommits((List) Assertions.assertNotNull(childCommits), actionList);
                    actions.add(squashed);
                }
            }
        }

        // If the range is not among the commits, squashed stays null, indexOf returns -1 and the
        // assertion fails.
        int pos = actions.indexOf(squashed);
        Assertions.assertTrue(pos >= 0);
        return new ControlPair(actions, pos);
    }

    @Override
    @NotNull
    protected PushDecision plan(@NotNull LocalGitRepository repo) throws OperationFailedException {
        // The list holds from first and to last, so from must be a descendant of to along first
        // parents. A merge, or a root reached before to, stops the walk with an error.
        List<CommitId> commits = new ArrayList();
        GitCommitInfo info = repo.getCommit(this.from);
        commits.add(info.getCommitId());

        while (!info.getCommitId().equals(this.to)) {
            List<CommitId> parents = info.getParents();
            if (parents.size() > 1) {
                throw new OperationFailedException("Can't squash a merge commit.");
            }

            if (parents.size() == 0) {
                throw new OperationFailedException("Commit " + this.to + " not found.");
            }

            info = repo.getCommit(parents.get(0));
            commits.add(info.getCommitId());
        }

        // The entry before to is the child of to within the range. For example, from, B, to gives
        // the set of all three and B.
        return new PushDecision(new HashSet(commits), commits.size() >= 2 ? commits.get(commits.size() - 2) : null);
    }

}

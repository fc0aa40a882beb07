package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Sets the author of one commit: the commits from it up to HEAD are rebased, and right after the
 * commit is picked it is amended with the new author (keeping its message and author date).
 */
public final class EditAuthorOperation extends PlannedRebaseOperation {
    @NotNull
    private final CommitId commit;
    @NotNull
    private final String authorName;
    @NotNull
    private final String authorEmail;

    public EditAuthorOperation(@NotNull RootedRepository file, @NotNull CommitId commit, @NotNull String authorName, @NotNull String authorEmail,
                               @NotNull RewriteResultListener properties, @NotNull StashHolder stashes, @NotNull DialogParent parent) {
        super("Edit Author", file, properties, stashes, parent);
        this.commit = commit;
        this.authorName = authorName;
        this.authorEmail = authorEmail;
    }

    @Override
    @NotNull
    protected PushDecision plan(@NotNull LocalGitRepository repo) throws OperationFailedException {
        return new PushDecision(Collections.singleton(commit), commit);
    }

    @Override
    @NotNull
    protected ControlPair createActions(@NotNull List commits, @Nullable Object plan) {
        final List<Object> actions = new ArrayList<>();
        int pos = -1;
        for (CommitId current : (List<CommitId>) commits) {
            if (current.equals(plan)) {
                pos = actions.size();
                actions.add(RebaseGroupImpl.ofCommitExecs(current, Collections.singletonList(new CommitAmendCommand(authorName, authorEmail))));
            } else {
                actions.add(RebaseGroupImpl.ofCommit(current));
            }
        }
        // The commit is always among the collected ones (collectCommits walks until it was met).
        Assertions.assertTrue(pos >= 0);
        return new ControlPair(actions, pos);
    }
}

package norterex;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Cherry-Pick of a log window: applies the commit selected in the graph to the current branch the
 * way the project window's journal does (CherryPickBase): its dialog offers Cherry-Pick & Commit
 * or the pick without commit, and appending the picked commit's id; a merge commit is picked
 * against its first parent.
 */
final class LogCherryPickAction extends AbstractCommitAction {
    @NotNull
    private final CherryPickBase<Change> cherryPick;

    LogCherryPickAction(@NotNull LogWindowSelectionModel commit, @NotNull RepoView repoView) {
        super(commit);
        cherryPick = new CherryPickBase<Change>(null, repoView) {
            /** Not asked for: the log gives no progress owner, so the commits are not checked for being pushed. */
            @Nullable
            @Override
            protected String getRemoteName(@NotNull Change entry) {
                return null;
            }

            @NotNull
            @Override
            protected CommitId getCommit(@NotNull Change entry) {
                return entry.getCommitId();
            }

            @NotNull
            @Override
            protected RepoPath getRef(@NotNull Change entry) {
                return RepoPath.ROOT;
            }
        };
        setText("Cherry-Pick...");
    }

    @Override
    protected boolean isAcceptable(@NotNull GenericNode selection) {
        return accepts((LogWindowSelectionModel) selection);
    }

    @Override
    protected boolean isMatching(@NotNull Object selection) {
        return accepts((LogWindowSelectionModel) selection);
    }

    @Override
    protected void processEntry(@NotNull Object selection) {
        final Change change = ((LogWindowSelectionModel) selection).getPathFilter().getChange();
        if (change != null) {
            cherryPick.cherryPick(change.getRepository(), Collections.singletonList(change), null);
        }
    }

    private boolean accepts(@NotNull LogWindowSelectionModel commit) {
        return commit.getPathFilter().getChange() != null;
    }
}

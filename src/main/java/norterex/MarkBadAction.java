package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Marks the selected commits as bad in the bisect in progress.
 */
final class MarkBadAction extends NodeAction {
    private final List commits;
    @NotNull
    private final CommitId commit;

    MarkBadAction(@NotNull Commit2 model, RepoView state, List commits, @NotNull CommitId commit) {
        super(model, state);
        this.commits = commits;
        this.commit = commit;
    }

    @Override
    protected boolean accepts(BisectState state) {
        return !state.isComplete() && state.isTestable(commit);
    }

    @Override
    protected void applyToNode(FileNode fileNode, RepoView repoView) {
        Bisect.markBad(commits, fileNode, repoView);
    }
}

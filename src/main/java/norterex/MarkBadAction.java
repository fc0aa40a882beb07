package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Marks the commit as bad in the bisect in progress.
 */
final class MarkBadAction extends NodeAction {
    @NotNull
    private final CommitId commit;

    MarkBadAction(@NotNull LogWindowSelectionModel model, RepoView state, List disposables, @NotNull CommitId commit) {
        super(model, state);
        this.commit = commit;
        setText("Mark as Bad");
        // the menu the action is shown in disposes it
        disposables.add(this);
        updateState();
    }

    @Override
    protected boolean accepts(BisectState state) {
        return state.isCandidate(commit);
    }

    @Override
    protected void applyToNode(FileNode fileNode, RepoView repoView) {
        Bisect.markBad(Collections.singletonList(commit), fileNode, repoView);
    }
}

package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Marks the commit as good in the bisect in progress.
 */
final class MarkGoodAction extends NodeAction {
    @NotNull
    private final CommitId commit;

    MarkGoodAction(@NotNull LogWindowSelectionModel model, RepoView state, List disposables, @NotNull CommitId commit) {
        super(model, state);
        this.commit = commit;
        setText("Mark as Good");
        // the menu the action is shown in disposes it
        disposables.add(this);
        updateState();
    }

    @Override
    protected boolean accepts(BisectState state) {
        return state.isTestable(commit);
    }

    @Override
    protected void applyToNode(FileNode fileNode, RepoView repoView) {
        Bisect.markGood(Collections.singletonList(commit), fileNode, repoView);
    }
}

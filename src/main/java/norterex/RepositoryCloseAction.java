package norterex;

import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Close: closes the selected repositories; they stay in the repository list.
 */
public final class RepositoryCloseAction extends AbstractCommitAction {
    private final StatusActions statusActions;
    private final ViewBase viewBase;

    public RepositoryCloseAction(@NotNull Commit2 commit, @NotNull StatusActions statusActions, @NotNull ViewBase viewBase) {
        super(commit);
        this.statusActions = statusActions;
        this.viewBase = viewBase;
        setText("Close");
    }

    @Override
    protected boolean isAcceptable(@NotNull GenericNode selection) {
        return accepts((Commit2) selection);
    }

    @Override
    protected boolean isMatching(@NotNull Object selection) {
        return accepts((Commit2) selection);
    }

    @Override
    protected void processEntry(@NotNull Object selection) {
        final Commit2 commit = (Commit2) selection;
        final Set<Repository8> selected = RepositoryOpenAction.selectedRepositories(commit, statusActions);
        if (selected.isEmpty()) {
            return;
        }
        final RepositoryGrouping repositories = statusActions.getState();
        final Set<Repository8> open = new LinkedHashSet<>(repositories.takeOpenRepositories());
        open.removeAll(selected);
        repositories.setOpenRepositories(open);
        statusActions.refreshSet(selected, false);
    }

    private boolean accepts(@NotNull Commit2 commit) {
        return !viewBase.isDisposed() && !RepositoryOpenAction.selectedRepositories(commit, statusActions).isEmpty();
    }
}

/*
 * Closes the selected repositories. It removes them from the grouping's set of open repositories
 * and then tells the status actions to close them. The selection is worked out through
 * RepositoryOpenAction, so this action is enabled for the same repositories that action sees as
 * selected.
 */
package norterex;

import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Close: closes the selected repositories; they stay in the repository list.
 */
public final class RepositoryCloseAction extends AbstractCommitAction {
    private final StatusActions statusActions;
    @Nullable
    private final ViewBase viewBase;

    /**
     * Without a view the action stays usable for as long as repositories are selected.
     */
    public RepositoryCloseAction(@NotNull RepositoryModel commit, @NotNull StatusActions statusActions) {
        // With a null view, accepts skips the disposed check.
        this(commit, statusActions, null);
    }

    public RepositoryCloseAction(@NotNull RepositoryModel commit, @NotNull StatusActions statusActions, @Nullable ViewBase viewBase) {
        super(commit);
        this.statusActions = statusActions;
        this.viewBase = viewBase;
        setText("Close");
    }

    @Override
    protected boolean isAcceptable(@NotNull GenericNode selection) {
        return accepts((RepositoryModel) selection);
    }

    @Override
    protected boolean isMatching(@NotNull Object selection) {
        return accepts((RepositoryModel) selection);
    }

    @Override
    protected void processEntry(@NotNull Object selection) {
        final RepositoryModel commit = (RepositoryModel) selection;
        // An empty selection returns before the open set is touched.
        final Set<StoredRepository> selected = RepositoryOpenAction.selectedRepositories(commit, statusActions);
        if (selected.isEmpty()) {
            return;
        }
        final RepositoryGrouping repositories = statusActions.getState();
        // A copy is made and the order of the remaining open repositories is kept; repositories
        // that were not open are ignored by removeAll.
        final Set<StoredRepository> open = new LinkedHashSet<>(repositories.takeOpenRepositories());
        open.removeAll(selected);
        // The shortened open set is stored before closeRepositories runs.
        repositories.setOpenRepositories(open);
        statusActions.closeRepositories(selected);
    }

    private boolean accepts(@NotNull RepositoryModel commit) {
        // Enabled only while the view, if there is one, is not disposed and at least one
        // repository is selected.
        return (viewBase == null || !viewBase.isDisposed()) && !RepositoryOpenAction.selectedRepositories(commit, statusActions).isEmpty();
    }
}

package norterex;

import java.util.Set;
import java.util.function.BooleanSupplier;

import org.jetbrains.annotations.NotNull;

/**
 * Open in New Window: opens the selected repositories in a window of the given kind, and refreshes
 * them there while the condition holds.
 */
public final class RepositoryOpenInNewWindowAction extends AbstractCommitAction {
    private final StatusActions statusActions;
    private final RepositoryFrame frame;
    private final RepositoryViewKind kind;
    private final BooleanSupplier refreshOnOpen;

    public RepositoryOpenInNewWindowAction(@NotNull RepositoryModel commit, @NotNull StatusActions statusActions, @NotNull RepositoryFrame frame, @NotNull RepositoryViewKind kind, @NotNull BooleanSupplier refreshOnOpen) {
        super(commit);
        this.statusActions = statusActions;
        this.frame = frame;
        this.kind = kind;
        this.refreshOnOpen = refreshOnOpen;
        setText("Open in New Window");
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
        final Set<Repository8> selected = RepositoryOpenAction.selectedRepositories(commit, statusActions);
        if (selected.isEmpty()) {
            return;
        }
        statusActions.getState().applyFilter(selected, kind, true);
        if (refreshOnOpen.getAsBoolean()) {
            statusActions.refreshSet(selected, false);
        }
    }

    private boolean accepts(@NotNull RepositoryModel commit) {
        return !RepositoryOpenAction.selectedRepositories(commit, statusActions).isEmpty();
    }
}

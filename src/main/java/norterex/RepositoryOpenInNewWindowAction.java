/*
 * Builds the Open in New Window command, reusing RepositoryOpenAction.selectedRepositories for
 * both the acceptance checks and the run, so it applies only while the selection yields a stored
 * repository. The run passes that set to refreshSetWithOptions with two true flags.
 */
package norterex;

import java.util.Set;
import java.util.function.BooleanSupplier;

import org.jetbrains.annotations.NotNull;

/**
 * Open in New Window: opens the selected repositories in a new window.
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
        // Casts without a check; any selection that is not a RepositoryModel throws
        // ClassCastException.
        return accepts((RepositoryModel) selection);
    }

    @Override
    protected boolean isMatching(@NotNull Object selection) {
        return accepts((RepositoryModel) selection);
    }

    @Override
    protected void processEntry(@NotNull Object selection) {
        final RepositoryModel commit = (RepositoryModel) selection;
        // The set is recomputed at run time; an empty one ends the run with no call.
        final Set<StoredRepository> selected = RepositoryOpenAction.selectedRepositories(commit, statusActions);
        if (selected.isEmpty()) {
            return;
        }
        // A new window is opened for them, also for repositories open here already.
        statusActions.refreshSetWithOptions(selected, true, true);
    }

    /**
     * Runs the full lookup on every acceptance check.
     */
    private boolean accepts(@NotNull RepositoryModel commit) {
        return !RepositoryOpenAction.selectedRepositories(commit, statusActions).isEmpty();
    }
}

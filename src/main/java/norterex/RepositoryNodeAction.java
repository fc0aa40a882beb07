package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * An action on a repository node of a window: shown while {@link #accepts} allows the node,
 * enabled while {@link #isEnabled} does, and performing on the node when run.
 */
public abstract class RepositoryNodeAction extends ActionBase {

    @NotNull
    protected final BranchPanelModel _model;
    @NotNull
    protected final RepoView _repositoryContext;

    protected RepositoryNodeAction(@NotNull BranchPanelModel model, @NotNull RepoView window) {
        _model = model;
        _repositoryContext = window;
    }

    protected abstract boolean accepts(@NotNull BranchPanelModel model);

    protected abstract boolean isEnabled(@NotNull BranchPanelModel model);

    protected abstract void performAction(@NotNull BranchPanelModel model);

    /**
     * Reads the state from the node; subclasses call it once their fields are set, and again when
     * the node changed.
     */
    protected final void updateEnabledState() {
        final boolean accepted = accepts(_model);
        setVisible(accepted);
        setEnabled(accepted && isEnabled(_model));
    }

    @Override
    protected void execute() {
        if (accepts(_model) && isEnabled(_model)) {
            performAction(_model);
        }
    }
}

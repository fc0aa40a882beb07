package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * An action on a model node: it is enabled while the node is applicable, which is checked again
 * whenever the node changes once the subclass has registered the listeners.
 */
public abstract class GenericNodeAction extends ActionBase {
    @NotNull
    protected final GenericNode model;
    @NotNull
    protected final RepoView repository;

    protected GenericNodeAction(@NotNull GenericNode model, @NotNull RepoView repository) {
        super();
        this.model = model;
        this.repository = repository;
    }

    /** Whether the action is enabled while the node is busy and cannot be checked. */
    protected boolean isDefaultEnabled() {
        return false;
    }

    protected abstract boolean isApplicable(@NotNull GenericNode node);

    protected abstract void apply(@NotNull Object node);

    /**
     * Starts following the node; called by subclasses once their own fields are set, since the
     * first check calls isApplicable.
     */
    protected final void registerListeners() {
        model.addListener(this::updateEnabled);
        updateEnabled();
    }

    private void updateEnabled() {
        setEnabled(model.isBusy() ? isDefaultEnabled() : isApplicable(model));
    }

    @Override
    protected void onRun() {
        if (isApplicable(model)) {
            apply(model);
        }
    }
}

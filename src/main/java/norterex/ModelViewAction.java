package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An action on the model of a repository view: enabled while isEnabled accepts the model, run on
 * it when canRun still does. The enabled state follows the model's changes.
 */
abstract class ModelViewAction<M extends GenericNode> extends ActionBase {
    @NotNull
    private final M model;
    @NotNull
    private final RepoView view;
    /** The kind of change running the action makes. */
    @Nullable
    private ChangeKind changeKind;

    protected ModelViewAction(@NotNull M model, @NotNull RepoView view) {
        this.model = model;
        this.view = view;
        model.addListener(this::updateState);
    }

    protected abstract boolean canRun(@NotNull M model);

    protected abstract boolean isEnabled(@NotNull M model);

    protected abstract void run(@NotNull M model);

    protected final void setChangeKind(@NotNull ChangeKind changeKind) {
        this.changeKind = changeKind;
    }

    @NotNull
    protected final M getParentModel() {
        return model;
    }

    /** Called once the subclass has set its fields. */
    @Override
    protected void initialize() {
        updateState();
        super.initialize();
    }

    public final void updateState() {
        setEnabled(isEnabled(model));
    }

    @Override
    protected void execute() {
        // The model may have changed since the state was last computed.
        if (canRun(model)) {
            run(model);
        }
    }
}

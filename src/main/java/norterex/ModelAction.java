package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * An action bound to one model: enabled while canRun accepts the model, and run on it.
 */
public abstract class ModelAction<T extends GenericNode> extends ActionBase {
    @NotNull
    private final T model;

    protected ModelAction(@NotNull T model) {
        this.model = model;
        model.addListener(this::updateState);
    }

    protected boolean canRun(@NotNull T model) {
        return isEnabledFor(model);
    }

    protected void run(@NotNull T model) {
        execute(model);
    }

    protected boolean isEnabledFor(@NotNull GenericNode model) {
        return false;
    }

    protected void execute(@NotNull Object model) {
    }

    @NotNull
    protected final T getModel() {
        return model;
    }

    public final void updateState() {
        setEnabled(canRun(model));
    }

    protected final void initialize() {
        updateState();
    }

    @Override
    protected void execute() {
        if (canRun(model)) {
            run(model);
        }
    }
}

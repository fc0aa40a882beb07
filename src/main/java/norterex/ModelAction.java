/*
 * Ties an action's enabled state to one model: each model event calls updateState, which sets
 * enabled from canRun, and execute checks canRun again before run. Subclasses override canRun or
 * isEnabledFor, and run or execute; without overrides the action stays disabled and running it
 * does nothing.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * An action bound to one model: enabled while canRun accepts the model, and run on it.
 */
public abstract class ModelAction<T extends GenericNode> extends ToolAction<T> {
    protected ModelAction(@NotNull T model) {
        super(model);
        model.addListener(this::updateState);
    }

    @Override
    protected boolean isEnabled(@NotNull T model) {
        return canRun(model);
    }

    @Override
    protected void applyTo(@NotNull T model) {
        run(model);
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
        return getContext();
    }

    public final void updateState() {
        setEnabled(canRun(getContext()));
    }

    protected final void initialize() {
        updateState();
    }

    @Override
    protected void execute() {
        // Checked again here because the model may have changed since updateState last set the
        // enabled state.
        if (canRun(getContext())) {
            run(getContext());
        }
    }
}

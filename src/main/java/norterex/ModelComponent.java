package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * An action bound to a model: enabled while {@link #accepts} allows the model, and performing on
 * it when run. Subclasses call {@link #init()} once their fields are set.
 */
public abstract class ModelComponent extends ActionBase {

    @NotNull
    protected final GenericNode model;

    protected ModelComponent(@NotNull GenericNode model) {
        this.model = model;
    }

    protected abstract boolean accepts(@NotNull GenericNode node);

    protected abstract void perform(@NotNull Object model);

    /**
     * Reads the first enabled state from the model and follows its changes.
     */
    protected final void init() {
        model.addListener(this::updateState);
        updateState();
    }

    public final void updateState() {
        setEnabled(accepts(model));
    }

    @Override
    protected void execute() {
        if (accepts(model)) {
            perform(model);
        }
    }
}

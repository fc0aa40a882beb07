package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * An action bound to a model: enabled while {@link #accepts} allows the model, and performing on
 * it when run. Subclasses call {@link #init()} once their fields are set.
 */
public abstract class ModelComponent extends ToolAction<GenericNode> {

    @NotNull
    protected final GenericNode model;
    private final ContextListener stateListener = this::updateState;

    protected ModelComponent(@NotNull GenericNode model) {
        super(model);
        this.model = model;
    }

    protected abstract boolean accepts(@NotNull GenericNode node);

    protected abstract void perform(@NotNull Object model);

    @Override
    protected final boolean isEnabled(@NotNull GenericNode context) {
        return accepts(context);
    }

    @Override
    protected final void applyTo(@NotNull GenericNode context) {
        perform(context);
    }

    /**
     * Reads the first enabled state from the model and follows its changes.
     */
    protected final void init() {
        model.addListener(stateListener);
        updateState();
    }

    public final void updateState() {
        setEnabled(accepts(model));
    }

    /**
     * A menu's action goes away with the menu: it stops following the model.
     */
    @Override
    public void dispose() {
        model.removeListener(stateListener);
        super.dispose();
    }
}

package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * An action on a toolbar's model: enabled while the subclass accepts the model as target, and
 * performed on it. Virtual models are rejected unless a subclass allows them.
 */
public abstract class ModelPresenter extends ModelAction<ToolbarBase> {

    protected ModelPresenter(@NotNull ToolbarBase model) {
        super(model);
    }

    protected abstract boolean isEnabled(@NotNull ToolbarBase model);

    protected abstract void performOn(@NotNull Object input);

    protected boolean allowsUnfiltered() {
        return false;
    }

    @Override
    protected boolean canRun(@NotNull ToolbarBase model) {
        if (model.isVirtual() && !allowsUnfiltered()) {
            return false;
        }
        return isEnabled(model);
    }

    @Override
    protected void run(@NotNull ToolbarBase model) {
        performOn(model);
    }
}

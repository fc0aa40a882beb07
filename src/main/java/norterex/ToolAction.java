package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * An action bound to one context object: it is enabled while the context allows it and applies
 * itself to that context when run.
 */
public abstract class ToolAction<C> extends ActionBase {

    @NotNull
    private final C context;
    private boolean disposed;

    protected ToolAction(@NotNull C context) {
        super();
        this.context = context;
        // A preview's actions follow its state, e.g. Previous / Next Change once an item is shown.
        if (context instanceof PreviewContext) {
            ((PreviewContext) context).addListener(this::contextChanged);
        }
    }

    protected abstract boolean isEnabled(@NotNull C context);

    protected abstract void applyTo(@NotNull C context);

    @NotNull
    public final C getContext() {
        return context;
    }

    /**
     * Whether the action can run on its context right now.
     */
    public boolean isApplicable() {
        return isEnabled(context);
    }

    /**
     * Recomputes the enabled state from the context.
     */
    public void reload() {
        setEnabled(isEnabled(context));
    }

    /**
     * Called when the context changed; refreshes the enabled state.
     */
    public void contextChanged() {
        if (!disposed) {
            reload();
        }
    }

    /**
     * Called when the menu entry of the action goes away: the action is disabled and no longer runs.
     */
    public void dispose() {
        disposed = true;
        setEnabled(false);
    }

    @Override
    protected void execute() {
        // The context may have changed since the state was last computed.
        if (!disposed && isEnabled(context)) {
            applyTo(context);
        }
    }
}

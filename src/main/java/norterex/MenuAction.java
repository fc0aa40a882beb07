package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * An action of a repository menu: enabled and shown by its menu context, and performed on it.
 */
public abstract class MenuAction extends ActionBase {
    @NotNull
    protected final MenuContext menu;
    @NotNull
    protected final ActionCallback actionCallback;

    protected MenuAction(@NotNull MenuContext menu, @NotNull ActionCallback callback) {
        this.menu = menu;
        this.actionCallback = callback;
        // The state follows the changes of the menu context's selection.
        ((GenericNode) menu).addListener(this::updateState);
    }

    /** Whether the action can run in the context. */
    protected abstract boolean isEnabled(@NotNull ActionContext context);

    protected abstract void perform(@NotNull Object context);

    /** Whether the action is shown for the context; shown by default. */
    protected boolean isVisible(@NotNull Object context) {
        return true;
    }

    /** Enables and shows the action for the current state of its menu context. */
    public final void updateState() {
        setEnabled(menu instanceof ActionContext && isEnabled((ActionContext) menu));
        setVisible(isVisible(menu));
    }

    @Override
    protected void execute() {
        perform(menu);
    }
}

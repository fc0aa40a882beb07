package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * An action on the current selection of a commit view. It is enabled when the selection can be
 * handled, and shown when it is a selection of its kind.
 */
abstract class AbstractSelectionAction extends ActionBase {

    @NotNull
    protected final LogWindowSelectionModel selection;
    private boolean enabled;
    private boolean visible;

    protected AbstractSelectionAction(@NotNull LogWindowSelectionModel selection) {
        this.selection = selection;
        // The state follows the selection.
        selection.addListener(this::refresh);
    }

    protected abstract boolean canHandle(@NotNull GenericNode node);

    protected abstract void handleAny(@NotNull Object node);

    /**
     * By default a selection is of the action's kind when the action can handle it.
     */
    protected boolean isDeepGitSelection(@NotNull Object node) {
        return node instanceof GenericNode && canHandle((GenericNode) node);
    }

    /**
     * Updates enabled and visible state from the current selection.
     */
    @Override
    public final void refresh() {
        enabled = canHandle(selection);
        visible = isDeepGitSelection(selection);
        notifyChanged();
    }

    @Override
    public final boolean isEnabled() {
        return enabled;
    }

    @Override
    public final boolean isVisible() {
        return visible;
    }

    @Override
    public final void run() {
        if (canHandle(selection)) {
            handleAny(selection);
        }
    }
}

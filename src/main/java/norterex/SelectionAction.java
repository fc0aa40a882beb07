package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Action on the selection of a context node. Its state follows isEnabledFor and isVisibleFor for
 * the node; running it executes on the node. The context gives the host and the dialog parent.
 */
public abstract class SelectionAction extends ActionBase {
    @NotNull
    private final ActionContext node;
    @NotNull
    protected final ActionOptions context;

    protected SelectionAction(@NotNull ActionContext node, @NotNull ActionOptions context) {
        this.node = node;
        this.context = context;
        // The state follows the changes of the node's selection.
        ((GenericNode) node).addListener(this::updateState);
    }

    protected abstract boolean isEnabledFor(@NotNull GenericNode node);

    protected abstract boolean isVisibleFor(@NotNull Object node);

    protected abstract void execute(@NotNull Object node);

    /**
     * The default visibility: shown for any node.
     */
    protected final boolean isVisibleForNode(@NotNull ActionContext node) {
        return true;
    }

    /**
     * Reads the enabled and visible state from the node again.
     */
    public final void updateState() {
        setEnabled(isEnabledFor((GenericNode) node));
        setVisible(isVisibleFor(node));
    }

    @Override
    protected void execute() {
        if (isEnabledFor((GenericNode) node)) {
            execute(node);
        }
    }
}

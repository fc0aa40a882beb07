package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * An action offered for a node: enabled while it accepts the node, and run with it.
 */
public abstract class ItemTask extends ToolAction<GenericNode> {

    protected ItemTask(@NotNull GenericNode context) {
        super(context);
    }

    protected abstract boolean accepts(@NotNull GenericNode node);

    protected abstract void runWith(@NotNull Object node);

    @Override
    protected final boolean isEnabled(@NotNull GenericNode context) {
        return accepts(context);
    }

    @Override
    protected final void applyTo(@NotNull GenericNode context) {
        runWith(context);
    }
}

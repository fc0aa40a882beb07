/*
 * Keeps an action enabled only while its root node satisfies matchesItem, recomputing that on each
 * notification the root sends to its listeners.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * An action enabled for the nodes of a tree that match it.
 */
public abstract class NodeFilterBase extends ActionBase {
    @NotNull
    private final GenericNode root;

    protected NodeFilterBase(@NotNull GenericNode root) {
        this.root = root;
        root.addListener(this::updateState);
    }

    protected abstract boolean matchesItem(@NotNull GenericNode item);

    protected abstract boolean matchesObject(@NotNull Object data);

    public final void updateState() {
        // Only the root is tested here; matchesObject takes no part in the enabled state.
        setEnabled(matchesItem(root));
    }

    @NotNull
    protected final GenericNode getRoot() {
        return root;
    }
}

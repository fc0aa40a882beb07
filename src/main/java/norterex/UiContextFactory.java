package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Makes the user interface contexts: the application's own one, and ones kept in a node of the
 * stored settings.
 */
public final class UiContextFactory {

    private static final UiContext CURRENT = new UiContext() {
    };

    private UiContextFactory() {
    }

    @NotNull
    static UiContext current() {
        return CURRENT;
    }

    /**
     * A context whose state is kept under the name in the settings node.
     */
    @NotNull
    public static StoredUiContext create(@NotNull String name, @NotNull Config root) {
        return new StoredContext(root.getOrCreateNode(name));
    }

    private static final class StoredContext implements StoredUiContext {
        @NotNull
        private final Config node;

        StoredContext(@NotNull Config node) {
            this.node = node;
        }
    }
}

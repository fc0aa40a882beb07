package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Makes window layouts and their stored settings.
 */
public final class LayoutFactory {

    private LayoutFactory() {
    }

    /** The outermost group of a window layout. */
    @NotNull
    public static LayoutContainer createRoot() {
        return new LayoutContainer();
    }

    /**
     * The pane of the name in the layout; a layout must have it.
     */
    @NotNull
    public static LayoutSettings find(@NotNull String name, @NotNull LayoutContainer layout) {
        final LayoutContainer.Entry entry = layout.find(name);
        if (entry == null) {
            throw new IllegalArgumentException("The layout has no pane '" + name + "'.");
        }
        return entry;
    }

    /** The layout setting stored under the name in the settings node. */
    @NotNull
    public static LayoutSettings create(@NotNull String name, @NotNull Config root) {
        return new AnnotateLayout(name, root);
    }
}

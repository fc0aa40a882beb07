package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A window layout setting kept in the settings node under its name, e.g. whether the details pane
 * of the annotate window is shown.
 */
public final class AnnotateLayout implements LayoutSettings {
    private static final String EXPANDED = "expanded";

    @NotNull
    private final Config node;

    public AnnotateLayout(@NotNull String name, @NotNull Config root) {
        this.node = root.getOrCreateNode(name);
    }

    @Override
    public boolean isExpanded() {
        return node.getBoolean(EXPANDED, true);
    }

    @Override
    public void setExpanded(boolean expanded) {
        node.putBoolean(EXPANDED, expanded);
    }
}

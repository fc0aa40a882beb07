package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A window layout setting kept in the settings node under its name, e.g. whether the details pane
 * of the annotate window is shown, or the views of the log window by perspective.
 */
public final class AnnotateLayout implements LayoutSettings, LayoutView, StateStore {
    private static final String EXPANDED = "expanded";
    private static final String LAYOUT = "layout";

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

    /** The stored arrangement of the window's panes, null if none was stored yet. */
    @Nullable
    @Override
    public String getLayoutModel() {
        return node.getString(LAYOUT, null);
    }

    @Override
    public void setLayoutModel(@NotNull String layout) {
        node.putString(LAYOUT, layout);
    }

    @Nullable
    @Override
    public String getState(@NotNull String key) {
        return node.getString(key, null);
    }

    @Override
    public void setState(@NotNull String key, @Nullable String value) {
        if (value == null) {
            node.remove(key);
        } else {
            node.putString(key, value);
        }
    }
}

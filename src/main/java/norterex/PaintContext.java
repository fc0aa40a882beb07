package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The colors of the tree a node is painted with.
 */
public final class PaintContext {
    @NotNull
    private final NodeColorScheme scheme;
    private final boolean selected;

    public PaintContext(@NotNull NodeColorScheme scheme, boolean selected) {
        this.scheme = scheme;
        this.selected = selected;
    }

    @NotNull
    public NodeColorScheme getScheme() {
        return scheme;
    }

    public boolean isSelected() {
        return selected;
    }
}

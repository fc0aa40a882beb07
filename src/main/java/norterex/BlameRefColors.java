package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The colors of the refs in the graph of a blame view, from the display's theme: local branches
 * in the color of the head lane, other refs in the default lane color. The colors are looked up
 * once.
 */
public final class BlameRefColors implements ColorProvider {
    @NotNull
    private final DisplayColors colors;
    @NotNull
    private final DisplayRef display;
    @Nullable
    private Color localColor;
    @Nullable
    private Color otherColor;

    public BlameRefColors(@NotNull DisplayColors colors, @NotNull DisplayRef display) {
        this.colors = colors;
        this.display = display;
    }

    @NotNull
    public DisplayRef getDisplay() {
        return display;
    }

    @Override
    @Nullable
    public Color getColor(BranchTreeRef ref) {
        if (ref == null) {
            return null;
        }
        if (ref.isLocal()) {
            if (localColor == null) {
                localColor = colors.getColor("graph.lane.head");
            }
            return localColor;
        }
        if (otherColor == null) {
            otherColor = colors.getColor("graph.lane.default");
        }
        return otherColor;
    }
}

package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;

/**
 * Colors of the current theme, looked up by key at each call. The base set has the colors of the
 * changed lines on each side of a compare.
 */
public class ColorSet {
    @NotNull
    protected final DisplayRef theme;

    public ColorSet(@NotNull DisplayRef theme) {
        this.theme = theme;
    }

    public Color getLeftAdded() {
        return theme.getColor("compare.left.added");
    }

    public Color getLeftModified() {
        return theme.getColor("compare.left.modified");
    }

    public Color getLeftRemoved() {
        return theme.getColor("compare.left.removed");
    }

    public Color getRightAdded() {
        return theme.getColor("compare.right.added");
    }

    public Color getRightModified() {
        return theme.getColor("compare.right.modified");
    }

    public Color getRightRemoved() {
        return theme.getColor("compare.right.removed");
    }
}

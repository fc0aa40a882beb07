package norterex;

import org.eclipse.swt.graphics.Rectangle;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The stored bounds of a window, kept in a settings node.
 */
public final class FrameSettings {
    @NotNull
    private final Config node;

    public FrameSettings(@NotNull Config node) {
        this.node = node;
    }

    /** The bounds last stored, null when none are. */
    @Nullable
    public Rectangle getBounds() {
        final int width = node.getInt("width", -1);
        final int height = node.getInt("height", -1);
        if (width <= 0 || height <= 0) {
            return null;
        }
        return new Rectangle(node.getInt("x", 0), node.getInt("y", 0), width, height);
    }

    public void setBounds(@NotNull Rectangle bounds) {
        node.putInt("x", bounds.x);
        node.putInt("y", bounds.y);
        node.putInt("width", bounds.width);
        node.putInt("height", bounds.height);
    }
}

package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.Nullable;

/**
 * How one graph connection is to be drawn; a color scheme fills it in before the painter draws.
 */
public final class DrawOptions {
    @Nullable
    private Color color;
    @Nullable
    private Color background;
    /** 0 draws a solid line, 1 the default (thinner) line. */
    private int style = 1;
    private int layer;
    private int level;
    private boolean highlighted;

    @Nullable
    public Color getColor() {
        return color;
    }

    public void setColor(@Nullable Color color) {
        this.color = color;
    }

    @Nullable
    public Color getBackground() {
        return background;
    }

    public void setBackground(@Nullable Color background) {
        this.background = background;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    /** Connections on a higher layer are drawn over those on lower ones. */
    public int getLayer() {
        return layer;
    }

    public void setLayer(int layer) {
        this.layer = layer;
    }

    /** How strongly the connection is emphasized; 0 is not at all. */
    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }
}

package norterex;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;

/**
 * Base of the graph color schemes that take the colors of connections and cells from their own
 * rules and the rest from the theme settings.
 */
public abstract class ColorBase implements Observable {
    @NotNull
    protected final ColorSettings settings;

    protected ColorBase(@NotNull ColorSettings settings) {
        this.settings = settings;
    }

    /** The color of a ref item. */
    @NotNull
    public abstract Color getColor(@NotNull StyleKey key);

    /** Colors a connection: color, style, background and layer. */
    public abstract void paintGraph(@NotNull DrawContext context, @NotNull List<GraphCell> cells, boolean selected,
                                    @NotNull DrawOptions options);

    /** The normal color of a cell. */
    @NotNull
    public abstract Color getNodeColor(@NotNull GraphCell cell);

    @Override
    public void drawNode(@NotNull DrawContext context, @NotNull List cells, boolean selected, boolean highlighting,
                         @NotNull DrawOptions options) {
        paintGraph(context, (List<GraphCell>) cells, selected, options);
    }

    @NotNull
    @Override
    public Color colorFor(@NotNull GraphCell cell, @NotNull StyleKey key, boolean hasFocus) {
        return getColor(key);
    }

    @NotNull
    @Override
    public Color getTextColor(@NotNull GraphCell cell, boolean hasFocus) {
        return getNodeColor(cell);
    }

    @NotNull
    @Override
    public Color getStyledColor(@NotNull GraphCell cell, boolean selected, boolean hasFocus) {
        return selected ? getSelectionColor(hasFocus) : getNodeColor(cell);
    }

    @NotNull
    @Override
    public Color getSelectionColor(boolean hasFocus) {
        return settings.getColor(Composites.selectionBackgroundKey(hasFocus));
    }

    @NotNull
    @Override
    public Color getForeground() {
        return settings.getDisplay().getSystemColor(SWT.COLOR_LIST_FOREGROUND);
    }

    @NotNull
    @Override
    public Color getBorder() {
        return settings.getColor("border");
    }

    @NotNull
    @Override
    public Color getAccent() {
        return settings.getColor("highlight");
    }
}

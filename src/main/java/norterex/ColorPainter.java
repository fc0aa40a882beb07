package norterex;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The colors of the blame table: the display's list colors, the selection color for selected
 * rows, and the accent color for the labels of the current ref.
 */
public final class ColorPainter extends ColorBase {
    @NotNull
    private final BlameRefColors colors;

    public ColorPainter(@NotNull BlameRefColors colors, @NotNull DisplayRef display) {
        super(display);
        this.colors = colors;
    }

    @NotNull
    public BlameRefColors getColors() {
        return colors;
    }

    @Override
    @NotNull
    public Color getColor(@NotNull StyleKey key) {
        return key.isActive() ? getAccent() : getForeground();
    }

    @Override
    public void paintGraph(@NotNull DrawContext context, @NotNull List<GraphCell> cells, boolean selected, @NotNull DrawOptions options) {
        options.setBackground(selected ? getSelectionColor(true) : getBackground());
    }

    @Override
    @NotNull
    public Color getNodeColor(@NotNull GraphCell cell) {
        return getForeground();
    }

    @Override
    @NotNull
    public Color getBackground() {
        return settings.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND);
    }

    /** Blame rows are not highlighted. */
    @Override
    @Nullable
    public Color getHighlight(@NotNull GraphCell cell, boolean hasFocus) {
        return null;
    }
}

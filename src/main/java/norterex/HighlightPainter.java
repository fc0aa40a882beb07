package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;

/**
 * A color scheme of the log graph that draws the row of the working tree's local changes in the
 * color of its state (not yet evaluated, modified or unmodified) and everything else as the
 * wrapped scheme does.
 */
public final class HighlightPainter extends ForwardingColorScheme {

    @NotNull
    private final WorkingTreeModelHolder holder;
    @NotNull
    private final GraphColors colors;

    public HighlightPainter(@NotNull WorkingTreeModelHolder holder, @NotNull RefChangeListener scheme, @NotNull DisplayRef preferences) {
        super(scheme);
        this.holder = holder;
        this.colors = new GraphColors(preferences);
    }

    @NotNull
    @Override
    public Color getStyledColor(@NotNull GraphCell cell, boolean selected, boolean hasFocus) {
        // Only the row of the local changes has a local changes row; commit rows keep the wrapped
        // scheme's colors.
        if (((LogGraphCommit) cell.getData()).getLocalChangesRow() == null) {
            return super.getStyledColor(cell, selected, hasFocus);
        }
        final WorkingTreeModel model = holder.getCurrentModel();
        if (model == null) {
            return colors.getNotEvaluatedColor();
        }
        return WorkingTreeModel.hasModifications(model) ? colors.getModifiedColor() : colors.getUnmodifiedColor();
    }
}

package norterex;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Renders the rows of a tree: the text of each row, an optional color marker, and the graph
 * painter of trees that show a commit graph. Rows are named by the label function, if one is
 * given, else by their text form.
 */
public abstract class TreeRendererBase<T> {
    @Nullable
    private final RowKeyFn rowKey;
    @Nullable
    private final RowLabelFn label;
    @Nullable
    private final ColorProvider colors;
    @Nullable
    private Control control;

    protected TreeRendererBase() {
        this(null, null, null);
    }

    protected TreeRendererBase(@Nullable RowKeyFn rowKey, @Nullable RowLabelFn label, @Nullable ColorProvider colors) {
        this.rowKey = rowKey;
        this.label = label;
        this.colors = colors;
    }

    /** The control the rows are drawn in. */
    public void setControl(@NotNull Control control) {
        this.control = control;
    }

    @Nullable
    protected Control getControl() {
        return control;
    }

    /** Writes the row's text. */
    public void applyChange(@NotNull TreeItem item, @NotNull TreeContext context, @NotNull Renderer renderer) {
        renderer.append(labelOf(item));
    }

    /** The color marker of the row; null for none. */
    @Nullable
    public EventHandler getColor(@NotNull TreeItem item, @NotNull TreeContext context) {
        return null;
    }

    /** The painter of the commit graph; null for trees without a graph. */
    @Nullable
    public Observable getPainter() {
        return null;
    }

    /** Appends the row's text, e.g. when rows are copied. */
    public void appendText(T node, @NotNull StringBuilder builder) {
        builder.append(labelOf(node));
    }

    @NotNull
    private String labelOf(@NotNull Object row) {
        final String text = label != null ? label.labelOf(row) : null;
        return text != null ? text : String.valueOf(row);
    }
}

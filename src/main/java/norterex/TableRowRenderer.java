package norterex;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Paints the rows of a graph or journal table and gives their text for tooltips and copying.
 * Subclasses paint the cells of their own items.
 */
public abstract class TableRowRenderer {
    @Nullable
    private final RenderContext context;
    @Nullable
    private final CommitFilesProvider files;
    @Nullable
    private final NodeStyles styles;
    private final Map<Object, Integer> labelWidths = new HashMap<>();
    @Nullable
    private Control control;
    @Nullable
    private RowContext rows;
    private int elementCount;

    protected TableRowRenderer() {
        this(null, null, null);
    }

    protected TableRowRenderer(@Nullable RenderContext context, @Nullable CommitFilesProvider files, @Nullable NodeStyles styles) {
        this.context = context;
        this.files = files;
        this.styles = styles;
    }

    /** The control the rows are painted in, redrawn when the rows change. */
    public void setControl(@NotNull Control control) {
        this.control = control;
    }

    /** Reads the rows from the source from now on. */
    public void bindTo(@NotNull RowContext rows) {
        this.rows = rows;
        labelWidths.clear();
        if (control != null && !control.isDisposed()) {
            control.redraw();
        }
    }

    @Nullable
    protected final RowContext getRows() {
        return rows;
    }

    @Nullable
    protected final RenderContext getRenderContext() {
        return context;
    }

    /** Starts counting the elements of a new paint. */
    public void beginPaint() {
        elementCount = 0;
    }

    /** The number of elements laid out since the paint began. */
    public int getElementCount() {
        return elementCount;
    }

    /**
     * Measures the row with the index: its text width, the GC's line height and the width of the
     * label part, which isLabelAt tests later.
     */
    @NotNull
    protected RowLayout layout(@NotNull RowContext rows, int index, boolean selected, GC gc, Display display, Event event) {
        elementCount++;
        final Object item = rows.getItem(index);
        final StringBuilder text = new StringBuilder();
        if (item instanceof TableItem) {
            appendText((TableItem) item, text);
        } else if (item != null) {
            text.append(item);
        }
        final Point extent = gc.textExtent(text.toString());
        if (item != null) {
            labelWidths.put(item, extent.x);
        }
        return new RowLayout(extent.x, extent.y, extent.x);
    }

    /** Whether x lies on the label of the item, as measured by the last layout. */
    protected boolean isLabelAt(@NotNull Object item, int x) {
        final Integer width = labelWidths.get(item);
        return width != null && x >= 0 && x < width;
    }

    /**
     * Paints the item's text after the node, in the item's style.
     */
    protected void paintCell(GraphItem item, int nodeThickness, int labelWidth, int contentWidth, int nodeOffset, GC gc,
                             Color nodeBorder, Color nodeBackground, Display display, PaintOptions options, PaintState state, Event event) {
        final Style style = styles != null ? styles.getStyle(item) : null;
        final ColorSetting color = style != null ? style.getColor() : null;
        if (color != null) {
            gc.setForeground(color.getColor());
        }
        gc.drawText(String.valueOf(item), nodeThickness, nodeOffset, true);
    }

    /** Appends the tooltip of the item: its text and the files it changes, when known. */
    protected void appendTooltip(@NotNull GraphItem item, int x, @NotNull Renderer renderer, TooltipContext context) {
        renderer.append(String.valueOf(item));
        final List<RepoPath> changed = files != null ? files.getFiles(item) : null;
        if (changed != null) {
            for (RepoPath path : changed) {
                renderer.append("\n" + path);
            }
        }
    }

    protected void appendTooltip(@NotNull TableItem item, int x, @NotNull Renderer renderer, TooltipContext context) {
        renderer.append(String.valueOf(item));
    }

    /** Appends the text of the item, e.g. for copying. */
    public void appendText(TableItem item, StringBuilder result) {
        result.append(item);
    }

    /** The theme the rows are painted with, null for the control's colors. */
    @Nullable
    public RowColors getStorage() {
        return null;
    }
}

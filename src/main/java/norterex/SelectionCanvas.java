package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A canvas that draws rows one below the other and keeps a selection of them, which a click
 * changes. When the rows are replaced, computeSelection decides what stays selected.
 */
public class SelectionCanvas {
    @NotNull
    private final Canvas canvas;
    @NotNull
    private final CanvasSettings settings;
    @NotNull
    private List rows = Collections.emptyList();
    @NotNull
    private Set selection = Collections.emptySet();
    /** Paints a row instead of its plain text, e.g. the commit rows of a log graph. */
    @Nullable
    private RowPainter rowPainter;
    /** Told when a click changed the selection. */
    @Nullable
    private Runnable selectionCallback;

    /** Paints one row into its bounds, after the background and selection highlight. */
    public interface RowPainter {
        void paintRow(@NotNull GC gc, @NotNull List rows, int index, @NotNull Rectangle bounds, boolean selected);
    }

    public SelectionCanvas(@NotNull Composite parent, @NotNull CanvasSettings settings) {
        this.settings = settings;
        this.canvas = new Canvas(parent, SWT.DOUBLE_BUFFERED | SWT.NO_BACKGROUND);
        canvas.addListener(SWT.Paint, this::paint);
        canvas.addListener(SWT.MouseDown, this::select);
    }

    @NotNull
    public Canvas getControl() {
        return canvas;
    }

    @NotNull
    public List getRows() {
        return Collections.unmodifiableList(rows);
    }

    @NotNull
    public Set getSelection() {
        return Collections.unmodifiableSet(selection);
    }

    public void setRowPainter(@Nullable RowPainter rowPainter) {
        this.rowPainter = rowPainter;
        canvas.redraw();
    }

    public void setSelectionCallback(@Nullable Runnable selectionCallback) {
        this.selectionCallback = selectionCallback;
    }

    /** Selects the rows that are shown, without telling the selection callback. */
    public void setSelection(@NotNull Collection newSelection) {
        final Set selected = new HashSet(newSelection);
        selected.retainAll(rows);
        selection = selected;
        canvas.redraw();
    }

    /** Shows the rows; the selection is computed from the old rows and selection. */
    public void setRows(@NotNull List newRows) {
        final ControlPair result = computeSelection(newRows, rows, selection);
        rows = new ArrayList(newRows);
        selection = new HashSet((Set) result.first);
        canvas.redraw();
    }

    /**
     * The rows to select among the new ones, and whether the selection is kept on purpose (the
     * pair's second value). By default the old selected rows still present stay selected.
     */
    @NotNull
    protected ControlPair computeSelection(@NotNull List rows, @NotNull List oldRows, @NotNull Set oldSelection) {
        final Set kept = new HashSet(oldSelection);
        kept.retainAll(rows);
        return new ControlPair(kept, Boolean.FALSE);
    }

    /** Paints the background, the selected rows' highlight and each row's text. */
    protected void paint(Event event) {
        final Rectangle area = canvas.getClientArea();
        event.gc.setBackground(canvas.getBackground());
        event.gc.fillRectangle(area);
        final int height = settings.getRowHeight();
        for (int i = 0; i < rows.size(); i++) {
            final int y = i * height;
            if (y > area.height) {
                break;
            }
            final Object row = rows.get(i);
            if (selection.contains(row)) {
                event.gc.setBackground(canvas.getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION));
                event.gc.fillRectangle(0, y, area.width, height);
                event.gc.setForeground(canvas.getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT));
            } else {
                event.gc.setForeground(canvas.getForeground());
            }
            if (rowPainter != null) {
                rowPainter.paintRow(event.gc, rows, i, new Rectangle(0, y, area.width, height), selection.contains(row));
            } else {
                event.gc.drawText(String.valueOf(row), 2, y, true);
            }
        }
    }

    private void select(Event event) {
        // A click gives the rows the focus, as in a list.
        canvas.setFocus();
        final int index = event.y / settings.getRowHeight();
        if (index < 0 || index >= rows.size()) {
            return;
        }
        final Object row = rows.get(index);
        final Set newSelection = settings.isMultiSelect() && (event.stateMask & SWT.MOD1) != 0 ? new HashSet(selection) : new HashSet();
        if (!newSelection.remove(row)) {
            newSelection.add(row);
        }
        selection = newSelection;
        canvas.redraw();
        if (selectionCallback != null) {
            selectionCallback.run();
        }
    }
}

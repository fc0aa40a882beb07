package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ScrollBar;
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
    /** The index of the first row shown; the vertical scroll bar moves it. */
    private int topIndex;
    /** The rows of the drag under way from this canvas, empty when none is. */
    @NotNull
    private List dragged = Collections.emptyList();
    /** A row of a selection of several, pressed without the modifier: selected alone on release unless dragged. */
    @Nullable
    private Object pressedRow;
    /** Told of rows dropped on another row, null while the rows can't be dragged. */
    @Nullable
    private DropHandler dropHandler;

    /** Paints one row into its bounds, after the background and selection highlight. */
    public interface RowPainter {
        void paintRow(@NotNull GC gc, @NotNull List rows, int index, @NotNull Rectangle bounds, boolean selected);
    }

    /** Told when rows dragged in the canvas are dropped on another of its rows. */
    public interface DropHandler {
        /** @param upperHalf whether the rows were dropped on the target's upper half; the point is in display coordinates */
        void drop(@NotNull List rows, @NotNull Object target, boolean upperHalf, @NotNull Point point);
    }

    public SelectionCanvas(@NotNull Composite parent, @NotNull CanvasSettings settings) {
        this.settings = settings;
        this.canvas = new Canvas(parent, SWT.DOUBLE_BUFFERED | SWT.NO_BACKGROUND | SWT.V_SCROLL);
        canvas.addListener(SWT.Paint, this::paint);
        canvas.addListener(SWT.MouseDown, this::select);
        canvas.addListener(SWT.MouseUp, event -> {
            if (pressedRow != null) {
                selection = new HashSet(Collections.singleton(pressedRow));
                pressedRow = null;
                canvas.redraw();
                if (selectionCallback != null) {
                    selectionCallback.run();
                }
            }
        });
        canvas.addListener(SWT.Resize, event -> updateScrollBar());
        canvas.getVerticalBar().addListener(SWT.Selection, event -> {
            topIndex = canvas.getVerticalBar().getSelection();
            canvas.redraw();
        });
        // A right click on a row not selected selects it first, so the menu works on that row.
        canvas.addListener(SWT.MenuDetect, event -> {
            final Point point = canvas.toControl(event.x, event.y);
            final int index = rowAt(point.y);
            if (index >= 0 && !selection.contains(rows.get(index))) {
                selection = new HashSet(Collections.singleton(rows.get(index)));
                canvas.redraw();
                if (selectionCallback != null) {
                    selectionCallback.run();
                }
            }
        });
    }

    /** Shows the source's menu on a right click; it is filled each time it opens. */
    public void setContextMenu(@NotNull MenuSource source) {
        final Menu menu = new Menu(canvas);
        menu.addListener(SWT.Show, event -> {
            for (MenuItem item : menu.getItems()) {
                item.dispose();
            }
            source.populate(menu, canvas.toControl(canvas.getDisplay().getCursorLocation()));
        });
        menu.addListener(SWT.Dispose, event -> source.menuDisposed(menu));
        canvas.setMenu(menu);
    }

    /**
     * Lets the selected rows be dragged, as the rows of a table are, and dropped on another row,
     * which the handler is told of.
     */
    public void setDropHandler(@NotNull DropHandler handler) {
        dropHandler = handler;
        final DragSource source = new DragSource(canvas, DND.DROP_MOVE | DND.DROP_COPY);
        source.setTransfer(new Transfer[]{TextTransfer.getInstance()});
        source.addDragListener(new DragSourceAdapter() {
            @Override
            public void dragStart(DragSourceEvent event) {
                pressedRow = null;
                dragged = new ArrayList(rows);
                dragged.retainAll(selection);
                event.doit = !dragged.isEmpty();
            }

            @Override
            public void dragSetData(DragSourceEvent event) {
                event.data = String.valueOf(dragged);
            }

            @Override
            public void dragFinished(DragSourceEvent event) {
                dragged = Collections.emptyList();
            }
        });
        final DropTarget target = new DropTarget(canvas, DND.DROP_MOVE | DND.DROP_COPY);
        target.setTransfer(new Transfer[]{TextTransfer.getInstance()});
        target.addDropListener(new DropTargetAdapter() {
            @Override
            public void dragOver(DropTargetEvent event) {
                final int index = rowAt(canvas.toControl(event.x, event.y).y);
                // Set each time: a detail of none, once set over the dragged rows, would stay. A
                // modifier held (a copy) drops as well: the drop's menu tells what is done.
                event.detail = dragged.isEmpty() || index < 0 || dragged.contains(rows.get(index)) ? DND.DROP_NONE
                        : (event.operations & DND.DROP_MOVE) != 0 ? DND.DROP_MOVE : DND.DROP_COPY;
            }

            @Override
            public void drop(DropTargetEvent event) {
                SelectionCanvas.this.drop(dragged, new Point(event.x, event.y));
            }
        });
    }

    /**
     * The rows dropped at the point (display coordinates): on a row not among them the handler is
     * told, once the drop is over.
     */
    void drop(@NotNull List rows, @NotNull Point point) {
        final int y = canvas.toControl(point).y;
        final int index = rowAt(y);
        final Object target = index >= 0 ? this.rows.get(index) : null;
        final DropHandler handler = dropHandler;
        if (handler != null && !rows.isEmpty() && target != null && !rows.contains(target)) {
            final boolean upperHalf = y % settings.getRowHeight() < settings.getRowHeight() / 2;
            canvas.getDisplay().asyncExec(() -> handler.drop(rows, target, upperHalf, point));
        }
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
        // Scrolls the first selected row into view.
        for (int i = 0; i < rows.size(); i++) {
            if (selected.contains(rows.get(i))) {
                final int visible = Math.max(1, canvas.getClientArea().height / settings.getRowHeight());
                if (i < topIndex || i >= topIndex + visible) {
                    setTopIndex(i - visible / 2);
                }
                break;
            }
        }
        canvas.redraw();
    }

    /** Scrolls so that the row of the index is the first one shown, as far as the rows reach. */
    public void setTopIndex(int index) {
        final ScrollBar bar = canvas.getVerticalBar();
        topIndex = Math.max(0, Math.min(index, bar.getMaximum() - bar.getThumb()));
        bar.setSelection(topIndex);
        canvas.redraw();
    }

    private void updateScrollBar() {
        final ScrollBar bar = canvas.getVerticalBar();
        final int visible = Math.max(1, canvas.getClientArea().height / settings.getRowHeight());
        bar.setValues(Math.min(topIndex, Math.max(0, rows.size() - visible)), 0, Math.max(rows.size(), 1), Math.min(visible, Math.max(rows.size(), 1)), 1, visible);
        topIndex = bar.getSelection();
    }

    int rowAt(int y) {
        final int index = topIndex + y / settings.getRowHeight();
        return y >= 0 && index < rows.size() ? index : -1;
    }

    /** Shows the rows; the selection is computed from the old rows and selection. */
    public void setRows(@NotNull List newRows) {
        final ControlPair result = computeSelection(newRows, rows, selection);
        rows = new ArrayList(newRows);
        selection = new HashSet((Set) result.first);
        updateScrollBar();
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
        for (int i = topIndex; i < rows.size(); i++) {
            final int y = (i - topIndex) * height;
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
        final int index = rowAt(event.y);
        if (index < 0 || event.button != 1) {
            return;
        }
        final Object row = rows.get(index);
        pressedRow = null;
        if (selection.size() > 1 && selection.contains(row) && (event.stateMask & SWT.MOD1) == 0) {
            pressedRow = row;
            return;
        }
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

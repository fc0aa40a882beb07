package norterex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The rows of a table or tree view and which of them are selected; a subclass keeps the selection
 * of each row. The view's control is attached by the subclass; until then the model works without
 * one. Selection changes are told to the selection callback, row changes to the content callback,
 * and focus changes to the selection listeners.
 *
 * @param <T> the type of the rows
 */
public abstract class SelectionModel<T> implements ViewBase {

    private final List<T> rows = new ArrayList<>();
    private final List<SelectionChangeListener> selectionListeners = new CopyOnWriteArrayList<>();
    private final List<ActionBase> actions = new ArrayList<>();
    private final List<ActionBase> menuActions = new ArrayList<>();
    private final List<ColorScheme> colorSchemes = new ArrayList<>();
    @Nullable
    private Control control;
    @Nullable
    private ActionBase defaultAction;
    @Nullable
    private Runnable selectionCallback;
    @Nullable
    private Runnable contentCallback;
    private int focusedIndex = -1;
    private int topIndex;
    private final List<ContentChangeListener> contentListeners = new CopyOnWriteArrayList<>();
    private final List<RowSelectionListener> rowSelectionListeners = new CopyOnWriteArrayList<>();
    @Nullable
    private TreeAction activationListener;
    @Nullable
    private RowAction clickListener;
    @Nullable
    private RangeListener visibleRangeListener;
    private int visibleFrom = -1;
    private int visibleTo = -1;
    private boolean refreshPending;
    private boolean flag;
    private boolean compact;

    protected abstract boolean isSelected(T row);

    protected abstract void setSelected(T row, boolean selected);

    // ---- control ----

    /** Attaches the control that shows the rows; a double click or Enter runs the default action. */
    protected final void attach(@NotNull Control control) {
        this.control = control;
        control.addListener(SWT.DefaultSelection, e -> {
            if (defaultAction != null) {
                defaultAction.invoke();
            }
            if (activationListener != null) {
                activationListener.run();
            }
        });
        control.addListener(SWT.MouseDown, e -> {
            final T row = e.button == 1 ? getItem(rowIndexAt(e.x, e.y)) : null;
            if (row != null && clickListener != null) {
                clickListener.run(row);
            }
        });
        control.addListener(SWT.Paint, e -> fireVisibleRange());
    }

    /** The index of the row shown at the point of the control, -1 if there is none. */
    private int rowIndexAt(int x, int y) {
        if (control instanceof Table) {
            final TableItem item = ((Table) control).getItem(new Point(x, y));
            return item != null ? ((Table) control).indexOf(item) : -1;
        }
        if (control instanceof Tree) {
            final TreeItem item = ((Tree) control).getItem(new Point(x, y));
            return item != null ? ((Tree) control).indexOf(item) : -1;
        }
        return -1;
    }

    /** Tells the range listener about the rows now visible, if they changed. */
    private void fireVisibleRange() {
        final int from;
        final int itemHeight;
        if (control instanceof Table) {
            from = ((Table) control).getTopIndex();
            itemHeight = ((Table) control).getItemHeight();
        } else if (control instanceof Tree) {
            final TreeItem top = ((Tree) control).getTopItem();
            from = top != null ? ((Tree) control).indexOf(top) : 0;
            itemHeight = ((Tree) control).getItemHeight();
        } else {
            return;
        }
        final int to = Math.min(rows.size() - 1, from + control.getSize().y / Math.max(1, itemHeight));
        if (visibleRangeListener != null && (from != visibleFrom || to != visibleTo)) {
            visibleFrom = from;
            visibleTo = to;
            visibleRangeListener.visibleRangeChanged(from, to);
        }
    }

    /** Runs when a row is activated, by double click or Enter. */
    public void setActivationListener(@Nullable TreeAction listener) {
        this.activationListener = listener;
    }

    /** Runs with the row clicked with the first mouse button. */
    public void setClickListener(@Nullable RowAction listener) {
        this.clickListener = listener;
    }

    /** Told the first and last visible row whenever they change. */
    public void setVisibleRangeListener(@Nullable RangeListener listener) {
        this.visibleRangeListener = listener;
        this.visibleFrom = -1;
        this.visibleTo = -1;
    }

    /** Runs the request on the UI thread after the events already queued; at once without control. */
    public void submit(@NotNull Runnable request) {
        if (control == null || control.isDisposed()) {
            request.run();
            return;
        }
        control.getDisplay().asyncExec(() -> {
            if (!isDisposed()) {
                request.run();
            }
        });
    }

    /**
     * Shows the table status: busy marks the rows as loading, the message is shown as tool tip of
     * the control.
     */
    public void setStatus(@NotNull TableStatus status) {
        setFlag(status.isBusy());
        if (control != null && !control.isDisposed()) {
            control.setToolTipText(status.getMessage());
        }
        repaint();
    }

    /** The rows as the graph model reads them. */
    @NotNull
    public RowContext getRowSource() {
        return new RowContext() {
            @Override
            public int getItemCount() {
                return getCount();
            }

            @Nullable
            @Override
            public Object getItem(int index) {
                return SelectionModel.this.getItem(index);
            }
        };
    }

    @Nullable
    public Control getControl() {
        return control;
    }

    @Nullable
    public Control getWidget() {
        return control;
    }

    @Override
    public boolean isDisposed() {
        return control != null && control.isDisposed();
    }

    /** Draws the rows again. */
    public void repaint() {
        if (control != null && !control.isDisposed()) {
            control.redraw();
        }
    }

    public void refresh() {
        repaint();
    }

    /** Draws the rows again with the current color schemes. */
    public void refreshStyles() {
        repaint();
    }

    public void update() {
        repaint();
    }

    // ---- rows ----

    @NotNull
    public List<T> getItems() {
        return Collections.unmodifiableList(rows);
    }

    @NotNull
    public List<T> getAllItems() {
        return getItems();
    }

    @NotNull
    public List<T> getAllNodes() {
        return getItems();
    }

    @NotNull
    public List<T> getNodes() {
        return getItems();
    }

    @NotNull
    public List<T> getRows() {
        return getItems();
    }

    public int getCount() {
        return rows.size();
    }

    @Nullable
    public T getItem(int index) {
        return index >= 0 && index < rows.size() ? rows.get(index) : null;
    }

    @Nullable
    public T getNodeAt(int index) {
        return getItem(index);
    }

    /**
     * Shows the rows. Unless keepSelection is set, the rows are unselected first; the focus moves
     * to the anchor row if it is one of them.
     */
    public void setItems(@NotNull List<? extends T> newRows, boolean keepSelection, @Nullable Object anchor) {
        final boolean unselected = !keepSelection && !isEmpty();
        if (!keepSelection) {
            for (T row : rows) {
                setSelected(row, false);
            }
        }
        rows.clear();
        rows.addAll(newRows);
        setFocusedIndex(anchor != null ? rows.indexOf(anchor) : Math.min(focusedIndex, rows.size() - 1));
        refresh();
        fireContentChanged();
        if (unselected) {
            fireSelectionChanged();
        }
    }

    /**
     * Shows the rows and, if given, restores the selection, focus and scroll position they had
     * before; with reset set the old selection is dropped first.
     */
    public void updateRows(@NotNull List<? extends T> newRows, boolean reset, @Nullable NodeValue restore, @Nullable SelectionSource anchor) {
        setItems(newRows, !reset, null);
        if (restore != null) {
            setSelection(false, (Collection<T>) (Collection<?>) restore.getSelectedRows());
            setFocusedIndex(rows.indexOf(restore.getFocusedRow()));
            topIndex = restore.getTopIndex();
            applyTopIndex();
        }
    }

    /** The first visible row of the control, or the last known one without control. */
    private int currentTopIndex() {
        if (control instanceof Table && !control.isDisposed()) {
            topIndex = ((Table) control).getTopIndex();
        } else if (control instanceof Tree && !control.isDisposed()) {
            final TreeItem top = ((Tree) control).getTopItem();
            topIndex = top != null ? ((Tree) control).indexOf(top) : 0;
        }
        return topIndex;
    }

    /** Scrolls the control so that the row at topIndex is the first visible one. */
    private void applyTopIndex() {
        if (control instanceof Table && !control.isDisposed()) {
            ((Table) control).setTopIndex(topIndex);
        } else if (control instanceof Tree && !control.isDisposed()
                && topIndex >= 0 && topIndex < ((Tree) control).getItemCount()) {
            ((Tree) control).setTopItem(((Tree) control).getItem(topIndex));
        }
    }

    /** The selection, focus and first visible row, to be restored later. */
    @NotNull
    public NodeValue getCurrentRows() {
        return new NodeValue(getSelectedNodes(), getFocused(), currentTopIndex());
    }

    // ---- selection ----

    /** The selected rows in row order. */
    @NotNull
    public List<T> getSelectedNodes() {
        final List<T> selected = new ArrayList<>();
        for (T row : rows) {
            if (isSelected(row)) {
                selected.add(row);
            }
        }
        return selected;
    }

    @NotNull
    public Set<T> getSelection() {
        return new LinkedHashSet<>(getSelectedNodes());
    }

    public boolean isEmpty() {
        for (T row : rows) {
            if (isSelected(row)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Selects exactly the given rows; with reveal set the focus moves to the first of them.
     */
    public void setSelection(boolean reveal, @NotNull Collection<? extends T> selection) {
        for (T row : rows) {
            setSelected(row, selection.contains(row));
        }
        if (reveal && !selection.isEmpty()) {
            setFocusedIndex(rows.indexOf(selection.iterator().next()));
        }
        repaint();
        fireSelectionChanged();
    }

    public void selectNodes(boolean reveal, @NotNull List<? extends T> selection) {
        setSelection(reveal, selection);
    }

    @SafeVarargs
    public final void setSelected(boolean reveal, @NotNull T... selection) {
        setSelection(reveal, Arrays.asList(selection));
    }

    @SafeVarargs
    public final void select(boolean reveal, @NotNull T... selection) {
        setSelection(reveal, Arrays.asList(selection));
    }

    /** An action that selects the rows selected in the table, or unselects them if all are. */
    @NotNull
    public ActionBase createToggleAction(@NotNull FileTable table) {
        final ActionBase toggle = new ActionBase("Toggle Selection") {
            @Override
            protected void execute() {
                final List<T> targets = (List<T>) table.getSelection();
                boolean allSelected = true;
                for (T row : targets) {
                    allSelected &= SelectionModel.this.isSelected(row);
                }
                for (T row : targets) {
                    SelectionModel.this.setSelected(row, !allSelected);
                }
                table.redraw();
                fireSelectionChanged();
            }
        };
        toggle.setKeyBinding(KeystrokeBinding.of(0, ' '));
        return toggle;
    }

    // ---- focus ----

    @Nullable
    public T getFocused() {
        return getItem(focusedIndex);
    }

    @Nullable
    public T getFocusedRow() {
        return getFocused();
    }

    @Nullable
    public T getFocusedNode() {
        return getFocused();
    }

    private void setFocusedIndex(int index) {
        final int old = focusedIndex;
        focusedIndex = index;
        if (old != index) {
            for (SelectionChangeListener listener : selectionListeners) {
                listener.selectionChanged(old, index);
            }
        }
    }

    /** Told when the focused row changes, with the old and new row index (-1 for none). */
    public void addSelectionListener(@NotNull SelectionChangeListener listener) {
        selectionListeners.add(listener);
    }

    // ---- actions, callbacks and display options ----

    /** An action run on the rows, e.g. through its key. */
    public void addAction(@NotNull ActionBase action) {
        actions.add(action);
    }

    /** An action offered in the context menu of the rows. */
    public void addMenuAction(@NotNull ActionBase action) {
        menuActions.add(action);
    }

    @NotNull
    public List<ActionBase> getActions() {
        return Collections.unmodifiableList(actions);
    }

    @NotNull
    public List<ActionBase> getMenuActions() {
        return Collections.unmodifiableList(menuActions);
    }

    /** The action a double click or Enter on a row runs. */
    public void setDefaultAction(@Nullable ActionBase action) {
        this.defaultAction = action;
    }

    public void addColorScheme(@NotNull ColorScheme scheme) {
        colorSchemes.add(scheme);
        refreshStyles();
    }

    @NotNull
    public List<ColorScheme> getColorSchemes() {
        return Collections.unmodifiableList(colorSchemes);
    }

    public void setSelectionCallback(@Nullable Runnable callback) {
        this.selectionCallback = callback;
    }

    public void setContentCallback(@Nullable Runnable callback) {
        this.contentCallback = callback;
    }

    /** Whether the rows are still to be refreshed, e.g. because their model is not complete. */
    public void setRefreshPending(boolean refreshPending) {
        this.refreshPending = refreshPending;
    }

    public boolean isRefreshPending() {
        return refreshPending;
    }

    /** Whether the rows are still being loaded. */
    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public boolean getFlag() {
        return flag;
    }

    /** Whether the rows are drawn in compact height. */
    public void setCompact(boolean compact) {
        if (this.compact != compact) {
            this.compact = compact;
            refresh();
        }
    }

    public boolean isCompact() {
        return compact;
    }

    public void addListener(@NotNull ContentChangeListener listener) {
        contentListeners.add(listener);
    }

    public void addListener(@NotNull RowSelectionListener listener) {
        rowSelectionListeners.add(listener);
    }

    private void fireContentChanged() {
        fire(contentCallback);
        for (ContentChangeListener listener : contentListeners) {
            listener.contentChanged();
        }
    }

    private void fireSelectionChanged() {
        fire(selectionCallback);
        for (RowSelectionListener listener : rowSelectionListeners) {
            listener.rowSelectionChanged();
        }
    }

    private static void fire(@Nullable Runnable callback) {
        if (callback != null) {
            callback.run();
        }
    }
}

/*
 * Adapts a FileTable to the LogFilesView interface so log-file results appear in a flat table. The
 * static create method builds and configures the table and then wraps it, and most interface
 * methods forward to one or two FileTable calls. Besides the table, the only state the adapter
 * keeps is titleOverride, which applyState sets and the empty-text supplier reads.
 */
package norterex;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ResultsPanelAdapter implements LogFilesView {
    private final FileTable panel;
    private String titleOverride;

    /**
     * Columns are added in display order: name and relative path from Builder with the mixed kind,
     * followed by sorter, filter and decorator columns. The boolean flag is true for every column
     * except relative path, and the widths are 200, 500, 60, 200 and 150. build and finish run
     * last, after the options and sort columns are set.
     */
    public static LogFilesView create(String title, LogContext logContext, Options options, Labels labels,
                               Composite parent) {
        FileTable panel = new FileTable(true, parent);
        panel.setHeaderVisible(false);
        panel.addColumn(Builder.createNameColumn(Kind.mixed, logContext, Composites.findRoot(parent), labels), true, 200);
        panel.addColumn(Builder.createRelativePathColumn(Kind.mixed, logContext, Composites.findRoot(parent), labels), false,
                500);
        panel.addColumn(new ColumnSorter(), true, 60);
        panel.addColumn(new Filter(labels), true, 200);
        panel.addColumn(new Decorator(), true, 150);
        panel.setColumnVisible(new ResultsExtensionColumn("Ext.", labels), false);
        panel.setPreferredSizeByRows(5, 100);
        panel.setSortColumns(new Column[] {
                new Column("Name", false),
                new Column("Relative Directory", false)});
        panel.setOptions(options);
        panel.build();
        panel.finish();
        return new ResultsPanelAdapter(panel, title);
    }

    private ResultsPanelAdapter(@NotNull FileTable panel, String title) {
        this.panel = panel;
        // A title passed to setItems takes precedence over the initial one.
        panel.setEmptyText((Supplier<String>) () -> this.titleOverride != null ? this.titleOverride : title);
    }

    @Override
    public boolean isDisposed() {
        return this.panel.isDisposed();
    }

    @Override
    public void setRowFormatter(@NotNull Function predicate) {
        this.panel.setColumnFunction(predicate);
    }

    @Override
    public List getItems() {
        // Returns the table's rows; getVisibleItems returns the same rows.
        return this.panel.getRows();
    }

    @Override
    public void setSelectedItems(Set items) {
        // An empty set leaves the current selection as it is, but a scroll is still marked pending
        // and the refresh listeners are still notified.
        if (items.size() > 0) {
            this.panel.setSelectedItems(items);
        }
        this.panel.markScrollPending();
        this.panel.notifyRefreshListeners();
    }

    @Override
    public void refresh() {
        this.panel.refresh();
    }

    @Override
    public void addChangeListener(MenuSource menu) {
        this.panel.setRowActionHandler(menu);
    }

    @Override
    public void setSorter(ActionBase columns) {
        this.panel.addDefaultAction(columns);
    }

    @Override
    public void setRoot(LogFile node) {
        this.panel.selectObject(node);
    }

    @Override
    public List getVisibleItems() {
        return this.panel.getRows();
    }

    @Override
    public void runWhenReady(Runnable listener) {
        this.panel.addRefreshListener(listener);
    }

    @Override
    public int getRowCount() {
        return this.panel.getRowCount();
    }

    @Override
    public void setFilterText(@Nullable String text) {
        this.panel.setFilterText(text);
    }

    @Override
    public void applyState(List nodes, Set crossPanelSelection, boolean selectFirstNode, String title) {
        // The title is stored before the rows change, so the empty text already shows it; a null
        // title brings back the one given to create.
        this.titleOverride = title;
        // Updates are suspended around Selection.apply and resumed in finally, so an exception
        // thrown while applying still resumes them.
        this.panel.suspendUpdates();
        try {
            Selection.apply(nodes, crossPanelSelection, selectFirstNode, this.panel);
        } finally {
            this.panel.resumeUpdates();
        }
    }

    @Override
    @Nullable
    public LogFile getSelectedNode() {
        return (LogFile) this.panel.getSingleSelection();
    }

    @Override
    public void expandAll() {
        this.panel.setRows(Collections.emptyList());
    }

    @Override
    public void collapseAll() {
        this.panel.notifyRefreshListeners();
    }

    @Override
    public Control getControl() {
        return this.panel.getControl();
    }

    @Override
    public void setBusy(boolean enabled) {
        // The table is touched only when the enabled state actually changes.
        if (this.panel.isEnabled() != enabled) {
            this.panel.setEnabled(enabled);
        }
    }

    @Override
    public void runAfterUpdate(Runnable listener) {
        this.panel.removeRefreshListener(listener);
    }

    @Override
    @NotNull
    public Kind getModel() {
        throw new IllegalStateException();
    }

    @Override
    public Set getExpandedNodes() {
        return Collections.singleton(this.panel.getSingleSelection());
    }
}

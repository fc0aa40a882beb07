/*
 * Links a filter text field to the owning pane's file table: it reports the table's row count as
 * its item count and passes each new filter text to the table before refreshing its counts.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.Nullable;

class FileFilterField extends FilterFieldBase {
    final FilesPane view;

    FileFilterField(
            FilesPane view,
            FilesViewer viewer,
            RowFormatter formatter,
            Composite parent) {
        super(viewer, formatter, parent);
        this.view = view;
    }

    @Override
    protected int getItemCount() {
        return this.view.owner.table.getRowCount();
    }

    @Override
    protected void setFilterText(@Nullable String text) {
        this.view.owner.table.setFilterText(text);
        // The counts follow what the filter leaves shown.
        final EmptyState state = this.view.owner.displayState;
        // Skipped while the display state has no branch.
        if (state.branch != null) {
            setCounts(state.branch, state.depth);
        }
    }
}

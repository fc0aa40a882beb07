package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The table of a journal tab: one row per commit set with setItems, with the text the model's
 * renderer gives.
 */
public final class JournalTable extends SelectionModel {
    @NotNull
    private final JournalTab tab;
    @NotNull
    private final TableModel model;
    @NotNull
    private final Table table;

    public JournalTable(@NotNull JournalTab tab, @NotNull Composite parent, @NotNull TableModel model) {
        this.tab = tab;
        this.model = model;
        this.table = new Table(parent, SWT.VIRTUAL | SWT.MULTI | SWT.FULL_SELECTION);
        table.addListener(SWT.SetData, event -> {
            final TableItem item = (TableItem) event.item;
            final Object row = getRow(table.indexOf(item));
            item.setData(row);
            item.setText(getText(row));
        });
        attach(table);
        refresh();
    }

    @NotNull
    public Table getControl() {
        return table;
    }

    /** The row at the index, null outside the rows. */
    @Nullable
    public Object getRow(int index) {
        return getItem(index);
    }

    @Override
    protected boolean isSelected(Object row) {
        final int index = getItems().indexOf(row);
        return index >= 0 && table.isSelected(index);
    }

    @Override
    protected void setSelected(Object row, boolean selected) {
        // SWT ignores an index outside the rows, here -1 for a row the table does not hold.
        final int index = getItems().indexOf(row);
        if (selected) {
            table.select(index);
        } else {
            table.deselect(index);
        }
    }

    /** Shows the rows again. */
    public void refresh() {
        table.clearAll();
        table.setItemCount(getCount());
    }

    @NotNull
    private String getText(@Nullable Object row) {
        if (row == null) {
            return "";
        }
        final TableRowRenderer renderer = model.getRenderer();
        if (renderer == null || !(row instanceof norterex.TableItem)) {
            return String.valueOf(row);
        }
        final StringBuilder text = new StringBuilder();
        renderer.appendText((norterex.TableItem) row, text);
        return text.toString();
    }
}

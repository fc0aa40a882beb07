package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A table of text rows ordered by a key; putting text under a key that is already shown
 * replaces that row's text.
 */
public final class TextSink {

    private final Table table;
    private final List<Comparable> keys = new ArrayList<>();

    TextSink(@NotNull Composite parent, @NotNull ColumnSpec column) {
        this.table = new Table(parent, SWT.SINGLE | SWT.FULL_SELECTION | SWT.V_SCROLL);
        this.table.setHeaderVisible(!column.getTitle().isEmpty());
        TableColumn tableColumn = new TableColumn(table, SWT.LEFT);
        tableColumn.setText(column.getTitle());
        table.addListener(SWT.Resize, e -> tableColumn.setWidth(table.getClientArea().width * column.getWeight() / 100));
    }

    @NotNull
    Table getTable() {
        return table;
    }

    /**
     * Shows the text in the row of the key, null for none; may be called from any thread.
     */
    public void put(@NotNull Comparable key, @Nullable String value) {
        final String text = value != null ? value : "";
        ResourceManager.runAsync(() -> {
            int index = keys.indexOf(key);
            if (index >= 0) {
                table.getItem(index).setText(text);
                return;
            }
            int position = 0;
            while (position < keys.size() && keys.get(position).compareTo(key) < 0) {
                position++;
            }
            keys.add(position, key);
            new TableItem(table, SWT.NONE, position).setText(text);
        }, table);
    }
}

package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Rows of a table and the colors they are drawn with. A model made for a file table shows its
 * items in that table.
 */
public class TableModel {
    final ColorSettings colorSettings;
    @Nullable
    private final FileTable table;
    @Nullable
    private final TableRowRenderer renderer;
    @NotNull
    private List items;

    public TableModel(@NotNull FileTable table) {
        this.table = table;
        this.renderer = null;
        this.items = new ArrayList();
        this.colorSettings = new ColorSettings(table.getControl().getDisplay());
    }

    public TableModel(@NotNull List rows, @NotNull TableRowRenderer renderer) {
        this.table = null;
        this.renderer = renderer;
        this.items = rows;
        this.colorSettings = new ColorSettings(Display.getCurrent());
    }

    /**
     * The live item list; changes to it show up once the table is refreshed.
     */
    @NotNull
    public List getItems() {
        return items;
    }

    public void setItems(@NotNull List items) {
        this.items = items;
        if (table != null) {
            table.setRows(items);
        }
    }

    /**
     * The file table this model shows its items in; null for a model made from rows.
     */
    @Nullable
    public FileTable getTable() {
        return table;
    }

    @Nullable
    public TableRowRenderer getRenderer() {
        return renderer;
    }
}

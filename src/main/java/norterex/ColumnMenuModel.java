package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The entries of a table's column menu: visible columns in screen order, then the hidden ones.
 */
final class ColumnMenuModel {

    private final FileTable table;

    ColumnMenuModel(@NotNull FileTable table) {
        this.table = table;
    }

    @NotNull
    List<String> getVisibleNames() {
        final List<String> names = new ArrayList<>();
        for (final Object column : table.getOrderedColumns()) {
            names.add(((ColumnDefinition) column).getName());
        }
        return names;
    }

    @NotNull
    List<String> getHiddenNames() {
        final List<String> visible = getVisibleNames();
        final List<String> names = new ArrayList<>();
        for (final Object column : table.getColumns()) {
            final String name = ((ColumnDefinition) column).getName();
            if (!visible.contains(name)) {
                names.add(name);
            }
        }
        return names;
    }

    /**
     * Shows or hides the named column and rebuilds the table's columns.
     *
     * @return the definition when it was made visible, otherwise null
     */
    @Nullable
    ColumnDefinition toggle(@NotNull String name, boolean visible) {
        ColumnDefinition definition = null;
        for (final Object column : table.getColumns()) {
            if (name.equals(((ColumnDefinition) column).getName())) {
                definition = (ColumnDefinition) column;
                break;
            }
        }
        if (definition == null) {
            return null;
        }

        table.setColumnVisible(definition, visible);
        table.setColumnDefs(table.getColumns());
        return visible ? definition : null;
    }
}

package norterex;

import org.eclipse.swt.widgets.Table;
import org.jetbrains.annotations.NotNull;

/**
 * Lays out the columns of a table itself, instead of the table packing them.
 */
public interface ColumnLayoutHandler {

    void install(@NotNull Table table, @NotNull ColumnModel columns);
}

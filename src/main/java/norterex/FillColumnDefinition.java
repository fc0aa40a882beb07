package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A column that takes the remaining width of the table.
 */
public abstract class FillColumnDefinition extends ColumnDefinition {

    protected FillColumnDefinition(@NotNull String name) {
        super(name);
    }
}

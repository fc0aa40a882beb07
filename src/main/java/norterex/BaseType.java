package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Named value type of a table column: formats and compares the column's values.
 */
public abstract class BaseType extends ColumnDefinition {

    protected BaseType(@NotNull String name) {
        super(name);
    }

    /**
     * Whether a row may hold no value for this type.
     */
    protected boolean allowsNull() {
        return true;
    }

    public abstract String formatObject(@NotNull Object value);

    public abstract int compareObjects(@NotNull Object value1, @NotNull Object value2, boolean ascending);

    @Override
    @NotNull
    public String getCellText(@NotNull Object row) {
        return formatObject(row);
    }

    @Override
    public int compare(@NotNull Object left, @NotNull Object right) {
        return compareObjects(left, right, true);
    }
}

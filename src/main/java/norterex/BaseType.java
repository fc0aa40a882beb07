package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Named value type of a table column: formats and compares the column's values.
 */
public abstract class BaseType {
    @NotNull
    private final String name;

    protected BaseType(@NotNull String name) {
        this.name = name;
    }

    @NotNull
    public String getName() {
        return name;
    }

    /**
     * Whether a row may hold no value for this type.
     */
    protected boolean allowsNull() {
        return true;
    }

    public abstract String formatObject(@NotNull Object value);

    public abstract int compareObjects(@NotNull Object value1, @NotNull Object value2, boolean ascending);
}

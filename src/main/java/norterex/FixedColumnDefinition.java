package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A column that always shows: it is not listed in the column menu and is packed to its content
 * instead of reusing a stored width.
 */
public abstract class FixedColumnDefinition extends ColumnDefinition {

    protected FixedColumnDefinition(@NotNull String name) {
        super(name);
    }
}

package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * A graph row that carries a value, e.g. the item a drop changes.
 */
public interface RowItem extends GraphRow {
    @Nullable
    Object getValue();
}

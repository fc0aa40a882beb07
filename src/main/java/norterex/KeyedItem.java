package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * An item of a log graph told apart by its key: its commit id, or a name where it has none.
 */
public interface KeyedItem {
    @NotNull
    Object getKey();
}

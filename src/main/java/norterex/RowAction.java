package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Done for a row of a tree that was clicked.
 */
@FunctionalInterface
public interface RowAction {
    void run(@NotNull Object row);
}

package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The text a row is found by when typing in a tree; null for rows that cannot be found so.
 */
@FunctionalInterface
public interface RowLabelFn {
    @Nullable
    String labelOf(@NotNull Object row);
}

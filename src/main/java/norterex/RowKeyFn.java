package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The key a row keeps its identity by while a tree is rebuilt.
 */
@FunctionalInterface
public interface RowKeyFn {
    @NotNull
    Object keyOf(@NotNull Object row);
}

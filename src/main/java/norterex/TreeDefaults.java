package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The key of a tree row by which an update finds the row again, keeping its expansion and
 * selection; rows without a key are built anew.
 */
@FunctionalInterface
public interface TreeDefaults {

    /** Rows have no key: every update builds them anew. */
    TreeDefaults DEFAULT = row -> null;

    @Nullable
    Object getKey(@NotNull Object row);
}

package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tells how a command is found in the menus, e.g. "Branch|Merge", so texts can point the user to
 * it.
 */
@FunctionalInterface
public interface LabelResolver {
    /**
     * @param key the action id, e.g. "merge"
     * @return the menu path, or null if no menu offers the command
     */
    @Nullable
    String getLabel(@NotNull String key);
}

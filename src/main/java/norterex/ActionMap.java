package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Actions looked up by command key, as menus, tool bars and action registries hold them.
 */
public interface ActionMap {

    @Nullable
    ActionBase getAction(@NotNull Action action);
}

package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Looks up the registry entry of an action.
 */
public interface SettingsSource {
    @Nullable
    Object getEntry(@NotNull Action action);
}

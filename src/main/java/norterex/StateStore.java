package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Window state kept between sessions, by key.
 */
public interface StateStore {

    @Nullable
    String getState(@NotNull String key);

    void setState(@NotNull String key, @Nullable String value);
}

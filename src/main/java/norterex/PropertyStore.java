package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * String properties stored under keys, e.g. values a hosting provider remembers.
 */
public interface PropertyStore {
    @Nullable
    String getProperty(@NotNull String key);

    void setProperty(@NotNull String key, @NotNull String value);
}

/*
 * Reads boolean settings by key with a caller-given default, and writes them.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Boolean settings by key.
 */
public interface ConfigSettings {

    boolean getBoolean(@NotNull String key, boolean defaultValue);

    void setBoolean(@NotNull String key, boolean value);
}

package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The preferences that are read at startup, as keys and string values, e.g. the language of the
 * user interface.
 */
public interface PreferencesStore {
    @Nullable
    String get(@NotNull String key);

    void set(@NotNull String key, @NotNull String value);

    void remove(@NotNull String key);

    /** The keys that have a value. */
    @NotNull
    Set<String> getKeys();
}

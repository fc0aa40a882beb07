/*
 * Declares a node of typed preference values under string keys, with child nodes reached by key.
 * The getters return the given default when the key is absent.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A node of persisted preferences: typed values under keys, and child nodes.
 */
public interface PreferenceStore {

    boolean contains(@NotNull String key);

    @Nullable
    String getString(@NotNull String key, @Nullable String defaultValue);

    void putString(@NotNull String key, @NotNull String value);

    boolean getBoolean(@NotNull String key, boolean defaultValue);

    void putBoolean(@NotNull String key, boolean value);

    int getInt(@NotNull String key, int defaultValue);

    void putInt(@NotNull String key, int value);

    void remove(@NotNull String key);

    /**
     * Null when no child exists under the key, whereas getOrCreateChild makes one.
     */
    @Nullable
    PreferenceStore getNode(@NotNull String key);

    @NotNull
    PreferenceStore getOrCreateChild(@NotNull String key);
}

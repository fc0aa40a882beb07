package norterex;

import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A node of the settings tree: typed values, child nodes and child node lists under keys.
 */
public interface SettingsNode extends PreferenceStore, LockableConfig {

    /** Whether a value of any kind is stored under the key. */
    boolean setFilter(@NotNull String key);

    @Override
    default boolean contains(@NotNull String key) {
        return setFilter(key);
    }

    @Override
    @Nullable
    String getString(@NotNull String key, @Nullable String defaultValue);

    @Override
    void putString(@NotNull String key, @NotNull String value);

    @Override
    boolean getBoolean(@NotNull String key, boolean defaultValue);

    @Override
    void putBoolean(@NotNull String key, boolean value);

    @Override
    int getInt(@NotNull String key, int defaultValue);

    @Override
    void putInt(@NotNull String key, int value);

    long getLong(@NotNull String key, long defaultValue);

    void putLong(@NotNull String key, long value);

    @Override
    @Nullable
    SettingsNode getNode(@NotNull String key);

    @Override
    @NotNull
    SettingsNode getOrCreateChild(@NotNull String key);

    @Nullable
    ConfigNode getChildList(@NotNull String key);

    @NotNull
    ConfigNode getOrCreateChildList(@NotNull String key);

    /** The node's values as a map: child nodes as maps, child lists as lists of maps. */
    @NotNull
    Map isSelectionEmpty();

    /** Merges the map's values into this node. */
    void importMap(@NotNull Map map);

    /** Moves the value of the old key to the new one, unless the new key is taken. */
    void renameKey(@NotNull String oldKey, @NotNull String newKey);

    @Override
    void remove(@NotNull String key);

    // The set forms are the put methods under the names many callers use.
    default void setString(@NotNull String key, @NotNull String value) {
        putString(key, value);
    }

    default void setInt(@NotNull String key, int value) {
        putInt(key, value);
    }

    default void setBoolean(@NotNull String key, boolean value) {
        putBoolean(key, value);
    }

    // Other names callers use for the child node and child list accessors.
    @NotNull
    default SettingsNode getSection(@NotNull String key) {
        return getOrCreateChild(key);
    }

    @NotNull
    default ConfigNode getList(@NotNull String key) {
        return getOrCreateChildList(key);
    }

    @NotNull
    default ConfigNode getOrAddNode(@NotNull String key) {
        return getOrCreateChildList(key);
    }

    @Nullable
    default ConfigNode findNode(@NotNull String key) {
        return getChildList(key);
    }

    default void removeNode(@NotNull String key) {
        remove(key);
    }

    /** The node's keys, in the order they were first stored. */
    @NotNull
    Set keys();
}

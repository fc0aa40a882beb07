/*
 * Exposes a node of stored settings through the Preferences interface by wrapping it in a private
 * adapter that hands each read, write and removal on to that node. Child nodes are wrapped the
 * same way, so callers can walk down the tree of nodes. Each wrapper keeps no state but its own
 * node.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Makes preferences that are kept in a node of the stored settings.
 */
public final class PreferencesFactory {

    private PreferencesFactory() {
    }

    @NotNull
    public static Preferences create(@NotNull Config node) {
        // Each call returns a new wrapper, and two wrappers of the same node read and write the
        // same stored settings.
        return new ConfigPreferences(node);
    }

    private static final class ConfigPreferences implements Preferences {
        @NotNull
        private final Config node;

        ConfigPreferences(@NotNull Config node) {
            this.node = node;
        }

        @Override
        public boolean contains(@NotNull String key) {
            return node.setFilter(key);
        }

        @Nullable
        @Override
        public String getString(@NotNull String key, @Nullable String defaultValue) {
            return node.getString(key, defaultValue);
        }

        /** A null value removes the key, e.g. to record that an option is off. */
        @Override
        public void putString(@NotNull String key, @Nullable String value) {
            if (value == null) {
                node.remove(key);
                return;
            }
            node.putString(key, value);
        }

        @Override
        public boolean getBoolean(@NotNull String key, boolean defaultValue) {
            return node.getBoolean(key, defaultValue);
        }

        @Override
        public void putBoolean(@NotNull String key, boolean value) {
            node.putBoolean(key, value);
        }

        @Override
        public int getInt(@NotNull String key, int defaultValue) {
            return node.getInt(key, defaultValue);
        }

        @Override
        public void putInt(@NotNull String key, int value) {
            node.putInt(key, value);
        }

        @Override
        public void remove(@NotNull String key) {
            node.remove(key);
        }

        @Nullable
        @Override
        public PreferenceStore getNode(@NotNull String key) {
            // Checks for an existing child first and yields null when there is none, so a lookup
            // never adds a node. Only an existing child is fetched through getOrCreateNode and
            // then wrapped.
            return node.getNode(key) != null ? new ConfigPreferences(node.getOrCreateNode(key)) : null;
        }

        @NotNull
        @Override
        public PreferenceStore getOrCreateChild(@NotNull String key) {
            // Unlike getNode, this always returns a wrapper and adds the child node when the key
            // has none yet.
            return new ConfigPreferences(node.getOrCreateNode(key));
        }
    }
}

/*
 * Joins the preference store and config settings contracts and offers Memory, an in-memory
 * implementation that keeps every value as a string in one map and its children in another. Typed
 * getters and setters convert through the string methods, so a boolean or int written by one is
 * read from the same entry by the other.
 */
package norterex;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Preferences of the user: typed values under keys, and child nodes.
 */
public interface Preferences extends PreferenceStore, ConfigSettings {

    /**
     * New preferences held in memory only, e.g. for a view whose options are not saved.
     */
    @NotNull
    static Preferences create() {
        return new Memory();
    }

    /**
     * Delegates to putBoolean, so every implementation gets it without code of its own.
     */
    default void setBoolean(@NotNull String key, boolean value) {
        putBoolean(key, value);
    }

    default void setString(@NotNull String key, @NotNull String value) {
        putString(key, value);
    }

    /**
     * Preferences that live only as long as the object.
     */
    final class Memory implements Preferences {

        /**
         * Every typed value is stored in its string form; contains looks only here, so a key that
         * names only a child node is not reported.
         */
        private final Map<String, String> values = new HashMap<>();
        private final Map<String, Memory> children = new HashMap<>();

        @Override
        public synchronized boolean contains(@NotNull String key) {
            return values.containsKey(key);
        }

        @Nullable
        @Override
        public synchronized String getString(@NotNull String key, @Nullable String defaultValue) {
            final String value = values.get(key);
            return value != null ? value : defaultValue;
        }

        @Override
        public synchronized void putString(@NotNull String key, @NotNull String value) {
            values.put(key, value);
        }

        /**
         * Unsynchronized, but reads through the synchronized getString. Any stored text other than
         * "true" (ignoring case) reads as false, and only an absent key yields the default.
         */
        @Override
        public boolean getBoolean(@NotNull String key, boolean defaultValue) {
            final String value = getString(key, null);
            return value != null ? Boolean.parseBoolean(value) : defaultValue;
        }

        @Override
        public void putBoolean(@NotNull String key, boolean value) {
            putString(key, String.valueOf(value));
        }

        @Override
        public int getInt(@NotNull String key, int defaultValue) {
            // Text that does not parse as an int, such as "abc" or "3.5", returns the default
            // instead of throwing, just as an absent key does.
            final String value = getString(key, null);
            if (value == null) {
                return defaultValue;
            }
            try {
                return Integer.parseInt(value);
            }
            catch (NumberFormatException e) {
                return defaultValue;
            }
        }

        @Override
        public void putInt(@NotNull String key, int value) {
            putString(key, String.valueOf(value));
        }

        @Override
        public synchronized void remove(@NotNull String key) {
            // Values and children share one key space here, so both a value and a child under the
            // key are dropped.
            values.remove(key);
            children.remove(key);
        }

        @Nullable
        @Override
        public synchronized PreferenceStore getNode(@NotNull String key) {
            return children.get(key);
        }

        @NotNull
        @Override
        public synchronized PreferenceStore getOrCreateChild(@NotNull String key) {
            // The child is created on the first request and the same instance is returned
            // afterwards, so its values last as long as this node.
            return children.computeIfAbsent(key, k -> new Memory());
        }
    }
}

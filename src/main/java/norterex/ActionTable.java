package norterex;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The actions of a window in the order they were added, each with its title, group and default
 * key bindings.
 */
public final class ActionTable {

    private final Map<Action, Entry> entries = new LinkedHashMap<>();

    /**
     * Adds the action with its title; an action added again replaces its former entry.
     */
    @NotNull
    public Entry add(@NotNull Action action, @NotNull String title) {
        final Entry entry = new Entry(title);
        entries.put(action, entry);
        return entry;
    }

    @Nullable
    public Entry getEntry(@NotNull Action action) {
        return entries.get(action);
    }

    /**
     * The default key stroke of the action, or null if it has none.
     */
    @Nullable
    public KeystrokeBinding getBinding(@NotNull Action action) {
        final Entry entry = entries.get(action);
        return entry != null ? entry.getBinding() : null;
    }

    @NotNull
    public Set<Action> getKeys() {
        return Collections.unmodifiableSet(entries.keySet());
    }

    @NotNull
    public Map<Action, Entry> asMap() {
        return Collections.unmodifiableMap(entries);
    }

    public static final class Entry {
        private final String title;
        @Nullable
        private String group;
        @Nullable
        private KeystrokeBinding binding;
        @Nullable
        private KeystrokeBinding alternativeBinding;

        private Entry(@NotNull String title) {
            this.title = title;
        }

        @NotNull
        public String getTitle() {
            return title;
        }

        /**
         * The group the action belongs to, e.g. "Blame ", whose key bindings apply only there.
         */
        @Nullable
        public String getGroup() {
            return group;
        }

        @Nullable
        public KeystrokeBinding getBinding() {
            return binding;
        }

        @Nullable
        public KeystrokeBinding getAlternativeBinding() {
            return alternativeBinding;
        }

        @NotNull
        public Entry setGroup(@NotNull String group) {
            this.group = group;
            return this;
        }

        /**
         * Sets the key binding from SWT modifier bits and a key code; key 0 means none.
         */
        @NotNull
        public Entry setKey(int modifiers, int key) {
            this.binding = toBinding(modifiers, key);
            return this;
        }

        /**
         * Sets the key binding and an alternative one; key 0 means none.
         */
        @NotNull
        public Entry setKeys(int modifiers, int key, int alternativeModifiers, int alternativeKey) {
            this.binding = toBinding(modifiers, key);
            this.alternativeBinding = toBinding(alternativeModifiers, alternativeKey);
            return this;
        }

        @Nullable
        private static KeystrokeBinding toBinding(int modifiers, int key) {
            return key != 0 ? KeystrokeBinding.of(modifiers, key) : null;
        }
    }
}

/*
 * Stores a tree of settings in which each node keeps an insertion-ordered map from string keys to
 * strings, booleans, ints, longs, child nodes or NodeList lists. Every node or list created
 * beneath a node shares its SettingsLock and SettingsChangeListener, and each accessor holds the
 * read or write lock while it runs. The put methods notify the listener only when the stored value
 * differs from the previous one. Typed getters coerce stored values, so the string "12" reads as
 * int 12. importEntries fills nodes from nested maps and lists, writeValues walks the entries
 * through a ValueVisitor such as MapWriter to export them, and a static weak map ties a
 * SettingsFile to each lock.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import com.miratra.settings.io.SettingsFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Config extends LockedBase implements SettingsNode
{
    /**
     * Keyed by the lock rather than by the node, so every node of one tree maps to the same file;
     * the weak keys let an entry go once its lock is no longer strongly reachable, and the
     * synchronized wrapper guards access from several threads.
     */
    private static final Map files = Collections.synchronizedMap(new WeakHashMap<>());

    public static Config create() {
        // Builds a standalone tree with a fresh lock and a listener that ignores every change.
        return new Config(new SettingsLock(), () -> {});
    }

    public static @Nullable SettingsFile getFile(@NotNull SettingsNode settings) {
        // Casts to LockedBase to reach the lock, so any node of a tree, root or nested, finds the
        // file registered for that tree; the result is null when none was set.
        return (SettingsFile)files.get(((LockedBase)settings).lock);
    }

    public static void setFile(@NotNull SettingsNode settings, @NotNull SettingsFile file) {
        files.put(((LockedBase)settings).lock, file);
    }

    /**
     * Insertion-ordered, so exported maps and key sets list entries in the order they were first
     * added; renameKey moves the renamed entry to the end.
     */
    private final Map values = new LinkedHashMap<>();
    /**
     * Shared with every child node and list created under this node, so all changes in a tree
     * reach one listener.
     */
    protected final SettingsChangeListener listener;

    protected Config(@NotNull SettingsLock lock, @NotNull SettingsChangeListener listener) {
        super(lock);
        this.listener = listener;
    }

    @Override
    public boolean setFilter(@NotNull String key) {
        lock.readLock();
        try {
            // Reports only whether the key is present, whatever the type of its value.
            return values.containsKey(key);
        }
        finally {
            lock.readUnlock();
        }
    }

    @Override
    public @Nullable String getString(@NotNull String key, @Nullable String defaultValue) {
        lock.readLock();
        try {
            String result = (String)getValue(key, String.class);
            return result != null ? result : defaultValue;
        }
        finally {
            lock.readUnlock();
        }
    }

    @Override
    public void putString(@NotNull String key, @NotNull String value) {
        lock.writeLock();
        try {
            // Map.put returns the previous value, so the listener fires when the key was absent or
            // held anything not equal to the new string, such as Integer 5 being replaced by "5".
            if (!value.equals(values.put(key, value)))
                listener.setChanged();
        }
        finally {
            lock.writeUnlock();
        }
    }

    @Override
    public boolean getBoolean(@NotNull String key, boolean defaultValue) {
        lock.readLock();
        try {
            // The strings "true" and "false" also count as booleans; anything else yields
            // defaultValue.
            return coerceBoolean(values.get(key), defaultValue);
        }
        finally {
            lock.readUnlock();
        }
    }

    @Override
    public void putBoolean(@NotNull String key, boolean value) {
        lock.writeLock();
        try {
            // the default differs from the new value, so a missing entry counts as a change
            boolean old = coerceBoolean(values.put(key, value), !value);
            if (old != value)
                listener.setChanged();
        }
        finally {
            lock.writeUnlock();
        }
    }

    @Override
    public int getInt(@NotNull String key, int defaultValue) {
        lock.readLock();
        try {
            return coerceInt(values.get(key), defaultValue);
        }
        finally {
            lock.readUnlock();
        }
    }

    @Override
    public void putInt(@NotNull String key, int value) {
        lock.writeLock();
        try {
            // the default differs from the new value, so a missing entry counts as a change
            int old = coerceInt(values.put(key, value), value ^ 1);
            // Example: putInt("n", 4) on a missing key gives the default 4 ^ 1 = 5, and since 5 !=
            // 4 a change is reported; a previously stored "4" parses to 4, so no change is
            // reported.
            if (old != value)
                listener.setChanged();
        }
        finally {
            lock.writeUnlock();
        }
    }

    @Override
    public long getLong(@NotNull String key, long defaultValue) {
        lock.readLock();
        try {
            // Unlike getInt, any Number is widened, so a stored Integer 7 reads as 7L, while
            // getInt on a stored Long returns defaultValue.
            return coerceLong(values.get(key), defaultValue);
        }
        finally {
            lock.readUnlock();
        }
    }

    @Override
    public void putLong(@NotNull String key, long value) {
        lock.writeLock();
        try {
            // the default differs from the new value, so a missing entry counts as a change
            long old = coerceLong(values.put(key, value), value ^ 1L);
            if (old != value)
                listener.setChanged();
        }
        finally {
            lock.writeUnlock();
        }
    }

    @Override
    public @Nullable SettingsNode getNode(@NotNull String key) {
        lock.readLock();
        try {
            return (SettingsNode)getValue(key, Config.class);
        }
        finally {
            lock.readUnlock();
        }
    }

    @NotNull
    public Config getOrCreateNode(@NotNull String key) {
        lock.writeLock();
        try {
            // An existing node under the key is returned as is; otherwise a new child that shares
            // this node's lock and listener replaces whatever the key held.
            Config result = (Config)getValue(key, Config.class);
            if (result == null) {
                result = new Config(lock, listener);
                values.put(key, result);
                listener.setChanged();
            }
            return result;
        }
        finally {
            lock.writeUnlock();
        }
    }

    @Override
    public @Nullable NodeList getChildList(@NotNull String key) {
        lock.readLock();
        try {
            return (NodeList)getValue(key, NodeList.class);
        }
        finally {
            lock.readUnlock();
        }
    }

    @Override
    public @NotNull NodeList getOrCreateChildList(@NotNull String key) {
        lock.writeLock();
        try {
            // Follows the same create-on-miss rule as getOrCreateNode, with a NodeList that shares
            // this node's lock and listener.
            NodeList result = (NodeList)getValue(key, NodeList.class);
            if (result == null) {
                result = new NodeList(lock, listener);
                values.put(key, result);
                listener.setChanged();
            }
            return result;
        }
        finally {
            lock.writeUnlock();
        }
    }

    @Override
    public @NotNull Map isSelectionEmpty() {
        lock.readLock();
        try {
            // Returns a fresh snapshot: later edits to it do not reach this node, and nested nodes
            // and lists become nested maps and lists.
            Map result = new LinkedHashMap<>();
            writeMapTo(result);

            return result;
        }
        finally {
            lock.readUnlock();
        }
    }

    @Override
    public void importMap(@NotNull Map map) {
        lock.writeLock();
        try {
            // The write lock is held across the whole import, and the put and create calls inside
            // it acquire the same lock again.
            importEntries(map);
        }
        finally {
            lock.writeUnlock();
        }
    }

    @Override
    public void renameKey(@NotNull String oldKey, @NotNull String newKey) {
        lock.writeLock();
        try {
            // Does nothing when the old key is missing or the new key is already taken, so no
            // existing entry is overwritten.
            if (!values.containsKey(oldKey)
                    || values.containsKey(newKey)) {
                return;
            }

            Object value = values.remove(oldKey);
            values.put(newKey, value);
        }
        finally {
            lock.writeUnlock();
        }
    }

    @Override
    public void remove(@NotNull String key) {
        lock.writeLock();
        try {
            if (!values.containsKey(key))
                return;

            values.remove(key);
            listener.setChanged();
        }
        finally {
            lock.writeUnlock();
        }
    }

    public void clear() {
        lock.writeLock();
        try {
            // An empty node returns early, so the listener is not told of a change.
            if (values.isEmpty())
                return;
            values.clear();
            listener.setChanged();
        }
        finally {
            lock.writeUnlock();
        }
    }

    /**
     * Each value type maps to one setter. A nested Map merges into the child node at that key, and
     * a List appends its items to the child list. An unsupported type, such as a Double, throws
     * after the earlier keys have already been imported.
     */
    void importEntries(@NotNull Map map) {
        Set<String> keys = map.keySet();
        for (String key : keys) {
            Object value = map.get(key);
            if (value instanceof Map) {
                getOrCreateNode(key).importEntries((Map)value);
            }
            else if (value instanceof List) {
                getOrCreateChildList(key).loadFrom((List)value);
            }
            else if (value instanceof String) {
                putString(key, (String)value);
            }
            else if (value instanceof Boolean) {
                putBoolean(key, (Boolean)value);
            }
            else if (value instanceof Integer) {
                putInt(key, (Integer)value);
            }
            else if (value instanceof Long) {
                putLong(key, (Long)value);
            }
            else {
                throw new IllegalArgumentException(key + " - > " + Environment.describe(value));
            }
        }
    }

    /**
     * Hands each entry to the visitor by its runtime type, in insertion order, while iterating
     * over a copy of the keys; a value of any other type raises WrappedException.
     */
    private void writeValues(ValueVisitor valueVisitor) {
        lock.checkReadable();

        List<String> list = new ArrayList<>(values.keySet());
        for (String key : list) {
            Object value = values.get(key);
            if (value instanceof String) {
                valueVisitor.putString(key, (String)value);
            }
            else if (value instanceof Integer) {
                valueVisitor.putInteger(key, (Integer)value);
            }
            else if (value instanceof Long) {
                valueVisitor.putLong(key, (Long)value);
            }
            else if (value instanceof Boolean) {
                valueVisitor.putBoolean(key, (Boolean)value);
            }
            else if (value instanceof Config) {
                valueVisitor.putNode(key, (Config)value);
            }
            else if (value instanceof NodeList) {
                valueVisitor.putList(key, (NodeList)value);
            }
            else {
                throw new WrappedException(Environment.describe(value));
            }
        }
    }

    public Set keys() {
        lock.checkReadable();
        // Returns a read-only view backed by values, so it reflects later puts and removes.
        return Collections.unmodifiableSet(values.keySet());
    }

    void writeMapTo(Map map) {
        writeValues(new MapWriter(this, map));
    }

    private @Nullable Object getValue(String key, Class type) {
        return ClassLocations.convert(values.get(key), type);
    }

    /**
     * Serves both reads and, given the previous value from Map.put, change detection in
     * putBoolean.
     */
    private static boolean coerceBoolean(@Nullable Object value, boolean defaultValue) {
        if (value instanceof Boolean)
            return (((Boolean)value).booleanValue());

        if ("true".equals(value))
            return true;
        if ("false".equals(value))
            return false;

        return defaultValue;
    }

    private static int coerceInt(@Nullable Object value, int defaultValue) {
        if (value instanceof Integer)
            return ((Integer)value).intValue();

        if (value instanceof String) {
            try {
                return Integer.parseInt((String)value);
            }
            catch (NumberFormatException ignored) {
            }
        }

        return defaultValue;
    }

    private static long coerceLong(@Nullable Object value, long defaultValue) {
        if (value instanceof Number)
            return ((Number)value).longValue();

        if (value instanceof String) {
            try {
                return Long.parseLong((String)value);
            }
            catch (NumberFormatException ignored) {
            }
        }

        return defaultValue;
    }

    @Override
    public @NotNull SettingsNode getOrCreateChild(@NotNull String key) {
        return getOrCreateNode(key);
    }
}

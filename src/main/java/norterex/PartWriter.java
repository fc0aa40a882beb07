/*
 * Reads and writes typed values of settings nodes, and lets a writer put a whole object into a
 * node through toPart. Absent values are removed from the node: a null string, date or path
 * removes its key. Lists are stored as a child list with one node per entry, each holding its text
 * under the empty key. Paths go through Trees, which keys each settings tree's PathVariables by
 * the tree's shared lock. Only after attachVariables has run for a tree are its paths stored
 * relative to a variable; before that, or without a matching variable, the plain path text is
 * stored and read back.
 */
package norterex;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import com.miratra.q.io.PathVariables;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Writes an object into a settings node. The static helpers read and write typed values of a
 * node: a null value removes the key, a list is a node list of plain strings, and a path below a
 * directory of the tree's path variables is stored relative to that variable.
 */
@FunctionalInterface
public interface PartWriter {

    void toPart(@NotNull Object object, @NotNull SettingsNode part);

    /** Lets the paths of the whole tree of the node be stored relative to the variables. */
    static void attachVariables(@NotNull SettingsNode config, @NotNull PathVariables variables) {
        // A WeakHashMap is not thread-safe, so every access to VARIABLES locks the map itself.
        // variablesOf takes the same lock.
        synchronized (Trees.VARIABLES) {
            // Replaces any variables attached to the tree earlier. The weak key lets the entry go
            // once the tree's lock object is no longer reachable.
            Trees.VARIABLES.put(Trees.treeOf(config), variables);
        }
    }

    static void setupPart(@NotNull SettingsNode config, @NotNull PathVariables format) {
        attachVariables(config, format);
    }

    /**
     * Removing the key on null makes later reads fall back to their defaults, so readers such as
     * readPath return null.
     */
    static void write(@NotNull String key, @Nullable String value, @NotNull SettingsNode config) {
        if (value != null) {
            config.putString(key, value);
        }
        else {
            config.remove(key);
        }
    }

    static void writeString(@NotNull String key, @Nullable String value, @NotNull SettingsNode config) {
        write(key, value, config);
    }

    static void write(@NotNull String key, @Nullable Date value, @NotNull SettingsNode config) {
        if (value != null) {
            // Stored as epoch milliseconds. readDate turns the long back into a Date.
            config.putLong(key, value.getTime());
        }
        else {
            config.remove(key);
        }
    }

    static void write(@NotNull String key, @Nullable Path path, @NotNull SettingsNode config) {
        writePath(key, path, config);
    }

    static void write(@NotNull String key, @NotNull Collection<String> values, @NotNull SettingsNode config) {
        writeList(key, values, config);
    }

    /** Stores the values' texts as a list under the key, replacing what was there. */
    static void writeList(@NotNull String key, @NotNull Collection<?> values, @NotNull SettingsNode config) {
        // clearChildren makes the list replace the old entries rather than add to them.
        final ConfigNode list = config.getOrCreateChildList(key);
        list.clearChildren();
        for (Object value : values) {
            // String.valueOf turns a null element into the text "null" instead of failing.
            list.addNode().putString("", String.valueOf(value));
        }
    }

    static void writePath(@NotNull String key, @Nullable Path path, @NotNull SettingsNode config) {
        // The path is converted before write, so a null path still reaches write and removes the
        // key.
        write(key, path != null ? Trees.toStored(path, config) : null, config);
    }

    static void writePaths(@NotNull String key, @NotNull Collection<Path> paths, @NotNull SettingsNode config) {
        final List<String> stored = new ArrayList<>();
        for (Path path : paths) {
            stored.add(Trees.toStored(path, config));
        }
        writeList(key, stored, config);
    }

    /** Adds the strings of the list under the key to the collection, and returns it. */
    @NotNull
    static <C extends Collection<String>> C read(@NotNull String key, @NotNull C values, @NotNull SettingsNode config) {
        // A missing list leaves the collection as it was. The strings are added, not substituted,
        // so a Set passed in drops duplicates.
        final ConfigNode list = config.getChildList(key);
        if (list != null) {
            values.addAll(readKeys(list));
        }
        return values;
    }

    @NotNull
    static <C extends Collection<String>> C readList(@NotNull String key, @NotNull C values, @NotNull SettingsNode config) {
        return read(key, values, config);
    }

    @NotNull
    static <C extends Collection<String>> C readStringList(@NotNull String key, @NotNull C values, @NotNull SettingsNode config) {
        return read(key, values, config);
    }

    /** The plain strings of the list's nodes. */
    @NotNull
    static List<String> readKeys(@NotNull ConfigNode list) {
        final List<String> result = new ArrayList<>();
        for (Object node : list.getChildren()) {
            // Child nodes without a string under the empty key are skipped.
            final String value = ((SettingsNode)node).getString("", null);
            if (value != null) {
                result.add(value);
            }
        }
        return result;
    }

    /** The boolean under the key, or null while none is set. */
    @Nullable
    static Boolean readBoolean(@NotNull String key, @NotNull SettingsNode config) {
        // Reads twice with opposite defaults. If the key holds true, both reads give true and true
        // is returned. If the key is unset, they give false and true, which differ, so the result
        // is null.
        final boolean value = config.getBoolean(key, false);
        return value == config.getBoolean(key, true) ? value : null;
    }

    @Nullable
    static Date readDate(@NotNull String key, @NotNull SettingsNode config) {
        // Long.MIN_VALUE serves as the default that marks the key as unset.
        final long time = config.getLong(key, Long.MIN_VALUE);
        return time != Long.MIN_VALUE ? new Date(time) : null;
    }

    @Nullable
    static Path readPath(@NotNull String key, @NotNull SettingsNode config) {
        final String stored = config.getString(key, null);
        return stored != null ? Trees.fromStored(stored, config) : null;
    }

    @NotNull
    static List<Path> readPaths(@NotNull SettingsNode config, @NotNull String key) {
        final List<Path> paths = new ArrayList<>();
        for (String stored : read(key, new ArrayList<>(), config)) {
            paths.add(Trees.fromStored(stored, config));
        }
        return paths;
    }

    @NotNull
    static Set<Path> readSet(@NotNull SettingsNode config, @NotNull String key) {
        // LinkedHashSet keeps the first occurrence of each path and the list's order.
        return new LinkedHashSet<>(readPaths(config, key));
    }

    /** The path variables of each settings tree, by the lock that all nodes of a tree share. */
    final class Trees {
        static final Map<Object, PathVariables> VARIABLES = new WeakHashMap<>();

        private Trees() {
        }

        @NotNull
        static Object treeOf(@NotNull SettingsNode config) {
            // Every node of a LockedBase tree shares the same lock object, so a variable attached
            // through one node is found through any other. Any other node is its own key.
            return config instanceof LockedBase ? ((LockedBase)config).lock : config;
        }

        @Nullable
        static PathVariables variablesOf(@NotNull SettingsNode config) {
            synchronized (VARIABLES) {
                return VARIABLES.get(treeOf(config));
            }
        }

        /** The path as stored: below a variable's directory (the deepest one), relative to it. */
        @NotNull
        static String toStored(@NotNull Path path, @NotNull SettingsNode config) {
            final String text = path.toString();
            final PathVariables variables = variablesOf(config);
            if (variables == null) {
                return text;
            }
            String best = null;
            String bestDirectory = "";
            // Picks the variable with the longest directory that contains the path. With
            // HOME=/home/u and WORK=/home/u/work, the path /home/u/work/a is stored as WORK/a.
            // Because the comparison is strict, among equally long directories the first one met
            // wins.
            for (Map.Entry<String, String> entry : variables.getVariables().entrySet()) {
                final String directory = entry.getValue();
                if (directory.length() > bestDirectory.length() && isBelow(text, directory)) {
                    best = entry.getKey();
                    bestDirectory = directory;
                }
            }
            return best != null ? best + text.substring(bestDirectory.length()) : text;
        }

        @NotNull
        static Path fromStored(@NotNull String stored, @NotNull SettingsNode config) {
            final PathVariables variables = variablesOf(config);
            if (variables != null) {
                // Takes the first variable whose name prefixes the stored text at a separator
                // boundary. For example, WORK/a becomes /home/u/work/a. The map's iteration order
                // decides when names overlap.
                for (Map.Entry<String, String> entry : variables.getVariables().entrySet()) {
                    if (isBelow(stored, entry.getKey())) {
                        return Paths.get(entry.getValue() + stored.substring(entry.getKey().length()));
                    }
                }
            }
            // Text that matches no variable name, or a tree without variables, is read as a plain
            // path.
            return Paths.get(stored);
        }

        private static boolean isBelow(@NotNull String path, @NotNull String directory) {
            // The prefix must end at the end of the path or at a / or \ separator. So /home/user2
            // does not count as below /home/user, while both separator styles are accepted.
            if (!path.startsWith(directory)) {
                return false;
            }
            if (path.length() == directory.length()) {
                return true;
            }
            final char next = path.charAt(directory.length());
            return next == '/' || next == '\\';
        }
    }
}

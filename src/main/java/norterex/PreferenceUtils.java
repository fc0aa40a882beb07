package norterex;

import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads and writes nullable values and paths in a preference store. Writing null removes the key.
 */
public final class PreferenceUtils {

    private static final char PATH_SEPARATOR = '\n';

    private PreferenceUtils() {
    }

    public static void putString(@NotNull String key, @Nullable String value, @NotNull PreferenceStore store) {
        if (value == null) {
            store.remove(key);
        } else {
            store.putString(key, value);
        }
    }

    @Nullable
    public static Boolean getBoolean(@NotNull String key, @NotNull PreferenceStore store) {
        if (!store.contains(key)) {
            return null;
        }
        return store.getBoolean(key, false);
    }

    public static void putBoolean(@NotNull String key, @Nullable Boolean value, @NotNull PreferenceStore store) {
        if (value == null) {
            store.remove(key);
        } else {
            store.putBoolean(key, value);
        }
    }

    /**
     * Stores the value only when it differs from the default; the default removes the key.
     */
    public static void putBoolean(@NotNull String key, boolean value, boolean defaultValue, @NotNull PreferenceStore store) {
        if (value == defaultValue) {
            store.remove(key);
        } else {
            store.putBoolean(key, value);
        }
    }

    /**
     * @return the stored path, or null if none or not a valid path
     */
    @Nullable
    public static Path getPath(@NotNull String key, @NotNull PreferenceStore store) {
        return toPath(store.getString(key, null));
    }

    public static void putPath(@NotNull String key, @Nullable Path path, @NotNull PreferenceStore store) {
        putString(key, path != null ? path.toString() : null, store);
    }

    /**
     * Adds the stored paths to the list, in stored order; invalid entries are skipped.
     */
    public static void readPaths(@NotNull PreferenceStore store, @NotNull String key, @NotNull List paths) {
        final String value = store.getString(key, null);
        if (value == null) {
            return;
        }
        for (final String entry : value.split(String.valueOf(PATH_SEPARATOR))) {
            final Path path = toPath(entry);
            if (path != null) {
                paths.add(path);
            }
        }
    }

    /**
     * Stores the paths in list order; an empty list removes the key.
     */
    public static void putPaths(@NotNull String key, @NotNull List paths, @NotNull PreferenceStore store) {
        if (paths.isEmpty()) {
            store.remove(key);
            return;
        }
        final StringBuilder value = new StringBuilder();
        for (final Object path : paths) {
            if (value.length() > 0) {
                value.append(PATH_SEPARATOR);
            }
            value.append(path);
        }
        store.putString(key, value.toString());
    }

    @Nullable
    private static Path toPath(@Nullable String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        try {
            return Paths.get(value);
        } catch (InvalidPathException e) {
            return null;
        }
    }
}

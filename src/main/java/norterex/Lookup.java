package norterex;

import java.util.Map;
import java.util.WeakHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Values kept for a key of the session, e.g. the JIRA credentials of a repository; a key with
 * nothing registered gives an entry without value.
 */
public final class Lookup {

    private static final Map<Object, Object> VALUES = new WeakHashMap<>();

    @NotNull
    public static Lookup lookup(@NotNull Object key) {
        synchronized (VALUES) {
            return new Lookup(key, VALUES.get(key));
        }
    }

    public static void register(@NotNull Object key, @Nullable Object value) {
        synchronized (VALUES) {
            if (value == null) {
                VALUES.remove(key);
            } else {
                VALUES.put(key, value);
            }
        }
    }

    @NotNull
    public final Object key;
    @Nullable
    public final Object value;

    private Lookup(@NotNull Object key, @Nullable Object value) {
        this.key = key;
        this.value = value;
    }
}

package norterex;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Numbers keys in the order they are first met, so that a key keeps its number.
 */
final class IdMap {
    private final Map<Object, Integer> ids = new HashMap<>();

    /** The key's number, -1 if it has none yet. */
    int find(@NotNull Object key) {
        final Integer id = ids.get(key);
        return id != null ? id : -1;
    }

    /** The key's number, given it now if it had none. */
    int getOrCreate(@NotNull Object key) {
        final Integer id = ids.get(key);
        if (id != null) {
            return id;
        }
        final int created = ids.size();
        ids.put(key, created);
        return created;
    }
}

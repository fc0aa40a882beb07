package norterex;

import java.util.Collections;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * The figures "git count-objects -v" reports, e.g. "count", "size", "in-pack", "packs",
 * "size-pack", "prune-packable", "garbage" and "size-garbage" (sizes in KiB).
 */
public final class CountObjectsResult {

    @NotNull
    private final Map<String, Long> values;

    public CountObjectsResult(@NotNull Map<String, Long> values) {
        this.values = Collections.unmodifiableMap(values);
    }

    /**
     * The figure of the key, 0 if git did not report it.
     */
    public long get(@NotNull String key) {
        final Long value = values.get(key);
        return value != null ? value : 0L;
    }
}

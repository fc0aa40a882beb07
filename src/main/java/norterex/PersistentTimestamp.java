package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A point in time, in milliseconds since the epoch, stored under a key of a settings node; 0 while
 * none is stored.
 */
public final class PersistentTimestamp {

    @NotNull
    private final String key;
    @NotNull
    private final SettingsNode store;

    public PersistentTimestamp(@NotNull String key, @NotNull SettingsNode store) {
        this.key = key;
        this.store = store;
    }

    public long get() {
        return store.getLong(key, 0L);
    }

    public void set(long time) {
        store.putLong(key, time);
    }
}

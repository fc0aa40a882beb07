package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The URLs last used, the latest first and each once.
 */
final class LastUrlList {

    private final List<String> items = new ArrayList<>();

    /**
     * Reads the list stored under the key of the settings node; a list kept the former way, as
     * numbered values of the store as in the former key layout, is taken over and removed.
     */
    synchronized void load(@NotNull String key, @NotNull PreferenceStore store, @NotNull SettingsNode config) {
        items.clear();
        PartWriter.readList(key, items, config);
        final int count = store.getInt(key + ".count", 0);
        if (count > 0) {
            for (int index = 0; index < count; index++) {
                final String value = store.getString(key + "." + index, null);
                if (value != null && !items.contains(value)) {
                    items.add(value);
                }
                store.remove(key + "." + index);
            }
            store.remove(key + ".count");
            save(key, config);
        }
    }

    @NotNull
    synchronized List<String> getItems() {
        return Collections.unmodifiableList(new ArrayList<>(items));
    }

    /** Puts the value first, dropping an earlier occurrence and the oldest beyond the limit. */
    synchronized void addLimited(@NotNull String value, int limit) {
        items.remove(value);
        items.add(0, value);
        while (items.size() > limit) {
            items.remove(items.size() - 1);
        }
    }

    synchronized void save(@NotNull String key, @NotNull SettingsNode config) {
        PartWriter.writeList(key, items, config);
    }
}

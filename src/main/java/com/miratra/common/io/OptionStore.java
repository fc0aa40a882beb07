package com.miratra.common.io;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Remembers the options chosen in a dialog (such as "don't show again") by key; a new store starts
 * empty and lives only as long as it is referenced.
 */
public class OptionStore {
    private final Map<String, String> values = new HashMap<>();

    @Nullable
    public synchronized String get(@NotNull String key) {
        return values.get(key);
    }

    public synchronized void put(@NotNull String key, @Nullable String value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }
}

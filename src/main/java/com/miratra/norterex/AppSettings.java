package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.PreferenceStore;

/**
 * The application settings the user decides on at the first start.
 */
public final class AppSettings {
    private static final String USAGE_STATS_KEY = "usageStats.enabled";

    @NotNull
    private final PreferenceStore store;

    public AppSettings(@NotNull PreferenceStore store) {
        this.store = store;
    }

    /** Whether usage statistics may be sent; null while the user has not decided. */
    @Nullable
    public Boolean getUsageStatsEnabled() {
        return store.contains(USAGE_STATS_KEY) ? store.getBoolean(USAGE_STATS_KEY, false) : null;
    }

    public void setUsageStatsEnabled(boolean enabled) {
        store.putBoolean(USAGE_STATS_KEY, enabled);
    }
}

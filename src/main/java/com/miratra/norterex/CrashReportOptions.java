package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.PreferenceStore;

/**
 * The crash reporting settings: whether crashes are recorded and whether their footprints are
 * sent.
 */
public final class CrashReportOptions {
    private static final String REPORTING_KEY = "crashReports.enabled";
    private static final String SENDING_KEY = "crashReports.send";

    @NotNull
    private final PreferenceStore store;

    public CrashReportOptions(@NotNull PreferenceStore store) {
        this.store = store;
    }

    public boolean isReportingEnabled() {
        return store.getBoolean(REPORTING_KEY, true);
    }

    public void setReportingEnabled(boolean enabled) {
        store.putBoolean(REPORTING_KEY, enabled);
    }

    /** True while the user has not decided whether footprints are sent. */
    public boolean isAsked() {
        return !store.contains(SENDING_KEY);
    }

    public void setSendingEnabled(boolean enabled) {
        store.putBoolean(SENDING_KEY, enabled);
    }
}

/*
 * Wraps one settings node that holds both a LicenseState built on it and the privacy choices made
 * during setup. The choices are stored as the strings "true" or "false" under fixed keys, so an
 * absent key means the user has not chosen yet. The static helpers hand the single shared
 * LicenseState to LicenseState's own checks.
 */
package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.AppSession;
import norterex.SettingsNode;
import norterex.LicenseDetails;
import norterex.LicenseState;

/**
 * The license part of the main settings: the license's activation state and the privacy choices
 * made during setup.
 */
public final class LicenseSettings {

    private static final String SEARCH_ENABLED = "searchEnabled";
    private static final String GRAVATAR_ENABLED = "gravatarEnabled";
    private static final String TELEMETRY_ENABLED = "telemetryEnabled";

    private final SettingsNode entry;
    private final LicenseState installation;

    public LicenseSettings(@NotNull SettingsNode entry) {
        this.entry = entry;
        // The state is built on the same node, so activation data and the privacy flags live in
        // one section; getInstallation always returns this one instance.
        this.installation = new LicenseState(entry);
    }

    /**
     * Description of the license for the log, e.g. "commercial" or "commercial-demo".
     */
    @Nullable
    public static String getLicenseType(@NotNull LicenseSettings settings, @NotNull LicenseDetails license) {
        return LicenseState.getLicenseDescription(settings.getInstallation(), license);
    }

    /**
     * True while a registered user runs an activated commercial evaluation.
     */
    public static boolean isCommercialUse(@NotNull LicenseSettings settings, @NotNull LicenseDetails license) {
        return LicenseState.isDemo(settings.getInstallation(), license);
    }

    @NotNull
    public LicenseState getInstallation() {
        return installation;
    }

    public boolean isNeverChecked() {
        return installation.isNeverChecked();
    }

    public boolean isVersionChanged(@NotNull AppSession session) {
        return installation.isVersionChanged(session);
    }

    /**
     * Null until the user has chosen.
     */
    @Nullable
    public Boolean getSearchEnabled() {
        return getFlag(SEARCH_ENABLED);
    }

    public void setSearchEnabled(boolean enabled) {
        setFlag(SEARCH_ENABLED, enabled);
    }

    @Nullable
    public Boolean getGravatarEnabled() {
        return getFlag(GRAVATAR_ENABLED);
    }

    public void setGravatarEnabled(boolean enabled) {
        setFlag(GRAVATAR_ENABLED, enabled);
    }

    public void setTelemetryEnabled(boolean enabled) {
        setFlag(TELEMETRY_ENABLED, enabled);
    }

    @Nullable
    private Boolean getFlag(@NotNull String key) {
        // Reading the value as a string keeps three cases apart: a missing key gives null, "true"
        // gives TRUE, and any other stored text gives FALSE through Boolean.valueOf, so "yes"
        // reads as false.
        String value = entry.getString(key, null);
        return value != null ? Boolean.valueOf(value) : null;
    }

    private void setFlag(@NotNull String key, boolean value) {
        // Written as text rather than as a boolean so that getFlag can tell an unset key from an
        // explicit false.
        entry.putString(key, String.valueOf(value));
    }
}

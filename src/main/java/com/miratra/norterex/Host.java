package com.miratra.norterex;

import java.util.function.BooleanSupplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.AppOptions;
import norterex.SettingsNode;
import norterex.ExecutableConfig;
import norterex.ExecutableState;
import norterex.LogOptions;
import norterex.RepositoryOptions;
import norterex.SshSettings;
import norterex.StartupPreferences;
import norterex.UiPreferences;
import norterex.UpdateSettings;

/**
 * The application settings the preferences dialog edits.
 */
public interface Host extends NorteRexServices {
    /** Whether the user wants to confirm changes of the proxy before they are applied. */
    @NotNull
    BooleanSupplier getConfirmer();

    @NotNull
    RepositoryOptions getRepositoryOptions();

    @NotNull
    ExecutableConfig getExecutables();

    /** The Mercurial executable. */
    @NotNull
    ExecutableState getSecondaryExecutables();

    @NotNull
    StartupPreferences getUiSettings();

    @NotNull
    AppOptions getLocales();

    @NotNull
    UiPreferences getPreferences();

    /** The settings of the built-in text editors. */
    @NotNull
    SettingsNode getTextEditors();

    /** The spell checking settings. */
    @NotNull
    SettingsNode getSpellCheck();

    @NotNull
    LogOptions getEnvironment();

    /** The proxy for outgoing connections: host, port and user name. */
    @NotNull
    SettingsNode getProxySettings();

    @NotNull
    UpdateSettings getUpdateSettings();

    boolean isAskForMasterPassword();

    void setAskForMasterPassword(boolean ask);

    /** Whether to warn that passwords are stored unencrypted; null when the user was not asked. */
    @Nullable
    Boolean getWarnPlainTextPasswords();

    void setWarnPlainTextPasswords(boolean warn);

    /** The SSH client remote commands use. */
    @NotNull
    SshSettings getSshSettings();

    /** Whether avatar images of commit authors are looked up on the internet. */
    boolean isGravatarEnabled();

    void setGravatarEnabled(boolean enabled);

    /** Whether crash reports are sent. */
    boolean isBugReportingEnabled();

    void setBugReportingEnabled(boolean enabled);
}

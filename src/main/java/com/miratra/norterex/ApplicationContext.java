package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.BugtrackerStore;
import norterex.CommandCache;
import norterex.ConfigReader;
import norterex.EventLog;
import norterex.LicenseDetails;
import norterex.RemoteConfig;
import norterex.RepoRef;
import norterex.RepositoryView;
import norterex.StatusCache;
import norterex.ToolConfig;
import norterex.ViewRefresher;
import norterex.WorkspaceConfig;

/**
 * What a repository context reads from the application: the repository view, settings, stores
 * and logs.
 */
public interface ApplicationContext {
    @NotNull
    RepositoryView getRepository();

    @NotNull
    ViewRefresher getRepoSettings();

    @NotNull
    ApplicationSettings getRepoServices();

    @NotNull
    ToolConfig getToolConfig();

    @NotNull
    StatusCache getStatusCache();

    @NotNull
    WorkspaceConfig getWorkspace();

    @NotNull
    ConfigReader getRepositoryRegistry();

    @NotNull
    EventLog getEventLog();

    @NotNull
    BugtrackerStore getRepositoryManager();

    @NotNull
    LicenseDetails getLicenseInfo();

    @NotNull
    CommandCache getCommandCache();

    @NotNull
    RemoteConfig getRemoteConfig();

    @NotNull
    RepoRef getSettingsStore();
}

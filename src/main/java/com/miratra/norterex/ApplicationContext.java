package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.CommandCache;
import norterex.ConfigReader;
import norterex.EventLog;
import norterex.LicenseDetails;
import norterex.StatusCache;

/**
 * What a repository context reads from the application: the workspace services (the host hands in
 * its ApplicationSettings) and the application's stores and logs.
 */
public interface ApplicationContext extends WorkspaceServices {
    @NotNull
    ApplicationSettings getRepoServices();

    @NotNull
    StatusCache getStatusCache();

    @NotNull
    ConfigReader getRepositoryRegistry();

    @NotNull
    EventLog getEventLog();

    @NotNull
    LicenseDetails getLicenseInfo();

    @NotNull
    CommandCache getCommandCache();
}

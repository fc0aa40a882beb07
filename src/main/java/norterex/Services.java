package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The application services a repository context uses.
 */
public interface Services {
    @NotNull
    PropertiesHolder getProperties();

    @NotNull
    Plugins getPlugins();

    @NotNull
    CacheService getCacheService();

    /** Runs work off the UI thread (the Git executables' context). */
    @NotNull
    BackgroundContext getActionSet();

    @NotNull
    Layout getLayout();

    @NotNull
    LicenseState getLicenseState();

    @NotNull
    Identity getIdentity();

    @NotNull
    TaskExecutor getTaskExecutor();

    @NotNull
    com.miratra.sc.application.AppBrowser getAppBrowser();

    @NotNull
    com.miratra.sc.application.AppSettings getAppSettings();

    @NotNull
    RepositoryServices getRepositoryServices();

    /** Runs the repositories' background work (e.g. root monitoring). */
    @NotNull
    BackgroundExecutor getBackgroundExecutor();
}

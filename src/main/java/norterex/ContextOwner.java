package norterex;

import com.miratra.norterex.MainSettings;
import org.jetbrains.annotations.NotNull;

/**
 * Owns the services of a repository context and creates the environments its commands run in.
 */
public interface ContextOwner {
    @NotNull
    ContextOwner getContextOwner();

    /** The application's main settings, which also hold the display formats. */
    @NotNull
    MainSettings getSettings();

    @NotNull
    PropertiesHolder getProperties();

    /** The provider of the commit authors' avatar images. */
    @NotNull
    GravatarProvider getExecutor();

    @NotNull
    ContextProvider getContextProvider();

    @NotNull
    ContextProvider getContextSource();

    @NotNull
    BackgroundContext getActionSet();

    @NotNull
    MainFrameController getPreferences();

    @NotNull
    EventHub getEventHub();

    @NotNull
    CacheService getCacheService();

    @NotNull
    RepositoryContext getRepositoryContext();

    @NotNull
    LicenseState getLicenseState();

    @NotNull
    DistributedReviewLicense getDistributedLicense();

    @NotNull
    Identity getIdentity();

    @NotNull
    LicenseDetails getLicenseInfo();

    @NotNull
    com.miratra.sc.application.AppBrowser getAppBrowser();

    @NotNull
    com.miratra.sc.application.AppSettings getAppSettings();

    @NotNull
    UsageStats getUsageStats();

    @NotNull
    SecretValue getSecretValue();

    @NotNull
    ProxyConfig getProxyConfig();

    /** Handles the connections of commands launched in the given context. */
    @NotNull
    ConnectionHandler createConnection(@NotNull DialogParent launchContext);

    /** With sudo (a background job) the environment has no window to ask the user from. */
    @NotNull
    EnvironmentConfig createEnvironmentConfig(boolean sudo, @NotNull DialogParent launchContext);

    /** Must not be called on the UI thread. */
    @NotNull
    RepositoryEnvironment createRepositoryEnvironment(@NotNull CoreRepository coreRepo, int timeout, boolean sudo, @NotNull DialogParent launchContext);

    @NotNull
    TextFormat createTextFormat(@NotNull FileInfo fi, boolean bidiSupport);
}

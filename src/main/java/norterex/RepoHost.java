/*
 * Gathers the repository-wide services of a context behind one interface: models, tools, settings,
 * stores, registries, the status cache, the ready check and the stash holder. Every getter is
 * declared non-null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

import java.util.Set;

import com.miratra.norterex.AccountLicenseSource;

/**
 * The repositories of a context with their models, tools and stores.
 */
public interface RepoHost {
    @NotNull
    RepoHost getRepoHost();

    @NotNull
    AppConfiguration getRepoModel();

    @NotNull
    RepoTools getRepoTools();

    @NotNull
    ViewRefresher getRepoSettingsView();

    /**
     * The one getter that takes an argument, so its settings are looked up for each repository.
     */
    @NotNull
    RepositoryRootSettings getRepositorySettings(@NotNull CoreRepository repository);

    /**
     * Declared as a plain Set, so its element type is not fixed here.
     */
    @NotNull
    Set getOpenRepositories();

    @NotNull
    ConfigManager getConfigManager();

    @NotNull
    HookRegistry getHookRegistry();

    @NotNull
    ToolLocator getToolLocator();

    @NotNull
    ToolConfig getToolConfig();

    @NotNull
    FileStore getFileStore();

    @NotNull
    FileLoader getFileLoader();

    @NotNull
    ProfileStore getProfileStore();

    @NotNull
    BugtrackerStore getBugtrackerStore();

    @NotNull
    ProviderRegistry getProviderRegistry();

    @NotNull
    Lifecycle getStatusCache();

    @NotNull
    AccountLicenseSource getReadyCheck();

    @NotNull
    StashHolder getStashHolder();
}

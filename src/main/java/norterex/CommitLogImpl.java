package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The log model of a Mercurial repository window, built from the window's services.
 */
public final class CommitLogImpl implements CommitLog {

    @NotNull
    private final Preferences preferences;
    @NotNull
    private final ViewRefresher refresher;
    @NotNull
    private final RepositoryServices services;
    @NotNull
    private final UiStateSettings remoteConfig;
    @NotNull
    private final ContextProvider repoCache;
    @NotNull
    private final AppContext.Menus menus;
    @NotNull
    private final WindowContext store;
    @NotNull
    private final FileAccess revisionCache;
    @NotNull
    private final CommandRunner dataSource;
    @NotNull
    private final ToolConfig branchModel;

    public CommitLogImpl(@NotNull Preferences preferences, @NotNull ContextProvider repoCache, @NotNull AppContext.Menus menus,
                         @NotNull ViewRefresher refresher, @NotNull WindowContext store, @NotNull RepositoryServices services,
                         @NotNull FileAccess revisionCache, @NotNull CommandRunner dataSource, @NotNull UiStateSettings remoteConfig,
                         @NotNull ToolConfig branchModel) {
        this.preferences = preferences;
        this.repoCache = repoCache;
        this.menus = menus;
        this.refresher = refresher;
        this.store = store;
        this.services = services;
        this.revisionCache = revisionCache;
        this.dataSource = dataSource;
        this.remoteConfig = remoteConfig;
        this.branchModel = branchModel;
    }

    @NotNull
    public ContextProvider getRepoCache() {
        return repoCache;
    }

    @NotNull
    public AppContext.Menus getMenus() {
        return menus;
    }

    @NotNull
    public WindowContext getStore() {
        return store;
    }

    @NotNull
    public FileAccess getRevisionCache() {
        return revisionCache;
    }

    @NotNull
    public CommandRunner getDataSource() {
        return dataSource;
    }

    @NotNull
    public Preferences getPreferences() {
        return preferences;
    }

    @NotNull
    public ViewRefresher getRefresher() {
        return refresher;
    }

    @NotNull
    public RepositoryServices getServices() {
        return services;
    }

    @NotNull
    public UiStateSettings getRemoteConfig() {
        return remoteConfig;
    }

    @NotNull
    public ToolConfig getBranchModel() {
        return branchModel;
    }
}

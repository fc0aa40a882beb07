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
    private final RemoteConfig remoteConfig;
    @NotNull
    private final ToolConfig branchModel;

    public CommitLogImpl(@NotNull Preferences preferences, @NotNull Object repoCache, @NotNull Object menus,
                         @NotNull ViewRefresher refresher, @NotNull Object store, @NotNull RepositoryServices services,
                         @NotNull Object revisionCache, @NotNull Object dataSource, @NotNull RemoteConfig remoteConfig,
                         @NotNull ToolConfig branchModel) {
        this.preferences = preferences;
        this.refresher = refresher;
        this.services = services;
        this.remoteConfig = remoteConfig;
        this.branchModel = branchModel;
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
    public RemoteConfig getRemoteConfig() {
        return remoteConfig;
    }

    @NotNull
    public ToolConfig getBranchModel() {
        return branchModel;
    }
}

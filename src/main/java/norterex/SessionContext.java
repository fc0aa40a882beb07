package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The view model of a repository tab's branches view, with the tab's own settings and session.
 */
public final class SessionContext extends BranchViewModel {
    private final RepoSettings tabSettings;
    private final SessionStore session;
    private final BackgroundContext executor;

    /**
     * @param repository  runs the view's loading off the UI thread
     * @param lastChanged the display settings the branches are painted with
     * @param executor    runs the application's background work
     */
    public SessionContext(@NotNull BackgroundContext repository, @NotNull LastChangedProvider lastChanged, @NotNull BackgroundContext executor,
                          @NotNull RepoSettings tabSettings, @NotNull Preferences preferences, @NotNull ViewRefresher viewRefresher,
                          @NotNull SessionStore session) {
        super(repository, tabSettings, preferences, viewRefresher, lastChanged);
        this.tabSettings = tabSettings;
        this.session = session;
        this.executor = executor;
    }

    @NotNull
    public BackgroundContext getExecutor() {
        return executor;
    }

    @NotNull
    public RepoSettings getTabSettings() {
        return tabSettings;
    }

    @NotNull
    public SessionStore getSession() {
        return session;
    }
}

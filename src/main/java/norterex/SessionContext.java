package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The view model of a repository tab's branches view, with the tab's own settings and session.
 */
public final class SessionContext extends BranchViewModel {
    private final RepoSettings tabSettings;
    private final SessionStore session;

    public SessionContext(@NotNull Repository4 repository, @NotNull RepoSettings settings, @NotNull LastChangedProvider lastChanged,
                          @NotNull RepoSettings tabSettings, @NotNull Preferences preferences, @NotNull ViewRefresher viewRefresher,
                          @NotNull SessionStore session) {
        super(repository, settings, preferences, viewRefresher, lastChanged);
        this.tabSettings = tabSettings;
        this.session = session;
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

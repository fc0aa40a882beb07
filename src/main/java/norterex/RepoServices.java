package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Repository services extended with view state, model cache and usage statistics.
 */
public interface RepoServices extends RepositoryServices {
    @NotNull
    LabelResolver getViewState();

    @NotNull
    ModelCache getModelCache();

    @NotNull
    UsageStats getUsageStats();

    @NotNull
    ClientFactory getLogger();

    /** Counts the opening of the window in the usage statistics. */
    @NotNull
    UsageStats getIndexService();

    @NotNull
    ViewProvider getConfig();

    @NotNull
    CompareHandler getCompareHandler();

    /** The application's Git context, whose settings the windows' diffs use. */
    @NotNull
    com.miratra.norterex.RepoContext getRepoView();

    @NotNull
    CompareHandler getWindowManager();

    @NotNull
    TaskRunner getTaskRunner();

    /** Blames a file again at another commit. */
    @NotNull
    BlameOpener getRefService();
}

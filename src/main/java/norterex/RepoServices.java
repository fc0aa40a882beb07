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

    @NotNull
    MessageSink2 getIndexService();

    @NotNull
    ViewProvider getConfig();

    @NotNull
    CompareHandler getCompareHandler();

    @NotNull
    RepoView getRepoView();

    @NotNull
    CompareHandler getWindowManager();

    @NotNull
    TaskRunner getTaskRunner();

    /** Blames a file again at another commit. */
    @NotNull
    BlameOpener getRefService();
}

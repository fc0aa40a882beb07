package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Repository services extended with view state, model cache and usage statistics.
 */
public interface RepoServices extends RepositoryServices {
    @NotNull
    RepoViewState getViewState();

    @NotNull
    ModelCache getModelCache();

    @NotNull
    UsageStats getUsageStats();
}

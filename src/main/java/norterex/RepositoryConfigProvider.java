package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The per-repository settings of a Mercurial window.
 */
public interface RepositoryConfigProvider {

    @NotNull
    ContentProvider getRevisions(@NotNull Repository7 repository);

    @NotNull
    RootsSettings getHistory(Repository7 repository);

    @NotNull
    PullSettingsBase getBookmarks(@Nullable Repository7 repository);

    @NotNull
    HgContextSource createView(@NotNull Repository7 repository);

    @NotNull
    RepositoryLevelServices getStatus();

    RefreshBatchListener getNotifier();
}

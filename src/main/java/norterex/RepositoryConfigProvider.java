/*
 * Gives a Mercurial window the settings and services for each repository it opens, together with a
 * window-wide status service and a refresh notifier.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The per-repository settings of a Mercurial window.
 */
public interface RepositoryConfigProvider {

    @NotNull
    ContentProvider getRevisions(@NotNull RootedRepository repository);

    @NotNull
    RootsSettings getHistory(RootedRepository repository);

    /**
     * Unlike the other lookups, this one accepts a null repository.
     */
    @NotNull
    PullSettingsBase getBookmarks(@Nullable RootedRepository repository);

    @NotNull
    HgContextSource createView(@NotNull RootedRepository repository);

    @NotNull
    RepositoryLevelServices getStatus();

    /**
     * The result carries no nullness annotation.
     */
    RefreshBatchListener getNotifier();
}

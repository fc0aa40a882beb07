package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Gives the chooser access to its repository, caches and rendering services.
 */
public interface ChooserServices extends LogRepositoryProvider {
    @NotNull
    LastChangedProvider getRepository();

    @NotNull
    RepositoryProvider getRepositoryProvider();

    @NotNull
    CommitChooserCache getChooserCache();

    @NotNull
    BackgroundContext getStatusSource();

    @NotNull
    RefGraphContext createRenderer(@NotNull RepoSettings repoSettings);

    @NotNull
    ViewRefresher getRevisionStore();

    /** The context of the repository the chooser picks from, with its stored UI state. */
    @NotNull
    RepositoryContext getContext();

    /** Opens the repositories the chooser reads its commits from; problems go to the parent. */
    @NotNull
    RepoAccess getRepoAccess(@NotNull DialogParent parent);
}

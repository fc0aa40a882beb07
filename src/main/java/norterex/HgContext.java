/*
 * Gives Mercurial actions and views their settings and services by delegating to the app context.
 * Per-repository getters look up the repository's config and return one of its sections: log, log
 * roots, pull, push, merge or commit. The factories createLogModel, createRenderer and
 * getRepositoryLoader build a new object on every call. Only the chooser cache is owned and kept
 * by this instance, while the command factory and the refresh listener are simply stored and
 * returned.
 */
package norterex;

import java.nio.file.Path;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HgContext implements CommitStateProvider, RepositoryConfigProvider, HgContextSourceFactory, BranchNameFieldFactory, ChooserServices {
    /**
     * Created once per HgContext and returned by getChooserCache, so every caller of that getter
     * shares the same cache.
     */
    private final CommitChooserCache state = new CommitChooserCache();
    private final CommandFactory env;
    private final AppContext hgContext;
    private final RefreshBatchListener credentials;

    public HgContext(@NotNull CommandFactory env, @NotNull AppContext hgContext, @NotNull RefreshBatchListener credentials) {
        this.env = env;
        this.hgContext = hgContext;
        this.credentials = credentials;
    }

    @NotNull @Override
    public LastChangedProvider getRepository() {
        return this.hgContext.getSettings();
    }

    @NotNull @Override
    public CommandProvider getRepositoryProvider() {
        return this.env;
    }

    @NotNull @Override
    public CommitChooserCache getChooserCache() {
        return this.state;
    }

    @NotNull @Override
    public BackgroundContext getStatusSource() {
        return this.hgContext.getRepositoryActions();
    }

    @NotNull @Override
    public ContentProvider getRevisions(@NotNull RootedRepository repository) {
        return this.hgContext.getRepoConfig(repository).getLog();
    }

    @NotNull @Override
    public RootsSettings getHistory(RootedRepository repository) {
        return this.hgContext.getRepoConfig(repository).getLogRootSettings();
    }

    @NotNull @Override
    public PullSettingsBase getBookmarks(@Nullable RootedRepository repository) {
        return this.hgContext.getRepoConfig(repository).getPull();
    }

    @NotNull @Override
    public BranchNameField createBranchName(@Nullable RootedRepository repository) {
        return this.hgContext.getRepoConfig(repository).getPush();
    }

    @NotNull @Override
    public HgContextSource createView(@NotNull RootedRepository repository) {
        return this.hgContext.getRepoConfig(repository).getMerge();
    }

    @NotNull @Override
    public DetectMovesState getState(@Nullable RootedRepository repository) {
        return this.hgContext.getRepoConfig(repository).getCommit();
    }

    @Override
    @NotNull
    public CommitViewOptions getSettings() {
        // getSettings and getRemotePaths read the same chain, preferences then view options, so
        // both return the same object.
        return this.hgContext.getRepositoryContext().getPreferences().getViewOptions();
    }

    @NotNull @Override
    public RepositoryLevelServices getStatus() {
        return this.hgContext.getStatusContext();
    }

    @NotNull @Override
    public RefGraphContext createRenderer(@NotNull RepoSettings repoSettings) {
        // A new RefGraphContext is built on every call, combining the command factory, settings,
        // repository actions, the given repo settings, the remote view state and the view
        // refresher.
        return new RefGraphContext(this.env, this.hgContext.getSettings(), this.hgContext.getRepositoryActions(), repoSettings, this.hgContext.getRepositoryContext().getRemoteConfig().getViewState(), this.hgContext.getViewRefresher());
    }

    @Override
    public RefreshBatchListener getNotifier() {
        return this.credentials;
    }

    @NotNull @Override
    public ViewRefresher getRevisionStore() {
        return this.hgContext.getViewRefresher();
    }

    @NotNull @Override
    public RepositoryContext getContext() {
        return this.hgContext.getRepositoryContext();
    }

    @NotNull
    public CommitViewOptions getRemotePaths() {
        return this.hgContext.getRepositoryContext().getPreferences().getViewOptions();
    }

    @NotNull
    public Preferences getLog() {
        return this.hgContext.getRepositoryContext().getRemoteConfig().getViewState();
    }

    @NotNull
    public CommitLog getCommitLog() {
        // getCommitLog and getCommandRunner both just call createLogModel, so each call returns a
        // new ChangesLoader and not a shared one.
        return this.createLogModel();
    }

    /**
     * The compare and conflict solver service of the window's repositories: it routes compares,
     * conflict solving and opening of files to the configured external tools or the built-in
     * windows.
     */
    @NotNull
    public ChangesLoader createLogModel() {
        RepositoryContext repositoryContext = this.hgContext.getRepositoryContext();
        // The loader's repository info comes from getRepoInfo, which reads the commit log entry of
        // the preferences.
        return new ChangesLoader(this.getRepoInfo(), this.hgContext.getRepoCache(), this.hgContext.getMenus(), this.hgContext.getViewRefresher(), this.hgContext.getStore(), this.hgContext, this.hgContext.getRevisionCache(), this.hgContext.getDataSource(), this.hgContext.getStatusContext(), repositoryContext.getBranchModel());
    }

    /**
     * Compares the files of the window's repositories, e.g. a working tree file against its
     * repository content; a new compare service on every call, like createLogModel.
     */
    @NotNull
    public CompareHandler getCommandRunner() {
        return this.createLogModel();
    }

    /**
     * Opens the Mercurial repository of a root directory for the window's repository tree: the
     * repository is read through the application's repository pool and its log service.
     */
    @NotNull
    public Function<Path, LocalRepository> getRepositoryLoader() {
        // The returned function opens a new LocalRepository for each root it is applied to, each
        // with its own ClientConfig but the shared repository pool and log service.
        return root -> LocalRepository.create(new ClientConfig(root), this.hgContext.getRepositoryPool(), this.hgContext.getLogService());
    }

    /** Opens the repositories the changes view reads the contents of its changes from. */
    @NotNull
    public RepoSessionFactory getChangeProvider() {
        return this.env;
    }

    @NotNull @Override
    public RepoAccess getRepoAccess(@NotNull DialogParent parent) {
        // Each access opens the repository's root with flags 0 and the dialog parent given here,
        // not one given later.
        return repository -> this.hgContext.open(repository.getRoot(), 0, parent);
    }

    public RepoInfo getRepoInfo() {
        return this.hgContext.getRepositoryContext().getPreferences().getCommitLog();
    }
}

package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A repository window's view, combining the repository, window, tool and command contexts.
 */
public interface RepoView
  extends RepoContext, WindowContext, ToolContext, CommandContext
{
    @NotNull
    FileTree getFileTree();

    @NotNull
    BranchStore getBranches();

    @NotNull
    Preferences getCommits();

    @NotNull
    GitEnvironment getStashes();

    @NotNull
    UiContext getStatus();

    @NotNull
    ClientEnvironmentFactory getConfig();

    @NotNull
    ChangeEntryListener getChangeListener();

    @NotNull
    LogChooserContext getChooserContext();

    @NotNull
    AmendOptions getAmendOptions();

    @NotNull
    BugtrackerHost getBugtrackerHost();

    @NotNull
    RepoRef getRepoRef();

    @NotNull
    RepositoryServices getServices();

    @NotNull
    ClientEnvironmentConfig getEnvironment(boolean accountBound);

    @NotNull
    DetachedFetchTracker getFetchTracker();

    @NotNull
    RepoSettings getRepoSettings();

    @NotNull
    HealthTracker getHealthTracker(@NotNull RepositoryId repositoryId);

    @NotNull
    RefreshHelper getRefreshHelper();

    /**
     * The window's file tree is its operation host.
     */
    @NotNull
    default WindowOperationHost getWindowOperationHost() {
        return getFileTree();
    }

    @NotNull
    ViewComponents getViewComponents();

    @NotNull
    default Preferences getPreferences() {
        return getCommits();
    }

    @NotNull
    default UiContext getUiContext() {
        return getStatus();
    }

    @NotNull
    ViewModel getViewModel();

    @NotNull
    LastChangedProvider getLastChangedProvider();

    @NotNull
    ActionEnabledCheck getActionEnabledCheck();

    @NotNull
    default ClientEnvironmentFactory getClientEnvironmentFactory() {
        return getConfig();
    }

    @NotNull
    ScanSettings getScanSettings();

    /**
     * Unlike the other getters this one carries no not-null annotation.
     */
    Refreshable getRefreshable();

    /**
     * Operations run through the window's own operation host.
     */
    @Override
    @NotNull
    default OperationHost getOperationHost() {
        return getWindowOperationHost();
    }
}

package norterex;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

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
    StashHolder getStashes();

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

    /** The same environment as getEnvironment, under the name RepoContext declares. */
    @NotNull
    @Override
    default ClientEnvironmentConfig getClientEnvironmentConfig(boolean accountBound) {
        return getEnvironment(accountBound);
    }

    @NotNull
    DetachedFetchTracker getFetchTracker();

    /** The same tracker as getFetchTracker, under the name RepoContext declares. */
    @NotNull
    @Override
    default DetachedFetchTracker getDetachedFetchTracker() {
        return getFetchTracker();
    }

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
    default Preferences getPreferences() {
        return getCommits();
    }

    @NotNull
    default UiContext getUiContext() {
        return getStatus();
    }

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
     * The window's display; both the window and the command context name it.
     */
    @Override
    @NotNull
    default Display getDisplay() {
        return WindowContext.super.getDisplay();
    }

    /**
     * Runs the window's work off the UI thread.
     */
    @NotNull
    default Repository4 getRepository() {
        return getServices().getWorkspace();
    }

    /** The window's shell is the one its dialogs are parented to. */
    @Nullable
    @Override
    default Shell getShell() {
        return getDialogParent().getShell();
    }

    /**
     * The window that dialogs of the window's operations are opened for.
     */
    @NotNull
    default DialogParent getParent() {
        return getDialogParent();
    }

    /**
     * Operations run through the window's own operation host.
     */
    @Override
    @NotNull
    default OperationHost getOperationHost() {
        return getWindowOperationHost();
    }
}

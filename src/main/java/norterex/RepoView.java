package norterex;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A repository window's view, combining the repository, window, tool and command contexts.
 */
public interface RepoView
  extends RepoContext, WindowContext, ToolContext, CommandContext, Signer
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

    /** Tells the window's parts about changed settings, by key. */
    @NotNull
    ViewRefresher getRepoRef();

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

    /** The stashes of the window's repositories, as getStashes gives them. */
    @NotNull
    default StashHolder getStashHolder() {
        return getStashes();
    }

    /** The same tracker as getFetchTracker, under the name RepoContext declares. */
    @NotNull
    @Override
    default DetachedFetchTracker getDetachedFetchTracker() {
        return getFetchTracker();
    }

    @NotNull
    RepoSettings getRepoSettings();

    /** When the repository was last found fine by its maintenance checks. */
    @NotNull
    HealthTracker getHealthTracker(@NotNull CoreRepository repository);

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

    /**
     * How an interactive rebase started from the window shows its commits: with the refs and
     * labels of the window's log.
     */
    @NotNull
    default RebaseOptions getRunContext() {
        return getChooserContext().getDiffContext().getOptions();
    }

    @NotNull
    LastChangedProvider getLastChangedProvider();

    /**
     * Checks the files the window's file actions show as text, e.g. in a compare or blame window.
     */
    @NotNull
    FileAccess getFileAccess();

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
    default BackgroundContext getRepository() {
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

    /**
     * Runs the follow-up work of the window's commands: work for a path or once ready in the
     * background, other work on the UI thread.
     */
    @NotNull
    default FileActionHandler getCommandTarget() {
        return new FileActionHandler() {
            @Override
            public void handle(java.nio.file.Path path, Runnable runnable, IdleLevel level) {
                getRepository().execute(runnable);
            }

            @Override
            public void runWhenReady(Runnable runnable) {
                getRepository().execute(runnable);
            }

            @Override
            public void runOnUiThread(Runnable runnable) {
                UiThread.invokeLater(runnable);
            }
        };
    }

    /**
     * Where the window's actions run their operations and show their dialogs.
     */
    @NotNull
    default ActionSettings getActionSettings() {
        return new ActionSettings() {
            @NotNull
            @Override
            public OperationHost getHost() {
                return getOperationHost();
            }

            @NotNull
            @Override
            public DialogParent getDialogParent() {
                return RepoView.this.getDialogParent();
            }

            @NotNull
            @Override
            public DialogOptions getDialogOptions() {
                return new DialogOptions(getBranches());
            }
        };
    }

    /**
     * The application's main window, e.g. for a log window opened from this one.
     */
    @NotNull
    MainWindow getMainWindow();

    /**
     * The commit messages kept for the repositories, with their history.
     */
    @NotNull
    CommitMessages getMessages();

    /**
     * Told about the repositories an operation changed, so their entries are refreshed.
     */
    @NotNull
    default ChangeEntryListener getCleaner() {
        return getChangeListener();
    }

    /**
     * Runs the window's operations in the background.
     */
    @NotNull
    default OperationHost getTaskRunner() {
        return getOperationHost();
    }

    /**
     * The documentation page that a dialog about an operation stopped by conflicts offers.
     */
    @NotNull
    default HelpLink getHelpLink() {
        return new HelpLink("Resolving Conflicts", "http://www.vendor.example/app/docs/" + BetaInfo.getInstance().getVersion() + "/show");
    }
}

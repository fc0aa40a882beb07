package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a Mercurial project window takes from the application: the repository context, the
 * application services, settings and executors. It also tells the local content state of files
 * for compares.
 */
public interface AppContext extends RepositoryServices, CompareHandlerBase, HgSessions {

    /** The places where notices appear; a notice is shown to the place it names. */
    interface Notices extends NodeListener {
        /** Registers a place (e.g. a window) for notices; disposing it removes its notices. */
        @NotNull
        NoticePlace register(@NotNull String placeId);

        /** The display gets each notice shown to the place from now on, and again once it is dropped. */
        void attach(@NotNull NoticePlace place, @NotNull java.util.function.Consumer<ReminderAction> display);
    }

    /** The application services a window uses. */
    interface Services {
        @NotNull
        Notices getNotifications();

        @NotNull
        LicenseManager getLicenseManager();
    }

    /** The key strokes of the Output view's commands and the log filter of its commands. */
    interface OutputSettings extends CommandRegistry {
        @NotNull
        Preferences getLogFilter();
    }

    /** The menus of the application, and the compare and merge settings their compares use. */
    interface Menus extends CompareSettingsProvider {
        @NotNull
        MenuFactory getMenuFactory();
    }

    @NotNull
    HgRepositoryContext getRepositoryContext();

    /** Opens the Mercurial repositories of the window, one holder per repository at a time. */
    @NotNull
    RepositoryListener getRepositoryPool();

    /** The Mercurial executable that is configured; null runs the "hg" found on the PATH. */
    @Nullable
    Path getHgExecutable();

    /**
     * Runs the Mercurial commands of the window's repositories, opened from its repository pool;
     * problems are reported to the dialog parent.
     */
    @NotNull
    default HgCommandRunner getCommandRunner(@NotNull DialogParent dialogParent) {
        return new HgCommandRunner(getRepositoryPool(), getHgExecutable(), dialogParent);
    }

    /**
     * A session of the repository the location lies in (the nearest directory upwards that holds
     * a ".hg" directory), its commands run by the runner of the dialog parent.
     */
    @NotNull
    @Override
    default RepositorySession open(@NotNull Path location, int priority, @NotNull DialogParent parent) {
        Path root = location.toAbsolutePath();
        while (root != null && !java.nio.file.Files.isDirectory(root.resolve(".hg"))) {
            root = root.getParent();
        }
        return new RepositorySession(new FilePath(root != null ? root : location), getCommandRunner(parent), priority);
    }

    /** Runs the Mercurial log of a repository, e.g. when its graph is loaded. */
    @NotNull
    ServiceOptions getLogService();

    /** The cache of the repositories' parsed state, shared by the window's compares. */
    @NotNull
    ContextProvider getRepoCache();

    /** The window the compares and solvers of the repositories open from. */
    @NotNull
    WindowContext getStore();

    /** Reads file revisions of the repositories for compares. */
    @NotNull
    FileAccess getRevisionCache();

    /** Runs the external tools of compares and solvers. */
    @NotNull
    CommandRunner getDataSource();

    /** Forgets (un-adds) the selected files of a repository. */
    @NotNull
    ForgetOperation getCommitContext();

    /** Opens a repository or directory in a window, e.g. after its path was changed. */
    @NotNull
    UpdateCallback getRepoFactory();

    /** Adds or creates a repository in a window (Add or Create). */
    @NotNull
    CommitConsumer getRefreshDispatcher();

    /** The stored settings of the repository (log, pull, push, merge, commit). */
    @NotNull
    RepositorySettings getRepoConfig(@Nullable RootedRepository repository);

    @NotNull
    Services getServices();

    /** The application the window belongs to: its services, settings and stores. */
    @NotNull
    ApplicationContext getRemoteTasks();

    /** Runs the refreshes and other background work of the window's repositories. */
    @NotNull
    BackgroundContext getRepositoryActions();

    /** The status context of the window's repositories. */
    @NotNull
    RepositoryLevelServices getStatusContext();

    @NotNull
    TaskExecutor getTaskExecutor();

    @NotNull
    OutputSettings getOutputSettings();

    @NotNull
    LastChangedProvider getSettings();

    @NotNull
    RefreshPreferences getFileMonitor();

    @NotNull
    ViewModel getEditorSettings();

    @NotNull
    DiffSettings getDiffSettings();

    @NotNull
    ViewRefresher getPreferenceListeners();

    /** The Hg views' name for the preference listeners. */
    @NotNull
    default ViewRefresher getViewRefresher() {
        return getPreferenceListeners();
    }

    /** Told when the state of a repository changed, e.g. after a refresh. */
    @NotNull
    ChangeNotifier getStatusNotifier();

    @NotNull
    AutoRefreshSettings getAutoRefreshSettings();

    @NotNull
    Menus getMenus();

    @NotNull
    LogOpener getDialogs();

    @NotNull
    ConfigReader getRepositoryIcons();
}

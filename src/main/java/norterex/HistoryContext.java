package norterex;

import org.jetbrains.annotations.NotNull;

import java.util.Map;
import java.util.Set;

/**
 * What the log window of a repository works with: its settings, stores, models and services, and
 * as the window's repository services the models of the repository.
 */
public interface HistoryContext extends RepositoryServices {

    /**
     * The settings of the log window.
     */
    interface SettingsHub extends CommandRegistry {
        @NotNull
        CompactSettings getCompact();

        @NotNull
        UiSettings getUiSettings();

        /**
         * The key bindings of the window's commands, e.g. those that show its panes.
         */
        @NotNull
        CommandRegistry getValue();
    }

    /**
     * The user interface settings of the log window.
     */
    interface UiSettings {
        /**
         * The stored layouts of the window's parts, by part id.
         */
        @NotNull
        Map<String, SettingsNode> getLayout();

        @NotNull
        UiContext getUiContext();
    }

    /**
     * The layout settings of the log window.
     */
    interface LayoutHub {
        @NotNull
        LayoutContext getLayoutSettings();
    }

    /**
     * The repositories of the window with their branch settings.
     */
    interface Branches {
        @NotNull
        ChooserContextHolder get(@NotNull RootedRepository repository);

        @NotNull
        RepositorySettings getSettingsFor(@NotNull ClientConfig config);

        /** The roots of the repositories whose history the windows show. */
        @NotNull
        Set<java.nio.file.Path> getAll();
    }

    /**
     * Holds the chooser context of one repository: the roots settings its log selects from.
     */
    interface ChooserContextHolder {
        @NotNull
        RootsSettings getContext();
    }

    /**
     * The log options.
     */
    interface Options extends LastChangedProvider {
        @NotNull
        Object getPathHelper();
    }

    @NotNull
    Object getHistoryRoot();

    @NotNull
    SettingsHub getSettingsHub();

    @NotNull
    LayoutHub getLayoutHub();

    @NotNull
    Options getOptions();

    @NotNull
    AppContext.Notices getCommandFactory();

    @NotNull
    Branches getBranches();

    @NotNull
    ViewRefresher getSettingsStore();

    @NotNull
    BackgroundContext getCommandSet();

    @NotNull
    RefGraphContext getDetails(@NotNull StatusCache statusCache);

    @NotNull
    FilesPanel.RevisionFiles getRevisionSource();

    @NotNull
    FormatSettings getCommandFormat();

    @NotNull
    ApplicationContext getRemoteTasks();

    @NotNull
    CompareSettings getDiffSource();

    @NotNull
    ListFilter getCommandModel();

    @NotNull
    ListOptions getDiffModel();

    @NotNull
    ViewModel getLinkRegistry();

    @NotNull
    PathFilter getRepoScope();

    @NotNull
    WatchMatcher getRepoProfile();

    @NotNull
    EngineFactory getLockFactory();

    @NotNull
    ToolConfig getTools();

    @NotNull
    MenuSetup getMenuSetup();

    @NotNull
    String getHelpTopic();

    @NotNull
    ActionGroup getRevisionActions();

    @NotNull
    FileLoader getWindowManager();

    @NotNull
    CommitRunner getCommitSource();

    @NotNull
    DialogParent getDialogParent();

    /**
     * Runs the commands of the log window's actions.
     */
    @NotNull
    OperationHostBase getCommandExecutor();

    @NotNull
    ToolLauncher getToolRunner();

    /**
     * Opens the repositories of the log window, for its loads and the compares of its changes view.
     */
    @NotNull
    RepoAccess getRepoAccess();

    @NotNull
    ViewFilter getViewFilter();
}

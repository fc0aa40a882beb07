package norterex;

import com.miratra.norterex.MainSettings;
import com.miratra.norterex.RepoContext;
import org.jetbrains.annotations.NotNull;

/**
 * The services a log window's operations and tree ask for, in one place. As the chooser context
 * of the window it serves the dialogs that pick commits from the log of the window's repository;
 * they reuse the log the window loaded.
 */
public final class RepoRequests implements LogChooserContext {

    @NotNull
    private final ClientEnvironmentFactory environments;
    @NotNull
    private final RepoContext context;
    @NotNull
    private final ViewSettings viewSettings;
    @NotNull
    private final CommandRegistry commands;
    @NotNull
    private final ViewProvider view;
    @NotNull
    private final ViewRefresher refresher;
    @NotNull
    private final MainSettings settings;
    @NotNull
    private final BackgroundContext appContext;
    @NotNull
    private final RootedRepository repository;
    @NotNull
    private final RepoData window;
    @NotNull
    private final RepoSettings repoSettings;

    /**
     * @param repository   the repository of the window's log
     * @param window       the window, whose loaded log the dialogs reuse
     * @param repoSettings where the dialogs open and run their results
     */
    public RepoRequests(@NotNull ClientEnvironmentFactory environments, @NotNull RepoContext context, @NotNull ViewSettings viewSettings,
                        @NotNull CommandRegistry commands, @NotNull ViewProvider view, @NotNull ViewRefresher refresher,
                        @NotNull MainSettings settings, @NotNull BackgroundContext appContext, @NotNull RootedRepository repository,
                        @NotNull RepoData window, @NotNull RepoSettings repoSettings) {
        this.repository = repository;
        this.window = window;
        this.repoSettings = repoSettings;
        this.environments = environments;
        this.context = context;
        this.viewSettings = viewSettings;
        this.commands = commands;
        this.view = view;
        this.refresher = refresher;
        this.settings = settings;
        this.appContext = appContext;
    }

    @NotNull
    public ClientEnvironmentFactory getEnvironments() {
        return environments;
    }

    @NotNull
    public RepoContext getContext() {
        return context;
    }

    @NotNull
    public ViewSettings getViewSettings() {
        return viewSettings;
    }

    @NotNull
    public CommandRegistry getCommands() {
        return commands;
    }

    /** Where the views of the window read their settings and services from. */
    @NotNull
    public ViewProvider getView() {
        return view;
    }

    @NotNull
    public ViewRefresher getRefresher() {
        return refresher;
    }

    /** The main settings of the application. */
    @NotNull
    public MainSettings getMainSettings() {
        return settings;
    }

    /**
     * How the window shows its log, with the search fields and topological filtering of the log
     * graph.
     */
    @NotNull
    @Override
    public Settings getSettings() {
        final LogViewSettings graphSettings = context.getLaneSettings();
        return new Settings() {
            @NotNull
            @Override
            public ModelView getOptions() {
                return graphSettings.getModelView();
            }

            @NotNull
            @Override
            public BooleanSetting getTopologicalFiltering() {
                return graphSettings.getTreeOptions();
            }

            @Override
            public boolean isWorkingTreeShown() {
                return viewSettings.isWorkingTreeShown();
            }

            @NotNull
            @Override
            public Object getDisplayOptions() {
                return viewSettings.getDisplayOptions();
            }
        };
    }

    @NotNull
    @Override
    public LastChangedProvider getRepositoryInfo() {
        return settings;
    }

    @NotNull
    @Override
    public Preferences getUiContext() {
        return settings;
    }

    @NotNull
    @Override
    public RootedRepository getRepository() {
        return repository;
    }

    @NotNull
    @Override
    public ClientEnvironmentFactory getLogState() {
        return environments;
    }

    @NotNull
    @Override
    public BackgroundContext getTaskRunner() {
        return appContext;
    }

    /** The preferences are the main settings, which stay the same object. */
    @NotNull
    @Override
    public PreferencesHolder getPreferences() {
        return () -> settings;
    }

    @NotNull
    @Override
    public Preferences getPreferences(@NotNull RepoSettings settings) {
        return this.settings;
    }

    @NotNull
    @Override
    public Preferences getPreferences(@NotNull RootedRepository repository) {
        return settings;
    }

    @NotNull
    @Override
    public RepoSettings getRepoSettings() {
        return repoSettings;
    }

    /**
     * The log the window loaded serves the dialogs on the window's repository; the log of another
     * repository is loaded.
     */
    @NotNull
    @Override
    public CacheHolder getCacheHolder() {
        return (repository, loader) -> {
            final ReviewContext loaded = window.getNodeCache();
            if (loaded != null && loaded.getDiffContext().getRepository().getPath().equals(repository.getPath())) {
                return loaded;
            }
            return loader.get();
        };
    }

    /** The state of the log the window loaded; the dialogs open only once it is loaded. */
    @NotNull
    @Override
    public DiffContext getDiffContext() {
        return Assertions.require(window.getNodeCache()).getDiffContext();
    }

    /** A log window shows a single repository, so it is its own top-level context. */
    @NotNull
    @Override
    public LogChooserContext getRoot() {
        return this;
    }

    @NotNull
    @Override
    public Config getConfig() {
        return () -> new HelpTopic("log");
    }

    @NotNull
    public BackgroundContext getAppContext() {
        return appContext;
    }
}

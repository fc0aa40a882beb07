package norterex;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import com.miratra.norterex.MainSettings;
import com.miratra.norterex.RepoContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Scans the working trees of a repository tab's repositories in the background, and is the
 * context the tab's commit choosers and dialogs load the logs of those repositories in. The
 * dialogs work on the one repository the tab has open; the log of each repository is loaded once
 * and kept until the repository changes.
 */
public final class RepoScanner implements LogChooserContext {

    /**
     * The background scan; disposing it stops further scanning.
     */
    public static final class ScanJob {
        private volatile boolean disposed;

        public boolean isDisposed() {
            return disposed;
        }

        public void dispose() {
            disposed = true;
        }
    }

    private final ScanJob scanJob = new ScanJob();

    @NotNull
    private final RepoLoader loader;
    @NotNull
    private final RepoContext context;
    @NotNull
    private final ViewProvider view;
    @NotNull
    private final ViewRefresher refresher;
    @NotNull
    private final MainSettings settings;
    @NotNull
    private final BackgroundContext appContext;
    private final Map<Object, ReviewContext> logs = new ConcurrentHashMap<>();
    @NotNull
    private Supplier<? extends RootedRepository> selection = () -> null;

    public RepoScanner(@NotNull RepoLoader loader, @NotNull RepoContext repoContext, @NotNull Object executableFactory, @NotNull Object commandRunner,
                       @NotNull ViewProvider view, @NotNull ViewRefresher repoSettings, @NotNull MainSettings settings, @NotNull BackgroundContext appContext) {
        this.loader = loader;
        this.context = repoContext;
        this.view = view;
        this.refresher = repoSettings;
        this.settings = settings;
        this.appContext = appContext;
    }

    @NotNull
    public ViewProvider getView() {
        return view;
    }

    @NotNull
    public ViewRefresher getRefresher() {
        return refresher;
    }

    /** How the tab's commit lists show the log, as the log windows do. */
    @NotNull
    @Override
    public Settings getSettings() {
        final LogViewSettings graphSettings = context.getLaneSettings();
        final ViewSettings viewSettings = context.getViewSettings();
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

    /** The one repository selected in the tab; the dialogs are offered only then. */
    @NotNull
    @Override
    public RootedRepository getRepository() {
        return Assertions.require(selection.get());
    }

    /** Where the tab's single selected repository is read from. */
    public void setSelection(@NotNull Supplier<? extends RootedRepository> selection) {
        this.selection = selection;
    }

    @NotNull
    @Override
    public ClientEnvironmentFactory getLogState() {
        return loader;
    }

    @NotNull
    @Override
    public BackgroundContext getTaskRunner() {
        return appContext;
    }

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

    /** The dialogs show over the application's default window, for the tab's repositories. */
    @NotNull
    @Override
    public RepoSettings getRepoSettings() {
        return new RepoSettings() {
            @NotNull
            @Override
            public DialogParent getDialogParent() {
                return LaunchContexts.getDefault().getLaunchContext();
            }

            @NotNull
            @Override
            public java.util.Set getPaths() {
                return loader.getRepositories();
            }
        };
    }

    /** The log of each repository is loaded the first time a dialog needs it and again once the repository changed. */
    @NotNull
    @Override
    public CacheHolder getCacheHolder() {
        return (repository, load) -> logs.compute(repository.getPath(), (path, kept) -> kept != null && !isStale(kept, repository) ? kept : load.get());
    }

    private boolean isStale(@NotNull ReviewContext kept, @NotNull RootedRepository repository) {
        try (RepositoryClientEnvironment environment = loader.createClientEnvironment(repository)) {
            return CommitListPanel.isStale(kept, environment);
        }
    }

    /** The log of the tab's repository, loaded as the commit choosers load it while none of them has (Rebase Interactive From... needs its refs). */
    @NotNull
    @Override
    public DiffContext getDiffContext() {
        final RootedRepository repository = getRepository();
        return getCacheHolder().getOrCompute(repository, () -> {
            try (RepositoryClientEnvironment environment = loader.createClientEnvironment(repository)) {
                return ReviewContext.load(repository, false, FileModeInfo.DEFAULT, NodeSettings.DEFAULT, RepoPath.ROOT, null, true, environment,
                        new ModeSettings(ModeSettings.DEFAULT, false, null), NodeOptions.DEFAULT, StatLogger.NONE, ProgressMonitor.NONE);
            }
        }).getDiffContext();
    }

    /** The tab's repositories are top-level repositories, so this is their top-level context. */
    @NotNull
    @Override
    public LogChooserContext getRoot() {
        return this;
    }

    @NotNull
    @Override
    public Config getConfig() {
        return () -> new HelpTopic("main");
    }

    @NotNull
    public ScanJob getScanJob() {
        return scanJob;
    }
}

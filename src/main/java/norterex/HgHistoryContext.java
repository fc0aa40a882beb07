/*
 * Gathers what the Mercurial log and blame windows of one repository need and hands it out through
 * many service interfaces. The constructor fills its fields from the application context: shared
 * objects come from the Git context and main settings, and a node "hg" below the log window
 * settings holds this window's own state. The inner Hub backs the settings, layout, options and
 * branches interfaces with that node and with the key bindings of the Git context. Views keeps the
 * shown change views, and ConfigPreferences wraps a settings node. Sessions, command runners and
 * command queues are all built from the application context with the default dialog parent.
 */
package norterex;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.norterex.ApplicationSettings;
import com.miratra.norterex.MainSettings;
import com.miratra.norterex.RepoContext;

/**
 * What the Mercurial log and blame windows of one repository work with. The repositories are
 * opened through the application's Mercurial context; the settings, menus, tools and compares are
 * those of the application, which the Git windows use too. The window settings (layout, compact
 * display) are kept below the log window settings. As the windows' repository services it gives
 * the models of the repository; the tag, diff, file, commit, user, cache, rebase and hook models
 * hold no state, so this object stands for them itself.
 */
final class HgHistoryContext implements HistoryContext, Ev, RepositoryProvider, TagsModel, DiffModel, FilesModel, CommitsModel, UsersModel,
                                        CacheModel, RebaseModel, HooksModel {
    /** The files below ".hg" whose change means that the state of the repository changed. */
    private static final Set<String> STATE_FILES = new HashSet<>(Arrays.asList("dirstate", "bookmarks", "bookmarks.current", "branch",
                                                                               "store/00changelog.i", "store/phaseroots"));

    /**
     * Source of the executor, notices, remote tasks, repository sessions and command runners used
     * throughout the class.
     */
    @NotNull
    private final HgApplicationContext context;
    @NotNull
    private final RootedRepository repository;
    @NotNull
    private final ApplicationSettings settings;
    @NotNull
    private final MainSettings mainSettings;
    @NotNull
    private final RepoContext gitContext;
    /**
     * The "hg" child of the log window settings; Hub reads layouts, weights, the alternate layout
     * flag and the compact settings from below it.
     */
    @NotNull
    private final SettingsNode windowSettings;
    @NotNull
    private final BranchesModel branches;
    /** Blames no file until a window blames one. */
    private final BlameModel blame = new BlameModel();
    private final CommandRunner commandRunner = new CommandRunner();
    private final ListOptions listOptions = new ListOptions();
    @NotNull
    private final Hub hub;
    /**
     * Receives the compare tasks built in getCommitSource and is also returned as the command
     * executor, so both go through the same queue.
     */
    @NotNull
    private final HgCommandQueue commandQueue;
    @NotNull
    private final ActionGroup revisionActions = createRevisionActions();
    @NotNull
    private final Views views;
    /** Made on first use. */
    private WorkingTreeModel workingTree;

    HgHistoryContext(@NotNull HgApplicationContext context, @NotNull RootedRepository repository) {
        this.context = context;
        this.repository = repository;
        // The order of these assignments matters: windowSettings must be set before the Hub is
        // built, because Hub's field initializers create the "layout" and "compact" children from
        // it, and gitContext must be set before BranchesModel gets it.
        this.settings = context.getApplicationSettings();
        this.mainSettings = settings.getMainSettings();
        this.gitContext = context.getGitContext();
        this.windowSettings = mainSettings.getLogWindowSettings().getOrCreateChild("hg");
        this.branches = new BranchesModel(gitContext);
        this.hub = new Hub();
        // The queue receives the dialog parent as it is when this object is constructed, while
        // getDialogParent reads the default launch context again on each later call.
        this.commandQueue = new HgCommandQueue(context, getDialogParent());
        this.views = new Views();
    }

    // RepositoryServices

    @Override
    public LastChangedProvider settings() {
        return mainSettings;
    }

    @NotNull
    @Override
    public MenuSetup history() {
        return gitContext.getMenuSetup();
    }

    @NotNull
    @Override
    public BranchesModel branches() {
        return branches;
    }

    @NotNull
    @Override
    public ContextProvider remotes() {
        return gitContext.getContextProvider();
    }

    @NotNull
    @Override
    public TagsModel tags() {
        return this;
    }

    @NotNull
    @Override
    public CompareSettings stash() {
        return gitContext.getCompareSettings();
    }

    @NotNull
    @Override
    public IconProvider submodules() {
        return RepositoryIconProvider.INSTANCE;
    }

    /** The working tree model of the repository, as it stands before it is scanned. */
    @NotNull
    @Override
    public synchronized WorkingTreeModel workingTree() {
        // The method is synchronized, so callers on different threads get the same instance: the
        // first call creates it and every later call returns that one.
        if (workingTree == null) {
            // The model is located by a client config built from the repository root path.
            workingTree = WorkingTreeModel.create(WorkingTreeLocation.of(new ClientConfig(repository.getPath())), null);
        }
        return workingTree;
    }

    @NotNull
    @Override
    public ViewRefresher index() {
        return gitContext.getRepoSettingsView();
    }

    @NotNull
    @Override
    public DiffModel diff() {
        return this;
    }

    @NotNull
    @Override
    public FilesModel files() {
        return this;
    }

    @NotNull
    @Override
    public CompareHandler log() {
        return gitContext.getCompareHandler();
    }

    @NotNull
    @Override
    public FileLoader fileLoader() {
        return gitContext.getFileLoader();
    }

    @NotNull
    @Override
    public BackgroundContext getWorkspace() {
        return context.getExecutor();
    }

    @NotNull
    @Override
    public CommitsModel commits() {
        return this;
    }

    @NotNull
    @Override
    public UsersModel users() {
        return this;
    }

    @NotNull
    @Override
    public BlameModel blame() {
        return blame;
    }

    @NotNull
    @Override
    public CacheModel cache() {
        return this;
    }

    @NotNull
    @Override
    public ToolConfig merge() {
        return gitContext.getToolConfig();
    }

    @NotNull
    @Override
    public RebaseModel rebase() {
        return this;
    }

    @NotNull
    @Override
    public StatusModel status() {
        return gitContext.getDialogs();
    }

    @NotNull
    @Override
    public HooksModel hooks() {
        return this;
    }

    @NotNull
    @Override
    public CommandRunner getCommandRunner() {
        return commandRunner;
    }

    // RepositoryProvider: the branches view of the log window reads the repository through these.

    /** A session of an operation on the repository, opened with the most urgent priority. */
    @NotNull
    @Override
    public RepositorySession openSession(@NotNull RootedRepository repository) {
        return context.open(repository, 0, getDialogParent());
    }

    @NotNull
    @Override
    public RepositoryAccess acquire(@NotNull RepositoryGraph graph) {
        return new HgRepositoryAccess(context.getCommandRunner(getDialogParent()), graph.getPath());
    }

    // HistoryContext

    /** The windows belong to the application's window manager. */
    @NotNull
    @Override
    public Object getHistoryRoot() {
        return gitContext.getWindowManager();
    }

    @NotNull
    @Override
    public SettingsHub getSettingsHub() {
        return hub;
    }

    @NotNull
    @Override
    public LayoutHub getLayoutHub() {
        return hub;
    }

    @NotNull
    @Override
    public Options getOptions() {
        return hub;
    }

    @NotNull
    @Override
    public AppContext.Notices getCommandFactory() {
        return context.getNotices();
    }

    @NotNull
    @Override
    public Branches getBranches() {
        return hub;
    }

    @NotNull
    @Override
    public ViewRefresher getSettingsStore() {
        return settings.getSettingsStore();
    }

    @NotNull
    @Override
    public BackgroundContext getCommandSet() {
        return context.getExecutor();
    }

    @NotNull
    @Override
    public RefGraphContext getDetails(@NotNull StatusCache statusCache) {
        // Each call builds a new context around the given status cache, with the Hub's compact
        // settings and the application's executor and settings store.
        return new RefGraphContext(this, mainSettings, context.getExecutor(), statusCache, hub.getCompact(), settings.getSettingsStore());
    }

    /**
     * The files a revision changed below a path ("hg status --change"), as rows of the files pane.
     */
    @NotNull
    @Override
    public FilesPanel.RevisionFiles getRevisionSource() {
        // The lambda runs once per request; the session opened for the client config is closed by
        // try-with-resources after the status command returns.
        return (clientConfig, revision, path) -> {
            try (RepositorySession session = context.open(clientConfig, 0, getDialogParent())) {
                final Object files = session.getRepository().getSession().execute(
                    "status", Arrays.asList("--change", revision.getFocus().asString(), "--no-status"), (stdout, stderr) -> {
                        final List<FileRow> result = new ArrayList<>();
                        try (BufferedReader reader = new BufferedReader(new InputStreamReader(stdout, StandardCharsets.UTF_8))) {
                            String line;
                            while ((line = reader.readLine()) != null) {
                                // Blank lines in the output produce no row.
                                if (line.isEmpty()) {
                                    continue;
                                }
                                // Backslashes become forward slashes before the path is parsed, so
                                // "src\a.txt" is read as "src/a.txt".
                                final RepoPath file = RepoPath.fromRelative(line.replace('\\', '/'));
                                // A root path keeps every changed file. Any other path keeps only
                                // the files it is a prefix of, so for the path "src" the file
                                // "src/a.txt" is kept.
                                if (path.isRoot() || path.isPrefixOf(file)) {
                                    result.add(new RevisionFileRow(clientConfig, file, revision, path));
                                }
                            }
                        }
                        catch (IOException e) {
                            // A failure reading the output is turned into the operation's own
                            // exception type, with the message of the original exception.
                            throw new OperationFailedException(e.getMessage(), e);
                        }
                        return result;
                    });
                // files holds the row list that the reader callback built, cast back to the list
                // type the panel expects.
                return (List) files;
            }
        };
    }

    @NotNull
    @Override
    public FormatSettings getCommandFormat() {
        return mainSettings;
    }

    @NotNull
    @Override
    public ApplicationContext getRemoteTasks() {
        return context.getRemoteTasks();
    }

    @NotNull
    @Override
    public CompareSettings getDiffSource() {
        return gitContext.getCompareSettings();
    }

    /** The changes list shows every change of the selected commits. */
    @NotNull
    @Override
    public ListFilter getCommandModel() {
        return items -> true;
    }

    @NotNull
    @Override
    public ListOptions getDiffModel() {
        return listOptions;
    }

    @NotNull
    @Override
    public ViewModel getLinkRegistry() {
        return views;
    }

    /** The whole working tree is watched. */
    @NotNull
    @Override
    public PathFilter getRepoScope() {
        return PathFilter.UNFILTERED;
    }

    /**
     * Changes of the working tree are passed on; below ".hg" only those of the files that hold the
     * state of the repository (working directory parent, bookmarks, branch, changelog, phases).
     */
    @NotNull
    @Override
    public WatchMatcher getRepoProfile() {
        final Path hgDir = repository.getPath().resolve(".hg");
        // For a repository at /r, /r/src/a.txt passes because it is outside /r/.hg.
        // /r/.hg/store/00changelog.i passes because its relative path "store/00changelog.i" is in
        // STATE_FILES, and /r/.hg/cache/x is dropped. Path.startsWith compares whole name
        // elements, so /r/.hgignore counts as outside /r/.hg.
        return path -> !path.startsWith(hgDir) || STATE_FILES.contains(hgDir.relativize(path).toString().replace('\\', '/'));
    }

    @NotNull
    @Override
    public EngineFactory getLockFactory() {
        return new EngineFactory() {
            @NotNull
            @Override
            public Engine createEngine(@NotNull RepositoryHandle root, int priority, @NotNull RepoSettings settings) {
                // Each engine gets a command runner bound to the dialog parent of the given
                // settings, and runs at the priority the caller passes.
                return new HgEngine(context.getCommandRunner(settings.getDialogParent()), root, priority);
            }

            @NotNull
            @Override
            public RepositorySession openSession(@NotNull RootedRepository repository) throws OperationFailedException {
                // Sessions and access are delegated to the outer methods, so the engine factory
                // and the repository provider open repositories in the same way.
                return HgHistoryContext.this.openSession(repository);
            }

            @NotNull
            @Override
            public RepositoryAccess acquire(@NotNull RepositoryGraph graph) {
                return HgHistoryContext.this.acquire(graph);
            }
        };
    }

    @NotNull
    @Override
    public ToolConfig getTools() {
        return gitContext.getToolConfig();
    }

    @NotNull
    @Override
    public MenuSetup getMenuSetup() {
        return gitContext.getMenuSetup();
    }

    @NotNull
    @Override
    public String getHelpTopic() {
        return "log";
    }

    /** The toolbar of the log window; the user may change it. */
    @NotNull
    @Override
    public ActionGroup getRevisionActions() {
        return revisionActions;
    }

    @NotNull
    @Override
    public FileLoader getWindowManager() {
        return gitContext.getFileLoader();
    }

    /** Compares the file as it was at the commit with the working tree file. */
    @NotNull
    @Override
    public CommitRunner getCommitSource() {
        // With a base revision the file is compared as it was at that revision; with a null base
        // it is compared as a working copy file. In both cases the task is handed to the command
        // queue instead of being run by the caller.
        return (file, base, vcs, operationHost, settings) -> {
            if (base != null) {
                commandQueue.scheduleCommand(new HgRevisionCompareTask(file, base, gitContext.getCompareHandler()));
            }
            else {
                commandQueue.scheduleCommand(new WorkingCopyCompareTask(file, gitContext.getCompareHandler()));
            }
        };
    }

    @NotNull
    @Override
    public DialogParent getDialogParent() {
        // This is read anew on each call rather than cached.
        return LaunchContexts.getDefault().getLaunchContext();
    }

    @NotNull
    @Override
    public OperationHostBase getCommandExecutor() {
        return commandQueue;
    }

    @NotNull
    @Override
    public ToolLauncher getToolRunner() {
        return gitContext.getEnvironmentPrefs();
    }

    @NotNull
    @Override
    public RepoAccess getRepoAccess() {
        // The repository is opened in the same way as in openSession: priority 0 and the current
        // default dialog parent.
        return repository -> context.open(repository, 0, getDialogParent());
    }

    /** The blame views show every line. */
    @NotNull
    @Override
    public ViewFilter getViewFilter() {
        return item -> true;
    }

    @NotNull
    private static ActionGroup createRevisionActions() {
        // The toolbar holds refresh, then a separator, then the working tree compare, in that
        // order.
        final ActionGroup toolbar = new ActionGroup();
        toolbar.add(CommandIds.refresh);
        toolbar.addSeparator(true);
        toolbar.add(CommandIds.compareWithWorkingTree);
        return toolbar;
    }

    /**
     * The window settings: key bindings, compact display, layouts and the log options.
     */
    private final class Hub implements SettingsHub, UiSettings, LayoutHub, LayoutContext, Options, Branches {
        /**
         * Only get is overridden. The first lookup of a key such as "main" creates layout/main
         * below the window node and caches it, and later lookups return the cached node. Methods
         * such as containsKey see only keys that have already been fetched.
         */
        private final Map<String, SettingsNode> layouts = new HashMap<String, SettingsNode>() {
            @Override
            public SettingsNode get(Object key) {
                return computeIfAbsent((String) key, id -> windowSettings.getOrCreateChild("layout").getOrCreateChild(id));
            }
        };
        /**
         * The compact display settings live in a "compact" child of the window node and are read
         * and written directly there.
         */
        private final CompactSettings compact = new ConfigPreferences(windowSettings.getOrCreateChild("compact"));

        @NotNull
        private CommandRegistry getKeyBindings() {
            // The bindings are looked up through the Git context on every call, so reading and
            // setting key strokes act on the bindings held there.
            return gitContext.getContextProvider().getStatusProvider();
        }

        // CommandRegistry

        @Nullable
        @Override
        public KeystrokeBinding getKeyStroke(@NotNull Action action) {
            return getKeyBindings().getKeyStroke(action);
        }

        @Override
        public void setKeyStrokes(@NotNull Map<Action, KeystrokeBinding> keyStrokes) {
            getKeyBindings().setKeyStrokes(keyStrokes);
        }

        // SettingsHub

        @NotNull
        @Override
        public CompactSettings getCompact() {
            return compact;
        }

        @NotNull
        @Override
        public UiSettings getUiSettings() {
            return this;
        }

        @NotNull
        @Override
        public CommandRegistry getValue() {
            return getKeyBindings();
        }

        // UiSettings

        @NotNull
        @Override
        public Map<String, SettingsNode> getLayout() {
            return layouts;
        }

        @NotNull
        @Override
        public UiContext getUiContext() {
            return UiContext.current();
        }

        // LayoutHub, LayoutContext

        @NotNull
        @Override
        public LayoutContext getLayoutSettings() {
            return this;
        }

        @Override
        public boolean isAlternateLayout() {
            // The flag defaults to false when it has never been stored.
            return windowSettings.getBoolean("alternateLayout", false);
        }

        @Nullable
        @Override
        public int[] getWeights(@NotNull String groupKey) {
            // Weights are stored as one comma-separated string per group key below a "weights"
            // child.
            final String value = windowSettings.getOrCreateChild("weights").getString(groupKey, null);
            if (value == null || value.isEmpty()) {
                return null;
            }
            // A stored value of "3, 1" gives [3, 1], since each part is trimmed. A trailing comma,
            // as in "3,1,", adds no part, because split drops trailing empty strings.
            final String[] parts = value.split(",");
            final int[] weights = new int[parts.length];
            try {
                for (int i = 0; i < parts.length; i++) {
                    weights[i] = Integer.parseInt(parts[i].trim());
                }
            }
            catch (NumberFormatException e) {
                // A single part that is not a number, as in "3,x" or "3,,1", discards the whole
                // value, and the caller gets null as if nothing were stored.
                return null;
            }
            return weights;
        }

        @Override
        public void setWeights(@NotNull String groupKey, @NotNull int[] weights) {
            // Writes [3, 1] as "3,1", the form getWeights reads back. An empty array is written as
            // "", which getWeights reads back as null.
            final StringBuilder value = new StringBuilder();
            for (int weight : weights) {
                if (value.length() > 0) {
                    value.append(',');
                }
                value.append(weight);
            }
            windowSettings.getOrCreateChild("weights").putString(groupKey, value.toString());
        }

        // Options

        @Override
        public boolean getBoolean(@NotNull String key, boolean defaultValue) {
            // Option lookups go to the main settings, not to the window node.
            return mainSettings.getBoolean(key, defaultValue);
        }

        @NotNull
        @Override
        public DateFormat getDateFormat() {
            return mainSettings.getDateFormat();
        }

        /** The repository the paths of the window are relative to. */
        @NotNull
        @Override
        public Object getPathHelper() {
            return repository;
        }

        // Branches

        @NotNull
        @Override
        public ChooserContextHolder get(@NotNull RootedRepository repository) {
            // The holder looks the settings up each time it is asked, not when it is created, so
            // it reflects the settings current at that moment.
            return () -> getSettingsFor(new ClientConfig(repository.getPath())).getLogRootSettings();
        }

        /** The Mercurial settings of the repository root. */
        @NotNull
        @Override
        public RepositorySettings getSettingsFor(@NotNull ClientConfig config) {
            // getOrCreate adds an entry for a root that has none yet, so any root passed in gets
            // settings back.
            return settings.getRepositorySettings().getHgRootSettingsSet().getOrCreate(config.getPath());
        }

        @NotNull
        @Override
        public Set<Path> getAll() {
            // A LinkedHashSet keeps the order of the context's repositories and keeps a root path
            // only once when two repositories share it.
            final Set<Path> roots = new java.util.LinkedHashSet<>();
            for (RootedRepository shown : context.getRepositories()) {
                roots.add(shown.getPath());
            }
            return roots;
        }
    }

    /** The views of the windows' changes, and the executor of their background work. */
    private final class Views implements ViewModel {
        /**
         * Guarded by the Views monitor; getViews and detach are synchronized on it.
         */
        private final List<RepositoryEntryView> shown = new ArrayList<>();

        @NotNull
        @Override
        public Executor getExecutor() {
            // The method reference adapts the Git context's task executor to
            // java.util.concurrent.Executor, and each execute call is passed straight to it.
            return gitContext.getTaskExecutor()::execute;
        }

        @NotNull
        @Override
        public synchronized List<RepositoryEntryView> getViews() {
            // Callers get a snapshot they cannot modify, which later detach calls leave unchanged.
            return Collections.unmodifiableList(new ArrayList<>(shown));
        }

        @NotNull
        @Override
        public SyntaxHighlightSettings getLanguages() {
            final TextComponentEnvironment textSettings = gitContext.getRepoModel();
            return textSettings.getHighlightSettings();
        }

        @Override
        public synchronized void detach(@NotNull FileViewBase view) {
            // The view is removed by equals. Detaching a view that is not in the list leaves the
            // list unchanged.
            shown.remove(view);
        }
    }

    /** Preferences kept in a settings node. */
    private static final class ConfigPreferences implements CompactSettings {
        @NotNull
        private final SettingsNode node;

        ConfigPreferences(@NotNull SettingsNode node) {
            this.node = node;
        }

        @Override
        public boolean contains(@NotNull String key) {
            return node.contains(key);
        }

        @Nullable
        @Override
        public String getString(@NotNull String key, @Nullable String defaultValue) {
            return node.getString(key, defaultValue);
        }

        @Override
        public void putString(@NotNull String key, @NotNull String value) {
            node.putString(key, value);
        }

        @Override
        public boolean getBoolean(@NotNull String key, boolean defaultValue) {
            return node.getBoolean(key, defaultValue);
        }

        @Override
        public void putBoolean(@NotNull String key, boolean value) {
            node.putBoolean(key, value);
        }

        @Override
        public int getInt(@NotNull String key, int defaultValue) {
            return node.getInt(key, defaultValue);
        }

        @Override
        public void putInt(@NotNull String key, int value) {
            node.putInt(key, value);
        }

        @Override
        public void remove(@NotNull String key) {
            node.remove(key);
        }

        @Nullable
        @Override
        public PreferenceStore getNode(@NotNull String key) {
            final SettingsNode child = node.getNode(key);
            // A missing child gives null and creates nothing, unlike getOrCreateChild.
            return child != null ? new ConfigPreferences(child) : null;
        }

        @NotNull
        @Override
        public PreferenceStore getOrCreateChild(@NotNull String key) {
            // Each call wraps the node in a new wrapper object; wrappers around the same node all
            // read and write that one node.
            return new ConfigPreferences(node.getOrCreateChild(key));
        }
    }
}

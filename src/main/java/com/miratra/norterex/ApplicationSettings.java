/*
 * Builds every settings store of the application from the settings directory, giving each the
 * shared changeListener and the set that collects unreadable files. The constructor order follows
 * the dependencies: the password store first, because main, bugtracker, hosting and credential
 * settings take it; hosting providers are registered before the HostingProviders store is created;
 * loadAll comes last. Most other members are getters that expose these stores under the interfaces
 * this class implements, so one store is often reachable under several names. save() prepares the
 * stores, then calls sync(true) on all of them, and writes the password store last.
 */
package com.miratra.norterex;

import com.miratra.q.core.prop.QPropDescB;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.q.io.PathUtils;
import com.miratra.q.io.PathVariables;
import com.miratra.q.io.PathVariablesBuilder;
import com.miratra.sc.application.Application;

import norterex.AcceleratorDefaults;
import norterex.BitbucketProvider;
import norterex.BitbucketServerHostingProvider;
import norterex.BugtrackerSettings;
import norterex.BugtrackerStore;
import norterex.ConfigManager;
import norterex.CredentialSettings;
import norterex.GitHubProvider;
import norterex.GitLabService;
import norterex.BeanstalkHostingProvider;
import norterex.CodebaseHostingProvider;
import norterex.AssemblaHostingProvider;
import norterex.HostingProviders;
import norterex.LastRemoteBranchStore;
import norterex.LicenseDetails;
import norterex.LicenseManager;
import norterex.LicenseState;
import norterex.JdkLogger;
import norterex.LoggerFactory;
import norterex.MainWindowContext;
import norterex.MathUtil;
import norterex.Options;
import norterex.PasswordStore;
import norterex.PathFormatter;
import norterex.UiPlatform;
import norterex.LogFilesPlatform;
import norterex.Preferences;
import norterex.ProfessionalLicenseInfo;
import norterex.RecentStore;
import norterex.RecentStoreFile;
import norterex.RepositoryConfig;
import norterex.RepositoryContext;
import norterex.RepositoryGrouping;
import norterex.StoredRepository;
import norterex.RepositorySettingsStore;
import norterex.RepositoryStore;
import norterex.RootSettingsRegistry;
import norterex.SecretValue;
import norterex.SettingsBase;
import norterex.SettingsHolder;
import norterex.StateHandler;
import norterex.ToolConfig;
import norterex.ToolLocator;
import norterex.ToolPathsProvider;
import norterex.ToolSettingsStore;
import norterex.ToolSettingsView;
import norterex.UiStateSettings;
import norterex.UnfuddleRepositoryProvider;
import norterex.UsageStats;
import norterex.ViewRefresher;
import norterex.ViewRefresherImpl;
import norterex.WorkspaceConfig;

public final class ApplicationSettings extends SettingsBase implements WorkspaceServices, RepositoryContext, norterex.CompareServices {
    private static final JdkLogger LOG = LoggerFactory.getLogger("norterex.settings");

    /**
     * Read once when the class loads, and used only on Windows by createPathVariables.
     */
    private static final boolean storeProjectPathRelative = new @QPropDescB(
            key = "storeProjectPathRelativeToApplicationRoot",
            def = false,
            desc = "If set to `true`, repository paths are stored relative to the NorteRex install location (only used on Windows, useful for portable bundles).") StoreProjectPathRelativeProperty()
            .getValue();

    /**
     * Read once when the class loads. When true, the constructor drops repositories whose
     * directory is gone.
     */
    private static final boolean removeMissingRepositories = new @QPropDescB(
            key = "repositories.removeMissing",
            def = false,
            desc = "Set to `true` to check for the existence of the known repositories on startup and remove them in case they can't be found.") RemoveMissingRepositoriesProperty()
            .getValue();

    /**
     * Returned by getSettingsStore and given to the lazily made text settings.
     */
    private final ViewRefresher configStore = new ViewRefresherImpl();

    private final com.miratra.sc.application.Application application;
    private final MainSettings mainSettings;
    private final AcceleratorSettings acceleratorSettings;
    private final RepositoryGrouping rootRegistry;
    private final RecentStoreFile recentStore;
    private final norterex.CommandCache commandCache = new norterex.GitSyncCommands();
    private final RepositorySettings repositorySettings;
    private final UiConfig projectSettings;
    private final UiStateSettings hostingSettings;
    // Finds the installation's helper scripts.
    private final ToolLocator toolLocator = new ToolLocator();
    private final BugtrackerSettings bugtrackerSettings;
    private final PasswordStore passwordStore;
    private final CredentialSettings workspaceSettings;
    /**
     * Package-private. The same object is returned by getHostingProviders, getNotifier and
     * getEventLog.
     */
    final HostingProviders hostingProviders;
    private final ToolSettingsStore toolSettings;
    private final ToolConfig viewSettings;
    private final UsageStats fileSettings;
    private final ProfessionalLicenseInfo professionalCheck;
    /**
     * May be null. professionalCheck then reports false, and getLicenseInfo cannot be used.
     */
    @Nullable
    private final LicenseManager licenseManager;

    public ApplicationSettings(Set<Path> unreadable, com.miratra.sc.application.Application application, @Nullable LicenseManager licenseManager) {
        this.application = application;
        this.licenseManager = licenseManager;

        // Variables for the install, settings and app directories plus "~". Only the main settings
        // get them.
        PathVariables installVars = createInstallVariables(application);

        Path settingsDir = application.getSettingsDir();

        // Created first because several stores below take it. An IOException gives an empty store,
        // and the file is added to the unreadable set.
        passwordStore = createPasswordStore(settingsDir.resolve("passwords"), unreadable);

        mainSettings = MainSettings.create(settingsDir, changeListener, installVars, application, passwordStore, unreadable);

        acceleratorSettings = AcceleratorSettings.create(settingsDir, changeListener, unreadable);
        // Registered right after the accelerator file is read, so the completion keystroke in use
        // is the stored one or the default written there.
        AcceleratorDefaults.registerCompletion(acceleratorSettings.getCompletionKeyStroke());

        rootRegistry = RepositoryGrouping.create(settingsDir, changeListener, unreadable);
        // Runs only when repositories.removeMissing is true.
        pruneMissingRoots(rootRegistry);

        // Path variables for repository paths, which differ from the install variables: only "~",
        // plus ${drive.root} for portable Windows use.
        PathVariables pathVars = createPathVariables(application);
        repositorySettings = com.miratra.norterex.RepositorySettings.create(settingsDir, changeListener, pathVars, unreadable);

        recentStore = RecentStoreFile.create(settingsDir, changeListener);

        projectSettings = UiConfig.load(settingsDir, changeListener, unreadable);

        hostingSettings = UiStateSettings.load(settingsDir, changeListener, unreadable);

        bugtrackerSettings = BugtrackerSettings.create(settingsDir.resolve("bugtracker.yml"), "bugtracker-settings.xml", changeListener, passwordStore, unreadable);

        SettingsHolder settingsHolder = mainSettings.getSettingsHolder();
        SecretValue secrets = mainSettings.getSecrets();
        // Evaluated on each call, so a later license change is seen. It is false without a license
        // manager, and otherwise true for a professional license or while the license state counts
        // as demo.
        this.professionalCheck = () -> {
            if (licenseManager == null) {
                return false;
            }
            return licenseManager.getLicense().isProfessional() || LicenseState.isDemo(mainSettings.getLicenseState(), licenseManager.getLicense());
        };
        // Gives GitHub, Bitbucket and GitLab access back to these settings.
        ConfigStoreAdapter configStoreAdapter = new ConfigStoreAdapter(this);
        Path installIdFile = settingsDir.resolve("hostingProvidersUuid");
        // The install id is loaded before the providers are registered and the HostingProviders
        // store is created.
        HostingProviders.loadInstallId(installIdFile);
        // Only GitHub, Bitbucket Server and GitLab receive the professional check here.
        HostingProviders.register(professionalCheck,
                GitHubProvider.create(settingsHolder, secrets, professionalCheck, configStoreAdapter),
                BitbucketServerHostingProvider.create(settingsHolder, secrets, professionalCheck, configStoreAdapter),
                BitbucketProvider.create(settingsHolder, secrets, configStoreAdapter),
                BeanstalkHostingProvider.create(settingsHolder, secrets),
                AssemblaHostingProvider.create(settingsHolder, secrets),
                CodebaseHostingProvider.create(settingsHolder, secrets),
                GitLabService.create(settingsHolder, secrets, professionalCheck, configStoreAdapter),
                UnfuddleRepositoryProvider.createService(settingsHolder, secrets));
        hostingProviders = HostingProviders.create(settingsDir, changeListener, passwordStore, unreadable);

        workspaceSettings = CredentialSettings.create(settingsDir, changeListener, passwordStore, unreadable);

        // The raw Set cast lets the unreadable set be passed to ToolConfig.create.
        viewSettings = ToolConfig.create(settingsDir, changeListener, (Set) unreadable);
        viewSettings.addProvider(new ToolPathsProvider(mainSettings, application));

        // Loaded from the application rather than from settingsDir, unlike the stores around it.
        fileSettings = UsageStats.load(application, changeListener, unreadable);

        toolSettings = ToolSettingsStore.create(settingsDir, changeListener, unreadable);

        // On Windows, a configured Hg path is cleared when it is relative or lies inside the
        // install directory and is not a regular file. For example, a relative "hg\\hg.exe" that
        // is missing is cleared. A missing absolute path outside the install directory is kept.
        if (UiPlatform.isWindows()) {
            Path hgExecutable = mainSettings.getHgExecutable().getValue();
            if (hgExecutable != null && (!hgExecutable.isAbsolute() || PathFormatter.relativize(application.getInstallDir(), hgExecutable) != null) && !Files.isRegularFile(hgExecutable)) {
                LOG.warn("Configured Hg executable (" + hgExecutable + ") is no file - forgetting about it");
                mainSettings.getHgExecutable().setValue((Path) null);
            }
        }

        // The first-use time is formatted as a date in the default time zone, for the log only.
        LOG.info("First used on " + new SimpleDateFormat("yyyy-MM-dd").format(new Date(mainSettings.getFirstUsedTime())));
        String upgradedFrom = mainSettings.getUpgradedFrom();
        if (upgradedFrom != null) {
            LOG.info("Settings were upgraded from: " + upgradedFrom);
        } else {
            LOG.info("Settings were not upgraded before");
        }

        // The upgrade prompt is shown only when all three hold: migration is needed, the update
        // check is off, and no backup exists.
        if (mainSettings.isMigrationNeeded() && !mainSettings.getUpdateCheck().isEnabled() && !mainSettings.getBackupState().isBackedUp()) {
            LogFilesPlatform.promptUpgrade(false, hostingSettings.getViewState());
        }

        // Called after every store field is assigned.
        loadAll();
    }

    @NotNull
    public MainSettings getMainSettings() {
        return mainSettings;
    }

    /** The main window preference: whether the Log window is used as main window. */
    @NotNull
    public MainWindowContext getMainWindow() {
        return mainSettings.getStartupPreferences();
    }

    @Override
    @NotNull
    public ViewRefresher getSettingsStore() {
        return configStore;
    }

    @Override
    @NotNull
    public RootSettingsRegistry getEventBus() {
        // The getters from here to getProject each return one section store of the repositories
        // file.
        return repositorySettings.getGitRootSettingsSet();
    }

    @Override
    @NotNull
    public LastRemoteBranchStore getTaskRunner() {
        return repositorySettings.getPushMultiRoot();
    }

    @Override
    @NotNull
    public RepositorySettingsStore getProject() {
        return repositorySettings.getHgRootSettingsSet();
    }

    @NotNull
    public UiConfig getProjectSettings() {
        return projectSettings;
    }

    @NotNull
    public PasswordStore getPasswordStore() {
        return passwordStore;
    }

    @NotNull
    public HostingProviders getHostingProviders() {
        return hostingProviders;
    }

    @NotNull
    public RepositorySettings getRepositorySettings() {
        return repositorySettings;
    }

    @Override
    @NotNull
    public HostingProviders getNotifier() {
        return hostingProviders;
    }

    @NotNull
    public ToolSettingsView getToolSettings() {
        return toolSettings;
    }

    @Override
    @NotNull
    public UiStateSettings getRemoteConfig() {
        return hostingSettings;
    }

    /**
     * The stored table layouts and remembered entries, kept with the UI state.
     */
    @NotNull
    public ConfigManager getConfigManager() {
        // Delegates to the UI state settings on each call.
        return hostingSettings.createTableSettings();
    }

    @Override
    @NotNull
    public StateHandler getFileTableSettings() {
        // Comes from the main settings, unlike the UI state behind getRemoteConfig.
        return getMainSettings().uiPreferences();
    }

    @NotNull
    public ToolLocator getToolLocator() {
        return toolLocator;
    }

    @Override
    @NotNull
    public BugtrackerStore getRepositoryManager() {
        return bugtrackerSettings;
    }

    @Override
    @NotNull
    public ToolConfig getBranchModel() {
        return viewSettings;
    }

    @Override
    @NotNull
    public RepositoryGrouping getStatusModel() {
        return rootRegistry;
    }

    /**
     * The hosting accounts, looked up by provider (the repository contexts' event log).
     */
    @NotNull
    public HostingProviders getEventLog() {
        return hostingProviders;
    }

    /**
     * The known repositories (the same grouping as getStatusModel), read as the repository registry.
     */
    @NotNull
    public RepositoryGrouping getRepositoryRegistry() {
        return rootRegistry;
    }

    /**
     * The license of the running application; only the settings the application starts with are
     * built with a license manager.
     */
    @NotNull
    public LicenseDetails getLicenseInfo() {
        // Needs a license manager to have been passed in; with null this line throws
        // NullPointerException.
        return licenseManager.getLicense();
    }

    @Override
    @NotNull
    public RecentStore getLogModel() {
        return recentStore;
    }

    /**
     * The stored bounds of the index editor's window.
     */
    @NotNull
    public norterex.FrameSettings getIndexState() {
        return getRemoteConfig().getIndexEditorFrame();
    }

    /**
     * The tool windows (log, blame, compare...) of the application that are open now.
     */
    @NotNull
    public java.util.Collection<norterex.ToolView> getViews() {
        return norterex.WindowRegistry.getInstance().getViews();
    }

    /**
     * The state kept between runs also keeps the files of the repositories, e.g. the directories a
     * clone is writing into.
     */
    @NotNull
    public norterex.FileStore getFileStore() {
        // The same object serves as both RecentStore and FileStore.
        return recentStore;
    }

    /**
     * Runs the remote commands of the repositories, e.g. the push and pull of a sync.
     */
    @NotNull
    public norterex.CommandCache getCommandCache() {
        return commandCache;
    }

    @Override
    @NotNull
    public ProfessionalLicenseInfo getCommitModel() {
        return professionalCheck;
    }

    @Override
    protected void sync(boolean store) {
        acceleratorSettings.sync(store);
        bugtrackerSettings.sync(store);
        workspaceSettings.sync(store);
        hostingProviders.sync(store);
        toolSettings.sync(store);

        mainSettings.sync(store);

        repositorySettings.sync(store);
        rootRegistry.sync(store);
        recentStore.sync(store);
        viewSettings.sync(store);
        fileSettings.sync(store);
        projectSettings.sync(store);
        hostingSettings.sync(store);
    }

    @NotNull
    public AcceleratorSettings getAcceleratorSettings() {
        return acceleratorSettings;
    }

    public void refresh() {
        // Refreshes the default tools of the tool configuration for this application.
        viewSettings.refreshDefaultTools(application);
    }

    @NotNull
    public CredentialSettings getWorkspaceSettings() {
        return workspaceSettings;
    }

    @NotNull
    public UsageStats getFileSettings() {
        return fileSettings;
    }

    /**
     * Synchronized so that two saves do not interleave. Obsolete roots are removed first so the
     * written repositories file leaves out settings of repositories that are no longer known. The
     * password store is written last, inside try, so a failure there is only logged and does not
     * stop the other files from being written.
     */
    public synchronized void save() {
        repositorySettings.removeObsoleteRoots(rootRegistry);

        // Flushed before the bugtracker, passphrase and account steps that follow.
        passwordStore.flush();

        bugtrackerSettings.persist();
        workspaceSettings.flushPassphrases();
        hostingProviders.refreshAccounts();

        mainSettings.save();
        sync(true);

        try {
            passwordStore.save();
        } catch (Exception e) {
            LOG.error("error writing the password store", e);
        }
    }

    /**
     * Repository paths get "~" and, only in portable Windows use, ${drive.root}.
     */
    private PathVariables createPathVariables(com.miratra.sc.application.Application application) {
        PathVariablesBuilder systemVars = new PathVariablesBuilder();
        systemVars.put("~", norterex.Settings.USER_HOME);

        // Only on Windows with the portable option on: the drive prefix is cut off, e.g.
        // "c:\\Apps\\NorteRex" maps ${drive.root} to "\\Apps\\NorteRex".
        if (UiPlatform.isWindows() && storeProjectPathRelative) {
            String rootDir = PathUtils.toNativePath(application.getInstallDir());
            // install dir starts with a drive letter, e.g. "c:"; store paths relative to that drive
            if (rootDir.length() > 4 && MathUtil.inRange('a', Character.toLowerCase(rootDir.charAt(0)), 'z') && rootDir.charAt(1) == ':') {
                systemVars.put("${drive.root}", rootDir.substring(2));
            }
        }
        return systemVars;
    }

    /**
     * Never fails: an unreadable file yields an empty store for the same path, and that path is
     * recorded in unreadable.
     */
    private PasswordStore createPasswordStore(Path file, Set<Path> unreadable) {
        try {
            return PasswordStore.load(file);
        } catch (IOException exc) {
            unreadable.add(file);
            return PasswordStore.createEmpty(file);
        }
    }

    /**
     * When enabled, removes inside one runWrite call each repository whose path is not an existing
     * directory.
     */
    private static void pruneMissingRoots(@NotNull RepositoryGrouping repositoryGrouping) {
        if (!removeMissingRepositories) {
            return;
        }

        repositoryGrouping.runWrite(() -> {
            for (StoredRepository repository : repositoryGrouping.getRepositories()) {
                if (!Files.isDirectory(repository.getPath())) {
                    repositoryGrouping.removeRepository(repository);
                }
            }
        });
    }

    /**
     * ${norterex.app} is set only when the application has an app directory.
     */
    private static PathVariables createInstallVariables(Application application) {
        PathVariablesBuilder systemVars = new PathVariablesBuilder();
        systemVars.put("${norterex.install}", application.getInstallDir());
        systemVars.put("${norterex.settings}", application.getSettingsDir());
        Path productConf = application.getAppDir();
        if (productConf != null) {
            systemVars.put("${norterex.app}", productConf);
        }
        systemVars.put("~", norterex.Settings.USER_HOME);
        return systemVars;
    }

    @Override
    @NotNull
    public UiConfig getWorkspace() {
        // The interface views from here to getPreferences return either the UI config or the main
        // settings.
        return getProjectSettings();
    }

    @Override
    @NotNull
    public MainSettings getRepository() {
        return getMainSettings();
    }

    @Override
    @NotNull
    public RepositoryStore getRepositoryStore() {
        return getProjectSettings();
    }

    @Override
    @NotNull
    public Preferences getPreferences() {
        return getMainSettings();
    }

    /** Made on first use; it follows changes of the text-component preferences. */
    private TextComponentSettings textSettings;

    /**
     * The settings of the text components of the compare windows, from the main settings; their
     * background work runs in the pool of {@link norterex.CommandRunner}.
     */
    @Override
    @NotNull
    public synchronized norterex.TextComponentEnvironment getTextSettings() {
        // Created on the first call. Its background work runs on the CommandRunner executor, and
        // it receives the main text settings and configStore.
        if (textSettings == null) {
            textSettings = new TextComponentSettings(norterex.CommandRunner.getExecutor(), getMainSettings().getTextSettings(), getSettingsStore());
        }
        return textSettings;
    }
}

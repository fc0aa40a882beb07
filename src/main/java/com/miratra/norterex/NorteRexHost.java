/*
 * Builds the application-wide host once at startup and hands its shared services to the rest of
 * the program. The constructor creates the services in dependency order: worker pool, main window,
 * service hub, updater, caches, SSH factory, event bus, repository and Mercurial contexts, and
 * menu bar. The many getters return those same instances under the interfaces the class
 * implements. A static path builds the update check: it gathers license, installation id, tool
 * usage times, OS, Java and locale data into a query URL and a set of tags. dispatch routes text
 * commands to the frame controller, the worker pool or the UI thread, and disposeServices releases
 * the lifecycle, the caches and the pool.
 */
package com.miratra.norterex;

import com.miratra.git.core.executable.CgGitExecutable;
import com.miratra.q.core.prop.QPropDescB;

import java.io.IOException;
import java.nio.file.Files;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.function.Supplier;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.LocalGitRepository;
import norterex.StoredRepository;
import norterex.PasswordCache;
import norterex.SvnExecutable;
import norterex.LocalHgRepository;
import norterex.AuthenticationCache;
import norterex.SvnExecutableProvider;
import norterex.MainMenuBar;
import norterex.SvnSettings;
import norterex.GeneralSettings;
import norterex.RepositoryLabels;
import norterex.UpdateCheckInfo;
import norterex.UpdateLog;
import norterex.UpdateManager;
import norterex.OperatingSystem;
import norterex.ControlPair;
import norterex.DebugFlags;
import norterex.JavaVersion;
import norterex.BooleanFlag;
import norterex.StringHelpers;
import norterex.Settings;
import norterex.ScheduledTask;
import norterex.Assertions;
import norterex.WrappedException;
import norterex.ContextMenuFactory;
import norterex.ActionMenuBuilder;
import norterex.ResourceManager;
import norterex.GravatarProvider;
import norterex.SecretValue;
import norterex.SecretAccess;
import norterex.RepoOpener;
import norterex.DialogParent;
import norterex.Dispatcher;
import norterex.ImageCache;
import norterex.SwtImageProvider;
import norterex.Dialogs;
import norterex.ApplicationWindow;
import norterex.ExitAction;
import norterex.ExecutionContextImpl;
import norterex.SettingsHolder;
import norterex.BackgroundContext;
import norterex.LicenseDetails;
import norterex.LicenseState;
import norterex.LicenseUpdater;
import norterex.LicenseValidator;
import norterex.AdviceList;
import norterex.PendingNotifications;
import norterex.WorkerPool;
import norterex.StartupInfo;
import norterex.UpdateInstaller;
import norterex.Lifecycle;
import norterex.LogFactory;
import norterex.BinaryDetector;
import norterex.CommitTemplates;
import norterex.DefaultPathFilter;
import norterex.RemoteCommandFactory;
import norterex.GitExecutableFactory;
import norterex.MainFrameController;
import norterex.RemoteStateUpdater;
import norterex.PreferencesOpener;
import norterex.UiStateSettings;
import norterex.GitExecutableSetting;
import norterex.LoggingSettings;
import norterex.ApplicationContext;
import norterex.AboutAction;
import norterex.AboutDialogController;
import norterex.SearchPathFilter;
import norterex.IdleScheduler;
import norterex.TempDirectory;
import norterex.ProcessOptionsFactory;
import norterex.BetaInfo;
import norterex.DistributedReviewLicense;
import norterex.RepositoryGrouping;
import norterex.RepositoryFinder;
import norterex.ContextProvider;
import norterex.TaskRunner;
import norterex.RepositoryContext;
import norterex.ExecutableLauncherPage;
import norterex.StatusService;
import norterex.EventBus;
import norterex.DefaultEventBus;
import norterex.UpdateService;
import norterex.RemoteCommandResolver;
import norterex.FileSystemMode;
import norterex.ProgressDisplay;
import norterex.OpenTarget;

/**
 * Application level bridge object that provides different services to context classes.
 */
public final class NorteRexHost implements SvnExecutableProvider, GitExecutableFactory, ApplicationContext, RepositoryFinder, Dispatcher, norterex.Plugins {
    /**
     * Fixed once, when the class loads, from the beta state of the build: 10 on beta builds and 30
     * otherwise.
     */
    public static final int CHANNEL_DEPENDENT_LIMIT = BetaInfo.getInstance().isBeta() ? 10 : 30;
    /** The usage-statistics invocation the startup records ("started"). */
    public static final String STARTUP_MARKER = "started";

    /**
     * Default false. The constructor reads it once to choose how binary files are detected: true
     * gives a detector built with 8000 and true, false gives one built with 524288.
     */
    private static final com.miratra.q.core.prop.BooleanProperty gitCompatibleBinaryDetection = new @QPropDescB(
            key = "compare.gitCompatibleBinaryDetection",
            def = false,
            desc = "Set to `true` to make the file type detection (text or binary) similar to Git's.",
            needsRestart = false) GitCompatibleBinaryDetectionProperty();

    private final GravatarProvider gravatarProvider;
    private final com.miratra.sc.application.Application application;
    private final DistributedReviewLicense licenseSource;
    /**
     * The settings root. Most of the other services are built from it, and several getters return
     * parts of it read at call time.
     */
    final ApplicationSettings appContext;
    private final Lifecycle lifecycle;
    private final ApplicationWindow mainWindow;
    private final com.miratra.sc.application.ServiceHub serviceHub;
    final UpdateManager updater;
    private final PasswordCache passwordCache;
    private final PreferencesAccess preferences;
    private final AuthenticationCache authCache;
    private final com.miratra.dvcs.transport.ssh.DefaultSshClientFactory sshFactory;
    private final EventBus eventBus;
    private final PersistenceManager persistence;
    private final LicenseUpdater environment;
    private final AdviceList advices;
    /**
     * The only instance field created at its declaration rather than in the constructor. It owns
     * no other service and depends on none.
     */
    private final PendingNotifications pendingNotifications = new PendingNotifications();
    private final WorkerPool workerPool;
    /**
     * Despite its name, this is the BackgroundContext that runs work off the UI thread.
     * getBackgroundExecutor submits tasks to it, and the resolvers, the SSH factory and the SVN
     * and Git executables receive it.
     */
    final BackgroundContext proxySettings;
    /**
     * Passed to both RemoteCommandResolver instances, the shared one and the one built per Git
     * executable. The worker pool does not use it; it is sized by processor count.
     */
    private final int threadCount;
    private final StartupInfo startupInfo;
    /**
     * One controller serves several roles: RepoContext takes it three times, MainMenuBar three
     * times, and getGitService, getAccessHub and getMainFrameManager all return it.
     */
    final MainFrameController accessHub;
    /**
     * Created once as true and shared by every GitExecutionContext that createGitExecutable
     * builds.
     */
    private final BooleanFlag fileLocker;
    /**
     * The repository context (RepoContext). Do not confuse it with the local MainActionRegistry in
     * the constructor, which is stored as avatarCache.
     */
    final RepoContext actionRegistry;
    /** What the Mercurial windows take from the application, see getHgContext. */
    private final norterex.HgApplicationContext hgContext;
    private final MainMenuBar menuBar;
    private final TaskRunner processFactory;
    private final AboutDialogController statusCache;
    private final IdleScheduler consoleLog;
    /**
     * One DefaultPathFilter shared by branchLoader and remoteBrowser and returned by
     * getHistoryService.
     */
    private final SearchPathFilter logger;
    private final RemoteStateUpdater branchLoader;
    private final RepoOpener remoteBrowser;
    private final CommitTemplates commitTemplates;
    private final RemoteCommandResolver remoteResolver;
    /**
     * Holds an unmodifiable view of the map the constructor received, so changes made through this
     * field are rejected.
     */
    private final Map settingsMap;
    private final CommercialLicenseNag regionInfo;
    private final com.miratra.sc.application.PlatformTools platformTools;
    /**
     * Holds the MainActionRegistry made in the constructor, typed here as a ContextProvider.
     */
    private final ContextProvider avatarCache;

    @NotNull
    public static UpdateCheckInfo createUpdateInfo(@Nullable final LicenseDetails license, @NotNull final MainSettings appContext, @NotNull final CommercialLicenseNag regionInfo) {
        final LicenseState installationData = appContext.getInstallationData();
        // Must run before the hash and mach lines below, because both read the installation uid,
        // and buildLicenseKey pads a missing uid with zeros instead.
        ensureUid(installationData);
        final BetaInfo eap = BetaInfo.getInstance();
        // For example, a registered license gives "check", while an unregistered license or no
        // license gives "checking".
        final String stage = ((license != null && license.isRegistered()) ? "check" : "checking");
        // Without a license, both hash and mach fall back to the word "initial". With a license, a
        // null description becomes the empty string.
        final String hash = (license != null) ? StringHelpers.nullToEmpty(LicenseState.getLicenseDescription(installationData, license)) : "initial";
        final String mach = (license != null) ? buildLicenseKey(license, installationData) : "initial";
        // Two encoded constants are decoded into a pair that is passed unchanged into the
        // UpdateCheckInfo.
        final ControlPair decodedPair = new ControlPair(com.miratra.q.io.IoCodec.decode("8iS-yHnFd-sBAXV-qHg9E-ujzon-bUN2M-e92bE-NFMJ3-xgWy8-f<lmC-FELGM-7JFY8-1ctYC-e5Vs5-Pofns-VFDgs-mhEu>-xjdzO-3dxsh-N4qsF-Fx6Hd-6aZ2K-ZbiaD-k15PT-0eGB3-cfwCE-x4>RC-V<qtO-6rwYk-4WIAO-04GRa->wqsp-deJkG-665Yg-kXRba-KrItV->7zsA-gbIH1-qtbNQ-PuywU-FRm7d-SNJHr-eJgiu-Fh<Yf-g6IRW-lXSHB-AUF42-ErvjH-stj2A-ZA5OB-Q3bJK->PqNM-bF95l-Th56u-hnQBf-ex3Wj-zkYS0-iOkrI-hrXWe-tptln-vqg9y-f7UYH-ocE83-Q4n4I-KlRhE-WA65C-Q8z7W-BLQ7x-k9L2C-SzCkT-EN<8s-BKVdS-bKmJm-XxIYv-hVaQf-5vfvR-w<tcR-ceUIs-hQL7H-vlyq8-I5HYP-aaUaa-s8n0a->lBcY-1>8Lc-91Pxr-5y2ti-nNDlO-B2j4f-lgQJO-tdKwr-Ew2zq-OyFj5-5Hcq8-4c2xf-ukFVD-w4RIP-<sqOI-aNhjt-NZIoe-y8P8O-Z26pM-vYQjx-cRxlL-ywzQ2-pB3Us->sc1M-0vFDo-ENRUd-AjzHv-wpszE-KcEwq-xCNGc-z2<GT-0yLQd-er6c7-L9Mh7-kWWtf-Vknji-CIJIR->lOo9-IiHVE-gOHwT-mmu<w-VAmzr-QnGyP-bmtWP-dzL20-aV41z-jKzkB-7U76w-ua>ZY-t5mBx-oJ612-EPp>W-9LVp9-IF8CR"),
                com.miratra.q.io.IoCodec.decode("2X-ADWNN-3OhOV-A<OM9-Pf1In-2FwrD-ImzqS-<BOSU-EPmXn-E55LI-phxBO-OSDPh-qN<i5-pbZDU-DQJ<a-Cqhjc-wndz5-p4W6a-KVhTI-Ouhb0-MCqks-ljVWg-TLHqi-BvpTw-om3Jq-75ejI-LHnO<-veYQC-Vzr1m-6eQAY-WurqO-qRUw6-F>gXb-A<LPc-mPb1>-DWqnp-si>NQ-4e<7H-sI0Vm->reSL-sQWK3-GW7SW-loKja-cml2q-jUnJ5-JTR0D-5txsN-sJLCl-w3Xxw-Rw17X-O2nTA-Y8fYJ-MYFAO-RgW2F-T7xBC-szCzk-JTq4S-t>vUV-jzpbw-jcevZ-n<wAk-<xC<L-<ery4-G>mOA-5>oZE-GoJwh-UU2rf-<R01F-PwXpf"));
        final UsageTracker asUsage = appContext.getUsageStatistics();
        final URL updateUrl = buildUpdateUrl(hash, mach, RepositoryLabels.getUserId(), license, eap, asUsage, appContext, regionInfo, appContext.getLoggingSettings());
        final Set<String> checkOSlist = new HashSet<>();
        // Windows is reported as "win"; every other system is reported by its own id.
        checkOSlist.add((OperatingSystem.CURRENT == OperatingSystem.WINDOWS) ? "win" : OperatingSystem.CURRENT.getId());
        checkOSlist.add("update-check-v2");
        checkOSlist.add("i18n-v2");
        if (license != null && DistributedReviewLicense.hasReviewAddOn(license)) {
            checkOSlist.add("license-dreview");
        }
        // Each tool tag below is added when its last-use timestamp is positive, that is, used at
        // any time. This differs from the URL flags, which only count use within 60 or 90 days.
        if (asUsage.getLastGitUsage() > 0L) {
            checkOSlist.add("runtime-git");
        }
        if (asUsage.getLastHgUsage() > 0L) {
            checkOSlist.add("runtime-hg");
        }
        if (asUsage.getLastSvnUsage() > 0L) {
            checkOSlist.add("runtime-svn");
        }
        if (asUsage.getLastReviewUsage() > 0L) {
            checkOSlist.add("runtime-dreview");
        }
        if (asUsage.getLastDgUsage() > 0L) {
            checkOSlist.add("runtime-deepgit");
        }
        if (license != null && license.isLifelong()) {
            checkOSlist.add("life-long-update");
        }
        // On Java 9 or later both java-8 and java-9 are added, because the checks are independent.
        if (JavaVersion.isAtLeast("1.8")) {
            checkOSlist.add("java-8");
        }
        if (JavaVersion.isAtLeast("1.9")) {
            checkOSlist.add("java-9");
        }
        if (regionInfo.isCommercialUser()) {
            checkOSlist.add("region-cn");
        }
        // For example, build 1234 adds the tag "build-1234".
        checkOSlist.add("build-" + BetaInfo.getInstance().getBuildNumber());
        checkOSlist.add("version-" + BetaInfo.getInstance().getVersion());
        // The machine id goes into the result only when a license is present; without one that
        // argument is null even though mach holds "initial".
        return new UpdateCheckInfo(updateUrl, eap, hash, checkOSlist, (license != null) ? mach : null, RepositoryLabels.getProductName(), appContext.getUpdateSettings(), appContext.getSettingsHolder(), stage, decodedPair);
    }

    @NotNull
    public static com.miratra.sc.application.ServiceHub createServices(@NotNull final com.miratra.sc.application.Application application, final int threadCount, @Nullable final ApplicationWindow mainWindow) {
        return new HostServices(application, mainWindow, threadCount);
    }

    public NorteRexHost(
            @NotNull final com.miratra.sc.application.Application application,
            @NotNull final DistributedReviewLicense licenseSource,
            @NotNull final LicenseUpdater environment,
            @NotNull final LicenseValidator credentialsStore,
            @NotNull final StartupInfo startupInfo,
            @NotNull final ApplicationSettings appContext,
            @NotNull final AdviceList advices,
            final int threadCount,
            @NotNull final Map settingsMap,
            @NotNull final BackgroundContext proxySettings,
            @NotNull final Lifecycle lifecycle,
            @Nullable final CommercialLicenseNag regionInfo,
            @NotNull final com.miratra.sc.application.PlatformTools platformTools,
            @NotNull final Display display
    ) {
        // These plain fields are set before `this` is handed to other constructors below, so any
        // getter reached through `this` during construction already returns them. Fields assigned
        // later are still null at that point.
        this.application = application;
        this.licenseSource = licenseSource;
        this.environment = environment;
        this.advices = advices;
        // The background jobs of the application (loading, comparing, downloading) share one pool.
        this.workerPool = new WorkerPool(Runtime.getRuntime().availableProcessors());
        this.proxySettings = proxySettings;
        this.appContext = appContext;
        this.lifecycle = lifecycle;
        this.threadCount = threadCount;
        this.startupInfo = startupInfo;
        // Changes the caller later makes to the original map still show through this view.
        this.settingsMap = Collections.unmodifiableMap(settingsMap);
        this.regionInfo = regionInfo;
        this.platformTools = platformTools;

        final MainActionRegistry actionRegistry = new MainActionRegistry(appContext);
        // Changed key strokes reach the open windows, which take them from the registry again.
        actionRegistry.getMenu().addRefreshListener(() -> appContext.getSettingsStore().refresh("settings.preferences.accelerators"));
        this.avatarCache = actionRegistry;

        final MainSettings mainSettings = appContext.getMainSettings();
        final LicenseState mainAccount = mainSettings.getInstallationData();
        // Pairs the license source with this installation's data. It goes to both
        // PersistenceManager and RepoContext.
        final AccountLicenseSource mainLicenseSource = new AccountLicenseSource(licenseSource, mainAccount);
        this.persistence = new PersistenceManager(mainLicenseSource, mainSettings, new HostDeepGitContext(this));
        final ToolsMenuContributor toolsMenuContributor = new ToolsMenuContributor(this, new ExecutionContextImpl());
        // The window is built on the UI thread through syncCall, and a null result is rejected at
        // once.
        this.mainWindow = Assertions.checkNotNull(ResourceManager.syncCall(() -> new ApplicationWindow(toolsMenuContributor, appContext.getRemoteConfig(), display)));
        // This must follow the window, because the hub is built with it. The updater on the next
        // line needs the hub, and it also reads licenseSource, appContext, regionInfo and
        // workerPool, all of which are assigned above.
        this.serviceHub = NorteRexHost.createServices(application, threadCount, this.mainWindow);
        this.updater = this.createUpdater(proxySettings, this.serviceHub);
        this.preferences = new PreferencesAccess(appContext.getStatusModel());
        // The lambda reads the Git executable setting each time it is called, so a changed
        // executable path reaches the password cache without rebuilding it.
        this.passwordCache = new PasswordCache(() -> mainSettings.gitExecutableSetting().getExecutable(), this.preferences);
        this.authCache = new AuthenticationCache(new ProviderBackedFileSource(this, mainSettings));

        this.processFactory = new PreferencesOpener(this);
        this.sshFactory = new com.miratra.dvcs.transport.ssh.DefaultSshClientFactory(proxySettings);
        this.eventBus = new DefaultEventBus(appContext.getWorkspaceSettings());
        this.accessHub = new MainFrameController(this, credentialsStore);
        this.statusCache = new AboutDialogController(application, licenseSource, mainAccount, proxySettings, environment, this.serviceHub);
        // The property is read only here, so the chosen detector is fixed for the life of this
        // host.
        final BinaryDetector processCache = NorteRexHost.gitCompatibleBinaryDetection.getValue()
                ? new BinaryDetector(8000, true)
                : new BinaryDetector(524288);

        this.fileLocker = new BooleanFlag(true);
        this.logger = new DefaultPathFilter();
        // branchLoader and remoteBrowser share the column state and the path filter, so both see
        // the same filter instance.
        this.branchLoader = new RemoteStateUpdater(this, appContext.getRemoteConfig().getColumnState(), this.accessHub, this.persistence, this.logger);
        this.remoteBrowser = new RepoOpener(this.accessHub, proxySettings, this, appContext.getRemoteConfig().getColumnState(), appContext.getHostingProviders(), appContext.getRemoteConfig().createTableSettings(), this.logger);
        final TextComponentSettings textSettings = new TextComponentSettings(proxySettings, mainSettings.getTextSettings(), appContext.getSettingsStore());
        // Like the window, the gravatar provider is created on the UI thread and rejected if null.
        this.gravatarProvider = Assertions.checkNotNull(ResourceManager.syncCall(() -> new GravatarProvider(mainSettings.getSettingsHolder(), mainSettings.getSecrets(), display, application)));
        // Applies the stored setting once now, then again each time the gravatar preference key
        // changes.
        this.applyGravatar(this.gravatarProvider);
        appContext.getSettingsStore().addListener("settings.preferences.gravatar", settings -> this.applyGravatar(this.gravatarProvider));
        this.consoleLog = new IdleScheduler(proxySettings);

        this.commitTemplates = new CommitTemplates();

        // This shared resolver is what getTaskService returns. createGitExecutable builds a
        // separate resolver on each call.
        this.remoteResolver = new RemoteCommandResolver(
                this.sshFactory,
                mainSettings.getSshSettings(),
                this.eventBus,
                TempDirectory.getTempDir(),
                threadCount,
                mainSettings.getSettingsHolder(),
                mainSettings.getSecrets(),
                proxySettings,
                application,
                this.advices
        );

        // Needs accessHub, passwordCache, persistence, gravatarProvider, branchLoader and
        // remoteBrowser, so it comes after all of them. It receives accessHub three times,
        // commitTemplates twice and `this` twice.
        this.actionRegistry = new RepoContext(
                appContext,
                this.accessHub,
                this.accessHub,
                this.accessHub,
                this.passwordCache,
                this.persistence,
                this.gravatarProvider,
                processCache,
                this.branchLoader,
                this.remoteBrowser,
                this,
                textSettings,
                mainSettings,
                lifecycle,
                this,
                appContext.getWorkspaceSettings(),
                this.commitTemplates,
                this.commitTemplates,
                mainLicenseSource,
                this.licenseSource,
                settingsMap,
                this.avatarCache,
                appContext.getFileSettings()
        );
        // Takes the finished RepoContext, so it must follow it.
        this.hgContext = new norterex.HgApplicationContext(appContext, this.actionRegistry, this.proxySettings, this.advices);
        this.menuBar = new MainMenuBar(this.persistence, this.branchLoader, this.remoteBrowser, appContext, this, this.gravatarProvider, this.accessHub, this.accessHub, processCache, textSettings, mainSettings, this.authCache, lifecycle, this, this.accessHub, appContext.getWorkspaceSettings(), this.avatarCache);

        final LicenseDetails license = this.licenseSource.getLicense();
        // The license is dereferenced directly here, so getLicense must not return null. The
        // environment check runs only for professional licenses that are not evaluations.
        if (license.isProfessional() && !license.isEvaluation()) {
            this.environment.check(this.advices);
        }

        // Stamps the file settings with the same license key the update URL uses, the license
        // description, the build number, and the OS name and version, url-encoded and lower-cased.
        appContext.getFileSettings().setIdentity(
                buildLicenseKey(license, mainAccount),
                LicenseState.getLicenseDescription(mainAccount, license),
                BetaInfo.getInstance().getBuildNumber(),
                NorteRexHost.normalizeParam(Settings.OS_NAME),
                NorteRexHost.normalizeParam(Settings.OS_VERSION));
    }

    @Override
    @NotNull
    public CgGitExecutable createGitExecutable(final boolean backgroundJob, @NotNull final DialogParent parent) {
        final DialogParent dialogParent = backgroundJob ? null : parent;
        final norterex.SshSettings sshConfig = this.appContext.getMainSettings().getSshSettings();
        final GitExecutableSetting fileSystemConfig = this.appContext.getMainSettings().gitExecutableSetting();
        final SettingsHolder settingsHolder = this.appContext.getMainSettings().getSettingsHolder();
        final SecretValue secrets = this.appContext.getMainSettings().getSecrets();
        final RemoteCommandResolver remoteCommandResolver = new RemoteCommandResolver(this.sshFactory, sshConfig, this.eventBus, TempDirectory.getTempDir(), this.threadCount, settingsHolder, secrets, this.proxySettings, this.application, this.advices);
        final ProcessOptionsFactory remoteCommandRunner = RemoteCommandFactory.create(
                backgroundJob,
                this.appContext.getWorkspaceSettings(),
                fileSystemConfig,
                this.appContext.getHostingProviders(),
                remoteCommandResolver,
                parent);
        final GitExecutionContext session = new GitExecutionContext(this.fileLocker, this.processFactory, dialogParent);
        return new CgGitExecutable(fileSystemConfig.getExecutable(), this.settingsMap, this.proxySettings, remoteCommandRunner, session);
    }

    @Override
    public SvnExecutable resolve(@Nullable final DialogParent dialogParent) {
        final SvnSettings svnSettings = this.appContext.getMainSettings().getSvnSettings();
        return new SvnExecutable(svnSettings.getExecutablePath(), this.proxySettings);
    }

    @Override
    @NotNull
    public ApplicationWindow getNotificationCenter() {
        return this.mainWindow;
    }

    @Override
    @NotNull
    public UpdateService getUpdateService() {
        // Returns a new DefaultUpdateService on each call rather than a shared one.
        return new DefaultUpdateService(this);
    }

    @Override
    @NotNull
    public ApplicationSettings getLogService() {
        return this.appContext;
    }

    @Override
    @NotNull
    public StatusService getGitService() {
        return this.accessHub;
    }

    @Override
    @NotNull
    public RepositoryGrouping getHgService() {
        return this.appContext.getStatusModel();
    }

    @Override
    @NotNull
    public LicenseState getSvnService() {
        // The installation data of the main settings, which getLicenseState and getIdentity also
        // return.
        return this.appContext.getMainSettings().getInstallationData();
    }

    @Override
    @NotNull
    public BackgroundContext getRepositoryManager() {
        return this.proxySettings;
    }

    @Override
    @NotNull
    public DistributedReviewLicense getRepositoryList() {
        return this.licenseSource;
    }

    @Override
    @NotNull
    public UpdateManager getRepositoryStore() {
        return this.updater;
    }

    @Override
    @NotNull
    public SecretValue getRepositoryRegistry() {
        return this.appContext.getMainSettings().getSecrets();
    }

    @Override
    @NotNull
    public AboutDialogController getWorkspace() {
        return this.statusCache;
    }

    @Override
    @NotNull
    public com.miratra.sc.application.Application getApplicationSettings() {
        return this.application;
    }

    @Override
    @NotNull
    public LicenseUpdater getPreferenceStore() {
        return this.environment;
    }

    @Override
    @NotNull
    public com.miratra.sc.application.ServiceHub getResourceManager() {
        return this.serviceHub;
    }

    @Override
    @NotNull
    public TaskRunner getCommandRegistry() {
        return this.processFactory;
    }

    @Override
    @NotNull
    public IdleScheduler getBrowserService() {
        return this.consoleLog;
    }

    @Override
    @NotNull
    public WorkerPool getDiffService() {
        return this.workerPool;
    }

    @Override
    @NotNull
    public RepositoryFinder getMergeService() {
        // The host itself, whose findRepository decides between Git and Mercurial working trees.
        return this;
    }

    @Override
    @Nullable
    public ControlPair findRepository(@NotNull final Path folder) {
        final Path svnWorkingTree = LocalHgRepository.findWorkingTree(folder);
        final Path optionalPathSetting = this.appContext.getMainSettings().gitExecutableSetting().getExecutable();
        // With a Git executable configured, its own config path is used to find the tree root;
        // without one, FileSystemMode.DEFAULT_PATH is used.
        final Path gitWorkingTree = LocalGitRepository.findWorkingTreeRoot(folder, (optionalPathSetting != null) ? CgGitExecutable.getConfigForPath(optionalPathSetting) : FileSystemMode.DEFAULT_PATH);
        if (svnWorkingTree == null && gitWorkingTree == null) {
            return null;
        }
        if (svnWorkingTree != null && gitWorkingTree == null) {
            return new ControlPair(svnWorkingTree, false);
        }
        return new ControlPair(gitWorkingTree, true);
    }

    @Override
    @NotNull
    public GeneralSettings getTemplateService() {
        return this.appContext.getMainSettings();
    }

    @Override
    @NotNull
    public RemoteCommandResolver getTaskService() {
        return this.remoteResolver;
    }

    @Override
    @NotNull
    public SearchPathFilter getHistoryService() {
        return this.logger;
    }

    @Override
    @NotNull
    public Lifecycle getMainWindow() {
        return this.lifecycle;
    }

    @NotNull
    public StartupInfo getStartupInfo() {
        return this.startupInfo;
    }

    /**
     * The favourite repositories, offered in the application menu.
     */
    @NotNull
    public List<StoredRepository> getBookmarks() {
        // Builds a new list on each call, in the order the status model lists the repositories. It
        // is empty when none is marked as a favourite.
        final List<StoredRepository> favorites = new ArrayList<>();
        for (final StoredRepository repository : this.appContext.getStatusModel().getRepositories()) {
            if (repository.isFavorite()) {
                favorites.add(repository);
            }
        }
        return favorites;
    }

    /**
     * Where the version of the last start is kept, to tell the first start of a new version.
     */
    @NotNull
    public Path getStateFile() {
        return this.application.getSettingsDir().resolve("last-version.txt");
    }

    /**
     * The release notes that come with the installation (changelog.txt), null when there are none.
     */
    @NotNull
    public Supplier<String> getReleaseNotes() {
        // The file is read each time the supplier is called, not when this getter runs, so later
        // changes to the file are seen.
        return () -> readText(this.application.getApplicationRoot().resolve("changelog.txt"));
    }

    /**
     * What the updater reported about the last update: the log it left, which the start copies into
     * the settings directory; null when there is none.
     */
    @NotNull
    public Supplier<String> getUpdateState() {
        // Read anew on each call of the supplier, through readText.
        return () -> readText(this.application.getSettingsDir().resolve("updater-log.txt"));
    }

    @Nullable
    private static String readText(@NotNull final Path file) {
        if (!Files.isRegularFile(file)) {
            return null;
        }
        try {
            final String text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8).trim();
            return text.isEmpty() ? null : text;
        } catch (IOException e) {
            LogFactory.get("norterex.update").warn("could not read " + file, e);
            return null;
        }
    }

    public void scheduleUpdateCheck(@Nullable final Boolean enabled) {
        // Only Boolean.TRUE makes the checks interactive; null and FALSE both make them
        // non-interactive.
        this.updater.setInteractive(Boolean.TRUE.equals(enabled));
        final UpdateCheckCategory category = UpdateCheckCategory.create(BetaInfo.getInstance(), this.licenseSource.getLicense());
        final ScheduledTask updateCheckTask = new UpdateCheckTask(this, true, new Boolean[]{enabled}, category);
        // The default is 28800 seconds, which is 8 hours.
        int intervalSecs = 28800;
        // the interval may only be customized together with an overridden update URL
        if (hasUpdateUrlOverride()) {
            // The setting is read with the bounds 1 and Integer.MAX_VALUE, and the current
            // interval as its default.
            intervalSecs = Settings.getInt("updateCheck.intervalSecs", 1, Integer.MAX_VALUE, intervalSecs);
        }
        // The long literal keeps the product from overflowing an int. For example, 28800 * 1000L
        // gives 28,800,000 ms, while a configured Integer.MAX_VALUE would overflow if multiplied
        // as int.
        updateCheckTask.setIntervalMillis(intervalSecs * 1000L);
        updateCheckTask.start();
    }

    public void reportMissingDvcs(final String id, final DialogParent dialogParent) {
        // The message is shown under the given id, with no option to skip it in future.
        Dialogs.showMessage("sgApplicationNoDvcsToolsConfigured", id, "Neither Git nor Mercurial command line tools are configured.", "Depending on what repository you want to configure, you need to configure them in the preferences.", false, dialogParent);
    }

    public RepoContext getActionRegistry() {
        return this.actionRegistry;
    }

    /**
     * What the Mercurial windows take from the application: the repositories are opened from its
     * pool, and the log and blame windows of a repository get its history context.
     */
    @NotNull
    public norterex.HgApplicationContext getHgContext() {
        return this.hgContext;
    }

    @NotNull
    public ApplicationSettings getAppContext() {
        return this.appContext;
    }

    @NotNull
    public PersistenceManager getPersistence() {
        return this.persistence;
    }

    /**
     * Holds the process-wide singleton captured when the host is built, so every host shares the
     * same ref states.
     */
    private final norterex.RepositoryRefStates repositoryStates = norterex.RepositoryRefStates.getInstance();

    /**
     * The ref state of each repository, by its root.
     */
    @NotNull
    public norterex.RepositoryRefStates getRepositoryStates() {
        return this.repositoryStates;
    }

    @NotNull
    public com.miratra.dvcs.transport.ssh.DefaultSshClientFactory getSshFactory() {
        return this.sshFactory;
    }

    @NotNull
    public EventBus getEventBus() {
        return this.eventBus;
    }

    @NotNull
    public TaskRunner getProcessFactory() {
        return this.processFactory;
    }

    @NotNull
    public MainFrameController getAccessHub() {
        return this.accessHub;
    }

    @NotNull
    public ContextMenuFactory createMenuBuilder() {
        // Each call of the returned factory builds a new menu for the given shell. The update,
        // launcher and about items are created anew, and the active window is read at build time.
        return (final Shell shell) -> {
            final ActionMenuBuilder menuCreator = new ActionMenuBuilder(false, shell);
            menuCreator.addItem(this.getUpdateService().createMenuItem());
            menuCreator.refreshEmptyState();
            menuCreator.addItem(ExecutableLauncherPage.createPage(this.processFactory, ResourceManager.getInstance().getActiveWindow()));
            menuCreator.addItem(AboutAction.create(this.statusCache, ResourceManager.getInstance().getActiveWindow()));
            menuCreator.refreshEmptyState();
            menuCreator.addItem(ExitAction.create(this, "Exit " + RepositoryLabels.getProductName(), "Exit " + RepositoryLabels.getProductName() + "."));
            return menuCreator.getMenu();
        };
    }

    @NotNull
    public MainMenuBar getMenuBar() {
        return this.menuBar;
    }

    /**
     * Where advices and reminders (index locks, evaluation reminders...) are posted.
     */
    @NotNull
    public AdviceList getWorkerPool() {
        // Returns the same AdviceList as getNotifications and getCacheService.
        return this.advices;
    }

    @NotNull
    public AdviceList getNotifications() {
        return this.advices;
    }

    /**
     * Notifications that wait until the main window shows them.
     */
    @NotNull
    public PendingNotifications getPendingNotifications() {
        return this.pendingNotifications;
    }

    /**
     * Opens repositories and views on request, e.g. for the command line or other instances.
     */
    @NotNull
    public MainFrameController getMainFrameManager() {
        return this.accessHub;
    }

    /**
     * The receiver of the commands of the command server, the menus and the startup checks.
     */
    @NotNull
    public Dispatcher getDispatcher() {
        // This and the three getters that follow all return the host itself, so commands from any
        // of them reach dispatch.
        return this;
    }

    @NotNull
    public Dispatcher getStatusProvider() {
        return this;
    }

    @NotNull
    public Dispatcher getLogProvider() {
        return this;
    }

    @NotNull
    public Dispatcher getHistoryProvider() {
        return this;
    }

    /**
     * The provider the application's images are loaded with.
     */
    @NotNull
    public SwtImageProvider getIconProvider() {
        return ImageCache.getProvider();
    }

    /**
     * Path commands open the repository of the path (the log window for "log"); "open" carries out
     * the request of a second start; "activate" brings the application to the front, "quit"
     * and "shutdown" close all its windows, which ends the application, "preferences" opens them;
     * "startupComplete" removes the mark of the start. Other commands ("notifications",
     * "settingsChanged") have no receiver here and are only logged.
     */
    @Override
    public void dispatch(@NotNull final String command, @Nullable final String argument) {
        // An unknown command is only logged; it throws nothing and changes no state.
        switch (command) {
            case "browse":
            case "diff":
            case "file":
            case "tree":
            case "history":
            case "search":
            case "status":
            case "log":
            case "merge":
                if (argument != null) {
                    // Runs on the worker pool, so the caller is not blocked while the repository
                    // opens. Only "log" passes true; a null argument is ignored.
                    this.workerPool.execute(() -> this.accessHub.startWithRepository(argument, "log".equals(command)));
                }
                break;
            case "open":
                if (argument != null) {
                    final OpenRequest request = OpenRequest.fromLine(argument);
                    final String path = request.getPath();
                    // Log, blame and DeepGit requests with a path are tried as a command first, as
                    // at the start; anything else reaches the running windows like a second launch.
                    this.workerPool.execute(() -> {
                        // The conditions short-circuit in order, so openPathWithSelection runs
                        // only with a non-null path and a target other than project. setFilter can
                        // receive a null path.
                        if (request.getTarget() == OpenTarget.project || path == null
                            || !this.accessHub.openPathWithSelection(path, request, ProgressDisplay.DEFAULT)) {
                            this.accessHub.setFilter(path);
                        }
                    });
                }
                break;
            case "startupComplete":
                // The marker is removed first and then written out with sync(true), so the next
                // start no longer finds it.
                this.appContext.getFileSettings().removeInvocations(STARTUP_MARKER);
                this.appContext.getFileSettings().sync(true);
                break;
            case "activate":
                ResourceManager.runInUi(() -> {
                    final Shell[] shells = this.mainWindow.getDisplay().getShells();
                    // Guards against a display that has no shells yet. Only the first shell the
                    // display returns is activated.
                    if (shells.length > 0) {
                        shells[0].forceActive();
                    }
                });
                break;
            case "quit":
            case "shutdown":
                ResourceManager.runInUi(() -> {
                    for (final Shell shell : this.mainWindow.getDisplay().getShells()) {
                        // Skips disposed shells, because SWT throws when close is called on a
                        // disposed widget.
                        if (!shell.isDisposed()) {
                            shell.close();
                        }
                    }
                    // A later start waits for this process to end and release the instance lock.
                    if ("shutdown".equals(command)) {
                        // Runs after all shells are asked to close; "quit" stops at closing them.
                        AppLifecycle.shutdown();
                    }
                });
                break;
            case "preferences":
                // Opens the preferences on the UI thread with no category selected, over the
                // active window.
                this.processFactory.runOnUi(() -> this.processFactory.openCategory(null, ResourceManager.getInstance().getActiveWindow()));
                break;
            default:
                LogFactory.get("norterex.dispatch").info("no receiver for command '" + command + "'");
                break;
        }
    }

    public RemoteStateUpdater getBranchLoader() {
        return this.branchLoader;
    }

    public RepoOpener getRemoteBrowser() {
        return this.remoteBrowser;
    }

    /** Where clones are started: the opener of repositories. */
    @NotNull
    public norterex.CloneHandler getRepositoryGroups() {
        return this.remoteBrowser;
    }

    public CommitTemplates getCommitTemplates() {
        return this.commitTemplates;
    }

    @NotNull
    public CommercialLicenseNag getRegionInfo() {
        return this.regionInfo;
    }

    @NotNull
    public com.miratra.sc.application.PlatformTools getPlatformTools() {
        return this.platformTools;
    }

    @NotNull
    public GravatarProvider getGravatarProvider() {
        return this.gravatarProvider;
    }

    /**
     * Ends the lifecycle, then clears the password and authentication caches, and shuts the worker
     * pool down last. The windows and the event bus are left alone.
     */
    void disposeServices() {
        this.lifecycle.shutdown();
        this.passwordCache.dispose();
        this.authCache.clear();
        this.workerPool.shutdown();
    }

    public ContextProvider getActionContext() {
        return this.avatarCache;
    }

    // The application services the repository contexts use.

    /** The application window; the tool windows of the repository contexts belong to it. */
    @NotNull
    public ApplicationWindow getProperties() {
        return this.mainWindow;
    }

    /** The host is where the application's plugins are found. */
    @NotNull
    public norterex.Plugins getPlugins() {
        return this;
    }

    /** Where the notices and advices of the repository contexts go. */
    @NotNull
    public AdviceList getCacheService() {
        return this.advices;
    }

    /** Runs work off the UI thread. */
    @NotNull
    public BackgroundContext getActionSet() {
        return this.proxySettings;
    }

    @NotNull
    public norterex.Layout getLayout() {
        return this.mainWindow.getLayout();
    }

    /** The installation data, which also identifies this installation. */
    @NotNull
    public LicenseState getLicenseState() {
        // Returns the same installation data as getIdentity and getSvnService.
        return this.getSvnService();
    }

    @NotNull
    public LicenseState getIdentity() {
        return this.getSvnService();
    }

    /** The pool the background jobs of the application share. */
    @NotNull
    public WorkerPool getTaskExecutor() {
        return this.workerPool;
    }

    @NotNull
    public com.miratra.sc.application.AppBrowser getAppBrowser() {
        // Adapts Browser.openUrl to the AppBrowser interface by method reference.
        return norterex.Browser::openUrl;
    }

    /** The application, which can be restarted or ended. */
    @NotNull
    public com.miratra.sc.application.AppSettings getAppSettings() {
        return this.serviceHub;
    }

    /**
     * Runs a task off the UI thread; its result is then run on the UI thread over the main window.
     */
    @NotNull
    public norterex.BackgroundExecutor getBackgroundExecutor() {
        // The task runs on the background context with no progress monitor. Its two checked
        // failures become a Result that shows an error dialog, and String.valueOf turns a null
        // message into "null". Any other exception is not caught here. A null result shows
        // nothing.
        return (title, text, task) -> this.proxySettings.execute(() -> {
            norterex.Result result;
            try {
                result = task.execute(norterex.ProgressMonitor.NONE);
            } catch (norterex.OperationFailedException | norterex.MissingCredentialsException e) {
                result = parent -> Dialogs.showError(null, title, String.valueOf(e.getMessage()), text, false, parent);
            }
            if (result != null) {
                // The lambda below needs an effectively final variable, and result is assigned in
                // two places.
                final norterex.Result finalResult = result;
                // Runs later on the UI thread, over the main window's dialog parent.
                ResourceManager.runAsync(() -> finalResult.runInEdt(this.mainWindow.getDialogParent()));
            }
        });
    }

    private void applyGravatar(final GravatarProvider gravatarProvider) {
        // Gravatars are enabled only when the setting is Boolean.TRUE; a null setting disables
        // them.
        gravatarProvider.setEnabled(Boolean.TRUE.equals(this.appContext.getMainSettings().licenseSettings().getGravatarEnabled()));
    }

    private UpdateManager createUpdater(final BackgroundContext proxySettings, final com.miratra.sc.application.ServiceHub serviceHub) {
        final BetaInfo buildInfo = BetaInfo.getInstance();
        final LicenseDetails license = this.licenseSource.getLicense();
        final MainSettings mainSettings = this.appContext.getMainSettings();
        final UpdateCheckInfo updateUrls = createUpdateInfo(license, mainSettings, this.regionInfo);
        // Null when the update URL is overridden. Otherwise the changelog address gets an "-eap"
        // suffix on beta builds.
        final String changesUrl = hasUpdateUrlOverride() ? null : "https://www.vendor.example/norterex/changelog" + ((BetaInfo.getInstance().isBeta()) ? "-eap" : "") + ".txt";
        final UpdateLog updateLog = new UpdateLog(license.getKey(), buildInfo, mainSettings.getUpdateSettings(), mainSettings.getSettingsHolder(), new SecretAccess(this.appContext.getMainSettings().getSecrets()), proxySettings);
        // The empty build leaves the prefix ending in "&build=", so the installer can append a
        // build number.
        final String downloadUrlPrefix = getDownloadUrl(buildLicenseKey(license, this.getSvnService()), "");
        final UpdateInstaller updateInstaller = new UpdateInstaller(this.workerPool, serviceHub, changesUrl, downloadUrlPrefix, updateLog, license, buildInfo);
        return new UpdateManager(updateInstaller, updateUrls, license.getUpdatesUntil(), updateLog, proxySettings, "https://vendor.example/updates/norterex/latest-" + BetaInfo.getInstance().getUpdateChannel());
    }

    /**
     * Where the installation with the given id downloads the given build.
     */
    @NotNull
    public static String getDownloadUrl(@Nullable final String id, @NotNull final String build) {
        // Neither value is encoded, and a null id is concatenated as the text "null".
        return "https://www.vendor.example/norterex/autoupdated?id=" + id + "&build=" + build;
    }

    private static boolean hasUpdateUrlOverride() {
        // Treats a non-null result of overrideUrl for a null input as a configured override.
        return UpdateManager.overrideUrl(null) != null;
    }

    /**
     * The professional branch is checked before the subscription branch. A professional
     * non-evaluation license gives 8 key characters plus 4 uid characters, 12 in total. A
     * subscription with a non-empty key gives 7 plus 4, 11 in total. Anything else gives 10 uid
     * characters. Each part is truncated and then padded with '0' to its width, so a missing uid
     * becomes zeros.
     */
    private static String buildLicenseKey(@NotNull final LicenseDetails license, @Nullable final LicenseState installationData) {
        final String uid = (installationData != null) ? installationData.getUid() : null;
        if (license.isProfessional() && !license.isEvaluation()) {
            final StringBuilder sb = new StringBuilder();
            sb.append(StringHelpers.padAt(StringHelpers.truncate(license.getKey(), 8), 8, 0, '0'));
            sb.append(StringHelpers.padAt(StringHelpers.truncate(StringHelpers.nullToEmpty(uid), 4), 4, 0, '0'));
            return sb.toString();
        }
        if (license.isSubscription() && license.getKey().length() > 0) {
            final StringBuilder sb = new StringBuilder();
            sb.append(StringHelpers.padAt(StringHelpers.truncate(license.getKey(), 7), 7, 0, '0'));
            sb.append(StringHelpers.padAt(StringHelpers.truncate(StringHelpers.nullToEmpty(uid), 4), 4, 0, '0'));
            return sb.toString();
        }
        return StringHelpers.padAt(StringHelpers.truncate(StringHelpers.nullToEmpty(uid), 10), 10, 0, '0');
    }

    /**
     * Keeps an existing uid. Otherwise it hashes the user id bytes and renders the absolute value
     * in base 32, keeping at most 12 characters and turning a leading "0" into "1". If there is no
     * user id or hashing fails, the uid is "x" plus up to 11 digits of a random number. The result
     * is stored in the installation data.
     */
    private static void ensureUid(@NotNull final LicenseState installationData) {
        if (installationData.getUid() != null) {
            return;
        }
        final String userId = RepositoryLabels.getUserId();
        String id = null;
        if (userId != null) {
            try {
                id = StringHelpers.truncate(new BigInteger(com.miratra.common.io.IoUtils.computeHash(new com.miratra.common.io.ByteArraySource(userId.getBytes()))).abs().toString(32), 12);
                if (id.startsWith("0")) {
                    id = "1" + id.substring(1);
                }
            } catch (NoSuchAlgorithmException | NumberFormatException | IOException ex) {
            }
        }
        if (id == null) {
            id = "x" + StringHelpers.truncate(String.valueOf(Math.abs(new Random().nextLong())), 11);
        }
        installationData.setUid(id);
    }

    @NotNull
    private static URL buildUpdateUrl(@NotNull final String hash, @NotNull final String mach, @Nullable final String userId, @Nullable final LicenseDetails license, @NotNull final BetaInfo eap, @NotNull final UsageTracker asUsage, @NotNull final GeneralSettings appSettings, @NotNull final CommercialLicenseNag regionInfo, @NotNull final LoggingSettings logSettings) {
        try {
            final StringBuilder param = new StringBuilder();
            param.append("https://www.vendor.example/norterex/autoupdate?type=");
            appendParam(hash, param);
            param.append("&version=");
            appendParam(eap.getVersion(), param);
            param.append("&build=");
            appendParam(String.valueOf(eap.getBuildNumber()), param);
            param.append("&os=");
            appendParam(Settings.OS_NAME, param);
            param.append("&osv=");
            appendParam(Settings.OS_VERSION, param);
            param.append("&java=");
            appendParam(JavaVersion.getVersion(), param);
            final String gtk = ResourceManager.getGtkVersion();
            // The gtk key is added only when a non-empty version is reported.
            if (gtk.length() > 0) {
                param.append("&gtk=");
                appendParam(gtk, param);
            }
            final String locale = regionInfo.getLocale();
            if (locale != null) {
                param.append("&locale=");
                // For example, locale "en" with isConfigured true gives "&locale=cnen".
                if (regionInfo.isConfigured()) {
                    param.append("cn");
                }
                param.append(locale);
            }
            param.append("&bugtraces=");
            if (DebugFlags.DEBUGGING) {
                // In debug builds the value becomes "debugging-on" or "debugging-off"; otherwise
                // it is just "on" or "off".
                appendParam("debugging-", param);
            }
            appendParam(appSettings.isBugtracesEnabled() ? "on" : "off", param);
            param.append("&log=");
            param.append(logSettings.isEnabled() ? "on" : "off");
            param.append("&id=");
            appendParam(mach, param);

            final ControlPair<String, String> userKey = (userId != null) ? parseEmailAddress(userId) : null;
            if (userKey != null) {
                param.append("&user=");
                // Sends a hash of the local part plus the domain in clear, never the raw address.
                appendParam(hashUserId(userKey), param);
            }
            final ControlPair<String, String> licenseKey = (license != null) ? parseEmailAddress(license.getEmail()) : null;
            // The license domain is sent only when there is no user address or the two domains
            // differ.
            if (licenseKey != null && (userKey == null || !Objects.equals(userKey.second, licenseKey.second))) {
                param.append("&licenseDomain=");
                appendParam(licenseKey.second, param);
            }
            param.append("&lifelong=").append((license != null && license.isLifelong()) ? "on" : "off");

            final long now = System.currentTimeMillis();
            param.append(buildActivityFlag("git", asUsage.getLastGitUsage(), now, 60));
            param.append(buildActivityFlag("svn", asUsage.getLastSvnUsage(), now, 60));
            param.append(buildActivityFlag("hg", asUsage.getLastHgUsage(), now, 60));
            param.append(buildActivityFlag("dreview", asUsage.getLastReviewUsage(), now, 90));
            param.append(buildActivityFlag("dg", asUsage.getLastDgUsage(), now, 90));
            return new URL(UpdateManager.overrideUrl(param.toString()));
        } catch (MalformedURLException e) {
            throw new WrappedException(e);
        }
    }

    private static void appendParam(@Nullable final String value, @NotNull final StringBuilder url) {
        if (value == null) {
            return;
        }
        url.append(normalizeParam(value));
    }

    private static String normalizeParam(@NotNull final String value) {
        return StringHelpers.urlEncode(value).toLowerCase();
    }

    /**
     * The first parameter is the key name. The window is days * 24 * 3600 in int arithmetic, then
     * * 1000L in long. For example, 60 days gives 5,184,000,000 ms. A use strictly after now minus
     * that window gives "on", and a timestamp of 0 gives "off".
     */
    private static String buildActivityFlag(final String license, final long asUsage, final long now, final int days) {
        return "&" + license + "=" + (((asUsage > now - days * 24 * 3600 * 1000L) ? "on" : "off"));
    }

    /**
     * Splits a lower-cased address into user and domain; without a user part the whole text becomes the user.
     */
    @Nullable
    private static ControlPair<String, String> parseEmailAddress(@Nullable final String email) {
        if (email == null) {
            return null;
        }
        final String emailNormalized = email.toLowerCase(Locale.ROOT);
        // 64 is the character code of '@', and the split happens at the first one.
        final int atIndex = emailNormalized.indexOf(64);
        if (atIndex <= 0) {
            return new ControlPair<>(emailNormalized, "");
        }
        final String domain = emailNormalized.substring(atIndex + 1);
        final String user = emailNormalized.substring(0, atIndex);
        return new ControlPair<>(user, domain);
    }

    private static String hashUserId(@NotNull final ControlPair<String, String> emailPair) {
        final String domain = emailPair.second;
        final String user = emailPair.first;
        try {
            // "SHA" is the standard JCA name for SHA-1. Only the local part is hashed.
            final MessageDigest hash = MessageDigest.getInstance("SHA");
            hash.reset();
            hash.update(user.getBytes(StandardCharsets.UTF_8));
            byte[] digest = hash.digest();
            // Keeps the first 8 bytes of the digest, which then become one long rendered in hex.
            if (digest.length >= 8) {
                digest = Arrays.copyOf(digest, 8);
            }
            return Long.toHexString(com.miratra.q.io.IoCodec.fromBytes(digest).toBigInteger().longValue()) + "@" + domain;
        } catch (NoSuchAlgorithmException ex) {
            // Without the algorithm the user part becomes "?", and the domain is kept as it is.
            return "?@" + domain;
        }
    }
}

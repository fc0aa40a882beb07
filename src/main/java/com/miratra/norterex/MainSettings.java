package com.miratra.norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.q.io.PathVariables;
import com.miratra.sc.application.Application;

import norterex.ActionExecutor;
import norterex.AdviceList;
import norterex.ChangeListener3;
import norterex.CompareSettings;
import norterex.CompareSettingsHolder;
import norterex.Config2;
import norterex.ConflictSettings;
import norterex.DiffSettings;
import norterex.HookRegistry;
import norterex.Reporter;
import norterex.ViewSettings;
import norterex.ConfigFileBase;
import norterex.LicenseState;
import norterex.LoggingSettings;
import norterex.GeneralSettings;
import norterex.GitExecutableSetting;
import norterex.GitSettings;
import norterex.Settings;
import norterex.PartWriter;
import norterex.PasswordStore;
import norterex.ProcessLauncher;
import norterex.PreferenceStore;
import norterex.ProxyConfig;
import norterex.Preferences;
import norterex.RepositoryOptions;
import norterex.SecretValue;
import norterex.SettingsHolder;
import norterex.SshSettings;
import norterex.StartupPreferences;
import norterex.SvnSettings;
import norterex.TextComponentContext;
import norterex.UiPreferences;
import norterex.UpdateCheckMode;
import norterex.UpdateSettings;

/**
 * The main application settings, kept in settings.yml: executables, startup, license, update,
 * proxy, UI and repository preferences. Paths are written relative to the install variables.
 */
public final class MainSettings extends ConfigFileBase implements Preferences, GeneralSettings, NorteRexServices {
    /** Whether debug logging was switched on for this run. */
    public static final boolean debugLogging = Settings.getBoolean("debugLogging", false);

    private static final String GIT = "git";
    private static final String PROXY = "proxy";

    @NotNull
    private final PasswordStore passwordStore;
    @NotNull
    private final GitExecutableSetting gitExecutableSetting;
    @NotNull
    private final PathValue hgExecutable;
    @NotNull
    private final PathValue startupRoot;
    @NotNull
    private final PathValue defaultRoot;
    @NotNull
    private final LicenseState licenseState;
    @NotNull
    private final LicenseSettings licenseSettings;
    @NotNull
    private final UpdateSettings updateSettings;
    @NotNull
    private final UiPreferences uiPreferences;
    @NotNull
    private final StartupPreferences startupPreferences;
    @NotNull
    private final RepositoryOptions repositoryOptions;
    @NotNull
    private final UsageTracker usageTracker;
    @NotNull
    private final ProxyValues proxySettings = new ProxyValues();
    @NotNull
    private final SvnSettings svnSettings = () -> PartWriter.readPath("svnExecutable", config);
    @NotNull
    private final LoggingSettings loggingSettings = () -> config.getBoolean("loggingEnabled", true);
    // The master password of this run; it is kept in memory only, never in settings.yml.
    @NotNull
    private final SecretValue secrets = new SecretValue();
    @NotNull
    private final SshSettings sshSettings;
    @NotNull
    private final CompareSettings compareSettings;
    // HookRegistry and Reporter declare no members yet; the root monitor only keeps them.
    @NotNull
    private final HookRegistry hookRegistry = new HookRegistry() {
    };
    @NotNull
    private final Reporter reporter = new Reporter() {
    };

    @NotNull
    public static MainSettings create(@NotNull Path settingsDir, @Nullable ChangeListener3 listener, @NotNull PathVariables variables,
                                      @NotNull Application application, @NotNull PasswordStore passwordStore, @NotNull Set unreadable) {
        return new MainSettings(settingsDir.resolve("settings.yml"), listener, variables, passwordStore, unreadable);
    }

    private MainSettings(@NotNull Path file, @Nullable ChangeListener3 listener, @NotNull PathVariables variables,
                         @NotNull PasswordStore passwordStore, @NotNull Set unreadable) {
        super(file, listener, unreadable);
        this.passwordStore = passwordStore;
        // Variables are attached before any path is read, so stored paths resolve against them.
        PartWriter.attachVariables(config, variables);

        if (config.getLong("firstUsed", 0L) == 0L) {
            config.putLong("firstUsed", System.currentTimeMillis());
        }

        final Config2 git = config.getNode(GIT);
        final List<Path> known = new ArrayList<>();
        final List pathsRead = PartWriter.readPaths(git, "known");
        if (pathsRead != null) {
            known.addAll(pathsRead);
        }
        final Map<String, String> gitConfig = new LinkedHashMap<>();
        final Config2 gitConfigNode = git.getNode("config");
        for (Object key : gitConfigNode.keys()) {
            final String value = gitConfigNode.getString((String) key, null);
            if (value != null) {
                gitConfig.put((String) key, value);
            }
        }
        gitExecutableSetting = new GitExecutableSetting(PartWriter.readPath("executable", git), known, gitConfig);

        hgExecutable = new PathValue("hgExecutable");
        startupRoot = new PathValue("startupRoot");
        defaultRoot = new PathValue("defaultRoot");
        licenseSettings = new LicenseSettings(config.getNode("license"));
        // One license state: the one the license settings check and record.
        licenseState = licenseSettings.getInstallation();
        updateSettings = new UpdateSettings(config.getNode("update"));
        uiPreferences = new UiPreferences(config.getNode("ui"));
        startupPreferences = new StartupPreferences(config.getNode("startup"));
        repositoryOptions = new RepositoryOptions(config.getNode("repository"));
        usageTracker = new UsageTracker(config.getNode("usage"));
        sshSettings = new SshSettings(config.getNode("ssh"));
        compareSettings = new CompareSettings(config.getNode("compare"));
    }

    /**
     * Writes the Git executable setting into the settings before they are stored.
     */
    @Override
    public void sync(boolean store) {
        if (store) {
            writeGitExecutable();
        }
        super.sync(store);
    }

    /**
     * Stores the settings file if something changed.
     */
    public void save() {
        sync(true);
    }

    @NotNull
    public SettingsHolder getSettingsHolder() {
        return proxySettings;
    }

    @NotNull
    public ProxyValues proxySettings() {
        return proxySettings;
    }

    /**
     * The proxy the connections of repositories use.
     */
    @NotNull
    public ProxyValues getProxyConfig() {
        return proxySettings;
    }

    @NotNull
    public EditorThemeSetting themeManager() {
        return new EditorThemeSetting();
    }

    @NotNull
    public GitExecutableSetting gitExecutableSetting() {
        return gitExecutableSetting;
    }

    @NotNull
    public PathValue getHgExecutable() {
        return hgExecutable;
    }

    @NotNull
    public PathValue getStartupRoot() {
        return startupRoot;
    }

    @NotNull
    public PathValue getDefaultRoot() {
        return defaultRoot;
    }

    @NotNull
    public LicenseState getLicenseState() {
        return licenseState;
    }

    @NotNull
    public LicenseState getInstallationData() {
        return licenseState;
    }

    @NotNull
    public LicenseSettings licenseSettings() {
        return licenseSettings;
    }

    @NotNull
    public UpdateSettings updateSettings() {
        return updateSettings;
    }

    @NotNull
    public UpdateSettings getUpdateSettings() {
        return updateSettings;
    }

    @NotNull
    public UiPreferences uiPreferences() {
        return uiPreferences;
    }

    @NotNull
    public StartupPreferences getStartupPreferences() {
        return startupPreferences;
    }

    @NotNull
    public RepositoryOptions repositoryOptions() {
        return repositoryOptions;
    }

    /**
     * The repository settings (refresh, scan, Git/Hg options) seen as the repositories' UI settings.
     */
    @NotNull
    public RepositoryOptions getUiSettings() {
        return repositoryOptions;
    }

    @NotNull
    public ConflictSettings getConflictSettings() {
        return repositoryOptions.getConflictSolverOptions();
    }

    @NotNull
    public CompareSettingsHolder getCompareSettingsHolder() {
        return () -> compareSettings;
    }

    /**
     * What the text components share, built on the compare settings and the "textComponents" node.
     */
    @NotNull
    public TextComponentContext getTextSettings() {
        return new TextComponentPreferences(compareSettings, config.getNode("textComponents"));
    }

    /**
     * Contents up to "diff.maxTextSize" bytes (10 MiB unless set) are shown as text.
     */
    @NotNull
    public DiffSettings getDiffSettings() {
        return () -> config.getNode("diff").getLong("maxTextSize", 10L * 1024 * 1024);
    }

    @NotNull
    public ViewSettings getViewSettings() {
        final Config2 log = config.getNode("log");
        return new ViewSettings() {
            @Override
            public boolean isWorkingTreeShown() {
                return log.getBoolean("showWorkingTree", true);
            }

            // The log's display options are kept in the "log" node of the settings.
            @Override
            @NotNull
            public Object getDisplayOptions() {
                return log;
            }
        };
    }

    @NotNull
    public HookRegistry getHookRegistry() {
        return hookRegistry;
    }

    @NotNull
    public Reporter getReporter() {
        return reporter;
    }

    @NotNull
    public UsageTracker getUsageStatistics() {
        return usageTracker;
    }

    @NotNull
    public SvnSettings getSvnSettings() {
        return svnSettings;
    }

    @NotNull
    public LoggingSettings getLoggingSettings() {
        return loggingSettings;
    }

    @NotNull
    public SecretValue getSecrets() {
        return secrets;
    }

    /**
     * The configured Git executable, for tools and for repositories.
     */
    @Override
    @NotNull
    public GitPaths getGitSettings() {
        return new GitPaths();
    }

    @Override
    @NotNull
    public HgExecutables getHgSettings() {
        return hgExecutable::getValue;
    }

    @NotNull
    public SshSettings getSshSettings() {
        return sshSettings;
    }

    /**
     * Whether the user allows bug traces to be sent (off until chosen).
     */
    @Override
    public boolean isBugtracesEnabled() {
        return config.getBoolean("bugtracesEnabled", false);
    }

    @NotNull
    public UpdateCheckState getUpdateCheck() {
        return new UpdateCheckState();
    }

    @NotNull
    public BackupState getBackupState() {
        return new BackupState();
    }

    /**
     * The time the settings were first created.
     */
    public long getFirstUsedTime() {
        return config.getLong("firstUsed", System.currentTimeMillis());
    }

    /**
     * The version the settings were migrated from, null when they never were.
     */
    @Nullable
    public String getUpgradedFrom() {
        return config.getString("upgradedFrom", null);
    }

    public boolean isMigrationNeeded() {
        return config.getBoolean("migrationNeeded", false);
    }

    @Nullable
    public String getRegistrationDate() {
        return config.getString("registrationDate", null);
    }

    public void setRegistrationPending(boolean pending) {
        config.putBoolean("registrationPending", pending);
    }

    public boolean isSetupPending() {
        return config.getBoolean("setupPending", true);
    }

    public void setSetupPending(boolean pending) {
        config.putBoolean("setupPending", pending);
    }

    public void setFirstStart(boolean firstStart) {
        config.putBoolean("firstStart", firstStart);
    }

    public boolean isUpdateCheckPending() {
        return config.getBoolean("updateCheckPending", false);
    }

    public void setUpdateCheckPending(boolean pending) {
        config.putBoolean("updateCheckPending", pending);
    }

    public boolean isAskForMasterPassword() {
        return config.getBoolean("askForMasterPassword", false);
    }

    /**
     * Whether to warn that passwords are stored unencrypted; null when the user was not asked yet.
     */
    @Nullable
    public Boolean getWarnPlainTextPasswords() {
        final String value = config.getString("warnPlainTextPasswords", null);
        return value != null ? Boolean.valueOf(value) : null;
    }

    public void setWarnPlainTextPasswords(boolean warn) {
        config.putString("warnPlainTextPasswords", String.valueOf(warn));
    }

    // The preferences are the values of the settings file itself.

    @Override
    public boolean contains(@NotNull String key) {
        return root.keys().contains(key);
    }

    @Nullable
    @Override
    public String getString(@NotNull String key, @Nullable String defaultValue) {
        return root.getString(key, defaultValue);
    }

    @Override
    public void putString(@NotNull String key, @NotNull String value) {
        root.putString(key, value);
    }

    @Override
    public boolean getBoolean(@NotNull String key, boolean defaultValue) {
        return root.getBoolean(key, defaultValue);
    }

    @Override
    public void putBoolean(@NotNull String key, boolean value) {
        root.putBoolean(key, value);
    }

    @Override
    public int getInt(@NotNull String key, int defaultValue) {
        return root.getInt(key, defaultValue);
    }

    @Override
    public void putInt(@NotNull String key, int value) {
        root.putInt(key, value);
    }

    @Override
    public void remove(@NotNull String key) {
        root.remove(key);
    }

    @Nullable
    @Override
    public PreferenceStore getNode(@NotNull String key) {
        return (PreferenceStore) root.getNode(key);
    }

    @NotNull
    @Override
    public PreferenceStore getOrCreateChild(@NotNull String key) {
        return (PreferenceStore) root.getOrCreateChild(key);
    }

    private void writeGitExecutable() {
        final Config2 git = config.getNode(GIT);
        PartWriter.writePath("executable", gitExecutableSetting.getExecutable(), git);
        PartWriter.writePaths("known", gitExecutableSetting.getKnownExecutables(), git);
        final Config2 gitConfigNode = git.getNode("config");
        for (Object key : new ArrayList<Object>(gitConfigNode.keys())) {
            gitConfigNode.remove((String) key);
        }
        for (Map.Entry<String, String> entry : gitExecutableSetting.getConfig().entrySet()) {
            gitConfigNode.putString(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Whether new versions are looked for.
     */
    public final class UpdateCheckState {
        public boolean isEnabled() {
            return updateSettings.getCheckMode() != UpdateCheckMode.DISABLED;
        }
    }

    /**
     * Whether the settings were backed up before they were migrated from an older version.
     */
    public final class BackupState {
        public boolean isBackedUp() {
            return config.getBoolean("backedUp", false);
        }
    }

    /**
     * A path stored in the settings; null when none is stored.
     */
    public final class PathValue {
        @NotNull
        private final String key;

        PathValue(@NotNull String key) {
            this.key = key;
        }

        @Nullable
        public Path getValue() {
            return PartWriter.readPath(key, config);
        }

        public void setValue(@Nullable Path path) {
            PartWriter.writePath(key, path, config);
        }
    }

    /**
     * The proxy for outgoing connections: host, port and user in the settings, the password in the
     * password store.
     */
    public final class GitPaths implements GitSettings, GitExecutables {
        @Override
        @Nullable
        public Path getExecutablePath() {
            return gitExecutableSetting.getExecutable();
        }

        @Override
        @Nullable
        public Path getGitPath() {
            return gitExecutableSetting.getExecutable();
        }
    }

    /**
     * The text editors' theme; the UI theme in use may prefer one ("light", "dark"...).
     */
    public final class EditorThemeSetting {
        /**
         * Takes the editor theme the display's UI theme prefers; null keeps the current one.
         */
        public void apply(@NotNull Display display, @Nullable String editorTheme) {
            if (editorTheme != null) {
                config.getNode("ui").putString("editorTheme", editorTheme);
            }
        }
    }

    public final class ProxyValues implements SettingsHolder, ProxyConfig {
        /**
         * Makes the application's own connections use the configured proxy; without a proxy host
         * connections stay direct.
         */
        public void apply(@NotNull ProcessLauncher launcher, @NotNull AdviceList advices, @NotNull ActionExecutor actions) {
            final String host = getProxyHost();
            if (host == null || host.isEmpty()) {
                return;
            }
            final String port = String.valueOf(getProxyPort() > 0 ? getProxyPort() : 80);
            System.setProperty("http.proxyHost", host);
            System.setProperty("http.proxyPort", port);
            System.setProperty("https.proxyHost", host);
            System.setProperty("https.proxyPort", port);
        }

        @Nullable
        @Override
        public String getProxyHost() {
            return config.getNode(PROXY).getString("host", null);
        }

        @Override
        public int getProxyPort() {
            return (int) config.getNode(PROXY).getLong("port", 0L);
        }

        @Nullable
        @Override
        public String getProxyUserName() {
            return config.getNode(PROXY).getString("user", null);
        }

        @Nullable
        @Override
        public String getProxyPassword() {
            return passwordStore.load(config.getNode(PROXY), "password").getValue();
        }
    }
}

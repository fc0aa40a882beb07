package com.miratra.norterex;

import java.nio.file.Path;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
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
import norterex.SettingsChangeListener;
import norterex.CompareSettings;
import norterex.CompareSettingsHolder;
import norterex.SettingsNode;
import norterex.ConflictSettings;
import norterex.DiffSettings;
import norterex.HookRegistry;
import norterex.Reporter;
import norterex.ViewSettings;
import norterex.ConfigFileBase;
import norterex.LicenseState;
import norterex.LastChangedProvider;
import norterex.ProfileStore;
import norterex.CredentialRegistry;
import norterex.DateFormats;
import norterex.DialogParent;
import norterex.SvnAuthCallback;
import norterex.SvnAuthenticationManager;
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
public final class MainSettings extends ConfigFileBase implements Preferences, GeneralSettings, NorteRexServices, LastChangedProvider, ProfileStore, norterex.Toolkit {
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
    // ListenerFactory declares no members either; the compare windows' listener registries keep it.
    @NotNull
    private final norterex.ListenerFactory listenerFactory = new norterex.ListenerFactory() {
    };

    @NotNull
    public static MainSettings create(@NotNull Path settingsDir, @Nullable SettingsChangeListener listener, @NotNull PathVariables variables,
                                      @NotNull Application application, @NotNull PasswordStore passwordStore, @NotNull Set unreadable) {
        return new MainSettings(settingsDir.resolve("settings.yml"), listener, variables, passwordStore, unreadable);
    }

    private MainSettings(@NotNull Path file, @Nullable SettingsChangeListener listener, @NotNull PathVariables variables,
                         @NotNull PasswordStore passwordStore, @NotNull Set unreadable) {
        super(file, listener, unreadable);
        this.passwordStore = passwordStore;
        // Variables are attached before any path is read, so stored paths resolve against them.
        PartWriter.attachVariables(config, variables);

        if (config.getLong("firstUsed", 0L) == 0L) {
            config.putLong("firstUsed", System.currentTimeMillis());
        }

        final SettingsNode git = config.getSection(GIT);
        final List<Path> known = new ArrayList<>();
        final List pathsRead = PartWriter.readPaths(git, "known");
        if (pathsRead != null) {
            known.addAll(pathsRead);
        }
        final Map<String, String> gitConfig = new LinkedHashMap<>();
        final SettingsNode gitConfigNode = git.getSection("config");
        // The keys of a settings node are read while holding the settings' lock.
        gitConfigNode.runRead(() -> {
            for (Object key : gitConfigNode.keys()) {
                final String value = gitConfigNode.getString((String) key, null);
                if (value != null) {
                    gitConfig.put((String) key, value);
                }
            }
            return null;
        });
        gitExecutableSetting = new GitExecutableSetting(PartWriter.readPath("executable", git), known, gitConfig);

        hgExecutable = new PathValue("hgExecutable");
        startupRoot = new PathValue("startupRoot");
        licenseSettings = new LicenseSettings(config.getSection("license"));
        // One license state: the one the license settings check and record.
        licenseState = licenseSettings.getInstallation();
        updateSettings = new UpdateSettings(config.getSection("update"));
        uiPreferences = new UiPreferences(config.getSection("ui"));
        startupPreferences = new StartupPreferences(config.getSection("startup"));
        repositoryOptions = new RepositoryOptions(config.getSection("repository"));
        usageTracker = new UsageTracker(config.getSection("usage"));
        sshSettings = new SshSettings(config.getSection("ssh"));
        compareSettings = new CompareSettings(config.getSection("compare"));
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

    /**
     * The date format of the views: the SimpleDateFormat pattern "ui.dateFormat", or the locale's
     * short date and time when none is set. The format may be shared by threads.
     */
    @Override
    @NotNull
    public DateFormat getDateFormat() {
        final String pattern = config.getSection("ui").getString("dateFormat", null);
        DateFormat format;
        if (pattern == null || pattern.isEmpty()) {
            format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
        } else {
            try {
                format = new SimpleDateFormat(pattern);
            } catch (IllegalArgumentException e) {
                format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
            }
        }
        return DateFormats.synchronizedFormat(format);
    }

    /**
     * The external compare, open and conflict solver tools configured in the "tools" node.
     */
    @NotNull
    public norterex.ExternalToolSettings getEnvironment() {
        return new norterex.ExternalToolSettings(getOrCreateChild("tools"));
    }

    /** The compare settings, as the compare and merge windows read them. */
    @NotNull
    public CompareSettingsHolder getMergeSourceView() {
        return getCompareSettingsHolder();
    }

    /** What the compare windows create their listeners with. */
    @NotNull
    public norterex.ListenerFactory getIndexFactory() {
        return listenerFactory;
    }

    /**
     * Whether opening a log for a path whose log window is open already asks to open a new one
     * ("Allow to open multiple Log windows", "log.multipleLogWindows") or brings that window to
     * front (off unless set).
     */
    @NotNull
    public norterex.LogWindowReuse getLogWindowReuse() {
        return config.getSection("log").getBoolean("multipleLogWindows", false) ? norterex.LogWindowReuse.ASK : norterex.LogWindowReuse.REUSE;
    }

    /**
     * The preferences the clone wizard reads its defaults from: these settings themselves.
     */
    @NotNull
    public Preferences getCloneDefaults() {
        return this;
    }

    /**
     * The commit options as the commit views read them: which files a commit lists (missing ones,
     * untracked ones), the monospace font and line length guides of the message, and whether
     * committing, amending and changing pushed history are allowed.
     */
    @NotNull
    public norterex.AmendOptions getAmendOptions() {
        final norterex.CommitOptions commit = repositoryOptions.getCommitOptions();
        final norterex.MessageEditorOptions editor = new norterex.MessageEditorOptions(this);
        return new norterex.AmendOptions() {
            @Override
            public boolean isAmendAllowed() {
                return !commit.isDisabled();
            }

            @Override
            public boolean includeUntracked() {
                return commit.isUntrackedFiles();
            }

            @Override
            public boolean includeMissing() {
                return commit.isMissingFiles();
            }

            /** Whether missing files are listed. */
            @Override
            public boolean isForegroundColored() {
                return commit.isMissingFiles();
            }

            /** Whether untracked files are listed. */
            @Override
            public boolean isEnabled() {
                return commit.isUntrackedFiles();
            }

            @Override
            @Nullable
            public norterex.MonospaceFontProvider getSelectedItem() {
                return commit.isMonospaceFont() ? new norterex.MonospaceFontProvider(config.getOrCreateChild("commitFont")) : null;
            }

            /** Whether the line length guides are shown. */
            @Override
            public boolean isVisible() {
                return commit.isMessageLineLimits();
            }

            @Override
            public boolean isReadOnly() {
                return editor.isReadOnly();
            }

            @Override
            @NotNull
            public norterex.TextDocument getDocument() {
                return editor.getDocument();
            }

            /** Whether commits that were pushed already may be changed. */
            @Override
            public boolean canRunAction() {
                return repositoryOptions.canRunAction();
            }
        };
    }

    /**
     * These settings as the preferences dialog edits them.
     */
    @NotNull
    public Host getPreferencesHost() {
        return new PreferencesHost();
    }

    /**
     * The commit profiles are kept in these settings.
     */
    @NotNull
    public ProfileStore getProfileStore() {
        return this;
    }

    /**
     * Answers the SVN authentication requests from the given credentials, the SSH and proxy
     * settings; with a dialog parent the user can be asked, without one nothing is asked.
     */
    @NotNull
    public SvnAuthCallback getSvnOptions(@NotNull CredentialRegistry credentials, @Nullable DialogParent parent) {
        return new SvnAuthenticationManager(credentials, null, sshSettings::isBuiltInSshEnabled, getSettingsHolder(), parent);
    }

    @NotNull
    public ConflictSettings getConflictSettings() {
        return repositoryOptions.getConflictSolverOptions();
    }

    /**
     * The merge settings of the conflict solver ("merge" node) or, with baseChanges, of the view
     * of the base changes beside it ("mergeBaseChanges" node).
     */
    @NotNull
    public norterex.MergeSettings getMergeSettings(boolean baseChanges) {
        return new norterex.MergeSettings(config.getOrCreateChild(baseChanges ? "mergeBaseChanges" : "merge"));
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
        return new TextComponentPreferences(compareSettings, config.getSection("textComponents"));
    }

    /**
     * Contents up to "diff.maxTextSize" bytes (10 MiB unless set) are shown as text; the compared
     * files are named with the date format of the views.
     */
    @NotNull
    public DiffSettings getDiffSettings() {
        return new DiffSettings() {
            @Override
            public long getMaxTextSize() {
                return config.getSection("diff").getLong("maxTextSize", 10L * 1024 * 1024);
            }

            @NotNull
            @Override
            public java.text.DateFormat getDateFormat() {
                return MainSettings.this.getDateFormat();
            }
        };
    }

    @NotNull
    public ViewSettings getViewSettings() {
        final SettingsNode log = config.getSection("log");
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

    /**
     * Whether the hosting providers are integrated (their pull requests and comments shown), kept
     * as "log.hostingIntegration" as the Log preferences page keeps it; on by default.
     */
    @NotNull
    public norterex.HostingProviderSettings getHostingProviderSettings() {
        return new norterex.HostingProviderSettings() {
            @Override
            public boolean isIntegrationEnabled() {
                return config.getSection("log").getBoolean("hostingIntegration", true);
            }

            @Override
            public void setIntegrationEnabled(boolean enabled) {
                config.getSection("log").putBoolean("hostingIntegration", enabled);
            }
        };
    }

    @NotNull
    public Reporter getReporter() {
        return reporter;
    }

    @NotNull
    public UsageTracker getUsageStatistics() {
        return usageTracker;
    }

    /**
     * The listener told of the repositories operated on: the usage tracker, which records when
     * each kind of repository was last used.
     */
    @NotNull
    public UsageTracker getOperationListener() {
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

    /**
     * The node the log graph view keeps its settings in.
     */
    @NotNull
    public SettingsNode getLogGraphSettings() {
        return config.getOrCreateChild("logGraph");
    }

    /**
     * The node the log windows keep their settings in, beside the log's display options.
     */
    @NotNull
    public SettingsNode getLogWindowSettings() {
        return config.getOrCreateChild("log");
    }

    private void writeGitExecutable() {
        final SettingsNode git = config.getSection(GIT);
        PartWriter.writePath("executable", gitExecutableSetting.getExecutable(), git);
        PartWriter.writePaths("known", gitExecutableSetting.getKnownExecutables(), git);
        final SettingsNode gitConfigNode = git.getSection("config");
        final List<Object> keys = new ArrayList<>();
        gitConfigNode.runRead(() -> keys.addAll(gitConfigNode.keys()));
        for (Object key : keys) {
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
    public final class GitPaths implements GitSettings, GitExecutables, norterex.GitExecutableLocator, norterex.PathProvider {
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

        @Override
        @Nullable
        public Path getPath() {
            return gitExecutableSetting.getExecutable();
        }

        /**
         * The branch new repositories are initialized with (Git's "init.defaultBranch"), null for
         * none.
         */
        @Nullable
        public String getDefaultBranch() {
            return gitExecutableSetting.getConfig().get("init.defaultBranch");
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
                config.getSection("ui").putString("editorTheme", editorTheme);
            }
        }
    }

    public final class ProxyValues implements SettingsHolder, ProxyConfig {
        /**
         * Makes the application's own connections use the configured proxy, and the launcher's Git
         * processes too when the environment names no proxy of its own (as the Proxy page tells);
         * without a proxy host connections stay direct.
         */
        public void apply(@NotNull ProcessLauncher launcher, @NotNull AdviceList advices, @NotNull ActionExecutor actions) {
            launcher.setProxy(norterex.ProxyEnvironment.get().isProxyConfigured() ? null : this);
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
            return config.getSection(PROXY).getString("host", null);
        }

        @Override
        public int getProxyPort() {
            return (int) config.getSection(PROXY).getLong("port", 0L);
        }

        @Nullable
        @Override
        public String getProxyUserName() {
            return config.getSection(PROXY).getString("user", null);
        }

        @Nullable
        @Override
        public String getProxyPassword() {
            return passwordStore.load(config.getSection(PROXY), "password").getValue();
        }
    }

    /**
     * The settings the preferences dialog edits, each kept in its node of these settings.
     */
    private final class PreferencesHost implements Host {
        /** The executables as saved, for the tool variables while the dialog is open and after. */
        @Override
        @NotNull
        public GitPaths getGitSettings() {
            return MainSettings.this.getGitSettings();
        }

        @Override
        @NotNull
        public HgExecutables getHgSettings() {
            return MainSettings.this.getHgSettings();
        }

        @Override
        @NotNull
        public java.util.function.BooleanSupplier getConfirmer() {
            return () -> config.getSection(PROXY).getBoolean("confirmChanges", true);
        }

        @Override
        @NotNull
        public RepositoryOptions getRepositoryOptions() {
            return repositoryOptions;
        }

        @Override
        @NotNull
        public norterex.ExecutableConfig getExecutables() {
            return new norterex.ExecutableConfig() {
                @Override
                @Nullable
                public Path getPath() {
                    return gitExecutableSetting.getExecutable();
                }

                /** Git cannot be left empty, so only a path is taken. */
                @Override
                public void setPath(@Nullable Path path) {
                    if (path != null) {
                        gitExecutableSetting.setExecutable(path);
                    }
                }

                @Override
                public boolean isAllowEmpty() {
                    return false;
                }

                @Override
                public boolean isFlagSet() {
                    return config.getSection(GIT).getBoolean("gitFlowExecutable", false);
                }

                @Override
                public void setFlag(boolean flag) {
                    config.getSection(GIT).putBoolean("gitFlowExecutable", flag);
                }
            };
        }

        @Override
        @NotNull
        public norterex.ExecutableState getSecondaryExecutables() {
            return new norterex.ExecutableState() {
                @Override
                @Nullable
                public Path getPath() {
                    return hgExecutable.getValue();
                }

                @Override
                public void setPath(@Nullable Path path) {
                    hgExecutable.setValue(path);
                }

                /** Mercurial is optional. */
                @Override
                public boolean isAllowEmpty() {
                    return true;
                }
            };
        }

        @Override
        @NotNull
        public StartupPreferences getUiSettings() {
            return startupPreferences;
        }

        /** The startup options change with every change of their stored values. */
        @Override
        @NotNull
        public norterex.AppOptions getLocales() {
            return () -> {
                final SettingsNode startup = config.getSection("startup");
                // The keys are read while holding the settings' lock.
                return (Integer) startup.runRead(() -> {
                    final java.util.List<String> keys = new ArrayList<>();
                    for (Object key : startup.keys()) {
                        keys.add(String.valueOf(key));
                    }
                    java.util.Collections.sort(keys);
                    int hash = 1;
                    for (String key : keys) {
                        hash = 31 * hash + (key + "=" + startup.getString(key, null)).hashCode();
                    }
                    return hash;
                });
            };
        }

        @Override
        @NotNull
        public UiPreferences getPreferences() {
            return uiPreferences;
        }

        @Override
        @NotNull
        public SettingsNode getTextEditors() {
            return config.getSection("textComponents");
        }

        @Override
        @NotNull
        public SettingsNode getSpellCheck() {
            return config.getSection("spellCheck");
        }

        /** The log options, written back to the "log" node with every change. */
        @Override
        @NotNull
        public norterex.LogOptions getEnvironment() {
            final SettingsNode log = config.getSection("log");
            final boolean hostingIntegration = log.getBoolean("hostingIntegration", true);
            final boolean multipleLogWindows = log.getBoolean("multipleLogWindows", false);
            final norterex.LogOptions[] options = new norterex.LogOptions[1];
            options[0] = new norterex.LogOptions(getViewSettings(), log.getBoolean("allowAllCommands", false), () -> {
                final norterex.LogOptions current = options[0];
                log.putBoolean("allowAllCommands", current.isAllowAllCommands());
                log.putBoolean("hostingIntegration", current.isHostingIntegration());
                log.putBoolean("multipleLogWindows", current.isMultipleLogWindows());
            });
            options[0].setHostingIntegration(hostingIntegration);
            options[0].setMultipleLogWindows(multipleLogWindows);
            return options[0];
        }

        @Override
        @NotNull
        public SettingsNode getProxySettings() {
            return config.getSection(PROXY);
        }

        @Override
        @NotNull
        public UpdateSettings getUpdateSettings() {
            return updateSettings;
        }

        @Override
        public boolean isAskForMasterPassword() {
            return MainSettings.this.isAskForMasterPassword();
        }

        @Override
        public void setAskForMasterPassword(boolean ask) {
            config.putBoolean("askForMasterPassword", ask);
        }

        @Override
        @Nullable
        public Boolean getWarnPlainTextPasswords() {
            return MainSettings.this.getWarnPlainTextPasswords();
        }

        @Override
        public void setWarnPlainTextPasswords(boolean warn) {
            MainSettings.this.setWarnPlainTextPasswords(warn);
        }

        @Override
        @NotNull
        public SshSettings getSshSettings() {
            return sshSettings;
        }

        @Override
        public boolean isGravatarEnabled() {
            return Boolean.TRUE.equals(licenseSettings.getGravatarEnabled());
        }

        @Override
        public void setGravatarEnabled(boolean enabled) {
            licenseSettings.setGravatarEnabled(enabled);
        }

        @Override
        public boolean isBugReportingEnabled() {
            return isBugtracesEnabled();
        }

        @Override
        public void setBugReportingEnabled(boolean enabled) {
            config.putBoolean("bugtracesEnabled", enabled);
        }
    }
}

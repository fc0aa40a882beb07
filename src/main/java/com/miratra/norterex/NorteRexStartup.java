/*
 * Starts the desktop Git client from the command line. run parses the options, prepares the
 * settings directory (on a first run it copies defaults and imports the newest earlier version's
 * settings) and starts system logging. It then either handles a non-GUI option and returns, or
 * calls startApplication, which creates the SWT display and splash on the calling thread and runs
 * the UI event loop there. startMainWindow runs on a background thread: it takes the
 * single-instance lock or forwards the request to the running instance, loads settings, checks
 * license and updates, builds the host, registers the command-server handlers and shows the main
 * window. resolveCwd sets workingDir, which the path helpers then read; prepareSettingsDir fills
 * the settings properties that startApplication reads; most fatal outcomes end the process through
 * System.exit.
 */
package com.miratra.norterex;

import com.jcraft.jsch.JSch;
import com.miratra.dvcs.transport.ssh.SshTransportLog;
import com.miratra.git.core.executable.CgGitExecutable;
import com.miratra.git.core.executable.ShellEnvironment;
import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;
import com.miratra.q.io.FileSystemUtils;
import com.miratra.q.io.FileTreeUtils;
import com.miratra.q.io.ParseException;
import com.miratra.q.io.PathUtils;
import com.miratra.q.swt.QOsxSwtExt;
import com.miratra.sc.application.AppDirectories;
import com.miratra.sc.application.AppPropertiesLoader;
import com.miratra.sc.application.ApplicationStarter;
import com.miratra.sc.application.BugReporter;
import com.miratra.sc.application.ScApplicationStarterJnaHelper;
import com.miratra.sc.application.ScBugSafeExceptionMessageProvider;
import com.miratra.sc.application.SplashScreen;
import com.trilead.ssh2.log.Logger;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import joptsimple.OptionParser;
import joptsimple.OptionSet;
import joptsimple.OptionSpec;
import joptsimple.OptionSpecBuilder;

import lombok.SneakyThrows;

import org.eclipse.jgit.lib.Config;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.internal.io.dav.DAVRepositoryFactory;
import org.tmatesoft.svn.core.internal.io.dav.http.IHTTPConnectionFactory;
import org.tmatesoft.svn.util.Version;

import norterex.ThreadChecker;
import norterex.HgCommand;
import norterex.CliCommand;
import norterex.BugReporting;
import norterex.RepositoryLabels;
import norterex.UpdateTexts;
import norterex.UpdateCheckResult;
import norterex.UpdateCheckMode;
import norterex.Browser;
import norterex.BrowserHandler;
import norterex.Hyperlinks;
import norterex.UpdateFeatures;
import norterex.UpdateSettings;
import norterex.InstallInfo;
import norterex.TargetSet;
import norterex.Pair;
import norterex.VersionComparator;
import norterex.BuildInfo;
import norterex.JavaVersion;
import norterex.LibraryPaths;
import norterex.Encodings;
import norterex.Log;
import norterex.LogFactory;
import norterex.LogStreamAppender;
import norterex.Flag;
import norterex.Platform;
import norterex.ShutdownHooks;
import norterex.StringHelpers;
import norterex.Settings;
import norterex.ErrorReporter;
import norterex.LogLevel;
import norterex.CrashHandlers;
import norterex.DisplayUtils;
import norterex.WindowRegistry;
import norterex.ActionBase;
import norterex.MasterPasswordDialog;
import norterex.SecretPrompt;
import norterex.NotificationRenderer;
import norterex.InfoHandler;
import norterex.GitCommandLine;
import norterex.DialogResultHandler;
import norterex.ModifierFormat;
import norterex.MessageBoxes;
import norterex.UiResources;
import norterex.MessageDialog;
import norterex.DisplaySetup;
import norterex.Dispatcher;
import norterex.UpdateUi;
import norterex.InstanceLock;
import norterex.SystemInfoLogger;
import norterex.Features;
import norterex.LicenseException;
import norterex.SplashProgress;
import norterex.SubProgress;
import norterex.YamlMerger;
import norterex.ActionExecutor;
import norterex.DefaultActionExecutor;
import norterex.Delays;
import norterex.DebugSupport;
import norterex.ProductEnvironment;
import norterex.LicenseState;
import norterex.LicenseDetails;
import norterex.LicenseFile;
import norterex.LicenseService;
import norterex.LicenseValidator;
import norterex.CheckoutRefs;
import norterex.AdviceList;
import norterex.AdviceFactory;
import norterex.Icon;
import norterex.AppMenu;
import norterex.AppMenuFactory;
import norterex.UpdaterLauncher;
import norterex.StartupGuard;
import norterex.CommandServer;
import norterex.StartupFailure;
import norterex.UsageStats;
import norterex.TriggerFactory;
import norterex.PendingNotifications;
import norterex.SettingsSync;
import norterex.StartupNotifications;
import norterex.StartupChecks;
import norterex.GitVersions;
import norterex.SvnDebugLog;
import norterex.SvnClientInfo;
import norterex.SvnGitAttributes;
import norterex.SvnCloneChecks;
import norterex.SvnCommitMessages;
import norterex.RunningInstance;
import norterex.MergeRequestHandler;
import norterex.BrowseHandler;
import norterex.BranchState;
import norterex.MergeSides;
import norterex.TreeHandler;
import norterex.ServerHandlers;
import norterex.LogRequestHandler;
import norterex.DiffHandler;
import norterex.FileHandler;
import norterex.SearchHandler;
import norterex.HistoryHandler;
import norterex.OpenTarget;
import norterex.PingHandler;
import norterex.RebaseInteractiveHandler;
import norterex.StatusRequestHandler;
import norterex.GitConfigDefaults;
import norterex.LicenseUpdateInfo;
import norterex.SearchSupport;
import norterex.MainFrameController;
import norterex.RepositoryOptions;
import norterex.UiPreferences;
import norterex.GitExecutableSetting;
import norterex.RemoteConfigurable;
import norterex.GitHubSettings;
import norterex.PathFormatter;
import norterex.ImageCache;
import norterex.GitOptions;
import norterex.SwtImageProvider;
import norterex.ProcessLauncher;
import norterex.ResourceTracker;
import norterex.PurchaseUrlBuilder;
import norterex.Environment;
import norterex.LicenseManager;
import norterex.DistributedReviewLicense;
import norterex.LicenseCheckResult;
import norterex.InternalSupport;
import norterex.TaskRunner;
import norterex.BookmarkList;
import norterex.ResourceManager;
import norterex.CredentialEntry;
import norterex.LogGraphDefaults;
import norterex.GitConfigException;
import norterex.GitConfigLoader;

/**
 * The startup operation for NorteRex.
 */
public final class NorteRexStartup extends ApplicationStarter {

	/**
	 * Read once, when the class is initialized, from the described property (default true);
	 * startApplication consults it only on macOS before registering the URL callback.
	 */
	private static final boolean registerUrlHandler = new @QPropDescB(key = "osx.registerUrlHandler", def = true, desc = "Set to `false` to prevent registering the URL handler for git:\\/\\/-, github-mac:\\/\\/-, norterex:\\/\\/- and sourcetree:\\/\\/-URLs.") BooleanProperty() {}
			.getValue();

	// Static, so that the lock stays reachable, and held, for as long as the process runs.
	private static InstanceLock instanceLock;

	/**
	 * Declares its own options in declareOptions and gets the first chance to handle a parsed
	 * command line in run; when its run returns false, commandOptions is tried next.
	 */
	private final IndexStatusCommand startupOptions = new IndexStatusCommand();
	/**
	 * Second handler for non-GUI commands; only when its handle returns false does run start the
	 * GUI.
	 */
	private final CliCommand commandOptions = new CliCommand();

	/**
	 * Settings parent directory fixed in the constructor; it is the base for the per-version
	 * directories and, through hasPreviousInstall, for finding earlier versions' settings.
	 */
	private final Path homeDir;
	/**
	 * Set by declareOptions and read by run; holds the absolute base directory for relative paths
	 * on the command line.
	 */
	private OptionSpec cwdOption;
	private OptionSpec openOption;
	private OptionSpec logOption;
	private OptionSpec blameOption;
	private OptionSpec investigateOption;
	private OptionSpec anchorCommitOption;
	/**
	 * Set by resolveCwd: the --cwd value when it was absolute, otherwise null. resolvePath and
	 * resolveOptionPath resolve relative paths against it; when it is null they stay relative.
	 */
	private Path workingDir;
	/**
	 * Filled at the end of prepareSettingsDir from the loaded properties and passed to configureUi
	 * by startApplication, so prepareSettingsDir must run first.
	 */
	private Properties settings;
	private OptionSpecBuilder writeDefaultThemeOption;
	Path propertiesFile;
	/**
	 * Kept from run so startMainWindow can hand the same loader to the host.
	 */
	private AppPropertiesLoader propertiesLoader;

	public static void main(String[] args) {
		// The constructor only stores the arguments; start from the base class is what leads to
		// declareOptions and run.
		new NorteRexStartup(args).start();
	}

	public NorteRexStartup(String[] args) {
		super("norterex", args);
		// The labels are set before anything else, because later messages and logging read them
		// through RepositoryLabels.getLabelB.
		RepositoryLabels.setLabels("NorteRex", "NorteRex", "support@vendor.example", "sales@vendor.example", "vendor", "vendor");
		homeDir = AppDirectories.getSettingsParentDir();
	}

	@Override
	protected void declareOptions(@NotNull OptionParser parser) {
		// The base class options come first, so the options declared below are added to the same
		// parser.
		super.declareOptions(parser);

		// Typed as File so run can test for an absolute path; a relative value is rejected with a
		// warning in resolveCwd.
		cwdOption = parser.accepts("cwd", "relative paths are given relative to this absolute path")
				.withRequiredArg()
				.ofType(File.class);
		// The argument is optional: with no value, resolveOptionPath falls back to the --cwd
		// directory or ends the process.
		openOption = parser.accepts("open", "open the given repository in the GUI")
				.withOptionalArg()
				.describedAs("directory");
		logOption = parser.accepts("log", "open the given repository in the log view")
				.withOptionalArg()
				.describedAs("directory");
		anchorCommitOption = parser.accepts("anchor-commit", "optional commit to open the log for")
				.withRequiredArg()
				.describedAs("commit");
		// The file may end in ":<number>"; resolveOptionPath is called with resolveLine set for
		// this option and for --investigate only.
		blameOption = parser.accepts("blame", "open a blame for the given file (file may contain trailing :<linenumber>)")
				.withOptionalArg()
				.describedAs("file");
		investigateOption = parser.accepts("investigate", "open a DeepGit view for the given file (file may contain trailing :<linenumber>)")
				.withOptionalArg()
				.describedAs("file");

		// A plain flag: run writes both theme template files into the settings directory and
		// returns without starting the GUI.
		writeDefaultThemeOption = parser.accepts("write-default-theme-file", "write the default theme file");
		// Both command handlers add their own options to the parser, so one parse covers the GUI
		// and non-GUI options.
		startupOptions.declareOptions(parser);
		commandOptions.configure(parser);
	}

	@Override
	protected void run(@NotNull OptionSet options) {
		// The Java version check comes first, before the settings directory or logging is touched.
		checkJavaVersion("1.8");

		AppDirectories app = AppDirectories.create(Environment.get().getAppName(), homeDir);
		AppPropertiesLoader configLoader = new AppPropertiesLoader(app, "norterex.properties", "norterex.vmoptions");
		propertiesFile = configLoader.getPropertiesFile();
		propertiesLoader = configLoader;
		// The license object is created before prepareSettingsDir, which points it at the settings
		// directory and may copy an earlier version's license into it.
		DistributedReviewLicense license = DistributedReviewLicense.create(app.getDefaultsDir(), Environment.get());
		// Null when the settings directory already existed; FALSE when it was just created and
		// nothing was imported; TRUE when an earlier version's settings were imported. Later steps
		// use TRUE for registration and the auto-update question.
		Boolean importPrevious = prepareSettingsDir(app, configLoader, license);
		setupSystemLogging(app);

		// The updater, process launcher and product environment are set up before any early
		// return, so --version and the theme export run with them in place too.
		UpdaterLauncher.install(Environment.get(), LogFactory.get("norterex.update"), NorteRexUpdater.class.getName());

		ProcessLauncher.setLogger(LogFactory.get("norterex.system"));
		ProductEnvironment.init(Environment.get());

		// A version request returns after the settings directory and system log exist, so the log
		// records the start even for --version.
		if (isVersionRequested(options)) {
			printVersion();
			return;
		}
		if (options.has(writeDefaultThemeOption)) {
			exportThemeTemplate("norterex-light-theme.properties", app.getSettingsDir().resolve("own-light.theme"));
			exportThemeTemplate("norterex-dark-theme.properties", app.getSettingsDir().resolve("own-dark.theme"));
			return;
		}

		// Must run before any option path is resolved, since resolveOptionPath and resolvePath
		// read workingDir.
		resolveCwd(options);

		// May be null; the anchor commit is passed on in every request whichever target is chosen.
		String anchorCommit = (String) options.valueOf(anchorCommitOption);
		// Only the first present option in the order open, log, blame, investigate is used; later
		// ones are ignored.
		if (options.has(openOption)) {
			String path = resolveOptionPath(openOption, options, false);
			startApplication(app, license, new OpenRequest(OpenTarget.project, path, anchorCommit), importPrevious);
		} else if (options.has(logOption)) {
			String path = (String) options.valueOf(logOption);
			// Unlike --open, a bare --log keeps a null path rather than falling back to the
			// working directory; the runnable in startMainWindow then goes to startWithRepository
			// with a null value.
			String path2 = path != null ? resolveOptionPath(logOption, options, false) : null;
			startApplication(app, license, new OpenRequest(OpenTarget.log, path2, anchorCommit), importPrevious);
		} else if (options.has(blameOption)) {
			String path = resolveOptionPath(blameOption, options, true);
			startApplication(app, license, new OpenRequest(OpenTarget.blame, path, anchorCommit), importPrevious);
		} else if (options.has(investigateOption)) {
			String path = resolveOptionPath(investigateOption, options, true);
			startApplication(app, license, new OpenRequest(OpenTarget.deepGit, path, anchorCommit), importPrevious);
		} else {
			// Lazily builds a throwaway settings object with no license, so the settings files are
			// read only if the startup command actually needs them.
			Supplier<MainSettings> mainSettingsGetter = () -> new ApplicationSettings(new HashSet<>(), app, null).getMainSettings();
			if (!startupOptions.run(options, mainSettingsGetter, workingDir)) {
				if (!commandOptions.handle(options, app, workingDir)) {
					String project = null;
					List<?> nonOptions = options.nonOptionArguments();
					// Only exactly one non-option argument is taken as the project; with none or
					// several, the GUI starts with a null project.
					if (nonOptions.size() == 1) {
						String arg = (String) nonOptions.get(0);
						// On Linux the literal argument "%u" is skipped, so the project stays
						// null.
						if (!Platform.isLinux() || !"%u".equals(arg)) {
							// Known URLs are passed on unchanged; anything else is taken as a path
							// and resolved against --cwd, for example "repo" with --cwd /home/u
							// becomes /home/u/repo.
							if (MainFrameController.isKnownUrl(arg)) {
								// URL
								project = arg;
							} else {
								project = PathUtils.toNormalizedString(resolvePath(arg));
							}
						}
					}
					startApplication(app, license, new OpenRequest(OpenTarget.project, project, anchorCommit), importPrevious);
				}
			}
		}
	}

	@Override
	protected void configureUi(Properties config, Display display) {
		// The base configuration is applied first and then partly overridden: the graph background
		// is forced and the alternating-rows key is dropped, so the base setting cannot come back.
		super.configureUi(config, display);

		config.put("log.graph.background", LogGraphDefaults.BACKGROUND);
		config.remove("log.graph.alternatingRowBackgrounds");
	}

	private void resolveCwd(OptionSet options) {
		Path baseDir = null;
		if (options.has(cwdOption)) {
			File basePath = (File) options.valueOf(cwdOption);
			// A relative --cwd is warned about and dropped, leaving workingDir null, so relative
			// paths are then kept relative.
			if (basePath.isAbsolute()) {
				baseDir = basePath.toPath();
			} else {
				System.err.println("Warning: path '" + basePath.getPath() + "' given as argument for option --cwd is not absolute - will be ignored");
			}
		}
		workingDir = baseDir;
	}

	@NotNull
	private String resolveOptionPath(@NotNull OptionSpec openOption, OptionSet options, boolean resolveLine) {
		String arg = (String) options.valueOf(openOption);
		// Without a value the option stands for the working directory; if --cwd was not given
		// either, the process exits with -1.
		if (arg == null) {
			if (workingDir == null) {
				System.err.println("expected directory after the " + openOption.toString() + " command");
				System.exit(-1);
			}
			return PathUtils.toPathString(workingDir);
		}

		int colonPos = arg.lastIndexOf(":");
		Integer lineNumber = null;

		if (colonPos > 0 && resolveLine) {
			try {
				String lineStr = arg.substring(colonPos + 1);
				int line = Integer.parseInt(lineStr);
				lineNumber = line;
				// The path is shortened only after the parse succeeded; for "C:\x" the part after
				// the colon is not a number, so the whole string stays the path.
				arg = arg.substring(0, colonPos);
			} catch (NumberFormatException e) {
				// not a number; ignore
			}
		}

		return PathUtils.toNormalizedString(resolvePath(arg)) + (lineNumber != null ? ":" + lineNumber : "");
	}

	@NotNull
	private Path resolvePath(@NotNull String arg) {
		// A null result means the string is not a valid path; the process then exits with -1
		// instead of going on.
		Path fullPath = PathUtils.parsePath(arg);

		if (fullPath == null) {
			System.err.println("Specified path '" + arg + "' is invalid");
			System.exit(-1);
		}

		// Absolute paths come back unchanged; a relative path is resolved only when --cwd gave a
		// base, otherwise it is returned as is.
		if (!fullPath.isAbsolute()) {
			if (workingDir != null) {
				return workingDir.resolve(fullPath.toString());
			}
		}
		return fullPath;
	}

	private void startApplication(@NotNull AppDirectories app, @NotNull DistributedReviewLicense license, @NotNull OpenRequest request, @Nullable Boolean previousVersionChecked) {
		Log trace = LogFactory.get("norterex.system");
		// System initialization must come before the display is created, since everything after it
		// logs through this logger.
		initSystem(app, trace);

		Display display = createDisplayWithBundle(app, "norterex.handles", Environment.get().isDebugMode(), this.getClass(), Environment.get().getAppName());
		ImageCache.setProvider(SwtImageProvider.create(display));

		// Reads the properties loaded by prepareSettingsDir; configureUi is also overridden here
		// to adjust the graph colors.
		configureUi(settings, display);

		// The callback handles URLs that arrive while running by forwarding them to the running
		// instance as project requests; unknown URLs are only logged.
		if (Platform.isMac() && registerUrlHandler) {
			trace.info("registering URL handler");
			String initialUrl = QOsxSwtExt.register((url) -> {
				LogFactory.get("norterex.system").info("got URL: " + url);
				if (MainFrameController.isKnownUrl(url)) {
					RunningInstance.forward(new OpenRequest(OpenTarget.project, url, null), app);
				}
			}, display);
			// A URL delivered at launch replaces the request's path while its target and anchor
			// commit are kept.
			if (initialUrl != null) {
				trace.info("got URL: " + initialUrl);
				if (MainFrameController.isKnownUrl(initialUrl)) {
					request = new OpenRequest(request.getTarget(), initialUrl, request.getAnchorCommit());
				}
			}
		}

		// The splash is shown before the background start so its progress can be updated from
		// startMainWindow.
		SplashProgress progress = SplashScreen.show(AppBootstrap.getSplashImage(), display, 16);

		ActionExecutor actions = new DefaultActionExecutor();
		DisplaySetup.apply(display);
		// Actions must be set up before the browser handler and the background start, which both
		// use the same executor.
		setupActionSet(actions);

		MasterPasswordDialog.showMessage("To reset or change the master password, use the\n'Authentication' page in the " + RepositoryLabels.getLabelB() + " preferences.");

		AppBootstrap.preload();

		if (JavaVersion.isAtLeast("1.9")) {
			String ver = JavaVersion.getVersionString();
			// Only builds whose version string contains "9-internal" are refused; other versions
			// of 9 or newer pass.
			boolean isJava9Preview = ver != null && ver.contains("9-internal");
			if (isJava9Preview) {
				StringBuilder text = new StringBuilder();
				text.append(RepositoryLabels.getLabelB());
				text.append(" ");
				text.append(Environment.get().getAppName());
				text.append(" is not supported on Java 9 preview builds.\n\nPlease use Java 8 instead.");
				if (Platform.isLinux()) {
					text.append(" (refer to readme-linux.txt for details)");
				}
				text.append(".");

				MessageDialog alert = MessageDialog.create("sgApplicationUnsupportedJavaVersion", RepositoryLabels.getLabelB(), "Unsupported Java version has been detected!", text.toString(), true, DisplayUtils.getKeyboard().getModifierFormat());
				alert.addButton("Exit");
				// The Exit button disposes the display, which ends the event loop below; the
				// process then exits with -1 instead of continuing startup.
				alert.setResultHandler((DialogResultHandler) result -> DisplayUtils.disposeDisplay());
				DisplayUtils.runEventLoop();
				System.exit(-1);
				return;
			}
		}

		setupDisplayLogging(display, trace);

		Browser.init(new BrowserHandler(actions));

		// A final copy, since request may have been replaced above and the lambda needs an
		// effectively final value.
		final OpenRequest request2 = request;
		// The main window starts off the UI thread (its steps hand their UI work to the display,
		// and MainFrameController.startWithRepository expects a background thread), so the event
		// loop below keeps the splash and the start's dialogs alive; on any exception the error is
		// reported and the display is disposed and the process exits on the UI thread.
		actions.runInBackground(() -> {
			try {
				startMainWindow(app, license, request2, display, previousVersionChecked, actions, progress);
			} catch (Exception e) {
				ErrorReporter.report(e);
				// The exit is posted to the UI thread so the display is disposed there, where SWT
				// requires it.
				DisplayUtils.asyncExec(() -> {
					DisplayUtils.disposeDisplay();
					System.exit(-1);
				});
			}
		});
		// The dispose filter is installed before the event loop starts, so closing the last window
		// ends the loop; the loop returning leads to exit code 0.
		endWithLastWindow(display);
		DisplayUtils.runEventLoop();
		System.exit(0);
	}

	/**
	 * The application ends with its last window (Exit closes them all), as a second start's
	 * "shutdown" request ends it.
	 */
	private static void endWithLastWindow(@NotNull Display display) {
		// The filter sees every disposed widget; only shells that belong to a registered view are
		// acted on.
		display.addFilter(SWT.Dispose, event -> {
			if (event.widget instanceof Shell && WindowRegistry.getInstance().getViews().stream().anyMatch(view -> view.getShell() == event.widget)) {
				// The open-window check runs later through asyncExec, after the dispose event has
				// been handled, and shuts down only when no window remains.
				display.asyncExec(() -> {
					if (!WindowRegistry.getInstance().isAnyOpen()) {
						AppLifecycle.shutdown();
					}
				});
			}
		});
	}

	private void startMainWindow(@NotNull AppDirectories app, @NotNull DistributedReviewLicense license, OpenRequest request, @NotNull Display display, @Nullable Boolean importPrevious, @NotNull ActionExecutor actions, SplashProgress progress) {
		// Runs on the background thread started by startApplication; each UI step below goes
		// through DisplayUtils or a dialog.
		setupRuntime(app);

		// Legacy systems get the Java version dialog, and a false result ends the process with 0;
		// on Linux the GTK dialog appears only below GTK 3.20 together with an SWT version above
		// the checked value.
		if (Platform.isLegacySystem()) {
			JavaVersionCheck check = new JavaVersionCheck(this);
			if (!check.open()) {
				System.exit(0);
			}
		} else if (Platform.isLinux()) {
			String gtkVersion = DisplayUtils.getGtkVersion();
			int gtkVersionComp = VersionComparator.compare(gtkVersion, "3.20");
			if (gtkVersionComp < 0 && SWT.getVersion() > 4932) {
				String url = "https://www.vendor.example/blog/?p=5015";
				GtkIncompatibleDialog dialog = new GtkIncompatibleDialog(this, gtkVersion);
				// When the dialog returns true the page opens in the browser and startup
				// continues; false exits with 0.
				boolean restart = dialog.open();
				if (!restart) {
					System.exit(0);
				} else {
					Hyperlinks.DEFAULT.open(url, null);
				}
			}
		}

		progress.setText("Trying to find a running instance...");
		Path lockDir = StartupGuard.lockDir();
		// The elevation check runs only when the startup guard reports its lock directory as
		// stale.
		if (StartupGuard.isStale(lockDir)) {
			checkElevation();
		}

		Path socketPath = RunningInstance.socketPath(app);
		InstanceLock lock = new InstanceLock(socketPath);
		// Stored in the static field so the lock stays referenced for the process lifetime.
		instanceLock = lock;

		boolean locked = lock.tryLock(true, false);
		// Only non-release builds with exitRunningInstance (default true) ask the running instance
		// to shut down, wait one second and then take the lock with lock rather than tryLock.
		if (!locked && !BuildInfo.isRelease() && Settings.getBoolean("exitRunningInstance", true)) {
			RunningInstance.shutdown(app);
			Delays.pause(1.0);
			locked = lock.lock(true);
		}
		progress.setProgress(1, 10);

		if (!locked) {
			progress.setText("Trying to connect to running instance...");
			// Without the lock the request goes to the running instance; if that succeeds, this
			// process exits with 0.
			if (RunningInstance.forward(request, app)) {
				DisplayUtils.disposeDisplay();
				System.exit(0);
				return;
			}
			// A second attempt with the second flag set; if it also fails, the error names the
			// lock file to delete and the process exits with -1.
			if (!lock.tryLock(true, true)) {
				MessageBoxes.showErrorDetails("sgApplicationAlreadyRunning", RepositoryLabels.getLabelB(),
						"It seems that " + RepositoryLabels.getLabelB() + " is already running.", "Instead of running separate instances you can open multiple project windows in " + RepositoryLabels.getLabelB() + ".\n\nIf you are sure that no " + RepositoryLabels.getLabelB() + " instance is running any more you should delete the lock file\n" + PathUtils.toNormalizedString(socketPath), false, DisplayUtils.getKeyboard().getModifierFormat());
				DisplayUtils.disposeDisplay();
				System.exit(-1);
			}
			// Reaching here means the lock was obtained on retry: the lock file was stale, and the
			// start goes on.
		}

		Log trace = LogFactory.get("norterex.startup");
		progress.setText("Setting up JNA...");
		setupJnaLogging(app.getSettingsDir(), trace);
		ScApplicationStarterJnaHelper.setup(app, trace);
		progress.setProgress(2, 10);

		progress.setText("Setting up logging...");
		// The bug reporter is created here and handed to the host later; all the init calls after
		// it log through the configured handlers.
		BugReporter rollbar = initLogging(app.getSettingsDir(), actions);

		checkJava(app);
		configureGitLogging();
		initPlatformServices(app);
		initSshLog(app);
		initSvnKit(app);
		initEnvironment(Environment.get());
		initServices();

		// The same object is configured after the license check, drives performUpdate and is
		// passed to the license service and host.
		CommercialLicenseNag updateCheck = CommercialLicenseNag.create();

		progress.setProgress(3, 10);
		progress.setText("Loading settings...");
		// Collects the paths of property files that caused warnings while loading settings;
		// showStartupNotifications turns them into advices.
		Set<Path> warningProperties = new HashSet<>();
		ApplicationSettings settings = new ApplicationSettings(warningProperties, app, license);
		// Records this start in the file settings and reports whether the previous start left its
		// mark behind; the result decides below whether the startup assistant runs.
		boolean previousStartIncomplete = markStart(settings.getFileSettings());
		MainSettings settingsMain = settings.getMainSettings();

		BugReporting.setSettings(settingsMain);
		// Only when no registration date exists: registration is pending exactly when earlier
		// settings were imported, so null or FALSE gives false.
		if (settingsMain.getRegistrationDate() == null) {
			settingsMain.setRegistrationPending(Boolean.TRUE.equals(importPrevious));
		}

		// Theme work must run on the UI thread, hence syncExec from this background thread.
		DisplayUtils.syncExec(() -> {
			UiPreferences uiPrefs = settingsMain.uiPreferences();
			String theme = uiPrefs.getTheme();
			String themeFile = applyTheme(display, theme, "norterex-light-theme.properties", "norterex-dark-theme.properties", "norterex-dark-default-theme.properties");
			// Without a theme file, the built-in theme holds the colors the components declare.
			com.miratra.q.gui.theme.ThemeManager themes = com.miratra.q.gui.theme.ThemeManager.get(display);
			if (themes.getTheme() instanceof com.miratra.q.gui.theme.DefaultTheme) {
				themes.setTheme(norterex.ThemeColors.createTheme(display));
			}
			// The theme file is applied only for the "auto" theme or when a theme change was
			// pending and is consumed now; otherwise null is passed.
			settingsMain.themeManager().apply(display, "auto".equals(theme) || uiPrefs.consumeThemeChanged() ? themeFile : null);
		});

		loadUserEmail(settings, actions);

		// Git defaults, system git-flow detection and rebase side swapping are wired to live
		// settings before any repository is touched.
		GitConfigDefaults.init(settingsMain.gitExecutableSetting().getConfig());
		BranchState.setSystemGitFlow(settingsMain.getPreferencesHost().getExecutables()::isFlagSet);
		MergeSides.setSwapOnRebase(settingsMain.getConflictSettings()::isSwapOursTheirsOnRebase);

		// The advice list gathers startup warnings; every check below adds to it, and the host
		// later receives it.
		AdviceList advices = AdviceFactory.create(settings.getToolSettings());

		addLinuxGtkWarnings(advices);
		showStartupNotifications(advices, warningProperties);
		checkPushRecurse(advices);

		progress.setProgress(5, 10);

		// Must run before the trigger factory and repository scan, since it may replace the
		// configured Git executable.
		checkBundledGit(settingsMain.gitExecutableSetting(), app, actions, advices, settings.getFileSettings());

		// The exclusion filter reads the executable through a supplier, so later changes to the
		// Git setting are seen.
		TriggerFactory triggerFactory = TriggerFactory.create(app.getRuntimeDir(), ProcessLauncher.getInstance(), new ExclusionFilter(advices, () -> settingsMain.gitExecutableSetting().getExecutable()), "norterex-trigger-", actions);

		progress.setText("Installing command server...");
		CommandServer server;
		try {
			// An I/O failure starting the server is logged and reported, and startup stops here
			// without a main window.
			server = RunningInstance.startServer(app, actions);
		} catch (IOException e) {
			trace.error(e);
			StartupFailure.report();
			return;
		}
		// Registered before the host exists; its dispatcher is set once the host is built, further
		// below.
		ServerHandlers serverHandlers = new ServerHandlers();
		if (server != null) {
			server.register(serverHandlers);
			server.register(new PingHandler());
			server.register(new RebaseInteractiveHandler());
		}

		UpdateSettings updateSettings = settingsMain.updateSettings();
		Environment env = Environment.get();

		// Only after an import is the user offered to re-enable automatic update checks disabled
		// by the earlier version.
		if (Boolean.TRUE.equals(importPrevious)) {
			checkAutoUpdate(settingsMain);
		}

		applyProxy(settings, advices, actions);

		Path updaterLogPath = StartupGuard.resolveLog(lockDir);
		// Copies the updater log from the guard directory into the settings directory; the result
		// goes to showStartupWindow and on to the host's update check.
		Boolean updaterLogBackupMade = StartupGuard.createUpdaterLog(app.getSettingsDir().resolve("updater-log.txt"), updaterLogPath);

		// The license server URL may be overridden through the licenseServerUrl setting.
		String url = Settings.getString("licenseServerUrl", "https://www.vendor.example/licenses?requestLicense&product=NorteRex");
		LicenseService validationService = new LicenseService(url, license, settings.getMainSettings().licenseSettings(), settings.getMainSettings().getSettingsHolder(), actions, new SecretPrompt(settings.getMainSettings().getSecrets(), null), new LicenseUpdateInfo(license, updateCheck), env, new PurchaseUrlBuilder(license, updateCheck));
		Flag showWelcomePage = new Flag();
		TargetSet<LicenseValidator, LicenseCheckResult, Boolean> activation = setupLicense(app, license, validationService, settings, actions, showWelcomePage, updateCheck);
		LicenseDetails licenseInfo = license.getLicense();

		// The triple carries the purchase-URL builder, the license check result and whether a
		// license was set up during this start.
		boolean licenseWasSetup = activation.third;
		updateCheck.configure(licenseInfo, settingsMain.getInstallationData(), settingsMain.gitExecutableSetting(), licenseWasSetup);
		boolean updateChooses = licenseInfo.isUpdateEligible();
		boolean updateUnexpiresBeta = env.isDebugMode();
		// Single "|" evaluates every operand. Debug builds always meet the first condition and
		// check on beta expiry, a new license setup or a pending check; others need an
		// update-eligible license, check mode ENABLED and no earlier check for this environment.
		// Example: release build, eligible license, ENABLED, not yet checked gives true.
		if ((updateChooses || updateUnexpiresBeta) && (false
				| (updateUnexpiresBeta && env.getBetaExpiredState() != null)
				| (updateUnexpiresBeta && licenseWasSetup)
				| (updateUnexpiresBeta && settings.getMainSettings().isUpdateCheckPending())
				| (updateSettings.getCheckMode() == UpdateCheckMode.ENABLED && !updateSettings.isCheckedFor(env)))) {
			// Remember update check
			updateSettings.setCheckedFor(env);
			// The pending flag and checked-for mark are set before the check itself, so a check
			// that does not finish is still recorded.
			settings.getMainSettings().setUpdateCheckPending(true);

			progress.setText("Checking for update...");
			performUpdate(app, license, actions, settingsMain, server, updateCheck);
		}

		// Beta expiry and the license checks may end the process; settings are saved only after
		// they pass.
		checkBetaExpiry();

		checkLicense(licenseInfo, settings, advices, new Pair<>(activation.first, activation.second));

		settings.save();

		// The shutdown hook writes settings at exit, in addition to the save just above.
		ShutdownHooks.add(new ControllerCallTask(this, "write settings", settings));

		// fastStartup is true in release builds and in other builds without debug.fastSetup; only
		// then do the wizard and assistant run.
		boolean fastStartup = BuildInfo.isRelease() || Settings.getString("debug.fastSetup", (String) null) == null;
		Flag showWelcomePage2 = new Flag();
		// A false wizard result disposes the display and exits with 0.
		if (fastStartup && !SetupWizard.run(settingsMain, app, showWelcomePage2)) {
			DisplayUtils.disposeDisplay();
			System.exit(0);
		}
		// The startup assistant runs only when the wizard did not request the welcome page and the
		// previous start left its marker in the file settings.
		if (fastStartup && !showWelcomePage2.isSet() && previousStartIncomplete) {
			if (!StartupAssistant.run(settingsMain, app)) {
				DisplayUtils.disposeDisplay();
				System.exit(0);
			}
		}

		Map<String, String> shellEnv = new HashMap<>();
		if (Platform.isMac() && Settings.getBoolean("detect.env", true)) {
			// The progress uses a finer scale here: 55 of 100 sits between the 5 of 10 before and
			// the 6 of 10 after.
			progress.setProgress(55, 100);
			progress.setText("Determining shell environment...");
			// Fills shellEnv, which the host receives as an unmodifiable map; on other platforms
			// or with detect.env off it stays empty.
			checkShellEnvironment(shellEnv, advices, actions);
		}

		trace.info("License type is '" + LicenseSettings.getLicenseType(settingsMain.licenseSettings(), licenseInfo) + "', Review=" + DistributedReviewLicense.hasReviewAddOn(licenseInfo));

		progress.setProgress(6, 10);

		// -1 stands for no command server when startServer returned null.
		int port = server != null ? server.getPort() : -1;
		NorteRexHost host = new NorteRexHost(app, license, validationService, activation.first, propertiesLoader, settings, advices, port, Collections.unmodifiableMap(shellEnv), actions, triggerFactory, updateCheck, rollbar, display);
		addAction(settings.getProject().getRootPaths());

		checkRedundantCredentials(settings, advices);

		checkUserConfig(settings, advices, trace);
		checkBackgroundFetch(settings, advices);

		// No handle runner or checkout refs are passed here; the scan is skipped when no Git
		// executable is set.
		scheduleRepositoryScan(app, settings.getMainSettings().gitExecutableSetting(), settings.getFileSettings(), advices, actions, host.getCommandRegistry(), null, trace);

		// Disposal of the host is registered right after it is created, as a shutdown hook.
		ShutdownHooks.add(new ServiceCallTask(this, "NorteRex app dispose", host));

		progress.setText("Creating tray icon...");

		// Tray icon and About menu are created on the UI thread; the tray part only on macOS.
		DisplayUtils.syncExec(() -> {
			createTrayIcon(host, display);
			initAboutDialog(host);
		});

		progress.setProgress(7, 10);

		// Install main window handlers
		if (server != null) {
			// Now that the host exists, the early server handlers get its dispatcher and the
			// host-dependent handlers are added; the search handler only when search support is
			// enabled.
			serverHandlers.setDispatcher(host.getDispatcher());
			server.register(new StatusRequestHandler(host.getStatusProvider()));
			server.register(new LogRequestHandler(host.getLogProvider()));
			server.register(new BrowseHandler(host.getLogProvider()));
			server.register(new DiffHandler(host.getLogProvider()));
			if (SearchSupport.ENABLED) {
				server.register(new SearchHandler(host.getDispatcher()));
			}
			server.register(new FileHandler(host.getDispatcher(), actions));
			server.register(new MergeRequestHandler(host.getDispatcher(), actions));
			server.register(new TreeHandler(host.getDispatcher(), actions));
			server.register(new HistoryHandler(host.getHistoryProvider()));
			server.register(new InfoHandler());
		}

		// The runnable runs either directly or through the startup guard, see showStartupWindow.
		showStartupWindow(host, () -> {
			OpenTarget target = request.getTarget();
			String value = request.getPath();

			boolean logOnly = target == OpenTarget.log;
			// Log, blame and deepGit targets with a path first try to open that path with its
			// selection on 9 of the 10 progress steps; if that fails, the repository is started
			// and the remaining steps are skipped.
			if ((logOnly || target == OpenTarget.blame || target == OpenTarget.deepGit) && value != null) {
				progress.setText("Performing command...");
				if (!host.getMainFrameManager().openPathWithSelection(value, request, SubProgress.of(progress, 0, 9, 10))) {
					host.getMainFrameManager().startWithRepository(value, logOnly);
					return;
				}
			} else {
				progress.setText("Showing main window...");
				host.getMainFrameManager().startWithRepository(value, logOnly);
			}

			if (Platform.isMac()) {
				DisplayUtils.asyncExec(() -> new DisplayServiceTask(this, display, host).install());
			}

			if (showWelcomePage.isSet()) {
				String welcomeUrl = Settings.getString("setupFinishedUrl", "http://www.vendor.example/norterex/welcome");
				// A value without "://" disables the welcome page, which lets setupFinishedUrl
				// switch it off.
				if (welcomeUrl.contains("://")) {
					Browser.openUrl(welcomeUrl);
				}
			}

			NotificationRenderer fileRenderer2 = new NotificationRenderer(host.getNotifications(), true, DisplayUtils.getKeyboard().getModifierFormat());

			PendingNotifications pendingNotifications = host.getPendingNotifications();
			final RepositorySettings repositorySettings = settings.getRepositorySettings();
			final Dispatcher dispatcher = host.getDispatcher();
			final UsageStats settingsManager = settings.getFileSettings();
			// Checks, notifications, settings sync and deferred init share one renderer and
			// pending-notification list from the host.
			StartupChecks.schedule(repositorySettings, settings.getProjectSettings(), settingsMain.repositoryOptions(), fileRenderer2, advices, triggerFactory, pendingNotifications, dispatcher, actions, settingsManager);
			StartupNotifications.schedule(repositorySettings, settings.getProjectSettings(), settingsMain.repositoryOptions(), settings.getPasswordStore(), fileRenderer2, pendingNotifications, () -> host.getNotifications().show(true, DisplayUtils.getKeyboard().getModifierFormat()), advices, settingsManager, actions);
			SettingsSync.install(repositorySettings, dispatcher);
			DeferredInit.start(host.getRepositoryList(), host.getRepositoryStore(), pendingNotifications, advices, dispatcher, actions);
		}, updaterLogBackupMade, DisplayUtils.getKeyboard().getModifierFormat());
	}

	/**
	 * The previous start's mark is still there when that start did not complete; the "started"
	 * mark is written to disk before further startup steps so later runs can tell how far this
	 * one got. True when the previous start did not complete.
	 */
	private static boolean markStart(@NotNull UsageStats usageStats) {
		// A count above zero means an earlier start's mark was never cleared.
		boolean previousStartIncomplete = usageStats.getInvocations(NorteRexHost.STARTUP_MARKER) > 0;
		usageStats.recordInvocation(NorteRexHost.STARTUP_MARKER);
		// Synced right away, so the mark is on disk even if a later step ends the process.
		usageStats.sync(true);
		return previousStartIncomplete;
	}

	private void addLinuxGtkWarnings(AdviceList advices) {
		if (Platform.isLinux()) {
			String gtkVersion = DisplayUtils.getGtkVersion();

			int gtkVersionComp = VersionComparator.compare(gtkVersion, "3.20");
			// Below GTK 3.20 only the version advice is added, with the version in its key so each
			// version is advised separately; from 3.20 on, the theme is checked instead.
			if (gtkVersionComp < 0) {
				advices.save(new Gtk3VersionAdvice(this, "linux.gtkversion-" + gtkVersion, null, "Old GTK3 version detected.", Icon.INFO, null, true, advices, gtkVersion));
			} else {
				// GTK_THEME takes precedence; the theme queried from the display is used only when
				// it is unset. Themes starting with Adwaita, Ambiance or Yaru pass without an
				// advice.
				String theme = System.getenv("GTK_THEME");
				if (theme == null) {
					theme = DisplayUtils.getGtkTheme();
				}
				if (!theme.startsWith("Adwaita") && !theme.startsWith("Ambiance") && !theme.startsWith("Yaru")) {
					advices.save(new Gtk3ThemeAdvice(this, "linux.theme", null, "Unsupported GTK theme detected.", Icon.INFO, null, true, advices, theme, gtkVersion));
				}
			}
		}
	}

	private void checkShellEnvironment(Map<String, String> result, AdviceList advices, ActionExecutor actions) {
		Log trace = ShellEnvironment.LOGGER;

		ShellEnvironment parser = new ShellEnvironment(actions);
		try {
			Map<String, String> parsed = parser.read();
			// The "_" and "PWD" entries are dropped because they describe the probing shell, not
			// the user's environment.
			parsed.remove("_");
			parsed.remove("PWD");
			result.putAll(parsed);
		} catch (ParseException e) {
			trace.error("failed to parse environment", e);
			advices.save(new EnvironmentAdvice(this, "env.parse", null, "The shell environment could not be parsed.", Icon.ERROR, null, true, advices));
			// On a parse failure an error advice is added and result stays as it was.
			return;
		}

		trace.info("Detected shell environment:");
		SystemInfoLogger.logEnvironmentVariables(trace, LogLevel.INFO);
	}

	private void checkBundledGit(GitExecutableSetting gitExecutableSetting, AppDirectories app, ActionExecutor actions, AdviceList advices, @NotNull UsageStats settingsManager) {
		// Only Linux looks for a bundled Git.
		if (!Platform.isLinux()) {
			return;
		}

		Pair<Path, String> bundledGitData = findBundledGit(app, gitExecutableSetting, actions, settingsManager);
		if (bundledGitData == null) {
			return;
		}
		Path bundledGit = bundledGitData.first;
		String bundledGitVersion = bundledGitData.second;
		if (bundledGitVersion == null) {
			return;
		}

		// If the configured Git gives no version, the bundled one becomes the only executable
		// without an advice.
		String gitVersion = CgGitExecutable.detectGitVersion(gitExecutableSetting.getExecutable(), actions);
		if (gitVersion == null) {
			gitExecutableSetting.setExecutables(Collections.singletonList(bundledGit));
			return;
		}

		boolean hasBundledBefore = gitExecutableSetting.getKnownExecutables().contains(bundledGit);
		// hasNewer is true when the configured Git is older than the bundled one, e.g. 2.30
		// against 2.40.
		boolean hasNewer = VersionComparator.compare(gitVersion, bundledGitVersion) < 0;
		// A bundled Git already known and not newer than the configured one changes nothing; a
		// known one with the configured Git below the minimum is switched to without an advice.
		if (hasBundledBefore && !hasNewer) {
			return;
		}
		if (hasBundledBefore && VersionComparator.compare(gitVersion, GitVersions.MINIMUM_VERSION) < 0) {
			gitExecutableSetting.setExecutable(bundledGit);
			return;
		}

		// Otherwise the bundled Git becomes the only executable and an advice explains the change
		// with both versions.
		gitExecutableSetting.setExecutables(Collections.singletonList(bundledGit));
		advices.save(new BundledGitAdvice(this, "bundledGitDetected", null, "Bundled Git available.", Icon.INFO, null, true, advices, hasNewer, bundledGitVersion, gitVersion, hasBundledBefore, gitExecutableSetting, bundledGit));
	}

	private void checkRedundantCredentials(@NotNull ApplicationSettings settings, @NotNull AdviceList advices) {
		boolean hasCredentials = false;
		List<RemoteConfigurable> providers = settings.getHostingProviders().getAccounts();
		for (RemoteConfigurable provider : providers) {
			// Only GitHub accounts count, and only those not using OAuth, configured, and without
			// a root URL.
			if (!(provider instanceof GitHubSettings)) {
				continue;
			}
			GitHubSettings githubProvider = (GitHubSettings) provider;
			if (!githubProvider.isUseOAuthRepositoryAuthentication() && githubProvider.isConfigured() && githubProvider.getRootUrl() == null) {
				hasCredentials = true;
				break;
			}
		}
		if (!hasCredentials) {
			return;
		}

		boolean hasGithubPassword = false;
		List<CredentialEntry> passwords = settings.getWorkspaceSettings().getCredentialEntries(PathFormatter.getInstance());
		for (CredentialEntry e : passwords) {
			// Both stages must match: such an account and a stored credential whose URL contains
			// "github.com" in any letter case; only then is the advice shown.
			if (e.getUrl().toLowerCase().contains("github.com")) {
				hasGithubPassword = true;
				break;
			}
		}
		if (!hasGithubPassword) {
			return;
		}

		new RedundantGitHubAdvice(this, "github", null, "Redundant GitHub credentials.", Icon.INFO, null, true, advices).show();
	}

	private void checkUserConfig(@NotNull ApplicationSettings settings, @NotNull AdviceList advices, @NotNull Log trace) {
		try {
			// The user config is the .gitconfig in the home directory reported for the configured
			// Git executable.
			Path userConfigPath = CgGitExecutable.getConfigForPath(settings.getMainSettings().gitExecutableSetting().getExecutable()).getHomeDirectory().toPath().resolve(".gitconfig");
			Config userConfig = GitConfigLoader.load(userConfigPath);
			int repoCount = settings.getStatusModel().getRepositories().size();
			// The gc advice needs more than 10 repositories, and gc.autoDetach counts as true when
			// unset; any svn-remote subsection in the user config adds a second advice.
			if (repoCount > 10 && userConfig.getBoolean("gc", null, "autoDetach", true)) {
				new GcConfigAdvice(this, "gc.autoDetach", null, "Possibly problematic Git GC configuration", Icon.INFO, null, true, advices, settings, trace).show();
			}
			if (userConfig.getSubsections("svn-remote").size() > 0) {
				new UnexpectedConfigAdvice(this, "userconfig.svn-remote", null, "Unexpected Git config items", Icon.INFO, null, true, advices).show();
			}
		} catch (GitConfigException e) {
			// A config that cannot be loaded is logged and no advice is shown.
			trace.error("error loading user config", e);
		}
	}

	private void checkBackgroundFetch(@NotNull ApplicationSettings settings, @NotNull AdviceList advices) {
		RepositoryOptions options = settings.getMainSettings().repositoryOptions();
		// The advice appears only while background fetching for open repositories is off.
		if (options.isBackgroundFetchOpen()) {
			return;
		}
		new BackgroundFetchAdvice(this, "settings.backgroundFetchOpen", null, "Background fetching is not enabled", Icon.INFO, null, true, advices, options).show();
	}

	final void scheduleRepositoryScan(@NotNull AppDirectories app, @NotNull GitExecutableSetting gitExecutableSetting, @NotNull UsageStats settingsManager, @NotNull AdviceList advices, @NotNull ActionExecutor actions, @Nullable TaskRunner handles, @Nullable CheckoutRefs checkoutRefs, @NotNull Log trace) {
		Path gitExecutableFile = gitExecutableSetting.getExecutable();
		// Without a configured executable nothing is scheduled.
		if (gitExecutableFile == null) {
			return;
		}

		// The scan runs as a StartupTask on the UI thread through the action executor, not on the
		// caller's thread.
		actions.runOnUi(new StartupTask(this, gitExecutableFile, actions, checkoutRefs, advices, trace, handles, app, gitExecutableSetting, settingsManager));
	}

	private void checkElevation() {
		// The setting supplies a key name, which is then read as a boolean defaulting to true; the
		// check runs only on Windows.
		String className = Settings.getValue("startup.elevationCheck");
		if (Platform.isWindows() && Settings.readBoolean(className, true)) {
			String systemRoot = System.getenv("SystemRoot");
			if (systemRoot == null) {
				// Without SystemRoot the elevation state cannot be tested, so the process exits
				// with 1.
				MessageBoxes.showError("sgApplicationCouldNotDetermineSystemRoot", "Start Up", "Could not determine %SystemRoot% environment variable.", RepositoryLabels.getLabelB() + " requires the system root to determine whether it's running elevated.", false, DisplayUtils.getKeyboard().getModifierFormat());
				System.exit(1);
			}

			Path tmpDir = Paths.get(systemRoot);
			Path tmpFile = null;
			try {
				// Being able to create a file in the system root is taken as running elevated; if
				// creation throws, the check passes silently.
				tmpFile = Files.createTempFile(tmpDir, "norterex", "tmp");
			} catch (IOException e) {
				return;
			}

			if (Files.exists(tmpFile)) {
				// The probe file is removed before the message, and the process then exits with 1.
				PathUtils.deleteQuietly(tmpFile);
				MessageBoxes.showError("sgApplicationStartedWithElevation", "Start Up", RepositoryLabels.getLabelB() + " has been started with elevation.", RepositoryLabels.getLabelB() + " has detected that it's running in elevated mode which is not expected, but may be the result of an upgrade. Please restart " + RepositoryLabels.getLabelB() + " manually.", false, DisplayUtils.getKeyboard().getModifierFormat());
				System.exit(1);
			}
		}
	}

	@Nullable
	private Boolean prepareSettingsDir(AppDirectories app, AppPropertiesLoader configLoader, LicenseFile license) {
		Boolean importPrevious = null;
		Path settingsDir = app.getSettingsDir();
		// The license is pointed at the settings directory even when it already exists, so later
		// reads and copies use it.
		license.setDirectory(settingsDir);
		// Only a missing settings directory triggers the first-run path: create it, copy the
		// defaults and try an import; otherwise importPrevious stays null.
		if (!Files.isDirectory(settingsDir)) {
			if (!PathUtils.mkdirs(settingsDir)) {
				System.err.println("Could not find/create directory \"" + PathUtils.toNormalizedString(settingsDir) + "\"!");
				System.exit(-1);
			}

			// FALSE unless an import is allowed and finds an earlier version.
			importPrevious = Boolean.FALSE;
			copyDefaultFile("accelerators.yml", app);
			copyDefaultFile("bugtracker.yml", app);
			copyDefaultFile("credentials.yml", app);
			copyDefaultFile("hosting-providers.yml", app);
			copyDefaultFile("preferences.yml", app);
			copyDefaultFile("repositories.yml", app);
			copyDefaultFile("repository-grouping.yml", app);
			copyDefaultFile("tools.yml", app);
			copyDefaultFile("ui-config.yml", app);
			copyDefaultFile("ui-state.yml", app);

			// norterex.properties is copied from defaults before the import, so an imported copy
			// from an earlier version can take its place.
			copyDefaultFile("norterex.properties", app);
			if (app.canImportPrevious()) {
				importPrevious = hasPreviousInstall(settingsDir, license);
			}
			// The license default is copied after the import attempt.
			copyDefaultFile("license", app);
		}

		// Properties are loaded after any first-run copying and import, so imported values are
		// read.
		configLoader.load();
		// An optional list of settings files, split on ", ", that are refreshed from the defaults
		// directory on every start.
		String importRaw = Settings.getString("startup.settingsToReplaceFromDefaults", (String) null);
		if (importRaw != null) {
			List<String> settingsToReplace = StringHelpers.split(importRaw, ", ", false);
			for (String file : settingsToReplace) {
				String fileLc = file.toLowerCase(Locale.ROOT);
				// If any listed .yml file is missing from the settings directory, the settings are
				// initialized once before merging; the loop stops at the first such file.
				if (fileLc.endsWith(".yml") && !Files.isRegularFile(PathUtils.resolve(app.getSettingsDir(), file))) {
					new ApplicationSettings(new HashSet<>(), app, null).initialize(false);
					break;
				}
			}

			// Only files that exist in the defaults directory are handled: .yml files are merged
			// into the user's copy, other files are copied with the overwrite flag set.
			for (String file : settingsToReplace) {
				Path sourceFile = PathUtils.resolve(app.getDefaultsDir(), file);
				if (Files.isRegularFile(sourceFile)) {
					Path targetFile = PathUtils.resolve(app.getSettingsDir(), file);
					String fileLc = file.toLowerCase(Locale.ROOT);
					if (fileLc.endsWith(".yml")) {
						YamlMerger.merge(sourceFile, targetFile);
					} else {
						copyRegularFile(sourceFile, targetFile, true);
					}
				}
			}
		}

		// The loaded properties become the field startApplication passes to configureUi.
		settings = configLoader.getProperties();

		// Adds the default SSH user only when the properties do not already name one.
		settings.putIfAbsent("ssh.defaultUser", Settings.defaultSshUser);

		return importPrevious;
	}

	private void setupSystemLogging(AppDirectories app) {
		// Logging starts from the bundled logger configuration with no extra listener.
		initLogging(app, "/norterex/logger.properties", null);

		Log trace = LogFactory.get("norterex.system");
		trace.info(RepositoryLabels.getLabelB() + " version " + Environment.get().getVersion());
		trace.info(RepositoryLabels.getLabelB() + " running build " + Environment.get().getBuildNumber());
		// The installed build may differ from the running build; failing to read it is only logged
		// as a warning.
		try {
			int buildNumber = InstallInfo.read(InstallInfo.locate()).buildNumber();
			trace.info(RepositoryLabels.getLabelB() + " installed build " + buildNumber);
		} catch (IOException e) {
			trace.warn("Could not read installation build number", e);
		}

		trace.info("SVNKit version " + Version.getVersionString());

		logSystemInfo();

		logStartupInfo(app, trace);
	}

	private BugReporter initLogging(Path settingsDir, ActionExecutor actions) {
		StartupLogListener listener = new StartupLogListener(this, actions);
		// With debug logging off there is no log listener and no bug or crash report URLs; the
		// reporter is still created, on the UI thread through syncCall.
		boolean debugLogging = MainSettings.debugLogging;

		BugReporting.init(settingsDir, debugLogging ? listener : null, ScBugSafeExceptionMessageProvider.INSTANCE, ScBugSafeExceptionMessageProvider.INSTANCE);

		BugReporter logger = DisplayUtils.syncCall(() -> {
			Environment env = Environment.get();
			int release = env.getBuildNumber();

			String bugReportUrl = debugLogging ? Settings.getString("bug.report.url", "https://www.vendor.example/api/bugreport/norterex") : null;
			String crashReportUrl = debugLogging ? Settings.getString("crash.report.url", "https://www.vendor.example/api/crashreport/norterex") : null;
			return BugReporter.create(env.getProductId(), env.getVersion(), release, LogFactory.getRepository(), bugReportUrl, crashReportUrl, actions, false);
		}, null);

		ActionBase.setCharset(Encodings.UTF8);

		// Debug mode raises two log categories to DEBUG through system properties.
		if (Environment.get().isDebugMode()) {
			System.setProperty("log4j.norterex.log.model", "DEBUG");
			System.setProperty("log4j.norterex.log.graph.builder", "DEBUG");
		}

		logEnvironment(LogFactory.get("norterex.system"));

		// Crash handlers and the SSH and JSch loggers are installed after logging is ready, so
		// their output goes through it.
		CrashHandlers.install();
		configureSshLogger();
		configureJSch();
		installLogHandlers();

		return logger;
	}

	private void configureJSch() {
		JSch.setLogger(new JSchLogger(this));
	}

	private void configureSshLogger() {
		// Both static fields of the SSH library's logger are set, enabling its logging through the
		// local TraceLogger.
		Logger.enabled = true;
		Logger.logger = new TraceLogger(this);
	}

	private void checkJava(AppDirectories app) {
		// On macOS no library paths are added; elsewhere the install directory and its lib and bin
		// subdirectories are, plus a source-tree lib directory in non-release builds.
		if (Platform.isMac()) {
			return;
		}

		Path startDir = app.getInstallDir();
		LibraryPaths ff = LibraryPaths.getInstance();
		ff.add(startDir);
		ff.add(startDir.resolve("lib"));
		ff.add(startDir.resolve("bin"));
		if (!BuildInfo.isRelease()) {
			ff.add(startDir.resolve("src/base/components/file/lib"));
		}
	}

	private TargetSet<LicenseValidator, LicenseCheckResult, Boolean> setupLicense(AppDirectories app, LicenseManager license, LicenseService validationService, ApplicationSettings settings, ActionExecutor actions, Flag showWelcomePage, CommercialLicenseNag updateCheck) {
		MainSettings settingsMain = settings.getMainSettings();
		LicenseSettings licenseSettings = settingsMain.licenseSettings();
		Environment env = Environment.get();

		LicenseCheckResult licenseState = determineLicenseState(license, validationService, licenseSettings);

		// An array so the activation task can set the flag from inside; its value is returned as
		// the third element.
		boolean[] licenseWasSetup = new boolean[] { false };
		boolean isVersionChanged = licenseSettings.isVersionChanged(env);
		// An updates-expired license after a version change gets the setup dialog; a cancel or a
		// license still invalid afterwards exits with 1.
		if (licenseState == LicenseCheckResult.UPDATES_EXPIRED && isVersionChanged) {
			if (!new LicenseSetupTask(this, license, updateCheck, app, settingsMain, env, validationService).open() || !license.checkLicense(licenseSettings, true).isValid()) {
				DisplayUtils.disposeDisplay();
				System.exit(1);
			}
		} else if (licenseState.isValid()) {
			String debugFastSetup = Settings.getString("debug.fastSetup", (String) null);
			// In release builds, or without debug.fastSetup, a valid license goes through
			// activation; checkRequired is true when the license was never checked or the version
			// changed.
			if (BuildInfo.isRelease() || debugFastSetup == null) {
				boolean checkRequired = licenseSettings.isNeverChecked() || isVersionChanged;
				if (!new LicenseActivationTask(this, license, updateCheck, licenseWasSetup, checkRequired, licenseState, app, settings, actions, env, validationService).open() || !license.checkLicense(licenseSettings, true).isValid()) {
					DisplayUtils.disposeDisplay();
					System.exit(1);
				}
				// A check done during this start requests the welcome page, unless in debug mode;
				// setup.showWelcomePage can turn it off.
				if (checkRequired && !Environment.get().isDebugMode()) {
					showWelcomePage.set(Settings.getBoolean("setup.showWelcomePage", true));
				}
			} else {
				// The non-release fast path skips first-start and setup and takes the
				// debug.fastSetup value as the Git executable path.
				settingsMain.setFirstStart(false);
				settingsMain.setSetupPending(false);
				settingsMain.gitExecutableSetting().setExecutable(Paths.get(debugFastSetup));
			}
		}

		// Other invalid states fall through without a dialog; checkLicenseResult deals with them
		// later.
		final PurchaseUrlBuilder compatibilityService = new PurchaseUrlBuilder(license, updateCheck);

		return new TargetSet<>(compatibilityService, licenseState, licenseWasSetup[0]);
	}

	@NotNull
	private LicenseCheckResult determineLicenseState(LicenseManager license, LicenseService validationService, LicenseSettings licenseSettings) {
		LicenseCheckResult licenseState = license.checkLicense(licenseSettings, true);

		// retry the check after validating the stored certificate data
		if (licenseState == LicenseCheckResult.INVALID || licenseState == LicenseCheckResult.EXPIRED) {
			byte[] data = license.getCachedLicenseBytes(true);
			if (data != null && validationService.validate(data, false) == null) {
				licenseState = license.checkLicense(licenseSettings, true);
			}
		}

		return licenseState;
	}

	private void checkLicense(LicenseDetails license, ApplicationSettings settings, AdviceList advices, Pair<LicenseValidator, LicenseCheckResult> licenseSetup) {
		LicenseValidator validator = licenseSetup.first;
		LicenseCheckResult state = licenseSetup.second;
		LicenseSettings settingsLicense = settings.getMainSettings().licenseSettings();

		// An update-eligible license switches a DISABLED update mode back to ENABLED before the
		// checks run.
		if (license.isUpdateEligible() && settings.getMainSettings().updateSettings().getCheckMode() == UpdateCheckMode.DISABLED) {
			settings.getMainSettings().updateSettings().setCheckMode(UpdateCheckMode.ENABLED);
		}

		// The order matters, since each failing check ends the start before the next: type,
		// validator, expiry, then the check result.
		checkLicenseType(license, settingsLicense);
		checkLicenseValidator(license, validator, advices);
		checkExpiry(license, settingsLicense, advices);
		checkLicenseResult(Environment.get(), state, validator, advices);
	}

	// Each of the three checks below ends the start through showBlockingMessage when it fails.

	private void checkLicenseType(LicenseDetails license, LicenseSettings licenseSettings) {
		// Only a registered license or a running evaluation may be used.
		if (!license.isRegistered() && !license.isEvaluation()) {
			// No cancel button and no beta flag, so showBlockingMessage always exits after this
			// message.
			showBlockingMessage("No License", "No license is registered for " + RepositoryLabels.getLabelB() + ".", "Please register a license.", false, null, false);
		}
	}

	private void checkLicenseValidator(LicenseDetails license, LicenseValidator validator, AdviceList advices) {
		// Without a license that can be checked against this version, the license does not cover it.
		if (validator.getLicenseUrl(Environment.get().getVersion()) == null) {
			// The purchase URL goes with the message.
			showBlockingMessage("License Not Checked", "The license could not be checked for this version.", "Please register your license again.", false, validator.getPurchaseUrl(), false);
		}
	}

	private void checkLicenseResult(Environment env, LicenseCheckResult state, LicenseValidator validator, AdviceList advices) {
		if (!state.isValid()) {
			// The state's label fills both the title and the text, e.g. "License Expired" for an
			// expired state.
			showBlockingMessage("License " + state.getLabel(), "The license of " + RepositoryLabels.getLabelB() + " is " + state.getLabel() + ".", "Please register a valid license.", false, validator.getLicenseUrl(env.getVersion()), false);
		}
	}

	private void checkExpiry(LicenseDetails license, LicenseSettings licenseSettings, AdviceList advices) {
		// Professional or commercial-use licenses skip both expiry checks.
		if (license.isProfessional() || LicenseSettings.isCommercialUse(licenseSettings, license)) {
			return;
		}
		Environment env = Environment.get();
		// Hard expiry blocks the start; soft expiry only adds a warning advice suggesting the
		// newest version.
		if (env.isExpired(true)) {
			String url = env.getDownloadUrl();
			showBlockingMessage("Version Expired", "This version of " + RepositoryLabels.getLabelB() + " has expired for non-commercial use.", "Please use the most recent version from [https://www.vendor.example vendor.example].\n\nSome reasons are explained in [https://www.vendor.example/blog/?p=4148 this blog article].", true, url, false);
		} else if (env.isExpired(false)) {
			new TooOldAdvice(this, "too-old", null, "Please install the most recent version of " + RepositoryLabels.getLabelB() + ".", Icon.WARNING, null, false, advices, env).show();
		}
	}

	private void createTrayIcon(NorteRexHost host, @NotNull Display display) {
		// Only macOS gets a tray icon with the bookmarks menu.
		if (!Platform.isMac()) {
			return;
		}

		ModifierFormat modifiersRepresentation = DisplayUtils.getKeyboard().getModifierFormat();
		BookmarkList bookmarks = new BookmarkList(host.getBookmarks(), modifiersRepresentation);

		new TrayIconCreator(this, host, modifiersRepresentation, bookmarks).create(RepositoryLabels.getLabelB(), host.getDispatcher(), display);
	}

	private void initAboutDialog(NorteRexHost host) {
		AppMenu info = AppMenuFactory.create(host.getDispatcher(), AppBootstrap.getAppImage(), null, host.getIconProvider());
		info.setAboutText(RepositoryLabels.getLabelB() + " " + Environment.get().getAppName());
		// The About action shows the host's workspace on the currently active window.
		info.setAboutAction(() -> {
			host.getWorkspace().show(ResourceManager.getInstance().getActiveWindow());
		});
	}

	private void checkBetaExpiry() {
		Boolean sysBeta = Environment.get().getBetaExpiredState();
		// A non-null state means the beta expired; its boolean becomes the beta flag, and only
		// with true can the start continue, when the dialog allows it.
		if (sysBeta != null) {
			showBlockingMessage("Beta Version Expired", "This beta version expired.", "Please download and install a new one or a release version.", false, "https://www.vendor.example/norterex/preview", sysBeta.booleanValue());
		}
	}

	private void showStartupWindow(@NotNull NorteRexHost host, @NotNull Runnable runnable, @Nullable Boolean updatedLogSaved, @NotNull ModifierFormat formatter) {
		StartupGuard guard = new StartupGuard(host.getStateFile());
		// When the guard handles startup itself with the runnable, this method returns without
		// scheduling the update check or running the runnable.
		if (guard.handleStartup(host.getReleaseNotes().get(), runnable, Environment.get(), host.getUpdateState().get(), formatter)) {
			return;
		}

		// The update check is scheduled before the runnable opens the main window.
		host.scheduleUpdateCheck(updatedLogSaved);
		runnable.run();
	}

	private void showBlockingMessage(String key, String title, String message, boolean withCancel, String url, boolean beta) {
		boolean[] supported = new boolean[1];
		new BlockingMessage(this, key, title, url, beta, message, supported, withCancel).open();
		// The process goes on only for a beta message whose dialog set supported[0]; every other
		// case disposes the display and exits with -1.
		if (!beta || !supported[0]) {
			DisplayUtils.disposeDisplay();
			System.exit(-1);
		}
	}

	private void configureGitLogging() {
		GitConfigLoader.init();
	}

	@SneakyThrows
	private void initPlatformServices(AppDirectories app) {
		Log trace = LogFactory.get("norterex.startup");
		Path extensionDir = app.getSettingsDir().resolve("hgext");
		// The hgext directory is rebuilt on every start: removed if present, then created empty.
		if (Files.exists(extensionDir)) {
			trace.info("removing " + extensionDir + " recursively");
			FileTreeUtils.delete(extensionDir, false);
		}
		if (!Files.isDirectory(extensionDir, LinkOption.NOFOLLOW_LINKS)) {
			if (!FileSystemUtils.createDirectory(extensionDir)) {
				throw new IOException("Could not create " + extensionDir);
			}
			trace.info("create " + extensionDir);
		} else {
			// check whether the directory is empty
			try (Stream<Path> files = Files.list(extensionDir)) {
				// If deleting left files behind, startup fails with an IOException, which
				// @SneakyThrows lets escape without a throws clause.
				if (!files.collect(Collectors.toList()).isEmpty()) {
					throw new IOException("Could not delete all files contained in " + extensionDir);
				}
			}
		}
		// The user extension directory is set only once it exists and is empty.
		HgCommand.setUserExtensionDir(extensionDir);
	}

	private void loadUserEmail(ApplicationSettings settings, ActionExecutor actions) {
		Log trace = LogFactory.get("norterex.startup");
		try {
			// The email comes from user.email in the same home .gitconfig that checkUserConfig
			// reads.
			Config config = GitConfigLoader.load(CgGitExecutable.getConfigForPath(settings.getMainSettings().gitExecutableSetting().getExecutable()).getHomeDirectory().toPath().resolve(".gitconfig"));
			String email = config.getString("user", null, "email");
			// A missing email keeps the label unchanged; a config error is only logged.
			if (email == null) {
				return;
			}

			RepositoryLabels.setLabelG(email);
		} catch (GitConfigException e) {
			trace.error("error loading user config", e);
		}
	}

	@SneakyThrows
	private void initSvnKit(AppDirectories app) {
		// defaultConnectionLogging wins, then default-connection-logging, then debug mode as the
		// default.
		boolean defaultConnectionLogging = Settings.getBoolean("defaultConnectionLogging", Settings.getBoolean("default-connection-logging", Environment.get().isDebugMode()));

		Log svnLog = LogFactory.get("norterex.svn");
		// When enabled, connection.log is opened, replacing any earlier file, and also attached to
		// the application log.
		PrintStream out = defaultConnectionLogging ? new PrintStream(Files.newOutputStream(app.getSettingsDir().resolve("connection.log"))) : null;
		SvnDebugLog.setup(new SvnLogger(this, svnLog), out);
		if (out != null) {
			logStream(new LogStreamAppender(out, Encodings.UTF8));
			out.flush();
		}

		// The HTTP auth methods are set only when the user has not set svnkit.http.methods.
		if (Settings.getRaw("svnkit.http.methods") == null) {
			System.setProperty("svnkit.http.methods", "Basic,NTLM,Digest,Negotiate");
		}

		if (!Settings.getBoolean("debug.svn.skipCloneGeneratedFileCheck", false)) {
			SvnCloneChecks.enable();
		}

		IHTTPConnectionFactory defaultFactory = IHTTPConnectionFactory.DEFAULT;
		// The library's default HTTP connection factory is wrapped, so DAV repositories go through
		// SvnConnectionFactory.
		DAVRepositoryFactory.setup(new SvnConnectionFactory(this, defaultFactory));

		// Clamped to 0..Integer.MAX_VALUE, with 131072 (128 * 1024) as the default.
		SvnGitAttributes.setSizeThreshold(Settings.getInt("svn.gitAttributesSizeThreshold", 0, Integer.MAX_VALUE, 128 * 1024));
		// The client version joins the product id with the build date in milliseconds, e.g.
		// "<id>-1700000000000".
		SvnClientInfo.setVersion(Environment.get().getProductId() + "-" + Environment.get().getBuildDate().getTime());
		SvnCommitMessages.setDefaultMessage(Settings.getString("svn.defaultCommitMessage", (String) null));
	}

	@SneakyThrows
	private void initSshLog(AppDirectories app) {
		// Unlike the SVN log, only defaultConnectionLogging counts here, with default false.
		boolean defaultConnectionLogging = Settings.getBoolean("defaultConnectionLogging", false);
		// A null stream goes to the transport log when logging is off.
		PrintStream gitOut = defaultConnectionLogging ? new PrintStream(Files.newOutputStream(app.getSettingsDir().resolve("git-ssh.log"))) : null;
		SshTransportLog.setStream(gitOut);
		if (gitOut != null) {
			logStream(new LogStreamAppender(gitOut, Encodings.UTF8));
			gitOut.flush();
		}
	}

	private void initServices() {
		UiResources.init();
		Features.init(BuildInfo.getBuildType());

		// Debug mode adds debug support, and outside headless builds also the thread checker and
		// resource tracking, the latter on the UI thread.
		if (Environment.get().isDebugMode()) {
			DebugSupport.init();
			if (!BuildInfo.isHeadless()) {
				ThreadChecker.init();
				DisplayUtils.syncExec(ResourceTracker::init);
			}
		}
		// Internal builds get internal support regardless of debug mode.
		if (BuildInfo.isInternalBuild()) {
			InternalSupport.init();
		}
	}

	/**
	 * Imports the settings of the newest earlier version found and returns whether one was found.
	 */
	private boolean hasPreviousInstall(Path configDir, LicenseFile license) {
		Path historyBase = homeDir;
		// Versions are tried newest first, and the first existing directory wins; with 19.2 and
		// 18.2 both present, only 19.2 is imported.
		if (migrateLegacyV20(historyBase.resolve("20.1"), configDir, license)) return true;
		if (migrateLegacyV20(historyBase.resolve("19.2"), configDir, license)) return true;
		if (migrateLegacyV20(historyBase.resolve("19.1"), configDir, license)) return true;

		// 20.1 down to 19.1 use migrateLegacyV20 with YAML files; 18.2 and older use migrateLegacy
		// with XML files.
		if (migrateLegacy(historyBase.resolve("18.2"), configDir, true, license)) return true;
		// From 18.1 downward, Linux looks under ".norterex" in the user home instead of the
		// settings parent directory; 18.2 and newer always use the settings parent.
		historyBase = Platform.isLinux() ? PathUtils.resolve(Settings.USER_HOME, ".norterex") : historyBase;
		if (migrateLegacy(historyBase.resolve("18.1"), configDir, true, license)) return true;
		if (migrateLegacy(historyBase.resolve("17.1"), configDir, true, license)) return true;
		if (migrateLegacy(historyBase.resolve("17"), configDir, true, license)) return true;
		if (migrateLegacy(historyBase.resolve("8.1"), configDir, true, license)) return true;
		if (migrateLegacy(historyBase.resolve("8"), configDir, true, license)) return true;
		if (migrateLegacy(historyBase.resolve("7.2"), configDir, true, license)) return true;
		if (migrateLegacy(historyBase.resolve("7.1"), configDir, true, license)) return true;
		if (migrateLegacy(historyBase.resolve("7"), configDir, true, license)) return true;
		if (migrateLegacy(historyBase.resolve("6.5"), configDir, true, license)) return true;
		if (migrateLegacy(historyBase.resolve("6"), configDir, true, license)) return true;
		// Versions 5 and older are imported without their norterex.properties.
		if (migrateLegacy(historyBase.resolve("5"), configDir, false, license)) return true;
		if (migrateLegacy(historyBase.resolve("4.6"), configDir, false, license)) return true;
		if (migrateLegacy(historyBase.resolve("4.5"), configDir, false, license)) return true;
		if (migrateLegacy(historyBase.resolve("4"), configDir, false, license)) return true;
		if (migrateLegacy(historyBase.resolve("3"), configDir, false, license)) return true;
		return false;
	}

	private boolean migrateLegacyV20(Path previousDir, Path configDir, LicenseFile license) {
		// A missing directory returns false so the caller tries the next older version; once it
		// exists, true is returned whatever the copies did.
		if (!Files.isDirectory(previousDir)) {
			return false;
		}

		// Passwords and the repository cache come first; the other files follow under the same
		// names into the new settings directory.
		copyRelativeFile("passwords", previousDir, configDir);
		copyRelativeFile("repository-cache", previousDir, configDir);

		copyRelativeFile("norterex.properties", previousDir, configDir);
		copyRelativeFile("my-words.dic", previousDir, configDir);

		copyRelativeFile("accelerators.yml", previousDir, configDir);
		copyRelativeFile("bugtracker.yml", previousDir, configDir);
		copyRelativeFile("credentials.yml", previousDir, configDir);
		copyRelativeFile("hosting-providers.yml", previousDir, configDir);
		copyRelativeFile("notifications.yml", previousDir, configDir);
		copyRelativeFile("preferences.yml", previousDir, configDir);
		copyRelativeFile("repositories.yml", previousDir, configDir);
		copyRelativeFile("repository-grouping.yml", previousDir, configDir);
		copyRelativeFile("tools.yml", previousDir, configDir);
		copyRelativeFile("ui-config.yml", previousDir, configDir);
		copyRelativeFile("ui-state.yml", previousDir, configDir);

		// The license is copied last; its failures are swallowed in copyLicense.
		copyLicense(previousDir, license);

		return true;
	}

	private boolean migrateLegacy(Path previousDir, Path configDir, boolean importMainProperties, LicenseFile license) {
		if (!Files.isDirectory(previousDir)) {
			return false;
		}

		copyRelativeFile("passwords", previousDir, configDir);
		// Only 6 and later pass true; for 5 and older the importMainProperties flag keeps the old
		// norterex.properties out.
		if (importMainProperties) {
			copyRelativeFile("norterex.properties", previousDir, configDir);
		}
		copyRelativeFile("my-words.dic", previousDir, configDir);

		copyRelativeFile("bugtracker-settings.xml", previousDir, configDir);
		// A source named bucktracker-settings.xml is imported under the name
		// bugtracker-settings.xml, through copyIfMissing so the copy just above is kept when there
		// was one.
		copyIfMissing(previousDir.resolve("bucktracker-settings.xml"), configDir.resolve("bugtracker-settings.xml"));
		copyRelativeFile("accelerators.xml", previousDir, configDir);
		copyRelativeFile("confirmations.xml", previousDir, configDir);
		copyRelativeFile("credentials.xml", previousDir, configDir);
		copyRelativeFile("hostingProviders.xml", previousDir, configDir);
		copyRelativeFile("notifications.xml", previousDir, configDir);
		copyRelativeFile("projects.xml", previousDir, configDir);
		copyRelativeFile("repositories.xml", previousDir, configDir);
		copyRelativeFile("repository-cache.xml", previousDir, configDir);
		copyRelativeFile("settings.xml", previousDir, configDir);
		copyRelativeFile("tools.xml", previousDir, configDir);
		copyRelativeFile("ui-config.xml", previousDir, configDir);
		copyRelativeFile("ui-settings.xml", previousDir, configDir);

		copyLicense(previousDir, license);

		return true;
	}

	private void copyLicense(Path previousDir, LicenseFile license) {
		try {
			Path previousLicense = previousDir.resolve("license");
			// Only a license the license file reads successfully is copied.
			if (license.read(previousLicense)) {
				license.copyTo(previousLicense);
			}
		} catch (IOException | LicenseException e) {
			// ignored
		}
	}

	private void applyProxy(ApplicationSettings settings, AdviceList advices, ActionExecutor actions) {
		// Proxy settings are applied through the shared process launcher, and problems are added
		// as advices.
		settings.getMainSettings().proxySettings().apply(ProcessLauncher.getInstance(), advices, actions);
	}

	private static void checkAutoUpdate(@NotNull MainSettings mainSettings) {
		// Asks only when updates are DISABLED and the auto-update feature exists; a declined
		// question leaves the mode DISABLED.
		if (mainSettings.updateSettings().getCheckMode() != UpdateCheckMode.DISABLED) {
			return;
		}
		if (!UpdateFeatures.autoUpdates) {
			return;
		}

		if (!MessageBoxes.askQuestion("sgApplicationCheckForNewVersionsAutomatically", UpdateTexts.getUpdateName(), "Do you want to check for new versions automatically?", "The automatic check for updates has been disabled in the Preferences, probably done with an older version.", "Enable", false, DisplayUtils.getKeyboard().getModifierFormat())) {
			return;
		}
		mainSettings.updateSettings().setCheckMode(UpdateCheckMode.ENABLED);
	}

	private static void performUpdate(@NotNull AppDirectories app, @NotNull LicenseManager license, @NotNull ActionExecutor actions, @NotNull MainSettings settingsMain, @Nullable CommandServer server, @NotNull CommercialLicenseNag updateCheck) {
		UpdateUi ui = UpdateUi.DEFAULT;
		ModifierFormat modifiersRepresentation = DisplayUtils.getKeyboard().getModifierFormat();
		// Returns without checking when the license is neither VALID nor update-eligible; either
		// one is enough to go on.
		if (license.checkLicense(settingsMain.licenseSettings(), true) != LicenseCheckResult.VALID && !license.getLicense().isUpdateEligible()) {
			return;
		}

		LicenseDetails licenseInfo = license.getLicense();
		// Port -1 stands for no command server; a null result means no update to run.
		UpdateCheckResult updateResult = UpdateCheckResult.check(NorteRexHost.createUpdateInfo(licenseInfo, settingsMain, updateCheck), ui, NorteRexHost.createServices(app, server != null ? server.getPort() : -1, null), new UpdateCallback(licenseInfo, actions, modifiersRepresentation), actions, modifiersRepresentation);
		if (updateResult != null) {
			UpdateRunner updater = new UpdateRunner(updateResult);
			updater.open();
		}
	}

	private static void logEnvironment(Log trace) {
		SystemInfoLogger.logSystemProperties(trace, LogLevel.INFO);

		trace.info("Environment variables:");
		SystemInfoLogger.logEnvironmentVariables(trace, LogLevel.INFO);
		SystemInfoLogger.logClassPath(NorteRexStartup.class.getClassLoader(), trace, LogLevel.INFO);

		// Max memory in whole megabytes, e.g. 4294967296 bytes gives "4096m".
		trace.info("Max memory: " + (Runtime.getRuntime().maxMemory() / 1024L / 1024L) + "m");
		trace.info("Max processors: " + Runtime.getRuntime().availableProcessors());

		SystemInfoLogger.logSystemDetails(trace, LogLevel.INFO);
	}

	private static void addPushRecurseFlag(GitCommandLine parameters) {
		// The flag is inserted right after the push command when it is not already in the list;
		// without a push command nothing changes.
		int offset = parameters.indexOf(GitOptions.PUSH_COMMAND);
		if (offset >= 0 && parameters.indexOf(GitOptions.RECURSE_SUBMODULES) < 0) {
			parameters.insert(offset + 1, GitOptions.RECURSE_SUBMODULES);
		}
	}

	private static void checkPushRecurse(AdviceList advices) {
		// The setting supplies a property name, and an advice is shown only when that property is
		// set.
		addObsoleteWarnings(Settings.getValue("core.push.recurseSubmodules"), advices);
		addObsoleteWarnings(Settings.getValue("core.push.recurseSubmodulesCheck"), advices);
	}

	private static void addObsoleteWarnings(String property, AdviceList advices) {
		// Each warning key carries the property name, so every obsolete property gets its own
		// advice.
		if (Settings.getRaw(property) == null) {
			return;
		}

		ObsoletePropertyAdvice advice = new ObsoletePropertyAdvice("obsolete-system-property-" + property, null, "System property '" + property + "' is not supported anymore.", Icon.WARNING, null, true, advices);
		advice.show();
	}

	@Nullable
	private static Pair<Path, String> findBundledGit(@NotNull AppDirectories app, @NotNull GitExecutableSetting gitExecutableSetting, @NotNull ActionExecutor actions, @NotNull UsageStats settingsManager) {
		// The bundled Git sits under the install directory, with .exe added on Windows.
		String relPath = "git/bin/git";
		if (Platform.isWindows()) {
			relPath += ".exe";
		}
		// Usage counters record each check and which branch it took.
		settingsManager.recordInvocation("bundledGit.check");
		Path baseDir = app.getInstallDir();
		Path path = baseDir.resolve(relPath);

		// The same alreadyUsed counter is recorded when the bundled Git is already configured and
		// when no such file exists.
		if (path.equals(gitExecutableSetting.getExecutable()) || !Files.isRegularFile(path)) {
			settingsManager.recordInvocation("bundledGit.check.alreadyUsed");
			return null;
		}
		// Without libcurl the bundled Git is not offered.
		if (!CgGitExecutable.isLibCurlAvailable()) {
			settingsManager.recordInvocation("bundledGit.check.libCurlProblem");
			return null;
		}

		settingsManager.recordInvocation("bundledGit.check.shouldBeUsed");

		// A bundled Git whose version cannot be read is not offered either; the caller then
		// changes nothing.
		String version = CgGitExecutable.detectGitVersion(path, actions);
		if (version == null) {
			return null;
		}
		return new Pair<>(path, version);
	}
}

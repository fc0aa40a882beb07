/*
 * Runs a configured Git executable as a child process and prepares everything around it. It builds
 * the command line, putting "-c key=value" options before the verb. It fills the child environment
 * with HOME, GIT_EXEC_PATH, GIT_TEMPLATE_DIR, LC_MESSAGES and similar variables. After a run it
 * turns a non-zero exit into an authentication failure or another failure status, and it watches
 * .git/index.lock before and after each command. Static helpers find the system gitconfig beside
 * the executable, cache the resulting FileFilters for the last path asked for, read the commit
 * template, parse `git --version` and probe libcurl. The instance execute methods are
 * synchronized, so one instance runs one command at a time.
 */
package com.miratra.git.core.executable;

import com.sun.jna.Native;
import com.miratra.q.core.prop.BoolProp;
import com.miratra.q.core.prop.QPropDescB;
import com.miratra.q.core.prop.QPropDescS;
import com.miratra.q.core.prop.StringProp;
import com.miratra.q.io.IoUtils;
import com.miratra.q.io.PathUtils;
import com.miratra.q.io.ProcessCancelledException;
import com.miratra.q.io.ProcessException;
import com.miratra.q.io.ProcessMode;
import com.miratra.q.io.ProcessOutput;
import com.miratra.q.io.ProcessRunner;
import com.miratra.q.io.TeeOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.Assertions;
import norterex.CachedEditState;
import norterex.ControlPair;
import norterex.ConfigException;
import norterex.Environment;
import norterex.ErrorHandling;
import norterex.ExecutableException;
import norterex.EnvironmentFactory;
import norterex.ExecutionStatus;
import norterex.FileFilters;
import norterex.GitConfigFile;
import norterex.GitException;
import norterex.OperationFailedException;
import norterex.JdkLogger;
import norterex.LoggerFactory;
import norterex.OperationCancelledException;
import norterex.GitProcessOptions;
import norterex.UiPlatform;
import norterex.ProgressMonitor;
import norterex.LocalGitRepository;
import norterex.BackgroundContext;
import norterex.Settings;
import norterex.StringHelpers;
import norterex.TextFormatter;
import norterex.ToolVersion;

public final class CgGitExecutable extends ToolVersion implements Executable {

    private static final JdkLogger log = LoggerFactory.getLogger("norterex.executable");

    /**
     * Computed once at class load from DefaultHomeFinder. When null, configureEnvironment leaves
     * HOME to the process environment or derives it on Windows.
     */
    @Nullable
    public static final String defaultHome;

    static {
        String home = new DefaultHomeFinder().getHome();

        // normalize
        if (home != null && UiPlatform.isWindows()) {
            // A literal "$USERPROFILE" text in the found home is replaced by the JVM's user.home.
            // For example, "$USERPROFILE/.cfg" becomes user.home followed by "/.cfg".
            home = home.replace("$USERPROFILE", System.getProperty("user.home"));
        }

        defaultHome = home;
    }

    /**
     * Read on every prepareEnvironment call. Null means no value is set, which selects "C" or
     * "en_US.UTF-8". "-" leads to an empty LC_MESSAGES value.
     */
    private static final StringProp languageProp = new @QPropDescS(key = "executable.language", needsRestart = false, desc = "By default, NorteRex will invoke Git with environment variable `LANG=C` set. " +
                                                                                                  "Use this system property to change the language passed to Git, for example: `en\\_EN.UTF-8`. To skip the `LANG` environment variable, set to `-`") LanguageProp();
    private static final BoolProp traceLoggingProp = new @QPropDescB(key = "executable.traceLogging", def = false, needsRestart = false, desc = "Set to `true` to enable Git trace logging (GIT_TRACE=1)") TraceLoggingProp();
    /**
     * Checked in configureEnvironment on each call, so a change takes effect for the next command
     * without a restart.
     */
    private static final BoolProp addBinDirToPathProp = new @QPropDescB(key = "executable.addBinDirectoryToPath", def = false, needsRestart = false, desc = "Set to `true` to add the Git binary's bin-directory to the PATH; this may be required to run Git-LFS which is not on the PATH.") AddBinDirectoryToPathProp();

    /**
     * Static monitor held while failed output is scanned, so only one thread across all instances
     * runs that scan at a time.
     */
    private static final @NotNull Object lock = new Object();
    /**
     * Every pattern is matched with matches() against one lowercased output line, so it must cover
     * the whole line, hence the trailing ".*".
     */
    private static final @NotNull Pattern authFailurePattern = compilePattern("fatal: authentication failed.*");


    /**
     * Lines reporting an HTTP 500 are left out of the early-line credential checks in runCommand,
     * so a server error on the first lines is not classed as an authentication failure.
     */
    private static final @NotNull Pattern serverErrorPattern = compilePattern(".*the requested url returned error: 500.*");
    private static final @NotNull Pattern unableToAccessPattern = compilePattern("fatal: unable to access .* the requested url returned error.*");
    private static final @NotNull Pattern repoNotFoundPattern = compilePattern("remote: repository not found\\..*");
    private static final @NotNull Pattern invalidCredentialsPattern = compilePattern("fatal: remote error: invalid username or password.*");
    private static final @NotNull Pattern badCredentialsPattern = compilePattern(".* bad credentials\ndocs\\: https\\://github\\.com/.*");

    /**
     * A single-entry cache holding the last (path, config) pair built by getConfigForPath. Each
     * miss replaces it. When two threads miss at once, each builds a config and the later write
     * stays.
     */
    private static volatile CachedEditState cache = null;

    /**
     * Copied into the child environment before the per-call customizer runs, so the customizer's
     * values override these.
     */
    private final @NotNull Map extraEnvironment;
    private final @NotNull ExecutionListener executionListener;
    private final @NotNull EnvironmentFactory environmentFactory;
    /**
     * Resolved once in the constructor from the executable path, possibly served from the static
     * cache.
     */
    private final @NotNull FileFilters config;

    @Nullable
    public static String buildPathVariable(final @Nullable Path executablePath) {
        if (executablePath == null) {
            return null;
        }

        final Path binDir = executablePath.getParent();
        if (binDir == null) {
            return null;
        }

        final StringBuilder result = new StringBuilder();
        result.append(PathUtils.toNativeString(binDir));
        final Path gitDir = binDir.getParent();

        // Inserting at index 0 places the mingw and usr directories ahead of the bin directory in
        // the search order.
        if (gitDir != null && UiPlatform.isWindows()) {
            result.insert(0, PathUtils.toNativeString(gitDir.resolve("mingw32/bin"))
                              + File.pathSeparator + PathUtils.toNativeString(gitDir.resolve("mingw64/bin"))
                              + File.pathSeparator + PathUtils.toNativeString(gitDir.resolve("usr/bin"))
                              + File.pathSeparator);
        }

        return result.toString();
    }

    /**
     * The provider always hands back this same instance and never creates a new one.
     */
    public static ExecutableProvider asProvider(final CgGitExecutable executable) {
        return () -> executable;
    }

    /**
     * A hit needs Objects.equals on the path, so a null path is cached like any other. On a miss,
     * the etc/gitconfig path returned by findGitRoot, the default home and the cygpath flag are
     * combined by FileFilters.create, and the pair is stored as the new cache entry.
     */
    @NotNull
    public static FileFilters getConfigForPath(final @Nullable Path path) {
        final CachedEditState last = cache;

        if (last != null && Objects.equals(last.path, path)) {
            return Assertions.notNull((FileFilters) last.config);
        }

        Path repoPath;
        if (path != null) {
            repoPath = findGitRoot(path);
        } else {
            repoPath = null;
        }

        final FileFilters config = FileFilters.create(defaultHome, repoPath, hasCygpath(path));

        cache = new CachedEditState(path, config);

        return config;
    }

    /**
     * The same as {@link #getConfigForPath(Path)}.
     */
    @NotNull
    public static FileFilters getFileFilters(final @Nullable Path path) {
        return getConfigForPath(path);
    }

    /**
     * Mutates env in place, in this order: HOME, GIT_EXEC_PATH, PATH, then GIT_TEMPLATE_DIR. A
     * non-null defaultHome always overwrites HOME. Otherwise, on Windows with no HOME, HOMEDRIVE
     * plus HOMEPATH is used, e.g. "C:" and "\Users\x" give "C:\Users\x", with
     * Settings.fallbackHome as the last resort. On other systems without defaultHome, HOME is left
     * alone.
     */
    public static void configureEnvironment(final @NotNull Path executablePath, final @NotNull Map env) {

        if (defaultHome != null) {
            env.put("HOME", defaultHome);
        } else if (UiPlatform.isWindows() && env.get("HOME") == null) {
            final String homeDrive = (String) env.get("HOMEDRIVE");
            final String homePath = (String) env.get("HOMEPATH");
            if (homeDrive != null && homePath != null) {
                env.put("HOME", homeDrive + homePath);
            } else {
                env.put("HOME", Settings.fallbackHome);
            }
        }

        // The setting defaults to true only when GIT_EXEC_PATH is not already set. Even then, only
        // the two bundled layouts matched case-insensitively below get a value.
        if (Settings.getBoolean("executable.setGitExecPath", env.get("GIT_EXEC_PATH") == null)) {
            final String executablePathString = PathUtils.toNativeString(executablePath);
            if ((UiPlatform.isMac() && executablePathString.toLowerCase().endsWith(".app/contents/resources/git/bin/git"))
                       || (UiPlatform.isLinux() && executablePathString.toLowerCase().endsWith("/git/bin/git"))) {

                // Two levels up from the executable, then libexec/git-core. For example,
                // /opt/x/git/bin/git gives /opt/x/git/libexec/git-core, which is set only if it is
                // a directory.
                final Path execPath = PathUtils.resolveRelative(Paths.get(executablePathString).getParent().getParent(), "libexec/git-core");
                if (Files.isDirectory(execPath)) {
                    env.put("GIT_EXEC_PATH", PathUtils.toNativeString(execPath));
                    log.info("GIT_EXEC_PATH=" + PathUtils.toNativeString(execPath));
                } else {
                    log.error("Not setting GIT_EXEC_PATH because '" + PathUtils.toNativeString(execPath) + "' is no directory.");
                }
            }
        }

        // The variable name and the combined value both come from IoUtils.pathEntry, which is
        // given the executable's directory and the current env.
        if (addBinDirToPathProp.getValue()) {
            final ControlPair pathEntry = IoUtils.pathEntry(executablePath.getParent().toString(), env);
            env.put(pathEntry.first, pathEntry.second);
        }


        final String templateDir = (String) env.get("GIT_TEMPLATE_DIR");
        if (templateDir != null) {
            // don't change a custom location

            log.info("don't changing GIT_TEMPLATE_DIR - already contains " + templateDir);
        } else {
            // derive the template directory from the executable's location

            final Path binDir = executablePath.getParent();
            // A custom GIT_TEMPLATE_DIR is never overwritten. Otherwise the path is derived only
            // when the executable sits directly in a directory named bin, compared
            // case-insensitively.
            final Path rootDir = binDir != null ? binDir.getParent() : null;

            if (rootDir != null) {
                if (PathUtils.fileName(binDir).equalsIgnoreCase("bin")) {

                    // For /usr/bin/git this is /usr/share/git-core/templates.
                    Path templates = rootDir.resolve("share/git-core/templates");
                    // On Windows the mingw32 and then the mingw64 layouts are tried. templates
                    // keeps the last candidate tried, which is the path named in the warning when
                    // none exists.
                    if (UiPlatform.isWindows()) {
                        if (!Files.isDirectory(templates)) {
                            templates = rootDir.resolve("mingw32/share/git-core/templates");
                        }
                        if (!Files.isDirectory(templates)) {
                            templates = rootDir.resolve("mingw64/share/git-core/templates");
                        }
                    }

                    if (Files.isDirectory(templates)) {
                        env.put("GIT_TEMPLATE_DIR", PathUtils.toNativeString(templates));
                    } else {
                        log.warn("don't set GIT_TEMPLATE_DIR - template dir '" + templates + "' does not exist");
                    }
                } else {
                    log.warn("don't set GIT_TEMPLATE_DIR - executable '" + executablePath + "' not within bin/");
                }
            } else {
                log.warn("don't set GIT_TEMPLATE_DIR - executable '" + executablePath + "' has no parent");
            }
        }

    }

    /**
     * Reads the file named by commit.template in the repository config. It returns null for an
     * empty setting, an unparsable path or an unreadable file. Relative names are resolved against
     * the repository admin directory, and "~/" names against the HOME that Git itself would
     * receive.
     */
    @Nullable
    public static String readCommitTemplate(final @NotNull LocalGitRepository repository, @Nullable final Path executablePath) {
        final String origFileName = StringHelpers.trimToNull(repository.getConfig().getString("commit", null, "template"));
        if (origFileName == null) {
            return null;
        }

        String fileName = origFileName;

        // expand ~/

        if (fileName.startsWith("~/")) {
            // The HOME lookup uses a mutable copy, because configureEnvironment writes into the
            // map and System.getenv is not modified.
            Map env = new HashMap(System.getenv());
            if (executablePath != null) {
                configureEnvironment(executablePath, env);
            }

            String home = (String) env.get("HOME");
            if (home == null) {
                home = Settings.fallbackHome;
            }

            // substring(1) keeps the slash. "~/msg.txt" with HOME "/home/u" becomes
            // "/home/u/msg.txt".
            fileName = home + fileName.substring(1);
        }

        Path templateFile = PathUtils.parsePath(fileName);
        if (templateFile == null) {
            log.warn("Invalid commit template file: " + fileName);
            return null;
        }

        if (!templateFile.isAbsolute()) {
            try {
                templateFile = PathUtils.resolveAgainst(repository.getAdminDir(), fileName);
            } catch (IOException ioe) {
                log.warn("Commit message template '" + fileName + "' is no valid file name.");
                return null;
            }
        }

        // The first attempt decodes the file as UTF-8. Any IOException, including a decoding
        // failure, falls through to a second read with IoUtils.readString's default decoding.
        try {
            final InputStream stream = Files.newInputStream(templateFile);
            try {
                return IoUtils.readString(stream, "UTF-8");
            } finally {
                IoUtils.close(stream);
            }
        } catch (IOException ioe) {
            try {
                final InputStream stream = Files.newInputStream(templateFile);
                try {
                    return IoUtils.readString(stream);
                } finally {
                    IoUtils.close(stream);
                }
            } catch (final FileNotFoundException | NoSuchFileException ignored) {
                log.warn("Commit message template " + PathUtils.toNativeString(templateFile) + " does not exist.");
            } catch (final IOException e) {
                log.warn("Could not read commit message template from " + PathUtils.toNativeString(templateFile), ioe);
            }
            return null;
        }
    }

    /**
     * Static variant that needs no instance. It runs `git --version`, parses the result and turns
     * execution failures into a logged warning and null.
     */
    @Nullable
    public static String detectGitVersion(final @Nullable Path executablePath, final BackgroundContext context) {

        if (executablePath == null) {
            return null;
        }

        try {
            return parseVersion(runVersionCommand(executablePath, context));
        } catch (final ExecutableException | GitException ee) {
            log.warn("Failed to detect version for Git: " + executablePath, ee);
        }

        return null;
    }

    /**
     * Checks whether the installed libcurl is recent enough. Always true on non-Linux systems.
     */
    public static boolean hasModernLibCurl() {

        if (!UiPlatform.isLinux()) {
            return true;
        }

        try {
            // JNA loads the shared library by its soname. UnsatisfiedLinkError and any other
            // Throwable below lead to false, so a missing library counts as not modern.
            final LibCurl curl = Native.load("libcurl.so.4", LibCurl.class);

            // Reads the int at byte offset 16 of the structure returned by curl_version_info(1).
            // The comparison below treats it as a packed major/minor/patch number.
            final int version = curl.curl_version_info(1).getInt(16);

            // libcurl 7.58.0 or newer
            final JdkLogger log = LoggerFactory.getLogger("git.test");
            log.info("libcurl version: " + Integer.toHexString(version));
            // 7.58.0 packs to 7<<16 | 58<<8 | 0 = 0x073A00. Version 7.57.3 is 0x073903 and fails,
            // while 7.60.0 is 0x073C00 and passes.
            return version >= (7 << 16 | 58 << 8 | 0);
        } catch (final UnsatisfiedLinkError ignored) {
            return false;
        } catch (final Throwable t) {
            return false;
        }
    }

    /**
     * The same as {@link #hasModernLibCurl()}.
     */
    public static boolean isLibCurlAvailable() {
        return hasModernLibCurl();
    }

    public CgGitExecutable(@Nullable final Path executablePath, final @NotNull BackgroundContext context,
                           final @NotNull EnvironmentFactory environmentFactory, final @NotNull ExecutionListener executionListener) {

        // Delegates with an empty map, so no extra variables reach the child environment.
        this(executablePath, Collections.emptyMap(), context, environmentFactory, executionListener);
    }

    public CgGitExecutable(@Nullable final Path executablePath, final @NotNull Map extraEnvironment, final @NotNull BackgroundContext context,
                           final @NotNull EnvironmentFactory environmentFactory, final @NotNull ExecutionListener executionListener) {

        super(executablePath, context);

        this.extraEnvironment = extraEnvironment;
        this.executionListener = executionListener;
        this.environmentFactory = environmentFactory;
        // Uses the same static cache as getConfigForPath, so instances built for the same path
        // share one FileFilters.
        config = getConfigForPath(executablePath);
    }

    @Override
    protected @Nullable String computeVersion() throws GitException, ExecutableException {
        // Starts a new `git --version` process each time it is called. It throws
        // ExecutableException when no executable path is configured.
        return parseVersion(getVersionOutput());
    }

    /**
     * The command line is built as the executable, then sorted "-c" options, then the verb, then
     * the args. Config {b=2, a=1}, verb "fetch" and args ["origin"] give [git, -c, a=1, -c, b=2,
     * fetch, origin]. The environment is layered as extraEnvironment, then prepareEnvironment,
     * then envCustomizer, and each layer may override the ones before it.
     */
    @Override
    public synchronized int execute(final @NotNull String verb, final @NotNull Path directory, @Nullable final Consumer envCustomizer,
                                    final @NotNull OutputStream stdout, final @NotNull OutputStream stderr, final @NotNull InputStream stdin,
                                    final boolean isolation, @Nullable final String descr, @Nullable final ProgressMonitor monitor,
                                    final @NotNull ErrorHandling errorHandling, final String... args) throws OperationFailedException {

        // The listener is notified before the path is checked, so it fires even when no executable
        // is configured and the next step throws.
        executionListener.executeCommand(this);

        final Path originalExecutable = getExecutablePath();

        final GitProcessOptions options = environmentFactory.createOptions(directory, isolation, descr);

        final List<String> cmdList = new ArrayList<>();
        cmdList.add(PathUtils.toNativeString(originalExecutable));
        addConfigOptions(cmdList, options);
        cmdList.add(verb);
        cmdList.addAll(Arrays.asList(args));

        return runCommand(cmdList, directory, new ProcessOutput(stdout), stderr, stdin, options, (Consumer<Map>) envp -> {
            prepareEnvironment(options, envp, getPath());
            if (envCustomizer != null) {
                envCustomizer.accept(envp);
            }
        }, monitor, errorHandling);
    }

    /**
     * Same as the main execute without an environment customizer.
     */
    public synchronized int execute(final @NotNull String verb, final @NotNull Path directory, final @NotNull OutputStream stdout,
                                    final @NotNull OutputStream stderr, final @NotNull InputStream stdin, final boolean isolation,
                                    @Nullable final String descr, @Nullable final ProgressMonitor monitor, final @NotNull ErrorHandling errorHandling,
                                    final String... args) throws OperationFailedException {
        return execute(verb, directory, null, stdout, stderr, stdin, isolation, descr, monitor, errorHandling, args);
    }

    /**
     * Same as the list-based execute with isolation off.
     */
    public synchronized int execute(final @NotNull List args, final @NotNull Path directory, final @NotNull ProcessMode mode,
                                    final @NotNull OutputStream stdout, final @NotNull InputStream stdin, @Nullable final ProgressMonitor monitor,
                                    final @NotNull ErrorHandling errorHandling) throws OperationFailedException {
        return execute(args, directory, mode, stdout, stdin, false, monitor, errorHandling);
    }

    /**
     * Runs the given argument list exactly as passed. It adds no "-c" options and does not notify
     * the execution listener. After the usual environment preparation it adds the
     * buildPathVariable directories to PATH.
     */
    public synchronized int execute(final @NotNull List arguments, final @NotNull Path directory, final @NotNull ProcessMode mode,
                                    final @NotNull OutputStream stdout, final @NotNull InputStream stdin, final boolean isolation,
                                    @Nullable final ProgressMonitor monitor, final @NotNull ErrorHandling errorHandling)
                    throws OperationFailedException {

        final GitProcessOptions options = environmentFactory.createOptions(directory, isolation, null);

        // Computed once before the run, from the path configured at call time.
        final String pathVar = buildPathVariable(getPath());

        return runCommand(arguments, directory, mode, stdout, stdin, options, (Consumer<Map>) envp -> {
            prepareEnvironment(options, envp, getPath());
            if (pathVar != null) {
                final ControlPair pathEntry = IoUtils.pathEntry(pathVar, envp);
                envp.put(pathEntry.first, pathEntry.second);
            }
        }, monitor, errorHandling);
    }

    /**
     * Whether a Git executable has been configured.
     */
    public boolean isAvailable() {
        return hasPath();
    }

    public @NotNull FileFilters getConfig() {
        return config;
    }

    /**
     * Re-checks the current executable's directory for cygpath.exe on every call, independent of
     * the flag stored in config.
     */
    public boolean usesCygpath() {
        return hasCygpath(getPath());
    }

    /**
     * The version line is logged under the instance monitor, so the version process does not
     * overlap with a command running through execute on this instance. The super, system and user
     * configs are then opened, each chained to the previous one. Each is loaded only if it is a
     * regular file, and a ConfigException is logged and skipped. Every user config entry,
     * including subsections, is logged.
     */
    public void logConfiguration() throws GitException, ExecutableException {
        synchronized (this) {
            log.info("Git version is '" + getVersionOutput() + "' (" + getVersion() + ").");
        }
        final GitConfigFile superConfig = GitConfigFile.openSuper(config);
        final Path superConfigPath = GitConfigFile.getConfigPath(superConfig);
        log.info("  Super config: " + superConfigPath + " (" + (superConfigPath != null && Files.isRegularFile(superConfigPath) ? "exists" : "does not exist") + ")");
        try {
            if (superConfigPath != null && Files.isRegularFile(superConfigPath)) {
                superConfig.load();
            }
        } catch (final ConfigException e) {
            log.warn(e.getMessage());
        }
        final GitConfigFile systemConfig = GitConfigFile.openSystem(superConfig, config);
        final Path systemConfigPath = GitConfigFile.getConfigPath(systemConfig);
        log.info("  System config: " + systemConfigPath + " (" + (systemConfigPath != null && Files.isRegularFile(systemConfigPath) ? "exists" : "does not exist") + ")");
        try {
            if (systemConfigPath != null && Files.isRegularFile(systemConfigPath)) {
                systemConfig.load();
            }
        } catch (final ConfigException e) {
            log.warn(e.getMessage());
        }
        final GitConfigFile userConfig = GitConfigFile.openUser(systemConfig, config);
        final Path userConfigPath = GitConfigFile.getConfigPath(userConfig);
        log.info("  User config: " + userConfigPath + " (" + (userConfigPath != null && Files.isRegularFile(userConfigPath) ? "exists" : "does not exist") + ")");
        try {
            if (userConfigPath != null && Files.isRegularFile(userConfigPath)) {
                userConfig.load();
            }
        } catch (final ConfigException e) {
            log.warn(e.getMessage());
        }
        // Values are logged as getString returns them, one line per section.name or
        // section.subsection.name.
        for (final String section : (Set<String>) userConfig.getSections()) {
            for (final String entry : (Set<String>) userConfig.getNames(section)) {
                log.info("    " + section + "." + entry + "=" + userConfig.getString(section, null, entry));
            }
            for (final String subsection : userConfig.getSubsections(section)) {
                for (final String entry : (Set<String>) userConfig.getNamesIn(section, subsection)) {
                    log.info("    " + section + "." + subsection + "." + entry + "=" + userConfig.getString(section, subsection, entry));
                }
            }
        }
    }

    /**
     * Shared run path for every execute overload. It reports the command, wraps the monitor,
     * layers the environment and records whether index.lock existed. The run itself goes to
     * ProcessRunner with the output teed into a buffer, and the buffer is used only to classify a
     * non-zero exit. options.finish always receives the final status. status stays failure_other
     * on exceptions and on non-zero exits that match no credential pattern.
     */
    private int runCommand(final @NotNull List arguments, final @NotNull Path directory, final @NotNull ProcessMode mode,
                           final @NotNull OutputStream stdout, final @NotNull InputStream stdin, final @NotNull GitProcessOptions options,
                           final @NotNull Consumer customizer, @Nullable ProgressMonitor monitor, final @NotNull ErrorHandling errorHandling)
                    throws OperationFailedException {

        errorHandling.showExecutedCommand(directory, arguments);

        if (monitor != null) {
            monitor = options.wrapMonitor(monitor);
        }

        // extraEnvironment is applied first, so the customizer, which includes prepareEnvironment,
        // can override any of its keys.
        final Consumer envp = (Consumer<Map>) (envp1) -> {
            envp1.putAll(extraEnvironment);
            customizer.accept(envp1);
        };

        // Only the index lock directly under directory/.git is checked, so a command run from a
        // subdirectory or with a .git file sees no lock here.
        final Path lockFile = directory.resolve(".git/index.lock");
        final boolean lockExisted = Files.isRegularFile(lockFile);

        ExecutionStatus status = ExecutionStatus.failure_other;
        try {
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try {
                // A lock that already exists is only reported. When Environment is enabled, it is
                // also written into the caller's stdout as an "error: norterex:" line before Git
                // runs.
                if (lockExisted) {
                    final String message = PathUtils.toNativeString(lockFile) + " already exists";
                    log.warn(message);
                    if (Environment.isEnabled()) {
                        stdout.write(("error: norterex: " + message + "\n").getBytes());
                        stdout.flush();
                    }
                }

                // The tee keeps the caller's stream fed while a copy is kept for the failure scan
                // below.
                final int result = ProcessRunner.run(arguments, envp, directory, mode, new ProcessOutput(new TeeOutputStream(stdout, bytes)), stdin, false, options, asCancellable(monitor), getContext());

                // Cancellation wins over the exit code, so even a zero exit throws once the
                // options report cancellation.
                if (options.isCancelled()) {
                    throw new OperationCancelledException();
                }

                if (result != 0) {
                    // The output is decoded as UTF-8 and lowercased to match the lowercase-only
                    // patterns.
                    final String output = new String(bytes.toByteArray(), StandardCharsets.UTF_8).toLowerCase();
                    synchronized (lock) {
                        // look for authentication failures in the first lines of the output
                        int i = 0;
                        // authFailurePattern is tested on every scanned line. The other four
                        // patterns are tested only on the first two lines, and only when the line
                        // is not an HTTP 500 report. i is incremented after each line and the loop
                        // stops once it exceeds 10, so at most 11 lines are read. Output starting
                        // with "remote: repository not found." matches on the first line and sets
                        // failure_authentication.
                        for (final String line : StringHelpers.split(output, "\n", false)) {
                            if (authFailurePattern.matcher(line).matches()) {
                                status = ExecutionStatus.failure_authentication;
                                break;
                            }
                            if (i <= 1 && !serverErrorPattern.matcher(line).matches()) {
                                if (unableToAccessPattern.matcher(line).matches()
                                               || repoNotFoundPattern.matcher(line).matches()
                                               || invalidCredentialsPattern.matcher(line).matches()
                                               || badCredentialsPattern.matcher(line).matches()) {
                                    status = ExecutionStatus.failure_authentication;
                                    break;
                                }
                            }
                            if (++i > 10) {
                                break;
                            }
                        }
                    }
                    // A non-zero exit is returned, not thrown; callers must check the result.
                    return result;
                } else {
                    status = ExecutionStatus.success;
                    return result;
                }
            } catch (final ProcessException e) {

                // A cancelled process becomes GitException. Other process failures are wrapped as
                // ExecutableException, and IOException, for example from writing the lock warning,
                // becomes OperationFailedException.
                if (e instanceof ProcessCancelledException) {
                    throw new GitException(e);
                }
                throw ExecutableException.wrap(e);
            } catch (final IOException e) {
                throw new OperationFailedException(e);
            }
        } finally {
            options.finish(status);
            // A stack trace is attached to the log entry to show the caller. When Environment is
            // enabled and the lock did not exist before, the throw inside finally replaces the
            // return value or any exception already propagating. A lock that existed before is
            // only reported on stdout.
            if (Files.isRegularFile(lockFile)) {
                final String message = PathUtils.toNativeString(lockFile) + " is still present after invoking command";
                log.warn(message + " " + arguments, new Exception());
                if (Environment.isEnabled()) {
                    if (!lockExisted) {
                        // throw only if the lock file did not exist before the command
                        throw new OperationFailedException(message);
                    } else {
                        try {
                            stdout.write(("error: norterex: " + message + "\n").getBytes());
                            stdout.flush();
                        } catch (IOException e) {
                            log.error(e);
                        }
                    }
                }
            }
        }
    }

    /**
     * Throws ExecutableException when no executable path is configured, so callers never receive
     * null.
     */
    private Path getExecutablePath() throws ExecutableException {

        final Path executablePath = getPath();
        if (executablePath == null) {
            throw ExecutableException.notFound("git");
        }
        return executablePath;
    }

    private String getVersionOutput() throws GitException, ExecutableException {
        return runVersionCommand(getExecutablePath(), getContext());
    }

    @NotNull
    private static String runVersionCommand(final Path executablePath, final BackgroundContext context) throws GitException, ExecutableException {

        if (!Files.isRegularFile(executablePath)) {
            throw ExecutableException.missing("git");
        }

        final ByteArrayOutputStream stdout = new ByteArrayOutputStream();
        try {
            ProcessRunner.run(Arrays.asList(PathUtils.toNativeString(executablePath), "--version"),
                    (Consumer<Map>) (envp) -> prepareEnvironment(null, envp, executablePath), executablePath.getParent(), stdout, null,
                    null, false, null, null, context);
        } catch (final ProcessException e) {
            // Cancellation maps to GitException and every other process failure to
            // ExecutableException, the same split runCommand uses.
            if (e instanceof ProcessCancelledException) {
                throw new GitException(e);
            }

            throw ExecutableException.wrap(e);
        }

        final String raw = stdout.toString();
        log.info("Raw git --version output for '" + executablePath + "': \"" + TextFormatter.escape(raw, false) + "\"");
        return raw.trim();
    }

    @Nullable
    private static String parseVersion(final @NotNull String versionString) {

        /* e.g. 'git version 1.8.4.221.g2a36482' */

        final String versionOutLower = versionString.toLowerCase(Locale.ROOT);
        // Output without "git" anywhere yields null.
        if (!versionOutLower.contains("git")) {
            return null;
        }

        final List<String> split = StringHelpers.split(versionOutLower, " ", false);

        String result = null;

        for (final String split1 : split) {
            final StringBuilder sb = new StringBuilder();
            for (int i = 0; i < split1.length(); ++i) {
                final char charAt = split1.charAt(i);
                if (charAt == '.' || Character.isDigit(charAt)) {
                    sb.append(charAt);
                } else {
                    break;
                }
            }
            result = StringHelpers.trimToNull(sb.toString());
            if (result != null) {
                if (result.endsWith(".")) {
                    // e.g. '2.4.'
                    result = result.substring(0, result.length() - 1);
                }
                break;
            }
        }
        return result;
    }

    /**
     * options are applied first, then configureEnvironment, then the fixed values, so the fixed
     * values override anything the options set for GIT_EDITOR, GIT_TERMINAL_PROMPT and
     * LC_MESSAGES.
     */
    private static void prepareEnvironment(@Nullable final GitProcessOptions options, final Map envp,
                                           @Nullable final Path executablePath) {

        if (options != null) {
            options.applyTo(envp);
        }

        if (executablePath != null) {
            configureEnvironment(executablePath, envp);
        }

        // With cat as the editor, any editor Git launches prints the file and exits at once
        // instead of waiting for input.
        envp.put("GIT_EDITOR", "cat");

        // Disable Git's own password prompt
        envp.put("GIT_TERMINAL_PROMPT", "0");

        if (traceLoggingProp.getValue()) {
            envp.put("GIT_TRACE", "1");
        }

        // The code sets LC_MESSAGES, not LANG. Property "-" gives an empty value, which is still
        // put into the map, and any other property value is used as is. With no property, the
        // value is "C", or "en_US.UTF-8" when the existing LC_MESSAGES ends with ".UTF-8".
        final String lang = languageProp.getValue();
        String language = "C"; // obtain Git's messages in English

        if (lang != null) {
            if (lang.equals("-")) {
                // skip setting the language
                language = "";
            } else {
                language = lang;
            }
        } else {
            // no explicit value set:
            final String existingLang = (String) envp.get("LC_MESSAGES");
            if (existingLang != null && existingLang.endsWith(".UTF-8")) {
                // existing UTF-8 locale: use en_US.UTF-8 instead of plain C
                language = "en_US.UTF-8";
            }
        }

        envp.put("LC_MESSAGES", language);
    }

    private static @NotNull java.util.regex.Pattern compilePattern(final String regex) {
        // Output is lowercased before matching, so a pattern with an uppercase letter could never
        // match; the assertion rejects it when the class loads.
        Assertions.isTrue(regex.equals(regex.toLowerCase()));
        return Pattern.compile(regex);
    }

    private static void addConfigOptions(final List arguments, final GitProcessOptions options) {

        final Map map = new HashMap();

        options.collectConfig(map);

        final List keys = new ArrayList(map.keySet());
        // Keys are sorted, so the "-c" options come in the same order on every run whatever order
        // the options put them in the map.
        Collections.sort(keys);

        for (final Iterator iterator = keys.iterator(); iterator.hasNext(); ) {
            final String key = (String) iterator.next();
            arguments.add("-c");
            arguments.add(key + "=" + (String) map.get(key));
        }
    }

    /**
     * Looks for cygpath.exe in the executable's own directory; false for a null path or one
     * without a parent.
     */
    private static boolean hasCygpath(@Nullable final Path executablePath) {
        if (executablePath == null) {
            return false;
        }

        final Path dir = executablePath.getParent();
        if (dir == null) {
            return false;
        }

        return Files.isRegularFile(dir.resolve("cygpath.exe"));
    }

    @Nullable
    private static Path findGitRoot(@Nullable final Path executablePath) {
        if (executablePath == null) {
            return null;
        }

        if (UiPlatform.isWindows()) {
            // git.exe is located in <git-dir>\cmd
            final Path gitRoot = parentOf(parentOf(executablePath));
            if (gitRoot == null) {
                return null;
            }

            final Path mingw32 = gitRoot.resolve("mingw32");
            Path result = getGitConfigFile(mingw32);
            if (!Files.isRegularFile(result)) {
                final Path mingw64 = gitRoot.resolve("mingw64");
                result = getGitConfigFile(mingw64);
                if (!Files.isRegularFile(result)) {
                    // fall back to the layout without mingw directory
                    final Path rootConfig = getGitConfigFile(gitRoot);
                    if (Files.isRegularFile(rootConfig)) {
                        return rootConfig;
                    }
                }
            }
            return result;
        }

        // On macOS the candidate two levels up is returned without checking that it exists, and it
        // is null for a path that is too short.
        if (UiPlatform.isMac()) {
            // git is located in <git-dir>/bin
            return getGitConfigFile(parentOf(parentOf(executablePath)));
        }

        // git is located in <git-dir>/bin or /usr/bin
        final Path gitExecRoot = parentOf(parentOf(executablePath));
        Path result = getGitConfigFile(gitExecRoot);
        if (result == null || !Files.isRegularFile(result)) {
            final Path gitRoot = getGitConfigFile(parentOf(gitExecRoot));
            if (gitRoot != null && Files.isRegularFile(gitRoot)) {
                return gitRoot;

            } else {
                return getGitConfigFile(Paths.get("/"));
            }
        } else {
            return result;
        }
    }

    @Nullable
    private static Path parentOf(final @Nullable Path executableOrDir) {
        if (executableOrDir == null) {
            return null;
        }

        return executableOrDir.getParent();
    }

    @Nullable
    private static Path getGitConfigFile(final @Nullable Path dir) {
        if (dir == null) {
            return null;
        }

        // Resolved relative to the directory, e.g. /usr gives /usr/etc/gitconfig; the file is not
        // checked for existence.
        return dir.resolve("etc/gitconfig");
    }

}

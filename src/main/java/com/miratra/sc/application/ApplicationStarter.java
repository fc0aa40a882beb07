package com.miratra.sc.application;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import joptsimple.OptionException;
import joptsimple.OptionParser;
import joptsimple.OptionSet;
import joptsimple.OptionSpec;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

import norterex.ActionExecutor;
import norterex.Environment;
import norterex.Log;
import norterex.LogFactory;
import norterex.LogFileHandler;
import norterex.LogLevel;
import norterex.LogStreamAppender;
import norterex.LoggerFactory;
import norterex.RepositoryLabels;
import norterex.SwtDefaults;
import norterex.TempDirectory;

/**
 * Base of an application's start: it takes the application name and the command line arguments,
 * parses the options (declareOptions, then run) and sets up the display (configureUi).
 */
public abstract class ApplicationStarter extends ApplicationBase {

    private final String name;
    private final String[] args;
    private OptionSpec<Void> versionOption;
    private ActionExecutor actions;

    protected ApplicationStarter(@NotNull String name, @NotNull String[] args) {
        super(name);
        this.name = name;
        this.args = args;
    }

    /**
     * Parses the arguments with the options declared by declareOptions and runs the application
     * with them. Unknown or malformed options print the usage and end the process with -1.
     */
    public final void start() {
        OptionParser parser = new OptionParser();
        declareOptions(parser);

        OptionSet options;
        try {
            options = parser.parse(args);
        } catch (OptionException e) {
            System.err.println(name + ": " + e.getMessage());
            try {
                parser.printHelpOn(System.err);
            } catch (java.io.IOException ignored) {
                // nothing more to report
            }
            System.exit(-1);
            return;
        }

        run(options);
    }

    protected void declareOptions(@NotNull OptionParser parser) {
        versionOption = parser.accepts("version", "print the version and exit");
    }

    protected abstract void run(@NotNull OptionSet options);

    protected final boolean isVersionRequested(@NotNull OptionSet options) {
        return versionOption != null && options.has(versionOption);
    }

    protected void printVersion() {
        Environment env = Environment.get();
        System.out.println(RepositoryLabels.getLabelB() + " " + env.getVersion() + " (build " + env.getBuildNumber() + ")");
    }

    /**
     * Sets the SWT defaults for the display; subclasses adjust the given properties after this.
     */
    protected void configureUi(@NotNull Properties config, @NotNull Display display) {
        SwtDefaults.configureSwt(true);
        SwtDefaults.configureWidgets(true);
    }

    /**
     * Prepares what must be in place before the display exists: the SWT library directory in the
     * settings, the process's temp directory and the garbage collection log.
     */
    protected final void initSystem(@NotNull AppDirectories app, @NotNull Log log) {
        setUpSwtLibraryPath(app, LoggerFactory.getLogger(log.getName()));
        // the process's temp directory: temporary files, and where commands without a repository (a clone) run
        TempDirectory.initialize(LoggerFactory.getLogger(log.getName()));
        logGarbageCollections();
    }

    /**
     * Keeps the executor that runs the application's actions, so later steps of the start can
     * hand work to it.
     */
    protected final void setupActionSet(@NotNull ActionExecutor actions) {
        this.actions = actions;
    }

    protected final ActionExecutor getActions() {
        return actions;
    }

    protected final void setupDisplayLogging(@NotNull Display display, @NotNull Log log) {
        startDeadlockDetector(display, LoggerFactory.getLogger(log.getName()));
    }

    /**
     * Checks the place the application runs from once the display exists.
     */
    protected final void setupRuntime(@NotNull AppDirectories app) {
        checkAppTranslocation(app);
    }

    protected final void setupJnaLogging(@NotNull Path targetDirectory, @NotNull Log log) {
        extractJnaNative(targetDirectory, LoggerFactory.getLogger(log.getName()));
    }

    protected final void logStartupInfo(@NotNull AppDirectories app, @NotNull Log log) {
        logRootPaths(app, LoggerFactory.getLogger(log.getName()));
        log.info("runtime directory: " + app.getRuntimeDir());
    }

    /**
     * Logs what the environment says about the running product.
     */
    protected final void initEnvironment(@NotNull Environment env) {
        Log log = LogFactory.get("sc.system");
        log.info(env.getAppName() + " " + env.getVersion() + ", build " + env.getBuildNumber() + " of " + env.getBuildDate() + (Environment.isDebugMode() ? ", debug mode" : ""));
    }

    protected final void logSystemInfo() {
        Log log = LogFactory.get("sc.system");
        log.info("OS: " + System.getProperty("os.name") + " " + System.getProperty("os.version") + " (" + System.getProperty("os.arch") + ")");
        log.info("Java: " + System.getProperty("java.version") + " (" + System.getProperty("java.vendor") + ")");
        log.info("Java home: " + System.getProperty("java.home"));
        log.info("User: " + System.getProperty("user.name") + ", home " + System.getProperty("user.home"));
        log.info("Default charset: " + java.nio.charset.Charset.defaultCharset().name());
    }

    /**
     * Routes the JDK's own logging into the application log: the console handler goes, the log
     * file stays, and entries of libraries that log through java.util.logging are kept with the
     * application's recent entries. The application's logs write through java.util.logging
     * themselves, so their entries must not be handed back to a Log.
     */
    protected final void installLogHandlers() {
        java.util.logging.Logger root = java.util.logging.LogManager.getLogManager().getLogger("");
        for (java.util.logging.Handler handler : root.getHandlers()) {
            if (!(handler instanceof LogFileHandler)) {
                root.removeHandler(handler);
            }
        }
        root.addHandler(new java.util.logging.Handler() {
            @Override
            public void publish(java.util.logging.LogRecord record) {
                if (!isLoggable(record)) {
                    return;
                }
                String name = record.getLoggerName() != null ? record.getLoggerName() : "jul";
                String message = String.valueOf(new java.util.logging.SimpleFormatter().formatMessage(record));
                LogLevel level;
                if (record.getLevel().intValue() >= java.util.logging.Level.SEVERE.intValue()) {
                    level = LogLevel.ERROR;
                } else if (record.getLevel().intValue() >= java.util.logging.Level.WARNING.intValue()) {
                    level = LogLevel.WARN;
                } else if (record.getLevel().intValue() >= java.util.logging.Level.INFO.intValue()) {
                    level = LogLevel.INFO;
                } else {
                    level = LogLevel.DEBUG;
                }
                LogFactory.getRepository().recordForeign(level, name, message, record.getThrown());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
    }

    /**
     * Writes every later log entry to the given appender as well.
     */
    protected final void logStream(@NotNull LogStreamAppender appender) {
        LogFactory.getRepository().addAppender(appender);
    }

    /**
     * Logs the repository roots the application starts with.
     */
    protected final void addAction(@NotNull Iterable<Path> roots) {
        Log log = LogFactory.get("sc.startup");
        for (Path root : roots) {
            log.info("repository root: " + root + (Files.isDirectory(root) ? "" : " (missing)"));
        }
    }
}

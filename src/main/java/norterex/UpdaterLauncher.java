package norterex;

import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Starts the updater, a separate Java process running the given main class with this process's
 * class path, so it can replace the application's files after the application has ended.
 */
public final class UpdaterLauncher {

    @Nullable
    private static volatile UpdaterLauncher instance;

    private final Environment env;
    private final Log log;
    private final String mainClass;

    private UpdaterLauncher(@NotNull Environment env, @NotNull Log log, @NotNull String mainClass) {
        this.env = env;
        this.log = log;
        this.mainClass = mainClass;
    }

    public static void install(@NotNull Environment env, @NotNull Log log, @NotNull String mainClass) {
        instance = new UpdaterLauncher(env, log, mainClass);
        log.info("updater for version " + env.getVersion() + ": " + mainClass);
    }

    @Nullable
    public static UpdaterLauncher getInstance() {
        return instance;
    }

    /**
     * Starts the updater with the given arguments; false when the process could not be started.
     */
    public boolean launch(@NotNull List<String> arguments) {
        List<String> command = new ArrayList<>();
        command.add(Paths.get(System.getProperty("java.home"), "bin", File.separatorChar == '\\' ? "javaw.exe" : "java").toString());
        command.add("-cp");
        command.add(System.getProperty("java.class.path"));
        command.add(mainClass);
        command.addAll(arguments);
        try {
            new ProcessBuilder(command).inheritIO().start();
            log.info("started updater of version " + env.getVersion() + ": " + command);
            return true;
        } catch (IOException e) {
            log.error("could not start the updater", e);
            return false;
        }
    }
}

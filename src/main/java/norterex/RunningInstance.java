package norterex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import com.miratra.norterex.OpenRequest;
import com.miratra.sc.application.AppDirectories;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Talks to the instance of the same application version that is already running: the lock file
 * names the instance, and a port file next to it says where its command server listens.
 */
public final class RunningInstance {

    private static final Log LOG = LogFactory.get("norterex.instance");

    private RunningInstance() {
    }

    /**
     * The lock file of the running instance of this version.
     */
    @NotNull
    public static Path socketPath(@NotNull AppDirectories app) {
        String name = RepositoryLabels.getLabelB().toLowerCase(Locale.ROOT) + "-" + app.getSettingsDir().getFileName() + "-" + System.getProperty("user.name", "user");
        return app.getRuntimeDir().resolve(name + ".lock");
    }

    /**
     * Hands the request to the running instance; false when none answered.
     */
    public static boolean forward(@NotNull OpenRequest request, @NotNull AppDirectories app) {
        Integer port = readPort(app);
        if (port == null) {
            return false;
        }
        String answer = CommandServer.send(port, "app", "open\t" + request.toLine());
        LOG.info("forwarded request to port " + port + ": " + answer);
        return "ok".equals(answer);
    }

    public static void shutdown(@NotNull AppDirectories app) {
        Integer port = readPort(app);
        if (port != null) {
            CommandServer.send(port, "app", "shutdown");
        }
    }

    /**
     * Starts the command server of this instance and records its port for later starts.
     */
    @Nullable
    public static CommandServer startServer(@NotNull AppDirectories app, @NotNull ActionExecutor actions) throws IOException {
        CommandServer server = new CommandServer();
        Path portFile = portFile(app);
        Files.write(portFile, String.valueOf(server.getPort()).getBytes(StandardCharsets.UTF_8));
        portFile.toFile().deleteOnExit();
        LOG.info("command server listens on port " + server.getPort());
        return server;
    }

    @Nullable
    private static Integer readPort(@NotNull AppDirectories app) {
        Path portFile = portFile(app);
        if (!Files.isRegularFile(portFile)) {
            return null;
        }
        try {
            return Integer.valueOf(new String(Files.readAllBytes(portFile), StandardCharsets.UTF_8).trim());
        } catch (IOException | NumberFormatException e) {
            LOG.warn("could not read " + portFile, e);
            return null;
        }
    }

    @NotNull
    private static Path portFile(@NotNull AppDirectories app) {
        Path lockFile = socketPath(app);
        return lockFile.resolveSibling(lockFile.getFileName().toString().replaceFirst("\\.lock$", ".port"));
    }
}

/*
 * Holds the services the main window's menus act on, and builds for a dialog parent the
 * environment that Mercurial commands run in. createHgConfig fetches the settings holder and
 * creates one secret prompt up front, and the returned config asks them again on every call. Its
 * executor puts an hg command line together from the configured executable, an optional proxy
 * option, the command and its arguments. It reports that line and then runs it with the caller's
 * streams, turning process failures into OperationFailedException.
 */
package norterex;

import java.io.IOException;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.miratra.q.io.ProcessException;
import com.miratra.q.io.ProcessRunner;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.norterex.ApplicationSettings;
import com.miratra.norterex.MainSettings;
import com.miratra.norterex.NorteRexHost;
import com.miratra.norterex.PersistenceManager;

/**
 * The main window's menu bar with the application parts its menus act on.
 */
public final class MainMenuBar {
    private final PersistenceManager persistence;
    private final RemoteStateUpdater remoteStateUpdater;
    private final RepoOpener repoOpener;
    private final ApplicationSettings settings;
    private final NorteRexHost host;
    private final GravatarProvider gravatarProvider;
    private final MainFrameController frames;
    private final BinaryDetector binaryDetector;
    private final TextComponentEnvironment textEnvironment;
    private final MainSettings mainSettings;
    private final AuthenticationCache authenticationCache;
    private final Lifecycle lifecycle;
    private final CredentialSettings credentials;
    private final ContextProvider contextProvider;

    public MainMenuBar(@NotNull PersistenceManager persistence, @NotNull RemoteStateUpdater remoteStateUpdater, @NotNull RepoOpener repoOpener,
                       @NotNull ApplicationSettings settings, @NotNull NorteRexHost host, @NotNull GravatarProvider gravatarProvider,
                       @NotNull MainFrameController frames, @NotNull MainFrameController statusService, @NotNull BinaryDetector binaryDetector,
                       @NotNull TextComponentEnvironment textEnvironment, @NotNull MainSettings mainSettings, @NotNull AuthenticationCache authenticationCache,
                       @NotNull Lifecycle lifecycle, @NotNull NorteRexHost executableFactory, @NotNull MainFrameController eventHub,
                       @NotNull CredentialSettings credentials, @NotNull ContextProvider contextProvider) {
        this.persistence = persistence;
        this.remoteStateUpdater = remoteStateUpdater;
        this.repoOpener = repoOpener;
        this.settings = settings;
        this.host = host;
        this.gravatarProvider = gravatarProvider;
        this.frames = frames;
        this.binaryDetector = binaryDetector;
        this.textEnvironment = textEnvironment;
        this.mainSettings = mainSettings;
        this.authenticationCache = authenticationCache;
        this.lifecycle = lifecycle;
        this.credentials = credentials;
        this.contextProvider = contextProvider;
    }

    /**
     * The Mercurial settings commands started over the parent run with, as createHgConfig.
     */
    @NotNull
    public HgEnvironmentConfig resolve(@NotNull DialogParent parent) {
        // Each call builds a new config through createHgConfig.
        return createHgConfig(parent);
    }

    /**
     * What Mercurial commands started over the parent run with: the configured proxy, connections
     * that may prompt over the parent, and the configured Mercurial executable ("hg" on the PATH when
     * none is configured).
     */
    @NotNull
    public HgEnvironmentConfig createHgConfig(@NotNull DialogParent parent) {
        // The holder is fetched once, but its proxy getters are called again on each use instead
        // of being copied into the config.
        final SettingsHolder proxy = mainSettings.getSettingsHolder();
        // One prompt serves every connection configured through this config and asks for secrets
        // over the given parent.
        final SecretPrompt prompt = new SecretPrompt(mainSettings.getSecrets(), parent);
        return new HgEnvironmentConfig() {
            @Override
            @Nullable
            public String getProxyHost() {
                return proxy.getProxyHost();
            }

            @Override
            public int getProxyPort() {
                return proxy.getProxyPort();
            }

            @Override
            @Nullable
            public String getProxyUserName() {
                return proxy.getProxyUserName();
            }

            @Override
            @Nullable
            public String getProxyPassword() {
                return proxy.getProxyPassword();
            }

            @Override
            public void configure(@NotNull URLConnection connection) throws IOException {
                prompt.configure(connection);
            }

            @Override
            @NotNull
            public GitExecutor getPreferences() {
                return (command, args, streams, errorHandling, monitor) -> {
                    // The executable is read on each run, so a changed setting applies to the next
                    // command. Without one, plain "hg" is used.
                    final Path executable = mainSettings.getHgExecutable().getValue();
                    final List<String> commandLine = new ArrayList<>();
                    commandLine.add(executable != null ? executable.toString() : "hg");
                    final String proxyHost = proxy.getProxyHost();
                    // The proxy option is added only for a non-empty host. For example, host h and
                    // port 8080 give the two arguments "--config" and "http_proxy.host=h:8080".
                    // The port is appended as it is, whatever its value.
                    if (proxyHost != null && !proxyHost.isEmpty()) {
                        commandLine.add("--config");
                        commandLine.add("http_proxy.host=" + proxyHost + ":" + proxy.getProxyPort());
                    }
                    commandLine.add(command);
                    commandLine.addAll(args);
                    // The full command line is reported before it runs.
                    errorHandling.showExecutedCommand(null, commandLine);
                    try {
                        // Cancellation is polled through the monitor only when one is passed.
                        // Without a monitor no cancel check is given.
                        return ProcessRunner.run(commandLine, null, null, streams.stdout(), streams.stderr(), streams.stdin(),
                                                 false, null, monitor != null ? monitor::isCancelled : null, null);
                    } catch (ProcessException e) {
                        // Callers see only OperationFailedException, which keeps the process
                        // message and cause.
                        throw new OperationFailedException(e.getMessage(), e);
                    }
                };
            }

            @Override
            @NotNull
            public HgExecutable getHgExecutable() {
                return () -> {
                    final Path executable = mainSettings.getHgExecutable().getValue();
                    // Usable when nothing is configured (the "hg" default applies) or when the
                    // configured path is an existing, executable regular file.
                    return executable == null || Files.isRegularFile(executable) && Files.isExecutable(executable);
                };
            }
        };
    }
}

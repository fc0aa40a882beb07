package norterex;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Starts the processes of a repository context, optionally as a background job ("sudo") that
 * asks nothing of the user, from a window (the launch context). The shared instance starts
 * processes outside any repository context.
 */
public final class ProcessLauncher implements ExtendedClientEnvironmentFactory {
    private static final ProcessLauncher INSTANCE = new ProcessLauncher(null, false, LaunchContexts.getDefault().getLaunchContext());
    @Nullable
    private static volatile Log logger;

    @Nullable
    private final ContextOwner owner;
    private final boolean sudo;
    private final DialogParent launchContext;
    @Nullable
    private volatile SettingsHolder proxy;

    public ProcessLauncher(@Nullable ContextOwner owner, boolean sudo, @NotNull DialogParent launchContext) {
        this.owner = owner;
        this.sudo = sudo;
        this.launchContext = launchContext;
    }

    @NotNull
    public static ProcessLauncher getInstance() {
        return INSTANCE;
    }

    /** Where the started command lines are logged. */
    public static void setLogger(@NotNull Log log) {
        logger = log;
    }

    /**
     * The proxy the Git processes connect through over HTTP(S), set on the shared instance; null
     * leaves them to the system's proxy configuration.
     */
    public void setProxy(@Nullable SettingsHolder proxy) {
        this.proxy = proxy;
    }

    /**
     * Names the proxy in the environment of a Git process (http_proxy, https_proxy, unless the
     * environment set there names them) while one with a host is set; Git's own http.proxy
     * configuration still goes first.
     */
    public void addProxyEnvironment(@NotNull Map<String, String> environment) {
        final SettingsHolder settings = proxy;
        final String host = settings != null ? settings.getProxyHost() : null;
        if (host == null || host.isEmpty()) {
            return;
        }
        final String user = settings.getProxyUserName();
        final String password = user != null && !user.isEmpty() ? settings.getProxyPassword() : null;
        final String userInfo = user == null || user.isEmpty() ? ""
                : encode(user) + (password != null && !password.isEmpty() ? ":" + encode(password) : "") + "@";
        final String url = "http://" + userInfo + host + ":" + (settings.getProxyPort() > 0 ? settings.getProxyPort() : 80);
        environment.putIfAbsent("http_proxy", url);
        environment.putIfAbsent("https_proxy", url);
    }

    @NotNull
    private static String encode(@NotNull String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20");
    }

    @Nullable
    public ContextOwner getOwner() {
        return owner;
    }

    public boolean isSudo() {
        return sudo;
    }

    @NotNull
    public DialogParent getLaunchContext() {
        return launchContext;
    }

    /**
     * The client environment configuration the owner builds for this launcher's background flag
     * and window; only a launcher of a repository context has one.
     */
    @NotNull
    public ClientEnvironmentConfig createClientEnvironmentGlobals() {
        return Objects.requireNonNull(owner, "launcher without repository context").createEnvironmentConfig(sudo, launchContext);
    }

    /**
     * Opens the repository's client environment with this launcher's configuration, at the default
     * pool priority.
     */
    @NotNull
    @Override
    public RepositoryClientEnvironment createClientEnvironment(@NotNull RootedRepository repository) {
        return createClientEnvironmentWithPriority(repository, 0);
    }

    @NotNull
    @Override
    public RepositoryClientEnvironment createClientEnvironmentWithPriority(@NotNull RootedRepository repository, int priority) {
        return new RepositoryClientEnvironment(repository, createClientEnvironmentGlobals(), this, ConfigOptions.DEFAULT, priority);
    }

    @NotNull
    public Process start(@NotNull ProcessBuilder builder) throws IOException {
        final Log log = logger;
        if (log != null && log.isDebugEnabled()) {
            log.debug("Launching " + builder.command() + " in " + builder.directory());
        }
        return builder.start();
    }
}
